/*
 * Dispatches the plugin's sub-commands by argument count and first word. No arguments shows the
 * about screen. One argument covers help, list, edit and reload, two cover enable, disable and
 * recipe, and three cover give. Each branch checks its permission through Utils.hasPermission
 * before acting. Tiers come from the shared CraftGifts.tiers list, whose first entry is the custom
 * tier, and reload relies on that order. The recipe branch records the player in
 * CraftGifts.viewingRecipe and fills the result slot on a delayed task.
 */
package me.cyterix.gifts;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public class Commands implements CommandExecutor {

	/**
	 * Returns false on some early exits: an empty tier list, edit from the console, an unknown or
	 * recipe-less tier, an offline target, or an unknown give tier. Bukkit treats that as a usage
	 * failure, and every other path returns true.
	 */
	public boolean onCommand(final CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (args.length == 0) {
			Utils.showAboutScreen(sender);
		} else if (args.length == 1) {
			if (args[0].equalsIgnoreCase("help") && Utils.hasPermission(sender, "help", true)) {
				Utils.showHelpScreen(sender);
			} else if (args[0].equalsIgnoreCase("list") && Utils.hasPermission(sender, "list", true)) {
				if (CraftGifts.tiers.isEmpty()) {
					Utils.sendPluginMessage(sender, "None.", false);
					return false;
				}
				Utils.sendPluginMessage(sender, Utils.getSpacer(10), false);
				for (Tier tier : CraftGifts.tiers) {
					// The custom tier is created with no loot and no quantity, so it is left out
					// of the listing.
					if (tier.isCustom()) { continue; }
					Utils.sendPluginMessage(sender, ChatColor.DARK_GRAY + "Name: " + ChatColor.GRAY + tier.getDisplayName(), false);
					Utils.sendPluginMessage(sender, ChatColor.DARK_GRAY + "Color: " + ChatColor.GRAY + WordUtils.capitalizeFully(tier.getGiftType().name()), false);
					// A random quantity is printed with a "1-" prefix; for example, a maximum of 5
					// shows "1-5" when Random is set and "5" otherwise.
					Utils.sendPluginMessage(sender, ChatColor.DARK_GRAY + "Drop Amount: " + ChatColor.GRAY + (tier.isQuantityRandom() ? "1-" : "") + tier.getQuantity(), false);
					Utils.sendPluginMessage(sender, ChatColor.DARK_GRAY + "Enchanted: " + ChatColor.GRAY + tier.getEnchantedPercentage() + "%", false);
					StringBuilder sb = new StringBuilder();
					// For two stacks A and B this builds "A, B, ", and the last two characters are
					// cut below.
					for (String stack : Utils.formatItemStacks(tier.getLoot())) {
						sb.append(stack).append(", ");
					}
					// Strip the trailing separator, if any loot was listed
					String loot = sb.length() >= 2 ? sb.substring(0, sb.length() - 2) : "";
					Utils.sendPluginMessage(sender, ChatColor.DARK_GRAY + "Loot: " + ChatColor.GRAY + loot, false);
				}
				Utils.sendPluginMessage(sender, Utils.getSpacer(10), false);
			} else if (args[0].equalsIgnoreCase("edit") && Utils.hasPermission(sender, "edit", true)) {
				if (!(sender instanceof Player)) {
					Utils.sendErrorMessage(sender, "This command can only be run by a player.");
					return false;
				}
				Player player = (Player) sender;
				ItemStack is = player.getItemInHand();
				// Only a held gift opens the editor; any other held item makes the command do
				// nothing and return true.
				if (GiftData.isGift(is)) {
					Utils.lockSlot(player, player.getInventory().getHeldItemSlot());
					// The 54-slot editor is titled with CraftGifts.itemName and filled with the
					// extras that the GiftData(ItemStack) constructor reads from the held item.
					Inventory inv = Utils.plugin.getServer().createInventory(null, 54, CraftGifts.itemName);
					inv.setContents(new GiftData(is).getExtra().toArray(new ItemStack[0]));
					player.openInventory(inv);
				}
			} else if (args[0].equalsIgnoreCase("reload") && Utils.hasPermission(sender, "reload", true)) {
				Utils.plugin.reloadConfig();
				// Placed gifts are written to giftdata.yml first, because loadConfig ends in
				// loadGifts, which reads that file back into the map.
				Utils.plugin.saveGifts();
				// Every tier's recipe is switched off. Then every entry after index 0 is dropped,
				// which keeps only the custom tier added on enable. This lets loadConfig append
				// the non-custom tiers again without duplicates and update the custom tier in
				// place.
				for (Tier tier : CraftGifts.tiers) { tier.setEnableRecipe(false); }
				if (!CraftGifts.tiers.isEmpty()) { CraftGifts.tiers.subList(1, CraftGifts.tiers.size()).clear(); }
				Utils.plugin.loadConfig();
				Utils.sendPluginMessage(sender, "Config reloaded!", true);
			} else {
				Utils.syntaxError(sender);
			}
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("enable") && Utils.hasPermission(sender, "toggle", true)) {
				Utils.setEnabled(sender, Utils.getTier(args[1]), true);
			} else if (args[0].equalsIgnoreCase("disable") && Utils.hasPermission(sender, "toggle", true)) {
				Utils.setEnabled(sender, Utils.getTier(args[1]), false);
			} else if (args[0].equalsIgnoreCase("recipe") && Utils.hasPermission(sender, "recipe", true)) {
				if (sender instanceof Player) {
					final Tier tier = Utils.getTier(args[1]);
					// An unknown tier, or one without a recipe, ends here with false and no
					// message.
					if (tier == null || !tier.hasRecipe()) { return false; }
					Recipe recipe = tier.getRecipe();
					final Player player = (Player) sender;
					final InventoryView view = player.openWorkbench(null, true);
					CraftGifts.viewingRecipe.add(player.getUniqueId());
					Utils.sendPluginMessage(sender, "Now viewing the recipe for tier '" + tier.getDisplayName() + ChatColor.GRAY + "'", true);
					if (recipe instanceof ShapedRecipe) {
						ShapedRecipe shapedRecipe = (ShapedRecipe) recipe;
						String[] shape = shapedRecipe.getShape();
						Map<Character, ItemStack> map = shapedRecipe.getIngredientMap();
						for (int i = 0; i < shape.length; i++) {
							for (int j = 0; j < shape[i].length(); j++) {
								ItemStack is = map.get(shape[i].toCharArray()[j]);
								if (is != null) {
									is.setAmount(1);
									// Slot 0 of a crafting inventory is the result, so grid cell
									// (row i, column j) maps to slot i*3+j+1; for example, row 1,
									// column 2 gives slot 6. Each shown ingredient's amount is set
									// to 1.
									view.getTopInventory().setItem(i * 3 + j + 1, is);
								}
							}
						}
					} else {
						List<ItemStack> list = ((ShapelessRecipe) recipe).getIngredientList();
						// Shapeless ingredients fill the grid in list order from slot 1, which
						// leaves slot 0 for the result.
						for (int i = 0; i < list.size(); i++) { view.setItem(i + 1, list.get(i)); }
					}
					// The result slot is filled by a task run two ticks later, and updateInventory
					// then resends the inventory to the client.
					Utils.plugin.getServer().getScheduler().runTaskLater(Utils.plugin, new Runnable() {
						public void run() {
							((CraftingInventory) view.getTopInventory()).setResult(new GiftData(tier).build());
							player.updateInventory();
						}
					}, 2L);
				} else {
					Utils.sendErrorMessage(sender, "This command can only be run by a player.");
				}
			} else {
				Utils.syntaxError(sender);
			}
		} else if (args.length == 3) {
			// Three arguments with any first word other than give do nothing and still return
			// true.
			if (args[0].equalsIgnoreCase("give") && Utils.hasPermission(sender, "give", true)) {
				// getPlayer looks up an online player by name and returns null when none matches.
				Player target = Utils.plugin.getServer().getPlayer(args[1]);
				if (target == null) {
					Utils.sendErrorMessage(sender, "That player is not online.");
					return false;
				}
				Tier tier = Utils.getTier(args[2]);
				if (tier == null) {
					Utils.notFound(sender);
					return false;
				}
				target.getInventory().addItem(new GiftData(tier).build());
				Utils.sendPluginMessage(sender, "Given!", false);
			}
		} else {
			Utils.syntaxError(sender);
		}
		return true;
	}

}
