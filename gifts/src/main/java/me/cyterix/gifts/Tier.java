/*
 * Holds one gift tier's settings (display name, gift type, enchant chance, quantity rules,
 * permission flag, loot list) and an optional crafting recipe registered with the server.
 * setRecipe registers the recipe only while the tier is enabled, and setEnabled adds or removes it
 * from the server before storing the flag.
 */
package me.cyterix.gifts;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.WordUtils;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class Tier {
	
	private boolean enabled = true;
	private Recipe recipe = null;
	private String name, displayname;
	private GiftType gifttype;
	private int enchanted, quantity;
	private boolean randomquantity, permission;
	private ArrayList<ItemStack> loot;
	
	public Tier(String name, String displayname, GiftType gifttype, int enchanted, int quantity, boolean randomquantity, boolean permission, ArrayList<ItemStack> loot) {
		this.name = name;
		this.displayname = displayname;
		this.gifttype = gifttype;
		this.enchanted = enchanted;
		this.quantity = quantity;
		this.randomquantity = randomquantity;
		this.permission = permission;
		this.loot = loot;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		setEnableRecipe(enabled);
		this.enabled = enabled;
	}
	
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
		if(enabled) setEnableRecipe(true);
	}
	
	public String getName() {
		return name;
	}
	
	public void setDisplayName(String displayname) {
		this.displayname = displayname;
	}
	
	public String getDisplayName() {
		// With no display name set, the internal name is used with each word capitalized, e.g.
		// "GOLD" becomes "Gold".
		return this.displayname == null ? WordUtils.capitalizeFully(this.name) : this.displayname;
	}
	
	public GiftType getGiftType() {
		return this.gifttype;
	}
	
	public boolean shouldEnchant() {
		// enchanted is a percentage: 25 gives 0.25, so true about a quarter of the time; 100 or
		// more is always true, since nextDouble stays below 1.0.
		if(Utils.random.nextDouble() <= this.enchanted/100.0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int getEnchantedPercentage() {
		return this.enchanted;
	}
	
	public int getQuantity() {
		return this.quantity;
	}
	
	public boolean isQuantityRandom() {
		return this.randomquantity;
	}
	
	public boolean hasRecipe() {
		if(this.recipe != null) {
			return true;
		}
		else {
			return false;			
		}
	}
	
	public Recipe getRecipe() {
		return this.recipe;
	}
	
	public void setEnableRecipe(boolean enable) {
		if(hasRecipe()) {
			if(!enable) {
				// Disabling walks every server recipe and removes, through the iterator, each one
				// whose result is a gift of this tier.
				Iterator<Recipe> iter = Utils.plugin.getServer().recipeIterator();
				while(iter.hasNext()) {
					ItemStack is = iter.next().getResult();
					// The tier is compared by reference, so only this exact object matches.
					if(GiftData.isGift(is) && new GiftData(is).getTier() == this) {
						iter.remove();
					}
				}
			}
			else {
				Utils.plugin.getServer().addRecipe(this.recipe);
			}
		}
	}
	
	public ArrayList<ItemStack> getLoot() {
		return this.loot;
	}
	
	public boolean needsPermission() {
		Utils.log("Needs permission? " + this.permission);
		return this.permission;
	}
	
	public String getPermission() {
		// Name "gold" yields "use.gold".
		return "use."+this.name;
	}
	
	public void setNeedsPermission(boolean permission) {
		this.permission = permission;
	}
	
	public boolean isCustom() {
		// Case-sensitive match on the internal name.
		return this.name.equals("custom");
	}

}
