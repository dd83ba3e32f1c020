/*
 * Static helpers for the plugin's logging and chat messages, tier lookup, item formatting and
 * Base64 serialization, opening and removing gifts, and per-player locked slots. Every logging and
 * message helper reads `plugin`, so `setInstance` has to run before any of them is called.
 * `destroyGift` reads the gift's data from the block, clears the block, drops its
 * `CraftGifts.gifts` entry, and then drops either the loot (through `openGift`) or the gift item
 * itself. `lockedSlots` is shared state: `lockSlot` adds to it, `isLocked` reads it, and
 * `unlockSlots` drops a player's whole set at once.
 */
package me.cyterix.gifts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Static helpers shared by the commands, listeners and GiftData.
 */
public class Utils {

	/**
	 * Null until `setInstance` runs, and every logging and message helper dereferences it.
	 */
	public static CraftGifts plugin;
	/**
	 * One shared generator, used by `random(T[])` and by the quantity, loot and enchantment rolls
	 * in `openGift`.
	 */
	public static Random random = new Random();
	/**
	 * Hotbar slots locked per player while a gift is being edited.
	 */
	private static HashMap<UUID, HashSet<Integer>> lockedSlots = new HashMap<>();

	public static void setInstance(CraftGifts instance) {
		plugin = instance;
	}

	/**
	 * Picks a uniform element. An empty array makes `nextInt(0)` throw `IllegalArgumentException`.
	 */
	public static <T> T random(T[] array) {
		return array[random.nextInt(array.length)];
	}

	/*
	 * Logging
	 */

	public static void log(String message) {
		plugin.getLogger().info(message);
	}

	public static void warning(String message) {
		plugin.getLogger().warning(message);
	}

	public static void severe(String message) {
		plugin.getLogger().severe(message);
	}

	public static void handleException(Exception e) {
		// The exception is passed as the throwable, so its stack trace is logged along with the
		// message.
		plugin.getLogger().log(Level.SEVERE, "An error occurred: " + e, e);
	}

	public static void tierError(String tier, String message) {
		warning("Tier '" + tier + "': " + message);
	}

	/**
	 * Writes two warning lines, for example "Tier 'odd': Invalid color specified" followed by "The
	 * tier's color will be randomized.".
	 */
	public static void tierError(String tier, String message, String consequence) {
		tierError(tier, message);
		warning(consequence);
	}

	public static void tierReadError(String tier, String key) {
		tierError(tier, "Could not read '" + key + "'.");
	}

	/**
	 * With key "Shape" this logs "Tier 'flat': Could not read 'Shape'." and then the consequence
	 * on its own line.
	 */
	public static void tierReadError(String tier, String key, String consequence) {
		tierError(tier, "Could not read '" + key + "'.", consequence);
	}

	/*
	 * Messages
	 */

	public static void sendPluginMessage(CommandSender sender, String message, boolean prefix) {
		// With the prefix, a message reads "[Gifts] text", using the plugin name from its
		// description file. The GRAY before the message sets its default colour.
		sender.sendMessage((prefix ? ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + plugin.pdfFile.getName() + ChatColor.DARK_GRAY + "] " : "")
				+ ChatColor.GRAY + message);
	}

	public static void sendErrorMessage(CommandSender sender, String message) {
		// RED comes after the GRAY added by `sendPluginMessage`, so error text shows in red.
		sendPluginMessage(sender, ChatColor.RED + message, true);
	}

	public static void syntaxError(CommandSender sender) {
		sendErrorMessage(sender, "Invalid syntax! Type '/gifts help' for help.");
	}

	public static void notFound(CommandSender sender) {
		sendErrorMessage(sender, "That tier does not exist.");
	}

	public static String getSpacer(int width) {
		return ChatColor.DARK_GRAY + StringUtils.repeat("=", width);
	}

	public static void showAboutScreen(CommandSender sender) {
		PluginDescriptionFile pdfFile = plugin.pdfFile;
		sendPluginMessage(sender, getSpacer(10), false);
		sendPluginMessage(sender, ChatColor.GREEN + pdfFile.getName() + ChatColor.GRAY + " v" + pdfFile.getVersion(), false);
		sendPluginMessage(sender, pdfFile.getDescription(), false);
		sendPluginMessage(sender, "Type '/gifts help' for help.", false);
		sendPluginMessage(sender, getSpacer(10), false);
	}

	public static void showHelpScreen(CommandSender sender) {
		String[][] help = {
			{"", "Shows information about the plugin."},
			{"help", "Shows this help screen."},
			{"list", "Lists the tiers of gifts."},
			{"give <player> <tier>", "Gives a player a gift of a tier."},
			{"enable <tier>", "Enables a tier and its recipe."},
			{"disable <tier>", "Disables a tier and its recipe."},
			{"recipe <tier>", "Shows the recipe of a tier."},
			{"edit", "Edits the extra contents of the gift in your hand."},
			{"reload", "Reloads the config."}
		};
		sendPluginMessage(sender, getSpacer(10), false);
		for(String[] line : help) {
			sendPluginMessage(sender, ChatColor.GREEN + "/gifts " + line[0] + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + line[1], false);
		}
		sendPluginMessage(sender, getSpacer(10), false);
	}

