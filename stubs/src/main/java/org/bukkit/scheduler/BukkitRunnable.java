// Stand-in for Bukkit's BukkitRunnable, written for the Hats plugin.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable
{
    public BukkitTask runTask(Plugin plugin)
    {
        return Bukkit.getScheduler().runTask(plugin, this);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin)
    {
        return Bukkit.getScheduler().runTaskAsynchronously(plugin, this);
    }
}
