// Stand-in for the Bukkit/Paper API: the item types the plug-in, the README's example and the tests name.
package org.bukkit;

public enum Material {
    BARRIER, DIAMOND, DIAMOND_BLOCK, DIRT, EMERALD_BLOCK, LIGHT_BLUE_STAINED_GLASS_PANE, LIME_CONCRETE, LIME_WOOL,
    ORANGE_WOOL, PAPER, RED_CONCRETE, RED_WOOL, REDSTONE_BLOCK, YELLOW_WOOL
}
