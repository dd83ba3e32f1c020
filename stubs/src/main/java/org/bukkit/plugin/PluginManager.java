// Stand-in of the server API, not the real one.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final List<Object[]> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			// The annotation's ignoreCancelled is never read, so a handler that sets it still gets
			// cancelled events, unlike Bukkit.
			if (handler != null && method.getParameterCount() == 1) handlers.add(new Object[] {handler.priority(), listener, method});
		}
		handlers.sort(Comparator.comparingInt(handler -> ((Enum<?>) handler[0]).ordinal()));
	}

	/** Calls each handler of the event, from LOWEST to MONITOR. */
	public <T extends Event> T callEvent(T event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[2];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[1], event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + method.getName(),
						e instanceof InvocationTargetException ? e.getCause() : e);
			}
		}
		return event;
	}
}
