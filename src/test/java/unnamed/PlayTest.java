/*
 * Plays offline rounds through the pause menu, a saved game carried over a restart, the hidden
 * codes and a challenge. All tests share one static host and run in name order, each starting
 * where the last left the game: a quits with a saved round, b restarts the MIDlet and continues
 * it, c and d use that round, e quits it again. The helpers read game fields such as gameScreen
 * and countdownTimers to know when to press the next key.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu, continuing a saved game, challenges and the hidden codes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Reassigned in b when the MIDlet is restarted, so later tests use the new host.
     */
    static GameHost host;

    @BeforeClass
    public static void boot() throws Exception {
        host = GameHost.start(GameHost.OFFLINE);
        host.toMainMenu();
    }

    int clock() throws Exception {
        // Element 1 of countdownTimers is the clock the tests watch; it falls while the game runs.
        return ((int[]) host.get("countdownTimers"))[1];
    }

    void question() throws Exception {
        GameHost.await("a question", 20000, () -> host.scene() == 8 && host.intField("gameScreen") == 2);
    }

    /** Pause menu, Quit, Yes: back to the main menu with the round saved. */
    void quit() throws Exception {
        host.key(-7);
        GameHost.await("pause menu", 5000, () -> host.menu() == 44);
        host.pick("Quit");
        // Checked right after pick, with no wait, for the quit confirmation menu 45.
        assertEquals(45, host.menu());
        host.key(-6);
        GameHost.await("main menu", 20000, () -> host.scene() == 5 && host.menu() == 5);
    }

    void type(String code) throws Exception {
        // Each character is passed as its own key code, so "#8463" is five key presses.
        for (char c : code.toCharArray()) host.key(c);
    }

    @Test
    public void a_pauseMenuStopsTheClockAndQuitKeepsTheRound() throws Exception {
        host.newGame();
        question();
        host.key(-7);
        GameHost.await("pause menu", 5000, () -> host.scene() == 7 && host.menu() == 44);
        int stopped = clock();
        Thread.sleep(1500);
        // The same clock value after 1.5 seconds shows the pause menu holds the clock.
        assertEquals(stopped, clock());
        host.pick("Sound");
        assertTrue((Boolean) host.get("soundEnabled"));
        host.pick("Help");
        assertEquals(46, host.menu());
        host.pick("How to play");
        assertTrue(host.text().contains("money chain"));
        host.key(-7);
        // Two right soft presses back out of the help text and the help menu to the pause menu.
        host.key(-7);
        assertEquals(44, host.menu());
        host.pick("Resume");
        GameHost.await("game again", 5000, () -> host.scene() == 8);
        Thread.sleep(500);
        // A smaller value after resuming shows the clock runs again.
        assertTrue(clock() < stopped);
        quit();
        assertEquals(1, host.intField("savedPage"));
    }

    @Test
    public void b_continueAfterANewStartResumesTheRound() throws Exception {
        // Cloned because the live array would change with the game and the comparison would prove
        // nothing.
        int[] contestants = ((int[]) host.get("GameEngine.slotData")).clone();
        int pot = host.intField("totalWinnings");
        host.pick("Exit");
        // only the press: the MIDlet may be gone before the key is released
        org.microemu.MIDletBridge.getMIDletAccess(host.midlet).getDisplayAccess().keyPressed(-6);
        GameHost.await("end", 10000, () -> host.ended());
        // The old MIDlet has ended; restart gives a new host whose game must load the saved round.
        host = host.restart();
        host.toMainMenu();
        host.key(-5);
        host.pick("Continue");
        GameHost.await("round 1 again", 20000, () -> host.scene() == 8 && host.intField("currentPage") == 1);
        assertArrayEquals(contestants, (int[]) host.get("GameEngine.slotData"));
        assertEquals(pot, host.intField("totalWinnings"));
        assertEquals("LO", ((String[]) host.get("GameEngine.nameList"))[host.intField("playerNameIndex")]);
    }

    @Test
    public void c_hiddenCodesActOnTheRound() throws Exception {
        question();
        int before = clock();
        type("#8463");
        // This code raises the clock by more than 800000.
        assertTrue(clock() > before + 800000);
        int banked = ((int[]) host.get("scoreCounters"))[5];
        type("#2663");
        Thread.sleep(300);
        // This code adds exactly 1000 to counter 5, read before it was typed.
        assertEquals(banked + 1000, ((int[]) host.get("scoreCounters"))[5]);
        type("#5669");
        // Two fire presses move on to the next question, where the answer marking is checked.
        host.key(-5);
        host.key(-5);
        question();
        String[] choices = (String[]) host.get("GameEngine.choiceTexts");
        // The correct choice text starts with ">".
        assertTrue(choices[host.intField("GameEngine.correctAnswer")].startsWith(">"));
        type("#6736");
        assertEquals(host.intField("challengeCount"), host.intField("unlockedChallenges"));
        type("#0363");
        // The code ends the round at once; gameScreen 6 follows.
        GameHost.await("round over", 5000, () -> host.intField("gameScreen") == 6);
    }

    @Test
    public void d_newGameOverASavedGameCountsItAsLost() throws Exception {
        quit();
        int lost = ((int[]) host.get("scoreCounters"))[2];
        host.key(-5);
        host.pick("New game");
        // A saved game exists, so New game asks first; the right soft key refuses and leaves the
        // main menu.
        assertEquals(19, host.menu());
        host.key(-7);
        assertEquals(5, host.menu());
        host.key(-5);
        host.pick("New game");
        host.key(-6);
        GameHost.await("avatar choice", 20000, () -> host.scene() == 8 && host.intField("gameScreen") == 1);
        // Confirming with the left soft key counts the saved game as lost and starts again at page
        // 0.
        assertEquals(lost + 1, ((int[]) host.get("scoreCounters"))[2]);
        assertEquals(0, host.intField("currentPage"));
    }

    @Test
    public void e_challengePassesAtItsTargetAndUnlocksTheNext() throws Exception {
        quit();
        // Resetting both fields lists only Challenge 1 and leaves no saved game to ask about.
        host.set("unlockedChallenges", 0);
        host.set("savedPage", 0);
        host.key(-5);
        host.pick("Challenges");
        assertEquals(22, host.menu());
        assertTrue(host.text().contains("Challenge 1"));
        assertFalse(host.text().contains("Challenge 2"));
        host.key(-5);
        GameHost.await("avatar choice", 20000, () -> host.scene() == 8 && host.intField("gameScreen") == 1);
        host.key(-5);
        GameHost.await("name entry", 5000, () -> host.intField("gameScreen") == 2);
        host.key(-6);
        GameHost.await("challenge round", 20000, () -> host.intField("currentPage") == 1);
        for (int answered = 0; answered < 4; answered++) {
            question();
            host.key(-5);
            int right = host.intField("GameEngine.correctAnswer");
            while (host.intField("selectedOption") < right) host.key(-2);
            host.key(-5);
            GameHost.await("correct", 5000, () -> host.intField("gameScreen") == 3);
            // The fourth answer uses key -4, the others -3, before fire goes on.
            host.key(answered == 3 ? -4 : -3);
            host.key(-5);
        }
        GameHost.await("passed screen", 10000, () -> host.intField("gameScreen") == 19);
        assertEquals(1, host.intField("unlockedChallenges"));
        host.key(-6);
        // Leaving the passed screen returns to the challenge list, now with Challenge 2.
        GameHost.await("challenge list", 20000, () -> host.scene() == 5 && host.menu() == 22);
        assertTrue(host.text().contains("Challenge 2"));
    }
}
