// Stand-in for Bukkit's Player, written for the Hats plugin.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer
{
}
