// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** Raw slots: the top inventory's first, then the player's storage (9-35), then the hotbar (0-8). */
public class InventoryView {
	private final Inventory top;
	private final Player player;

	public InventoryView(Inventory top, Player player) {
		this.top = top;
		this.player = player;
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Player getPlayer() {
		return player;
	}

	public int convertSlot(int rawSlot) {
		int slot = rawSlot - top.getSize();
		return slot < 0 ? rawSlot : slot < 27 ? slot + 9 : slot - 27;
	}

	private Inventory inventory(int rawSlot) {
		return rawSlot < top.getSize() ? top : player.getInventory();
	}

	public ItemStack getItem(int rawSlot) {
		return inventory(rawSlot).getItem(convertSlot(rawSlot));
	}

	public void setItem(int rawSlot, ItemStack item) {
		inventory(rawSlot).setItem(convertSlot(rawSlot), item);
	}

	public void close() {
		player.closeInventory();
	}
}
