/*
 * Runs a single shared betting pot for up to five players, driven by three loops that each
 * reschedule themselves one second (20 ticks) later: checkJackpotQueue moves queued bets into the
 * pot, jackpotCountdown counts down and draws a winner, and updateSigns redraws the placed signs.
 * bet only validates and queues an amount, and the money is withdrawn later by addPlayerBet when
 * the queue is drained. A draw weights each player by their share of the pot, pays the whole pot
 * to the winner and resets all round state. Sign locations are loaded from and saved to the
 * plugin's sign config under "signs.<key>".
 */
package me.solvino.jackpot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

public class Jackpot {

	Main plugin = Main.getMain();
	Messages msg = Messages.getInstance();

	/**
	 * Seconds left as last set by the countdown task; shown on the timer sign and by the info
	 * command.
	 */
	int currentTimeleft;
	int basecountdown;
	Double jackpot;
	/**
	 * Set once the round enters its last 15 seconds (or fills up) and cleared after the draw; the
	 * timer sign picks its status text from it.
	 */
	boolean rolling = false;
	int minbet, maxbet;

	/**
	 * Number of accepted bets this round, capped at 5 by addPlayerBet and checkJackpotQueue; it
	 * must equal the number of join-order names at the head of players, because the draw starts
	 * indexing after them.
	 */
	int playerCount;

	HashMap<String, Double> playerBets = new HashMap<String, Double>();
	/**
	 * Bets that passed bet's checks but whose money has not been taken yet, keyed by player name;
	 * a second bet from the same player overwrites the first.
	 */
	HashMap<String, Double> jackpotQueue = new HashMap<String, Double>();
	/**
	 * Maps each sign key (player1 to player5, bet, total, timer) to location strings of the form
	 * world:x:y:z.
	 */
	HashMap<String, ArrayList<String>> signLocation = new HashMap<String, ArrayList<String>>();
	/**
	 * Holds names in join order, so index 0 to 4 feeds signs player1 to player5; during a draw it
	 * is also filled with weighted entries and then cleared.
	 */
	ArrayList<String> players = new ArrayList<String>();
	/**
	 * Names of players who ran the bet command without an amount; bet and cancelBet remove a name
	 * from it.
	 */
	ArrayList<String> requestAmount = new ArrayList<String>();

	// init jackpot stuff, set preferences etc
	public Jackpot(int countdown, int minbet, int maxbet) {
		basecountdown = countdown;
		currentTimeleft = countdown;
		this.minbet = minbet;
		this.maxbet = maxbet;
		jackpot = 0.0;
		playerCount = 0;

		// The three loops start here and keep rescheduling themselves. Signs are loaded before
		// updateSigns so its first pass already has locations.
		jackpotCountdown(basecountdown);
		checkJackpotQueue();
		loadSigns();
		updateSigns();
	}

	/**
	 * Accepts a bet only if the pot has fewer than 5 players, the player has no bet yet, the
	 * amount is within minbet to maxbet and the withdrawal succeeds. Every rejection drops the
	 * player's queued entry so the queue loop does not retry it each second.
	 */
	public boolean addPlayerBet(Player player, double bet) {
		// check if room in the jackpot
		if (playerCount < 5) {
			// check if player already in jackpot
			if (!playerBets.containsKey(player.getName())) {
				// check if within bet range
				if (bet >= minbet && bet <= maxbet) {

					// remove bet from player
					EconomyResponse r = Main.econ.withdrawPlayer(player, bet);
					if (r.transactionSuccess()) {
						playerCount++;
						// The milestone message goes only to the player whose bet makes the count
						// 3 or 5.
						if (playerCount == 3 || playerCount == 5) {
							msg.msg(player, plugin.config.getString("message.jackpot.milestone")
									.replaceAll("%count", String.valueOf(playerCount)));
						}
						playerBets.put(player.getName(), bet);
						players.add(player.getName());
						jackpot = jackpot + bet;
						player.playSound(player.getLocation(),
								Sound.valueOf(plugin.config.getString("jackpot.sound.bet")), 3, 0.5f);
						TitleAPI.sendTitle(player, 1, 20, 1, "", plugin.config.getString("message.jackpot.joined")
								.replaceAll("%bet", String.valueOf(bet)));
						return true;
					} else {
						msg.msg(player, plugin.config.getString("message.jackpot.betfailed.balance"));
						jackpotQueue.remove(player.getName());
						return false;
					}
				} else {
					msg.msg(player,
							plugin.config.getString("message.jackpot.betfailed.betrange")
									.replaceAll("%min", String.valueOf(minbet))
									.replaceAll("%max", String.valueOf(maxbet)));
					jackpotQueue.remove(player.getName());
					return false;
				}
			} else {
				jackpotQueue.remove(player.getName());
				return false;
			}
		} else {
			jackpotQueue.remove(player.getName());
			return false;
		}
	}

