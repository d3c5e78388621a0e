// Stand-in for Bukkit's PluginManager, written for the Hats plugin.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager
{
    /**
     * Each event goes to the listener's @EventHandler methods that take it, while plugin is enabled.
     */
    void registerEvents(Listener listener, Plugin plugin);

    boolean isPluginEnabled(String name);

    /**
     * Calls the plugin's onDisable; after that it gets no events and no commands.
     */
    void disablePlugin(Plugin plugin);
}
