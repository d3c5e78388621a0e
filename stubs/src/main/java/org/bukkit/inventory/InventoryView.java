// Stand-in for Bukkit's InventoryView, written for the Hats plugin: what a player has open.
package org.bukkit.inventory;

public abstract class InventoryView
{
    public abstract Inventory getTopInventory();
}
