// Stand-in for Vault's EconomyResponse, written for the Hats plugin: what withdrawPlayer returns.
package net.milkbowl.vault.economy;

public class EconomyResponse
{
    public final double amount, balance;

    public EconomyResponse(double amount, double balance)
    {
        this.amount = amount;
        this.balance = balance;
    }
}
