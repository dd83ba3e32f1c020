// Stand-in of the server's internal class, not the real one: its tag is the Bukkit stack's tag map.
package net.minecraft.server.v1_12_R1;

import java.util.HashMap;
import java.util.Map;

public class ItemStack {
	private final org.bukkit.inventory.ItemStack stack;

	public ItemStack(org.bukkit.inventory.ItemStack stack) {
		this.stack = stack;
	}

	public org.bukkit.inventory.ItemStack getBukkitStack() {
		return stack;
	}

	public boolean hasTag() {
		return !stack.getTags().isEmpty();
	}

	public NBTTagCompound getTag() {
		return hasTag() ? new NBTTagCompound(stack.getTags()) : null;
	}

	public void setTag(NBTTagCompound tag) {
		Map<String, String> tags = new HashMap<>(tag.tags);
		stack.getTags().clear();
		stack.getTags().putAll(tags);
	}
}
