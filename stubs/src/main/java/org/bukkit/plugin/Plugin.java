// Stand-in for Bukkit's Plugin, written for the Hats plugin: what the stand-in server asks of one.
package org.bukkit.plugin;

public interface Plugin
{
    String getName();

    boolean isEnabled();
}
