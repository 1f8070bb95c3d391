// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit;

public enum ChatColor {
	GRAY('7'), RED('c'), AQUA('b'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
