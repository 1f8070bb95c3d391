// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public Map<String, Object> getCommands() {
		return section(yaml, "commands");
	}

	// The default that plugin.yml declares for a permission: true, false, op; null when it declares none
	public Object getPermissionDefault(String permission) {
		return section(section(yaml, "permissions"), permission).get("default");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> section(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
	}
}
