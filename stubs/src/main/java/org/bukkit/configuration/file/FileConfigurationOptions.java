// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	// The stand-in's values already hold the defaults
	public FileConfigurationOptions copyDefaults(boolean value) {
		return this;
	}
}
