// Stand-in for Bukkit's PlayerInventory, written for the Hats plugin: the 36 storage slots and the
// helmet.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory
{
    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);
}
