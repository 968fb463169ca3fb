// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit;

public enum ChatColor {
    DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'),
    GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), BOLD('l');

    private final char code;

    ChatColor(char code) { this.code = code; }

    /** The section sign and the code, as the client reads it: RED gives "§c". */
    @Override public String toString() { return "\u00a7" + code; }
}
