// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Serializable, Cloneable {
	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;
	private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<>();
	/** Stands for the item's NBT tag, which the API does not show; the server's internal classes use it. */
	private HashMap<String, String> tags = new HashMap<>();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public MaterialData getData() {
		return new MaterialData(type, (byte) durability);
	}

	public ItemMeta getItemMeta() {
		if (type == Material.AIR) return null;
		return meta != null ? meta.clone() : type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		// Bukkit returns false when the meta cannot apply to the item's type; this stub always
		// stores the meta and returns true.
		return true;
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return new LinkedHashMap<>(enchantments);
	}

	public void addEnchantment(Enchantment enchantment, int level) {
		// Bukkit throws IllegalArgumentException for an enchantment or level the item cannot take;
		// this stub stores any pair.
		enchantments.put(enchantment, level);
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public boolean isSimilar(ItemStack item) {
		return item != null && type == item.type && durability == item.durability && Objects.equals(getItemMeta(), item.getItemMeta())
				&& enchantments.equals(item.enchantments) && tags.equals(item.tags);
	}

	@SuppressWarnings("unchecked")
	public ItemStack clone() {
		try {
			ItemStack item = (ItemStack) super.clone();
			item.meta = meta == null ? null : meta.clone();
			item.enchantments = (LinkedHashMap<Enchantment, Integer>) enchantments.clone();
			item.tags = (HashMap<String, String>) tags.clone();
			return item;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean equals(Object o) {
		return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
	}

	public int hashCode() {
		return Objects.hash(type, amount, durability, getItemMeta(), enchantments, tags);
	}

	public String toString() {
		ItemMeta meta = getItemMeta();
		return amount + "x " + type + (durability != 0 ? ":" + durability : "") + (meta == null ? "" : meta)
				+ (enchantments.isEmpty() ? "" : " " + enchantments) + (tags.isEmpty() ? "" : " " + tags);
	}
}
