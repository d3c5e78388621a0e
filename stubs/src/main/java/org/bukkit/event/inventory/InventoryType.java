// Stand-in for Bukkit's InventoryType, written for the Hats plugin: only its slot types.
package org.bukkit.event.inventory;

public class InventoryType
{
    public enum SlotType
    {
        ARMOR, CONTAINER
    }
}
