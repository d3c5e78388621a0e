// Stand-in for Bukkit's InventoryClickEvent, written for the Hats plugin: the stand-in server makes
// one per click.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent
{
    private final HumanEntity whoClicked;
    private final Inventory inventory, clickedInventory;
    private final int slot;
    private final InventoryType.SlotType slotType;
    private final ItemStack currentItem;
    private boolean cancelled;

    /**
     * inventory is the top inventory of the clicker's view, clickedInventory the one the slot is in.
     */
    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, Inventory clickedInventory, int slot,
                               InventoryType.SlotType slotType, ItemStack currentItem)
    {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.slotType = slotType;
        this.currentItem = currentItem;
    }

    public HumanEntity getWhoClicked()
    {
        return whoClicked;
    }

    public Inventory getInventory()
    {
        return inventory;
    }

    public Inventory getClickedInventory()
    {
        return clickedInventory;
    }

    public int getSlot()
    {
        return slot;
    }

    public InventoryType.SlotType getSlotType()
    {
        return slotType;
    }

    public ItemStack getCurrentItem()
    {
        return currentItem;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancel)
    {
        cancelled = cancel;
    }
}
