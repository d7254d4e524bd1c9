/*
 * A whole game is played by pressing keys on one shared emulator host, with the tests run in name
 * order so that each starts where the previous one left off. The play loop polls the scene every
 * 100 ms and reads the page, game screen, level kind and turn owner through reflection, pressing
 * the key that each screen expects until the game is back in the menus. Two tests instead write
 * fields directly and call setScreen to check how the final is decided and how a tie is broken.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A whole game played through the keys, from a new game to the end screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static GameHost host;

    @BeforeClass
    public static void boot() throws Exception {
        host = GameHost.start(GameHost.OFFLINE);
        // boot leaves the host at the main menu, which the first newGame waits for.
        host.toMainMenu();
    }

    /** Plays the game as a player would until it is back in the menus. */
    void play(boolean win) throws Exception {
        long end = System.currentTimeMillis() + 15 * 60000;
        int answered = 0;
        int lastPage = -1;
        boolean started = false;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            if (host.scene() != 8) {
                // Scene 5 ends the run only once a page above 0 has been seen, so menus shown
                // before the first round are passed over.
                if (host.scene() == 5 && started) return;
                continue;
            }
            int page = host.intField("currentPage");
            int gameScreen = host.intField("gameScreen");
            int kind = ((byte[]) host.get("levelKinds"))[page];
            boolean human = (Boolean) host.get("humanTurn");
            // The answer count restarts on each new page.
            if (page != lastPage) { lastPage = page; answered = 0; started |= page > 0; }
            if (kind == 0 && gameScreen != 18) continue;
            switch (gameScreen) {
                case 2:
                    if (kind == 3 && !human) break;
                    if ((Boolean) host.get("showingQuestion")) { host.key(kind == 3 ? -3 : -5); break; }
                    // Once enough answers are given on a kind 1 page (10 to win, 3 to lose), this
                    // key sequence is typed instead of another answer.
                    if (kind == 1 && answered >= (win ? 10 : 3)) { host.keys(35, 48, 51, 54, 51); Thread.sleep(300); break; }
                    int len = ((String[]) host.get("GameEngine.choiceTexts")).length;
                    int right = host.intField("GameEngine.correctAnswer");
                    // To lose, the option after the right one is taken, wrapping: right 3 of 4
                    // options gives 0.
                    int target = win ? right : (right + 1) % len;
                    while (host.intField("selectedOption") < target) host.key(-2);
                    while (host.intField("selectedOption") > target) host.key(-1);
                    host.key(-5);
                    answered++;
                    Thread.sleep(300);
                    break;
                case 3:
                    // On kind 1 pages key -3 is pressed to win and -4 to lose, each followed by
                    // FIRE.
                    if (kind == 1) { host.key(win ? -3 : -4); host.key(-5); }
                    break;
                case 0: case 5: case 6: case 7: case 16: case 17: case 18: case 10:
                    // Left soft moves on from these screens, except screen 0 on a kind 3 page.
                    if (!(kind == 3 && gameScreen == 0)) host.key(-6);
                    break;
                case 9: case 14: case 15:
                    host.key(-5);
                    break;
                default:
                    break;
            }
        }
        // Reached only after the 15 minute limit set above.
        fail("game did not end");
    }

    @Test
    public void a_newGameToLoss() throws Exception {
        host.newGame();
        // newGame typed "LO" by multi-tap.
        assertEquals("LO", ((String[]) host.get("GameEngine.nameList"))[host.intField("playerNameIndex")]);
        play(false);
        assertEquals(1, ((int[]) host.get("scoreCounters"))[2]);
    }

    @Test
    public void b_newGameToWin() throws Exception {
        host.newGame();
        // The computer contestants answer slowly, so the player stays the strongest player.
        for (byte[] profile : (byte[][]) host.get("GameEngine.probTable")) profile[0] = 60;
        play(true);
        int[] sc = (int[]) host.get("scoreCounters");
        assertEquals(1, sc[1]);
        assertTrue(sc[6] > 0);
    }

    /** The final ends as soon as one side can no longer be caught with the questions left. */
    @Test
    public void c_finalIsDecidedEarly() throws Exception {
        // The final state is written directly, then setScreen(1) runs the check on it.
        host.set("currentPage", 9);
        host.set("turnSlot", 0);
        host.set("pairIndex", 3);
        host.set("finalWinner", -1);
        host.set("scoresA", new int[] {1, 1, 0, 0, 0});
        host.set("scoresB", new int[] {-1, -1, -1, 0, 0});
        host.call("setScreen", 1);
        assertEquals(-1, host.intField("finalWinner"));       // 2 + 1 left can still be caught by 0 + 2
        host.set("turnSlot", 0);
        // Side A now has 3 points against 0, and B's 2 remaining questions cannot close that gap.
        host.set("scoresA", new int[] {1, 1, 1, 0, 0});
        host.call("setScreen", 1);
        assertEquals(0, host.intField("finalWinner"));
        host.set("currentPage", 0);
    }

    /** A computer strongest player breaks a tie for a contestant listed below the first page. */
    @Test
    public void d_tieBreakPicksTheStrongestPlayersVoteOnALaterPage() throws Exception {
        host.newGame();
        GameHost.await("a question", 20000, () -> host.intField("gameScreen") == 2);
        // Each slot takes 9 ints: field 1 marks the slots in the list, field 5 holds a vote and
        // field 6 a strength.
        int[] slots = (int[]) host.get("GameEngine.slotData");
        int n = host.intField("GameEngine.slotTotal");
        java.util.List<Integer> cycle = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) if (slots[i * 9 + 1] >= 0) cycle.add(i);
        int target = cycle.remove(0);                    // listed last: the list runs from the highest slot
        int strongest = cycle.get(0);
        // The strongest player now comes first in the cycle, directly before the target, so its
        // vote goes to the target.
        cycle.add(1, target);
        for (int i = 0; i < n; i++) if (slots[i * 9 + 1] < 0) cycle.add(i);
        for (int i = 0; i < n; i++) {                    // one vote each, all tied
            // Each slot votes for the next one in the cycle, wrapping, so every slot gets exactly
            // one vote.
            slots[cycle.get(i) * 9 + 5] = cycle.get((i + 1) % n);
            slots[cycle.get(i) * 9 + 6] = cycle.get(i) == strongest ? 500 : 0;
        }
        host.call("setScreen", 15);
        // The target sits at least a full page below the top of the list.
        assertTrue(n - 1 - target >= host.intField("pageSize"));
        GameHost.await("the pick", 15000, () -> host.intField("gameScreen") == 11);
        assertEquals(target, host.intField("eliminatedSlot"));
    }
}
