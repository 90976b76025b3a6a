// Stand-in for the Bukkit/Paper API: the enchantments the tests use.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS, UNBREAKING
}
