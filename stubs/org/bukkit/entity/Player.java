// Stand-in for the Bukkit/Paper API: a player; sendActionBar(String) is Paper's.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Player extends HumanEntity {
    UUID getUniqueId();

    boolean isOnline();

    World getWorld();

    Location getLocation();

    void sendActionBar(String message);
}
