// Stand-in for a player on the stand-in server, written for the Hats plugin: no body and no client;
// what the plugin sends to it is printed as "[NAME] text".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

class StandInPlayer implements Player
{
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final GameMode gameMode;
    final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new StandInInventory.OfPlayer();
    private Inventory top;

    StandInPlayer(StandInServer server, String name, GameMode gameMode)
    {
        this.server = server;
        this.name = name;
        this.gameMode = gameMode;
        // As an offline-mode server makes it: the same name gets the same UUID on every start.
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    String getName()
    {
        return name;
    }

    @Override
    public void sendMessage(String message)
    {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission)
    {
        return permissions.contains(permission);
    }

    @Override
    public UUID getUniqueId()
    {
        return uuid;
    }

    @Override
    public GameMode getGameMode()
    {
        return gameMode;
    }

    @Override
    public PlayerInventory getInventory()
    {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory)
    {
        closeInventory();
        top = inventory;
        return getOpenInventory();
    }

    @Override
    public void closeInventory()
    {
        if(top != null)
        {
            Inventory closed = top;
            top = null;
            server.callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    /**
     * Its top inventory is null while the player has none open.
     */
    @Override
    public InventoryView getOpenInventory()
    {
        return new InventoryView()
        {
            @Override
            public Inventory getTopInventory()
            {
                return top;
            }
        };
    }
}
