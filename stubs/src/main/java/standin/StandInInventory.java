// Stand-in for a server's inventories, written for the Hats plugin: a chest-like inventory with a
// title, and a player's own inventory of 36 storage slots and a helmet.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInInventory implements Inventory
{
    private final ItemStack[] items;
    private final String title;

    StandInInventory(int size, String title)
    {
        items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize()
    {
        return items.length;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public ItemStack getItem(int index)
    {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item)
    {
        items[index] = item;
    }

    @Override
    public int firstEmpty()
    {
        for(int i = 0; i < items.length; i++)
        {
            if(items[i] == null)
            {
                return i;
            }
        }
        return -1;
    }

    static class OfPlayer extends StandInInventory implements PlayerInventory
    {
        private ItemStack helmet;

        OfPlayer()
        {
            super(36, "Inventory");
        }

        @Override
        public ItemStack getHelmet()
        {
            return helmet;
        }

        @Override
        public void setHelmet(ItemStack helmet)
        {
            this.helmet = helmet;
        }
    }
}