	public static boolean hasPermission(CommandSender sender, String node, boolean notify) {
		// The node is always prefixed, so "use.bypass" is checked as "craftgifts.use.bypass".
		if(sender.hasPermission("craftgifts." + node)) {
			return true;
		}
		// With `notify` false, a missing permission just returns false and nothing is sent.
		if(notify) {
			sendErrorMessage(sender, "You don't have permission to do that!");
		}
		return false;
	}

	/*
	 * Tiers
	 */

	public static Tier getTier(String name) {
		// Matches names ignoring case and returns the first match. It returns null when nothing
		// matches, and `setEnabled` reports that as "That tier does not exist.".
		for(Tier tier : CraftGifts.tiers) {
			if(tier.getName().equalsIgnoreCase(name)) {
				return tier;
			}
		}
		return null;
	}

	public static void setEnabled(CommandSender sender, Tier tier, boolean enabled) {
		if(tier == null) {
			notFound(sender);
			return;
		}
		tier.setEnabled(enabled);
		sendPluginMessage(sender, "Tier '" + tier.getDisplayName() + ChatColor.GRAY + "' has been " + (enabled ? "enabled" : "disabled") + ".", true);
	}

	/*
	 * Items
	 */

	public static List<String> formatItemStacks(List<ItemStack> items) {
		List<String> lines = new ArrayList<>();
		for(ItemStack item : items) {
			if(item == null) {
				continue;
			}
			// Uses the display name when there is one, and otherwise title-cases the material
			// name, so 5 IRON_INGOT becomes "5x Iron Ingot". Null entries are skipped.
			String name = item.getItemMeta() != null && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName()
					: WordUtils.capitalizeFully(item.getType().name().replace('_', ' '));
			lines.add(item.getAmount() + "x " + name);
		}
		return lines;
	}

	public static String formatLocation(Location loc) {
		// Block (0, 64, 0) gives "x0y64z0". There are no separators and the world is not part of
		// the string.
		return "x" + loc.getBlockX() + "y" + loc.getBlockY() + "z" + loc.getBlockZ();
	}

