/*
 * Runs the plugin's lifecycle and holds, in static fields, the state that the other classes read
 * directly. That state is the tier list, placed gifts keyed by block location, players viewing a
 * recipe, and settings such as item name and capacity. On enable it registers the listener and one
 * shared Commands executor. It writes a default config with a fresh UUID when none exists and puts
 * the custom tier at index 0. It then loads settings, tiers and placed gifts in that order,
 * because stored gifts are matched to tiers by name. On disable it writes each tier's enabled flag
 * back to the config and saves the gifts to giftdata.yml.
 */
package me.cyterix.gifts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftGifts extends JavaPlugin implements Listener {

	/**
	 * Placed gift blocks by location. Written to giftdata.yml on disable and before a reload, and read
	 * back on enable and reload.
	 */
	protected static HashMap<Location, GiftData> gifts = new HashMap<>();
	/**
	 * UUIDs of players who were shown a tier's recipe by the recipe command.
	 */
	protected static HashSet<UUID> viewingRecipe = new HashSet<>();
	/**
	 * Index 0 holds the custom tier, added in onEnable before any config tier; loadTiers and the
	 * reload command both depend on that position.
	 */
	protected static ArrayList<Tier> tiers = new ArrayList<>();

	protected static String itemName = "Gift";
	protected static boolean placeable = true;
	protected static boolean silkTouch = true;
	protected static int capacity = 9;
	/**
	 * Key under which gift items keep their extra contents in AttributeStorage. It is replaced by
	 * Settings.UUID on load, and this random default reaches the config only when the config is
	 * first created.
	 */
	protected static UUID uuid = UUID.randomUUID();
	protected PluginDescriptionFile pdfFile = this.getDescription();

	private File dataFile;

	@Override
	public void onEnable() {
		dataFile = new File(this.getDataFolder() + File.separator + "giftdata.yml");

		this.getServer().getPluginManager().registerEvents(new Listeners(), this);

		Commands commands = new Commands();
		// A single executor instance serves every command declared in the plugin description.
		for (String command : pdfFile.getCommands().keySet()) {
			this.getCommand(command).setExecutor(commands);
		}

		if (!new File(this.getDataFolder() + "/config.yml").exists()) {
			this.getLogger().info("Config not found! Creating one...");
			this.saveDefaultConfig();
			// The fresh UUID is saved so that later loads read the same key back.
			this.getConfig().set("Settings.UUID", CraftGifts.uuid.toString());
			this.getConfig().options().header("The color of the tiers can be: 'green', 'red' or 'random'.\n"
			+ "If permissions are enabled, in order to use certain tiers of gifts,\n"
			+ "players will need the permission 'craftgifts.use.TIER-NAME'.\n"
			+ "WARNING: Don't modify the UUID or existing gifts items will lose their extra contents!");
			this.saveConfig();
		} else {
			this.getLogger().info("Config found! Loading...");
		}

		// The custom tier starts with no display name, no loot, and zero quantity and enchant
		// percentage. A "custom" config section can later set only its display name and permission
		// flag.
		Tier custom = new Tier("custom", null, GiftType.RANDOM, 0, 0, false, false, null);
		tiers.add(custom);
		custom.setEnabled(true);

		// Utils.setInstance has to come before loadConfig, because loadGifts reaches the server
		// through Utils.plugin.
		Utils.setInstance(this);
		this.loadConfig();
	}

	@Override
	public void onDisable() {
		// Every tier's recipe is switched off, but only non-custom tiers have their state copied
		// into Tiers.<name>.Enabled before the save.
		for (Tier tier : tiers) {
			tier.setEnableRecipe(false);
			if (!tier.isCustom()) {
				this.getConfig().set("Tiers." + tier.getName() + ".Enabled", tier.isEnabled());
			}
		}
		this.saveConfig();

		saveGifts();
	}

	protected void loadConfig() {
		ConfigurationSection settings = this.getConfig().getConfigurationSection("Settings");
		try {
			// If parsing fails, the previous UUID stays in effect and the error is logged, so
			// extras stored under the configured key are not found.
			CraftGifts.uuid = UUID.fromString(settings.getString("UUID"));
		} catch (Exception e) {
			Utils.severe("Could not parse the UUID from the settings in the config, existing gift items will lose their extra content!");
		}
		CraftGifts.itemName = settings.getString("ItemName");
		CraftGifts.placeable = settings.getBoolean("Placeable");
		// SilkTouch and Capacity are read from the config root, while the keys above come from the
		// Settings section.
		CraftGifts.silkTouch = this.getConfig().getBoolean("SilkTouch");
		CraftGifts.capacity = this.getConfig().getInt("Capacity");

		// Tiers must be loaded before gifts, because loadGifts resolves each stored gift's tier by
		// name.
		loadTiers();
		loadGifts();
	}

	protected void saveGifts() {
		YamlConfiguration giftDB = new YamlConfiguration();
		// With no placed gifts, the data file is deleted instead of written, and loadGifts then
		// finds nothing to read.
		if (gifts.isEmpty()) {
			dataFile.delete();
			return;
		}
		for (Location loc : gifts.keySet()) {
			GiftData giftdata = gifts.get(loc);
			String key = "Worlds." + loc.getWorld().getName() + "." + Utils.formatLocation(loc) + ".";
			giftDB.set(key + "Tier", giftdata.getTier().getName());
			if (giftdata.hasExtra()) {
				// Extras are stored only when present, so a gift without extras has just a Tier
				// entry and is reloaded with an empty extra list.
				giftDB.set(key + "Extra", giftdata.getExtraBase64());
			}
		}
		try {
			giftDB.save(dataFile);
		} catch (IOException e) {
			Utils.warning("Could not save the data for the gifts!");
		}
	}

	private void loadGifts() {
		if (!dataFile.exists()) {
			return;
		}
		YamlConfiguration giftDB = new YamlConfiguration();
		try {
			giftDB.load(dataFile);
			ConfigurationSection worlds = giftDB.getConfigurationSection("Worlds");
			if (worlds == null) { return; }
			for (String sworld : worlds.getKeys(false)) {
				World world = Utils.plugin.getServer().getWorld(sworld);
				// Gifts in worlds the server has not loaded are skipped with a warning.
				if (world == null) {
					Utils.warning("Could not load one of the gifts contents from the config file, the specified world is non existant.");
					continue;
				}
				ConfigurationSection cworld = worlds.getConfigurationSection(sworld);
				for (String sloc : cworld.getKeys(false)) {
					// A key such as x10y64z-5 loses its first character, becomes 10.64.-5, and
					// splits into three coordinates. Any other number of parts is skipped.
					String[] coords = sloc.substring(1).replace('y', '.').replace('z', '.').split("\\.");
					if (coords.length != 3) {
						Utils.warning("Could not load one of the gifts from the config file, was the config modified manually?");
						continue;
					}
					ConfigurationSection gift = cworld.getConfigurationSection(sloc);
					String stier = gift.getString("Tier");
					// Gifts whose tier no longer exists are skipped, so the next saveGifts does
					// not write them out again.
					Tier tier = Utils.getTier(stier);
					if (tier == null) {
						Utils.warning("Could not load one of the gifts from the config file, the specified tier is non existant.");
						continue;
					}
					Location loc = new Location(world, Double.parseDouble(coords[0]), Double.parseDouble(coords[1]),
							Double.parseDouble(coords[2]));
					GiftData giftdata = new GiftData(tier);
					String extra = gift.getString("Extra");
					if (extra != null) {
						try {
							giftdata.setExtra(extra);
						} catch (IOException e) {
							Utils.warning("Unable to parse one of the gift's extra contents.");
						}
					}
					// Each entry is keyed by location, so a later entry at an equal location
					// replaces an earlier one.
					gifts.put(loc, giftdata);
				}

			}
		} catch (IOException | InvalidConfigurationException e) {
			Utils.warning("Could not load the data for the gifts!");
		}
	}

	private void loadTiers() {
		if (!this.getConfig().isConfigurationSection("Tiers")) {
			Utils.warning("Could not find any valid tiers in the config!");
			return;
		}
		ConfigurationSection ctiers = this.getConfig().getConfigurationSection("Tiers");
		for (String stier : ctiers.getKeys(false)) {
			if (!ctiers.isConfigurationSection(stier)) {
				Utils.tierError(stier, "Could not load tier '" + stier + "' from the config.");
				continue;
			}
			ConfigurationSection ctier = ctiers.getConfigurationSection(stier);
			String displayname = null;
			if (ctier.isString("Display")) {
				displayname = ChatColor.translateAlternateColorCodes('&', ctier.getString("Display"));
			} else {
				// The display name stays null in this case.
				Utils.tierReadError(stier, "Display", "The tier's name will be used as it's displayname.");
			}
			boolean permission = ctier.getBoolean("Permission");
			Tier tier;
			if (!stier.equalsIgnoreCase("custom")) {
				if (!ctier.isList("Loot")) {
					Utils.tierReadError(stier, "Loot");
					continue;
				}
				ArrayList<ItemStack> loot = new ArrayList<>();
				for (String str : ctier.getStringList("Loot")) {
					ItemStack is = null;
					try {
						is = StackParser.parseItem(str);
					} catch (Exception e) {
						Utils.handleException(e);
					}
					if (is == null) {
						Utils.tierError(stier, "Could not parse an item");
						continue;
					}
					loot.add(is);
				}
				int enchanted = 0;
				if (ctier.isString("Enchanted")) {
					String enchantedstr = ctier.getString("Enchanted").replace("%", "");
					try {
						enchanted = Integer.parseInt(enchantedstr);
						// Values above 100, like non-numeric text, reset the percentage to 0. For
						// example, "25%" gives 25, while "150%" parses to 150 and is rejected.
						if (enchanted > 100) throw new IllegalArgumentException();
					} catch (IllegalArgumentException e) {
						enchanted = 0;
						Utils.tierReadError(stier, "Invalid enchantment percentage",
								"The percentage of enchanted items has been set to 0%");
					}
				} else {
					Utils.tierReadError(stier, "Enchanted", "The percentage of enchanted items has been set to 0%");
				}
				GiftType gifttype = null;
				if (ctier.isString("Color")) {
					try {
						// Colour names match GiftType constants case-insensitively, so "random"
						// selects the RANDOM constant itself rather than drawing one here.
						gifttype = GiftType.valueOf(ctier.getString("Color").toUpperCase());
					} catch (IllegalArgumentException e) {
						Utils.tierError(stier, "Invalid color specified", "The tier's color will be randomized.");
					}
				} else {
					Utils.tierReadError(stier, "Color", "The tier's color will be randomized.");
				}
				if (gifttype == null) {
					// A missing or invalid colour draws one of the GiftType constants at load
					// time, and the draw can also return RANDOM.
					gifttype = GiftType.values()[Utils.random.nextInt(GiftType.values().length)];
				}
				if (!ctier.isConfigurationSection("Quantity")) {
					Utils.tierReadError(stier, "Quantity");
					continue;
				}
				ConfigurationSection quantity = ctier.getConfigurationSection("Quantity");
				if (!quantity.isInt("Maximum")) {
					Utils.tierReadError(stier, "Maximum");
					continue;
				}
				// A non-boolean Random only logs a warning, and getBoolean then yields false.
				if (!quantity.isBoolean("Random")) {
					Utils.tierReadError(stier, "Random");
				}
				tier = new Tier(stier, displayname, gifttype, enchanted, quantity.getInt("Maximum"),
						quantity.getBoolean("Random"), permission, loot);
				tier.setEnabled(ctier.getBoolean("Enabled"));
			} else {
				// A "custom" section updates the existing custom tier at index 0 instead of
				// creating a new one, so its loot, colour and quantity keys are never read.
				tier = tiers.get(0);
				tier.setDisplayName(displayname);
				tier.setNeedsPermission(permission);
			}
			// Non-custom tiers are appended before the recipe is parsed. A tier whose recipe
			// section is rejected below is therefore still kept, only without a recipe.
			if (!tier.isCustom()) { tiers.add(tier); }
			ConfigurationSection crecipe = ctier.getConfigurationSection("Recipe");
			Recipe recipe;
			if (crecipe != null) {
				if (!crecipe.isBoolean("Shapeless")) {
					Utils.tierReadError(stier,
							"Shapeless",
							"Could not determine if the recipe was shapeless or not, the recipe will not work.");
					continue;
				} else {
					ConfigurationSection section = crecipe.getConfigurationSection("Ingredients");
					HashMap<Character, ItemStack> ingredients = new HashMap<>();
					for (String key : section.getKeys(false)) {
						// Only the first character of each ingredient key is used. Entries that
						// fail to parse, or parse to null, are logged and left out of the map.
						try {
							ingredients.put(key.charAt(0), Objects.requireNonNull(StackParser.parseItem(section.getString(key))));
						} catch (Exception e) {
							Utils.tierReadError(stier, "Ingredient", "Could not read ingredient '" + key + "'.");
						}
					}
					if (crecipe.getBoolean("Shapeless")) {
						// Equal ingredient stacks collapse in the set, so two keys holding the
						// same stack add that ingredient only once.
						recipe = loadShapelessRecipe(tier, new HashSet<>(ingredients.values()));
					} else {
						List<String> shape = crecipe.getStringList("Shape");
						// A shaped recipe needs exactly three rows; any other count leaves the
						// tier without a recipe.
						if (shape.size() != 3) {
							Utils.tierReadError(stier, "Shape", "Could not read recipe shape.");
							continue;
						}
						recipe = loadShapedRecipe(tier, shape, ingredients);
					}
					tier.setRecipe(recipe);
				}
			}
		}
	}

	protected Recipe loadShapedRecipe(Tier tier, List<String> shape, HashMap<Character, ItemStack> ingredients) {
		// The result is a freshly built gift of the tier. Ingredients are matched by their
		// MaterialData, so stack amounts in the config play no part.
		ShapedRecipe recipe = new ShapedRecipe(new GiftData(tier).build());
		recipe.shape(shape.get(0), shape.get(1), shape.get(2));
		for (char ingredient : ingredients.keySet()) {
			recipe.setIngredient(ingredient, ingredients.get(ingredient).getData());
		}
		return recipe;
	}

	protected Recipe loadShapelessRecipe(Tier tier, HashSet<ItemStack> ingredients) {
		ShapelessRecipe recipe = new ShapelessRecipe(new GiftData(tier).build());
		for (ItemStack is : ingredients) {
			recipe.addIngredient(is.getData());
		}
		return recipe;
	}

}
