// Stand-in for Bukkit's InventoryHolder, written for the Hats plugin: the owner an inventory may have.
package org.bukkit.inventory;

public interface InventoryHolder
{
}
