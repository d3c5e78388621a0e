// Stand-in for Bukkit's ItemStack, written for the Hats plugin. getItemMeta returns a copy and
// setItemMeta stores a copy, so a change to a meta shows on an item only once it is set again.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack
{
    private final Material type;
    private final int amount;
    private final short damage;
    private Meta meta = new Meta();

    public ItemStack(Material type)
    {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage)
    {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    public ItemStack(ItemStack stack)
    {
        this(stack.type, stack.amount, stack.damage);
        setItemMeta(stack.meta);
    }

    public Material getType()
    {
        return type;
    }

    public ItemMeta getItemMeta()
    {
        // Every type gets a meta here, AIR included; Bukkit gives null for AIR.
        return meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta)
    {
        // Always returns true, and a null meta throws; Bukkit clears the meta on null and returns
        // false for a meta that does not suit the type.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    private static class Meta implements ItemMeta
    {
        private String displayName;
        private List<String> lore;

        Meta copy()
        {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            return copy;
        }

        @Override
        public String getDisplayName()
        {
            return displayName;
        }

        @Override
        public void setDisplayName(String name)
        {
            displayName = name;
        }

        @Override
        public boolean hasLore()
        {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore()
        {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore)
        {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }
    }
}
