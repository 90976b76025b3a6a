// Stand-in for the Bukkit/Paper API: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
