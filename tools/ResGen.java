// Generates every game resource into src/main/resources/ from the readable sources in tools/.
// Run from the project root:  java tools/ResGen.java
// Sources: tools/EN.txt (string table), tools/questions.txt (question pack), tools/params.txt
// (game parameters). Images, sprites, the font atlas and MIDI files are drawn here.
// Byte layouts follow the readers in src/main/java/unnamed.
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Reads and checks all three text sources, then writes the font atlas, string table, question pack
 * files, parameters, images, sprites and MIDI files; the line height that writeFont returns sizes
 * the lozenge sprite.
 */
public class ResGen {
    static final Path SRC = Paths.get("tools"), OUT = Paths.get("src/main/resources");
    static final int STRINGS = 206;          // global string indexes 0..205
    static final float FONT_SIZE = 10f;      // DejaVu Sans pixel size
    static final int BUDGET = 6000;          // loadQuestionPack's MAX_CHARS
    // Substitutes each template gets from the code: the highest usable $n is count - 1.
    static final Map<Integer, Integer> SUBS = new HashMap<>();
    static {
        // Pairs of {string index, substitute count}; e.g. {64, 4} lets entry 64 use $0 to $3, and
        // an entry missing here may contain no $ at all.
        int[][] s = {{40, 1}, {64, 4}, {74, 1}, {76, 1}, {77, 1}, {78, 1}, {79, 1}, {91, 3}, {136, 1},
            {173, 1}, {175, 1}, {178, 1}, {183, 1}, {188, 1}, {191, 4}, {195, 3}, {202, 1}, {204, 1}, {205, 1}};
        for (int[] e : s) SUBS.put(e[0], e[1]);
    }
    // Indexes the code reads and shows (T0, T1, T2); they must not be empty.
    static final int[] USED = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 14, 19, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        33, 34, 35, 37, 38, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 62, 63,
        64, 65, 66, 67, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 85, 86, 87, 90, -91, -105, 106, 107,
        108, 109, 110, 111, 112, 113, 114, 115, 116, -117, -175, 177, -178, -193, 195, 196, 197, 198, 199, 200, 201,
        202, 203, 204, 205};   // -a, -b = the range a..b

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        // All three sources are read and checked before writeFont, the first call that writes a
        // resource, so a failing source check stops the run before any resource is rewritten.
        String[] en = readStrings();
        List<String[]> qs = readQuestions();
        Params p = readParams();
        // The glyph set always holds printable ASCII 32 to 126 and adds every character from 127
        // up found in strings, questions or parameter texts. The TreeSet orders glyphs by char
        // code, which fixes their atlas order and the charset string. Characters below 32, such as
        // the newlines readStrings makes, get no glyph.
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 32; c < 127; c++) chars.add(c);
        StringBuilder all = new StringBuilder();
        for (String s : en) all.append(s);
        for (String[] q : qs) for (String s : q) all.append(s);
        for (String s : p.texts()) all.append(s);
        for (char c : all.toString().toCharArray()) if (c >= 127) chars.add(c);
        // The returned line height goes to writeImages, which makes each lozenge 4 pixels taller
        // than a text line.
        int lineH = writeFont(chars);
        writeStrings(en);
        int files = writePack(qs);
        writeParams(p);
        writeImages(lineH);
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0x90, 0x3C, 0x40, 0x60, (byte) 0x80, 0x3C, 0, 0, (byte) 0xFF, 0x2F, 0};
        // The same MIDI bytes are written to all four tune files.
        for (String n : new String[]{"background", "minitheme", "correct", "incorrect"}) put(n + ".mid", midi);
        System.out.println("glyphs " + chars.size() + ", line height " + lineH + ", questions " + qs.size()
            + " in " + files + " pack file(s), strings " + en.length);
    }

    // ---------- helpers ----------
    interface Body { void write(DataOutputStream d) throws IOException; }

    /**
     * Runs a Body against an in-memory DataOutputStream and returns what it wrote; put(String,
     * Body) uses it to turn each layout lambda into a file.
     */
    static byte[] bytes(Body b) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        b.write(d);
        d.flush();
        return bo.toByteArray();
    }

    /**
     * Overwrites the file if it already exists.
     */
    static void put(String name, byte[] data) throws IOException { Files.write(OUT.resolve(name), data); }

    static void put(String name, Body b) throws IOException { put(name, bytes(b)); }

    /**
     * Only a line whose very first character is '#' is a comment; a '#' after leading spaces is
     * kept.
     */
    static List<String> lines(String file) throws IOException {
        List<String> r = new ArrayList<>();
        for (String l : Files.readAllLines(SRC.resolve(file), StandardCharsets.UTF_8))
            if (!l.isBlank() && !l.startsWith("#")) r.add(l);
        return r;
    }

    /**
     * Any failed check throws, ending the run at that point.
     */
    static void check(boolean ok, String msg) { if (!ok) throw new IllegalStateException(msg); }

    // ---------- string table ----------
    static String[] readStrings() throws IOException {
        String[] en = new String[STRINGS];
        // Indexes absent from EN.txt stay "" so the USED checks below catch them.
        Arrays.fill(en, "");
        for (String l : lines("EN.txt")) {
            int sp = l.indexOf(' ');
            // A line holding only a number sets that entry to "", and a later line with the same
            // index overwrites an earlier one.
            int i = Integer.parseInt(sp < 0 ? l : l.substring(0, sp));
            check(i >= 0 && i < STRINGS, "EN.txt: index out of range " + i);
            // The two characters backslash and n in the source become a real newline.
            en[i] = sp < 0 ? "" : l.substring(sp + 1).replace("\\n", "\n");
        }
        // Trace of the range form: at USED[k] = -91, a is 91 and ++k reads -105, so b is 105 and
        // entries 91 to 105 are checked; the loop's own k++ then moves past the pair.
        for (int k = 0; k < USED.length; k++) {
            int a = Math.abs(USED[k]), b = a;
            if (USED[k] < 0) b = -USED[++k];
            for (int i = a; i <= b; i++) check(!en[i].isEmpty(), "EN.txt: entry " + i + " is empty");
        }
        // These entries are confirmed non-empty first, so the length test and charAt(0) below
        // always have a character to read.
        for (int i : new int[]{28, 29, 32, 33, 37, 38}) check(!en[i].isEmpty(), "EN.txt: " + i + " empty");
        check(en[37].length() == 1 && en[38].length() == 1, "EN.txt: 37/38 must be one character");
        // Entries 28 and 29 may not start with a digit or '%'.
        for (int i : new int[]{28, 29}) check("0123456789%".indexOf(en[i].charAt(0)) < 0, "EN.txt: " + i);
        for (int i = 0; i < STRINGS; i++) {           // every $ must be a placeholder the code fills
            // Entry 64 has n = 4, so "$0" to "$3" pass while "$4", or a '$' as the last character,
            // fails; an entry not in SUBS has n = 0 and rejects any '$'.
            int n = SUBS.getOrDefault(i, 0);
            String s = en[i];
            for (int j = s.indexOf('$'); j >= 0; j = s.indexOf('$', j + 1))
                check(j + 1 < s.length() && s.charAt(j + 1) >= '0' && s.charAt(j + 1) < '0' + n,
                    "EN.txt: entry " + i + " has a $ the code does not fill");
        }
        return en;
    }

    static void writeStrings(String[] en) throws IOException {
        // A table count, then for each of three tables a start of 0 and a count of 206, then every
        // entry as modified UTF-8, so all three tables cover the same entries.
        put("EN.jutf8", d -> {
            d.writeShort(3);                           // three tables, each the whole range
            for (int k = 0; k < 3; k++) { d.writeInt(0); d.writeInt(en.length); }
            for (String s : en) d.writeUTF(s);
        });
    }

    // ---------- font ----------
    static int writeFont(TreeSet<Character> chars) throws Exception {
        // Without DejaVu Sans at this path the logical SansSerif font is used, which can give
        // other metrics and so a different atlas and line height.
        File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        Font font = ttf.exists() ? Font.createFont(Font.TRUETYPE_FONT, ttf).deriveFont(FONT_SIZE)
            : new Font(Font.SANS_SERIF, Font.PLAIN, (int) FONT_SIZE);
        // The 1 x 1 image only supplies FontMetrics.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        // Each glyph canvas is big pixels tall: ascent plus descent plus 4 pixels of padding above
        // and below.
        int asc = fm.getAscent(), pad = 4, big = asc + fm.getDescent() + 2 * pad;
        List<Character> cs = new ArrayList<>(chars);
        int n = cs.size();
        int[][] masks = new int[n][];
        int[] adv = new int[n], wid = new int[n];     // wid = cell width; the game advances wid + 1
        int top = big, bottom = 0;                     // ink extent over all glyphs
        for (int i = 0; i < n; i++) {
            // A zero-width character still gets an advance of 1, so every glyph has a non-empty
            // canvas.
            adv[i] = Math.max(1, fm.charWidth(cs.get(i)));
            // The extra pad columns on the right catch ink that overhangs the advance.
            BufferedImage g = new BufferedImage(adv[i] + pad, big, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gg = g.createGraphics();
            gg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            gg.setFont(font);
            gg.setColor(Color.WHITE);
            gg.drawString(String.valueOf(cs.get(i)), 0, asc + pad);
            masks[i] = g.getRGB(0, 0, g.getWidth(), big, null, 0, g.getWidth());
            for (int y = 0; y < big; y++)
                for (int x = 0; x < g.getWidth(); x++)
                    if ((masks[i][y * g.getWidth() + x] >>> 24) > 40) {
                        top = Math.min(top, y); bottom = Math.max(bottom, y); wid[i] = Math.max(wid[i], x + 1);
                    }
            // With an advance of 6 and ink up to column 6, wid is max(5, 7) = 7; with ink ending
            // at column 3 it is max(5, 4) = 5.
            wid[i] = Math.max(Math.max(1, adv[i] - 1), wid[i]);   // natural spacing, but never cut the ink
        }
        int h = bottom - top + 3;                       // + 1 row above and below for the outline
        List<int[]> cells = new ArrayList<>();          // {x, y} in the atlas
        int x = 0, y = 0;
        // Cells are packed left to right in rows h pixels tall, wrapping to a new row when a cell
        // would cross x = 256.
        for (int i = 0; i < n; i++) {
            int w = wid[i];
            if (x + w > 256) { x = 0; y += h; }
            cells.add(new int[]{x, y});
            x += w;
        }
        // Staying within 256 x 256 keeps every cell's x and y within 0..255, the range of the
        // single bytes they are written as.
        check(y + h <= 256, "font atlas exceeds 256 x 256");
        // The atlas is only as tall as the rows in use.
        BufferedImage atlas = new BufferedImage(256, y + h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < n; i++) {
            // mw is the mask's row stride, the width of the canvas the glyph was drawn on.
            int mw = adv[i] + pad, w = wid[i];
            for (int cy = 0; cy < h; cy++)
                for (int cx = 0; cx < w; cx++) {
                    // Cell row cy reads mask row cy + top - 1, so cell row 0 is the blank row
                    // above the highest ink and the outline has room.
                    double a = alpha(masks[i], mw, big, cx, cy + top - 1), s = 0;
                    for (int k = 1; k < 9; k += 2) // dark outline (4 neighbours): readable on light and dark
                        s = Math.max(s, alpha(masks[i], mw, big, cx + k % 3 - 1, cy + top - 2 + k / 3));
                    // White glyph over black outline: combined alpha oa = a + s(1 - a), and v =
                    // 255 a / oa is the grey level, so pure glyph stays white and pure outline is
                    // black; e.g. a = 0.5, s = 1 give oa = 1 and v = 128.
                    double oa = a + s * (1 - a);
                    // Fully transparent pixels are left unset, which also keeps a / oa from
                    // dividing by zero.
                    if (oa <= 0) continue;
                    int v = (int) Math.round(255 * a / oa);
                    atlas.setRGB(cells.get(i)[0] + cx, cells.get(i)[1] + cy,
                        ((int) Math.round(oa * 255) << 24) | (v << 16) | (v << 8) | v);
                }
        }
        ImageIO.write(atlas, "png", OUT.resolve("PROPORTIONAL_PLAIN_LARGE.png").toFile());
        StringBuilder charset = new StringBuilder();
        for (char c : cs) charset.append(c);
        // Baseline measured from a cell's top: mask row asc + pad lands at cell row asc + pad -
        // (top - 1); e.g. ascent 10, pad 4 and top 3 give 12.
        final int baseline = asc + pad - top + 1;
        put("PROPORTIONAL_PLAIN_LARGE.dat", d -> {
            // Glyph count, three metric bytes, six bytes per glyph, then the charset string whose
            // i-th character is drawn by entry i.
            d.writeShort(n);
            d.writeByte(baseline);                      // m0 (unused)
            d.writeByte(h);                             // m1 = line height
            d.writeByte(baseline);                      // m2 = ascent (BASELINE anchor)
            for (int i = 0; i < n; i++) {               // xOff, yOff, srcX, srcY, w, h
                d.writeByte(0); d.writeByte(0);
                d.writeByte(cells.get(i)[0]); d.writeByte(cells.get(i)[1]);
                d.writeByte(wid[i]); d.writeByte(h);
            }
            d.writeUTF(charset.toString());
        });
        return h;
    }

    /**
     * Reads outside the mask count as transparent, so neighbours sampled past a glyph's edge add
     * no outline.
     */
    static double alpha(int[] m, int w, int h, int x, int y) {
        return x < 0 || y < 0 || x >= w || y >= h ? 0 : (m[y * w + x] >>> 24) / 255.0;
    }

    // ---------- question pack ----------
    static List<String[]> readQuestions() throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String l : lines("questions.txt")) {
            String[] f = l.split("\\|");
            // The field count is checked before trimming; String.split drops trailing empty
            // fields, so a missing last answer fails here too.
            check(f.length == 5, "questions.txt: need question | right | 3 wrong: " + l);
            for (int i = 0; i < 5; i++) f[i] = f[i].trim();
            // The right answer and the three wrong ones must be four different strings after
            // trimming.
            check(new HashSet<>(Arrays.asList(f).subList(1, 5)).size() == 4, "duplicate answers: " + l);
            r.add(f);
        }
        // The upper bound keeps the question count within the short written for the page count.
        check(r.size() >= 40 && r.size() < 32767, "questions.txt: need at least 40 questions");
        return r;
    }

    // One dictionary sequence per distinct char; a piece is the codes of its chars + 0x00.
    static int writePack(List<String[]> qs) throws IOException {
        // The dictionary is the sorted set of every character in questions and answers; list index
        // i is coded as i + 1, leaving 0 to end a piece.
        TreeSet<Character> set = new TreeSet<>();
        for (String[] q : qs) for (String s : q) for (char c : s.toCharArray()) set.add(c);
        List<Character> dict = new ArrayList<>(set);
        List<byte[]> units = new ArrayList<>();         // in stream order
        List<Integer> cost = new ArrayList<>();         // budget cost, -1 = stage without stop check
        units.add(bytes(d -> {                          // stage 0
            d.writeShort(dict.size()); d.writeShort(dict.size());
            for (int i = 0; i < dict.size(); i++) d.writeByte(1);
        }));
        // Stages 0 and 2 cost -1, so they add nothing to the budget and never end a file.
        cost.add(-1);
        // Each dictionary character is written as a two-byte char and costs 2.
        for (char c : dict) { units.add(bytes(d -> d.writeChar(c))); cost.add(2); }   // stage 1
        units.add(bytes(d -> {                          // stage 2: plain pack, one group
            d.writeByte(1); d.writeByte(0); d.writeBoolean(false); d.writeByte(1); d.writeShort(qs.size());
        }));
        cost.add(-1);
        for (int k = 0; k < qs.size(); k++) {           // stage 3: one page per question
            String[] q = qs.get(k);
            byte[][] pc = new byte[5][];
            int sum = 0;
            for (int i = 0; i < 5; i++) {
                pc[i] = piece(q[i], dict);
                // A piece's length is written as one byte, so it may be at most 127 bytes
                // including its closing 0.
                check(pc[i].length <= 127, "question text too long: " + q[i]);
                sum += pc[i].length;
            }
            final boolean first = k == 0;
            units.add(bytes(d -> {
                if (first) {                            // page count of the single (0, 0) group
                    // Below 255 pages the count is one byte; otherwise 255 marks that a short
                    // follows, e.g. 300 questions give 255 and then 300.
                    if (qs.size() < 255) d.writeByte(qs.size()); else { d.writeByte(255); d.writeShort(qs.size()); }
                }
                d.writeByte(pc[0].length); d.write(pc[0]);      // title = question
                d.writeByte(pc[1].length); d.write(pc[1]);      // pattern = right answer
                d.writeByte(3);                                 // three wrong answers
                for (int i = 2; i < 5; i++) { d.writeByte(pc[i].length); d.write(pc[i]); }
            }));
            // A page costs the summed lengths of its five pieces; the length bytes and the answer
            // count are not charged.
            cost.add(sum);
        }
        // Reproduce loadQuestionPack: each call starts at budget 0 and stops after an item that
        // takes it over 6000; the next call reads the next file. A stop on the last item still
        // costs one more (empty) call.
        List<ByteArrayOutputStream> files = new ArrayList<>();
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        int b = 0;
        // With b at 5990, a page costing 20 brings it to 6010, over 6000, so that page closes the
        // current file and the next unit starts a new one at budget 0.
        for (int i = 0; i < units.size(); i++) {
            cur.write(units.get(i));
            if (cost.get(i) >= 0 && (b += cost.get(i)) > BUDGET) { files.add(cur); cur = new ByteArrayOutputStream(); b = 0; }
        }
        files.add(cur);
        for (int i = 0; i < files.size(); i++) put("qp.c" + i, files.get(i).toByteArray());
        // Deletes qp.c files numbered past the new count, left by a run that wrote more, stopping
        // at the first number that does not exist.
        for (int i = files.size(); Files.deleteIfExists(OUT.resolve("qp.c" + i)); i++) ;
        // qp.cmp holds the file count as a single byte.
        put("qp.cmp", new byte[]{(byte) files.size()});
        return files.size();
    }

    static byte[] piece(String s, List<Character> dict) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (char c : s.toCharArray()) {
            int i = dict.indexOf(c);
            // Indexes 0 to 190 take one byte, 1 to 191; from 191 on they take two bytes with a
            // first byte of 0xC0 or more, which no one-byte code reaches; e.g. index 200 gives
            // 0xC009, bytes 0xC0 0x09.
            if (i < 191) o.write(i + 1);
            else { int v = 0xC000 + i - 191; o.write(v >> 8); o.write(v & 0xFF); }
        }
        // A 0 byte ends each piece.
        o.write(0);
        return o.toByteArray();
    }

    // ---------- params.bin ----------
    static class Params {
        /**
         * Pages hold {kind, value, vote}, challenges seven numbers each with their texts in
         * chTexts, names three per avatar, groups and kinds one per avatar; lists are keyed A to
         * D, and the TreeMap yields them in that order for writeParams.
         */
        int slots;
        List<int[]> pages = new ArrayList<>(), ai = new ArrayList<>(), challenges = new ArrayList<>();
        int[] chain;
        List<String> names = new ArrayList<>(), chTexts = new ArrayList<>();
        List<Integer> groups = new ArrayList<>(), kinds = new ArrayList<>();
        Map<String, List<String>> lists = new TreeMap<>();

        /**
         * Every parameter text the game may draw, gathered so main can give each of its characters
         * a glyph.
         */
        List<String> texts() {
            List<String> r = new ArrayList<>(names);
            r.addAll(chTexts);
            lists.values().forEach(r::addAll);
            return r;
        }
    }

    /**
     * Parses tokens from to to - 1; a line with too few tokens throws.
     */
    static int[] ints(String[] t, int from, int to) {
        int[] r = new int[to - from];
        for (int i = from; i < to; i++) r[i - from] = Integer.parseInt(t[i]);
        return r;
    }

    static Params readParams() throws IOException {
        Params p = new Params();
        // All four comment lists exist from the start, so get() and the length checks work even
        // for a list with no lines.
        for (String k : new String[]{"A", "B", "C", "D"}) p.lists.put(k, new ArrayList<>());
        for (String l : lines("params.txt")) {
            // Tokens split on runs of whitespace; the first names the kind of line.
            String[] t = l.trim().split("\\s+");
            switch (t[0]) {
                case "slots": p.slots = Integer.parseInt(t[1]); break;
                case "page": p.pages.add(ints(t, 1, 4)); break;
                case "chain": p.chain = ints(t, 1, t.length); break;
                case "ai": p.ai.add(ints(t, 1, t.length)); break;
                case "avatar":
                    p.groups.add(Integer.parseInt(t[1])); p.kinds.add(Integer.parseInt(t[2]));
                    check(t.length == 6, "avatar needs 3 names: " + l);
                    // Names are single tokens, so an avatar line needs exactly three after its
                    // group and kind.
                    p.names.addAll(Arrays.asList(t).subList(3, 6));
                    break;
                // The text is everything after the two-character prefix, inner spaces kept.
                case "A": case "B": case "C": case "D": p.lists.get(t[0]).add(l.trim().substring(2)); break;
                case "challenge":
                    p.challenges.add(ints(t, 1, 8));
                    // Splitting into at most 9 tokens leaves the whole text, spaces included, as
                    // token 8 after the seven numbers.
                    p.chTexts.add(l.trim().split("\\s+", 9)[8]);
                    break;
                default: throw new IllegalStateException("params.txt: unknown line " + l);
            }
        }
        // votes is the sum of the pages' third numbers.
        int n = p.pages.size(), votes = 0;
        for (int[] pg : p.pages) votes += pg[2];
        check(p.slots >= 3 && p.slots <= 10, "slots must be 3..10");
        // Needs at least two pages; the last must be kind 3 and neither of the last two may vote.
        check(p.pages.get(n - 1)[0] == 3 && p.pages.get(n - 2)[2] == 0 && p.pages.get(n - 1)[2] == 0,
            "the last page must be the final (kind 3), the two last pages without a vote");
        // E.g. 9 slots need 7 votes, one contestant removed per vote, so two remain.
        check(votes == p.slots - 2, "one vote per contestant to remove until two are left");
        for (int[] pg : p.pages) check(pg[0] == 1 || pg[0] == 3, "page kinds must be 1 or 3");
        check(p.chain.length > 0 && p.chain.length <= 9, "chain needs 1..9 steps");
        // Each ai row is 11 numbers with a first value of at least 1 and 100 at index chain.length
        // + 1; with a 9-step chain that is the last entry, as in RulesTest's rows.
        for (int[] r : p.ai) check(r.length == 11 && r[0] >= 1 && r[p.chain.length + 1] == 100, "bad ai row");
        check(p.names.size() == 30, "need 10 avatars with 3 names each");
        check(p.lists.get("C").size() >= 2 && p.lists.get("A").size() >= 1 && p.lists.get("B").size() >= 1
            && p.lists.get("D").size() >= 1, "comment lists too short");
        check(!p.challenges.isEmpty(), "need at least one challenge");
        for (List<String> l : p.lists.values()) for (String s : l) check(s.indexOf('$') < 0, "no $ in comments");
        for (String s : p.chTexts) check(s.replace("$0", "").indexOf('$') < 0, "challenge text: only $0");
        return p;
    }

    static void writeParams(Params p) throws IOException {
        put("params.bin", d -> {
            // Roster size, then the page arrays one field at a time, the chain, the ai rows,
            // names, avatar groups and kinds, the four comment lists and the challenges.
            d.writeByte(p.slots);
            d.writeByte(p.pages.size());
            for (int[] pg : p.pages) d.writeByte(pg[0]);
            for (int[] pg : p.pages) d.writeShort(pg[1]);
            for (int[] pg : p.pages) d.writeBoolean(false);     // levelDone: false keeps 4 choices
            for (int[] pg : p.pages) d.writeBoolean(pg[2] != 0); // vote after the round
            d.writeByte(p.chain.length);
            d.writeByte(1);
            for (int v : p.chain) d.writeInt(v);
            d.writeByte(p.ai.size());
            // Each ai value becomes one byte, 11 per row.
            for (int[] r : p.ai) for (int v : r) d.writeByte(v);
            d.writeByte(p.names.size());
            for (String s : p.names) d.writeUTF(s);
            d.writeByte(p.groups.size());
            for (int v : p.groups) d.writeByte(v);
            d.writeByte(p.kinds.size());
            for (int v : p.kinds) d.writeByte(v);
            for (List<String> l : p.lists.values()) {           // A, B, C, D
                d.writeByte(l.size());
                for (String s : l) d.writeUTF(s);
            }
            d.writeByte(p.challenges.size());
            for (int i = 0; i < p.challenges.size(); i++) {
                int[] c = p.challenges.get(i);
                // Challenge numbers take mixed widths: two shorts, an int, a byte and three
                // booleans before the text.
                d.writeShort(c[0]); d.writeShort(c[1]); d.writeInt(c[2]); d.writeByte(c[3]);
                d.writeBoolean(c[4] != 0); d.writeBoolean(c[5] != 0); d.writeBoolean(c[6] != 0);
                d.writeUTF(p.chTexts.get(i));
            }
        });
    }

    // ---------- images and sprites ----------
    static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

    static Graphics2D gfx(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    static void png(String name, BufferedImage im) throws IOException {
        ImageIO.write(im, "png", OUT.resolve(name).toFile());
    }

    // A sprite: png + .dat with regions {dx, dy, srcX, srcY, w, h}.
    static void sprite(String name, BufferedImage im, int[][] regions) throws IOException {
        // Each region must lie inside the image, be 1 to 127 pixels on each side, and not be
        // exactly 2 x 2.
        for (int[] r : regions)
            check(r[2] + r[4] <= im.getWidth() && r[3] + r[5] <= im.getHeight() && !(r[4] == 2 && r[5] == 2)
                && r[4] > 0 && r[5] > 0 && r[4] < 128 && r[5] < 128, name + ": bad region");
        png(name + ".png", im);
        put(name + ".dat", d -> {
            // Region count, image width and height, then six shorts per region.
            d.writeShort(regions.length); d.writeShort(im.getWidth()); d.writeShort(im.getHeight());
            for (int[] r : regions) for (int v : r) d.writeShort(v);
        });
    }

    static void panel(Graphics2D g, int x, int y, int w, int h, int arc, int fill, int edge) {
        g.setColor(new Color(fill));
        g.fill(new RoundRectangle2D.Double(x, y, w, h, arc, arc));
        g.setColor(new Color(edge));
        // The edge is inset half a pixel and drawn one pixel smaller, so the 1-pixel stroke falls
        // inside the fill's bounds.
        g.draw(new RoundRectangle2D.Double(x + 0.5, y + 0.5, w - 1, h - 1, arc, arc));
    }

    static void writeImages(int lineH) throws IOException {
        BufferedImage im = img(96, 48);                 // first loading screen, on white
        Graphics2D g = gfx(im);
        panel(g, 0, 0, 96, 48, 16, 0x2C4A7A, 0x101830);
        g.setColor(new Color(0xF0C040));
        g.fillOval(34, 10, 28, 28);
        png("iplay.png", im);
        im = img(120, 60);                              // licence screen, on white
        g = gfx(im);
        panel(g, 0, 0, 120, 60, 20, 0x494665, 0x202030);
        g.setColor(new Color(0xC0C0D0));
        g.fillRect(20, 27, 80, 6);
        png("licensor.png", im);
        im = img(240, 320);                             // loading / menu backdrop, whole screen
        g = gfx(im);
        g.setColor(new Color(0x494665)); g.fillRect(0, 0, 240, 320);
        panel(g, 40, 100, 160, 104, 30, 0x5A5680, 0x2E2B48);
        g.setColor(new Color(0xB6282B));
        g.setStroke(new BasicStroke(6));
        g.drawOval(90, 122, 60, 60);
        png("splash.png", im);
        im = img(176, 120);                             // studio floor, tiled and scrolled
        g = gfx(im);
        g.setColor(new Color(0x141C34)); g.fillRect(0, 0, 176, 120);
        g.setColor(new Color(0x22305A)); g.fillRect(0, 70, 176, 50);
        g.setColor(new Color(0x3A4C80));
        for (int x = 0; x < 176; x += 44) g.fillRect(x, 0, 2, 70);
        g.fillRect(0, 68, 176, 2);
        png("backgroundsmaller3.png", im);
        im = img(32, 24);                               // barrier along the bottom edge
        g = gfx(im);
        g.setColor(new Color(0x5A6470)); g.fillRect(0, 4, 32, 4); g.fillRect(0, 16, 32, 3);
        g.setColor(new Color(0x3A4048)); g.fillRect(2, 4, 4, 20);
        png("barrier.png", im);
        im = img(80, 100);                              // plate under each avatar; names at +16, +44,
        g = gfx(im);                                    // bank/play-on box at +36 to +72, above the soft keys
        g.setColor(new Color(0x283040));
        g.fillPolygon(new int[]{6, 74, 80, 0}, new int[]{0, 0, 100, 100}, 4);
        g.setColor(new Color(0x7080A0)); g.fillRect(6, 0, 68, 3);
        png("podium.png", im);
        // voteboard is a single transparent pixel.
        png("voteboard.png", img(1, 1));

        im = img(56, 4);                                // panel corners/edges: 0-5 normal, 8-13 active
        int[][] reg = new int[14][];
        for (int i = 0; i < 14; i++) {
            // k is the position within a group of eight: blue for regions 0 to 7, red from 8.
            int k = i & 7, c = i < 8 ? 0x002C48 : 0xB6282B;
            for (int y = 0; y < 4; y++)
                for (int x = 0; x < 4; x++) {
                    // Positions 0, 2 and 4 get a white left column, 1, 3 and 5 a white right
                    // column, 0 and 1 a white top row, 2 and 3 a white bottom row, giving four
                    // corners and then left and right edges; e.g. region 9 is red with white top
                    // and right.
                    boolean edge = (k == 0 || k == 2 || k == 4) && x == 0 || (k == 1 || k == 3 || k == 5) && x == 3
                        || (k == 0 || k == 1) && y == 0 || (k == 2 || k == 3) && y == 3;
                    // Positions 6 and 7 are never painted, so regions 6 and 7 stay transparent.
                    if (k < 6) im.setRGB(4 * i + x, y, 0xFF000000 | (edge ? 0xFFFFFF : c));
                }
            reg[i] = new int[]{0, 0, 4 * i, 0, 4, 4};
        }
        sprite("buttons", im, reg);

        int[] lw = {48, 48, 40, 40, 16, 16, 16};        // lozenges: wide, narrow, mark, numbered
        int[] lc = {0x2C4A7A, 0xB6282B, 0x2C4A7A, 0xD08020, 0x2C4A7A, 0xB6282B, 0x5A3C8A};
        // Height is the font line height plus 4, and an arc of lh - 2 rounds the ends almost
        // fully.
        int lh = lineH + 4, tot = 0;
        for (int w : lw) tot += w;
        im = img(tot, lh);
        g = gfx(im);
        reg = new int[7][];
        for (int i = 0, x = 0; i < 7; x += lw[i], i++) {
            panel(g, x, 0, lw[i], lh, lh - 2, lc[i], 0xE0E0F0);
            reg[i] = new int[]{0, 0, x, 0, lw[i], lh};
        }
        sprite("lozenges", im, reg);

        im = img(176, 60);                              // vote banner halves, frames 0 and 1
        g = gfx(im);
        panel(g, 0, 0, 100, 56, 28, 0x8A1C20, 0xE0E0F0);
        // The second half runs to x = 188, past the 176-pixel image, so only its left rounded end
        // shows.
        panel(g, 88, 0, 100, 56, 28, 0xC83A2C, 0xFFFFFF);
        g.setColor(new Color(0, 0, 0, 0));
        // The Src composite writes the transparent colour as it is, clearing columns 86 and 87
        // between the two halves.
        g.setComposite(AlphaComposite.Src);
        g.fillRect(86, 0, 2, 60);
        sprite("splitlong", im, new int[][]{{0, 0, 0, 0, 86, 56}, {0, 0, 88, 0, 88, 56}});

        // Avatars: frame 0 portrait 38x38; frames 1-3 standing/celebrating, 4-5 voted off (40x80).
        // Every frame = 1 real region + 3 transparent 1x1 regions inside it.
        int[] hue = {0xE04848, 0x4878E0, 0x48B048, 0xE0A030, 0x9050D0, 0x30B0B0, 0xE070B0, 0x8C6A40,
            0xA0A020, 0x7080A0};
        for (int a = 0; a < 10; a++) {
            im = img(160, 80);
            g = gfx(im);
            Color c = new Color(hue[a]), bright = c.brighter(), grey = new Color(0x606060);
            panel(g, 0, 0, 38, 38, 8, 0x202838, 0x8090B0);
            g.setColor(c);
            g.fillOval(11, 6, 16, 16);
            g.fillRoundRect(5, 24, 28, 20, 14, 14);
            // Figures at columns 40, 80 and 120 use the hue, a brighter hue and grey.
            Color[] look = {c, bright, grey};
            for (int f = 0; f < 3; f++) {
                int x = 40 + 40 * f;
                g.setColor(look[f]);
                g.fillOval(x + 10, 2, 20, 20);
                g.fillRoundRect(x + 6, 24, 28, 36, 12, 12);
                g.fillRect(x + 10, 56, 8, 24);
                g.fillRect(x + 22, 56, 8, 24);
            }
            reg = new int[24][];
            // Frame 1 uses the plain figure, frames 2 and 3 the bright one, frames 4 and 5 the
            // grey one.
            int[] src = {0, 40, 80, 80, 120, 120};      // frame -> image column
            for (int f = 0; f < 6; f++) {
                // The portrait frame is 38 x 38 at offset 0; the figure frames are 40 x 80 drawn
                // 35 pixels to the right.
                int dx = f == 0 ? 0 : 35, w = f == 0 ? 38 : 40, h = f == 0 ? 38 : 80;
                reg[4 * f] = new int[]{dx, 0, src[f], 0, w, h};
                // Nothing is drawn at (0, 79), below the portrait panel and left of every figure;
                // these regions are 1 x 1, which the sprite check accepts.
                for (int k = 1; k < 4; k++) reg[4 * f + k] = new int[]{dx, 0, 0, 79, 1, 1};  // transparent px
            }
            sprite("avatar" + (a + 1), im, reg);
        }
    }
}
