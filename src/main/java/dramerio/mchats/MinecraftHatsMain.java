/*
 * Runs a server plugin that sells cosmetic hats for an economy balance and lets players wear the
 * ones they own as helmets. Hat definitions come from hats.yml and each player's unlocked hat
 * names from save-data.yml, both read on enable; the unlocked names are written back on disable
 * and after every purchase. Each player's UserHatData sorts the hats they may see into locked and
 * unlocked lists and builds shop or selection menus from them. The click handler routes each menu
 * click either to a confirm-purchase inventory tracked in purchaseInventoryMap or to the callbacks
 * stored in BasicGUI, deferring inventory opening and closing to the next tick.
 */
package dramerio.mchats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javafx.util.Pair;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

@SuppressWarnings("WeakerAccess")
public class MinecraftHatsMain extends JavaPlugin implements Listener
{
    /**
     * Maps each open confirm-purchase inventory to the price quoted when it was opened and the hat
     * being bought; an entry is removed when that inventory closes or the purchase succeeds.
     */
    private static Map<Inventory, Pair<Integer, Hat>> purchaseInventoryMap = new HashMap<>();
    /**
     * One entry per player UUID, created lazily by getHatData or read from save-data.yml on
     * enable.
     */
    private static Map<UUID, UserHatData> userHatDataMap = new HashMap<>();
    /**
     * Keyed by the top-level key of hats.yml, which also forms the permission nodes "hats.<name>"
     * and "hats.<name>.discount-cost".
     */
    private static Map<String, Hat> hatNameMap = new HashMap<>();
    private static Economy economy;

    /**
     * Holds one hat definition plus three ready-made items: the wearable item and two shop icons
     * priced at the full and discounted cost.
     */
    public static class Hat
    {
        String name;
        ItemStack item, displayItemFull, displayItemDiscount;
        int cost, discountCost;
        boolean permission;
        public Hat(String name, ItemStack item, int cost, int discountCost, boolean permission)
        {
            this.name = name;
            this.cost = cost;
            this.discountCost = discountCost;
            this.permission = permission;

            // Both shop icons are copied before the wearable item gets its marker lore below, so
            // they never carry the "Hat Item" line that isHat looks for.
            displayItemFull = addLore(new ItemStack(item), ChatColor.WHITE + " > Cost: " + ChatColor.YELLOW + cost);
            displayItemDiscount = addLore(new ItemStack(item), ChatColor.WHITE + " > Cost: " + ChatColor.YELLOW + discountCost);
            // The passed item itself is changed here rather than a copy, and its final lore line
            // is the marker isHat matches on.
            this.item = addLore(item, ChatColor.DARK_AQUA + "Hat Item");
        }

        /**
         * Appends one lore line to the item's existing lore, starting a new list when there is
         * none, and returns the same item for chaining.
         */
        private static ItemStack addLore(ItemStack item, String line)
        {
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta.getLore();
            if(lore == null)
            {
                lore = new ArrayList<>();
            }
            lore.add(line);
            meta.setLore(lore);
            item.setItemMeta(meta);

            return item;
        }
    }

    /**
     * Per-player state: the names of bought hats, which are persisted, and two cached hat lists
     * plus two menus rebuilt from them, which are not.
     */
    static class UserHatData
    {
        /**
         * The true flag marks the shop menu and false the selection menu, matching the type
         * argument passed to open and update.
         */
        BasicGUI shopInterface = new BasicGUI(true), selectionInterface = new BasicGUI(false);
        List<String> unlockedHats;
        List<Hat> cache_lockedHats = new ArrayList<>(), cache_unlockedHats = new ArrayList<>();

        public UserHatData(List<String> unlockedHats)
        {
            this.unlockedHats = unlockedHats;
        }

        /**
         * Marks both menus for a rebuild on their next open; the cached hat lists are left as they
         * are.
         */
        void setOutdated()
        {
            shopInterface.outdated = true;
            selectionInterface.outdated = true;
        }

        /**
         * A type of true opens the shop and false opens the selection menu; when the rebuilt menu
         * has no pages the player gets a message instead.
         */
        void open(HumanEntity player, boolean type)
        {
            BasicGUI gui = type ? shopInterface : selectionInterface;
            update(player, gui, type);

            if(gui.inventories.size() == 0)
            {
                player.sendMessage(ChatColor.RED + "[Hats] No entries to display.");
            }
            else
            {
                player.openInventory(gui.inventories.get(0).inventory);
            }
        }

