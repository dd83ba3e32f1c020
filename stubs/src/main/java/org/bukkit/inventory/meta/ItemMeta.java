// Stand-in of the server API, not the real one.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * In Bukkit, ItemMeta is an interface that the server implements; here it is a plain class that
 * can be built directly.
 */
public class ItemMeta implements Serializable, Cloneable {
	private String displayName;
	private List<String> lore;
	/** A skull's owner (SkullMeta). */
	String owner;

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	public ItemMeta clone() {
		try {
			ItemMeta meta = (ItemMeta) super.clone();
			meta.setLore(lore);
			return meta;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName)
				&& Objects.equals(lore, ((ItemMeta) o).lore) && Objects.equals(owner, ((ItemMeta) o).owner);
	}

	public int hashCode() {
		return Objects.hash(displayName, lore, owner);
	}

	public String toString() {
		return (displayName != null ? " \"" + displayName + "\"" : "") + (lore != null ? " " + lore : "") + (owner != null ? " owner " + owner : "");
	}
}
