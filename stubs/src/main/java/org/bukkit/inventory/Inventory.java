// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Hands out its live stacks; an empty slot is null. */
public class Inventory {
	protected final ItemStack[] items;
	private final InventoryType type;
	private final String title;

	public Inventory(InventoryType type, int size, String title) {
		this.items = new ItemStack[size];
		this.type = type;
		this.title = title;
	}

	public InventoryType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] items) {
		for (int i = 0; i < this.items.length; i++) setItem(i, i < items.length ? items[i] : null);
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	/** Fills similar stacks first, then empty slots; what does not fit is lost. */
	public void addItem(ItemStack... stacks) {
		// Bukkit's addItem returns the stacks that did not fit, as a map keyed by argument index,
		// where this one returns nothing. A null stack fails here with a NullPointerException,
		// where Bukkit throws IllegalArgumentException.
		for (ItemStack stack : stacks) {
			int left = stack.getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < storageSize() && left > 0; i++) {
					ItemStack slot = items[i];
					if (pass == 0 ? slot == null || !slot.isSimilar(stack) : slot != null) continue;
					if (slot == null) {
						items[i] = slot = stack.clone();
						slot.setAmount(0);
					}
					int moved = Math.max(0, Math.min(left, stack.getMaxStackSize() - slot.getAmount()));
					slot.setAmount(slot.getAmount() + moved);
					left -= moved;
				}
			}
		}
	}

	protected int storageSize() {
		return items.length;
	}
}
