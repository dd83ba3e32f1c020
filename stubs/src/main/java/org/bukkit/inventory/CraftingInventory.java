// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

/** Slot 0 is the result, slots 1 to 9 the grid. */
public class CraftingInventory extends Inventory {
	public CraftingInventory(InventoryType type) {
		super(type, 10, "Crafting");
	}

	public ItemStack getResult() {
		return getItem(0);
	}

	public void setResult(ItemStack result) {
		setItem(0, result);
	}

	public ItemStack[] getMatrix() {
		return Arrays.copyOfRange(items, 1, 10);
	}
}
