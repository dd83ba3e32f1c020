/*
 * Integration tests that boot a `CraftServer` in a temporary folder, load the plugin from
 * target/classes, feed it console command lines, and check the captured text and the files under
 * plugins/Gifts. `start` creates the server and runs its lines. `run` returns only the output
 * since the previous `start` or `run`, because it clears the buffer each time. Tests that restart
 * call `server.stop()` and then `start` again in the same folder, so `config.yml` and
 * `giftdata.yml` carry over between runs. `config` writes an edited default config before `start`
 * so the plugin loads it instead of writing its own.
 */
package me.cyterix.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts the stand-in server in a fresh folder with the plug-in from target/classes and
 * types console lines into it.
 */
public class GiftsTest {

	/** alex is an operator and stands at 0 64 0 above a stone block. */
	private static final String[] OP = {"join alex", "op alex", "setblock 0 63 0 STONE"};
	/** Places the gift held by alex at 0 64 0. */
	private static final String PLACE = "use alex 0 63 0";
	/** The gift held in hotbar slot 0 gets the 3 emeralds of slot 1 as extra contents. */
	private static final String[] FILL = {"give alex EMERALD 3", "as alex gifts edit", "click alex 82", "click alex 0", "close alex"};
	/** Paper in slot 0 and a diamond in slot 1 laid out in a workbench as the basic tier's recipe. */
	private static final String[] CRAFT_BASIC = {"give alex PAPER 8", "give alex DIAMOND", "open alex workbench", "click alex 37", "click alex 1 right",
			"click alex 2 right", "click alex 3 right", "click alex 4 right", "click alex 6 right", "click alex 7 right", "click alex 8 right",
			"click alex 9 right", "click alex 38", "click alex 5", "inv alex"};

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so no state leaks
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Collects all console output. `run` empties it after each batch.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private CraftServer server;

	private String start(String... lines) throws IOException {
		// The stream flushes automatically, so `out` already holds the text when `run` reads it.
		server = new CraftServer(folder.getRoot(), new PrintStream(out, true));
		// Plugin classes and resources come from the build output, so the tests need a compiled
		// build in target/classes.
		server.load(new File("target/classes"));
		return run(lines);
	}

	private String run(String... lines) {
		for(String line : lines) {
			server.handle(line);
		}
		// The text is read and the buffer reset, so each call returns only the output of its own
		// lines.
		String text = out.toString();
		out.reset();
		return text;
	}

