// Stand-in for Bukkit's BukkitScheduler, written for the Hats plugin.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler
{
    /**
     * Runs the task on the server's thread on the next tick.
     */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /**
     * Runs the task on another thread.
     */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
