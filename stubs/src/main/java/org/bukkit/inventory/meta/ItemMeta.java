// Stand-in for Bukkit's ItemMeta, written for the Hats plugin: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta
{
    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    /**
     * null when there is no lore, else a new list.
     */
    List<String> getLore();

    void setLore(List<String> lore);
}
