// Stand-in of the server API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration kept as YAML through snakeyaml; the header is written as # lines and read back from them. */
public class FileConfiguration extends ConfigurationSection {
	private String header;

	/**
	 * Gives the configuration itself, so header(...) can be chained on it; in Bukkit, options()
	 * returns a separate FileConfigurationOptions object that holds the header.
	 */
	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration header(String header) {
		this.header = header;
		return this;
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Object values;
		try {
			values = new Yaml().load(text);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if (values != null && !(values instanceof Map)) throw new InvalidConfigurationException("Not a YAML map: " + file);
		StringBuilder lines = new StringBuilder();
		for (String line : text.split("\n")) {
			if (!line.startsWith("#")) break;
			lines.append(lines.length() > 0 ? "\n" : "").append(line.replaceFirst("^# ?", ""));
		}
		header = lines.length() > 0 ? lines.toString() : null;
		map.clear();
		if (values != null) fill((Map<?, ?>) values);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		StringBuilder text = new StringBuilder();
		if (header != null) {
			for (String line : header.split("\n")) text.append("# ").append(line).append('\n');
		}
		text.append(new Yaml(options).dump(toMap()));
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
