/*
 * Makes gift items and the skull blocks placed from them behave as containers by reacting to
 * Bukkit events. Placing a gift skull stores its GiftData in CraftGifts.gifts under the block
 * location. Breaking, explosions and right-clicks hand the block to Utils.destroyGift, while
 * creative breaks only drop the stored entry. When gifts are not placeable, right-clicking with
 * one in hand opens it directly. A right-click that destroys a placed gift while holding another
 * flags the player, and onBlockPlace then cancels their next gift placement. Anvil clicks merge a
 * gift with another stack, and closing the gift-titled inventory writes its contents back into the
 * held gift.
 */
package me.CyteRix.Gifts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Its only state of its own is brokeGift; the recipe-viewer set, the gift map and the settings are
 * static fields of CraftGifts.
 */
public class Listeners implements Listener {
	
	// Players who just broke a gift by right-clicking it with a gift in hand; their next gift placement
	// is cancelled
	private HashSet<UUID> brokeGift = new HashSet<UUID>();
	
	@EventHandler(priority=EventPriority.MONITOR)
	@SuppressWarnings("deprecation")
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		if (GiftData.isGift(event.getItemInHand())) {
			// remove() runs first in the condition, so the flag is consumed by the first gift
			// placement after it even when placeable is false. With placeable false, every gift
			// placement is cancelled and opening is handled in onPlayerInteract instead.
			if (brokeGift.remove(player.getUniqueId()) || !CraftGifts.placeable) {
				event.setCancelled(true);
			}
		}
		// Cancellation from this handler or from any earlier listener stops the gift from being
		// registered.
		if (event.isCancelled()) { return; }
		
