// Stand-in of the server API, not the real one.
package org.bukkit.enchantments;

import java.io.Serializable;

import org.bukkit.inventory.ItemStack;

public class Enchantment implements Serializable {
	public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 5, ".*_(SWORD|AXE)");
	public static final Enchantment DIG_SPEED = new Enchantment("DIG_SPEED", 5, ".*_(PICKAXE|AXE|SPADE)");
	public static final Enchantment DURABILITY = new Enchantment("DURABILITY", 3, ".*_(SWORD|PICKAXE|AXE|SPADE)");
	public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH", 1, ".*_(PICKAXE|AXE|SPADE)");
	/**
	 * Only these four exist here, so getByName gives null for any other name, including
	 * enchantments that Bukkit defines.
	 */
	private static final Enchantment[] VALUES = {DAMAGE_ALL, DIG_SPEED, DURABILITY, SILK_TOUCH};

	private final String name;
	private final int maxLevel;
	/** The names of the materials it can enchant, as a pattern. */
	private final String items;

	private Enchantment(String name, int maxLevel, String items) {
		this.name = name;
		this.maxLevel = maxLevel;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public boolean canEnchantItem(ItemStack item) {
		return item.getType().name().matches(items);
	}

	public String toString() {
		return name;
	}

	private Object readResolve() {
		return getByName(name);
	}

	public static Enchantment getByName(String name) {
		for (Enchantment enchantment : VALUES) {
			if (enchantment.name.equalsIgnoreCase(name)) return enchantment;
		}
		return null;
	}

	public static Enchantment[] values() {
		return VALUES.clone();
	}
}
