// Stand-in for the Updater (not served, and its update server can't be reached from here): it makes
// no update check and says so in the plug-in's log.
package net.gravitydevelopment.updater;

import java.io.File;

import org.bukkit.plugin.Plugin;

public class Updater {
	public enum UpdateType {
		DEFAULT
	}

	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {
		plugin.getLogger().info("Updater stand-in: no update check made for project " + id + " (" + file.getName() + ")");
	}
}
