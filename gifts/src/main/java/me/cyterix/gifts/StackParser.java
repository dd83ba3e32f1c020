package me.cyterix.gifts;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class StackParser {

	/**
	 * Parses "MATERIAL[:data] [amount]", e.g. "diamond 2" or "SKULL_ITEM:3". Returns null for an
	 * unknown material.
	 */
	public static ItemStack parseItem(String str) {
		String[] parts = str.trim().split("\\s+");
		String[] type = parts[0].split(":");
		Material material = Material.getMaterial(type[0]);
		if(material == null) {
			return null;
		}
		int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
		return new ItemStack(material, amount, type.length > 1 ? Short.parseShort(type[1]) : 0);
	}
}
