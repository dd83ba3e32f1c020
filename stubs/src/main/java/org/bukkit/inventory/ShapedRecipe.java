// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.material.MaterialData;

public class ShapedRecipe implements Recipe {
	private final ItemStack result;
	private final Map<Character, MaterialData> ingredients = new HashMap<>();
	private String[] rows;

	public ShapedRecipe(ItemStack result) {
		this.result = result.clone();
	}

	public ShapedRecipe shape(String... shape) {
		rows = shape.clone();
		return this;
	}

	public ShapedRecipe setIngredient(char key, MaterialData ingredient) {
		ingredients.put(key, ingredient);
		return this;
	}

	public String[] getShape() {
		return rows.clone();
	}

	/** Every key of the shape, with null for those that have no ingredient. */
	public Map<Character, ItemStack> getIngredientMap() {
		Map<Character, ItemStack> map = new HashMap<>();
		for (String row : rows) {
			for (char key : row.toCharArray()) {
				MaterialData data = ingredients.get(key);
				map.put(key, data == null ? null : data.toItemStack(1));
			}
		}
		return map;
	}

	public ItemStack getResult() {
		return result.clone();
	}
}
