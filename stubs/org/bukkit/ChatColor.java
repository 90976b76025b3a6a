// Stand-in for the Bukkit/Paper API: the colour codes the plug-in writes into its texts.
package org.bukkit;

public enum ChatColor {
    DARK_BLUE('1'), DARK_GREEN('2'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f');

    public static final char COLOR_CHAR = '\u00a7';

    private final String code;

    ChatColor(char code) {
        this.code = String.valueOf(COLOR_CHAR) + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll(COLOR_CHAR + ".", "");
    }

    @Override
    public String toString() {
        return code;
    }
}
