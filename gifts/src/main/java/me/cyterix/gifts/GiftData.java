/*
 * Holds a gift's tier, skin type and list of extra items, and converts that state to and from gift
 * skull items and placed gift blocks. An item is read back by matching its first lore line against
 * CraftGifts.tiers and by decoding its base64 Extra tag. build writes both of these, so build and
 * the item constructor must stay in step. A placed gift counts only while its location has an
 * entry in CraftGifts.gifts.
 */
package me.cyterix.gifts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
	/**
	 * setExtra(ArrayList) and the block constructor store the given list itself, so changes
	 * through one holder show in the other.
	 */
	private ArrayList<ItemStack> extra = new ArrayList<>();

	public GiftData(Tier tier) {
		this.tier = tier;
		this.gifttype = tier.getGiftType();
	}

	public GiftData(Tier tier, ArrayList<ItemStack> extra) {
		this(tier);
		this.extra = extra;
	}

	/**
	 * The block's location must have an entry in CraftGifts.gifts; with none, giftdata is null and
	 * reading its fields throws NullPointerException.
	 */
	public GiftData(Block block) {
		GiftData giftdata = CraftGifts.gifts.get(block.getLocation());
		this.tier = giftdata.tier;
		this.gifttype = giftdata.gifttype;
		this.extra = giftdata.extra;
	}

	public GiftData(ItemStack item) {
		if(isGift(item)) {
			SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
			this.gifttype = getGiftType(skullMeta.getOwner());
			List<String> lore = skullMeta.getLore();
			String tierLine = lore.get(0);

    		for(Tier tier: CraftGifts.tiers) {
    			if(StringUtils.containsIgnoreCase(tierLine, tier.getDisplayName())) {
    				this.tier = tier;
    				break;
    			}
    		}

    		if(ReflectionUtils.hasKey(item, "Extra")) {
				try {
					setExtra(ReflectionUtils.getString(item, "Extra"));
				} catch (IOException e) {
					Utils.handleException(e);
				}
			}
		} else {
			throw new IllegalArgumentException("The specified ItemStack must be a gift!");
		}
	}

	public Tier getTier() {
		return tier;
	}

	public GiftType getGiftType() {
		return gifttype;
	}

	public void resetGiftType() {
		this.gifttype = tier.getGiftType();
	}

	public ArrayList<ItemStack> getExtra() {
		return extra;
	}

	public String getExtraBase64() throws IllegalStateException {
		return Utils.itemStackArrayToBase64(extra.toArray(new ItemStack[0]));
	}

	public void setExtra(ArrayList<ItemStack> extra) {
		this.extra = extra;
	}

	public void setExtra(String extra) throws IOException {
		// Copies into a new ArrayList because Arrays.asList is fixed-size, and condense and
		// combine remove from or add to this list.
		this.extra = new ArrayList<>(Arrays.asList(Utils.itemStackArrayFromBase64(extra)));
	}

	public boolean hasExtra() {
		if(extra == null || extra.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * Gift Utilities
	 */

	public static boolean isGift(ItemStack item) {
		if(item.getType() == Material.SKULL_ITEM) {
			SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
			if(skullMeta != null && skullMeta.hasOwner() && isGiftType(skullMeta.getOwner())) {
				if(skullMeta.hasDisplayName() && ChatColor.stripColor(skullMeta.getDisplayName())
						.equalsIgnoreCase(CraftGifts.itemName)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isGift(Block block) {
		// A skull with a gift owner is not a gift block unless its location is registered.
		if(block.getType() == Material.SKULL) {
			Skull skull = (Skull) block.getState();
			if(skull.hasOwner() && isGiftType(skull.getOwner()) &&
					CraftGifts.gifts.containsKey(block.getLocation())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public ItemStack build() {
		// For RANDOM, getAccount goes through Utils.random on each call, so the skull owner is
		// settled here and not stored.
		ItemStack gift = Utils.getSkull(gifttype.getAccount());
		ItemMeta im = gift.getItemMeta();
		im.setDisplayName(ChatColor.RESET + CraftGifts.itemName);
		List<String> lore = new ArrayList<>();
		if(tier.isCustom()) {
			lore.add(ChatColor.DARK_GRAY + "Custom Gift");
		} else {
			// The item constructor finds the tier by this display name, so the lore must keep
			// containing it.
			lore.add(ChatColor.GRAY + "Tier: " + tier.getDisplayName());
		}
		if(!extra.isEmpty()) {
			lore.add(ChatColor.GRAY + (tier.isCustom() ? "Contents:" : "Extra:"));
			lore.addAll(Utils.formatItemStacks(extra));
		}
		im.setLore(lore);
		gift.setItemMeta(im);
		return ReflectionUtils.setString(gift, "Extra", getExtraBase64());
	}

	/**
	 * Fills earlier partial stacks from later ones of the same type, durability and meta, then
	 * drops null slots. Example with max 64 and amounts 40, 30, 10: the first needs 24 and the
	 * second has 30, so they become 64 and 6. The second then needs 58 and takes all 10, and that
	 * slot is nulled, giving 64 and 16.
	 */
	public void condense() {
		// The length is fixed and nulls are removed only at the end, so indices stay valid while
		// merged slots are nulled.
		int len = extra.size();
	    for (int i = 0; i < len; i++) {
	        ItemStack item = extra.get(i);
	    	if (item == null || item.getAmount() <= 0 || item.getMaxStackSize() == 1) continue;
	        int max = item.getMaxStackSize();
	        if (item.getAmount() < max) {
	            int needed = max - item.getAmount();
	            for (int j = i + 1; j < len; j++) {
	                ItemStack other = extra.get(j);
	                if (other == null || other.getAmount() <= 0
	                        || item.getMaxStackSize() == 1 || other.getType() != item.getType()
	                        || item.getDurability() != other.getDurability()
	                        || !((item.getItemMeta() == null && other.getItemMeta() == null)
	                        || (item.getItemMeta() != null && item.getItemMeta().equals(other.getItemMeta())))) {
	                    continue;
	                }
	                if (other.getAmount() > needed) {
	                    item.setAmount(max);
	                    other.setAmount(other.getAmount() - needed);
	                    break;
	                }
	                extra.set(j, null);
	                item.setAmount(item.getAmount() + other.getAmount());
	                needed = max - item.getAmount();
	            }
	        }
	    }
	    extra.removeAll(Collections.singleton(null));
	}

	/**
	 * Returns the first item's data with the second's contents appended. Returns null when the
	 * first is not a gift, or when both are gifts with different stack amounts.
	 */
	public static GiftData combine(ItemStack item, ItemStack other) {
		if(isGift(item)) {
			GiftData giftdata = new GiftData(item);
			if(isGift(other)) {
				if(item.getAmount() != other.getAmount()) {
					return null;
				} else {
					giftdata.extra.addAll(new GiftData(other).getExtra());
				}
			} else {
				// A non-gift item becomes one entry with its whole amount.
				giftdata.extra.add(other);
			}
			return giftdata;
		} else {
			return null;
		}
	}

	private static boolean isGiftType(String account) {
		if(getGiftType(account) != null) {
			return true;
		} else {
			return false;
		}
	}

	private static GiftType getGiftType(String account) {
		for(GiftType gifttype: GiftType.values()) {
			if(gifttype.getAccount().equals(account)) {
				return gifttype;
			}
		}
		return null;
	}
}
