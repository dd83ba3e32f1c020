// Stand-in of the server API, not the real one.
package org.bukkit.event;

/** The cancelled flag is here for all events; only the cancellable ones are given it. */
public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
