// Stand-in for Bukkit's BukkitTask, written for the Hats plugin: the handle of a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask
{
}