	// ticks the countdown once per second while players are in the jackpot,
	// otherwise waits for the first bet
	public void jackpotCountdown(final int countdown) {
		if (playerCount > 0) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					// Each scheduled run handles one second: countdown is the value from the
					// previous run, so a round of 60 shows 59, 58 and so on.
					int timeleft = countdown;
					timeleft--;
					currentTimeleft = timeleft;
					if (timeleft > 15) {
						// in time until match starts
						if (playerCount >= 5) {
							// we have max players (reduce timer to 15 seconds)
							timeleft = 15;
							rolling = true;
							jackpotCountdown(timeleft);
						} else {
							jackpotCountdown(timeleft);
						}
					} else if (timeleft <= 15 && timeleft > 0) {
						// match about to start
						rolling = true;
						msg.broadcast(plugin.config.getString("message.countdown").replaceAll("%timeleft",
								String.valueOf(timeleft)));
						for (String s : players) {
							Player p = Bukkit.getPlayer(s);
							p.playSound(p.getLocation(),
									Sound.valueOf(plugin.config.getString("jackpot.sound.countdown")), 3, 0.5f);
						}
						jackpotCountdown(timeleft);
						return;
					} else {
						// match should start, unless the last bettor left in the final second
						if (timeleft <= 0 && playerCount > 0) {
							// add entries for each player weighted by their share of the pot
							for (String key : playerBets.keySet()) {
								double bet = playerBets.get(key);
								// Entries per player are their percentage of the pot, truncated:
								// with bets 30 and 70 in a pot of 100 they get 30 and 70 entries,
								// and a one-third share gets 33.
								int rolls = (int) (bet / jackpot * 100);
								for (int i = 0; i < rolls; i++) {
									players.add(key);
								}
							}
							// pick winner among the weighted entries, after the join-order names
							int winningRoll = randInt(playerCount, players.size() - 1);
							String winner = players.get(winningRoll);
							double winningBet = playerBets.get(winner);
							double winningChance = (winningBet / jackpot) * 100;
							win(winner, winningBet, winningChance, jackpot);
							for (String s : playerBets.keySet()) {
								Player p = Bukkit.getPlayer(s);
								if (winner.equalsIgnoreCase(s)) {
									p.playSound(p.getLocation(),
											Sound.valueOf(plugin.config.getString("jackpot.sound.win")), 3, 0.5f);
								} else {
									p.playSound(p.getLocation(),
											Sound.valueOf(plugin.config.getString("jackpot.sound.lose")), 3, 0.5f);
								}
							}
							// Round state is reset in the same run as the draw, so signs and the
							// info command never see the weighted entries.
							playerBets.clear();
							players.clear();
							jackpot = 0.0;
							playerCount = 0;
							rolling = false;
							currentTimeleft = basecountdown;
							jackpotCountdown(basecountdown);
							return;
						} else {
							jackpotCountdown(timeleft);
						}
					}
				}
			}, 20L);
		} else {
			// With no players the countdown idles, restarting from basecountdown every second, so
			// a round's clock starts only after the first bet.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					jackpotCountdown(basecountdown);
				}
			}, 20L);
		}
	}

	/**
	 * Pays the whole pot to the winner; winningChance is the percentage share, for example 30 of
	 * 100 gives 30.0.
	 */
	public void win(String winner, double winningBet, double winningChance, double jackpot) {
		Player player = Bukkit.getPlayer(winner);
		EconomyResponse r = Main.econ.depositPlayer(player, jackpot);
		if (r.transactionSuccess()) {
			msg.broadcast(plugin.config.getString("message.jackpot.win").replaceAll("%player", player.getName())
					.replaceAll("%bet", String.valueOf(winningBet))
					.replaceAll("%chance", String.valueOf(winningChance))
					.replaceAll("%jackpot", String.valueOf(jackpot)));
		} else {
			msg.msg(player,
					"&4&bERROR:&r&4 There was a problem wiring you the money, please screenshot your win and talk to an administrator.");
		}
	}

	public int randInt(int min, int max) {
		Random rand = new Random();
		// Returns a value from min to max inclusive; for min 2 and max 101 nextInt(100) gives 0 to
		// 99, then 2 is added.
		return rand.nextInt((max - min) + 1) + min;
	}

	public void checkJackpotQueue() {
		// A full pot skips draining, so queued bets wait for the next round instead of being
		// rejected.
		if (playerCount < 5) {
			// iterate over a copy since entries are removed while looping
			for (String key : new ArrayList<String>(jackpotQueue.keySet())) {
				double bet = jackpotQueue.get(key);
				// A bet typed in chat can be queued after its player quit; that entry is dropped.
				Player player = Bukkit.getPlayerExact(key);
				if (player == null) {
					jackpotQueue.remove(key);
				} else if (addPlayerBet(player, bet)) {
					// A failed addPlayerBet has already removed the entry itself.
					jackpotQueue.remove(key);
					if (playerCount >= 5) {
						break;
					}
				}
			}
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				checkJackpotQueue();
			}
		}, 20L);
	}

	public void updateSigns() {
		for (String key : signLocation.keySet()) {
			ArrayList<String> locations = signLocation.get(key);
			for (String location : locations) {
				Location loc = stringToLoc(location);
				// Each location is rewritten every second; only blocks whose type id is one of the
				// three listed are treated as signs.
				if (loc.getBlock() != null) {
					Block block = loc.getBlock();
					if (block.getTypeId() == 63 || block.getTypeId() == 68 || block.getTypeId() == 323) {
						Sign sign = (Sign) block.getState();
						if (sign != null) {
							if (key.equalsIgnoreCase("player1")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.player1");
								// Config lines are written to sign lines in order starting at 0.
								int i = 0;
								for (String s : lines) {
									if (!playerBets.isEmpty()) {
										try {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", players.get(0)).replaceAll("%bet",
															String.valueOf(playerBets.get(players.get(0)).intValue()))));
										} catch (IndexOutOfBoundsException e) {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s
													.replaceAll("%player", "").replaceAll("%bet", String.valueOf(0))));
										}
									} else {
										sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s.replaceAll("%player", "")
												.replaceAll("%bet", String.valueOf(0))));
									}
									i++;
								}
							} else if (key.equalsIgnoreCase("player2")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.player2");
								int i = 0;
								for (String s : lines) {
									if (!playerBets.isEmpty()) {
										try {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", players.get(1)).replaceAll("%bet",
															String.valueOf(playerBets.get(players.get(1)).intValue()))));
										} catch (IndexOutOfBoundsException e) {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s
													.replaceAll("%player", "").replaceAll("%bet", String.valueOf(0))));
										}
									} else {
										sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s.replaceAll("%player", "")
												.replaceAll("%bet", String.valueOf(0))));
									}
									i++;
								}
							} else if (key.equalsIgnoreCase("player3")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.player3");
								int i = 0;
								for (String s : lines) {
									if (!playerBets.isEmpty()) {
										try {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", players.get(2)).replaceAll("%bet",
															String.valueOf(playerBets.get(players.get(2)).intValue()))));
										} catch (IndexOutOfBoundsException e) {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", "").replaceAll("%bet", String.valueOf(0))));
										}
									} else {
										sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s.replaceAll("%player", "")
												.replaceAll("%bet", String.valueOf(0))));
									}
									i++;
								}
							} else if (key.equalsIgnoreCase("player4")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.player4");
								int i = 0;
								for (String s : lines) {
									if (!playerBets.isEmpty()) {
										try {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", players.get(3)).replaceAll("%bet",
															String.valueOf(playerBets.get(players.get(3)).intValue()))));
										} catch (IndexOutOfBoundsException e) {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", "").replaceAll("%bet", String.valueOf(0))));
										}
									} else {
										sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s.replaceAll("%player", "")
												.replaceAll("%bet", String.valueOf(0))));
									}
									i++;
								}
							} else if (key.equalsIgnoreCase("player5")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.player5");
								int i = 0;
								for (String s : lines) {
									if (!playerBets.isEmpty()) {
										try {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", players.get(4)).replaceAll("%bet",
															String.valueOf(playerBets.get(players.get(4)).intValue()))));
										} catch (IndexOutOfBoundsException e) {
											sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%player", "").replaceAll("%bet", String.valueOf(0))));
										}
									} else {
										sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s.replaceAll("%player", "")
												.replaceAll("%bet", String.valueOf(0))));
									}
									i++;
								}
							} else if (key.equalsIgnoreCase("bet")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.bet");
								int i = 0;
								for (String s : lines) {
									sign.setLine(i, ChatColor.translateAlternateColorCodes('&', s.replaceAll("%max", String.valueOf(maxbet))
											.replaceAll("%min", String.valueOf(minbet))));
									i++;
								}
							} else if (key.equalsIgnoreCase("total")) {
								List<String> lines = plugin.config.getStringList("jackpot.sign.total");
								int i = 0;
								for (String s : lines) {
									sign.setLine(i, ChatColor.translateAlternateColorCodes('&',
											s.replaceAll("%total", String.valueOf(jackpot.intValue()))));
									i++;
								}
							} else if (key.equalsIgnoreCase("timer")) {
								String status = "";
								if (rolling) {
									status = plugin.config.getString("jackpot.status.rolling");
								} else {
									status = plugin.config.getString("jackpot.status.waiting");
								}
								List<String> lines = plugin.config.getStringList("jackpot.sign.timer");
								int i = 0;
								for (String s : lines) {
									sign.setLine(i,
											ChatColor.translateAlternateColorCodes('&',
													s.replaceAll("%timeleft", String.valueOf(currentTimeleft))
															.replaceAll("%status", status)));
									i++;
								}
							}
						}
						sign.update();
					} else {
						// Removing from the list being iterated would break the loop, so the inner
						// loop stops here; the key's remaining locations are handled on the next
						// pass.
						removeFromSignList(location, key, locations);
						break;
					}
				}
			}
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				updateSigns();
			}
		}, 20L);
	}

	public void removeFromSignList(String location, String key, ArrayList<String> locations) {
		// The list is changed in place, so the put stores the same list again under its key.
		locations.remove(location);
		signLocation.put(key, locations);
	}

	public Location stringToLoc(String location) {
		// Expects world:x:y:z, with the world name at index 0 and the coordinates at indices 1 to
		// 3.
		double x = Double.parseDouble(location.split(":")[1]);
		double y = Double.parseDouble(location.split(":")[2]);
		double z = Double.parseDouble(location.split(":")[3]);
		World world = Bukkit.getWorld(location.split(":")[0]);
		return new Location(world, x, y, z);
	}

	/**
	 * Only checks balance and range and queues the amount; no money moves here. If the balance is
	 * too low, no message is sent.
	 */
	public void bet(Player player, double amount) {
		requestAmount.remove(player.getName());
		// check player's balance
		double bal = Main.econ.getBalance(player);
		if (bal >= amount) {
			if (amount >= minbet && amount <= maxbet) {
				// added to jackpot queue
				player.playSound(player.getLocation(),
						Sound.valueOf(plugin.config.getString("jackpot.sound.bet")), 3, 0.5f);
				TitleAPI.sendTitle(player, 1, 20, 1, "", plugin.config.getString("message.jackpot.betplaced")
						.replaceAll("%bet", String.valueOf((int) amount)));
				jackpotQueue.put(player.getName(), amount);
			} else {
				// bet not within preset range
				msg.msg(player, plugin.config.getString("message.jackpot.betfailed.betrange")
						.replaceAll("%min", String.valueOf(minbet)).replaceAll("%max", String.valueOf(maxbet)));
			}
		}
	}

	public void cancelBet(Player player) {
		requestAmount.remove(player.getName());
		msg.msg(player, plugin.config.getString("message.jackpot.cancelbet"));
	}

	public void saveSigns() {
		// Writes each key's list and saves the file after every key.
		for (String key : signLocation.keySet()) {
			plugin.signConfig.set("signs." + key, signLocation.get(key));
			plugin.saveSignFile();
		}
	}

	/**
	 * All eight keys are always put in the map, with an empty list when none are stored, so
	 * updateSigns and saveSigns see every key.
	 */
	public void loadSigns() {
		ArrayList<String> player1 = (ArrayList<String>) plugin.signConfig.getStringList("signs.player1");
		ArrayList<String> player2 = (ArrayList<String>) plugin.signConfig.getStringList("signs.player2");
		ArrayList<String> player3 = (ArrayList<String>) plugin.signConfig.getStringList("signs.player3");
		ArrayList<String> player4 = (ArrayList<String>) plugin.signConfig.getStringList("signs.player4");
		ArrayList<String> player5 = (ArrayList<String>) plugin.signConfig.getStringList("signs.player5");
		ArrayList<String> bet = (ArrayList<String>) plugin.signConfig.getStringList("signs.bet");
		ArrayList<String> total = (ArrayList<String>) plugin.signConfig.getStringList("signs.total");
		ArrayList<String> timer = (ArrayList<String>) plugin.signConfig.getStringList("signs.timer");

		signLocation.put("player1", player1);
		signLocation.put("player2", player2);
		signLocation.put("player3", player3);
		signLocation.put("player4", player4);
		signLocation.put("player5", player5);
		signLocation.put("bet", bet);
		signLocation.put("total", total);
		signLocation.put("timer", timer);
	}
}
