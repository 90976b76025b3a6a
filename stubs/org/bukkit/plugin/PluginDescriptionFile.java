// Stand-in for the Bukkit/Paper API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final Map<String, Map<String, Object>> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        // Nothing is checked: a missing name or main gives null, where Bukkit throws
        // InvalidDescriptionException.
        Map<String, Object> map = new Yaml().load(stream);
        name = (String) map.get("name");
        main = (String) map.get("main");
        commands = (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
