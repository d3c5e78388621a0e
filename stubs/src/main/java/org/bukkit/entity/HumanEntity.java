// Stand-in for Bukkit's HumanEntity, written for the Hats plugin.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender
{
    UUID getUniqueId();

    GameMode getGameMode();

    PlayerInventory getInventory();

    /**
     * Fires an InventoryCloseEvent for the inventory open before, if any.
     */
    InventoryView openInventory(Inventory inventory);

    /**
     * Fires an InventoryCloseEvent for the open inventory, if any.
     */
    void closeInventory();

    InventoryView getOpenInventory();
}
