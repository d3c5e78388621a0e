// Stand-in for Bukkit's Inventory, written for the Hats plugin.
package org.bukkit.inventory;

public interface Inventory
{
    int getSize();

    String getTitle();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /**
     * The first slot that holds no item, or -1 when every slot holds one.
     */
    int firstEmpty();
}
