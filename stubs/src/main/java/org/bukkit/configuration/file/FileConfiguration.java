// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<String, Object>();

	// The jar's default, then the data folder's file over it
	public FileConfiguration(URL defaults, File file) {
		try {
			load(defaults);
			if (file.exists()) {
				load(file.toURI().toURL());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void load(URL url) throws IOException {
		if (url == null) {
			return;
		}
		try (InputStream in = url.openStream()) {
			Map<String, Object> map = new Yaml().load(in);
			if (map != null) {
				values.putAll(map);
			}
		}
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = values.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public FileConfigurationOptions options() {
		return new FileConfigurationOptions();
	}
}
