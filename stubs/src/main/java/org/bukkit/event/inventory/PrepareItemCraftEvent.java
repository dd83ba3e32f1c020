// Stand-in of the server API, not the real one.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends InventoryEvent {
	public PrepareItemCraftEvent(InventoryView view) {
		super(view);
	}

	public CraftingInventory getInventory() {
		return (CraftingInventory) view.getTopInventory();
	}
}
