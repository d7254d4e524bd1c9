/*
 * Drives a signed-in player through the community menu, the lobby link and score submission
 * against a StandIn server on one port, with one host and server shared by tests that run in name
 * order. Each test starts where the last one left the game, so a test run alone can fail. A
 * Message listener collects the URLs the game asks the phone to open. playUntilScoreScreen plays a
 * round by reading game fields and pressing keys until the result screen. Stopping the server and
 * restarting it on the same port checks that an unsent score is kept and later sent before other
 * traffic.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/**
 * Sign-in, high scores, rating and recommendations for a registered user of an operator build (OPERATORCOMMUNITY SPR, the carrier
 * with every community row) against the entry-point stand-in: sign-in, high scores, rating,
 * recommendations, lobby, score submission, and an unsent score sent quietly later.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    static StandIn server;
    /**
     * The port is kept so restartServer can reopen a server where the already running host still
     * sends its requests.
     */
    static int port;
    static GameHost host;
    /**
     * Listener calls may come on another thread, and the tests read the list while it fills, hence
     * the copy-on-write list.
     */
    static final List<String> urls = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void boot() throws Exception {
        server = StandIn.start("Title A", "Title B");
        port = server.port();
        server.register(StandIn.USER, "ALICE");
        Message.addListener((level, title, text, e) -> {
            String tag = "following URL: ";
            if (text != null && text.contains(tag)) urls.add(text.substring(text.indexOf(tag) + tag.length()).trim());
        });
        host = GameHost.start(server.jad("SPR"));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null check covers a boot that failed before the server was assigned.
        if (server != null) server.stop();
    }

    static String last(List<String> l) {
        // An empty list gives null, so an assertion with no commands at all reports a mismatch
        // instead of throwing.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static String details() throws Exception {
        StringBuilder b = new StringBuilder();
        // The char rows of the details field are joined with single spaces into one string to
        // compare.
        for (char[] line : (char[][]) host.get("details")) b.append(b.length() > 0 ? " " : "").append(line);
        return b.toString();
    }

    /** From any title screen to the main menu. */
    static void toMainMenu() throws Exception {
        GameHost.await("main menu", 20000, () -> {
            // Fire is pressed once per poll until scene 5 shows menu 5, which passes any number of
            // title screens.
            if (host.scene() == 5 && host.menu() == 5) return true;
            host.key(-5);
            return false;
        });
    }

    static void toCommunityMenu() throws Exception {
        host.pick("Online");
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
    }

    /** Every contestant's vote goes to slot target (the player's own vote is cast after). */
    static void votes(int target) throws Exception {
        // slotData holds nine ints per contestant, and index 5 of each group is overwritten; with
        // target 2 and three contestants, d[5], d[14] and d[23] become 2.
        int[] d = (int[]) host.get("GameEngine.slotData");
        int n = (Integer) host.get("GameEngine.slotTotal");
        for (int i = 0; i < n; i++) d[i * 9 + 5] = target;
    }

    /**
     * Plays on until an online result screen (-3 sent, -4 not sent): the round clock is ended at
     * once with the debug code #0363, the votes go to slot voteFor, other screens are skipped with
     * the left soft key. Returns the screen reached.
     */
    static int playUntilScoreScreen(int voteFor) throws Exception {
        // Holds the page on which the clock code was last typed, so the code is typed once per
        // question page instead of on every poll.
        int clocked = -1;
        // The loop gives up after 150 seconds and reports the game screen it was on.
        long end = System.currentTimeMillis() + 150000;
        while (System.currentTimeMillis() < end) {
            // Any scene other than 8 is waited out without a key.
            if (host.scene() != 8) {
                Thread.sleep(100);
                continue;
            }
            int gameScreen = (Integer) host.get("gameScreen");
            int page = (Integer) host.get("currentPage");
            if (gameScreen == -3 || gameScreen == -4) return gameScreen;
            // Screen -2 is waited out, not skipped with a key.
            if (gameScreen == -2) {
                Thread.sleep(100);
            } else if (page == 0) {
                host.key(-5); // the contestant shown
            } else if (gameScreen == 2) {
                // Key codes 35, 48, 51, 54 and 51 are the characters '#', '0', '3', '6' and '3'.
                if (clocked != page) host.keys(35, 48, 51, 54, 51);
                clocked = page;
                Thread.sleep(100);
            } else if (gameScreen == 9 && ((boolean[]) host.get("votePages"))[page]) {
                votes(voteFor);
                host.key(-5);
            } else {
                host.key(-6);
            }
        }
        throw new AssertionError("no score screen; game screen " + host.get("gameScreen"));
    }

    static void newGame() throws Exception {
        host.pick("Play");
        GameHost.await("play menu", 5000, () -> host.menu() == 6);
        host.pick("New game");
        GameHost.await("game", 20000, () -> host.scene() == 8);
    }

    @Test
    public void a_knownUserIsWelcomedBackAndPlaysOnline() throws Exception {
        GameHost.await("sound prompt", 20000, () -> host.scene() == 5 && host.menu() == 1);
        host.key(-7);
        GameHost.await("welcome", 10000, () -> host.menu() == 28);
        // The lookup must be the last command: the server found the registered nickname, so no
        // registration follows.
        assertEquals("LookupUserProp", last(server.commands()));
        assertTrue(host.text(), host.text().contains("Welcome\n"));
        assertEquals("Play as ALICE", host.rowText());
        assertTrue(host.text().contains("Play offline"));
        host.key(-5);
        toMainMenu();
        assertFalse((Boolean) host.get("offlineMode"));
        assertTrue(host.text(), host.text().contains("Online\n"));
    }

    @Test
    public void b_highScoresShowEmptyTable() throws Exception {
        toCommunityMenu();
        // The whole screen text is compared, so the row order and the soft-key labels after the
        // rows are fixed.
        assertEquals("High scores\nRate this game\nRecommend\nLobby\nOK\nBack\nOnline\n", host.text());
        host.pick("High scores");
        GameHost.await("high-score table", 10000, () -> host.menu() == 39);
        assertEquals("getHighScore", last(server.commands()));
        assertTrue(host.text(), host.text().contains("No scores yet."));
        // With no scores in the table the details line reads "Not ranked.".
        assertEquals("Not ranked.", details());
        host.key(-7);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
    }

    @Test
    public void c_rateSendsTheChosenRating() throws Exception {
        host.pick("Rate this game");
        GameHost.await("rating list", 5000, () -> host.menu() == 35);
        host.pick("7");
        GameHost.await("rating sent", 10000, () -> host.menu() == 36);
        assertEquals("RATEGAME", last(server.commands()));
        // Asks the server for the rating it stored, so the test checks the value that arrived and
        // not only the command name.
        assertEquals(Integer.valueOf(7), server.call("rating", StandIn.USER, StandIn.GAME));
        assertTrue(host.text(), host.text().startsWith("Sent: 7\nOK\n"));
        host.key(-6);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
    }

    @Test
    public void d_recommendListsTheServersTitles() throws Exception {
        host.pick("Recommend");
        GameHost.await("recommendations", 10000, () -> host.menu() == 42);
        assertEquals("M7RecommendGame", last(server.commands()));
        assertTrue(host.text(), host.text().replaceAll("\\s+", " ").contains("Try: Title A,Title B"));
        host.key(-7);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
    }

    @Test
    public void e_lobbyAsksThePhoneToOpenThePortal() throws Exception {
        // The command count is taken first to prove the lobby goes to the phone as a URL and sends
        // nothing to the server.
        int sent = server.commands().size();
        host.pick("Lobby");
        GameHost.await("platform request", 5000, () -> !urls.isEmpty());
        // The lobby URL uses the server's port on localhost, so it follows the server the
        // descriptor named.
        assertEquals("http://localhost:" + port + "/lobby?game=twl3", urls.get(0));
        assertEquals(sent, server.commands().size());
        host.key(-7);
        GameHost.await("main menu", 5000, () -> host.menu() == 5);
    }

    @Test
    public void f_scoreIsSentAfterAnElimination() throws Exception {
        newGame();
        // All votes going to slot 1 is expected to end in an elimination with the score sent.
        assertEquals(-3, playUntilScoreScreen(1));
        List<?> scores = server.scores();
        assertEquals(1, scores.size());
        int score = (Integer) StandIn.part(scores.get(0), "score");
        // The sent score must equal the game's totalWinnings and be positive.
        assertEquals(host.get("totalWinnings"), score);
        assertTrue(score > 0);
        // won/lost/correct/wrong/banked/biggest/challenges/avatar/page, then 8 question ids
        assertTrue((String) StandIn.part(scores.get(0), "details"),
                ((String) StandIn.part(scores.get(0), "details")).matches("0/0/\\d+/\\d+/\\d+/0/0/\\d+/1(/\\d+){8}"));
        // One score on the server ranks 1 of 1.
        assertEquals("Score " + score + " saved. You are ranked 1 of 1.", host.get("hint"));
        // pendingScore -1 means no score is waiting to be sent.
        assertEquals(-1, host.get("pendingScore"));
        host.key(-6);
        // The left soft key leaves the result and goes on to page 2 of the same game.
        GameHost.await("next round", 5000, () -> (Integer) host.get("currentPage") == 2);
    }

    @Test
    public void g_scoreIsSentAtTheEndOfAGame() throws Exception {
        // Continues the game left on page 2; with votes to slot 0 it is expected to run to the
        // end, and the details then start 0/1.
        assertEquals(-3, playUntilScoreScreen(0));
        List<?> scores = server.scores();
        assertEquals(2, scores.size());
        int score = (Integer) StandIn.part(scores.get(1), "score");
        assertEquals(host.get("totalWinnings"), score);
        assertTrue(((String) StandIn.part(scores.get(1), "details")).matches("0/1/.*"));
        // The rank may be 1 or 2 because it depends on which of the two scores is larger.
        assertTrue((String) host.get("hint"), ((String) host.get("hint")).matches("Score " + score + " saved. You are ranked [12] of 2."));
        leaveGame();
    }

    @Test
    public void h_highScoresListBestFirstWithTheRank() throws Exception {
        List<?> scores = server.scores();
        int first = (Integer) StandIn.part(scores.get(0), "score");
        int second = (Integer) StandIn.part(scores.get(1), "score");
        toCommunityMenu();
        host.pick("High scores");
        GameHost.await("high-score table", 10000, () -> host.menu() == 39);
        // The text before "Back" lists the end-of-game score first, so the test expects it above
        // the elimination score.
        assertEquals("1. ALICE\n" + second + "\n2. ALICE\n" + first + "\n", host.text().substring(0, host.text().indexOf("Back\n")));
        assertEquals("Your rank: 1", details());
        host.key(-7);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
    }

    @Test
    public void i_serverDownShowsTheErrorScreens() throws Exception {
        // With the server stopped, each community action leads to its own error screen, left with
        // fire, the left soft key or the right soft key as below.
        server.stop();
        host.pick("High scores");
        GameHost.await("high-score error", 10000, () -> host.menu() == 38);
        assertTrue(host.text(), host.text().startsWith("Could not load scores.\n"));
        host.key(-5);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
        host.pick("Rate this game");
        GameHost.await("rating list", 5000, () -> host.menu() == 35);
        host.pick("7");
        GameHost.await("rating error", 10000, () -> host.menu() == 37);
        assertTrue(host.text(), host.text().startsWith("Could not send.\n"));
        host.key(-6);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
        host.pick("Recommend");
        GameHost.await("recommend error", 10000, () -> host.menu() == 43);
        assertTrue(host.text(), host.text().startsWith("Could not load.\n"));
        host.key(-7);
        GameHost.await("community menu", 5000, () -> host.menu() == 40);
        host.key(-7);
        GameHost.await("main menu", 5000, () -> host.menu() == 5);
    }

    /**
     * Static because JUnit makes a new instance for each test method, and k and m compare details
     * stored by an earlier test.
     */
    static String keptDetails;

    static void restartServer() throws Exception {
        // Opened on the old port, since the host keeps sending there; the new server starts with
        // no scores or commands.
        server = StandIn.start(port, "Title A", "Title B");
        server.register(StandIn.USER, "ALICE");
    }

    static void leaveGame() throws Exception {
        GameHost.await("main menu", 20000, () -> {
            if (host.scene() == 5 && host.menu() == 5) return true;
            // The left soft key is pressed on each poll until the main menu, passing result and
            // round screens.
            host.key(-6);
            return false;
        });
    }

    @Test
    public void j_scoreThatCannotBeSentIsKept() throws Exception {
        newGame();
        // The server stopped in i is still down, so the send fails and the result screen is -4.
        assertEquals(-4, playUntilScoreScreen(1));
        assertEquals("Could not send score.", host.get("hint"));
        assertEquals(host.get("totalWinnings"), host.get("pendingScore"));
        keptDetails = (String) host.get("pendingDetails");
        // Question ids may be negative, so each of the eight takes an optional minus sign.
        assertTrue(keptDetails, keptDetails.matches("0/1/\\d+/\\d+/\\d+/0/0/\\d+/1(/-?\\d+){8}"));
        host.key(-6);
        GameHost.await("next round", 5000, () -> (Integer) host.get("currentPage") == 2);
    }

    @Test
    public void k_keptScoreIsSentFirstWithTheNextScore() throws Exception {
        int kept = (Integer) host.get("pendingScore");
        restartServer();
        assertEquals(-3, playUntilScoreScreen(0));
        // The exact list proves two scores were sent one after the other with nothing between
        // them, the kept one first.
        assertEquals(List.of("REGISTERUSER", "addHighScore", "addHighScore"), server.commands());
        List<?> scores = server.scores();
        assertEquals(kept, StandIn.part(scores.get(0), "score"));
        assertEquals(keptDetails, StandIn.part(scores.get(0), "details"));
        int score = (Integer) StandIn.part(scores.get(1), "score");
        assertEquals(host.get("totalWinnings"), score);
        String details = (String) StandIn.part(scores.get(1), "details");
        // The kept round counts, so the second field is now 2 and the page field 2.
        assertTrue(details, details.matches("0/2/\\d+/\\d+/\\d+/0/0/\\d+/2(/-?\\d+){8}"));
        assertTrue((String) host.get("hint"), ((String) host.get("hint")).matches("Score " + score + " saved. You are ranked [12] of 2."));
        assertEquals(-1, host.get("pendingScore"));
        leaveGame();
    }

    @Test
    public void l_scoreThatCannotBeSentAtTheEndIsKept() throws Exception {
        // Stopped again so the end-of-game score also cannot be sent.
        server.stop();
        newGame();
        assertEquals(-4, playUntilScoreScreen(0));
        assertEquals("Could not send score.", host.get("hint"));
        assertEquals(host.get("totalWinnings"), host.get("pendingScore"));
        keptDetails = (String) host.get("pendingDetails");
        assertTrue(keptDetails, keptDetails.matches("0/3/.*"));
        leaveGame();
    }

    @Test
    public void m_keptScoreIsSentQuietlyBeforeTheNextTable() throws Exception {
        int kept = (Integer) host.get("pendingScore");
        restartServer();
        toCommunityMenu();
        host.pick("High scores");
        GameHost.await("high-score table", 10000, () -> host.menu() == 39);
        // addHighScore comes before getHighScore: the kept score is sent without being asked for,
        // before the table is loaded.
        assertEquals(List.of("REGISTERUSER", "addHighScore", "getHighScore"), server.commands());
        Object sent = server.scores().get(0);
        assertEquals(kept, StandIn.part(sent, "score"));
        assertEquals(keptDetails, StandIn.part(sent, "details"));
        // The restarted server knows only the kept score, so the table has exactly that row.
        assertEquals("1. ALICE\n" + kept + "\n", host.text().substring(0, host.text().indexOf("Back\n")));
        assertEquals("Your rank: 1", details());
        assertEquals(-1, host.get("pendingScore"));
    }
}