        /**
         * Replaces whatever is in the helmet slot, so callers move a non-hat helmet aside before
         * calling this.
         */
        void select(Player player, Hat hat)
        {
            player.getInventory().setHelmet(hat.item);
            player.closeInventory();
            player.sendMessage(ChatColor.GREEN + "[Hats] Selected hat: \"" + hat.name + "\".");
        }

        /**
         * Does nothing unless the menu is marked outdated; a rebuild reuses the cached lists and
         * only refills them from hatNameMap while both are empty.
         */
        void update(HumanEntity player, BasicGUI gui, boolean type)
        {
            if(gui.outdated)
            {
                if(cache_lockedHats.size() == 0 && cache_unlockedHats.size() == 0)
                {
                    for(Hat hat : hatNameMap.values())
                    {
                        // Hats that need a permission are left out of both lists for players
                        // lacking "hats.<name>".
                        if(!hat.permission || player.hasPermission("hats." + hat.name))
                        {
                            // A hat counts as unlocked when bought or when its effective price is
                            // zero; with the discount permission and discount-cost 0 it is free
                            // even if the full cost is 100.
                            if(unlockedHats.contains(hat.name) || (player.hasPermission("hats." + hat.name + ".discount-cost") ? hat
                                    .discountCost == 0 : hat.cost == 0))
                            {
                                cache_unlockedHats.add(hat);
                            }
                            else
                            {
                                cache_lockedHats.add(hat);
                            }
                        }
                    }
                }

                if(type)
                {
                    // The shop only lists hats the player has not yet unlocked.
                    gui.buildInventory(cache_lockedHats.size());
                    for(Hat lockedHat : cache_lockedHats)
                    {
                        // Example: cost 100 and discount-cost 60 with the discount permission
                        // gives 60 and the discounted icon; when discount-cost was not configured
                        // it equals cost, so the full-price icon is used.
                        int cost = player.hasPermission("hats." + lockedHat.name + ".discount-cost") ? lockedHat.discountCost : lockedHat.cost;
                        gui.addItem(cost == lockedHat.cost ? lockedHat.displayItemFull : lockedHat.displayItemDiscount, cost,
                                new BasicGUI.EventGUI()
                                {
                                    @Override
                                    void onClick(Player player, Object data)
                                    {
                                        // The balance is checked here to decide whether to show
                                        // the confirm screen and checked again on confirm, since
                                        // it may change meanwhile.
                                        if(cost > economy.getBalance(player))
                                        {
                                            player.sendMessage(ChatColor.RED + "[Hats] You do not have enough money to buy this item.");
                                            player.closeInventory();
                                        }
                                        else
                                        {
                                            Inventory inv = Bukkit.createInventory(null, 27, ChatColor.DARK_AQUA.toString() + ChatColor.BOLD +
                                                    "CONFIRM PURCHASE");
                                            // Registering the new inventory lets the click handler
                                            // recognise it and recover the quoted price and hat.
                                            purchaseInventoryMap.put(inv, new Pair<>(cost, lockedHat));
                                            // Slots 4, 11 and 15 must match the slot numbers
                                            // tested in the click handler for confirm (11) and
                                            // cancel (15).
                                            inv.setItem(4, getItem(Material.SIGN, ChatColor.BOLD + "Confirm purchase?", ChatColor.GRAY +
                                                    "Click the " + ChatColor.GREEN + "emerald block" + ChatColor.GRAY + " to confirm your " +
                                                    "purchase, or", ChatColor.GRAY + "the " + ChatColor.RED + "redstone block " + ChatColor
                                                    .GRAY + "to cancel."));
                                            inv.setItem(11, getItem(Material.EMERALD_BLOCK, ChatColor.GREEN.toString() + ChatColor.BOLD +
                                                    "CONFIRM", ChatColor.GREEN + "Click to purchase."));
                                            inv.setItem(15, getItem(Material.REDSTONE_BLOCK, ChatColor.RED.toString() + ChatColor.BOLD + "CANCEL",
                                                    ChatColor.RED + "Click to cancel."));
                                            player.openInventory(inv);
                                        }
                                    }
                                });
                    }
                }
                else
                {
                    // The selection menu lists only unlocked hats, each passing the Hat itself as
                    // its click data.
                    gui.buildInventory(cache_unlockedHats.size());
                    for(Hat unlockedHat : cache_unlockedHats)
                    {
                        gui.addItem(unlockedHat.item, unlockedHat, new BasicGUI.EventGUI()
                        {
                            @Override
                            void onClick(Player player, Object data)
                            {
                                // A helmet that is not a hat is moved into the first free slot
                                // before the hat replaces it; a worn hat or an empty helmet slot
                                // is simply overwritten.
                                if(player.getInventory().getHelmet() != null && !isHat(player.getInventory().getHelmet()))
                                {
                                    int empty = player.getInventory().firstEmpty();
                                    // firstEmpty returns -1 when the inventory is full, and then
                                    // nothing is changed.
                                    if(empty == -1)
                                    {
                                        player.sendMessage(ChatColor.RED + "[Hats] You have no room in your inventory for this hat.");
                                    }
                                    else
                                    {
                                        player.getInventory().setItem(empty, player.getInventory().getHelmet());
                                        select(player, unlockedHat);
                                    }
                                }
                                else
                                {
                                    select(player, unlockedHat);
                                }
                            }
                        });
                    }
                }

                // Cleared only after a full rebuild, so the menu is reused unchanged until
                // setOutdated runs again.
                gui.outdated = false;
            }
        }
    }

