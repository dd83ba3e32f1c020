// Stand-in of the server API, not the real one.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
	/** The blocks that are not air, and the owners of skull blocks. */
	public final Map<Location, Material> types = new HashMap<>();
	public final Map<Location, String> owners = new HashMap<>();
	private final Server server;
	private final String name;

	public World(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		server.print("drop " + item + " at " + location);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print("sound " + sound + " at " + location);
	}
}
