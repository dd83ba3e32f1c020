/*
 * Bukkit event handlers that keep gift items and placed gift blocks in step with the
 * CraftGifts.gifts registry. Placing a gift registers its data at the block's location. Breaking,
 * blowing up or right-clicking a gift goes through Utils.destroyGift, while a creative break only
 * unregisters it. Other handlers keep pistons, flowing fluids, recipe views and locked slots away
 * from gifts, join gifts on an anvil, and write a gift inventory's contents back into the held
 * gift when it closes.
 */
package me.cyterix.gifts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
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
import org.bukkit.inventory.PlayerInventory;

public class Listeners implements Listener {

	/**
	 * Players who just opened a gift by right-click with a gift in hand. Their next gift placement,
	 * which that click makes, is cancelled once.
	 */
	private HashSet<UUID> brokeGift = new HashSet<>();

    /**
     * Runs at MONITOR yet may still cancel. A gift placement is stopped when it follows a
     * right-click open or when placing is turned off; the brokeGift entry is removed here, so it
     * blocks only once. Otherwise the tier must be enabled, or the player must have use.bypass,
     * and any tier permission must pass before the location is registered.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockPlace(BlockPlaceEvent event) {
    	Player player = event.getPlayer();
		if(GiftData.isGift(event.getItemInHand())) {
			if(brokeGift.remove(player.getUniqueId()) || ! CraftGifts.placeable) {
				event.setCancelled(true);
			}
		}
		// A cancellation from an earlier handler also skips registration.
		if(event.isCancelled()) {
			return;
		}
		Block block = event.getBlock();
    	if(block.getType() == Material.SKULL) {
    		ItemStack item = event.getItemInHand();
    		if(GiftData.isGift(item)) {
	    		GiftData giftdata = new GiftData(item);
	    		Tier tier = giftdata.getTier();
	    		if(tier.isEnabled() || Utils.hasPermission(player, "use.bypass", false)) {
		    		if(tier.needsPermission()) {
		    			if(! Utils.hasPermission(player, tier.getPermission(), true)) {
		    				event.setCancelled(true);
		    				return;
		    			}
		    		}
					CraftGifts.gifts.put(block.getLocation(), giftdata);
	    		} else {
	    			Utils.sendErrorMessage(player, "This gift cannot be placed, it's tier is disabled.");
	    			event.setCancelled(true);
	    		}
    		}
    	}
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockBreak(BlockBreakEvent event) {
		// Cancelled breaks are skipped, so a gift is destroyed or unregistered only when the break
		// would go through.
		if(event.isCancelled()) {
			return;
		}
		Block block = event.getBlock();
    	if(GiftData.isGift(block)) {
			// Creative breaks go through and only unregister the gift. Otherwise the break is
			// cancelled, and destroyGift gets false only for a Silk Touch tool in the main hand.
			if(event.getPlayer().getGameMode() != GameMode.CREATIVE) {
				event.setCancelled(true);
				Utils.destroyGift(block, !event.getPlayer().getInventory().getItemInMainHand().getEnchantments().containsKey(Enchantment.SILK_TOUCH));
			} else {
				CraftGifts.gifts.remove(block.getLocation());
			}
    	}
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
    	Action action = event.getAction();
		// Cancelled interactions stop here, except RIGHT_CLICK_AIR, which still reaches
		// Utils.handleInteraction.
		if(event.isCancelled() && action != Action.RIGHT_CLICK_AIR) {
			return;
		}
    	Player player = event.getPlayer();
    	Block block = event.getClickedBlock();
    	// handleInteraction is tried with true, then with false; if either call reports the click
    	// as handled, no gift is opened.
    	if(Utils.handleInteraction(player, true, action, block)) {
    		return;
    	} else if(Utils.handleInteraction(player, false, action, block)) {
    		return;
    	}
    	// Needs a registered gift block and the gifts.use permission. A gift held in either hand
    	// marks the player for onBlockPlace.
    	if(action == Action.RIGHT_CLICK_BLOCK && GiftData.isGift(block) && player.hasPermission("gifts.use")) {
    		Utils.destroyGift(block, true);
    		if(GiftData.isGift(player.getInventory().getItemInMainHand()) || GiftData.isGift(player.getInventory().getItemInOffHand())) {
    			brokeGift.add(player.getUniqueId());
    		}
    	}
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockExplode(EntityExplodeEvent event) {
    	if(event.isCancelled()) {
			return;
		}
        // Gift blocks are taken out of the explosion's block list, so the explosion does not break
        // them itself; each one is passed to destroyGift with true instead.
        Iterator<Block> it = event.blockList().iterator();
        while(it.hasNext()) {
        	Block block = it.next();
			if(GiftData.isGift(block)) {
				Utils.destroyGift(block, true);
	            it.remove();
	        }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPistonExtend(BlockPistonExtendEvent event) {
    	if(event.isCancelled()) {
    		return;
    	}
    	BlockFace face = event.getDirection();
    	// The piston block is passed to handleRelative first. Only when that returns false is each
    	// moved block passed in turn, with the push direction.
    	if(!Utils.handleRelative(event.getBlock(), face)) {
	    	for (Block block: event.getBlocks()) {
	    		Utils.handleRelative(block, face);
	    	}
    	}
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onWaterPassThrough(BlockFromToEvent event) {
        if (event.isCancelled())
            return;
        // Only uncancelled events reach this line, so it cancels flow into a gift block and leaves
        // other flows as they are.
        event.setCancelled(GiftData.isGift(event.getToBlock()));
    }

    @EventHandler
    public void onPlayerCraft(PrepareItemCraftEvent event) {
    	CraftingInventory inv = event.getInventory();
        ItemStack item = inv.getResult();
        if(GiftData.isGift(item)) {
            GiftData giftdata = new GiftData(item);
        	// The item constructor took the skin from the previewed skull; resetting it to RANDOM
        	// makes build choose the skull owner again.
        	if(giftdata.getTier().getGiftType() == GiftType.RANDOM) {
        		giftdata.resetGiftType();
        		inv.setResult(giftdata.build());
        	}
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onClick(InventoryClickEvent event) {
    	Inventory inv = event.getInventory();
    	if(inv.getType() == InventoryType.WORKBENCH) {
    		// A player viewing a recipe can't move anything in the workbench until
    		// onInventoryClose removes them from viewingRecipe.
    		if(CraftGifts.viewingRecipe.contains(((Player) event.getWhoClicked()).getUniqueId())) {
    			event.setCancelled(true);
        		return;
    		}
    	}
    	// Slot and raw slot differ for clicks in the player's own inventory below the top view, so
    	// isLocked is checked only for those.
    	if(event.getSlot() != event.getRawSlot()) {
			if(Utils.isLocked((Player) event.getWhoClicked(), event.getSlot())) {
				event.setCancelled(true);
				return;
			}
    	}
    	if(inv instanceof AnvilInventory) {
			AnvilInventory anvil = (AnvilInventory) event.getInventory();
			InventoryView view = event.getView();
			int rawSlot = event.getRawSlot();
			// Raw slot 2 in the top inventory is the anvil's result slot.
			if (rawSlot == view.convertSlot(rawSlot) && rawSlot == 2) {
		        ItemStack[] items = anvil.getContents();
		        if (items[0] == null || items[1] == null) {
		            return;
		        }
		        Player player = (Player) event.getWhoClicked();
		        Location location = player.getLocation();
		        GiftData giftdata;
		        // Whichever input is a gift goes first, so its tier and skin are kept. A null from
		        // combine, such as for two gifts with different amounts, leaves the click
		        // untouched.
		        if (GiftData.isGift(items[0])) {
		            giftdata = GiftData.combine(items[0], items[1]);
		        } else if(GiftData.isGift(items[1])) {
		            giftdata = GiftData.combine(items[1], items[0]);
		        } else {
		            return;
		        }
		        if (giftdata != null) {
		        	Sound sound;
		            giftdata.condense();
		            int capacity = CraftGifts.capacity;
		            // Capacity counts stacks after condensing. For example, with capacity 9, gifts
		            // holding 6 and 5 stacks of items that do not merge give 11 stacks, so the
		            // join is refused. The view is still closed after the refusal.
		            if (giftdata.getExtra().size() > capacity) {
		                Utils.sendErrorMessage(player, "The amount of contents inside the combination of both gifts cannot exceed " + capacity + " stacks!");
		                sound = Sound.BLOCK_ANVIL_DESTROY;
		            } else {
		                ItemStack combined = giftdata.build();
		                // The new gift takes the gift input's stack amount. inv.clear removes both
		                // inputs, and the result is dropped at the player's feet instead of going
		                // into the slot.
		                combined.setAmount((GiftData.isGift(items[0]) ? items[0] : items[1]).getAmount());
		                inv.clear();
		                location.getWorld().dropItemNaturally(location, combined);
		                sound = Sound.BLOCK_ANVIL_USE;
		            }
		            view.close();
		            location.getWorld().playSound(location, sound, 1, 1);
		        }
	        }
		}
	}

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
    	Inventory inv = event.getInventory();
    	if(inv.getType() == InventoryType.WORKBENCH) {
    		UUID uuid = ((Player) event.getPlayer()).getUniqueId();
    		if(CraftGifts.viewingRecipe.contains(uuid)) {
    			// Clears the grid shown for the recipe and ends the view, so later workbench
    			// clicks by this player are no longer blocked.
    			event.getView().getTopInventory().clear();
        		CraftGifts.viewingRecipe.remove(uuid);
    		}
    	} else if(inv.getTitle().equals(CraftGifts.itemName)) {
    		Player player = (Player) event.getPlayer();
			PlayerInventory pinv = player.getInventory();
			player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_DOOR_WOOD, .5f, 1f);
			GiftData giftdata = new GiftData(pinv.getItemInMainHand());
			// getContents returns empty slots as nulls. condense removes them, which works because
			// the list is copied into a new ArrayList.
			ArrayList<ItemStack> items = new ArrayList<>(Arrays.asList(inv.getContents()));
			giftdata.setExtra(items);
			giftdata.condense();
			// The rebuilt item, with the tier and skin of the held gift, replaces it in the main
			// hand.
			pinv.setItemInMainHand(giftdata.build());
			Utils.unlockSlots(player);
    	}
    }
}