    /**
     * Builds a one-off menu icon with a name reset to default formatting and the given lore lines
     * appended.
     */
    private static ItemStack getItem(Material type, String name, String... loreLines)
    {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RESET + name);

        List<String> lore = meta.getLore();
        if(lore == null)
        {
            lore = new ArrayList<>();
        }
        Collections.addAll(lore, loreLines);
        meta.setLore(lore);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Recognises hat items only by an exact lore line equal to the marker added in the Hat
     * constructor; items without meta or lore are never hats.
     */
    public static boolean isHat(ItemStack item)
    {
        if(item == null)
        {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if(meta != null && meta.hasLore())
        {
            for(String lore : meta.getLore())
            {
                if(lore.equals(ChatColor.DARK_AQUA + "Hat Item"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates and stores an empty record on first access, so every caller gets a non-null value.
     */
    static UserHatData getHatData(UUID uuid)
    {
        UserHatData hatData = userHatDataMap.get(uuid);
        if(hatData == null)
        {
            userHatDataMap.put(uuid, hatData = new UserHatData(new ArrayList<>()));
        }

        return hatData;
    }

    /**
     * Rewrites save-data.yml from userHatDataMap: the user-data section is cleared first so
     * players no longer in the map are dropped, and players with no unlocked hats are not written
     * at all.
     */
    void saveData()
    {
        try
        {
            String saveDataFileName = getDataFolder() + File.separator + "save-data.yml";
            File saveDataFile = new File(saveDataFileName);
            // Creates the plugin data folder if missing so createNewFile below can succeed.
            saveDataFile.getParentFile().mkdirs();
            if(saveDataFile.createNewFile())
            {
                Bukkit.getLogger().log(Level.INFO, "Created file: \"" + saveDataFileName + "\".");
            }
            YamlConfiguration config = YamlConfiguration.loadConfiguration(saveDataFile);
            config.set("user-data", null);

            for(Map.Entry<UUID, UserHatData> entry : userHatDataMap.entrySet())
            {
                if(entry.getValue().unlockedHats.size() > 0)
                {
                    // Each player is stored as a list of hat names under "user-data.<uuid>", the
                    // format read back in onEnable.
                    config.set("user-data." + entry.getKey().toString(), entry.getValue().unlockedHats);
                }
            }

            config.save(saveDataFile);
        }
        catch(Exception ex)
        {
            Bukkit.getLogger().log(Level.SEVERE, "An unexpected exception occurred while attempting to save data to save-data.yml; user data" +
                    " may not be saved.");
            ex.printStackTrace();
        }
    }

    /**
     * Runs saveData on a scheduler thread off the main server thread, used after purchases so a
     * click does not wait on file writing.
     */
    void saveDataAsync()
    {
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                saveData();
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * The Loader constructor runs load immediately, copying the bundled hats.yml into the data
     * folder first when it is missing.
     */
    void loadData()
    {
        new Loader("hats.yml", true)
        {
            @Override
            void load(YamlConfiguration config)
            {
                // Each top-level key defines one hat; an exception for one entry ends the loop,
                // leaving earlier hats loaded, and is logged by Loader.
                for(String hatName : config.getKeys(false))
                {
                    // type must be an exact Material constant name or valueOf throws; a missing
                    // subtype-id reads as 0.
                    ItemStack hatItem = new ItemStack(Material.valueOf(config.getString(hatName + ".type")), 1, (short) config.getInt(hatName +
                            ".subtype-id"));
                    int hatCost = config.getInt(hatName + ".cost"), hatDiscountCost;
                    if(config.isSet(hatName + ".discount-cost"))
                    {
                        hatDiscountCost = config.getInt(hatName + ".discount-cost");
                    }
                    else
                    {
                        // Without a discount-cost the discounted price equals the full cost, which
                        // is also how the shop picks the full-price icon.
                        hatDiscountCost = hatCost;
                    }

                    ItemMeta meta = hatItem.getItemMeta();
                    if(config.isSet(hatName + ".display"))
                    {
                        // Colour codes written with '&' in the file are turned into real
                        // formatting codes.
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString(hatName + ".display")));
                    }
                    if(config.isSet(hatName + ".lore"))
                    {
                        List<String> lore = config.getStringList(hatName + ".lore");
                        for(int i = 0; i < lore.size(); i++)
                        {
                            // Each configured lore line is prefixed with a reset code so it does
                            // not inherit the default lore styling.
                            lore.set(i, ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', lore.get(i)));
                        }
                        List<String> defLore = meta.getLore();
                        if(defLore == null)
                        {
                            defLore = lore;
                        }
                        else
                        {
                            defLore.addAll(lore);
                        }
                        meta.setLore(defLore);
                    }
                    hatItem.setItemMeta(meta);

                    hatNameMap.put(hatName, new Hat(hatName, hatItem, hatCost, hatDiscountCost, config.getBoolean(hatName +
                            ".permission-needed")));
                }
            }
        };
    }

    /**
     * Order matters here: hats are loaded before saved user data, and the economy is looked up
     * last; without an economy provider the plugin disables itself.
     */
    @Override
    public void onEnable()
    {
        Bukkit.getPluginManager().registerEvents(this, this);

        loadData();

        // Passing false means no default is copied, so on first start there is no file and no user
        // data is loaded.
        new Loader("save-data.yml", false)
        {
            @Override
            void load(YamlConfiguration config)
            {
                ConfigurationSection userSection = config.getConfigurationSection("user-data");
                if(userSection != null)
                {
                    for(String uuid : userSection.getKeys(false))
                    {
                        // Each key must be a valid UUID string; UUID.fromString throws otherwise
                        // and Loader logs the error, stopping the remaining entries.
                        userHatDataMap.put(UUID.fromString(uuid), new UserHatData(userSection.getStringList(uuid)));
                    }
                }
            }
        };

        //Vault check
        if(Bukkit.getPluginManager().isPluginEnabled("Vault"))
        {
            // Vault being enabled is not enough; an economy plugin must also have registered an
            // Economy service.
            RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
            if(economyProvider == null)
            {
                Bukkit.getLogger().log(Level.SEVERE, "[Hats] No economy plugin found; plugin disabled.");
                Bukkit.getPluginManager().disablePlugin(this);
            }
            else
            {
                economy = economyProvider.getProvider();
            }
        }
        else
        {
            Bukkit.getLogger().log(Level.SEVERE, "[Hats] Vault not found; plugin disabled.");
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable()
    {
        // Saved synchronously here rather than through saveDataAsync.
        saveData();

        //Close open shop inventories so no items can be taken out of them
        for(Player player : Bukkit.getOnlinePlayers())
        {
            InventoryView inventoryView = player.getOpenInventory();
            if(inventoryView != null)
            {
                Inventory top = inventoryView.getTopInventory();
                // Both confirm-purchase inventories and BasicGUI menu pages count as plugin menus.
                if(top != null && (purchaseInventoryMap.containsKey(top) || BasicGUI.inventoryMap.containsKey(top)))
                {
                    player.closeInventory();
                }
            }
        }
    }

    /**
     * Handles three cases: clicks on a worn hat in the armour slot, clicks on a confirm-purchase
     * inventory, and clicks on BasicGUI menu pages; clicks on empty slots or by non-players are
     * ignored.
     */
    @EventHandler
    public void onEvent(InventoryClickEvent event)
    {
        if(event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR && event.getWhoClicked() instanceof Player)
        {
            Player player = (Player) event.getWhoClicked();
            if(event.getSlotType() == InventoryType.SlotType.ARMOR)
            {
                if(isHat(event.getCurrentItem()))
                {
                    // Creative players click the hat to take it off; everyone else cannot remove
                    // it by clicking.
                    if(event.getWhoClicked().getGameMode() == GameMode.CREATIVE)
                    {
                        //Creative mode players remove the hat by clicking it
                        event.setCancelled(true);
                        player.getInventory().setHelmet(null);
                        player.sendMessage(ChatColor.GREEN + "[Hats] Hat removed.");
                    }
                    else
                    {
                        //Prevent clicking this to remove hat
                        event.setCancelled(true);
                    }
                }
            }
            else
            {
                // A click in the player's own inventory below one of these menus is cancelled
                // too, so a shift-click cannot move an item into the menu.
                if(purchaseInventoryMap.containsKey(event.getInventory()) || BasicGUI.inventoryMap.containsKey(event.getInventory()))
                {
                    // event.getInventory() is the top inventory of the view, while the lookups
                    // below use the inventory that was actually clicked.
                    event.setCancelled(true);
                }
                //Hat purchase inventory
                Pair<Integer, Hat> purchasePair = purchaseInventoryMap.get(event.getClickedInventory());
                if(purchasePair != null)
                {
                    // From here on clickedInventory is the confirm screen itself, whose slots 11
                    // and 15 hold confirm and cancel.
                    event.setCancelled(true);
                    if(event.getSlot() == 11)
                    {
                        // The price stored when the screen opened is used, not a recomputed one,
                        // so a permission change in between does not alter it.
                        if(economy.getBalance(player) < purchasePair.getKey())
                        {
                            player.sendMessage(ChatColor.RED + "[Hats] You can no longer afford this item.");
                        }
                        else
                        {
                            economy.withdrawPlayer(player, purchasePair.getKey());
                            UserHatData userHatData = getHatData(player.getUniqueId());
                            // The caches are updated in place and both menus are marked outdated,
                            // so the next open rebuilds them without refilling from hatNameMap.
                            userHatData.cache_lockedHats.remove(purchasePair.getValue());
                            userHatData.cache_unlockedHats.add(purchasePair.getValue());
                            userHatData.setOutdated();
                            userHatData.unlockedHats.add(purchasePair.getValue().name);
                            saveDataAsync();
                            player.sendMessage(ChatColor.GREEN + "[Hats] Purchase successful.");
                            // Removing the entry before the deferred close keeps the close handler
                            // from reporting "Purchase cancelled" after a successful buy; after a
                            // failed balance check the entry stays and that message is sent.
                            purchaseInventoryMap.remove(event.getClickedInventory());
                        }
                        // Closing and opening inventories is deferred to the next server tick here
                        // and below instead of being done inside the click event.
                        new BukkitRunnable()
                        {
                            @Override
                            public void run()
                            {
                                event.getWhoClicked().closeInventory();
                            }
                        }.runTask(this);
                    }
                    else if(event.getSlot() == 15)
                    {
                        new BukkitRunnable()
                        {
                            @Override
                            public void run()
                            {
                                event.getWhoClicked().closeInventory();
                            }
                        }.runTask(this);
                    }
                }
                else
                {
                    //Hat shop and selection inventories
                    BasicGUI.InterfaceInventory inventory = BasicGUI.inventoryMap.get(event.getClickedInventory());
                    if(inventory != null)
                    {
                        event.setCancelled(true);
                        // The first row of each menu page holds the control icons, which are told
                        // apart only by their material.
                        if(event.getSlot() < 9)
                        {
                            // The barrier removes the worn hat only if it is a hat, leaving a
                            // normal helmet in place.
                            if(event.getCurrentItem().getType() == Material.BARRIER)
                            {
                                if(isHat(player.getInventory().getHelmet()))
                                {
                                    player.getInventory().setHelmet(null);
                                    player.sendMessage(ChatColor.GREEN + "[Hats] Hat removed.");
                                }
                                else
                                {
                                    player.sendMessage(ChatColor.RED + "[Hats] You do not have an active hat.");
                                }
                                new BukkitRunnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        player.closeInventory();
                                    }
                                }.runTask(this);
                            }
                            else if(event.getCurrentItem().getType() == Material.GOLD_INGOT)
                            {
                                new BukkitRunnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getHatData(event.getWhoClicked().getUniqueId()).open(event.getWhoClicked(), true);
                                    }
                                }.runTask(this);
                            }
                            else if(event.getCurrentItem().getType() == Material.DIAMOND_HELMET)
                            {
                                new BukkitRunnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getHatData(event.getWhoClicked().getUniqueId()).open(event.getWhoClicked(), false);
                                    }
                                }.runTask(this);
                            }
                        }
                        else if(event.getSlot() >= event.getInventory().getSize() - 9)
                        {
                            if(event.getCurrentItem().getType() == Material.SIGN)
                            {
                                if(event.getSlot() % 9 == 0)
                                {
                                    new BukkitRunnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            event.getWhoClicked().openInventory(inventory.getPreviousInterface().inventory);
                                        }
                                    }.runTask(this);
                                }
                                else
                                {
                                    new BukkitRunnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            event.getWhoClicked().openInventory(inventory.getNextInterface().inventory);
                                        }
                                    }.runTask(this);
                                }
                            }
                        }
                        else
                        {
                            // Item slots start after the first row, so slot 20 maps to entry 11 of
                            // the page's itemData, the list of callbacks and data added with
                            // addItem.
                            Pair<BasicGUI.EventGUI, Object> pair = inventory.itemData.get(event.getSlot() - 9);
                            event.setCancelled(true);
                            new BukkitRunnable()
                            {
                                @Override
                                public void run()
                                {
                                    pair.getKey().onClick(player, pair.getValue());
                                }
                            }.runTask(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any close of a confirm-purchase inventory drops its entry; the message is sent only when the
     * entry was still present, that is when no purchase completed.
     */
    @EventHandler
    public void onEvent(InventoryCloseEvent event)
    {
        Pair<Integer, Hat> pair = purchaseInventoryMap.remove(event.getInventory());
        if(pair != null)
        {
            event.getPlayer().sendMessage(ChatColor.RED + "[Hats] Purchase cancelled.");
        }
    }

    /**
     * /hat opens the selection menu and /hatshop the shop; returning true in every case keeps the
     * server from printing the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        if(sender instanceof Player)
        {
            Player player = ((Player) sender);
            if(command.getName().equals("hat"))
            {
                getHatData(player.getUniqueId()).open(player, false);
            }
            else if(command.getName().equals("hatshop"))
            {
                getHatData(player.getUniqueId()).open(player, true);
            }
        }
        else
        {
            sender.sendMessage(ChatColor.RED + "[Hats] You must be a player to use this command.");
        }
        return true;
    }

    /**
     * Does its work in the constructor: resolves the file in the data folder, optionally copies
     * the bundled resource when absent, and calls load only if the file then exists.
     */
    private abstract class Loader
    {
        public Loader(String fileName, boolean resource)
        {
            try
            {
                File file = new File(getDataFolder() + File.separator + fileName);
                // resource is true only for files shipped inside the plugin jar, since
                // saveResource copies from there.
                if(!file.exists() && resource)
                {
                    saveResource(fileName, false);
                }
                if(file.exists())
                {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                    load(config);
                }
            }
            catch(Exception ex)
            {
                Bukkit.getLogger().log(Level.SEVERE, "An unexpected exception occurred while attempting to load " + fileName +
                        "; some plugin features may not work correctly. Check to make sure the file uses syntax. Error details below.");
                ex.printStackTrace();
            }
        }

        /**
         * Called from the constructor, so implementations run before the Loader object is fully
         * constructed and should rely only on the passed config and outer-class state.
         */
        abstract void load(YamlConfiguration config);
    }
}
