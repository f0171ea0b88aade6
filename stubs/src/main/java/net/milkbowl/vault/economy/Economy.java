package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's Economy service together with the economy plugin behind it: balances by
 * player name, kept in memory.
 */
public class Economy {
    private final Map<String, Double> balances = new HashMap<String, Double>();

    public double getBalance(Player player) {
        Double balance = balances.get(player.getName());
        return balance == null ? 0 : balance;
    }

    /**
     * Fails, and changes nothing, when the balance does not cover the amount.
     */
    public EconomyResponse withdrawPlayer(Player player, double amount) {
        double balance = getBalance(player);
        if (balance < amount) {
            return new EconomyResponse(false);
        }
        balances.put(player.getName(), balance - amount);
        return new EconomyResponse(true);
    }

    public EconomyResponse depositPlayer(Player player, double amount) {
        balances.put(player.getName(), getBalance(player) + amount);
        return new EconomyResponse(true);
    }
}
