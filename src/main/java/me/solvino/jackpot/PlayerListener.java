/*
 * In-world signs become jackpot displays and bet buttons, typed bet amounts are taken from chat,
 * and a quitting player's bet is undone. Each handler identifies a block by a string world:x:y:z
 * and looks it up in plugin.jackpot.signLocation, a map from a role name (player1 to player5, bet,
 * total, timer) to the list of positions registered for that role. onSignChange adds positions,
 * onBlockBreak removes them and onPlayerInteract checks the bet role. A click there puts the
 * player's name in requestAmount, after which onPlayerChat treats their next chat line as a bet
 * amount. All game state lives on the plugin's Jackpot object.
 */
package me.solvino.jackpot;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    /**
     * Built when the class is first initialized, which happens during onEnable's new
     * PlayerListener(), so Main.getMain() is already set. This is a separate object from the one
     * registered for events.
     */
    private static PlayerListener instance = new PlayerListener();

    public static PlayerListener getInstance() {
        return instance;
    }

    /**
     * Captured once at construction. The handlers reach plugin.jackpot only at event time, because
     * Main creates the Jackpot after registering this listener.
     */
    Main plugin = Main.getMain();
    Messages msg = Messages.getInstance();

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        // If sign used is the jackpot command sign
        if (event.getLine(0).equalsIgnoreCase("[Jackpot]")) {
            Location loc = event.getBlock().getLocation();
            // Key format world:x:y:z; for example, a sign in world "world" at 10, 64, -5 becomes
            // "world:10:64:-5". onPlayerInteract and onBlockBreak build the same string to match
            // it.
            String location = loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
            // Without jackpot.admin nothing is registered and the sign keeps the text the player
            // wrote.
            if (player.hasPermission("jackpot.admin")) {
                // The second sign line (index 1) picks the role, case-insensitively. Each branch
                // appends this position to the role's list, creating the list on first use, then
                // overwrites the sign's lines with that role's config template, translating &
                // codes so "&rWaiting" becomes the reset code followed by Waiting.
                if (event.getLine(1).equalsIgnoreCase("player1")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("player1");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    // Appends without checking for an existing entry, so one position can appear
                    // more than once in a role's list.
                    locations.add(location);
                    plugin.jackpot.signLocation.put("player1", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.player1");
                    // Template line i goes to sign line i; a template shorter than four lines
                    // leaves the remaining sign lines as typed.
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("player2")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("player2");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("player2", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.player2");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("player3")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("player3");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("player3", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.player3");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("player4")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("player4");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("player4", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.player4");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("player5")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("player5");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("player5", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.player5");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("bet")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("bet");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("bet", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.bet");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("total")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("total");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("total", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.total");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                if (event.getLine(1).equalsIgnoreCase("timer")) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("timer");
                    if (locations == null) {
                        locations = new ArrayList<String>();
                    }
                    locations.add(location);
                    plugin.jackpot.signLocation.put("timer", locations);
                    List<String> lines = plugin.config.getStringList("jackpot.sign.timer");
                    int i = 0;
                    for (String s : lines) {
                        event.setLine(i, ChatColor.translateAlternateColorCodes('&', s));
                        i++;
                    }
                    return;
                }
                // An unknown role leaves the sign as typed and stores no position.
                return;
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();
            if (block.getTypeId() == 63 || block.getTypeId() == 68 || block.getTypeId() == 323) {
                Player player = event.getPlayer();
                if (player.hasPermission("jackpot.bet")) {
                    Location loc = block.getLocation();
                    String location = loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
                    ArrayList<String> locations = plugin.jackpot.signLocation.get("bet");
                    // Only positions registered under bet start a bet; signs of other roles do
                    // nothing on click. A null list means no bet sign has been registered yet.
                    if (locations != null && locations.contains(location)) {
                        // Sends 25 empty chat lines before the prompt.
                        for (int i = 0; i < 25; i++) {
                            player.sendMessage("");
                        }
                        // Marks the player as waiting for an amount, which onPlayerChat checks on
                        // their next chat message.
                        plugin.jackpot.requestAmount.add(player.getName());
                        List<String> messages = plugin.config.getStringList("message.bet.requestamount");
                        for (String s : messages) {
                            msg.msg(player, s);
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Messages already cancelled by another listener are ignored, so they are not read as
        // bets.
        if (!event.isCancelled()) {
            Player player = event.getPlayer();
            if (plugin.jackpot.requestAmount.contains(player.getName())) {
                String message = event.getMessage();
                // Cancelled so the typed amount or abort text is not broadcast to chat.
                event.setCancelled(true);
                // Any text Double.parseDouble accepts counts as a number: "250" gives 250.0 and
                // "1e3" gives 1000.0, while anything else, such as "no", cancels the bet.
                if (isDouble(message) || isInteger(message)) {
                    double amount = Double.parseDouble(message);
                    // AsyncPlayerChatEvent may be delivered off the main server thread, in which
                    // case bet and cancelBet run on that thread.
                    plugin.jackpot.bet(player, amount);
                } else {
                    plugin.jackpot.cancelBet(player);
                }
            }
        }
    }

    /**
     * True when Double.parseDouble accepts the string; that parser trims surrounding whitespace,
     * so " 50 " counts.
     */
    boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True only for a base-10 int such as "300", not "300.5".
     */
    boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }

    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Dropping a queued player from jackpotQueue touches no money.
        if (plugin.jackpot.jackpotQueue.containsKey(player.getName())) {
            plugin.jackpot.jackpotQueue.remove(player.getName());
        }
        // An active bet is undone in order: the entry and the name in the join order are removed,
        // the player count is decremented, the bet is subtracted from the pot, and then the stake
        // is deposited back.
        if (plugin.jackpot.playerBets.containsKey(player.getName())) {
            double bet = plugin.jackpot.playerBets.get(player.getName());
            // Remove the betting data
            plugin.jackpot.playerBets.remove(player.getName());
            plugin.jackpot.players.remove(player.getName());
            plugin.jackpot.playerCount--;
            // For example, a pot of 1500 holding a 500 bet drops to 1000.
            plugin.jackpot.jackpot -= bet;
            // Give the player back the amount they bet
            Main.econ.depositPlayer(player, bet);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        // Breaks already cancelled elsewhere are skipped, so positions stay registered for blocks
        // that remain in place.
        if (!event.isCancelled()) {
            if (block.getTypeId() == 63 || block.getTypeId() == 68 || block.getTypeId() == 323) {
                Location loc = block.getLocation();
                String location = loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
                // Every role is checked, since one position can be registered under several roles.
                for (String key : plugin.jackpot.signLocation.keySet()) {
                    ArrayList<String> locations = plugin.jackpot.signLocation.get(key);
                    if (locations.contains(location)) {
                        if (player.hasPermission("jackpot.admin")) {
                            // ArrayList.remove(Object) drops only the first matching entry, so a
                            // position added twice stays registered once.
                            locations.remove(location);
                            plugin.jackpot.signLocation.put(key, locations);
                        } else {
                            // Players without jackpot.admin cannot break a registered sign; the
                            // break is cancelled and the list is left unchanged.
                            event.setCancelled(true);
                        }
                    }
                }
            }
        }
    }
}
