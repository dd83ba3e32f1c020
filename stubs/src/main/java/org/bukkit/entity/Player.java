// Stand-in of the server API, not the real one.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender {
	private final Server server;
	private final String name;
	private final Location location;
	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;
	private ItemStack cursor;
	private InventoryView view;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean hasPermission(String name) {
		return op || permissions.contains(name);
	}

	public void addPermission(String name) {
		permissions.add(name);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Ignores both arguments and gives the block at the player's own location; Bukkit traces along
	 * the player's line of sight up to maxDistance.
	 */
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return location.getBlock();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInMainHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInMainHand(item);
	}

	public ItemStack getItemOnCursor() {
		return cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	public InventoryView openInventory(Inventory inventory) {
		closeInventory();
		return view = new InventoryView(inventory, this);
	}

	public InventoryView openWorkbench(Location location, boolean force) {
		return openInventory(new CraftingInventory(InventoryType.WORKBENCH));
	}

	public void closeInventory() {
		if (view == null) return;
		server.getPluginManager().callEvent(new InventoryCloseEvent(view));
		view = null;
		if (cursor != null) inventory.addItem(cursor);
		cursor = null;
	}

	/**
	 * Does nothing here; in Bukkit it resends the player's inventory to the client.
	 */
	public void updateInventory() {
	}
}
