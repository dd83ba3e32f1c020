// Stand-in of the server API, not the real one.
package org.bukkit.event;

/** Every event carries the cancelled flag here; the server reads it only for the cancellable ones. */
public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
