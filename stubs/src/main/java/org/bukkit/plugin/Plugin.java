// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
	Logger getLogger();
}
