// Stand-in for the Bukkit/Paper API: a section of a configuration, its paths split at dots.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);
}
