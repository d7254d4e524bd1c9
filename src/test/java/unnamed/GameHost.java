package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in-process as MicroEmulator's headless host does, through its MIDlet class
 * loader, then drives keys and reads state by reflection on the game's own classes.
 */
public final class GameHost {
    /**
     * Each property ends with a newline, so more properties can be appended (as DemoTest does).
     */
    public static final String OFFLINE = "MIDlet-1: TWL3,,com.ixtatec.twl3.TWL3\nMIDlet-Name: TWL3\n"
            + "MIDlet-Version: 1.0.0\nMIDlet-Vendor: Quiz Game Developers\n";

    public final MIDlet midlet;
    public final ClassLoader game;

    private GameHost(MIDlet midlet) {
        this.midlet = midlet;
        this.game = midlet.getClass().getClassLoader();
    }

    /** Boots the MIDlet with the given descriptor text; one boot per JVM. */
    public static GameHost start(String jad) throws Exception {
        File f = File.createTempFile("twl3", ".jad");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(jad);
        w.close();
        // Headless reads the descriptor's properties from the temp file and launches the named
        // MIDlet class.
        Headless.main(new String[] {"--propertiesjad", f.getPath(), "com.ixtatec.twl3.TWL3"});
        MIDlet m = null;
        // Up to 200 polls of 50 ms, about 10 s: Headless.main may return before the MIDlet is
        // current.
        for (int i = 0; i < 200 && m == null; i++) {
            m = MIDletBridge.getCurrentMIDlet();
            if (m == null) Thread.sleep(50);
        }
        if (m == null) throw new AssertionError("MIDlet did not start");
        return new GameHost(m);
    }

