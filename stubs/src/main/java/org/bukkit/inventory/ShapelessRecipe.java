// Stand-in of the server API, not the real one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.material.MaterialData;

public class ShapelessRecipe implements Recipe {
	private final ItemStack result;
	private final List<MaterialData> ingredients = new ArrayList<>();

	public ShapelessRecipe(ItemStack result) {
		this.result = result.clone();
	}

	public ShapelessRecipe addIngredient(MaterialData ingredient) {
		// Bukkit rejects a tenth ingredient with IllegalArgumentException; this stub takes any
		// number.
		ingredients.add(ingredient);
		return this;
	}

	public List<ItemStack> getIngredientList() {
		List<ItemStack> list = new ArrayList<>();
		for (MaterialData data : ingredients) list.add(data.toItemStack(1));
		return list;
	}

	public ItemStack getResult() {
		return result.clone();
	}
}
