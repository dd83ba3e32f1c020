// Stand-in of the server API, not the real one.
package org.bukkit.block;

public class Skull extends BlockState {
	public Skull(Block block) {
		super(block);
	}

	public String getOwner() {
		return block.getWorld().owners.get(block.getLocation());
	}

	public boolean hasOwner() {
		return getOwner() != null;
	}

	public boolean setOwner(String owner) {
		block.getWorld().owners.put(block.getLocation(), owner);
		return true;
	}
}