	private File file(String name) {
		// Resolves names inside plugins/Gifts; `file("")` is that folder itself.
		return new File(folder.getRoot(), "plugins/Gifts/" + name);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the default config with each pair of strings replaced. */
	private void config(String... pairs) throws IOException {
		// Each pair is a plain text replacement, not a regex, for example ("Capacity: 9",
		// "Capacity: 1"). A pair that matches nothing changes nothing, an odd number of arguments
		// fails on `pairs[i + 1]`, and no arguments writes the default unchanged.
		String text = new String(Files.readAllBytes(new File("target/classes/config.yml").toPath()), StandardCharsets.UTF_8);
		for(int i = 0; i < pairs.length; i += 2) {
			text = text.replace(pairs[i], pairs[i + 1]);
		}
		// The folder is created here because the server has not started yet and so has not made
		// it.
		file("").mkdirs();
		Files.write(file("config.yml").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static int count(String text, String regex) {
		int count = 0;
		// Counts non-overlapping matches, so three lines starting "drop " give 3.
		for(Matcher matcher = Pattern.compile(regex).matcher(text); matcher.find(); count++);
		return count;
	}

	@Test
	public void enableWritesTheConfigAndDisableSavesTiersAndPlacedGifts() throws IOException {
		start(OP);
		// On first start the plugin writes its default config, including a generated 36-character
		// UUID.
		assertTrue(read("config.yml").startsWith("# The color of the tiers can be"));
		assertTrue(read("config.yml").matches("(?s).*\n  UUID: [0-9a-f-]{36}\n.*"));
		run("gifts give alex basic", PLACE, "gifts disable rare");
		server.stop();
		assertTrue(read("config.yml").matches("(?s).*rare:.*Enabled: false.*"));
		// On stop, the gift placed at 0 64 0 is saved under the key "x0y64z0" with its tier.
		assertTrue(read("giftdata.yml").contains("x0y64z0:\n      Tier: basic"));
		assertTrue(start(OP).contains("Config found!"));
		// After the restart the saved gift is still registered, so right-clicking it drops loot.
		assertTrue(count(run("use alex 0 64 0"), "drop ") > 0);
		server.stop();
		// Once the only placed gift has been opened, stopping leaves no `giftdata.yml`.
		assertFalse(file("giftdata.yml").exists());
	}

	@Test
	public void commandsShowTheScreensAndRefuseWrongFormsAndMissingPermissions() throws IOException {
		assertTrue(start("gifts").contains("[console] Gifts v1.0"));
		assertTrue(run("gifts help").contains("/gifts give <player> <tier> - Gives a player a gift of a tier."));
		// An extra argument to "list" is refused as bad syntax.
		assertTrue(run("gifts list all").contains("[console] [Gifts] Invalid syntax! Type '/gifts help' for help."));
		// A player who is not an operator lacks "craftgifts.reload" and gets the permission
		// message.
		assertTrue(run("join bob", "as bob gifts reload").contains("[bob] [Gifts] You don't have permission to do that!"));
	}

	@Test
	public void listShowsEachTierButCustom() throws IOException {
		String list = start("gifts list");
		// The basic tier has a random quantity with a maximum of 3, so it is listed as "1-3", and
		// its enchant chance is listed as 10%.
		assertTrue(list.contains("Name: Basic\n[console] Color: Green\n[console] Drop Amount: 1-3\n[console] Enchanted: 10%\n"
				+ "[console] Loot: 2x Diamond, 5x Iron Ingot, 1x Iron Sword"));
		assertTrue(list.contains("Name: Rare\n[console] Color: Random\n[console] Drop Amount: 2\n"));
		assertFalse(list.contains("Custom"));
	}

	@Test
	public void giveHandsAGiftToAnOnlinePlayer() throws IOException {
		start(OP);
		// "al" is enough to find the online player, while an unknown name and an unknown tier each
		// get their own message.
		assertTrue(run("gifts give al basic").contains("Given!"));
		assertTrue(run("inv alex").contains("main hand 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic] owner MHF_Present1"));
		assertTrue(run("gifts give zed basic").contains("That player is not online."));
		assertTrue(run("gifts give alex gold").contains("That tier does not exist."));
	}

	@Test
	public void enableAndDisableTurnATierAndItsRecipeOnOrOffAcrossRestarts() throws IOException {
		start(OP);
		assertTrue(run("gifts disable basic").contains("Tier 'Basic' has been disabled."));
		server.stop();
		start(OP);
		// A tier disabled before the restart stays disabled, so its recipe gives no result. After
		// enabling it, two clicks on grid slot 5 lift the diamond and put it back, which prepares
		// the result again.
		assertFalse(run(CRAFT_BASIC).contains("open slot 0"));
		run("gifts enable basic", "click alex 5", "click alex 5");
		assertTrue(run("inv alex").contains("open slot 0: 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic]"));
	}

	@Test
	public void recipeShowsAReadOnlyWorkbench() throws IOException {
		start(OP);
		assertTrue(run("as alex gifts recipe basic").contains("Now viewing the recipe for tier 'Basic'"));
		// Clicks in the recipe view are cancelled, so the cursor stays empty. Closing the view
		// clears the grid, so no diamond is left behind.
		String inv = run("click alex 5", "inv alex");
		assertTrue(inv.contains("open slot 0: 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic]"));
		assertTrue(inv.contains("open slot 5: 1x DIAMOND\nopen slot 6: 1x PAPER"));
		assertTrue(inv.contains("cursor: null"));
		assertFalse(run("close alex", "inv alex").contains("DIAMOND"));
	}

	@Test
	public void editStoresTheChestInTheHeldGiftAndLocksItsSlot() throws IOException {
		start(OP);
		// The edit view is a chest whose raw slots 81 and 82 are hotbar slots 0 and 1. The click
		// on 81, the slot of the gift being edited, is locked and refused, so the cursor stays
		// empty.
		run("gifts give alex basic", "give alex EMERALD 3", "as alex gifts edit", "click alex 81");
		assertTrue(run("inv alex").contains("cursor: null\nopen: CHEST \"Gift\""));
		run("click alex 82", "click alex 0");
		assertTrue(run("close alex", "inv alex").contains("main hand 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic, Extra:, 3x Emerald]"));
	}

	@Test
	public void reloadLoadsTheConfigAgainAndKeepsTheCustomTier() throws IOException {
		start(OP);
		run("gifts give alex basic", PLACE);
		server.stop();
		start(OP);
		// Edits the config on disk: rare's maximum goes from 2 to 5 and the paper ingredient
		// becomes emerald. Opening the placed gift before reloading means no `giftdata.yml` is
		// left at the final stop.
		Files.write(file("config.yml").toPath(), read("config.yml").replace("Maximum: 2", "Maximum: 5").replace("P: PAPER", "P: EMERALD").getBytes(StandardCharsets.UTF_8));
		assertTrue(run("use alex 0 64 0", "gifts reload").contains("Config reloaded!"));
		assertTrue(run("gifts list").contains("Name: Rare\n[console] Color: Random\n[console] Drop Amount: 5\n"));
		assertFalse(run(CRAFT_BASIC).contains("open slot 0"));
		// The custom tier can still be given after the reload even though it is never listed.
		assertTrue(run("close alex", "gifts give alex custom", "inv alex").contains("main hand 1x SKULL_ITEM:3 \"Gift\" [Custom Gift]"));
		server.stop();
		assertFalse(file("giftdata.yml").exists());
	}

	@Test
	public void placingAGiftRegistersIt() throws IOException {
		start(OP);
		// The placed skull keeps its MHF_Present1 owner, and the hand is left empty.
		assertTrue(run("gifts give alex basic", PLACE, "block 0 64 0").contains("block 0 64 0 SKULL owner MHF_Present1"));
		assertTrue(run("inv alex").contains("main hand 1x AIR"));
	}

	@Test
	public void placingIsRefusedForADisabledTierOrAMissingTierPermission() throws IOException {
		// The second player is not an operator, so the rare tier's permission is missing at first.
		// The later gifts are placed on top of the rare skull, at 0 65 0.
		start("join bob", "setblock 0 63 0 STONE", "gifts give bob rare");
		assertTrue(run("use bob 0 63 0").contains("[bob] [Gifts] You don't have permission to do that!"));
		run("perm bob craftgifts.use.rare", "use bob 0 63 0");
		assertTrue(run("block 0 64 0").contains("SKULL"));
		assertTrue(run("gifts disable basic", "gifts give bob basic", "use bob 0 64 0").contains("This gift cannot be placed, it's tier is disabled."));
		assertTrue(run("block 0 65 0").contains("AIR"));
		run("perm bob craftgifts.use.bypass", "use bob 0 64 0");
		assertTrue(run("block 0 65 0").contains("SKULL"));
	}

	@Test
	public void openingAPlacedGiftDropsItsLootAndExtras() throws IOException {
		// An enchant chance of 100% makes every loot item that can take an enchantment get one.
		// The emeralds can't take one and drop plain.
		config("Enchanted: 50%", "Enchanted: 100%");
		start(OP);
		run("gifts give alex rare");
		run(FILL);
		run(PLACE, "gifts give alex basic");
		// The gift opened at 0 64 0 is clicked with another gift in hand. That placement is
		// cancelled once, so 0 65 0 stays air and the gift stays in hand.
		String drops = run("use alex 0 64 0", "block 0 64 0", "block 0 65 0", "inv alex");
		assertEquals(2, count(drops, "drop (1x DIAMOND_SWORD \\{(DAMAGE_ALL|DURABILITY)=\\d\\}|4x EMERALD) at 0 64 0"));
		// The 3 emeralds from the gift's extras drop after its loot.
		assertTrue(drops.contains("drop 3x EMERALD at 0 64 0\nblock 0 64 0 AIR\nblock 0 65 0 AIR"));
		assertTrue(drops.contains("main hand 1x SKULL_ITEM"));
		// The basic gift still in hand is placed and opened, and its random quantity gives 1 to 3
		// drops.
		int quantity = count(run(PLACE, "use alex 0 64 0"), "drop ");
		assertTrue(quantity >= 1 && quantity <= 3);
	}

	@Test
	public void unplaceableGiftsOpenFromEitherHand() throws IOException {
		// With placing off, a right-click in the air opens the held gift. Two gifts were given, so
		// one stays in the main hand, and after the swap the off hand's last gift is used up.
		config("Placeable: true", "Placeable: false");
		start(OP);
		run("gifts give alex basic", "gifts give alex basic");
		String main = run("use alex", "inv alex");
		assertTrue(count(main, "drop .* at 0 64 0") > 0);
		assertTrue(main.contains("main hand 1x SKULL_ITEM"));
		String off = run("swap alex", "use alex", "inv alex");
		assertTrue(count(off, "drop .* at 0 64 0") > 0);
		assertTrue(off.contains("off hand 1x AIR"));
		assertTrue(run("gifts disable basic", "gifts give alex basic", "use alex 0 63 0").contains("This gift cannot be opened, it's tier is disabled."));
		// A gift of a disabled tier is neither opened nor placed, so 0 64 0 stays air.
		assertTrue(run("block 0 64 0").contains("AIR"));
	}

	@Test
	public void breakingAPlacedGiftOpensItOrDropsItWithSilkTouch() throws IOException {
		start(OP);
		// The pickaxe sits in slot 0 and the gift in slot 1. After placing, the empty main hand
		// has no Silk Touch, so breaking opens the gift.
		run("give alex DIAMOND_PICKAXE", "gifts give alex basic", "hold alex 1", PLACE);
		assertTrue(count(run("break alex 0 64 0", "block 0 64 0"), "drop ") > 0);
		run("gifts give alex basic", PLACE, "hold alex 0", "enchant alex SILK_TOUCH");
		// With a Silk Touch pickaxe held, the only output is the dropped gift item.
		assertTrue(run("break alex 0 64 0").matches("drop 1x SKULL_ITEM:3 \"Gift\" \\[Tier: Basic\\].*\n"));
		run("gifts give alex basic", "hold alex 1", PLACE, "gamemode creative alex");
		// In creative the break goes through with no drops, so the only output is the block query.
		assertEquals("block 0 64 0 AIR\n", run("break alex 0 64 0", "block 0 64 0"));
	}

	@Test
	public void silkTouchOffOpensTheGift() throws IOException {
		// With the SilkTouch setting off, even a Silk Touch tool opens the gift and drops no skull
		// item.
		config("SilkTouch: true", "SilkTouch: false");
		start(OP);
		run("give alex DIAMOND_PICKAXE", "enchant alex SILK_TOUCH", "gifts give alex basic", "hold alex 1", PLACE, "hold alex 0");
		String drops = run("break alex 0 64 0");
		assertTrue(count(drops, "drop ") > 0);
		assertFalse(drops.contains("SKULL_ITEM"));
	}

	@Test
	public void explosionsPistonsAndLiquidOpenOrSpareGifts() throws IOException {
		start(OP);
		run("gifts give alex basic", "gifts give alex basic", "gifts give alex basic", PLACE, "setblock 0 64 -1 PISTON_BASE");
		// The piston at 0 64 -1 pushes south into the gift at 0 64 0, which is opened, and both
		// blocks end up as air.
		assertTrue(count(run("piston 0 64 -1 SOUTH", "block 0 64 1"), "drop ") > 0);
		assertTrue(run("block 0 64 0", "block 0 64 1").equals("block 0 64 0 AIR\nblock 0 64 1 AIR\n"));
		run(PLACE);
		// Liquid flowing north from 0 64 1 into the gift is cancelled, so the skull stays.
		assertEquals("block 0 64 0 SKULL owner MHF_Present1\n", run("flow 0 64 1 NORTH", "block 0 64 0"));
		// The explosion opens the gift instead of destroying it.
		assertTrue(count(run("explode 0 64 1"), "drop ") > 0);
		assertTrue(run("block 0 64 0").contains("AIR"));
	}

	@Test
	public void craftingMakesAGiftOfTheTierAndRollsARandomColour() throws IOException {
		start(OP);
		assertTrue(run(CRAFT_BASIC).contains("open slot 0: 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic]"));
		String taken = run("click alex 0", "inv alex");
		assertTrue(taken.contains("cursor: 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic]"));
		// Taking the result uses up the recipe, so no paper is left anywhere in the view.
		assertFalse(taken.contains("PAPER"));
		run("close alex", "give alex DIAMOND", "give alex EMERALD", "open alex workbench", "click alex 38", "click alex 1", "click alex 39", "click alex 9");
		String results = "";
		for(int i = 0; i < 30; i++) {
			// Each pair of clicks lifts and puts back slot 1 so the rare result is prepared again
			// and rolls a new head. Thirty rounds make it very likely that both heads appear.
			results += run("click alex 1", "click alex 1", "inv alex");
		}
		assertTrue(results.contains("open slot 0: 1x SKULL_ITEM:3 \"Gift\" [Tier: Rare] owner MHF_Present1"));
		assertTrue(results.contains("open slot 0: 1x SKULL_ITEM:3 \"Gift\" [Tier: Rare] owner MHF_Present2"));
	}

	@Test
	public void anvilCombinesAGiftWithAnItemOrAGift() throws IOException {
		start(OP);
		// In the anvil view, raw slots 30 and 31 are hotbar slots 0 and 1, and raw slots 0 and 1
		// are the anvil's inputs.
		run("gifts give alex basic", "give alex EMERALD 3", "open alex anvil", "click alex 30", "click alex 1", "click alex 31", "click alex 0");
		// Clicking result slot 2 drops the combined gift and plays the use sound at the player's
		// location.
		assertTrue(run("click alex 2").matches("drop 1x SKULL_ITEM:3 \"Gift\" \\[Tier: Basic, Extra:, 3x Emerald\\].*\nsound BLOCK_ANVIL_USE at 0 64 0\n"));
		run("gifts give alex basic");
		run(FILL);
		run("gifts give alex basic", "hold alex 1", "give alex DIAMOND 2", "as alex gifts edit", "click alex 83", "click alex 0", "close alex");
		run("open alex anvil", "click alex 30", "click alex 0", "click alex 31", "click alex 1");
		// Combining two gifts puts the second gift's extras after the first gift's.
		assertTrue(run("click alex 2").startsWith("drop 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic, Extra:, 3x Emerald, 2x Diamond]"));
	}

	@Test
	public void anvilNeedsEqualStackSizesAndKeepsToCapacityAfterCondensing() throws IOException {
		config("Capacity: 9", "Capacity: 1");
		start(OP);
		// The stack of three gifts is split as one in input 0 and two in input 1, and clicking the
		// result gives no output at all.
		run("gifts give alex basic", "gifts give alex basic", "gifts give alex basic", "open alex anvil", "click alex 30", "click alex 0 right", "click alex 1");
		assertEquals("", run("click alex 2"));
		run("close alex", "gifts give alex basic");
		run(FILL);
		run("give alex EMERALD 3", "open alex anvil", "click alex 30", "click alex 0", "click alex 31", "click alex 1");
		// The 3 emeralds from each side condense into one stack of 6, which fits a capacity of 1.
		assertTrue(run("click alex 2").startsWith("drop 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic, Extra:, 6x Emerald]"));
		run("gifts give alex basic");
		run(FILL);
		run("give alex DIAMOND", "open alex anvil", "click alex 30", "click alex 0", "click alex 31", "click alex 1");
		// Emeralds and a diamond stay two stacks, which exceeds a capacity of 1, so there is an
		// error and the destroy sound but no drop.
		assertEquals("[alex] [Gifts] The amount of contents inside the combination of both gifts cannot exceed 1 stacks!\nsound BLOCK_ANVIL_DESTROY at 0 64 0\n",
				run("click alex 2"));
	}

	@Test
	public void editCondensesLikeStacksUpToTheirMaximum() throws IOException {
		start(OP);
		run("gifts give alex basic", "give alex DIAMOND 70", "give alex ENDER_PEARL 20", "give alex IRON_SWORD", "give alex IRON_SWORD", "as alex gifts edit");
		// With the gift in slot 0, the items fill hotbar slots 1 to 6 as 64 diamonds, 6 diamonds,
		// 16 pearls, 4 pearls and two swords. This order puts 6 diamonds, 4 pearls, 64 diamonds,
		// 16 pearls and the swords into chest slots 0 to 5.
		int[] raws = {83, 85, 82, 84, 86, 87};
		for(int i = 0; i < raws.length; i++) {
			run("click alex " + raws[i], "click alex " + i);
		}
		// Condensing fills the earliest stacks to their maximum first, giving 64, 16, 6 and 4,
		// while swords stay separate because their maximum stack is 1.
		assertTrue(run("close alex", "inv alex").contains("[Tier: Basic, Extra:, 64x Diamond, 16x Ender Pearl, 6x Diamond, 4x Ender Pearl, 1x Iron Sword, 1x Iron Sword]"));
	}

	@Test
	public void giftsInsideGiftsKeepTheirExtrasAcrossARestart() throws IOException {
		start(OP);
		run("gifts give alex basic");
		run(FILL);
		// The basic gift with emeralds in slot 0 is put inside the rare gift held in slot 1, and
		// the rare gift is then placed.
		run("gifts give alex rare", "hold alex 1", "as alex gifts edit", "click alex 81", "click alex 0", "close alex", PLACE);
		server.stop();
		start(OP);
		String drops = run("use alex 0 64 0");
		// After the restart the inner gift drops with its extras still attached, both in its lore
		// and in its Extra tag.
		assertTrue(drops.contains("drop 1x SKULL_ITEM:3 \"Gift\" [Tier: Basic, Extra:, 3x Emerald] owner MHF_Present1 {Extra="));
	}

	@Test
	public void loadingTiersWarnsAboutBadEntries() throws IOException {
		// Adds an unknown ingredient X to an existing recipe and puts four tiers with bad or
		// missing entries at the start of the Tiers section.
		config("E: EMERALD", "E: EMERALD\n        X: UNOBTAINIUM", "Tiers:\n", "Tiers:\n  odd:\n    Color: purple\n    Enchanted: 150%\n    Enabled: true\n    Quantity:\n      Maximum: 1\n"
				+ "    Loot:\n    - DIAMOND\n    - UNOBTAINIUM\n    Recipe:\n      Ingredients:\n        D: DIAMOND\n  flat:\n    Quantity:\n      Maximum: 1\n"
				+ "    Loot: [DIAMOND]\n    Recipe:\n      Shapeless: false\n      Shape: [DD, DD]\n      Ingredients:\n        D: DIAMOND\n"
				+ "  noquantity:\n    Loot: [DIAMOND]\n  nomaximum:\n    Quantity:\n      Random: true\n    Loot: [DIAMOND]\n");
		String warnings = start("gifts list");
		assertTrue(warnings.contains("[Gifts] Tier 'odd': Invalid color specified\n[Gifts] The tier's color will be randomized."));
		assertTrue(warnings.contains("[Gifts] Tier 'odd': Could not read 'Invalid enchantment percentage'."));
		assertTrue(warnings.contains("[Gifts] Tier 'odd': Could not parse an item"));
		assertTrue(warnings.contains("[Gifts] Tier 'odd': Could not read 'Shapeless'."));
		assertTrue(warnings.contains("[Gifts] Tier 'flat': Could not read 'Shape'."));
		assertTrue(warnings.contains("[Gifts] Tier 'rare': Could not read 'Ingredient'.\n[Gifts] Could not read ingredient 'X'."));
		assertTrue(warnings.contains("[Gifts] Tier 'noquantity': Could not read 'Quantity'."));
		assertTrue(warnings.contains("[Gifts] Tier 'nomaximum': Could not read 'Maximum'."));
		// The bad tier falls back to a random colour and 0% enchanting, and keeps only the loot
		// item that could be parsed.
		assertTrue(warnings.matches("(?s).*Name: Odd\n\\[console\\] Color: \\w+\n\\[console\\] Drop Amount: 1\n\\[console\\] Enchanted: 0%\n\\[console\\] Loot: 1x Diamond\n.*"));
		assertTrue(warnings.contains("Name: Flat"));
		// Tiers with no Quantity section, or with no Maximum under it, are not loaded at all.
		assertFalse(warnings.contains("Name: Noquantity") || warnings.contains("Name: Nomaximum"));
	}

	@Test
	public void giftDataSkipsUnknownWorldsAndTiers() throws IOException {
		// Writing the default config first means the plugin folder exists for `giftdata.yml`.
		config();
		Files.write(file("giftdata.yml").toPath(), ("Worlds:\n  nether:\n    x0y64z0:\n      Tier: basic\n  world:\n    x1y64z0:\n      Tier: gold\n"
				+ "    x2y64z0:\n      Tier: basic\n").getBytes(StandardCharsets.UTF_8));
		String warnings = start();
		assertTrue(warnings.contains("the specified world is non existant."));
		assertTrue(warnings.contains("the specified tier is non existant."));
		server.stop();
		// On stop only the entry with a known world and a known tier is saved again.
		assertEquals("Worlds:\n  world:\n    x2y64z0:\n      Tier: basic\n", read("giftdata.yml"));
	}
}
