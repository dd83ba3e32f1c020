/*
 * Holds a gift's tier, skull colour and extra items, and converts between that data and a gift
 * item or block. An item counts as a gift when it is a skull owned by a GiftType account and its
 * display name equals CraftGifts.itemName. Its tier comes from the first lore line and its extras
 * from the AttributeStorage entry keyed by CraftGifts.uuid. A block counts as a gift when its
 * skull owner matches and CraftGifts.gifts has its location. build writes lore and extras onto a
 * fresh skull, and combine merges a stack into the extras before rebuilding.
 */
package me.CyteRix.Gifts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Skull;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GiftData {

	private Tier tier;
	private GiftType gifttype = GiftType.RANDOM;

	private ArrayList<ItemStack> extra = new ArrayList<>();

	public GiftData(Tier tier) {
		this.tier = tier;
		// A RANDOM tier stores RANDOM here, so each build draws an account again through
		// GiftType.getAccount.
		this.gifttype = tier.getGiftType();
	}

	public GiftData(Tier tier, ArrayList<ItemStack> extra) {
		this(tier);
		this.extra = extra;
	}

	public GiftData(Block block) {
		GiftData giftdata = CraftGifts.gifts.get(block.getLocation());
		this.tier = giftdata.tier;
		this.gifttype = giftdata.gifttype;
		// The stored extras list is shared, not copied, so changes made through this object also
		// change the entry in CraftGifts.gifts.
		this.extra = giftdata.extra;
	}

	/** If a tier doesn't exist with the specified name, null is assigned to it. */
	public GiftData(ItemStack is) {
		if (isGift(is)) {
			SkullMeta skullMeta = (SkullMeta) is.getItemMeta();
			this.gifttype = getGiftType(skullMeta.getOwner());
			List<String> lore = skullMeta.getLore();
			String stier = lore.get(0);
			for (Tier tier : CraftGifts.tiers) {
				// The tier is the first whose display name occurs in the first lore line; for
				// example, "Tier: Gold" matches a tier shown as "Gold". With no match, tier stays
				// null.
				if (StringUtils.containsIgnoreCase(stier, tier.getDisplayName())) {
					this.tier = tier;
					break;
				}
			}
			String data = AttributeStorage.newTarget(is, CraftGifts.uuid).getData(null);
			if (data != null) {
				try {
					setExtra(data);
				} catch (IOException e) {
					Utils.handleException(e);
				}
			}
		} else {
			throw new IllegalArgumentException("The specified ItemStack must be a gift!");
		}
	}

	public Tier getTier() {
		return this.tier;
	}

	public GiftType getGiftType() {
		return this.gifttype;
	}

	public void resetGiftType() {
		this.gifttype = this.tier.getGiftType();
	}

	public ArrayList<ItemStack> getExtra() {
		return this.extra;
	}

	public String getExtraBase64() throws IllegalStateException {
		return Utils.itemStackArrayToBase64(this.extra.toArray(new ItemStack[0]));
	}

	public void setExtra(ArrayList<ItemStack> extra) {
		this.extra = extra;
	}

	public void setExtra(String extra) throws IOException {
		this.extra = new ArrayList<>(Arrays.asList(Utils.itemStackArrayFromBase64(extra)));
	}

	public boolean hasExtra() {
		if (this.extra == null || this.extra.isEmpty()) { return false; }
		return true;
	}

	public static boolean isGift(ItemStack is) {
		if (is.getType() == Material.SKULL_ITEM) {
			SkullMeta skullMeta = (SkullMeta) is.getItemMeta();
			if (skullMeta != null && skullMeta.hasOwner() && GiftData.isGiftType(skullMeta.getOwner())) {
				if (skullMeta.hasDisplayName() && skullMeta.getDisplayName().equalsIgnoreCase(CraftGifts.itemName)) { return true; }
			}
		}
		return false;
	}

	public static boolean isGift(Block block) {
		if (block.getType() == Material.SKULL) {
			Skull skull = (Skull) block.getState();
			if (skull.hasOwner() && GiftData.isGiftType(skull.getOwner())) {
				if (CraftGifts.gifts.containsKey(block.getLocation())) { return true; }
			}
		}
		return false;
	}

	public ItemStack build() {
		ItemStack gift = Utils.getSkull(this.gifttype.getAccount());
		ItemMeta im = gift.getItemMeta();
		im.setDisplayName(CraftGifts.itemName);
		List<String> lore = new ArrayList<>();
		if (this.tier.isCustom()) {
			lore.add(ChatColor.DARK_GRAY + "Custom Gift");
		} else {
			lore.add(ChatColor.GRAY + "Tier: " + this.tier.getDisplayName());
		}
		if (!extra.isEmpty()) {
			lore.add(ChatColor.GRAY + (this.tier.isCustom() ? "Contents:" : "Extra:"));
			lore.addAll(Utils.formatItemStacks(this.extra));
		}
		im.setLore(lore);
		gift.setItemMeta(im);
		AttributeStorage as = AttributeStorage.newTarget(gift, CraftGifts.uuid);
		// Extras are written even when the list is empty.
		as.setData(this.getExtraBase64());
		return as.getTarget();
	}

	public ItemStack combine(ItemStack is) {
		if (isGift(is)) {
			// A gift adds its own extras rather than itself, while any other stack is added whole.
			this.extra.addAll(new GiftData(is).getExtra());
		} else {
			this.extra.add(is);
		}
		return this.build();
	}

	private static boolean isGiftType(String account) {
		if (getGiftType(account) != null) { return true; }
		return false;
	}

	private static GiftType getGiftType(String account) {
		for (GiftType gifttype : GiftType.values()) {
			if (gifttype.getAccount().equals(account)) { return gifttype; }
		}
		return null;
	}

}
