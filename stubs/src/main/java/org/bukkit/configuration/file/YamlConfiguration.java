// Stand-in of the server API, not the real one.
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
