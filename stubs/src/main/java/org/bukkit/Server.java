// Stand-in of the server API, not the real one.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	protected final World world = new World(this, "world");
	/** Online players by lower-case name. */
	protected final Map<String, Player> players = new LinkedHashMap<>();
	protected final Map<String, PluginCommand> commands = new HashMap<>();
	protected final List<Recipe> recipes = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final File folder;
	private final PrintStream out;
	private final Logger logger = newLogger("");

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	/** Prints a line of what happens, colour codes stripped. */
	public void print(String line) {
		out.println(ChatColor.stripColor(line));
	}

	public Logger newLogger(String prefix) {
		return new Logger(prefix, null) {
			public void log(LogRecord record) {
				print(prefix + record.getMessage());
				if (record.getThrown() != null) record.getThrown().printStackTrace(out);
			}
		};
	}

	public Logger getLogger() {
		return logger;
	}

	public File getWorldContainer() {
		return folder;
	}

	/**
	 * Only the single world named world exists here.
	 */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/** An online player by whole name, else by the start of the name, ignoring case. */
	public Player getPlayer(String name) {
		// Returns the first prefix match in join order, where Bukkit picks the name closest in
		// length.
		name = name.toLowerCase();
		if (players.containsKey(name)) return players.get(name);
		for (Player player : players.values()) {
			if (player.getName().toLowerCase().startsWith(name)) return player;
		}
		return null;
	}

	/**
	 * The owner is not passed on, so the inventory gets no holder, unlike Bukkit.
	 */
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new Inventory(InventoryType.CHEST, size, title);
	}

	public boolean addRecipe(Recipe recipe) {
		return recipes.add(recipe);
	}

	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
