// Stand-in of the server API, not the real one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.types.getOrDefault(getLocation(), Material.AIR);
	}

	public void setType(Material type) {
		world.owners.remove(getLocation());
		world.types.put(getLocation(), type);
	}

	/**
	 * States read and write the world live here, unlike Bukkit snapshots that need update().
	 */
	public BlockState getState() {
		return getType() == Material.SKULL ? new Skull(this) : new BlockState(this);
	}

	public Block getRelative(int modX, int modY, int modZ) {
		return world.getBlockAt(x + modX, y + modY, z + modZ);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face.getModX(), face.getModY(), face.getModZ());
	}
}
