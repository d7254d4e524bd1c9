package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

/** GameEngine on data made here: option-table questions, text box scrolling, fonts. */
public class EngineTest {
    /**
     * Dictionary code k (1-based) stands for CHARS[k - 1]; code 0 is the end code.
     */
    static final String CHARS = "0123456789<ABCDEQ";

    /** A pack text: each character by its dictionary code, then the end code. */
    static byte[] text(String s) {
        // The extra last byte stays 0, the end code.
        byte[] b = new byte[s.length() + 1];
        // Example: "1" is index 1, so code 2. A character missing from CHARS gets code 0 and ends
        // the text early.
        for (int i = 0; i < s.length(); i++) b[i] = (byte) (CHARS.indexOf(s.charAt(i)) + 1);
        return b;
    }

    /**
     * Byte 0 is the page's look (0 plain, 2 sorted in the test below), then each piece with its
     * end code.
     */
    static byte[] page(int look, String... pieces) {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        b.write(look);
        for (String p : pieces) b.write(text(p), 0, p.length() + 1);
        return b.toByteArray();
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** One option set of five rows, a name and a number each; one page asking from it. */
    static String[] ask(byte[] table, int wrong) throws Exception {
        // Every code is a one-character dictionary entry (offset i, length 1), so a decoded text
        // reads back as the string given to text().
        GameEngine.dictChars = CHARS.toCharArray();
        GameEngine.dictOffsets = new short[CHARS.length()];
        GameEngine.dictLengths = new byte[CHARS.length()];
        for (int i = 0; i < CHARS.length(); i++) {
            GameEngine.dictOffsets[i] = (short) i;
            GameEngine.dictLengths[i] = 1;
        }
        // By number the rows sort as B(1), E(2), A(3), C(4), D(5), the order checked below.
        String[][] rows = {{"A", "3"}, {"B", "1"}, {"C", "4"}, {"D", "5"}, {"E", "2"}};
        byte[][] values = new byte[10][];
        // Row-major with two values per row, matching choiceSizes {2}: row r, column c at r * 2 +
        // c.
        for (int r = 0; r < 5; r++) for (int c = 0; c < 2; c++) values[r * 2 + c] = text(rows[r][c]);
        set("choiceValues", values);
        set("choiceCounts", new int[] {5});
        set("choiceSizes", new int[] {2});
        set("pageTable", new byte[][] {table});
        GameEngine.pageTitles = new byte[][] {text("Q")};
        GameEngine.pageFlags = new byte[] {1};
        MainScreen.levelDone = new boolean[1];
        MainScreen.currentPage = 0;
        Method show = GameEngine.class.getDeclaredMethod("showPage", int.class, int.class);
        show.setAccessible(true);
        // The second argument is the number of wrong choices; the test sees one more choice than
        // that (4 gives 5, 3 gives 4).
        show.invoke(null, 0, wrong);
        assertEquals("Q", GameEngine.questionText);
        return GameEngine.choiceTexts;
    }

    @Test
    public void optionTableQuestionsMayUseEveryRow() throws Exception {
        // Repeated so that more than one draw of rows is checked.
        for (int n = 0; n < 20; n++) {
            // plain: the right row and four wrong ones take all five rows
            String[] choices = ask(page(0, "1"), 4);
            assertEquals(5, new HashSet<>(Arrays.asList(choices)).size());
            // sorted: four rows other than the drawn one, the smallest number is right
            choices = ask(page(2, "1", "<", "2"), 3);
            assertEquals(4, new HashSet<>(Arrays.asList(choices)).size());
            String right = choices[GameEngine.correctAnswer];
            String[] order = {"B", "E", "A", "C", "D"};
            // The right choice comes no later in B, E, A, C, D than any other choice, so it has
            // the smallest number.
            for (String c : choices) assertTrue(Arrays.asList(order).indexOf(right) <= Arrays.asList(order).indexOf(c));
        }
    }

    @Test
    public void textBoxScrollsOnFromItsLine() {
        GameEngine box = new GameEngine(false);
        box.setState(-3);
        box.initSlotArrays(1);
        box.addPage(0, new char[10][1], 0);
        box.stepForward();
        box.stepForward();
        box.stepForward();
        box.stepBack();
        // Three steps forward and one back leave 2 in entry 7 of slot 0's array: scrolling resumes
        // from the line reached.
        assertEquals(2, ((int[]) box.getSlot(0))[7]);
    }

    /** Glyphs come from the font an instance selected, not from the last one loaded. */
    @Test
    public void textIsMeasuredWithItsOwnFont() {
        // No resource is found here, so each record takes the glyphs set before it, as a read would.
        GameEngine.charset = "a";
        GameEngine.glyphData = new byte[] {0, 0, 0, 0, 5, 9};
        // "/none" is never found, so this record keeps the charset and glyphs set just above.
        GameEngine.loadFontFile(new int[] {1}, "/none");
        GameEngine.charset = "b";
        GameEngine.glyphData = new byte[] {0, 0, 0, 0, 7, 9};
        GameEngine.loadFontFile(new int[] {2}, "/none");
        // Each instance uses the id given to its load (1 or 2): "a" measures 5 + 1 and "b" 7 + 1,
        // not the width from the font loaded last.
        assertEquals(5 + 1, new GameEngine(1, true).measureText("a".toCharArray(), 0, 1));
        assertEquals(7 + 1, new GameEngine(2, true).measureText("b".toCharArray(), 0, 1));
    }
}
