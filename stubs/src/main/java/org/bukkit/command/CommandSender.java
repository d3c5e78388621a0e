// Stand-in for Bukkit's CommandSender, written for the Hats plugin: a player or the console.
package org.bukkit.command;

public interface CommandSender
{
    void sendMessage(String message);

    boolean hasPermission(String name);
}
