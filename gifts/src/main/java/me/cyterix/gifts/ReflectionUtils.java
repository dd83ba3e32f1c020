package me.cyterix.gifts;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * Reads and writes strings in an item's NBT tag through the server's internal classes, found by
 * the version in the server class's package (e.g. v1_12_R1).
 */
public class ReflectionUtils {

	public static boolean hasKey(ItemStack item, String key) {
		return Boolean.TRUE.equals(callTag(item, "hasKey", key));
	}

	public static String getString(ItemStack item, String key) {
		return (String) callTag(item, "getString", key);
	}

	/**
	 * Returns a copy of the item with the string set; the item itself is left as it was.
	 */
	public static ItemStack setString(ItemStack item, String key, String value) {
		try {
			Object nms = asNMSCopy(item);
			Object tag = getTag(nms);
			tag.getClass().getMethod("setString", String.class, String.class).invoke(tag, key, value);
			nms.getClass().getMethod("setTag", tag.getClass()).invoke(nms, tag);
			return (ItemStack) getCraftItemStack().getMethod("asBukkitCopy", nms.getClass()).invoke(null, nms);
		} catch (ReflectiveOperationException e) {
			Utils.handleException(e);
			return item;
		}
	}

	/**
	 * Calls a method that takes the key on a copy of the item's tag; null when it fails.
	 */
	private static Object callTag(ItemStack item, String method, String key) {
		try {
			Object tag = getTag(asNMSCopy(item));
			return tag.getClass().getMethod(method, String.class).invoke(tag, key);
		} catch (ReflectiveOperationException e) {
			Utils.handleException(e);
			return null;
		}
	}

	private static Object asNMSCopy(ItemStack item) throws ReflectiveOperationException {
		return getCraftItemStack().getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
	}

	private static Object getTag(Object nms) throws ReflectiveOperationException {
		if((Boolean) nms.getClass().getMethod("hasTag").invoke(nms)) {
			return nms.getClass().getMethod("getTag").invoke(nms);
		}
		return Class.forName("net.minecraft.server." + getVersion() + ".NBTTagCompound").newInstance();
	}

	private static Class<?> getCraftItemStack() throws ClassNotFoundException {
		return Class.forName("org.bukkit.craftbukkit." + getVersion() + ".inventory.CraftItemStack");
	}

	private static String getVersion() {
		String name = Bukkit.getServer().getClass().getPackage().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
