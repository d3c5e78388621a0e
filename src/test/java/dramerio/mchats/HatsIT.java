/*
 * Integration tests that load the plugin jar from target/hats.jar into a StandInServer rooted in a
 * temporary folder and drive it through console lines such as join, perm, money, click, shift and
 * show. Each test checks the printed text and the plugin's files under plugins/Hats. start writes
 * an optional hats.yml, clears the shared output buffer and loads the jar. run clears the buffer
 * again, so each assertion sees only what its own lines printed. The data folder survives a
 * restart within one test, and the save tests rely on that to check that bought hats are kept.
 */
package dramerio.mchats;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts target/hats.jar in the stand-in server and drives it with console lines.
 */
class HatsIT
{
    /**
     * JUnit gives each test a new directory, used as the server's root; every file the tests read
     * or write lives under plugins/Hats inside it.
     */
    @TempDir
    Path folder;
    /**
     * Holds the server from the latest start; run and stop use it, so every test calls start
     * before run.
     */
    private StandInServer server;
    /**
     * Every server a test starts prints into this one buffer, and start and run reset it first, so
     * each of them returns only the text of its own step.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * hatsYml null keeps the hats.yml in the data folder, or the default on first start. Returns
     * what the start printed.
     */
    private String start(String hatsYml, boolean vault, boolean economy) throws Exception
    {
        if(hatsYml != null)
        {
            write("hats.yml", hatsYml);
        }
        // The reset comes before the server is built so that the returned log holds only this
        // start's messages, including any SEVERE lines from enabling.
        output.reset();
        // The vault and economy flags decide whether Vault and an Economy are offered; turning
        // either off makes the plugin print its disable message.
        server = new StandInServer(folder.toFile(), new PrintStream(output, true), vault, economy);
        server.load(new File("target/hats.jar"));
        return output.toString();
    }

    /**
     * Most tests need a working plugin, so both Vault and an economy are present.
     */
    private String start(String hatsYml) throws Exception
    {
        return start(hatsYml, true, true);
    }

    /**
     * Lines run in order on the same server, so later lines see the effects of earlier ones, for
     * example join, then money, then a command.
     */
    private String run(String... lines)
    {
        output.reset();
        for(String line : lines)
        {
            server.run(line);
        }
        return output.toString();
    }

    /**
     * The directory is created first because it does not exist before the first start; writeString
     * replaces any earlier file of that name.
     */
    private void write(String file, String text) throws Exception
    {
        Files.createDirectories(folder.resolve("plugins/Hats"));
        Files.writeString(folder.resolve("plugins/Hats/" + file), text);
    }

    /**
     * Returns an empty string until the plugin writes the file, so the polling loop can call it
     * before the first save.
     */
    private String saveData() throws Exception
    {
        Path file = folder.resolve("plugins/Hats/save-data.yml");
        return Files.exists(file) ? Files.readString(file) : "";
    }

    /**
     * Each hat has a type and no cost key; for example, freeHats(2) gives "hat0: {type:
     * GLASS}\nhat1: {type: GLASS}\n".
     */
    private static String freeHats(int count)
    {
        StringBuilder yml = new StringBuilder();
        for(int i = 0; i < count; i++)
        {
            yml.append("hat").append(i).append(": {type: GLASS}\n");
        }
        return yml.toString();
    }

