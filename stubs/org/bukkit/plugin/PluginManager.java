// Stand-in for the Bukkit/Paper API: takes the listeners that events are sent to.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
