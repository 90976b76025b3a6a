// Stand-in for the Bukkit/Paper API: who runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
