// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {
	public AnvilInventory() {
		super(InventoryType.ANVIL, 3, "Repairing");
	}
}
