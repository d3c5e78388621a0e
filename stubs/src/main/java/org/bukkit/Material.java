// Stand-in for Bukkit's Material, written for the Hats plugin: the names it uses, and those of the
// default hats.yml and the stand-in server's console.
package org.bukkit;

public enum Material
{
    AIR, BARRIER, DIAMOND_HELMET, EMERALD_BLOCK, GOLD_INGOT, REDSTONE_BLOCK, SIGN, STAINED_GLASS_PANE,
    PUMPKIN, GLASS, WOOL, IRON_HELMET, DIRT
}
