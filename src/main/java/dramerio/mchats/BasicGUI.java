/*
 * Builds paged chest menus for choosing or buying hats. buildInventory splits an item count into
 * 54-slot pages that hold 36 items each, plus a smaller final page. Each page's constructor fills
 * its top and bottom rows with border, navigation and menu-switch items. addItem then places items
 * one at a time into the first free middle slot, moving to the next page when the current one is
 * full, and records each click handler with its data in the same order. A static map links each
 * Bukkit inventory to its page, so a page, its owner and its handlers can be found from the
 * inventory.
 */
package dramerio.mchats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BasicGUI {
  /**
   * Shared by every BasicGUI instance; buildInventory removes an instance's old pages from it
   * before rebuilding, so discarded inventories no longer resolve to a page.
   */
  static Map<Inventory, InterfaceInventory> inventoryMap = new HashMap<Inventory, InterfaceInventory>();
  List<InterfaceInventory> inventories = new ArrayList<InterfaceInventory>();
  /**
   * Index of the page addItem is currently filling; buildInventory resets it to 0.
   */
  int currentInv = 0;
  boolean outdated = true;
  boolean type;

  private static ItemStack HAT_BLANK_SLOT_ITEM = new ItemStack(
      Material.STAINED_GLASS_PANE, 1, (short) 7);
  private static ItemStack HAT_NEXT_PAGE_ITEM;
  private static ItemStack HAT_PREVIOUS_PAGE_ITEM;
  private static ItemStack HAT_SELECTION_MENU_ITEM;
  private static ItemStack HAT_BUY_MENU_ITEM;
  private static ItemStack HAT_REMOVE_ITEM;

  static {
    {
      ItemMeta blankItemMeta = HAT_BLANK_SLOT_ITEM.getItemMeta();
      blankItemMeta.setDisplayName("");
      HAT_BLANK_SLOT_ITEM.setItemMeta(blankItemMeta);
    }
    {
      HAT_NEXT_PAGE_ITEM = new ItemStack(Material.SIGN);
      ItemMeta nextPageMeta = HAT_NEXT_PAGE_ITEM.getItemMeta();
      nextPageMeta.setDisplayName(ChatColor.GRAY.toString() + ChatColor.BOLD
          + "NEXT PAGE " + ChatColor.RESET.toString() + ChatColor.STRIKETHROUGH
          + "-->");
      HAT_NEXT_PAGE_ITEM.setItemMeta(nextPageMeta);
    }
    {
      HAT_PREVIOUS_PAGE_ITEM = new ItemStack(Material.SIGN);
      ItemMeta previousPageMeta = HAT_PREVIOUS_PAGE_ITEM.getItemMeta();
      previousPageMeta.setDisplayName(ChatColor.RESET.toString()
          + ChatColor.STRIKETHROUGH + "<--" + ChatColor.GRAY.toString()
          + ChatColor.BOLD + " PREVIOUS PAGE");
      HAT_PREVIOUS_PAGE_ITEM.setItemMeta(previousPageMeta);
    }
    {
      HAT_SELECTION_MENU_ITEM = new ItemStack(Material.DIAMOND_HELMET);
      ItemMeta hatSelectInventoryMeta = HAT_SELECTION_MENU_ITEM.getItemMeta();
      hatSelectInventoryMeta.setDisplayName(ChatColor.GRAY
          + "Open hat selection menu");
      HAT_SELECTION_MENU_ITEM.setItemMeta(hatSelectInventoryMeta);
    }
    {
      HAT_BUY_MENU_ITEM = new ItemStack(Material.GOLD_INGOT);
      ItemMeta hatBuyInventoryMeta = HAT_BUY_MENU_ITEM.getItemMeta();
      hatBuyInventoryMeta.setDisplayName(ChatColor.GRAY
          + "Open hat purchase menu");
      HAT_BUY_MENU_ITEM.setItemMeta(hatBuyInventoryMeta);
    }
    {
      HAT_REMOVE_ITEM = new ItemStack(Material.BARRIER);
      ItemMeta hatRemoveInventoryMeta = HAT_REMOVE_ITEM.getItemMeta();
      hatRemoveInventoryMeta.setDisplayName(ChatColor.RED
          + "Remove selected hat");
      HAT_REMOVE_ITEM.setItemMeta(hatRemoveInventoryMeta);
    }
  }

  public static abstract class EventGUI {
    abstract void onClick(Player player, Object data);
  }

  static class InterfaceInventory {
    BasicGUI owner;
    Inventory inventory;
    /**
     * Handlers and data in insertion order; because the top row is always filled first, entry i
     * matches slot 9 + i as long as items are placed only through addItem.
     */
    List<Pair<EventGUI, Object>> itemData = new ArrayList<Pair<EventGUI, Object>>();
    int pos;

    InterfaceInventory(BasicGUI owner, int size, int pos, boolean last) {
      this.owner = owner;
      this.pos = pos;
      this.inventory = Bukkit.createInventory(
          null,
          size,
          ChatColor.DARK_GRAY.toString()
              + ChatColor.BOLD
              + (owner.type ? "HAT BUY MENU" : "HAT SElECTION MENU") + " (" + (pos + 1) + ")");
      inventoryMap.put(inventory, this);
      // The border must be written first, because the navigation and menu items below overwrite
      // some of these slots.
      for (int i = 0; i < 9; ++i) {
        inventory.setItem(i, HAT_BLANK_SLOT_ITEM);
        inventory.setItem(size - 1 - i, HAT_BLANK_SLOT_ITEM);
      }
      // The next arrow takes the bottom-right slot and the previous arrow the bottom-left slot
      // (size - 9), both on the bottom border row.
      if (!last)
        inventory.setItem(size - 1, HAT_NEXT_PAGE_ITEM);
      if (pos != 0)
        inventory.setItem(size - 9, HAT_PREVIOUS_PAGE_ITEM);
      if (owner.type)
        inventory.setItem(0, HAT_SELECTION_MENU_ITEM);
      else {
        inventory.setItem(0, HAT_BUY_MENU_ITEM);
        inventory.setItem(1, HAT_REMOVE_ITEM);
      }
    }

    public InterfaceInventory getNextInterface() {
      // Valid only when this page was not built as the last one; otherwise get throws
      // IndexOutOfBoundsException.
      return owner.inventories.get(this.pos + 1);
    }

    public InterfaceInventory getPreviousInterface() {
      return owner.inventories.get(this.pos - 1);
    }
  }

  public BasicGUI(boolean type) {
    this.type = type; // type false = SELECTION
    // type true = BUY
  }

  void buildInventory(int itemCount) {
    this.currentInv = 0;

    // Each full page holds 36 items in the four middle rows of 54 slots. Example: 40 items give
    // one full page and a remainder of 4.
    int pages = itemCount / 36;

    for (InterfaceInventory inv : this.inventories) {
      inventoryMap.remove(inv.inventory);
    }
    this.inventories.clear();

    for (int i = 0; i < pages; ++i) {
      // a full page is the last one only when no partial page follows
      this.inventories.add(new InterfaceInventory(this, 54, i,
          i == pages - 1 && itemCount % 36 == 0));
    }
    int finalInvSize = itemCount % 36;
    if (finalInvSize != 0) {
      // The remainder is rounded up to whole rows and two border rows are added: a remainder of 4
      // becomes 9, giving a 27-slot page. A remainder of 0 skips this block, because every page is
      // then full.
      if (finalInvSize % 9 != 0) {
        finalInvSize += 9 - finalInvSize % 9;
      }
      this.inventories.add(new InterfaceInventory(this, finalInvSize + 18,
          pages, true));
    }

  }

  void addItem(ItemStack item, Object data, EventGUI event) {
    Pair<InterfaceInventory, Integer> current = getCurrentInv();
    current.getKey().inventory.setItem(current.getValue(), item);
    current.getKey().itemData.add(new Pair<EventGUI, Object>(event, data));
  }

  private Pair<InterfaceInventory, Integer> getCurrentInv() {
    // The border rows are always occupied, so firstEmpty returns a middle slot, or -1 once the
    // middle rows are full.
    int firstEmpty = this.inventories.get(currentInv).inventory.firstEmpty();
    if (firstEmpty == -1) {
      // Moves forward at most one page per call, which is enough because items arrive one at a
      // time. Adding more items than buildInventory was sized for, or adding with no pages built,
      // makes get run past the end of the list.
      firstEmpty = this.inventories.get(++currentInv).inventory.firstEmpty();
    }
    return new Pair<BasicGUI.InterfaceInventory, Integer>(
        this.inventories.get(currentInv),
        firstEmpty);
  }
}
