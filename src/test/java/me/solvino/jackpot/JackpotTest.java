/*
 * Exercises the Jackpot plugin end to end: each test starts a console-driven Server in a temporary
 * folder, feeds it lines such as "join alice 1000", "alice /jackpot bet 500" or "wait 65", and
 * checks the text those lines print, along with balances and files. Standard output goes into a
 * buffer for the whole test, and run clears that buffer first, so each call returns only what its
 * own lines printed, including player messages written as "name> text". Starting twice in one test
 * reuses the folder, so the second server reads the config.yml, signs.yml and world.yml the first
 * one left.
 */
package me.solvino.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the plugin as players do, on the stand-in server that loads it from plugin.yml.
 */
public class JackpotTest {
    /**
     * A new empty root for every test, so no test sees the config, signs or world files of
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    private Server server;

    @Before
    public void capture() {
        console = System.out;
        // From here on every System.out line from the server and the plugin lands in out, until
        // release.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void release() {
        // Put the real console back so output after the test is visible again.
        System.setOut(console);
    }

    /** Starts the server on the temporary folder, then runs the lines; returns what they print. */
    private String start(boolean vault, String... lines) throws Exception {
        // Builds a fresh server over the same folder on each call; its constructor makes it the
        // server Bukkit's static methods reach, and what it prints while loading and enabling the
        // plugin is dropped by run's reset.
        server = new Server(folder.getRoot(), vault);
        return run(lines);
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            // Lines run one by one in order; handle prints whatever a line throws, so the test
            // goes on and only its assertions fail.
            server.handle(line);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String file(String name) throws Exception {
        // The server keeps a plugin's files in plugins/NAME under its folder, and the plugin under
        // test is named Jackpot.
        return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/Jackpot/" + name).toPath()),
                StandardCharsets.UTF_8);
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
     * matches, and Pattern.quote makes "$" and "." literal: count("a$b$", "$") splits into "a",
     * "b", "" and gives 3 - 1 = 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void startWritesDefaultsOnlyOnFirstRun() throws Exception {
        // The first start finds no config and writes the defaults, whose countdown is 60.
        start(true, "join alice 1000");
        assertTrue(file("config.yml").contains("countdown: 60"));
        assertTrue(run("alice /jackpot bet 500").contains("You placed a bet for 500$."));

        File config = new File(folder.getRoot(), "plugins/Jackpot/config.yml");
        // Replacing the file with a countdown of 30 and starting again must leave it exactly as
        // written, so defaults are not written over an existing file.
        Files.write(config.toPath(), "jackpot:\n  countdown: 30\n".getBytes(StandardCharsets.UTF_8));
        start(true);
        assertEquals("jackpot:\n  countdown: 30\n", file("config.yml"));
    }

    @Test
    public void withoutVaultThePluginDisablesItself() throws Exception {
        // Without the economy service the plugin ends up disabled, so the command is answered by
        // PluginCommand's disabled check, not by the plugin.
        String log = start(false, "join alice 1000", "alice /jackpot");
        assertTrue(log.contains("Cannot run /jackpot: Jackpot is disabled"));
        assertFalse(server.getPluginManager().getPlugin("Jackpot").isEnabled());
    }

    @Test
    public void stopSavesSignsAndNextStartDrawsThem() throws Exception {
        // After stop, signs.yml holds the key world:1:64:1 (world name, then x:y:z of the sign);
        // the second start reloads the world and the sign, and one second of waiting lets the
        // plugin draw the total of the new 500 bet.
        start(true, "join admin", "op admin", "admin place 1 64 1 [Jackpot] total", "stop");
        assertTrue(file("signs.yml").contains("world:1:64:1"));
        start(true, "join alice 1000", "alice /jackpot bet 500", "wait 1");
        assertTrue(run("look 1 64 1").contains("JACKPOT: | 500 |"));
    }

    @Test
    public void jackpotWithoutArgumentShowsUsage() throws Exception {
        String log = start(true, "join alice 1000", "alice /jackpot");
        assertTrue(log.contains("alice> /jackpot bet [amount(optional)]\nalice> /jackpot info"));
    }

    @Test
    public void infoShowsTotalAndTimeLeft() throws Exception {
        start(true, "join alice 1000", "alice /jackpot bet 500", "wait 3");
        assertTrue(run("alice /jackpot info").contains("alice> Total: 500.0\nalice> Timeleft: 59"));
    }

    @Test
    public void betByCommandIsCheckedThenQueued() throws Exception {
        String log = start(true, "join alice 1000", "alice /jackpot bet 500");
        // The bet is answered at once with a sound and a title, each printed as a line to alice.
        assertTrue(log.contains("alice> [sound] ENTITY_PLAYER_LEVELUP\nalice> [title]  | You placed a bet for 500$."));
        assertTrue(run("alice /jackpot bet abc").contains("alice> Bet amount has to be a number."));
        // 100 is below the same bounds the bet sign shows, so the range check answers at once.
        assertTrue(run("alice /jackpot bet 100").contains("Bets can only be between 300 and 1000000000."));
        // A well-formed bet in range prints nothing when typed; it waits in the queue and meets
        // the balance check only when the queue is handled.
        assertEquals("", run("alice /jackpot bet 5000"));
        // Taking 600 behind the plugin's back leaves 400, too little for either queued bet (500 or
        // 5000); one second later the balance message appears and alice still has 400.
        Main.econ.withdrawPlayer(Bukkit.getPlayer("alice"), 600);
        assertTrue(run("wait 1", "balance alice").contains("Please double check your balance.\nalice has 400.0"));
    }

    @Test
    public void betByChatTakesTheNextLineOnly() throws Exception {
        // bob joins with no money only to receive chat, so broadcasts to him can be counted apart
        // from alice's own copies.
        String log = start(true, "join alice 1000", "join bob 0", "alice /jackpot bet");
        assertTrue(log.contains("alice> Write the amount of money you wish to bet."));
        // Of two identical chat lines the first is taken as the bet and kept out of chat, the
        // second is ordinary chat, so each text appears once.
        log = run("alice chat 400", "alice chat 400");
        assertEquals(1, count(log, "You placed a bet for 400$."));
        assertEquals(1, count(log, "bob> <alice> 400"));

        // Answering "no" to the prompt cancels the bet, and that line is not broadcast either.
        log = run("alice /jackpot bet", "alice chat no");
        assertTrue(log.contains("alice> You canceled your bet."));
        assertFalse(log.contains("<alice> no"));
    }

    @Test
    public void roundPaysTheWholePotToOneBettor() throws Exception {
        start(true, "join alice 1000", "join bob 1000", "alice /jackpot bet 500", "bob /jackpot bet 1000");
        // One second later both queued bets have entered the round and been withdrawn: 1000 - 500
        // leaves alice 500, 1000 - 1000 leaves bob 0.
        String log = run("wait 1", "balance alice", "balance bob");
        assertTrue(log.contains("alice> [title]  | You entered Jackpot round with 500.0$."));
        assertTrue(log.contains("alice has 500.0\nbob has 0.0"));
        // 65 seconds cover the 60-second countdown; every broadcast reaches both online players,
        // hence the counts of 2.
        log = run("wait 65", "balance alice", "balance bob");
        for (int second = 15; second > 0; second--) {
            assertEquals(2, count(log, "Jackpot will roll in " + second + " Seconds."));
        }
        assertEquals(2, count(log, " won 1500.0 with "));
        // The draw may go either way: alice ends with 500 + 1500 = 2000, or bob with 0 + 1500 =
        // 1500, and the winner hears the firework sound.
        assertTrue(log.contains("alice has 2000.0\nbob has 0.0") && log.contains("alice> [sound] ENTITY_FIREWORK_TWINKLE")
                || log.contains("alice has 500.0\nbob has 1500.0") && log.contains("bob> [sound] ENTITY_FIREWORK_TWINKLE"));
    }

    @Test
    public void fullTableCutsTheCountdownAndLaterBetsWait() throws Exception {
        start(true);
        for (int i = 1; i <= 6; i++) {
            run("join p" + i + " 1000", "p" + i + " /jackpot bet 500");
        }
        // One second later only five of the six bets enter; the player-count messages appear once
        // each, at 3 and at 5 players.
        String log = run("wait 1");
        assertEquals(5, count(log, "You entered Jackpot round"));
        assertEquals(1, count(log, "There are now 3 Players in the Jackpot."));
        assertEquals(1, count(log, "There are now 5 Players in the Jackpot."));
        // Within 19 more seconds, far short of the 60-second countdown, the round pays 5 × 500 =
        // 2500, seen by all six online players, and the sixth bet then enters the next round.
        log = run("wait 19");
        assertEquals(6, count(log, " won 2500.0 with "));
        assertEquals(1, count(log, "You entered Jackpot round"));
    }

    @Test
    public void signsShowTheRound() throws Exception {
        // An op places one sign of each kind, so every kind is drawn from the same round with
        // alice's single bet of 500.
        start(true, "join admin", "op admin", "join alice 1000", "admin place 1 64 1 [Jackpot] player1",
                "admin place 2 64 1 [Jackpot] bet", "admin place 3 64 1 [Jackpot] timer",
                "admin place 4 64 1 [Jackpot] total", "alice /jackpot bet 500", "wait 2");
        assertTrue(run("look 1 64 1").contains("| alice | 500 |"));
        // §r is the formatting reset code in front of the sign text.
        assertTrue(run("look 2 64 1").contains("[Jackpot] | §rBET HERE! | 1000000000 max bet | 300 min bet"));
        assertTrue(run("look 3 64 1").contains("§rWaiting | 60 |"));
        assertTrue(run("look 4 64 1").contains("JACKPOT: | 500 |"));
        run("wait 46");
        assertTrue(run("look 3 64 1").contains("§rIn Progress | 14 |"));
    }

    @Test
    public void betSignAsksForTheAmount() throws Exception {
        // Right-clicking the bet sign starts the same chat prompt as /jackpot bet without an
        // amount.
        String log = start(true, "join admin", "op admin", "join alice 1000", "admin place 1 64 1 [Jackpot] bet",
                "alice click 1 64 1", "alice chat 500");
        assertTrue(log.contains("alice> Write the amount of money you wish to bet."));
        assertTrue(log.contains("alice> [title]  | You placed a bet for 500$."));
    }

    @Test
    public void quitDropsAQueuedBetAndRefundsAnActiveOne() throws Exception {
        // alice's bet is active after the first wait; carol quits while her bet and bob's are
        // still queued, and alice quits only after bob's has entered.
        start(true, "join admin", "op admin", "admin place 1 64 1 [Jackpot] player1", "join alice 1000",
                "join bob 1000", "join carol 1000", "alice /jackpot bet 500", "wait 1", "bob /jackpot bet 500",
                "carol /jackpot bet 500", "carol quit", "wait 1", "alice quit", "wait 1");
        assertTrue(run("look 1 64 1").contains("| bob | 500 |"));
        String log = run("balance alice", "balance carol", "wait 65", "balance bob");
        // alice got her 500 back on quitting and carol's queued bet never took money, so both are
        // back at 1000.
        assertTrue(log.contains("alice has 1000.0\ncarol has 1000.0"));
        // bob is the only one left in the round, so he wins his own 500 at 100% and ends at 1000
        // again.
        assertTrue(log.contains("bob won 500.0 with 100.0% to win."));
        assertTrue(log.contains("bob has 1000.0"));
        assertTrue(run("bob /jackpot bet 500", "wait 1").contains("bob> [title]  | You entered Jackpot round"));

        // The only bettor quits in the last second: no one is drawn, and the next round still pays.
        log = start(true, "join dave 1000", "join erin 1000", "dave /jackpot bet 500", "wait 61", "dave quit",
                "wait 1", "erin /jackpot bet 500", "wait 70");
        assertTrue(log.contains("erin won 500.0 with 100.0% to win."));
    }

    @Test
    public void onlyAdminsRegisterAndBreakSigns() throws Exception {
        // bob is not an op, so his sign stays plain text and his break of admin's sign is
        // cancelled, leaving it to show a total of 0.
        start(true, "join admin", "op admin", "join bob 1000", "admin place 1 64 1 [Jackpot] total",
                "bob place 2 64 1 [Jackpot] total", "bob break 1 64 1", "wait 1");
        assertTrue(run("look 1 64 1").contains("JACKPOT: | 0 |"));
        assertTrue(run("look 2 64 1").contains("[Jackpot] | total |  | "));

        // Once admin has broken the sign, bob's plain sign on the same spot is left alone and stop
        // saves no entry for that position.
        run("admin break 1 64 1", "bob place 1 64 1 hello", "wait 1", "stop");
        assertTrue(run("look 1 64 1").contains("hello |"));
        assertFalse(file("signs.yml").contains("world:1:64:1"));
    }
}
