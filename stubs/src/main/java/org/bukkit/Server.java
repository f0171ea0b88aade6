package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server that hosts the plugin, driven by typed console lines. It loads
 * the plugin named by plugin.yml on the classpath, with Vault and an in-memory economy beside it
 * unless left out, and keeps one world (saved to world.yml at a stop), the players and the
 * scheduler. Not the real server.
 */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final Economy economy = new Economy();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Set<String> online = new LinkedHashSet<String>();
    private final Set<String> defaultPermissions = new HashSet<String>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

    /**
     * Plugins keep their files in folder/plugins/NAME.
     */
    @SuppressWarnings("unchecked")
    public Server(File folder, boolean withVault) throws Exception {
        this.folder = folder;
        Bukkit.setServer(this);
        world.load(new File(folder, "world.yml"));
        if (withVault) {
            JavaPlugin vault = new JavaPlugin() {
            };
            vault.init(this, "Vault", new File(folder, "plugins/Vault"), commands);
            pluginManager.enablePlugin(vault);
            servicesManager.register(Economy.class, economy);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        if (permissions != null) {
            for (Map.Entry<String, Map<String, Object>> permission : permissions.entrySet()) {
                if ("true".equals(String.valueOf(permission.getValue().get("default")))) {
                    defaultPermissions.add(permission.getKey());
                }
            }
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> declared = (Map<String, Object>) description.get("commands");
        if (declared != null) {
            for (String command : declared.keySet()) {
                commands.put(command, new PluginCommand(command, plugin));
            }
        }
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        pluginManager.enablePlugin(plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Null for a player who is not online.
     */
    public Player getPlayer(String name) {
        // Exact, case-sensitive lookup here; the real server's getPlayer also ignores case and
        // falls back to a name prefix.
        return online.contains(name) ? players.get(name) : null;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /**
     * Reaches only online players in this stub; the real server also sends a broadcast to the
     * console.
     */
    public int broadcastMessage(String message) {
        for (String name : online) {
            players.get(name).sendMessage(message);
        }
        return online.size();
    }

    /**
     * Runs one console line; what the plugin throws is printed with its stack trace.
     */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].equals("join")) {
                Player player = players.get(words[1]);
                if (player == null) {
                    player = new Player(words[1], new Location(world, 0, 64, 0), defaultPermissions);
                    players.put(words[1], player);
                }
                online.add(words[1]);
                if (words.length > 2) {
                    economy.depositPlayer(player, Double.parseDouble(words[2]));
                }
            } else if (words[0].equals("op")) {
                players.get(words[1]).setOp(true);
            } else if (words[0].equals("look")) {
                Sign sign = blockAt(words, 1).getState();
                System.out.println("sign " + words[1] + " " + words[2] + " " + words[3] + ": " + sign.getLine(0) + " | "
                        + sign.getLine(1) + " | " + sign.getLine(2) + " | " + sign.getLine(3));
            } else if (words[0].equals("balance")) {
                System.out.println(words[1] + " has " + economy.getBalance(players.get(words[1])));
            } else if (words[0].equals("wait")) {
                // The ticks run at once rather than in real time, at 20 ticks a second.
                scheduler.advance(20L * Long.parseLong(words[1]));
            } else if (words[0].equals("stop")) {
                pluginManager.disablePlugins();
                world.save(new File(folder, "world.yml"));
            } else if (getPlayer(words[0]) != null && words.length > 1) {
                act(getPlayer(words[0]), words, line.trim());
            } else if (!words[0].isEmpty()) {
                System.out.println("Unknown line: " + line);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void act(Player player, String[] words, String line) {
        if (words[1].startsWith("/")) {
            PluginCommand command = commands.get(words[1].substring(1));
            if (command == null) {
                player.sendMessage("Unknown command");
            } else {
                command.execute(player, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            }
        } else if (words[1].equals("chat")) {
            String[] parts = line.split("\\s+", 3);
            String message = parts.length > 2 ? parts[2] : "";
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                // Sends the typed text whatever listeners did to the event; the real server sends
                // the event's message, in its format, to its recipients.
                broadcastMessage("<" + player.getName() + "> " + message);
            }
        } else if (words[1].equals("place")) {
            Block block = blockAt(words, 2);
            block.setTypeId(63);
            String[] lines = {"", "", "", ""};
            for (int i = 5; i < words.length && i < 9; i++) {
                lines[i - 5] = words[i];
            }
            // Only SignChangeEvent fires here, with the lines given at once; on a real server
            // placing fires BlockPlaceEvent first, and SignChangeEvent comes when the player
            // finishes writing.
            SignChangeEvent event = new SignChangeEvent(block, player, lines);
            pluginManager.callEvent(event);
            Sign sign = block.getState();
            for (int i = 0; i < 4; i++) {
                sign.setLine(i, event.getLine(i));
            }
            sign.update();
        } else if (words[1].equals("click")) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, blockAt(words, 2)));
        } else if (words[1].equals("break")) {
            Block block = blockAt(words, 2);
            BlockBreakEvent event = new BlockBreakEvent(block, player);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                block.setTypeId(0);
            }
        } else if (words[1].equals("quit")) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            online.remove(player.getName());
        } else {
            System.out.println("Unknown line: " + line);
        }
    }

    private Block blockAt(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]),
                Integer.parseInt(words[from + 2]));
    }

    /**
     * The console: one action a line from standard input, echoed; "stop" or the end of input
     * disables the plugins and ends. With the argument --no-vault, Vault and the economy are left
     * out.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !Arrays.asList(args).contains("--no-vault"));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            System.out.println("> " + line);
            server.handle(line);
        }
        server.handle("stop");
    }
}
