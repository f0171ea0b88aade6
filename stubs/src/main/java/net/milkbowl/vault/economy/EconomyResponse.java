package net.milkbowl.vault.economy;

/**
 * Stand-in for Vault's answer to an economy transaction.
 */
public class EconomyResponse {
    private final boolean success;

    /**
     * Vault's also carries amount, balance and error.
     */
    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
