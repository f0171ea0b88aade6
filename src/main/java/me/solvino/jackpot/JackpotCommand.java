/*
 * Handles the jackpot command for players only. With no arguments it shows the usage lines, "bet"
 * alone records the player in requestAmount and prompts for an amount, and "info" reports the time
 * left and the pot. "bet <amount>" parses the number and passes it to the shared Jackpot's bet,
 * which queues it. Every unmatched case, a missing permission or a non-player sender returns
 * false.
 */
package me.solvino.jackpot;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JackpotCommand implements CommandExecutor {

  Main plugin = Main.getMain();
  Messages msg = Messages.getInstance();

  /**
   * Accepts anything Double.parseDouble accepts, including negatives and values such as NaN; the
   * range check is left to Jackpot.bet.
   */
  boolean isDouble(String text) {
    try {
      Double.parseDouble(text);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (sender instanceof Player) {
      Player player = (Player) sender;
      if (args.length == 0) {
        List<String> usage = plugin.config.getStringList("message.usage");
        for (String s : usage) {
          msg.msg(player, s);
        }
        // Returning false also makes Bukkit show the command's registered usage.
        return false;
      } else if (args.length == 1) {
        if (args[0].equalsIgnoreCase("bet")) {
          if (player.hasPermission("jackpot.bet")) {
            // The name is only recorded here; bet and cancelBet remove it later.
            plugin.jackpot.requestAmount.add(player.getName());
            List<String> messages = plugin.config.getStringList("message.bet.requestamount");
            for (String s : messages) {
              msg.msg(player, s);
            }
            return true;
          }
        } else {
          if (args[0].equalsIgnoreCase("info")) {
            if (player.hasPermission("jackpot.info")) {
              List<String> messages = plugin.config.getStringList("message.info");
              for (String s : messages) {
                msg.msg(player,
                    s.replaceAll("%timeleft", String.valueOf(plugin.jackpot.currentTimeleft))
                        .replaceAll("%total", String.valueOf(plugin.jackpot.jackpot)));
              }
              return true;
            }
          }
        }
      } else if (args.length == 2) {
        if (args[0].equalsIgnoreCase("bet")) {
          if (player.hasPermission("jackpot.bet")) {
            if (isDouble(args[1])) {
              double bet = Double.parseDouble(args[1]);
              plugin.jackpot.bet(player, bet);
              return true;
            } else {
              msg.msg(player, plugin.config.getString("message.illegalbet"));
            }
          }
        }
      }
    }
    return false;
  }

}
