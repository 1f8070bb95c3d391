// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit;

public enum Material {
	AIR, CHEST, TRAPPED_CHEST
}
