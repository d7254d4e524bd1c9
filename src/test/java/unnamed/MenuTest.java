package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus, options, statistics, awards, help, about, exit, interruption and persistence, with the plain descriptor: a player's keys from the
 * sound prompt through every menu to Exit, then a new start of the MIDlet in the same emulator and
 * record store. The tests run in name order and each continues where the previous one left off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The MIDP key codes the emulator sends for the game and soft keys.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameHost host;
    /**
     * Keys are table * 1000 + text id: id 12 of T1 is 1012.
     */
    static Map<Integer, String> en = new HashMap<>();
    /** The statistics screen as shown before Exit, compared after the new start. */
    static String statsBeforeExit;

    @BeforeClass
    public static void boot() throws Exception {
        int table = -1;
        // Relative path: tests must run from the project root.
        for (String line : Files.readAllLines(Paths.get("tools/EN.txt"))) {
            // Each "# T" header starts the next table; table is -1 until the first one.
            if (line.startsWith("# T")) table++;
            if (line.startsWith("#") || line.isEmpty()) continue;
            int sp = line.indexOf(' ');
            // A literal \n in the file becomes a line break.
            en.put(table * 1000 + Integer.parseInt(line.substring(0, sp)), line.substring(sp + 1).replace("\\n", "\n"));
        }
        host = GameHost.start(GameHost.OFFLINE);
    }

    /** Text i of string table T0 (commandLabels) or T1 (menuTexts), from tools/EN.txt. */
    static String t0(int i) {
        return en.get(i);
    }

    static String t1(int i) {
        return en.get(1000 + i);
    }

    /** Whitespace-normalised: menus break texts into lines to fit the screen. */
    static String flat(String s) {
        return s.replaceAll("\\s+", " ").trim();
    }

    static String join(char[][] lines) {
        StringBuilder b = new StringBuilder();
        if (lines != null) for (char[] l : lines) b.append(b.length() > 0 ? " " : "").append(l);
        return b.toString();
    }

    /** The title of the current menu or text box (its lines joined). */
    static String title() throws Exception {
        Object menu = host.get("activeMenu");
        return join((char[][]) menu.getClass().getMethod("getLabels").invoke(menu));
    }

    /** The rows of the current menu (a text box has one), each with its lines joined. */
    static List<String> rows() throws Exception {
        Object menu = host.get("activeMenu");
        List<String> rows = new java.util.ArrayList<>();
        for (char[][] page : (char[][][]) menu.getClass().getMethod("getPages").invoke(menu)) rows.add(join(page));
        return rows;
    }

    /** The single text of a text box, whitespace-normalised. */
    static String body() throws Exception {
        return flat(rows().get(0));
    }

    static int cursor() throws Exception {
        Object menu = host.get("activeMenu");
        return (Integer) menu.getClass().getMethod("getCursor").invoke(menu);
    }

    static void awaitMenu(int state) throws Exception {
        GameHost.await("menu " + state, 5000, () -> host.scene() == 5 && host.menu() == state);
    }

    static int[] counters() throws Exception {
        return (int[]) host.get("scoreCounters");
    }

    /** Hidden during the sound prompt, the loop waits; back, the interrupted screen; FIRE resumes. */
    @Test
    public void a_interruptionWaitsThenFireResumesTheScreen() throws Exception {
        GameHost.await("sound prompt", 30000, () -> host.scene() == 5 && host.menu() == 1);
        host.pauseApp();
        // The loop reaches state 2 (waiting) within 2 s of being hidden.
        GameHost.await("loop waiting", 2000, () -> (Integer) host.get("loopState") == 2);
        int left = (Integer) host.get("timer");
        Thread.sleep(1500);
        // The prompt's countdown does not move while the game is hidden.
        assertEquals("countdown while hidden", left, host.get("timer"));
        host.startApp();
        GameHost.await("interrupted screen", 2000, () -> host.scene() == 12);
        assertEquals(t0(5), title());
        assertEquals(Arrays.asList(t1(72)), rows());
        host.key(FIRE);
        awaitMenu(1);
        assertEquals(left, host.get("timer"));
        // Text 76 for a count of 1, 78 otherwise, with $0 replaced by the count.
        assertEquals(flat(t1(left == 1 ? 76 : 78).replace("$0", "" + left)), body());
    }

    /** FIRE turns sound on and saves it; licensor and title screens follow, then the main menu. */
    @Test
    public void b_fireEnablesSoundAndSavesIt() throws Exception {
        assertFalse((Boolean) host.get("soundEnabled"));
        host.key(FIRE);
        GameHost.await("licensor", 3000, () -> host.scene() == 5 && host.menu() == 4);
        assertTrue((Boolean) host.get("soundEnabled"));
        // Byte 0 of record "b" holds sound; byte 5 holds the money unit.
        assertEquals(1, host.record("b")[0]);
        host.key(FIRE);
        awaitMenu(3);
        host.key(FIRE);
        awaitMenu(5);
    }

    /** The rows (no More games without the catalogue URL); up/down/2/8 move and wrap; FIRE/5/left soft select. */
    @Test
    public void c_mainMenuMovesAndSelects() throws Exception {
        assertEquals(t1(85), title());
        assertEquals(Arrays.asList(t1(66), t1(75), t1(69), t0(19), t1(65), t0(14)), rows());
        // Worked: DOWN 0→1, 8 1→2, UP 2→1, 2 1→0, UP wraps to 5, DOWN wraps back to 0.
        int[] moves = {DOWN, 56, UP, 50, UP, DOWN};
        int[] expected = {1, 2, 1, 0, 5, 0};
        for (int i = 0; i < moves.length; i++) {
            host.key(moves[i]);
            assertEquals("after key " + moves[i], expected[i], cursor());
        }
        host.key(FIRE);
        awaitMenu(6);
        assertEquals(Arrays.asList(t1(73), t0(42)), rows());
        host.key(RIGHT_SOFT);
        awaitMenu(5);
        // Key 5 selects like FIRE.
        host.keys(DOWN, 53);
        awaitMenu(8);
        host.key(RIGHT_SOFT);
        awaitMenu(5);
        host.keys(DOWN, DOWN, LEFT_SOFT);
        awaitMenu(7);
        assertEquals(Arrays.asList(t1(70), t0(41)), rows());
        host.key(RIGHT_SOFT);
        awaitMenu(5);
    }

    /** Right soft in the main menu asks to exit; No returns to the menu, the MIDlet runs on. */
    @Test
    public void d_exitConfirmationNoReturns() throws Exception {
        host.key(RIGHT_SOFT);
        awaitMenu(17);
        assertEquals(t1(87), body());
        host.key(RIGHT_SOFT);
        awaitMenu(5);
        assertFalse(host.ended());
    }

    /** Sound and money unit toggle in place, each saved at once in record "b". */
    @Test
    public void e_optionsToggleSoundAndMoneyUnit() throws Exception {
        host.keys(DOWN, FIRE);
        awaitMenu(8);
        assertEquals(Arrays.asList(t0(22), t0(24), t1(71)), rows());
        host.key(FIRE);
        assertFalse((Boolean) host.get("soundEnabled"));
        assertEquals(0, host.record("b")[0]);
        assertEquals(Arrays.asList(t0(23), t0(24), t1(71)), rows());
        assertEquals(0, cursor());
        host.key(FIRE);
        assertTrue((Boolean) host.get("soundEnabled"));
        assertEquals(1, host.record("b")[0]);
        host.keys(DOWN, FIRE);
        assertTrue((Boolean) host.get("altMoneyUnit"));
        assertEquals(1, host.record("b")[5]);
        assertEquals(Arrays.asList(t0(22), t0(25), t1(71)), rows());
        assertEquals(1, cursor());
    }

    /** Rule: No on the reset confirmation keeps every figure. */
    @Test
    public void f_resetNoKeepsProgress() throws Exception {
        // counters() returns the game's own array, so the copy changes live state.
        System.arraycopy(new int[] {3, 2, 1, 30, 12, 900, 400}, 0, counters(), 0, 7);
        host.set("unlockedChallenges", 2);
        host.keys(DOWN, FIRE);
        awaitMenu(26);
        assertEquals(t1(90), body());
        host.key(RIGHT_SOFT);
        awaitMenu(8);
        assertArrayEquals(new int[] {3, 2, 1, 30, 12, 900, 400}, counters());
        assertEquals(2, host.get("unlockedChallenges"));
    }

    /** Yes clears stats, awards, winnings, challenge progress and the saved game. */
    @Test
    public void g_resetYesClearsProgress() throws Exception {
        ((boolean[]) host.get("flags"))[16] = true;
        host.set("totalWinnings", 5000);
        host.set("wonAvatarBits", 3);
        host.set("savedPage", 3);
        host.keys(DOWN, DOWN, FIRE);
        awaitMenu(26);
        host.key(LEFT_SOFT);
        awaitMenu(8);
        assertArrayEquals(new int[7], counters());
        // All 28 flags are cleared, not only the award ones.
        assertArrayEquals(new boolean[28], (boolean[]) host.get("flags"));
        assertEquals(0, host.get("totalWinnings"));
        assertEquals(0, host.get("wonAvatarBits"));
        assertEquals(0, host.get("unlockedChallenges"));
        host.key(RIGHT_SOFT);
        awaitMenu(5);
        host.key(FIRE);
        awaitMenu(6);
        // Without a saved game the play menu has no Continue row.
        assertFalse("no saved game to continue", rows().contains(t1(67)));
        host.key(RIGHT_SOFT);
        awaitMenu(5);
    }

    /** Rule: with no game played and no answer given, both percentages read 0%. */
    @Test
    public void h_statisticsWithZeroGames() throws Exception {
        host.keys(DOWN, DOWN, FIRE);
        awaitMenu(7);
        host.key(FIRE);
        awaitMenu(25);
        assertEquals(t1(70), title());
        // With no games and no answers the percentages read 0% instead of dividing by zero.
        assertEquals(Arrays.asList(t1(106), "0", t1(107), "0", t1(108), "0%", t1(109), "0", t1(110), "0",
                t1(111), "0%", t1(112), "0", t1(113), "0", t1(114), "0/4"), rows());
        host.key(RIGHT_SOFT);
        awaitMenu(7);
    }

    /** The nine figures from the counters, win rate and accuracy computed (whole percent). */
    @Test
    public void i_statisticsShowTheCounters() throws Exception {
        System.arraycopy(new int[] {4, 2, 1, 30, 10, 1500, 800}, 0, counters(), 0, 7);
        host.set("unlockedChallenges", 1);
        host.key(FIRE);
        awaitMenu(25);
        // Win rate 2 / (2 + 1) = 66.6, shown as 66%; accuracy 30 / (30 + 10) = 75%. Counter 0 is
        // not shown; 1 of 4 challenges.
        assertEquals(Arrays.asList(t1(106), "2", t1(107), "1", t1(108), "66%", t1(109), "30", t1(110), "10",
                t1(111), "75%", t1(112), "1500", t1(113), "800", t1(114), "1/4"), rows());
        statsBeforeExit = rows().toString();
        host.key(RIGHT_SOFT);
        awaitMenu(7);
    }

    /** 14 awards with earned/not yet; each opens its description and reward in the chosen unit. */
    @Test
    public void j_achievementsListAndDetails() throws Exception {
        ((boolean[]) host.get("flags"))[14 + 2] = true;
        host.keys(DOWN, FIRE);
        awaitMenu(23);
        assertEquals(t0(41), title());
        List<String> l = rows();
        assertEquals(28, l.size());
        for (int i = 0; i < 14; i++) {
            assertEquals(t0(44 + i), l.get(2 * i));
            assertEquals(t0(44 + i), i == 2 ? t0(28) : t0(29), l.get(1 + 2 * i));
        }
        int[][] keys = {{DOWN, DOWN}, {UP}, {}};
        // The cursor is back on the first award each time: DOWN DOWN reaches award 2, UP wraps to
        // 13, no key leaves 0.
        int[] award = {2, 13, 0};
        int[] bonus = {10000, 1, 1000};
        for (int r = 0; r < award.length; r++) {
            host.keys(keys[r]);
            host.key(FIRE);
            awaitMenu(24);
            assertEquals(t0(44 + award[r]), title());
            // The reward appears in the money unit chosen in e_, with its prefix t0(27).
            assertEquals(flat(t1(92 + award[r]) + " Bonus: " + t0(27) + bonus[r]), body());
            host.key(RIGHT_SOFT);
            awaitMenu(23);
        }
        host.keys(RIGHT_SOFT, RIGHT_SOFT);
        awaitMenu(5);
    }

    /** The rules page and the controls page; up/down scroll a line, FIRE pages down. */
    @Test
    public void k_helpPagesScroll() throws Exception {
        host.keys(DOWN, DOWN, DOWN, FIRE);
        awaitMenu(13);
        assertEquals(Arrays.asList(t0(7), t0(6)), rows());
        host.key(FIRE);
        awaitMenu(14);
        assertEquals(t0(7), title());
        assertEquals(flat(t0(8)), body());
        assertEquals(0, host.call("getScrollLine"));
        host.keys(DOWN, DOWN);
        assertEquals(2, host.call("getScrollLine"));
        host.key(UP);
        assertEquals(1, host.call("getScrollLine"));
        int page = (Integer) host.call("getLinesPerPage");
        assertTrue("the rules fill more than a page", !(Boolean) host.call("isScrolledToEnd") && page > 2);
        host.key(FIRE);
        assertEquals("FIRE pages down", 1 + page, host.call("getScrollLine"));
        host.key(RIGHT_SOFT);
        awaitMenu(13);
        host.keys(DOWN, FIRE);
        awaitMenu(15);
        assertEquals(t0(6), title());
        assertEquals(flat(t0(40).replace("$0", t0(35))), body());
        host.keys(RIGHT_SOFT, RIGHT_SOFT);
        awaitMenu(5);
    }

    /** About shows MIDlet-Name, -Version and -Vendor from the descriptor. */
    @Test
    public void l_aboutShowsTheDescriptor() throws Exception {
        host.keys(UP, UP, FIRE);
        awaitMenu(16);
        assertEquals(t1(65), title());
        // Name, version and vendor from OFFLINE, then text 115.
        assertEquals(flat("TWL3 Version 1.0.0 Quiz Game Developers " + t1(115)), body());
        host.key(RIGHT_SOFT);
        awaitMenu(5);
    }

    /** Yes saves settings and progress, and the MIDlet ends (notifyDestroyed). */
    @Test
    public void m_exitYesSavesAndEnds() throws Exception {
        host.key(RIGHT_SOFT);
        awaitMenu(17);
        Thread loop = (Thread) host.get("thread");
        // only the press: the MIDlet may be gone before the key is released
        org.microemu.MIDletBridge.getMIDletAccess(host.midlet).getDisplayAccess().keyPressed(LEFT_SOFT);
        // Waits both for the end and for the game loop thread to stop.
        GameHost.await("MIDlet ended", 3000, () -> host.ended() && !loop.isAlive());
        assertTrue("the emulator shows its launcher", org.microemu.MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
        byte[] b = host.record("b");
        assertEquals("sound", 1, b[0]);
        assertEquals("money unit", 1, b[5]);
        // Record "a": a UTF string, a byte, the saved page, unlockedChallenges as a byte, 16
        // skipped bytes, then the seven counters.
        DataInputStream a = new DataInputStream(new ByteArrayInputStream(host.record("a")));
        a.readUTF();
        a.readByte();
        assertEquals("saved page", 0, a.readInt());
        assertEquals("unlockedChallenges", 1, a.readByte());
        a.skipBytes(16);
        for (int v : new int[] {4, 2, 1, 30, 10, 1500, 800}) assertEquals(v, a.readInt());
    }

    /** Persistence: a new start in the same record store loads sound, money unit and progress. */
    @Test
    public void n_newStartRestoresSettingsAndProgress() throws Exception {
        ClassLoader before = host.game;
        // A new class loader gives fresh statics; the record store is kept.
        host = host.restart();
        assertNotSame("fresh game classes", before, host.game);
        GameHost.await("sound prompt", 30000, () -> host.scene() == 5 && host.menu() == 1);
        assertTrue((Boolean) host.get("soundEnabled"));
        // The prompt shows the loaded sound setting.
        assertTrue(body(), body().contains("Sound: on"));
        assertTrue((Boolean) host.get("altMoneyUnit"));
        assertArrayEquals(new int[] {4, 2, 1, 30, 10, 1500, 800}, counters());
        assertEquals(1, host.get("unlockedChallenges"));
    }

    /** Right soft turns sound off and saves it. */
    @Test
    public void o_rightSoftDisablesSound() throws Exception {
        host.key(RIGHT_SOFT);
        GameHost.await("licensor", 3000, () -> host.scene() == 5 && host.menu() == 4);
        assertFalse((Boolean) host.get("soundEnabled"));
        assertEquals(0, host.record("b")[0]);
    }

    /** Persistence as the player sees it: the statistics screen reads as before Exit. */
    @Test
    public void p_statisticsAfterNewStart() throws Exception {
        // Up to five FIREs pass the screens after the prompt to reach the main menu.
        for (int i = 0; i < 5 && host.menu() != 5; i++) host.key(FIRE);
        awaitMenu(5);
        host.keys(DOWN, DOWN, FIRE);
        awaitMenu(7);
        host.key(FIRE);
        awaitMenu(25);
        // Must read exactly as captured in i_ before Exit.
        assertEquals(statsBeforeExit, rows().toString());
    }
}