	public static String itemStackArrayToBase64(ItemStack[] items) throws IllegalStateException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes);
			// The count is written first so that `itemStackArrayFromBase64` can size its array
			// before reading that many objects back. Null slots are written as null objects and
			// read back as null.
			out.writeInt(items.length);
			for(ItemStack item : items) {
				out.writeObject(item);
			}
			out.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			// The `IOException` is rethrown unchecked, so callers don't have to declare it.
			throw new IllegalStateException("Unable to save the item stacks.", e);
		}
	}

	public static ItemStack[] itemStackArrayFromBase64(String data) throws IOException {
		// Bad Base64 makes the decoder throw `IllegalArgumentException`. That, like
		// `ClassNotFoundException`, is rewrapped below as an `IOException`, and try-with-resources
		// closes the stream on every path.
		try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
			ItemStack[] items = new ItemStack[in.readInt()];
			for(int i = 0; i < items.length; i++) {
				items[i] = (ItemStack) in.readObject();
			}
			return items;
		} catch (ClassNotFoundException | IllegalArgumentException e) {
			throw new IOException("Unable to decode the item stacks.", e);
		}
	}

	public static ItemStack getSkull(String account) {
		// Data value 3 is the player-head variant of SKULL_ITEM, which is the variant that
		// `SkullMeta.setOwner` applies to.
		ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
		SkullMeta meta = (SkullMeta) skull.getItemMeta();
		meta.setOwner(account);
		skull.setItemMeta(meta);
		return skull;
	}

	/*
	 * Gifts
	 */

	/**
	 * Drops the tier's loot and the gift's extra contents at the location.
	 */
	public static void openGift(GiftData giftdata, Location location) {
		Tier tier = giftdata.getTier();
		List<ItemStack> loot = tier.getLoot();
		// A random quantity gives 1 to `getQuantity()` inclusive, so a maximum of 3 rolls
		// `nextInt(3) + 1`, which is 1, 2 or 3. Otherwise exactly `getQuantity()` items drop.
		int quantity = tier.isQuantityRandom() ? random.nextInt(tier.getQuantity()) + 1 : tier.getQuantity();
		// An empty loot list ends the loop at once, so only the extras drop. Picks are made with
		// replacement, so the same loot entry can drop more than once.
		for(int i = 0; i < quantity && !loot.isEmpty(); i++) {
			// The clone keeps the enchanting below from changing the tier's own loot item.
			ItemStack item = loot.get(random.nextInt(loot.size())).clone();
			if(tier.shouldEnchant()) {
				List<Enchantment> enchantments = new ArrayList<>();
				// Collects every enchantment that can apply to the item and then picks one at a
				// level from 1 to its maximum. A maximum of 5 gives `nextInt(5) + 1`, which is 1
				// to 5. An item no enchantment fits, such as an emerald, drops plain.
				for(Enchantment enchantment : Enchantment.values()) {
					if(enchantment.canEnchantItem(item)) {
						enchantments.add(enchantment);
					}
				}
				if(!enchantments.isEmpty()) {
					Enchantment enchantment = random(enchantments.toArray(new Enchantment[0]));
					item.addEnchantment(enchantment, random.nextInt(enchantment.getMaxLevel()) + 1);
				}
			}
			location.getWorld().dropItemNaturally(location, item);
		}
		// The extra contents always drop, after the loot and at the same location, however many
		// loot items were rolled.
		for(ItemStack item : giftdata.getExtra()) {
			location.getWorld().dropItemNaturally(location, item);
		}
	}

	/**
	 * Removes a placed gift. It is opened when open is true or Silk Touch is off, else the gift
	 * item itself drops.
	 */
	public static void destroyGift(Block block, boolean open) {
		// The data is built before the block is set to air and its entry is removed from
		// `CraftGifts.gifts`, so both are still in place while it is read.
		GiftData giftdata = new GiftData(block);
		Location location = block.getLocation();
		block.setType(Material.AIR);
		CraftGifts.gifts.remove(location);
		if(open || !CraftGifts.silkTouch) {
			openGift(giftdata, location);
		} else {
			location.getWorld().dropItemNaturally(location, giftdata.build());
		}
	}

	/**
	 * Opens any gift in the block next to this one in the given direction, and reports whether
	 * there was one. The piston listener uses this return value to decide whether to check the
	 * pushed blocks.
	 */
	public static boolean handleRelative(Block block, BlockFace face) {
		Block relative = block.getRelative(face);
		if(GiftData.isGift(relative)) {
			destroyGift(relative, true);
			return true;
		}
		return false;
	}

	/**
	 * Opens the gift held in the main or off hand on a right-click when gifts can't be placed.
	 * Returns false when that hand holds no gift or the case is another.
	 */
	@SuppressWarnings("deprecation")
	public static boolean handleInteraction(Player player, boolean mainHand, Action action, Block block) {
		PlayerInventory inv = player.getInventory();
		ItemStack hand = mainHand ? inv.getItemInMainHand() : inv.getItemInOffHand();
		// Returns false only when the hand holds no gift, gifts are placeable, or the action is
		// not a right-click. It returns true even when the tier is disabled or the permission is
		// missing, so the caller still treats the click as handled.
		if(!GiftData.isGift(hand) || CraftGifts.placeable || (action != Action.RIGHT_CLICK_BLOCK && action != Action.RIGHT_CLICK_AIR)) {
			return false;
		}
		GiftData giftdata = new GiftData(hand);
		Tier tier = giftdata.getTier();
		if(!tier.isEnabled()) {
			sendErrorMessage(player, "This gift cannot be opened, it's tier is disabled.");
		} else if(!tier.needsPermission() || hasPermission(player, tier.getPermission(), true)) {
			// For an air click `block` is null. Then the target block within 1 block is used, with
			// a null set meaning only air is looked through.
			openGift(giftdata, (block != null ? block : player.getTargetBlock((Set<Material>) null, 1)).getLocation());
			// Creative players keep the gift. Otherwise one gift is used up: a stack of 3 becomes
			// 2, and the last one empties the hand that held it.
			if(player.getGameMode() != GameMode.CREATIVE) {
				if(hand.getAmount() > 1) {
					hand.setAmount(hand.getAmount() - 1);
				} else if(mainHand) {
					inv.setItemInMainHand(null);
				} else {
					inv.setItemInOffHand(null);
				}
				// Sends the changed slot to the client straight away.
				player.updateInventory();
			}
		}
		return true;
	}

	/*
	 * Locked slots
	 */

	public static void lockSlot(Player player, int slot) {
		// A player's set is created on the first lock.
		if(!lockedSlots.containsKey(player.getUniqueId())) {
			lockedSlots.put(player.getUniqueId(), new HashSet<Integer>());
		}
		lockedSlots.get(player.getUniqueId()).add(slot);
	}

	public static boolean isLocked(Player player, int slot) {
		// A player with no entry has no locked slots.
		return lockedSlots.containsKey(player.getUniqueId()) && lockedSlots.get(player.getUniqueId()).contains(slot);
	}

	public static void unlockSlots(Player player) {
		// Removes all of the player's locked slots at once, not just one slot.
		lockedSlots.remove(player.getUniqueId());
	}
}