    /**
     * Waits until every event queued before it has been handled, since callSerially runs
     * serialized with the event stream.
     */
    public void drain() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        // Fails after 5 s instead of hanging the test run.
        if (!latch.await(5, TimeUnit.SECONDS)) throw new AssertionError("event queue stuck");
    }

    /** Presses and releases a key, then lets the game loop see it (a few frames). */
    public void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        // A short hold between press and release.
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        drain();
        // Gives the game loop a few frames to act on the key.
        Thread.sleep(200);
    }

    public void keys(int... codes) throws Exception {
        for (int c : codes) key(c);
    }

    /**
     * Game classes must come from the MIDlet's loader: the test's own classes of the same name are
     * separate classes with separate statics.
     */
    private Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls, true, game).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads a field of MainScreen (or "GameEngine.x"), static or on the single screen. */
    public Object get(String name) throws Exception {
        String cls = "unnamed.MainScreen";
        if (name.startsWith("GameEngine.")) {
            cls = "unnamed.GameEngine";
            // 11 is the length of "GameEngine.".
            name = name.substring(11);
        }
        // For a static field, reflection ignores the object passed, so one call serves static and
        // instance fields.
        return field(cls, name).get(screen());
    }

    public void set(String name, Object value) throws Exception {
        String cls = "unnamed.MainScreen";
        if (name.startsWith("GameEngine.")) {
            cls = "unnamed.GameEngine";
            name = name.substring(11);
        }
        field(cls, name).set(screen(), value);
    }

    public Object screen() throws Exception {
        return field("unnamed.AppMidlet", "screen").get(null);
    }

    /**
     * The menu state shown in menu scenes (MainScreen.currentMenuState). enterState sets it first
     * and the menu last, holding the screen's lock, so it is read under that lock.
     */
    public int menu() throws Exception {
        synchronized (screen()) {
            return ((Integer) get("currentMenuState")).intValue();
        }
    }

    /** Every text of the current menu, in build order, one per line. */
    public String text() throws Exception {
        StringBuilder b = new StringBuilder();
        Object menu = get("activeMenu");
        // Only char[], String and nested arrays of them are collected; anything else is skipped.
        if (menu != null) collect(menu.getClass().getField("slots").get(menu), b);
        return b.toString();
    }

    private static void collect(Object o, StringBuilder b) {
        if (o instanceof char[]) b.append((char[]) o).append('\n');
        else if (o instanceof String) b.append(o).append('\n');
        else if (o instanceof Object[]) for (Object e : (Object[]) o) collect(e, b);
    }

    /** Calls a method of the screen (or static) by name with the given arguments. */
    public Object call(String name, Object... args) throws Exception {
        // The first declared method with this name and argument count is called; argument types
        // are not compared.
        for (java.lang.reflect.Method m : Class.forName("unnamed.MainScreen", true, game).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // For a static method, invoke ignores the screen passed.
                return m.invoke(screen(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public byte[] record(String name) throws Exception {
        return (byte[]) call("readRecord", name);
    }

    /** The entry id of the row under the cursor of the current menu. */
    public int row() throws Exception {
        Object menu = get("activeMenu");
        return (Integer) menu.getClass().getMethod("getRowValue").invoke(menu);
    }

    /** Moves the menu cursor down (wrapping) until the row with this entry id is selected. */
    public void moveTo(int id) throws Exception {
        // Up to 20 DOWN presses; since the menu wraps, any row of a menu of up to 20 rows is
        // reached.
        for (int i = 0; i < 20 && row() != id; i++) key(-2);
        if (row() != id) throw new AssertionError("no row " + id + " in menu " + menu());
    }

    /** The text of the row under the cursor (its lines joined by spaces). */
    public String rowText() throws Exception {
        Object menu = get("activeMenu");
        char[][][] pages = (char[][][]) menu.getClass().getMethod("getPages").invoke(menu);
        int cursor = (Integer) menu.getClass().getMethod("getCursor").invoke(menu);
        StringBuilder b = new StringBuilder();
        for (char[] line : pages[cursor]) b.append(b.length() > 0 ? " " : "").append(line);
        return b.toString();
    }

    /** Moves the menu cursor down (wrapping) to the row that starts with this text and selects it (FIRE). */
    public void pick(String text) throws Exception {
        for (int i = 0; i < 20 && !rowText().startsWith(text); i++) key(-2);
        if (!rowText().startsWith(text)) throw new AssertionError("no row " + text + " in menu " + menu() + ":\n" + text());
        key(-5);
    }

    public int scene() throws Exception {
        int[] stack = (int[]) get("stack");
        // The current scene is the entry at the top of the scene stack.
        return stack[((Integer) get("stackTop")).intValue()];
    }

    /** The phone hides the game: MicroEmulator's window calls MIDlet.pauseApp when it is iconified. */
    public void pauseApp() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    /** The phone shows the game again: the window calls MIDlet.startApp when it is restored. */
    public void startApp() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
        drain();
    }

    /** True once the MIDlet has ended (notifyDestroyed): the emulator runs another MIDlet, its launcher. */
    public boolean ended() {
        // After notifyDestroyed the emulator makes another MIDlet current, so this one is no
        // longer current.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /**
     * Starts the MIDlet again in the same emulator, as MicroEmulator does when it restarts a MIDlet
     * (Common.initMIDlet): a new MIDlet class loader, so fresh game classes and statics, and the same
     * record store. Returns the host of the new instance.
     */
    public GameHost restart() throws Exception {
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        MIDlet m = null;
        for (int i = 0; i < 200 && m == null; i++) {
            MIDlet c = MIDletBridge.getCurrentMIDlet();
            // The launcher is also a different MIDlet, so the class name must match; a non-null
            // context means the bridge has registered the instance, which getMIDletAccess needs.
            if (c != null && c != midlet && c.getClass().getName().equals(midlet.getClass().getName())
                    && MIDletBridge.getMIDletContext(c) != null) m = c;
            else Thread.sleep(50);
        }
        if (m == null) throw new AssertionError("MIDlet did not start again");
        return new GameHost(m);
    }

    /** Waits until the condition holds, failing after the timeout. */
    public static void await(String what, long ms, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Boolean.TRUE.equals also treats a null result as not yet.
        while (!Boolean.TRUE.equals(c.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public int intField(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** From start-up to the main menu: sound off at the prompt, then past the title screens. */
    public void toMainMenu() throws Exception {
        await("sound prompt", 20000, () -> scene() == 5 && menu() == 1);
        key(-7);
        // Either of two screens may be showing after the prompt; two FIREs then pass the title
        // screens.
        await("title", 20000, () -> menu() == 3 || menu() == 4);
        key(-5);
        key(-5);
        await("main menu", 20000, () -> menu() == 5);
    }

    /** From the main menu: Play, New game, the second avatar, the name "LO" by multi-tap, then round 1. */
    public void newGame() throws Exception {
        await("main menu", 20000, () -> scene() == 5 && menu() == 5);
        key(-5);
        await("play menu", 5000, () -> menu() == 6);
        // With a saved game the play menu also has Continue, and the new-game row is matched on
        // the prefix "New".
        pick(text().contains("Continue") ? "New" : "New game");
        // If menu 19 appears, left soft answers it before the avatar choice.
        if (menu() == 19) key(-6);
        await("avatar choice", 20000, () -> scene() == 8 && intField("gameScreen") == 1);
        key(-4);
        key(-5);
        await("name entry", 5000, () -> intField("gameScreen") == 2);
        // Multi-tap: three presses of 5 give L, three of 6 give O; 0 marks a 1.3 s pause so the
        // first letter is committed.
        for (int k : new int[] {53, 53, 53, 0, 54, 54, 54}) {
            if (k == 0) Thread.sleep(1300);
            else key(k);
        }
        // The same pause commits the last letter before left soft confirms the name.
        Thread.sleep(1300);
        key(-6);
        await("first round", 10000, () -> intField("currentPage") == 1);
    }
}
