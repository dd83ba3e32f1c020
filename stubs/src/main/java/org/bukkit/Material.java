// Stand-in of the server API, not the real one.
package org.bukkit;

public enum Material {
	AIR(64), STONE(64), DIRT(64), WATER(64), PISTON_BASE(64), SKULL(64), SKULL_ITEM(64), DIAMOND(64), EMERALD(64), IRON_INGOT(64),
	PAPER(64), ENDER_PEARL(16), IRON_SWORD(1), DIAMOND_SWORD(1), DIAMOND_PICKAXE(1);

	private final int maxStackSize;

	Material(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	public boolean isBlock() {
		return ordinal() <= SKULL.ordinal();
	}

	/**
	 * Accepts any letter case, unlike Bukkit, which matches the exact name.
	 */
	public static Material getMaterial(String name) {
		try {
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
