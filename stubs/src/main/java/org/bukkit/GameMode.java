// Stand-in of the server API, not the real one.
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
