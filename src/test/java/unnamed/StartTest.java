package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, loading of every shipped resource, the sound prompt and the title screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static GameHost host;

    @BeforeClass
    public static void boot() throws Exception {
        host = GameHost.start(GameHost.OFFLINE);
    }

    @Test
    public void a_runLoopBeginsLoading() throws Exception {
        GameHost.await("loading scene", 10000, () -> host.scene() >= 1);
    }

    @Test
    public void b_loadsEveryResourceAndAsksForSound() throws Exception {
        // Scene 5 showing this text means loading has finished.
        GameHost.await("sound prompt", 20000, () -> host.scene() == 5 && host.text().contains("Enable sound?"));
        assertNotNull(host.get("GameEngine.glyphData"));
        assertNotNull(host.get("GameEngine.pageTitles"));
        assertTrue(((byte[][]) host.get("GameEngine.pageTitles")).length >= 40);
        assertEquals(9, host.get("GameEngine.initialSlotCount"));
        // One more than the 30 avatar names; RulesTest gives index 30 to the human.
        assertEquals(30 + 1, ((String[]) host.get("GameEngine.nameList")).length);
        assertNotNull(host.get("levelKinds"));
        assertNotNull(host.get("menuTexts"));
        for (Object p : (Object[]) host.get("players")) assertNotNull(p);
    }

    /** The countdown runs out: the current setting (off) is kept and saved, the title follows. */
    @Test
    public void c_countdownExpiryKeepsSettingAndShowsTitles() throws Exception {
        // No key is pressed, so leaving menu 1 here means the prompt's countdown ran out.
        GameHost.await("title screens", 20000, () -> host.scene() == 5 && host.menu() != 1);
        assertFalse((Boolean) host.get("soundEnabled"));
        assertNotNull(host.record("b"));
        // Key -5 on the titles leads to main menu 5.
        host.key(-5);
        GameHost.await("main menu", 15000, () -> host.menu() == 5 && host.text().contains("Play"));
    }

    /** The shipped pack, read by loadQuestionPack at start-up: tickPage shows a question with its answers. */
    @Test
    public void d_tickPageShowsEachQuestionWithItsRightAnswer() throws Exception {
        java.util.Map<String, java.util.List<String>> pack = new java.util.HashMap<>();
        // Parses the pack as ResGen does: comment and blank lines are skipped, fields are split on
        // '|' and trimmed, and the right answer comes first.
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("tools/questions.txt"))) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|");
            java.util.List<String> answers = new java.util.ArrayList<>();
            for (int i = 1; i < f.length; i++) answers.add(f[i].trim());
            pack.put(f[0].trim(), answers);
        }
        // GameEngine is loaded through the host's class loader, so the reflected tickPage and the
        // values read back belong to the running game.
        java.lang.reflect.Method tick = Class.forName("unnamed.GameEngine", true, host.game).getMethod("tickPage");
        java.util.Set<String> seen = new java.util.HashSet<>();
        // One tick per pack question; since seen must end with pack.size() entries, each tick has
        // to show a question not shown before.
        for (int i = 0; i < pack.size(); i++) {
            tick.invoke(null);
            String q = (String) host.get("GameEngine.questionText");
            String[] choices = (String[]) host.get("GameEngine.choiceTexts");
            java.util.List<String> answers = pack.get(q);
            assertNotNull("unknown question " + q, answers);
            // correctAnswer must index the first answer field, and the choices must equal the four
            // answers as a set, in any order.
            assertEquals(answers.get(0), choices[(Integer) host.get("GameEngine.correctAnswer")]);
            assertEquals(new java.util.HashSet<>(answers), new java.util.HashSet<>(java.util.Arrays.asList(choices)));
            seen.add(q);
        }
        assertEquals("a question repeated before the pack was used up", pack.size(), seen.size());
    }
}
