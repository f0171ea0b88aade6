/*
 * On enable, this plugin binds to a Vault economy, loads config.yml and signs.yml from the data
 * folder, registers the event listener and the jackpot command, and builds the Jackpot from the
 * countdown and bet limits in config. If no economy provider is found, the plugin disables itself
 * before any file is loaded. That leaves jackpot null, which is why onDisable checks it. Other
 * classes reach the plugin and the economy through the static main and econ fields, so main must
 * be set before anything that reads it is constructed.
 */
package me.solvino.jackpot;

import java.io.File;
import java.util.ArrayList;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    /**
     * Assigned only at the start of onEnable; getMain returns null before then.
     */
    private static Main main;
    public static Main getMain() {
        return main;
    }

    File configFile;
    public FileConfiguration config;
    File signFile;
    public FileConfiguration signConfig;

    Jackpot jackpot;
    /**
     * Public and static so other classes can charge and refund players; stays null unless
     * setupEconomy finds a provider.
     */
    public static Economy econ;

    @Override
    public void onEnable() {
        // Set first because PlayerListener reads Main.getMain() in a field initializer when
        // registerEvents below constructs it, and would otherwise store null.
        main = this;
        if (!setupEconomy() ) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Both files are read even when missing, in which case loadConfiguration yields an empty
        // configuration.
        configFile = new File(getDataFolder(), "config.yml");
        config = YamlConfiguration.loadConfiguration(configFile);
        signFile = new File(getDataFolder(), "signs.yml");
        signConfig = YamlConfiguration.loadConfiguration(signFile);
        // Defaults are written here only when config.yml did not exist, so an existing file is not
        // filled in with keys it lacks.
        if (!configFile.exists()) {
            loadConfig();
        }
        Bukkit.getPluginManager().registerEvents(new PlayerListener(), this);
        this.getCommand("jackpot").setExecutor(new JackpotCommand());
        // On first run these read the values loadConfig just wrote: countdown 60, min bet 300 and
        // max bet 1000000000.
        jackpot = new Jackpot(config.getInt("jackpot.countdown"), config.getInt("jackpot.min_bet"), config.getInt("jackpot.max_bet"));
    }

    @Override
    public void onDisable() {
        // Null when onEnable disabled the plugin for want of an economy.
        if (jackpot != null) {
            jackpot.saveSigns();
        }
    }

    private boolean setupEconomy() {
        // Vault must be installed and some plugin must have registered an Economy service; if
        // either is missing this returns false and onEnable disables the plugin.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        // A null provider also counts as failure through the return below.
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * Errors are printed to the console rather than thrown, so callers are not told of a failed
     * write.
     */
    public void saveConfigFile() {
        try {
            config.save(configFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveConfigFile, but for signs.yml.
     */
    public void saveSignFile() {
        try {
            signConfig.save(signFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each default, then copyDefaults(true) copies them into the live config before the
     * save, so config.yml is written with all these keys and later reads such as
     * getInt("jackpot.countdown") find them. Placeholders like %total and %timeleft are kept as
     * literal text here, and & marks color codes that PlayerListener translates for sign
     * templates.
     */
    public void loadConfig() {
        config.addDefault("jackpot.status.waiting", "&rWaiting");
        config.addDefault("jackpot.status.rolling", "&rIn Progress");

        config.addDefault("message.illegalbet", "Bet amount has to be a number.");

        ArrayList<String> info = new ArrayList<String>();
        info.add("Total: %total");
        info.add("Timeleft: %timeleft");
        config.addDefault("message.info", info);

        ArrayList<String> usage = new ArrayList<String>();
        usage.add("/jackpot bet [amount(optional)]");
        usage.add("/jackpot info");
        config.addDefault("message.usage", usage);

        config.addDefault("message.jackpot.milestone", "There are now %count Players in the Jackpot.");
        config.addDefault("message.jackpot.win", "%player won %jackpot with %chance% to win. Bet: %bet");
        config.addDefault("message.jackpot.cancelbet", "You canceled your bet.");
        config.addDefault("message.jackpot.betfailed.balance", "Your bet failed to finalize. Please double check your balance.");
        config.addDefault("message.jackpot.betfailed.betrange", "Your bet failed to finalize. Bets can only be between %min and %max.");
        config.addDefault("message.jackpot.betplaced", "You placed a bet for %bet$.");
        config.addDefault("message.jackpot.joined", "You entered Jackpot round with %bet$.");
        ArrayList<String> requestAmount = new ArrayList<String>();
        requestAmount.add("You've requested to join the Jackpot.");
        requestAmount.add("Write the amount of money you wish to bet.");
        requestAmount.add("Type anything not a number to abort the bet.");
        config.addDefault("message.bet.requestamount", requestAmount);
        config.addDefault("message.countdown", "Jackpot will roll in %timeleft Seconds.");
        ArrayList<String> timerSign = new ArrayList<String>();
        timerSign.add("&r<------->");
        timerSign.add("%status");
        timerSign.add("%timeleft");
        timerSign.add("&r<------->");
        config.addDefault("jackpot.sign.timer", timerSign);
        ArrayList<String> betSign = new ArrayList<String>();
        betSign.add("[Jackpot]");
        betSign.add("&rBET HERE!");
        betSign.add("%max max bet");
        betSign.add("%min min bet");
        config.addDefault("jackpot.sign.bet", betSign);
        ArrayList<String> playerSign = new ArrayList<String>();
        playerSign.add("&r<------->");
        playerSign.add("%player");
        playerSign.add("%bet");
        playerSign.add("&r<------->");
        // The five player sign roles share one template list.
        config.addDefault("jackpot.sign.player1", playerSign);
        config.addDefault("jackpot.sign.player2", playerSign);
        config.addDefault("jackpot.sign.player3", playerSign);
        config.addDefault("jackpot.sign.player4", playerSign);
        config.addDefault("jackpot.sign.player5", playerSign);
        ArrayList<String> totalSign = new ArrayList<String>();
        totalSign.add("&r<------->");
        totalSign.add("&rJACKPOT:");
        totalSign.add("%total");
        totalSign.add("&r<------->");
        config.addDefault("jackpot.sign.total", totalSign);
        config.addDefault("jackpot.countdown", 60);
        config.addDefault("jackpot.min_bet", 300);
        config.addDefault("jackpot.max_bet", 1000000000);
        config.addDefault("jackpot.sound.countdown", "ENTITY_PLAYER_LEVELUP");
        config.addDefault("jackpot.sound.bet", "ENTITY_PLAYER_LEVELUP");
        config.addDefault("jackpot.sound.win", "ENTITY_FIREWORK_TWINKLE");
        config.addDefault("jackpot.sound.lose", "ENTITY_WOLF_DEATH");
        config.options().copyDefaults(true);
        saveConfigFile();
        // signConfig has no defaults added, so this save writes whatever signs.yml already held,
        // which is nothing on first run.
        signConfig.options().copyDefaults(true);
        saveSignFile();
    }
}
