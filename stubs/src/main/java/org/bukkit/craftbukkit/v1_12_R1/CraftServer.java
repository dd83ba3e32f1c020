// Stand-in of the server, not the real one: loads plugins/*.jar and takes typed console lines (see the README).
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer extends Server {
	private static final List<String> PLAYER_LINES = Arrays.asList("op", "perm", "gamemode", "give", "enchant", "hold", "swap", "use", "break", "open",
			"click", "close", "inv", "as");
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	private final File worldFile;

	/** Its world's blocks are kept in world.yml across a stop and a start. */
	public CraftServer(File folder, PrintStream out) throws IOException {
		super(folder, out);
		worldFile = new File(folder, "world.yml");
		YamlConfiguration blocks = new YamlConfiguration();
		try {
			if (worldFile.exists()) blocks.load(worldFile);
		} catch (InvalidConfigurationException e) {
			throw new IOException(e);
		}
		for (String key : blocks.getKeys(false)) {
			String[] block = (key + " " + blocks.getString(key)).split(" ");
			block(block, 0).setType(Material.valueOf(block[3]));
			if (block.length > 4) ((Skull) block(block, 0).getState()).setOwner(block[4]);
		}
	}

	public static void main(String[] args) throws IOException {
		CraftServer server = new CraftServer(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) server.load(jar);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) server.handle(line);
		server.stop();
	}

	/** Loads and enables a plug-in from a jar or a folder, in a class loader of its own that looks there first. */
	public void load(File file) throws IOException {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}

			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		};
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		print("Loading " + description.getName() + " v" + description.getVersion());
		for (String command : description.getCommands().keySet()) commands.put(command, new PluginCommand(command));
		try {
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
			plugins.add(plugin);
			plugin.onEnable();
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	public void stop() throws IOException {
		for (JavaPlugin plugin : plugins) plugin.onDisable();
		plugins.clear();
		YamlConfiguration blocks = new YamlConfiguration();
		for (Map.Entry<Location, Material> block : world.types.entrySet()) {
			String owner = world.owners.get(block.getKey());
			blocks.set(block.getKey().toString(), block.getValue() + (owner == null ? "" : " " + owner));
		}
		blocks.save(worldFile);
	}

	/** Runs one console line, then 20 ticks pass. */
	public void handle(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			String name = a.length > 1 ? a[a[0].equals("gamemode") ? 2 : 1] : "";
			Player player = players.get(name.toLowerCase());
			if (player == null && PLAYER_LINES.contains(a[0])) throw new IllegalArgumentException("no player " + name);
			PlayerInventory inventory = player == null ? null : player.getInventory();
			switch (a[0]) {
			case "join":
				players.put(a[1].toLowerCase(), new Player(this, a[1], new Location(world, 0, 64, 0)));
				break;
			case "op":
				player.setOp(true);
				break;
			case "perm":
				player.addPermission(a[2]);
				break;
			case "gamemode":
				player.setGameMode(GameMode.valueOf(a[1].toUpperCase()));
				break;
			case "give":
				inventory.addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1));
				break;
			case "enchant":
				player.getItemInHand().addEnchantment(Enchantment.getByName(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
				break;
			case "hold":
				inventory.setHeldItemSlot(Integer.parseInt(a[2]));
				break;
			case "swap":
				ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
				inventory.setItemInMainHand(inventory.getItem(40));
				inventory.setItemInOffHand(main);
				break;
			case "setblock":
				block(a, 1).setType(Material.valueOf(a[4].toUpperCase()));
				break;
			case "block":
				Block block = block(a, 1);
				print("block " + block.getLocation() + " " + block.getType() + (block.getType() == Material.SKULL ? " owner " + ((Skull) block.getState()).getOwner() : ""));
				break;
			case "use":
				use(player, a.length > 4 ? block(a, 2) : null);
				break;
			case "break":
				block = block(a, 2);
				// A skull drops as a plain SKULL_ITEM with no owner, and every other block drops
				// itself whatever tool is held; in the game, a player head keeps its owner when
				// dropped and many drops depend on the block and tool.
				ItemStack drop = new ItemStack(block.getType() == Material.SKULL ? Material.SKULL_ITEM : block.getType());
				if (!getPluginManager().callEvent(new BlockBreakEvent(block, player)).isCancelled()) {
					block.setType(Material.AIR);
					if (player.getGameMode() != GameMode.CREATIVE && drop.getType() != Material.AIR) world.dropItemNaturally(block.getLocation(), drop);
				}
				break;
			case "explode":
				block = block(a, 1);
				List<Block> blocks = new ArrayList<>();
				// The 27 blocks of the 3x3x3 cube centred on the given one are taken, e.g. i = 13
				// gives offsets 0, 0, 0; unlike the game, no blast resistance is weighed, so any
				// non-air block in the cube goes.
				for (int i = 0; i < 27; i++) {
					Block near = block.getRelative(i % 3 - 1, i / 3 % 3 - 1, i / 9 - 1);
					if (near.getType() != Material.AIR) blocks.add(near);
				}
				if (!getPluginManager().callEvent(new EntityExplodeEvent(blocks)).isCancelled()) {
					for (Block near : blocks) near.setType(Material.AIR);
				}
				break;
			case "piston":
				piston(block(a, 1), BlockFace.valueOf(a[4].toUpperCase()));
				break;
			case "flow":
				block = block(a, 1);
				Block to = block.getRelative(BlockFace.valueOf(a[4].toUpperCase()));
				if (!getPluginManager().callEvent(new BlockFromToEvent(block, to)).isCancelled()) to.setType(Material.WATER);
				break;
			case "open":
				if (a[2].equals("anvil")) player.openInventory(new AnvilInventory());
				else player.openWorkbench(null, true);
				break;
			case "click":
				click(player, Integer.parseInt(a[2]), a.length > 3 && a[3].equals("right"));
				break;
			case "close":
				player.closeInventory();
				break;
			case "inv":
				inv(player);
				break;
			case "as":
				dispatch(player, line.trim().split("\\s+", 3)[2]);
				break;
			default:
				dispatch(console, line.trim());
			}
		} catch (IllegalArgumentException e) {
			print("Could not run '" + line.trim() + "': " + e.getMessage());
		} catch (RuntimeException e) {
			getLogger().log(Level.SEVERE, "Could not run '" + line.trim() + "'", e);
		} finally {
			for (int i = 0; i < 20; i++) getScheduler().tick();
		}
	}

	private Block block(String[] a, int from) {
		return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] parts = commandLine.replaceFirst("^/", "").split("\\s+");
		PluginCommand command = commands.get(parts[0].toLowerCase());
		if (command == null) sender.sendMessage("Unknown command.");
		else command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
	}

	/** A right-click; a held block item is placed on the clicked block. */
	private void use(Player player, Block clicked) {
		PlayerInteractEvent event = new PlayerInteractEvent(player, clicked == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, clicked);
		ItemStack item = player.getItemInHand();
		Material type = item.getType() == Material.SKULL_ITEM ? Material.SKULL : item.getType();
		if (getPluginManager().callEvent(event).isCancelled() || clicked == null || !type.isBlock() || type == Material.AIR) return;
		// The block always goes on top of the clicked one, since no face is given; in the game it
		// goes against whichever face was clicked.
		Block block = clicked.getRelative(BlockFace.UP);
		Material before = block.getType();
		block.setType(type);
		if (type == Material.SKULL) ((Skull) block.getState()).setOwner(((SkullMeta) item.getItemMeta()).getOwner());
		if (getPluginManager().callEvent(new BlockPlaceEvent(block, item, player)).isCancelled()) {
			block.setType(before);
		} else if (player.getGameMode() != GameMode.CREATIVE) {
			item.setAmount(item.getAmount() - 1);
			if (item.getAmount() == 0) player.setItemInHand(null);
		}
	}

	private void piston(Block piston, BlockFace face) {
		List<Block> blocks = new ArrayList<>();
		// Up to 12 blocks ahead are gathered and each moved one step, with no check of their type;
		// in the game some blocks, such as obsidian, cannot be pushed, and a row longer than 12
		// keeps the piston from extending.
		for (Block block = piston.getRelative(face); block.getType() != Material.AIR && blocks.size() < 12; block = block.getRelative(face)) blocks.add(block);
		if (getPluginManager().callEvent(new BlockPistonExtendEvent(piston, blocks, face)).isCancelled()) return;
		for (int i = blocks.size() - 1; i >= 0; i--) {
			Block from = blocks.get(i), to = from.getRelative(face);
			to.setType(from.getType());
			if (from.getType() == Material.SKULL) ((Skull) to.getState()).setOwner(((Skull) from.getState()).getOwner());
			from.setType(Material.AIR);
		}
	}

	/** Cursor and slot swap; with right, one item goes from the cursor into the slot; a workbench's result slot crafts and its grid is matched. */
	private void click(Player player, int rawSlot, boolean right) {
		InventoryView view = player.getOpenInventory();
		if (view == null) {
			print("No open inventory");
			return;
		}
		if (getPluginManager().callEvent(new InventoryClickEvent(view, rawSlot)).isCancelled() || player.getOpenInventory() != view) return;
		Inventory top = view.getTopInventory();
		ItemStack cursor = player.getItemOnCursor(), slot = view.getItem(rawSlot);
		boolean crafting = top instanceof CraftingInventory && rawSlot < 10;
		if (crafting && rawSlot == 0) {
			if (slot == null || cursor != null) return;
			player.setItemOnCursor(slot);
			for (int i = 1; i < 10; i++) {
				if (top.getItem(i) != null) top.getItem(i).setAmount(top.getItem(i).getAmount() - 1);
				top.setItem(i, top.getItem(i));
			}
		} else if (right && cursor != null && (slot == null || slot.isSimilar(cursor))) {
			ItemStack one = cursor.clone();
			one.setAmount(slot == null ? 1 : slot.getAmount() + 1);
			view.setItem(rawSlot, one);
			cursor.setAmount(cursor.getAmount() - 1);
			player.setItemOnCursor(cursor);
		} else {
			// A plain click always swaps cursor and slot, even when both hold the same item; in
			// the game, like items are merged into the slot instead.
			view.setItem(rawSlot, cursor);
			player.setItemOnCursor(slot);
		}
		if (crafting) {
			CraftingInventory inventory = (CraftingInventory) top;
			inventory.setResult(null);
			for (Recipe recipe : recipes) {
				if (matches(recipe, inventory.getMatrix())) {
					inventory.setResult(recipe.getResult());
					getPluginManager().callEvent(new PrepareItemCraftEvent(view));
					break;
				}
			}
		}
	}

	/** Shaped recipes by position in the 3x3 grid, shapeless ones by their ingredients. */
	private static boolean matches(Recipe recipe, ItemStack[] grid) {
		if (recipe instanceof ShapedRecipe) {
			String[] shape = ((ShapedRecipe) recipe).getShape();
			Map<Character, ItemStack> ingredients = ((ShapedRecipe) recipe).getIngredientMap();
			// The shape is anchored at the top left of the grid, so a 2x2 recipe laid in the lower
			// right does not match here, though it does in the game.
			for (int i = 0; i < 9; i++) {
				String row = i / 3 < shape.length ? shape[i / 3] : "";
				if (!same(i % 3 < row.length() ? ingredients.get(row.charAt(i % 3)) : null, grid[i])) return false;
			}
			return true;
		}
		List<ItemStack> left = ((ShapelessRecipe) recipe).getIngredientList();
		for (ItemStack item : grid) {
			if (item == null) continue;
			Iterator<ItemStack> it = left.iterator();
			boolean found = false;
			while (!found && it.hasNext()) found = same(it.next(), item);
			if (!found) return false;
			it.remove();
		}
		return left.isEmpty();
	}

	private static boolean same(ItemStack wanted, ItemStack item) {
		return wanted == null ? item == null : item != null && item.getType() == wanted.getType() && item.getDurability() == wanted.getDurability();
	}

	private void inv(Player player) {
		PlayerInventory inventory = player.getInventory();
		print("held slot " + inventory.getHeldItemSlot() + ", main hand " + inventory.getItemInMainHand() + ", off hand " + inventory.getItemInOffHand());
		for (int i = 0; i < inventory.getSize(); i++) {
			if (inventory.getItem(i) != null) print("slot " + i + ": " + inventory.getItem(i));
		}
		print("cursor: " + player.getItemOnCursor());
		InventoryView view = player.getOpenInventory();
		if (view == null) return;
		Inventory top = view.getTopInventory();
		print("open: " + top.getType() + " \"" + top.getTitle() + "\"");
		for (int i = 0; i < top.getSize(); i++) {
			if (top.getItem(i) != null) print("open slot " + i + ": " + top.getItem(i));
		}
	}
}
