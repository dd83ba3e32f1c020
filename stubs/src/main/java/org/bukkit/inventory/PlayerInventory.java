// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0 to 8 are the hotbar, 9 to 35 the storage, 40 the off hand. */
public class PlayerInventory extends Inventory {
	private int heldItemSlot;

	public PlayerInventory() {
		super(InventoryType.PLAYER, 41, "Inventory");
	}

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		heldItemSlot = slot;
	}

	public ItemStack getItemInMainHand() {
		return orAir(getItem(heldItemSlot));
	}

	public void setItemInMainHand(ItemStack item) {
		setItem(heldItemSlot, item);
	}

	public ItemStack getItemInOffHand() {
		return orAir(getItem(40));
	}

	public void setItemInOffHand(ItemStack item) {
		setItem(40, item);
	}

	private static ItemStack orAir(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	protected int storageSize() {
		return 36;
	}
}
