// Stand-in of the server API, not the real one.
package org.bukkit;

/**
 * Only five colours exist here, unlike Bukkit's full set.
 */
public enum ChatColor {
	GREEN('a'), RED('c'), GRAY('7'), DARK_GRAY('8'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll("(?i)" + java.util.regex.Pattern.quote("" + altColorChar) + "([0-9a-fk-or])", "\u00a7$1");
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