		Block block = event.getBlock();
		// A gift is registered only when the placed block is a skull.
		if (block.getType() == Material.SKULL) {
			ItemStack is = player.getItemInHand();
			if (GiftData.isGift(is)) {
				GiftData giftdata = new GiftData(is);
				Tier tier = giftdata.getTier();
				// The use.bypass permission lets a player place a gift of a disabled tier; the
				// tier's own permission is checked only after that.
				if (!tier.isEnabled() && !Utils.hasPermission(player, "use.bypass", false)) {
					Utils.sendErrorMessage(player, "This gift cannot be placed, it's tier is disabled.");
					event.setCancelled(true);
				}
				else if (tier.needsPermission() && !Utils.hasPermission(player, tier.getPermission(), true)) {
					event.setCancelled(true);
				}
				else {
					// onBlockBreak removes this same location key for creative breaks.
					CraftGifts.gifts.put(block.getLocation(), giftdata);
				}
			}
		}
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onBlockBreak(BlockBreakEvent event) {
		// A break that an earlier listener cancelled leaves the gift untouched.
		if (event.isCancelled()) { return; }
		Block block = event.getBlock();
		if (GiftData.isGift(block)) {
			if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
				event.setCancelled(true);
				// Creative players break gifts normally and only unregister them. Otherwise the break is
				// cancelled, and the second argument is true unless the tool has Silk Touch.
				Utils.destroyGift(block, !event.getPlayer().getItemInHand().getEnchantments().containsKey(Enchantment.SILK_TOUCH));
			}
			else {
				CraftGifts.gifts.remove(block.getLocation());
			}
		}
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerInteract(PlayerInteractEvent event) {
		Action action = event.getAction();
		// Air right-clicks are handled even when the event arrives cancelled; every other
		// cancelled action is ignored.
		if (event.isCancelled() && action != Action.RIGHT_CLICK_AIR) { return; }
		
		Player player = event.getPlayer();
		ItemStack hand = player.getItemInHand();
		if (GiftData.isGift(hand)) {
			// Opening from the hand happens only when gifts cannot be placed; otherwise the click
			// falls through to the block check below.
			if (!CraftGifts.placeable && (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR)) {
				GiftData giftdata = new GiftData(hand);
				Tier tier = giftdata.getTier();
				if (tier.isEnabled()) {
					// Without the tier permission nothing is opened and nothing is taken from the
					// hand.
					if (!tier.needsPermission() || (tier.needsPermission() && Utils.hasPermission(player, tier.getPermission(), true))) {
						// A null transparent set makes only air see-through, so the gift opens at
						// the block the player looks at within a range of 1.
						Utils.openGift(new GiftData(hand), player.getTargetBlock((Set<Material>) null, 1).getLocation());
						if (player.getGameMode() != GameMode.CREATIVE) {
							// Creative players keep the item; otherwise a stack of 3 becomes 2,
							// and a stack of 1 empties the hand.
							int amount = hand.getAmount();
							if (amount > 1) {
								hand.setAmount(amount - 1);
							}
							else {
								player.setItemInHand(null);
							}
							player.updateInventory();
						}
					}
				}
				else {
					Utils.sendErrorMessage(player, "This gift cannot be opened, it's tier is disabled.");
				}
				// Returning here keeps a held gift from also destroying a clicked gift block in
				// the same click.
				return;
			}
		}
		if (action == Action.RIGHT_CLICK_BLOCK) {
			Block block = event.getClickedBlock();
			if (GiftData.isGift(block)) {
				if (player.hasPermission("gifts.use")) {
					Utils.destroyGift(block, true);
					// The same click may go on to place the held gift, so the player is flagged
					// for onBlockPlace to cancel that placement.
					if (GiftData.isGift(hand)) { brokeGift.add(player.getUniqueId()); }
				}
			}
		}
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onBlockExplode(EntityExplodeEvent event) {
		if (event.isCancelled()) { return; }
		// Gifts are passed to destroyGift and removed through the iterator so the explosion itself
		// does not break them; removing through the iterator avoids a
		// ConcurrentModificationException.
		for (Iterator<Block> it = event.blockList().iterator(); it.hasNext();) {
			Block block = it.next();
			if (GiftData.isGift(block)) {
				Utils.destroyGift(block, true);
				it.remove();
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onBlockPistonExtend(BlockPistonExtendEvent event) {
		if (event.isCancelled()) { return; }
		BlockFace face = event.getDirection();
		// When handleRelative returns true for the piston block itself, the pushed blocks are not
		// checked; otherwise each one is checked with the same direction.
		if (!Utils.handleRelative(event.getBlock(), face)) {
			for (Block block : event.getBlocks()) {
				Utils.handleRelative(block, face);
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onWaterPassThrough(BlockFromToEvent event) {
		if (event.isCancelled()) { return; }
		// Flow into a gift block is cancelled; for any other target this sets false, matching the
		// state on entry.
		event.setCancelled(GiftData.isGift(event.getToBlock()));
	}
	
	@EventHandler
	public void onPlayerCraft(PrepareItemCraftEvent e){
		CraftingInventory inv = e.getInventory();
		ItemStack is = inv.getResult();
		if (GiftData.isGift(is)){
			GiftData giftdata = new GiftData(is);
			// For a RANDOM tier the preview result is replaced by an item rebuilt after
			// resetGiftType.
			if(giftdata.getTier().getGiftType() == GiftType.RANDOM){
				giftdata.resetGiftType();
				inv.setResult(giftdata.build());
			}
		}
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void onClick(InventoryClickEvent event) {
		Inventory inv = event.getInventory();
		// A player in viewingRecipe can't move anything in a workbench until onInventoryClose
		// removes them from the set.
		if (inv.getType() == InventoryType.WORKBENCH && CraftGifts.viewingRecipe.contains(((Player) event.getWhoClicked()).getUniqueId())) {
			event.setCancelled(true);
			return;
		}
		// Hotbar slots that Utils.isLocked reports for this player can't be clicked.
		if (event.getSlotType() == InventoryType.SlotType.QUICKBAR) {
			if (Utils.isLocked((Player) event.getWhoClicked(), event.getSlot())) {
				event.setCancelled(true);
				return;
			}
		}
		if (inv instanceof AnvilInventory) {
			AnvilInventory anvil = (AnvilInventory) event.getInventory();
			InventoryView view = event.getView();
			int rawSlot = event.getRawSlot();
	        // Raw slot 2 is the anvil's result slot, and equality with convertSlot confirms the
	        // click is in the top inventory, not the player's own.
	        if (rawSlot == view.convertSlot(rawSlot) && rawSlot == 2) {
	        	ItemStack[] items = anvil.getContents();
	        	if (items[0] != null && items[1] != null) {
	        		// Only stacks of equal size are merged, and the result gets that same amount.
	        		if (items[0].getAmount() == items[1].getAmount()) {
	        			Player player = (Player) event.getWhoClicked();
	        			Location location = player.getLocation();
	        			GiftData gift1 = GiftData.isGift(items[0]) ? new GiftData(items[0]) : null;
	        			GiftData gift2 = GiftData.isGift(items[1]) ? new GiftData(items[1]) : null;
	        			if (gift1 == null && gift2 == null) { return; }
	        			Sound sound;
	        			// With capacity 27, gifts holding 20 and 8 items total 28 and fail, while
	        			// a 20-item gift and a plain item total 21 and pass.
	        			int capacity = CraftGifts.capacity;
	        			// The limit applies to the sum of both gifts' extra contents, not to each
	        			// gift separately; an item that is not a gift counts as one.
	        			if (((gift1 == null ? 1 : gift1.getExtra().size()) + (gift2 == null ? 1 : gift2.getExtra().size())) > capacity) {
	        				Utils.sendErrorMessage(player, "The amount of contents inside the combination of both gifts cannot exceed " + capacity + " items!");
	        				sound = Sound.ANVIL_BREAK;
	        			}
	        			else {
	        				// The left slot is checked first, so when both are gifts the left
	        				// one's data is kept and the right stack is passed to combine.
	        				ItemStack combined;
	        				if (GiftData.isGift(items[0])) {
	        					combined = new GiftData(items[0]).combine(items[1]);
	        				}
	        				else if (GiftData.isGift(items[1])) {
	        					combined = new GiftData(items[1]).combine(items[0]);
	        				}
	        				else {
	        					return;
	        				}
	        				combined.setAmount(items[0].getAmount());
	    	        		// Clearing consumes both inputs, and the result is dropped at the
	    	        		// player's location rather than left in the result slot.
	    	        		inv.clear();
	    	        		location.getWorld().dropItemNaturally(location, combined);
	        				sound = Sound.ANVIL_USE;
	        			}
	        			// The view closes on both success and failure; ANVIL_USE or ANVIL_BREAK
	        			// tells the player which one happened.
	        			view.close();
	        			location.getWorld().playSound(location, sound, 1, 1);
	        		}
	        	}
	        }
		}
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		Inventory inv = event.getInventory();
		if (inv.getType() == InventoryType.WORKBENCH) {
			UUID uuid = ((Player) event.getPlayer()).getUniqueId();
			if (CraftGifts.viewingRecipe.contains(uuid)) {
				// The grid held items only to show a recipe; clearing it keeps them from being
				// handed to the player when the workbench closes.
				event.getView().getTopInventory().clear();
				CraftGifts.viewingRecipe.remove(uuid);
			}
		}
		else if (inv.getTitle().equals(CraftGifts.itemName)) {
			Player player = (Player) event.getPlayer();
			player.getWorld().playSound(player.getLocation(), Sound.ZOMBIE_WOOD, 0.5f, 1);
			GiftData giftdata = new GiftData(player.getItemInHand());
			ArrayList<ItemStack> items = new ArrayList<ItemStack>(Arrays.asList(inv.getContents()));
			ArrayList<ItemStack> toRemove = new ArrayList<ItemStack>();
			
			// getContents gives null for empty slots; they are gathered first and removed
			// afterwards because removing while looping over the same list would throw. A 27-slot
			// inventory holding 3 items leaves a list of 3.
			for (ItemStack is : items) {
				if (is == null) {
					toRemove.add(is);
				}
			}
			for (ItemStack is : toRemove) {
				items.remove(is);
			}
			giftdata.setExtra(items);
			// The held stack is replaced by one built from the updated data, and then
			// Utils.unlockSlots is called for the player.
			player.setItemInHand(giftdata.build());
			Utils.unlockSlots(player);
		}
	}
}
