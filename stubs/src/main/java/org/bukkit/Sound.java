// Stand-in of the server API, not the real one.
package org.bukkit;

public enum Sound {
	BLOCK_ANVIL_DESTROY, BLOCK_ANVIL_USE, ENTITY_ZOMBIE_ATTACK_DOOR_WOOD
}
