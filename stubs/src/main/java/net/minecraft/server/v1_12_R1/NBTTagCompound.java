// Stand-in of the server's internal class, not the real one.
package net.minecraft.server.v1_12_R1;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound {
	/**
	 * Holds only strings, unlike the server's typed tag compound.
	 */
	final Map<String, String> tags;

	public NBTTagCompound() {
		this(new HashMap<>());
	}

	NBTTagCompound(Map<String, String> tags) {
		this.tags = tags;
	}

	public boolean hasKey(String key) {
		return tags.containsKey(key);
	}

	public String getString(String key) {
		return tags.getOrDefault(key, "");
	}

	public void setString(String key, String value) {
		tags.put(key, value);
	}
}