    /**
     * Builds a name-based UUID from "OfflinePlayer:" plus the name, the scheme Minecraft uses in
     * offline mode; this lets a test predict the keys in save-data.yml.
     */
    private static UUID uuid(String name)
    {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stops the server that the test started last.
     */
    @AfterEach
    void stop() throws Exception
    {
        server.stop();
    }

    @Test
    void startNeedsVaultAndAnEconomy() throws Exception
    {
        start(null);
        assertTrue(Files.exists(folder.resolve("plugins/Hats/hats.yml")));
        // With no hats.yml the plugin writes its default file, in which the pumpkin is free for
        // everyone.
        assertTrue(run("join alice", "alice /hat", "show alice").contains("sees HAT SElECTION MENU (1)"));
        server.stop();

        // Without Vault the plugin disables itself, so /hat then prints no [Hats] text at all.
        assertTrue(start(null, false, true).contains("[SEVERE] [Hats] Vault not found; plugin disabled."));
        assertFalse(run("join alice", "alice /hat").contains("[Hats]"));
        server.stop();

        assertTrue(start(null, true, false).contains("[SEVERE] [Hats] No economy plugin found; plugin disabled."));
        assertFalse(run("join alice", "alice /hat").contains("[Hats]"));
    }

    @Test
    void hatOpensTheHatsAPlayerHas() throws Exception
    {
        start(null);
        String alice = run("join alice", "alice /hat", "show alice");
        // Hats fill the menu from slot 9, the second row; the default Red Wool costs money and the
        // Glass Helmet needs a permission, so alice has neither.
        assertTrue(alice.contains("slot 9: PUMPKIN \"Pumpkin\""));
        assertFalse(alice.contains("Red Wool") || alice.contains("Glass Helmet"));
        assertTrue(run("join bob", "perm bob hats.glass", "bob /hat", "show bob").contains("Glass Helmet"));
        assertTrue(run("console /hat").contains("[console] [Hats] You must be a player to use this command."));
        server.stop();

        start("pricey: {type: DIRT, cost: 5}\n");
        // When the only hat costs money, /hat has nothing to list and prints the empty message
        // instead of opening a menu.
        assertTrue(run("join alice", "alice /hat").contains("[alice] [Hats] No entries to display."));
    }

    @Test
    void hatshopShowsLockedHatsAtThePlayersPrice() throws Exception
    {
        start(null);
        String alice = run("join alice", "alice /hatshop", "show alice");
        assertTrue(alice.contains("sees HAT BUY MENU (1), 27 slots"));
        // Red Wool costs 100, and bob's discount-cost permission shows it at 50.
        assertTrue(alice.contains("slot 9: WOOL \"Red Wool\" [ > Cost: 100]"));
        assertFalse(alice.contains("PUMPKIN"));
        assertTrue(run("join bob", "perm bob hats.red-wool.discount-cost", "bob /hatshop", "show bob").contains("[ > Cost: 50]"));
    }

    @Test
    void buyingTakesTheMoneyAndUnlocksTheHat() throws Exception
    {
        start(null);
        // alice's 120 covers the cost of 100, so clicking Red Wool in slot 9 opens the
        // confirmation.
        assertTrue(run("join alice", "money alice 120", "alice /hatshop", "click alice 9", "show alice").contains("sees CONFIRM PURCHASE"));
        // Slot 11 confirms; 120 - 100 leaves the balance of 20.0 checked below, and the bought hat
        // leaves the shop.
        String bought = run("click alice 11");
        assertTrue(bought.contains("[alice] [Hats] Purchase successful.") && !bought.contains("Purchase cancelled."));
        String alice = run("alice /hat", "show alice");
        assertTrue(alice.contains("Red Wool") && alice.contains("balance: 20.0"));
        assertTrue(run("alice /hatshop").contains("No entries to display."));

        run("join bob", "money bob 100", "bob /hatshop", "click bob 9");
        // Slot 15 cancels, and closing the confirmation cancels as well; neither takes the money,
        // so the balance stays at 100.0.
        assertTrue(run("click bob 15").contains("[bob] [Hats] Purchase cancelled."));
        run("bob /hatshop", "click bob 9");
        assertTrue(run("close bob").contains("[bob] [Hats] Purchase cancelled."));
        assertTrue(run("show bob").contains("balance: 100.0"));
        run("give bob DIRT 1", "bob /hatshop", "click bob 9");
        // While the menu is open, a shift-click on the player's own storage is cancelled, so the
        // DIRT stays in storage slot 0.
        String shifted = run("shift bob 0", "show bob");
        assertTrue(shifted.contains("click cancelled") && shifted.contains("storage 0: DIRT"));
    }

    @Test
    void selectingWearsTheHat() throws Exception
    {
        start(null);
        String alice = run("join alice", "alice /hat", "click alice 9", "show alice");
        // Selecting a hat closes the menu and puts the hat on the head, with "Hat Item" added
        // after its own lore.
        assertTrue(alice.contains("[alice] [Hats] Selected hat: \"pumpkin\"."));
        assertTrue(alice.contains("helmet: PUMPKIN \"Pumpkin\" [Free for everyone., Hat Item]"));
        assertTrue(alice.contains("alice has no inventory open"));

        String shifted = run("give alice DIRT 1", "alice /hat", "shift alice 0", "show alice");
        assertTrue(shifted.contains("click cancelled") && shifted.contains("storage 0: DIRT") && !shifted.contains("slot 10: DIRT"));
    }

    @Test
    void removingTakesTheHatOff() throws Exception
    {
        start(null);
        // Slot 1 is the remove button; with no hat worn it only reports that.
        assertTrue(run("join alice", "alice /hat", "click alice 1").contains("[alice] [Hats] You do not have an active hat."));
        run("alice /hat", "click alice 9");
        // In survival, a click on a helmet slot that holds a hat is cancelled, so the hat stays
        // on.
        String survival = run("click alice helmet", "show alice");
        assertTrue(survival.contains("click cancelled") && survival.contains("helmet: PUMPKIN"));
        String removed = run("alice /hat", "click alice 1", "show alice");
        assertTrue(removed.contains("[alice] [Hats] Hat removed.") && removed.contains("helmet: none"));

        // In creative, the same helmet click takes the hat off.
        String creative = run("join bob creative", "bob /hat", "click bob 9", "click bob helmet", "show bob");
        assertTrue(creative.contains("[bob] [Hats] Hat removed.") && creative.contains("helmet: none"));
    }

    @Test
    void pagingMovesBetweenPagesAndMenus() throws Exception
    {
        start(freeHats(40) + "pricey: {type: DIRT, cost: 5}\n");
        assertTrue(run("join alice", "alice /hat", "show alice").contains("sees HAT SElECTION MENU (1), 54 slots"));
        assertTrue(run("click alice 53", "show alice").contains("sees HAT SElECTION MENU (2), 27 slots"));
        assertTrue(run("click alice 18", "show alice").contains("sees HAT SElECTION MENU (1), 54 slots"));
        assertTrue(run("click alice 0", "show alice").contains("sees HAT BUY MENU (1), 27 slots"));
        assertTrue(run("click alice 0", "show alice").contains("sees HAT SElECTION MENU (1), 54 slots"));
    }

    @Test
    void stopClosesMenusAndKeepsBoughtHats() throws Exception
    {
        start(null);
        // The /hat menu is still open when stop runs, and the next assertion shows that stop
        // closed it.
        run("join alice", "money alice 100", "alice /hatshop", "click alice 9", "click alice 11", "alice /hat");
        server.stop();
        assertTrue(run("show alice").contains("alice has no inventory open"));
        // The data is stored under the player's UUID as a YAML list of the hat keys they bought.
        assertTrue(saveData().contains(uuid("alice") + ":\n  - red-wool"));

        start(null);
        assertTrue(run("join alice", "alice /hat", "show alice").contains("Red Wool"));
    }

    @Test
    void aPurchaseIsSavedAtOnce() throws Exception
    {
        start(null);
        run("join alice", "money alice 100", "alice /hatshop", "click alice 9", "click alice 11");
        // Polls up to 50 times at 100 ms, so the save has about 5 seconds to appear.
        for(int i = 0; i < 50 && !saveData().contains("red-wool"); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(saveData().contains(uuid("alice") + ":\n  - red-wool"));

        // There is no stop before this start, so Red Wool can only show if it was saved when it
        // was bought.
        start(null);
        assertTrue(run("join alice", "alice /hat", "show alice").contains("Red Wool"));
    }

    @Test
    void pagesHoldUpTo36HatsEach() throws Exception
    {
        start(freeHats(8));
        String eight = run("join alice", "alice /hat", "show alice");
        // Eight hats fit in one row, so the menu has 27 slots and no page signs.
        assertTrue(eight.contains("27 slots") && !eight.contains("SIGN"));
        server.stop();

        start(freeHats(36));
        String full = run("join alice", "alice /hat", "show alice");
        // Thirty-six hats fill four rows, which gives 54 slots and still no sign.
        assertTrue(full.contains("(1), 54 slots") && !full.contains("SIGN"));
        server.stop();

        // 80 hats split as 36 + 36 + 8: pages 1 and 2 have 54 slots, and page 3 has 27 slots.
        start(freeHats(80));
        String first = run("join alice", "alice /hat", "show alice");
        // Page 1 has only a next sign in slot 53, page 2 also has a previous sign in slot 45, and
        // page 3 has only a previous sign, in slot 18 of its smaller bottom row.
        assertTrue(first.contains("(1), 54 slots") && first.contains("slot 53: SIGN") && !first.contains("slot 45: SIGN"));
        String second = run("click alice 53", "show alice");
        assertTrue(second.contains("(2), 54 slots") && second.contains("slot 53: SIGN") && second.contains("slot 45: SIGN"));
        String last = run("click alice 53", "show alice");
        assertTrue(last.contains("(3), 27 slots") && last.contains("slot 18: SIGN") && !last.contains("slot 26: SIGN"));
    }

    @Test
    void pricesAndPermissionsDecideWhichHatsShow() throws Exception
    {
        // nodisc has no discount-cost, so alice's permission leaves it at 70; halfree's
        // discount-cost of 0 makes it free for her, which moves it from the shop to /hat.
        start("nodisc: {type: WOOL, cost: 70}\nhalfree: {type: DIRT, cost: 30, discount-cost: 0}\n"
                + "secret: {type: GLASS, cost: 10, permission-needed: true}\n");
        run("join alice", "perm alice hats.nodisc.discount-cost", "perm alice hats.halfree.discount-cost");
        String shop = run("alice /hatshop", "show alice");
        assertTrue(shop.contains("WOOL [ > Cost: 70]"));
        assertFalse(shop.contains(": DIRT") || shop.contains(": GLASS"));
        assertTrue(run("alice /hat", "show alice").contains("slot 9: DIRT"));

        // secret shows in the shop only with hats.secret; bob has no discount permission, so
        // halfree still costs him 30.
        String bob = run("join bob", "perm bob hats.secret", "bob /hatshop", "show bob");
        assertTrue(bob.contains("GLASS [ > Cost: 10]") && bob.contains("DIRT [ > Cost: 30]"));
    }

    @Test
    void buyingChecksTheMoneyAtBothClicks() throws Exception
    {
        start(null);
        // carl has no money, so his first click is refused and the menu closes.
        String poor = run("join carl", "carl /hatshop", "click carl 9", "show carl");
        assertTrue(poor.contains("[carl] [Hats] You do not have enough money to buy this item."));
        assertTrue(poor.contains("carl has no inventory open"));

        // The balance drops to 10 between the two clicks, so the confirm click checks again,
        // refuses and takes nothing.
        run("join alice", "money alice 100", "alice /hatshop", "click alice 9", "money alice 10");
        String late = run("click alice 11", "show alice");
        assertTrue(late.contains("[alice] [Hats] You can no longer afford this item."));
        assertTrue(late.contains("[alice] [Hats] Purchase cancelled.") && late.contains("balance: 10.0"));
        assertTrue(run("alice /hatshop", "show alice").contains("Red Wool"));
    }

    @Test
    void selectingReplacesAHatAndKeepsAPlainHelmet() throws Exception
    {
        start(null);
        String hats = run("join alice", "perm alice hats.glass", "alice /hat", "click alice 9", "alice /hat", "click alice 10", "show alice");
        // Replacing one hat with another puts the new hat in the helmet slot and adds nothing to
        // storage.
        assertTrue(hats.contains("Hat Item]\n") && !hats.contains("storage"));

        String plain = run("join bob", "helmet bob IRON_HELMET", "bob /hat", "click bob 9", "show bob");
        // A plain helmet that a hat replaces moves to the first empty storage slot.
        assertTrue(plain.contains("helmet: PUMPKIN") && plain.contains("storage 0: IRON_HELMET"));

        // With all 36 storage slots full of DIRT there is no room for the iron helmet, so the
        // selection is refused and the helmet stays on.
        String full = run("join carl", "helmet carl IRON_HELMET", "give carl DIRT 36", "carl /hat", "click carl 9", "show carl");
        assertTrue(full.contains("[carl] [Hats] You have no room in your inventory for this hat."));
        assertTrue(full.contains("helmet: IRON_HELMET") && !full.contains("storage 35: IRON_HELMET"));
    }

    @Test
    void loadingKeepsWhatCameBeforeAnError() throws Exception
    {
        // Each file has a bad entry between two good ones. Loading keeps what came before the
        // error, so alice's data and the first hat load, while bob's entry and the last hat do
        // not.
        write("save-data.yml", "user-data:\n  " + uuid("alice") + ": [first]\n  not-a-uuid: [first]\n  " + uuid("bob") + ": [first]\n");
        String log = start("first: {type: PUMPKIN, cost: 5}\nbroken: {type: NO_SUCH_TYPE}\nlast: {type: DIRT, cost: 5}\n");
        assertTrue(log.contains("[SEVERE] An unexpected exception occurred while attempting to load hats.yml"));
        assertTrue(log.contains("[SEVERE] An unexpected exception occurred while attempting to load save-data.yml"));
        assertTrue(run("join alice", "alice /hat", "show alice").contains("slot 9: PUMPKIN"));
        String bob = run("join bob", "bob /hat", "bob /hatshop", "show bob");
        // bob owns nothing that was loaded, so /hat shows no entries, and the shop lists the first
        // hat but not the last.
        assertTrue(bob.contains("No entries to display.") && bob.contains("PUMPKIN") && !bob.contains("DIRT"));
    }
}
