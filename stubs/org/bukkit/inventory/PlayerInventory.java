// Stand-in for the Bukkit/Paper API: a player's own inventory.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
