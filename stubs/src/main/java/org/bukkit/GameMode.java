// Stand-in for Bukkit's GameMode, written for the Hats plugin.
package org.bukkit;

public enum GameMode
{
    SURVIVAL, CREATIVE
}
