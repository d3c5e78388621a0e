// Stand-in for Vault's Economy, written for the Hats plugin: the two members it calls. The stand-in
// server registers an in-memory one.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy
{
    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
