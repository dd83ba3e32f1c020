// Stand-in of the server API, not the real one.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
	public String getOwner() {
		return owner;
	}

	public boolean hasOwner() {
		return owner != null;
	}

	public boolean setOwner(String owner) {
		this.owner = owner;
		return true;
	}
}
