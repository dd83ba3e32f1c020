// Stand-in of the server API, not the real one.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST, WORKBENCH, ANVIL, PLAYER
}
