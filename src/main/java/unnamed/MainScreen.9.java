package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas whose run loop produces one frame about every 50 ms. Each frame handles a pending
 * debug code, snapshots input, measures time, runs queued load steps, updates the current scene,
 * then paints and paces itself. Most game state is static and shared by every instance.
 */
public final class MainScreen extends GameCanvas implements Runnable {
    /**
     * Loop control: 1 handles a key and then waits, 2 is waiting, 3 handles a key and continues, 0
     * runs normally. It is volatile so writes from other threads reach the loop.
     */
    private volatile int loopState;
    public volatile boolean running;
    /**
     * Must hold at least 28 entries, since save loading reads 28.
     */
    public static final boolean[] flags;
    private Object lock;
    public int screenWidth;
    public int screenHeight;
    private static int levelIndex;
    private static int itemCount;
    private static int footerOffset;
    private static int tickCount8;
    private static int bannerX;
    private static int footerTileX;
    private static int selectMode;
    private static int listTop2;
    private static int stepSize;
    private static int scrollBase;
    private static int scoreBase;
    private static int scoreDisplay;
    private static boolean paramsLoaded;
    private static boolean redrawNeeded;
    private static String[] labelsA;
    private static String[] labelsB;
    private static String[] labelsC;
    private static String[] labelsD;
    private static int maxItemWidth;
    public static String statusText;
    public static boolean busy;
    public static int[] items;
    public static int selectedIndex;
    public static boolean confirmed;
    public static int[] scoreCounters;
    public static int bonusPoints;
    public static boolean paused;
    public static int lastKey;
    public static int frameCount;
    public static boolean demoMode;
    public static int coins;
    public static int currentRound;
    public static int lastScene;
    public static short[] timeLimits;
    public static short[] indexTable;
    public static byte[] byteTable;
    public static int[] bonusValues;
    public static String[] playerNames;
    public static boolean[] armed;
    public static boolean[] enabledFlags;
    public static boolean[] flagged;
    public static int counter;
    public static boolean optionA;
    public static boolean hasSaveData;
    public static boolean backlightOn;
    public static boolean dirty;
    public static boolean helpVisible;
    public static boolean debugMode;
    public static boolean extraOption;
    public static int inputStage;
    public static int numberBuffer;
    public static long numberValue;
    public static boolean hardMode;
    public static int currentScreen3;
    public static int currentPage;
    public static int combo;
    public static int optionCount;
    public static int lives;
    public static int ammo;
    public static int animFrame;
    public static int cellPadding;
    public static byte[] levelKinds;
    public static int[] levelTimes;
    public static boolean[] levelDone;
    public static boolean[] visited;
    public static GameEngine buttonSprites;
    public static GameEngine activeWidget;
    public static int lozengeWidth;
    public static int iconOffset;
    public static int lozengeHeight;
    public static int loadStep;
    public static int clipY;
    public static short[] shortBuffer;
    public static int bufferCount;
    public static int tickCount;
    public static long randSeed;
    private long lastFrameMs;
    /**
     * 23 input states, rewritten every frame under audioLock.
     */
    private int[] eventStates;
    private int lastMode;
    private GameEngine builder;
    private Object audioLock;
    private Player[] players;
    /**
     * 8 shorts per control; offset 0 is the current value and offset 5 the value before the last
     * change.
     */
    private short[] cursorData;
    private boolean extendedSave;
    private long deadline;
    /**
     * Ring of load step ids read from queueHead; progressTotal entries remain.
     */
    private int[] eventQueue;
    private Object lockObj;
    private char[][] debugLines;
    private int[] eventSnapshot;
    private long elapsedMs;
    private int queueHead;
    private int progressTotal;
    private int progressMax;
    private StringBuffer nameBuffer;
    private int charIndex;
    private int musicIndex;
    private Vector keyCodes;
    private int matchIndex;
    private int focusIndex;
    private boolean canSave;
    private boolean complete;
    private int focusIndex2;
    private int lastIndex;
    private int count;
    private int musicPosition;
    private int timer;
    private int adState;
    private int promptY;
    /**
     * Three millisecond countdowns: -1 is stopped and 0 is expired but not yet handled.
     */
    private int[] cursorStack;
    private boolean confirmFlag;
    private boolean bannerShown;
    private int[] cursorCells;
    private boolean[] activeSlots;
    private String hintText;
    private String hint;
    private char[][] labelLines;
    private int bgStartX;
    private Image backgroundImage;
    private Image footerImage;
    private Image barrierImage;
    private GameEngine[] iconSprites;
    private boolean active;
    private int selectedOption;
    private boolean confirmed2;
    private int cursorSlot;
    private int elapsed;
    private int[] rowYs;
    private boolean mirrored;
    private int colorIndex;
    private int cursorMode;
    private int listStartY;
    private int listTop;
    private int pageSize;
    private int[] itemIds;
    private int rowCursor;
    private int itemTotal;
    private int currentItem;
    private int focusedSlot;
    private int focusedSlotValue;
    private int pageStage;
    private int choice;
    private boolean enabled;
    /**
     * Per-round results: 0 is undecided, a positive value shows label 30, a negative value label
     * 31.
     */
    private int[] scoresA;
    private int[] scoresB;
    private char[][] labelsTopA;
    private char[][] labelsTopB;
    private int choice2;
    private int lastTag;
    private boolean busy2;
    private int anchor;
    private char[][] textRows;
    private boolean blinkArrows;
    private String focusedName;
    private int offsetX;
    public Object activeView;
    public Object activeCommand;
    public int[] costs;
    public char[][] labels;
    public char[][] labels2;
    public boolean hasSave;
    public int maxCount;
    public int mode;
    public char[] pendingTitle;
    public char[][] commandLabels;
    public GameEngine font;
    public Image icon;
    public Object currentScreen;
    public Object backScreen;
    public Object menuViewC;
    public Object backCommand;
    public Object exitCommand;
    public Object handlerB;
    public Object backLabel;
    public Object helpCommand;
    public Object helpScreen;
    public Object menuViewJ;
    public char[] hudLabelA;
    public char[] cancelLabel;
    public char[] editChars;
    public Image centerImage;
    public long lastTickMs;
    public int frameDeltaMs;
    public char[] currentLine;
    public boolean debugSkip;
    public RequestQueue commandSink;
    public MainScreen parentScreen;
    public int menuStateId;
    public GameEngine activeMenu;
    public int currentScreen2;
    public int inputLimit;
    public int bufferLimit;
    public char[] digits;
    public char[] inputBuffer;
    public char[] blankText;
    public Object lastObj;
    public Object currentObj;
    public GameEngine debugFont;

    public final void run() {
        this.initTiming();
        this.lastFrameMs = System.currentTimeMillis();
        int frameTick = 0;
        long fpsStart = System.currentTimeMillis();
        while (this.running) {
            // Pending debug key code
            if (this.matchIndex != -1) {
                // Indices 0 and 1 toggle overlay lines by position alone. Any other index is
                // looked up in keyCodes and acted on by its text.
                switch (this.matchIndex) {
                    case 0:
                        // A null line is hidden. "N/A" shows only until the first readout replaces
                        // it.
                        this.debugLines[0] = this.debugLines[0] == null ? "N/A".toCharArray() : null;
                        break;
                    case 1:
                        this.debugLines[2] = this.debugLines[2] == null ? "N/A".toCharArray() : null;
                        // Lines 1 and 2 switch together. Line 1 shares line 2's array until the
                        // memory readout replaces both.
                        this.debugLines[1] = this.debugLines[2];
                        break;
                    default:
                        String key = (String)this.keyCodes.elementAt(this.matchIndex);
                        if (key.equals("#3000")) {
                            this.pendingTitle = null;
                            this.isPending(-1);
                        }
                        if (key.equals("#0767")) break;
                        if (key.equals("#0363")) {
                            // Zeroing the round clock makes the round-over branch run on the next
                            // frame.
                            this.cursorStack[1] = 0;
                        }
                        if (key.equals("#8463")) {
                            // Adds 900000 ms, 15 minutes, to the round clock.
                            this.cursorStack[1] = this.cursorStack[1] + 900000;
                        }
                        if (key.equals("#4327")) {
                            optionA = !optionA ? true : false;
                        }
                        if (key.equals("#7336")) {
                            this.setPage(currentPage);
                        }
                        if (key.equals("#2663")) {
                            hasSaveData = true;
                        }
                        if (key.equals("#7425")) {
                            // Turning entry on starts it at stage 1. Both accumulated numbers are
                            // cleared either way.
                            backlightOn = !backlightOn ? true : false;
                            if (backlightOn) {
                                inputStage = 1;
                            }
                            numberBuffer = 0;
                            numberValue = 0;
                        }
                        if (key.equals("#7378")) {
                            helpVisible = helpVisible ? false : true;
                        }
                        if (key.equals("#7469")) {
                            dirty = !dirty ? true : false;
                        }
                        if (key.equals("#5669")) {
                            debugMode = debugMode ? false : true;
                        }
                        if (key.equals("#0843")) {
                            extraOption = !extraOption ? true : false;
                        }
                        if (!key.equals("#6736")) break;
                        // coins becomes the number of entries read from params.bin into the
                        // per-round tables.
                        coins = frameCount;
                        break;
                }
                // Cleared so each pending code acts only once.
                this.matchIndex = -1;
            }
            // After the 23 entries are copied into eventSnapshot, an entry of 3 or 7 is cleared
            // and any other non-zero entry gains bit 4. The snapshot therefore shows a value with
            // bit 4 clear only on the first frame it is seen. For example, a state written as 1
            // shows once as 1 and then as 5 on every later frame until a new value is written. Any
            // writer of eventStates must also hold audioLock, or a change made between the copy
            // and this rewrite is lost.
            synchronized (this.audioLock) {
                System.arraycopy(this.eventStates, 0, this.eventSnapshot, 0, 23);
                for (int i2 = 0; i2 < 23; ++i2) {
                    if (this.eventStates[i2] == 7 || this.eventStates[i2] == 3) {
                        this.eventStates[i2] = 0;
                        continue;
                    }
                    if (this.eventStates[i2] == 0) continue;
                    this.eventStates[i2] = this.eventStates[i2] | 4;
                }
            }
            synchronized (this.lock) {
                // A negative lastTickMs is a frame countdown. It rises by one per frame while
                // reporting a frame time of 0, and on reaching 0 the current time becomes the new
                // base. A value of -3 gives three frames of zero elapsed time, and real timing
                // resumes on the fourth.
                if (this.lastTickMs < 0L) {
                    this.lastTickMs = this.lastTickMs + 1L;
                    if (this.lastTickMs == 0L) {
                        this.lastTickMs = System.currentTimeMillis();
                    }
                    this.frameDeltaMs = 0;
                } else {
                    long now = System.currentTimeMillis();
                    // Milliseconds since the previous frame. Every timer below is advanced by this
                    // value, so a long stall arrives as one large step.
                    this.frameDeltaMs = (int)(now - this.lastTickMs);
                    this.lastTickMs = now;
                }
                int dt = this.frameDeltaMs;
                // Run queued load steps for at most 100 ms per frame
                if (this.progressTotal > 0) {
                    // At least one queued step always runs per frame, however long it takes.
                    // Further steps run only while less than 100 ms have passed since this point.
                    long limit = System.currentTimeMillis();
                    while (true) {
                        boolean loaded = true;
                        int i2 = this.eventQueue[this.queueHead];
                        // A collection is requested before every step, since each step may
                        // allocate images, sounds or large tables.
                        System.gc();
                        switch (i2) {
                            case 0: {
                                this.commandLabels = this.loadStrings(0);
                                break;
                            }
                            // Seeds randSeed from the clock and builds the menu, the 40-short
                            // control table, the debug code list and the name font.
                            case 1: {
                                randSeed = System.currentTimeMillis();
                                this.icon = GameEngine.loadImage("/iplay.png");
                                this.centerImage = GameEngine.loadImage("/splash.png");
                                this.activeMenu = new GameEngine(false);
                                this.focusIndex2 = -1;
                                this.cursorData = new short[40];
                                this.editChars = new char[0];
                                this.setFocused(false);
                                this.addMessage("#3000");
                                this.addMessage("#0363");
                                this.addMessage("#8463");
                                this.addMessage("#4327");
                                this.addMessage("#7336");
                                this.addMessage("#2663");
                                this.addMessage("#0767");
                                this.addMessage("#7425");
                                this.addMessage("#7378");
                                this.addMessage("#7469");
                                this.addMessage("#5669");
                                this.addMessage("#0843");
                                this.addMessage("#6736");
                                this.setPendingCommand(-1, "");
                                this.menuStateId = -1;
                                this.setLanguage(-1);
                                this.initKeyMap();
                                this.bufferLimit = 6;
                                this.font = new GameEngine(72, false);
                                this.labels = new char[10][];
                                this.costs = new int[10];
                                // labels was just allocated, so every entry is null and n2 ends at
                                // 0. The ten default entries below are then inserted through
                                // insertSorted.
                                int n2 = 0;
                                while (n2 < 10) {
                                    if (this.labels[n2] == null) break;
                                    ++n2;
                                }
                                if (n2 != 0) break;
                                // Default high score table
                                this.insertSorted("ALPHA".toCharArray(), 100000);
                                this.insertSorted("BRAVO".toCharArray(), 90000);
                                this.insertSorted("CHARLIE".toCharArray(), 80000);
                                this.insertSorted("DELTA".toCharArray(), 70000);
                                this.insertSorted("ECHO".toCharArray(), 60000);
                                this.insertSorted("FOXTROT".toCharArray(), 40000);
                                this.insertSorted("GOLF".toCharArray(), 20000);
                                this.insertSorted("HOTEL".toCharArray(), 10000);
                                this.insertSorted("INDIA".toCharArray(), 5000);
                                this.insertSorted("JULIET".toCharArray(), 1000);
                                break;
                            }
                            // Steps 2 and 4 share this block. Step 2 only sets timer to 10 for the
                            // countdown on screen 1. Step 4 loads string table 1 and reloads the
                            // splash image if scene 9 has dropped it.
                            case 2:
                            case 4: {
                                if (i2 == 2) {
                                    this.timer = 10;
                                    break;
                                }
                                this.labels2 = this.loadStrings(1);
                                if (this.centerImage != null) break;
                                this.centerImage = GameEngine.loadImage("/splash.png");
                                break;
                            }
                            case 3: {
                                // There is one Player slot per path-and-type pair, so the eight
                                // strings give four players. The same list is repeated below for
                                // loading, and the two must stay identical or a pair lands in the
                                // wrong slot.
                                this.players = new Player[new String[]{"/background.mid", "audio/midi", "/minitheme.mid", "audio/midi", "/correct.mid", "audio/midi", "/incorrect.mid", "audio/midi"}.length / 2];
                                this.musicPosition = -1;
                                this.musicIndex = 0;
                                this.lockObj = new Object();
                                String[] sounds = new String[]{"/background.mid", "audio/midi", "/minitheme.mid", "audio/midi", "/correct.mid", "audio/midi", "/incorrect.mid", "audio/midi"};
                                int idx = 0;
                                // Walks the list two entries at a time, and idx / 2 is the sound
                                // id. For example, "/correct.mid" at idx 4 becomes id 2.
                                while (idx < sounds.length) {
                                    if (sounds[idx] != "") {
                                        // A slot that already holds a Player is kept, so running
                                        // this step again does not create a second one.
                                        boolean existing = this.players[idx / 2] != null;
                                        if (!existing) {
                                            String path = sounds[idx];
                                            String type = sounds[idx + 1];
                                            int musicId = idx / 2;
                                            // A file that cannot be read, or a Player that cannot
                                            // be created or realized, leaves its slot null. The
                                            // failure is swallowed so the other sounds still load.
                                            try {
                                                byte[] soundData = GameEngine.readAll(path);
                                                ByteArrayInputStream bais = new ByteArrayInputStream(soundData);
                                                if (this.isNonNegative(musicId) && this.getPlayer(musicId) == null) {
                                                    Player player;
                                                    try {
                                                        player = Manager.createPlayer(bais, type);
                                                        player.realize();
                                                    }
                                                    catch (Exception exception) {
                                                        player = null;
                                                    }
                                                    this.players[musicId] = player;
                                                }
                                            }
                                            catch (Exception exception) {
                                            }
                                        }
                                    }
                                    idx += 2;
                                }
                                break;
                            }
                            // Each queued 5 runs one phase and then advances loadStep, so a full
                            // pass needs eighteen entries. Phase 0 does nothing, phases 1 to 6
                            // load text and images, phases 7 to 16 load avatars 0 to 9, and phase
                            // 17 builds the layout. Any later entry builds the layout again.
                            case 5: {
                                int phase = loadStep;
                                block2 : switch (phase) {
                                    case 0: {
                                        break;
                                    }
                                    case 1: {
                                        this.textRows = this.loadStrings(2);
                                        break;
                                    }
                                    case 2: {
                                        this.promptY = this.screenWidth - 8;
                                        this.bannerShown = true;
                                        this.backgroundImage = GameEngine.loadImage("/backgroundsmaller3.png");
                                        this.bgStartX = 0;
                                        break;
                                    }
                                    case 3: {
                                        this.footerImage = GameEngine.loadImage("/podium.png");
                                        break;
                                    }
                                    case 4: {
                                        GameEngine.loadImage("/voteboard.png");
                                        break;
                                    }
                                    case 5: {
                                        this.barrierImage = GameEngine.loadImage("/barrier.png");
                                        break;
                                    }
                                    case 6: {
                                        maxItemWidth = 0;
                                        footerOffset = 0;
                                        this.iconSprites = new GameEngine[10];
                                        break;
                                    }
                                    default: {
                                        // Phase 7 loads avatar 0 and phase 16 loads avatar 9. From
                                        // phase 17 on the index is 10 or more, and the layout is
                                        // computed instead.
                                        int index = phase - 7;
                                        if (index >= 10) {
                                            // Number of avatar widths needed to span the screen,
                                            // rounded up. A 240-pixel screen with 50-pixel avatars
                                            // gives 4, plus 1 for the remainder, so 5. Phase 6
                                            // resets maxItemWidth to 0, so at least one avatar
                                            // phase must have run first, or this division throws
                                            // ArithmeticException.
                                            this.colorIndex = this.screenWidth / maxItemWidth;
                                            if (this.screenWidth % maxItemWidth != 0) {
                                                ++this.colorIndex;
                                            }
                                            // Shift binds looser than subtraction, so this is half
                                            // the spare width plus 8: (240 - 50) >> 1 is 95,
                                            // giving 103.
                                            cellPadding = (this.screenWidth - maxItemWidth >> 1) + 8;
                                            confirmed = false;
                                            // Height left above the bottom bar: the screen height
                                            // less the font height, 5 pixels and the lozenge
                                            // height. lozengeHeight is set by step 13 and font by
                                            // step 1, so both must run before this phase. For
                                            // example, 320 - (16 + 5 + 20) leaves 279.
                                            this.elapsed = this.screenHeight - (this.font.getFontHeight() + 5 + lozengeHeight);
                                            this.rowYs = new int[itemCount];
                                            // Rows are spread bottom-up in equal steps, and
                                            // itemCount from params.bin must be above 0. With 279
                                            // from above, 5 items and a 20-pixel lozenge, rowStep
                                            // is 53 and the rows sit at 254, 201, 148, 95 and 42.
                                            int rowStep = (this.elapsed - 10) / itemCount;
                                            int pos = this.elapsed - (5 + lozengeHeight);
                                            int i3 = 0;
                                            while (i3 < itemCount) {
                                                this.rowYs[i3] = pos;
                                                ++i3;
                                                pos -= rowStep;
                                            }
                                            // Only the first page counts a new game (except in
                                            // demo mode), clears flags 0 to 13 and sets the
                                            // milestone flags. The thresholds are cumulative, so a
                                            // count of 60 sets flags 6, 7 and 8.
                                            if (currentPage == 0) {
                                                if (!demoMode) {
                                                    scoreCounters[0]++;
                                                }
                                                animFrame = ammo;
                                                for (int i4 = 0; i4 < 14; ++i4) {
                                                    flags[i4] = false;
                                                }
                                                if (scoreCounters[0] >= 100) {
                                                    flags[9] = true;
                                                }
                                                if (scoreCounters[0] >= 50) {
                                                    flags[8] = true;
                                                }
                                                if (scoreCounters[0] >= 25) {
                                                    flags[7] = true;
                                                }
                                                if (scoreCounters[0] >= 10) {
                                                    flags[6] = true;
                                                }
                                                GameEngine.initSlots();
                                                if (this.editChars != null && this.editChars.length != 0) {
                                                    GameEngine.nameList[levelIndex] = new String(this.editChars);
                                                }
                                                // activeSlots needs at least optionCount entries.
                                                // Option i gets slot i, with name index levelIndex +
                                                // i.
                                                for (int i4 = 0; i4 < optionCount; ++i4) {
                                                    this.activeSlots[i4] = true;
                                                    GameEngine.setSlotPosition(i4, i4, levelIndex + i4, i4);
                                                    GameEngine.updateSlot(i4, 0, 0, 0, -1);
                                                }
                                                if (!this.bannerShown) {
                                                    GameEngine.shuffleSlots();
                                                    currentPage++;
                                                }
                                            }
                                            this.setPage(currentPage);
                                            break block2;
                                        }
                                        // Each sprite is built only once. Later passes just reset
                                        // its four-entry frameMap of 0, 3, 1, 2 with frameCursor
                                        // at 1. maxItemWidth and footerOffset track the widest and
                                        // tallest avatar.
                                        if (this.iconSprites[index] == null) {
                                            this.loadScaledSprite(5 + index, GameEngine.avatarPaths[index], false, 55, 0);
                                            this.iconSprites[index] = new GameEngine(index + 5, false, false);
                                        }
                                        this.iconSprites[index].visible = true;
                                        this.iconSprites[index].frameCursor = 1;
                                        this.iconSprites[index].frameMap = new byte[4];
                                        this.iconSprites[index].frameCount = 4;
                                        this.iconSprites[index].frameMap[0] = 0;
                                        this.iconSprites[index].frameMap[1] = 3;
                                        this.iconSprites[index].frameMap[2] = 1;
                                        this.iconSprites[index].frameMap[3] = 2;
                                        if (this.iconSprites[index].getWidth() > maxItemWidth) {
                                            maxItemWidth = this.iconSprites[index].getWidth();
                                        }
                                        if (this.iconSprites[index].getHeight() <= footerOffset) break;
                                        footerOffset = this.iconSprites[index].getHeight();
                                        break;
                                    }
                                }
                                loadStep = phase + 1;
                                break;
                            }
                            case 6: {
                                // The request queue is created once. Setting debugSkip makes every
                                // hasSession() && !debugSkip test below take the offline path.
                                if (this.commandSink == null) {
                                    this.commandSink = new RequestQueue();
                                }
                                this.debugSkip = true;
                                break;
                            }
                            case 7: {
                                // Record "a" is parsed only when extendedSave is set, field by
                                // field in the order it was written. Any read error ends parsing
                                // silently and keeps the fields read so far. canSave is set
                                // whether or not a record was found.
                                byte[] data = this.readRecord("a");
                                if (data != null) {
                                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                    DataInputStream dis = new DataInputStream(bais);
                                    try {
                                        int i5;
                                        if (this.extendedSave) {
                                            this.editChars = dis.readUTF().toCharArray();
                                            // These two fields exist in the record only when
                                            // hasSession() held at the time it was written. If the
                                            // answer differs now, every later read is misaligned.
                                            if (this.hasSession()) {
                                                this.pendingTitle = dis.readUTF().toCharArray();
                                                this.setPendingCommand(dis.readInt(), dis.readUTF());
                                            }
                                            MainScreen instance = getInstance();
                                            byte level = dis.readByte();
                                            instance.cursorCells[0] = level;
                                            currentScreen3 = dis.readInt();
                                            coins = dis.readByte();
                                            ammo = dis.readInt();
                                            animFrame = dis.readInt();
                                            bonusPoints = dis.readInt();
                                            lives = dis.readInt();
                                            // 7 counters and 28 flags are read, so scoreCounters
                                            // and flags must be at least that long.
                                            for (i5 = 0; i5 < 7; ++i5) {
                                                scoreCounters[i5] = dis.readInt();
                                            }
                                            for (i5 = 0; i5 < 28; ++i5) {
                                                flags[i5] = dis.readBoolean();
                                            }
                                            short n5 = dis.readShort();
                                            // pageFlags is allocated only when still null. If an
                                            // existing array has a different length, the stored
                                            // bytes are still read and dropped so the stream stays
                                            // aligned.
                                            if (GameEngine.pageFlags == null) {
                                                GameEngine.pageFlags = new byte[n5];
                                            }
                                            for (i5 = 0; i5 < n5; ++i5) {
                                                byte b2 = dis.readByte();
                                                if (GameEngine.pageFlags.length != n5) continue;
                                                GameEngine.pageFlags[i5] = b2;
                                            }
                                            // The trailing block is optional, so a record that
                                            // ends here still loads.
                                            if (dis.available() > 0) {
                                                GameEngine.slotTotal = dis.readInt();
                                                // Each count in this block is one signed byte, so
                                                // these tables hold at most 127 entries.
                                                GameEngine.probTable = new byte[dis.readByte()][];
                                                for (i5 = 0; i5 < GameEngine.probTable.length; ++i5) {
                                                    byte len = dis.readByte();
                                                    GameEngine.probTable[i5] = new byte[len];
                                                    int j = 0;
                                                    while (j < len) {
                                                        GameEngine.probTable[i5][j] = dis.readByte();
                                                        ++j;
                                                    }
                                                }
                                                GameEngine.slotOwners = new byte[dis.readByte()];
                                                for (i5 = 0; i5 < GameEngine.slotOwners.length; ++i5) {
                                                    GameEngine.slotOwners[i5] = dis.readByte();
                                                }
                                                GameEngine.slotData = new int[dis.readByte()];
                                                for (i5 = 0; i5 < GameEngine.slotData.length; ++i5) {
                                                    GameEngine.slotData[i5] = dis.readInt();
                                                }
                                                // One short is read per element of the existing
                                                // shortBuffer, so that array must already have the
                                                // length the record was written with.
                                                for (i5 = 0; i5 < shortBuffer.length; ++i5) {
                                                    shortBuffer[i5] = dis.readShort();
                                                }
                                                counter = dis.readInt();
                                            }
                                        }
                                    }
                                    catch (Exception exception) {
                                    }
                                    finally {
                                        try {
                                            dis.close();
                                        }
                                        catch (Exception exception) {}
                                    }
                                }
                                this.canSave = true;
                                break;
                            }
                            case 8: {
                                // Record "b" holds the focus flag, the language and hardMode, read
                                // only when extendedSave is set. As with record "a", read errors
                                // are ignored and canSave is set either way.
                                byte[] data = this.readRecord("b");
                                if (data != null) {
                                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                    DataInputStream dis = new DataInputStream(bais);
                                    try {
                                        if (this.extendedSave) {
                                            this.setFocused(dis.readBoolean());
                                            this.setLanguage(dis.readInt());
                                            hardMode = dis.readBoolean();
                                        }
                                    }
                                    catch (Exception exception) {
                                    }
                                    finally {
                                        try {
                                            dis.close();
                                        }
                                        catch (Exception exception) {}
                                    }
                                }
                                this.canSave = true;
                                break;
                            }
                            // Every label here comes from table 0, so step 0 must have run first.
                            case 9: {
                                this.currentScreen = this.lookupText(30, this.commandLabels, 0);
                                this.backScreen = this.lookupText(34, this.commandLabels, 0);
                                this.menuViewC = this.lookupText(30, this.commandLabels, 0);
                                this.backCommand = this.lookupText(30, this.commandLabels, 0);
                                this.exitCommand = this.lookupText(31, this.commandLabels, 0);
                                this.handlerB = this.lookupText(31, this.commandLabels, 0);
                                this.backLabel = this.lookupText(35, this.commandLabels, 0);
                                this.helpCommand = this.lookupText(32, this.commandLabels, 0);
                                this.helpScreen = this.lookupText(30, this.commandLabels, 0);
                                this.menuViewJ = this.lookupText(31, this.commandLabels, 0);
                                this.hudLabelA = this.lookupText(37, this.commandLabels, 0);
                                this.cancelLabel = this.lookupText(38, this.commandLabels, 0);
                                break;
                            }
                            case 10: {
                                GameEngine.loadFontFile(new int[]{72}, "/PROPORTIONAL_PLAIN_LARGE");
                                this.debugFont = new GameEngine(72, false);
                                break;
                            }
                            case 11: {
                                GameEngine.loadGlyphs("/qp");
                                break;
                            }
                            case 12: {
                                // params.bin is read once. paramsLoaded is set only after the last
                                // field, so a failure anywhere leaves it false and the whole file
                                // is read again the next time this step is queued.
                                if (paramsLoaded) break;
                                DataInputStream dis = null;
                                try {
                                    int j;
                                    dis = GameEngine.openResource("/params.bin");
                                    GameEngine.slotCount = dis.readByte();
                                    byte scenes = dis.readByte();
                                    // Index 0 of each per-scene table is a fixed leading entry:
                                    // kind 0, no time limit, already visited. The file fills
                                    // indices 1 to scenes, so each table is one longer than the
                                    // count.
                                    levelKinds = new byte[scenes + 1];
                                    levelTimes = new int[scenes + 1];
                                    visited = new boolean[scenes + 1];
                                    levelDone = new boolean[scenes + 1];
                                    levelKinds[0] = 0;
                                    levelTimes[0] = -1;
                                    visited[0] = true;
                                    for (j = 0; j < scenes; ++j) {
                                        levelKinds[j + 1] = dis.readByte();
                                    }
                                    for (j = 0; j < scenes; ++j) {
                                        int t = dis.readShort();
                                        // Times are stored in seconds and kept in milliseconds, so
                                        // 45 becomes 45000. A stored -1 stays -1, which leaves the
                                        // round clock stopped.
                                        if (t != -1) {
                                            t *= 1000;
                                        }
                                        levelTimes[j + 1] = t;
                                    }
                                    for (j = 0; j < scenes; ++j) {
                                        levelDone[j + 1] = dis.readBoolean();
                                    }
                                    for (j = 0; j < scenes; ++j) {
                                        visited[j + 1] = dis.readBoolean();
                                    }
                                    itemCount = dis.readByte();
                                    byte rows = dis.readByte();
                                    // items holds rows × itemCount ints in file order.
                                    items = new int[rows * itemCount];
                                    GameEngine.probTable = new byte[rows][];
                                    for (j = 0; j < rows * itemCount; ++j) {
                                        items[j] = dis.readInt();
                                    }
                                    byte tableRows = dis.readByte();
                                    GameEngine.probTable = new byte[tableRows][];
                                    for (j = 0; j < tableRows; ++j) {
                                        // Every row has exactly 11 bytes, indices 0 to 10.
                                        GameEngine.probTable[j] = new byte[11];
                                        for (int l = 0; l <= 10; ++l) {
                                            GameEngine.probTable[j][l] = dis.readByte();
                                        }
                                    }
                                    byte nameCount = dis.readByte();
                                    // The file's names come first, then one "PLAYER n" default per
                                    // option, numbered from 1, and levelIndex is left on the first
                                    // of these. optionCount must already be set when this step
                                    // runs.
                                    GameEngine.nameList = new String[nameCount + optionCount];
                                    for (j = 0; j < nameCount; ++j) {
                                        GameEngine.nameList[j] = dis.readUTF();
                                    }
                                    for (j = 0; j < optionCount; ++j) {
                                        GameEngine.nameList[nameCount + j] = new StringBuffer().append("PLAYER ").append(j + 1).toString();
                                    }
                                    levelIndex = nameCount;
                                    if (this.editChars != null && this.editChars.length != 0) {
                                        // A saved edited name replaces the first player's default,
                                        // cut by trimChars to 6 characters, the same as
                                        // bufferLimit for name entry.
                                        GameEngine.nameList[levelIndex] = new String(trimChars(this.editChars, 6));
                                    }
                                    byte groupCount = dis.readByte();
                                    GameEngine.slotGroups = new byte[groupCount];
                                    for (j = 0; j < groupCount; ++j) {
                                        GameEngine.slotGroups[j] = dis.readByte();
                                    }
                                    byte kindCount = dis.readByte();
                                    GameEngine.slotKinds = new byte[kindCount];
                                    for (j = 0; j < kindCount; ++j) {
                                        GameEngine.slotKinds[j] = dis.readByte();
                                    }
                                    // The four label lists use an unsigned count byte, so each may
                                    // hold up to 255 strings, unlike the signed counts above.
                                    int size = dis.readByte() & 0xFF;
                                    labelsA = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        labelsA[j] = dis.readUTF();
                                    }
                                    size = dis.readByte() & 0xFF;
                                    labelsB = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        labelsB[j] = dis.readUTF();
                                    }
                                    size = dis.readByte() & 0xFF;
                                    labelsC = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        labelsC[j] = dis.readUTF();
                                    }
                                    size = dis.readByte() & 0xFF;
                                    labelsD = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        labelsD[j] = dis.readUTF();
                                    }
                                    frameCount = dis.readByte();
                                    // All eight per-entry arrays take frameCount as their length
                                    // and are filled in one interleaved pass. With a count of 0
                                    // they are left as they were.
                                    if (frameCount != 0) {
                                        timeLimits = new short[frameCount];
                                        indexTable = new short[frameCount];
                                        bonusValues = new int[frameCount];
                                        byteTable = new byte[frameCount];
                                        playerNames = new String[frameCount];
                                        armed = new boolean[frameCount];
                                        enabledFlags = new boolean[frameCount];
                                        flagged = new boolean[frameCount];
                                        for (j = 0; j < frameCount; ++j) {
                                            timeLimits[j] = dis.readShort();
                                            indexTable[j] = dis.readShort();
                                            bonusValues[j] = dis.readInt();
                                            byteTable[j] = dis.readByte();
                                            armed[j] = dis.readBoolean();
                                            enabledFlags[j] = dis.readBoolean();
                                            flagged[j] = dis.readBoolean();
                                            playerNames[j] = dis.readUTF();
                                        }
                                    }
                                    paramsLoaded = true;
                                }
                                catch (Throwable t) {
                                }
                                finally {
                                    // If openResource failed, dis is still null and close throws;
                                    // that exception is caught here as well.
                                    try {
                                        dis.close();
                                    }
                                    catch (Exception t) {
                                    }
                                }
                                break;
                            }
                            case 13: {
                                // lozengeWidth and lozengeHeight are measured on frame 0, and
                                // iconOffset on frame 4. The layout phase of step 5 reads
                                // lozengeHeight, so this step must come earlier in the queue.
                                this.loadSprite(2, "/buttons", false);
                                buttonSprites = new GameEngine(2, false, false);
                                buttonSprites.visible = true;
                                this.loadSprite(1, "/lozenges", false);
                                activeWidget = new GameEngine(1, false, false);
                                activeWidget.visible = true;
                                activeWidget.frameCursor = 0;
                                lozengeWidth = activeWidget.getWidth();
                                lozengeHeight = activeWidget.getHeight();
                                activeWidget.frameCursor = 2;
                                activeWidget.frameCursor = 4;
                                iconOffset = activeWidget.getWidth();
                                break;
                            }
                            default:
                                break;
                        }
                        if (!loaded) {
                            throw new IllegalArgumentException(new StringBuffer().append("Unable to load event id = ").append(this.eventQueue[this.queueHead]).toString());
                        }
                        // eventQueue is a ring read from queueHead, and progressTotal counts the
                        // entries still to run. Once the count reaches 0 the queue is dropped, so
                        // new work needs a freshly allocated queue.
                        this.queueHead = (this.queueHead + 1) % this.eventQueue.length;
                        --this.progressTotal;
                        if (this.progressTotal <= 0) {
                            this.progressTotal = 0;
                            this.eventQueue = null;
                            break;
                        }
                        if (System.currentTimeMillis() - limit < 100) continue;
                        break;
                    }
                } else {
                    // Nothing is queued, so the progress maximum is reset for the next batch.
                    this.progressMax = 0;
                }
                switch (this.getCurrentScene()) {
                    case 0: {
                        this.icon = GameEngine.loadImage("/iplay.png");
                        this.replaceState(1);
                        break;
                    }
                    case 1:
                    case 3:
                    case 10: {
                        this.lastObj = null;
                        this.currentObj = null;
                        // Loading counts as finished only when getProgressPercent() returns -4096;
                        // until then the scene stays put.
                        if (this.getProgressPercent() != -4096) break;
                        this.replaceState(5);
                        break;
                    }
                    case 2: {
                        this.replaceState(5);
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 12: {
                        // Slider adjustment of the focused control
                        if ((this.activeMenu.getState() != -2 && this.activeMenu.getState() != -11 || this.activeMenu.getState() != -9) && this.focusIndex2 != -1) {
                            // Each control takes 8 shorts of cursorData, so the 40 shorts
                            // allocated in step 1 fit 5 controls. A focusIndex2 of -1 means no
                            // control has focus. Offset 5 always receives the value from before a
                            // change, and offsets 6 and 7 hold the orientation and wrap flags.
                            int sliderBase = this.focusIndex2 * 8;
                            boolean isHorizontal = this.cursorData[sliderBase + 6] == 1;
                            int currentValue = this.cursorData[sliderBase + 0];
                            int minValue = this.cursorData[sliderBase + 2];
                            int maxValue = this.cursorData[sliderBase + 4];
                            int stepValue = this.cursorData[sliderBase + 1];
                            boolean allowWrap = this.cursorData[sliderBase + 7] == 1;
                            int key = isHorizontal ? 18 : 16;
                            if (!this.isFlagSet(key)) {
                                key = isHorizontal ? 17 : 15;
                                if (this.isFlagSet(key)) {
                                    int newValue = Math.max(currentValue - 1, 0);
                                    this.cursorData[sliderBase + 5] = (short)currentValue;
                                    this.cursorData[sliderBase + 0] = (short)newValue;
                                } else if (allowWrap && this.isFlagSet(14)) {
                                    if (currentValue >= maxValue - stepValue) {
                                        this.cursorData[sliderBase + 5] = (short)currentValue;
                                    } else {
                                        int newValue = Math.min(currentValue + stepValue, maxValue - 1);
                                        this.cursorData[sliderBase + 5] = (short)currentValue;
                                        this.cursorData[sliderBase + 0] = (short)newValue;
                                    }
                                }
                            } else if (currentValue >= minValue) {
                                this.cursorData[sliderBase + 5] = (short)currentValue;
                            } else {
                                int newValue = Math.min(currentValue + 1, minValue);
                                this.cursorData[sliderBase + 5] = (short)currentValue;
                                this.cursorData[sliderBase + 0] = (short)newValue;
                            }
                        }
                        // State -4 hands input to handleInput. State -5 is text entry, where flags
                        // 15, 16 and 17 switch or confirm and digit flags type. Any other state
                        // steps the menu forward or back.
                        if (this.activeMenu.getState() != -4) {
                            if (this.activeMenu.getState() != -5) {
                                if (this.activeMenu.getState() != -4 && this.activeMenu.getState() != -5 && this.isFlagSet(16)) {
                                    this.activeMenu.stepForward();
                                } else if (this.activeMenu.getState() != -4 && this.activeMenu.getState() != -5 && this.isFlagSet(15)) {
                                    this.activeMenu.stepBack();
                                }
                            } else if (this.isFlagSet(15)) {
                                this.switchTo30();
                            } else if (this.isFlagSet(16)) {
                                this.switchTo31();
                            } else if (this.isFlagSet(17)) {
                                this.confirmAction();
                            } else {
                                // Input flag i types digits[i]. A character is appended only while
                                // blankText is shorter than inputLimit, but restoreState runs for
                                // every digit pressed, even when the text is full. Each append
                                // builds an array one character longer.
                                for (int i7 = 0; i7 < this.digits.length; ++i7) {
                                    if (!this.isFlagSet(0 + i7)) continue;
                                    char ch = this.digits[i7];
                                    if (this.blankText.length < this.inputLimit) {
                                        char[] newBuffer = new char[this.blankText.length + 1];
                                        System.arraycopy(this.blankText, 0, newBuffer, 0, this.blankText.length);
                                        newBuffer[this.blankText.length] = ch;
                                        this.blankText = newBuffer;
                                    }
                                    this.restoreState();
                                }
                            }
                        } else {
                            this.handleInput(dt);
                        }
                        // Flag 14 always moves to the next step. Flags 21 and 22 act on the view
                        // and command remembered from the previous frame. For those, indexOfTarget
                        // returns -2 to move on, -1 to pass the target to handleAction, and any
                        // other value is a state to enter.
                        if (!this.isFlagSet(14)) {
                            if (!this.isFlagSet(21)) {
                                if (this.isFlagSet(22)) {
                                    Object target = this.currentObj;
                                    if (target != null) {
                                        int idx = this.activeMenu.indexOfTarget(target);
                                        if (idx != -2) {
                                            if (idx != -1) {
                                                this.enterState(idx);
                                            } else {
                                                this.handleAction(this.activeMenu, this.currentScreen2, target);
                                            }
                                        } else {
                                            this.processNextStep();
                                        }
                                    }
                                }
                            } else {
                                Object target = this.lastObj;
                                if (target != null) {
                                    int idx = this.activeMenu.indexOfTarget(target);
                                    if (idx != -2) {
                                        if (idx == -1) {
                                            this.handleAction(this.activeMenu, this.currentScreen2, target);
                                        } else {
                                            this.enterState(idx);
                                        }
                                    } else {
                                        this.processNextStep();
                                    }
                                }
                            }
                        } else {
                            this.processNextStep();
                        }
                        // Two independent timers run from slot 0 of the active menu: entry 5
                        // drives the deadline action and entry 6 the repeating action, and -1
                        // disables either. Each resets when it fires, even outside scene 5, where
                        // the action itself is skipped.
                        this.deadline += (long)dt;
                        this.elapsedMs += (long)dt;
                        int delay = ((int[])this.activeMenu.getSlot(0))[5];
                        if (delay != -1 && this.deadline >= (long)delay) {
                            int sid = this.currentScreen2;
                            if (this.getCurrentScene() == 5) {
                                switch (sid) {
                                    case 3: {
                                        if (!this.isConnected()) {
                                            this.enterState(5);
                                            break;
                                        }
                                        demoMode = false;
                                        this.replaceState(9);
                                        break;
                                    }
                                    case 4: {
                                        this.enterState(3);
                                        break;
                                    }
                                    default: {
                                        if (this.hasSession() && sid == 27) {
                                            this.resetMenu();
                                            switch (this.maxCount) {
                                                case 0: {
                                                    this.showSettings();
                                                    break;
                                                }
                                                case 3: {
                                                    this.showMainMenu();
                                                    break;
                                                }
                                                case 28: {
                                                    this.handleMenuKey(-1);
                                                    break;
                                                }
                                                case 30:
                                                case 31: {
                                                    this.setTitle((String)null, -1);
                                                    break;
                                                }
                                                case 35: {
                                                    this.showAbout();
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            this.deadline = 0L;
                        }
                        delay = ((int[])this.activeMenu.getSlot(0))[6];
                        if (delay == -1 || this.elapsedMs < (long)delay) break;
                        this.elapsedMs = 0L;
                        int sid = this.currentScreen2;
                        if (this.getCurrentScene() != 5) break;
                        switch (sid) {
                            case 4:
                            case 3: {
                                // Flips hasSave on every period and rebuilds the screen with the
                                // new value.
                                this.hasSave = this.hasSave ? false : true;
                                this.buildScreen(sid);
                                break;
                            }
                            case 1: {
                                // timer starts at 10 (set by step 2) and drops once per entry-6
                                // period, so the options are saved on the 11th tick. With a 500 ms
                                // period that is after about 5.5 s.
                                this.timer--;
                                if (this.timer < 0) {
                                    if (this.saveOptions(-1)) {
                                        if (this.hasSession()) {
                                            if (this.getDisplayText(false) == null || this.getDisplayText(false).length == 0) {
                                                this.setPosition(28, 33);
                                                this.commandSink.queueNicknameRequest(this.parentScreen);
                                                break;
                                            }
                                            this.enterState(28);
                                            break;
                                        }
                                        this.replaceState(2);
                                        break;
                                    }
                                    this.enterState(21);
                                    break;
                                }
                                this.buildScreen(sid);
                                break;
                            }
                            case 27: {
                                this.buildScreen(sid);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 8: {
                        switch (this.mode) {
                            case 1: {
                                // mini records whether the page logic handled the current combo.
                                // When it did not, the online result screens below handle it.
                                boolean mini = true;
                                if (!busy) {
                                    if (this.isFlagSet(22) && (levelKinds[currentPage] != 0 || combo != 2) && combo >= 0) {
                                        this.showLoading();
                                        break;
                                    }
                                    // Debug number entry
                                    if (backlightOn && inputStage != 0) {
                                        // Flag 11 moves to the next stage and wraps from 4 to 0.
                                        // Stage 1 moves on to 2 by itself on the next frame.
                                        if (this.isFlagSet(11)) {
                                            ++inputStage;
                                            if (inputStage == 4) {
                                                inputStage = 0;
                                            }
                                        }
                                        int num = -1;
                                        boolean isMinus = false;
                                        if (this.isFlagSet(10)) {
                                            isMinus = true;
                                        }
                                        // Later checks overwrite earlier ones, so if several digit
                                        // flags are set in one frame the highest digit wins.
                                        if (this.isFlagSet(0)) {
                                            num = 0;
                                        }
                                        if (this.isFlagSet(1)) {
                                            num = 1;
                                        }
                                        if (this.isFlagSet(2)) {
                                            num = 2;
                                        }
                                        if (this.isFlagSet(3)) {
                                            num = 3;
                                        }
                                        if (this.isFlagSet(4)) {
                                            num = 4;
                                        }
                                        if (this.isFlagSet(5)) {
                                            num = 5;
                                        }
                                        if (this.isFlagSet(6)) {
                                            num = 6;
                                        }
                                        if (this.isFlagSet(7)) {
                                            num = 7;
                                        }
                                        if (this.isFlagSet(8)) {
                                            num = 8;
                                        }
                                        if (this.isFlagSet(9)) {
                                            num = 9;
                                        }
                                        switch (inputStage) {
                                            case 2: {
                                                if (num != -1) {
                                                    // Stage 2 builds a decimal number: 4 then 2 gives
                                                    // 42.
                                                    numberBuffer = numberBuffer * 10 + num;
                                                }
                                                break;
                                            }
                                            case 3: {
                                                if (num != -1) {
                                                    // Stage 3 keeps the sign while appending digits, so
                                                    // -5 followed by 3 gives -53. Flag 10 flips the sign
                                                    // after the digit is added.
                                                    numberValue = numberValue < 0L ? -(-numberValue * 10 + (long)num) : numberValue * 10 + (long)num;
                                                }
                                                if (!isMinus) break;
                                                numberValue = -numberValue;
                                                break;
                                            }
                                            default: {
                                                if (inputStage == 0) break;
                                                ++inputStage;
                                            }
                                        }
                                    }
                                    // cursorStack holds three millisecond countdowns. A value of
                                    // -1 means stopped and is skipped. A running value is lowered
                                    // by the frame time and held at 0. The code below polls for
                                    // exactly 0 and then writes -1 or a new duration, so each
                                    // expiry is acted on once. Index 1 is the round clock; a level
                                    // time of -1 from params.bin leaves it at -1, so that round
                                    // never runs out.
                                    for (int i8 = 0; i8 < 3; ++i8) {
                                        if (this.cursorStack[i8] != -1) {
                                            this.cursorStack[i8] = this.cursorStack[i8] - dt;
                                            if (this.cursorStack[i8] < 0) {
                                                this.cursorStack[i8] = 0;
                                            }
                                        }
                                    }
                                    // Combos 21 and 18 bypass the page logic and only scroll the
                                    // list.
                                    if (combo != 21) {
                                        if (combo != 18) {
                                            switch (levelKinds[currentPage]) {
                                                case 0:
                                                    switch (combo) {
                                                        case 0:
                                                            if (!this.confirmFlag) {
                                                                if (this.bannerShown) {
                                                                    this.setScreen(1);
                                                                    break;
                                                                }
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                                break;
                                                            }
                                                            this.confirmFlag = false;
                                                            break;
                                                        // The ten avatars wrap around in both directions, so
                                                        // avatarIds must have at least 10 entries.
                                                        case 1:
                                                            if (this.isFlagSet(17)) {
                                                                this.currentItem--;
                                                                if (this.currentItem < 0) {
                                                                    this.currentItem = 9;
                                                                }
                                                                this.focusedSlot = 0 + GameEngine.avatarIds[this.currentItem];
                                                                this.focusedSlotValue = 1;
                                                            }
                                                            if (this.isFlagSet(18)) {
                                                                this.currentItem++;
                                                                if (this.currentItem >= 10) {
                                                                    this.currentItem = 0;
                                                                }
                                                                this.focusedSlot = 0 + GameEngine.avatarIds[this.currentItem];
                                                                this.focusedSlotValue = 1;
                                                            }
                                                            if (!this.isFlagSet(14) && !this.isFlagSet(21)) {
                                                                break;
                                                            }
                                                            lives = this.currentItem;
                                                            GameEngine.setSlotPosition(0, 0, levelIndex, GameEngine.avatarIds[this.currentItem]);
                                                            this.cursorCells[0] = this.focusedSlot;
                                                            if (this.hasSession()) {
                                                                if (!this.debugSkip) {
                                                                    GameEngine.nameList[levelIndex] = new String(this.getDisplayText(true));
                                                                    this.editChars = this.getDisplayText(false);
                                                                } else {
                                                                    // With debugSkip set, the name comes from
                                                                    // commandLabels[59] instead of the edit buffer.
                                                                    GameEngine.nameList[levelIndex] = new String(this.commandLabels[59]);
                                                                }
                                                                GameEngine.shuffleSlots();
                                                                this.cursorCells[0] = this.focusedSlot;
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                                break;
                                                            }
                                                            if (this.isConnected()) {
                                                                GameEngine.nameList[levelIndex] = "Player 1";
                                                                GameEngine.setSlotPosition(0, 0, levelIndex, GameEngine.avatarIds[this.currentItem]);
                                                                GameEngine.shuffleSlots();
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                                break;
                                                            }
                                                            this.initKeyMap();
                                                            this.bufferLimit = 6;
                                                            this.inputBuffer = this.editChars;
                                                            this.setScreen(2);
                                                            break;
                                                        case 2:
                                                            // Name entry; '_' marks the cursor
                                                            if (!this.isFlagSet(21)) {
                                                                if (this.isFlagSet(22)) {
                                                                    // While the cursor is shown, focusedName ends with
                                                                    // '_', so that one character has to stay. Deleting
                                                                    // is allowed only while at least one real character
                                                                    // is left; otherwise the key returns to screen 1.
                                                                    int minLength = 0;
                                                                    if (!this.isCursorHidden()) {
                                                                        minLength = 0 + 1;
                                                                    }
                                                                    if (this.focusedName.length() > minLength) {
                                                                        this.deleteChar();
                                                                        char[] text = this.inputBuffer;
                                                                        if (!this.isCursorHidden()) {
                                                                            char[] withCursor = new char[text.length + 1];
                                                                            System.arraycopy(text, 0, withCursor, 0, text.length);
                                                                            withCursor[withCursor.length - 1] = '_';
                                                                            text = withCursor;
                                                                        }
                                                                        this.focusedName = new String(text);
                                                                        break;
                                                                    }
                                                                    this.setScreen(1);
                                                                    break;
                                                                }
                                                                this.handleInput(dt);
                                                                char[] text = this.inputBuffer;
                                                                if (!this.isCursorHidden()) {
                                                                    char[] withCursor = new char[text.length + 1];
                                                                    System.arraycopy(text, 0, withCursor, 0, text.length);
                                                                    text = withCursor;
                                                                    withCursor[withCursor.length - 1] = '_';
                                                                }
                                                                this.focusedName = new String(text);
                                                                break;
                                                            }
                                                            // A name is accepted only with more than one
                                                            // character in inputBuffer. The trailing '_' is
                                                            // removed before the name is stored.
                                                            if (this.inputBuffer.length > 1) {
                                                                GameEngine.nameList[levelIndex] = this.focusedName;
                                                                if (!this.isCursorHidden()) {
                                                                    GameEngine.nameList[levelIndex] = this.focusedName.substring(0, this.focusedName.length() - 1);
                                                                }
                                                                this.editChars = GameEngine.nameList[levelIndex].toCharArray();
                                                                GameEngine.setSlotPosition(0, 0, levelIndex, this.currentItem);
                                                                GameEngine.shuffleSlots();
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                            }
                                                            break;
                                                        default:
                                                            mini = false;
                                                            break;
                                                    }
                                                    break;
                                                case 1: {
                                                    // A non-zero round clock means time remains. When it
                                                    // reaches 0, the round-over branch below runs once
                                                    // and sets the clock to -1.
                                                    if (this.cursorStack[1] != 0) {
                                                        switch (combo) {
                                                            case 0:
                                                                // redrawNeeded is a one-shot, so the sound starts on
                                                                // the first frame of the screen only.
                                                                if (redrawNeeded) {
                                                                    redrawNeeded = false;
                                                                    this.stopSounds();
                                                                    this.playSound(1, 0);
                                                                }
                                                                if (this.cursorStack[0] != 0 && !this.isFlagSet(21)) {
                                                                    break;
                                                                }
                                                                this.cursorStack[0] = -1;
                                                                this.setScreen(1);
                                                                break;
                                                            case 1:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    // The round clock comes from levelTimes in
                                                                    // milliseconds. In demo mode a positive per-round
                                                                    // limit in seconds overrides it, so 30 becomes
                                                                    // 30000.
                                                                    this.cursorStack[1] = levelTimes[currentPage];
                                                                    if (demoMode) {
                                                                        short limitSeconds = timeLimits[currentRound];
                                                                        if (limitSeconds > 0) {
                                                                            this.cursorStack[1] = limitSeconds * 1000;
                                                                        }
                                                                    }
                                                                    this.setScreen(2);
                                                                }
                                                                break;
                                                            case 2:
                                                                if (currentPage == 1 && this.blinkArrows && this.cursorStack[2] == 0) {
                                                                    this.cursorStack[2] = -1;
                                                                    this.blinkArrows = false;
                                                                }
                                                                // hasSaveData is a one-shot request: the prize is
                                                                // awarded once and the flag is cleared.
                                                                if (hasSaveData) {
                                                                    this.awardPrize(GameEngine.scoreFor(0, 6, items[selectedIndex + itemCount - 1]), false);
                                                                    hasSaveData = false;
                                                                }
                                                                if (this.isFlagSet(6) || this.isFlagSet(4) || this.isFlagSet(17) || this.isFlagSet(18)) {
                                                                    this.active = !this.active ? true : false;
                                                                    this.activeView = !this.active ? this.currentScreen : null;
                                                                }
                                                                // A confirmation takes effect on the frame after it
                                                                // is pressed. One frame sets confirmed2, and the
                                                                // next compares the choice with correctAnswer and
                                                                // moves to screen 3 or 4.
                                                                if (!this.active) {
                                                                    if (!this.confirmed2) {
                                                                        if (this.isFlagSet(15) || this.isFlagSet(2)) {
                                                                            this.selectedOption--;
                                                                            if (this.selectedOption < 0) {
                                                                                this.selectedOption = 0;
                                                                            }
                                                                        }
                                                                        if (this.isFlagSet(16) || this.isFlagSet(8)) {
                                                                            this.selectedOption++;
                                                                            if (this.selectedOption >= GameEngine.answers.length) {
                                                                                this.selectedOption = GameEngine.answers.length - 1;
                                                                            }
                                                                        }
                                                                        if (this.isFlagSet(21) || this.isFlagSet(14) || this.isFlagSet(5)) {
                                                                            this.confirmed2 = true;
                                                                        }
                                                                    } else {
                                                                        this.confirmed2 = false;
                                                                        this.blinkArrows = false;
                                                                        if (this.selectedOption == GameEngine.correctAnswer) {
                                                                            this.setScreen(3);
                                                                        } else {
                                                                            this.setScreen(4);
                                                                        }
                                                                    }
                                                                } else if (this.isFlagSet(5) || this.isFlagSet(14)) {
                                                                    this.active = false;
                                                                    this.activeView = this.currentScreen;
                                                                }
                                                                this.focusedSlot = this.cursorCells[0];
                                                                this.focusedSlotValue = 1;
                                                                break;
                                                            case 3:
                                                                if (redrawNeeded) {
                                                                    redrawNeeded = false;
                                                                    this.stopSounds();
                                                                    this.playSound(2, 1);
                                                                }
                                                                if (this.cursorStack[0] == 0 && !this.confirmed2) {
                                                                    this.cursorStack[0] = -1;
                                                                    this.setScreen(2);
                                                                    this.awardPrize(GameEngine.scoreFor(0, 6, 0), false);
                                                                    break;
                                                                }
                                                                if (!this.confirmed2) {
                                                                    if (this.isFlagSet(4) || this.isFlagSet(17)) {
                                                                        this.mirrored = false;
                                                                    }
                                                                    if (this.isFlagSet(6) || this.isFlagSet(18)) {
                                                                        this.mirrored = true;
                                                                    }
                                                                    if (!this.isFlagSet(21) && !this.isFlagSet(14) && !this.isFlagSet(5)) {
                                                                        break;
                                                                    }
                                                                    this.confirmed2 = true;
                                                                    break;
                                                                }
                                                                this.cursorStack[0] = -1;
                                                                if (this.mirrored) {
                                                                    this.awardPrize(GameEngine.scoreFor(0, 6, items[selectedIndex + this.cursorSlot - 1]), true);
                                                                    this.cursorSlot = 0;
                                                                } else {
                                                                    this.awardPrize(GameEngine.scoreFor(0, 6, 0), false);
                                                                }
                                                                this.setScreen(2);
                                                                break;
                                                            case 4:
                                                                if (redrawNeeded) {
                                                                    redrawNeeded = false;
                                                                    this.stopSounds();
                                                                    this.playSound(3, 1);
                                                                }
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    this.setScreen(2);
                                                                }
                                                                break;
                                                            case 6:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    if (!visited[currentPage]) {
                                                                        this.setScreen(9);
                                                                    } else {
                                                                        this.setScreen(7);
                                                                    }
                                                                }
                                                                break;
                                                            case 7:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    this.setScreen(8);
                                                                }
                                                                break;
                                                            case 8:
                                                                // The 2500 ms timer starts on the frame where
                                                                // tickCount8 is 1. When it expires, bannerX turns 1
                                                                // and a second 1500 ms wait follows before screen 9,
                                                                // about 4 s in all.
                                                                if (tickCount8 == 1) {
                                                                    this.cursorStack[0] = 2500;
                                                                    this.stopSounds();
                                                                    this.playSound(1, 0);
                                                                }
                                                                tickCount8++;
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    if (bannerX == 0) {
                                                                        bannerX = 1;
                                                                        this.cursorStack[0] = 1500;
                                                                    } else {
                                                                        this.setScreen(9);
                                                                    }
                                                                }
                                                                break;
                                                            case 9:
                                                            case 15: {
                                                                boolean finished = false;
                                                                // selectMode 0 slides the list in by 4 pixels a
                                                                // frame until it reaches listStartY. Mode 1 adds one
                                                                // row's score when its 1000 ms timer expires, then
                                                                // returns to 0 for the next row up. Mode 2 makes the
                                                                // pick, either by the player or automatically. Mode
                                                                // 3 waits 2000 ms or for flag 21 before the next
                                                                // page. In modes 0 and 1, flags 21, 14 and 5 skip
                                                                // straight to the end.
                                                                switch (selectMode) {
                                                                    case 0:
                                                                        if (!this.isFlagSet(21) && !this.isFlagSet(14) && !this.isFlagSet(5)) {
                                                                            listTop2 += 4;
                                                                            if (listTop2 >= this.listStartY) {
                                                                                listTop2 = this.listStartY;
                                                                                selectMode = 1;
                                                                                this.cursorStack[0] = 1000;
                                                                            }
                                                                            break;
                                                                        }
                                                                        finished = true;
                                                                        break;
                                                                    case 1:
                                                                        if (!this.isFlagSet(21) && !this.isFlagSet(14) && !this.isFlagSet(5)) {
                                                                            if (this.cursorStack[0] == 0) {
                                                                                this.cursorStack[0] = -1;
                                                                                scoreBase += scrollBase;
                                                                                scoreDisplay = scoreBase;
                                                                                this.rowCursor--;
                                                                                if (this.rowCursor >= 0) {
                                                                                    this.listTop--;
                                                                                    this.currentItem = this.itemIds[this.rowCursor];
                                                                                    // Slot records are 9 ints wide in slotData, so field
                                                                                    // k of slot n sits at n * 9 + k. Field 6 is the
                                                                                    // score added at the next step.
                                                                                    scrollBase = GameEngine.slotData[this.currentItem * 9 + 6];
                                                                                    listTop2 -= stepSize + 2;
                                                                                    selectMode = 0;
                                                                                    break;
                                                                                }
                                                                                finished = true;
                                                                            }
                                                                            break;
                                                                        }
                                                                        finished = true;
                                                                        break;
                                                                    case 2:
                                                                        if (this.enabled) {
                                                                            if (!this.isFlagSet(15) && !this.isFlagSet(2)) {
                                                                                if (this.isFlagSet(16) || this.isFlagSet(8)) {
                                                                                    this.rowCursor++;
                                                                                    if (this.rowCursor >= this.itemIds.length) {
                                                                                        this.rowCursor--;
                                                                                    }
                                                                                    if (this.rowCursor >= this.listTop + this.pageSize) {
                                                                                        this.listTop++;
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                this.rowCursor--;
                                                                                if (this.rowCursor < 0) {
                                                                                    this.rowCursor = 0;
                                                                                }
                                                                                if (this.rowCursor < this.listTop) {
                                                                                    this.listTop--;
                                                                                }
                                                                            }
                                                                        } else if (this.cursorStack[0] == 0) {
                                                                            int nextChoice;
                                                                            if (this.choice == -1) {
                                                                                int index = GameEngine.indexOf(GameEngine.getTopSlot(), this.itemIds);
                                                                                while (true) {
                                                                                    this.rowCursor = index;
                                                                                    if (this.rowCursor < this.listTop + this.pageSize) {
                                                                                        break;
                                                                                    }
                                                                                    this.listTop += this.pageSize;
                                                                                    index = this.rowCursor - this.pageSize;
                                                                                }
                                                                                nextChoice = 0;
                                                                                this.cursorStack[0] = 2000;
                                                                            } else {
                                                                                this.cursorStack[0] = -1;
                                                                                nextChoice = 1;
                                                                            }
                                                                            this.choice = nextChoice;
                                                                        }
                                                                        // The pick is committed either automatically once
                                                                        // its timer has run (choice 1) or by the player's
                                                                        // confirm key. Combo 15 eliminates the pick and
                                                                        // marks a player's option inactive. Otherwise the
                                                                        // pick is recorded and screen 10 follows.
                                                                        if (!this.enabled && this.choice == 1
                                                                                || this.enabled && (this.isFlagSet(21) || this.isFlagSet(14) || this.isFlagSet(5))) {
                                                                            this.choice = this.itemIds[this.rowCursor];
                                                                            if (combo == 15) {
                                                                                GameEngine.selectSlot(this.choice);
                                                                                if (GameEngine.isPlayer(this.choice)) {
                                                                                    // Field 1 of a player's slot is stored as -(player +
                                                                                    // 1), so -1 is player 0 and -3 is player 2.
                                                                                    int player = -GameEngine.slotData[this.choice * 9 + 1] - 1;
                                                                                    this.activeSlots[player] = false;
                                                                                    this.setScreen(16);
                                                                                    break;
                                                                                }
                                                                                this.setScreen(11);
                                                                                break;
                                                                            }
                                                                            GameEngine.updateSlot(0, -1, -1, -1, this.choice);
                                                                            this.setScreen(10);
                                                                        }
                                                                        break;
                                                                    case 3:
                                                                        if (this.cursorStack[0] != 0 && !this.isFlagSet(21)) {
                                                                            break;
                                                                        }
                                                                        this.cursorStack[0] = -1;
                                                                        currentPage++;
                                                                        this.setPage(currentPage);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                // On a visited page the list becomes interactive
                                                                // from the top. At index levelKinds.length - 2, the
                                                                // second-to-last scene, the game waits in mode 3.
                                                                // Otherwise it moves to the next page.
                                                                if (finished) {
                                                                    if (visited[currentPage]) {
                                                                        this.activeView = this.currentScreen;
                                                                        this.rowCursor = 0;
                                                                        this.listTop = 0;
                                                                        this.currentItem = this.itemIds[this.rowCursor];
                                                                        scoreBase = GameEngine.getTotal();
                                                                        scoreDisplay = scoreBase;
                                                                        selectMode = 2;
                                                                        listTop2 = this.listStartY;
                                                                        this.hintText = new String(this.lookupText(185, this.textRows, 2));
                                                                    } else if (currentPage == levelKinds.length - 2) {
                                                                        this.cursorStack[0] = 2000;
                                                                        selectMode = 3;
                                                                    } else {
                                                                        currentPage++;
                                                                        this.setPage(currentPage);
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            case 10:
                                                                switch (this.cursorMode) {
                                                                    case 0:
                                                                        // Scroll the line-up past the screen
                                                                        this.offsetX -= 8;
                                                                        // Three layers move at different speeds: the line-up
                                                                        // 8, the barrier tile 7 and the background 6 pixels
                                                                        // per frame. The tile and background wrap by their
                                                                        // own widths.
                                                                        footerTileX -= 7;
                                                                        if (footerTileX + this.barrierImage.getWidth() <= 0) {
                                                                            footerTileX += this.barrierImage.getWidth();
                                                                        }
                                                                        this.bgStartX -= 6;
                                                                        if (this.bgStartX <= -this.backgroundImage.getWidth()) {
                                                                            this.bgStartX = 0;
                                                                        }
                                                                        // Once the current item's centre passes the left
                                                                        // edge, the next item becomes current, shifted right
                                                                        // by one width plus the padding.
                                                                        if (this.offsetX + (maxItemWidth >> 1) <= 0) {
                                                                            int first = 1;
                                                                            this.offsetX += maxItemWidth + cellPadding;
                                                                            this.currentItem++;
                                                                            if (GameEngine.slotOwners[this.currentItem] != -1) {
                                                                                int partner = GameEngine.slotData[GameEngine.slotOwners[this.currentItem] * 9 + 5];
                                                                                // Hint 0 of labelsC can be chosen only when the
                                                                                // owner's partner (field 5) links back to the owner
                                                                                // through its field 4. Otherwise the pick starts at
                                                                                // index 1.
                                                                                if (partner != -1 && GameEngine.slotData[partner * 9 + 4] == GameEngine.slotOwners[this.currentItem]) {
                                                                                    first = 0;
                                                                                }
                                                                            }
                                                                            this.hint = labelsC[first + this.randomInt(labelsC.length - first)];
                                                                            this.cursorStack[0] = 2000;
                                                                            if (GameEngine.slotOwners[this.currentItem] != -1) {
                                                                                this.cursorMode = 1;
                                                                                if (!GameEngine.isPlayer(GameEngine.slotOwners[this.currentItem])) {
                                                                                    this.activeView = this.lookupText(199, this.textRows, 2);
                                                                                }
                                                                                if (GameEngine.getTopSlot() == this.currentItem) {
                                                                                    this.hintText = new String(this.lookupText(200, this.textRows, 2));
                                                                                } else if (GameEngine.getSecondSlot() == this.currentItem) {
                                                                                    this.hintText = new String(this.lookupText(201, this.textRows, 2));
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                        if (this.currentItem == GameEngine.slotOwners.length - 1) {
                                                                            this.cursorMode = 2;
                                                                        }
                                                                        break;
                                                                    case 1:
                                                                        // Mode 1 holds an item for 2000 ms. After the last
                                                                        // item the mode goes straight to 2 with the timer
                                                                        // already at 0, so the result follows on the next
                                                                        // frame.
                                                                        if (this.cursorStack[0] == 0) {
                                                                            this.cursorStack[0] = -1;
                                                                            this.cursorMode = 0;
                                                                            this.activeView = this.lookupText(198, this.textRows, 2);
                                                                            this.hintText = null;
                                                                            if (this.currentItem + 1 >= GameEngine.slotOwners.length) {
                                                                                this.cursorStack[0] = 0;
                                                                                this.cursorMode = 2;
                                                                                this.activeView = null;
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 2:
                                                                        if (this.cursorStack[0] == 0) {
                                                                            this.cursorStack[0] = -1;
                                                                            this.bgStartX = 0;
                                                                            int[] candidates = GameEngine.getCandidates();
                                                                            int next;
                                                                            // A single candidate decides the page directly:
                                                                            // screen 16 for a player, 11 otherwise. More than
                                                                            // one candidate leads to screen 14.
                                                                            if (candidates.length == 1) {
                                                                                this.choice = candidates[0];
                                                                                if (GameEngine.isPlayer(this.choice)) {
                                                                                    next = 16;
                                                                                    int player = -GameEngine.slotData[this.choice * 9 + 1] - 1;
                                                                                    this.activeSlots[player] = false;
                                                                                } else {
                                                                                    next = 11;
                                                                                }
                                                                            } else {
                                                                                next = 14;
                                                                            }
                                                                            this.setScreen(next);
                                                                        }
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                // Flag 21 pauses a non-player item in mode 3,
                                                                // resumes it with a fresh 2000 ms, or otherwise
                                                                // skips to the end of the line-up.
                                                                if (this.isFlagSet(21)) {
                                                                    if (this.cursorMode == 1 && !GameEngine.isPlayer(this.currentItem)) {
                                                                        this.cursorMode = 3;
                                                                        this.cursorStack[0] = -1;
                                                                        this.activeView = this.currentScreen;
                                                                    } else if (this.cursorMode == 3) {
                                                                        this.activeView = this.lookupText(199, this.textRows, 2);
                                                                        this.cursorMode = 1;
                                                                        this.cursorStack[0] = 2000;
                                                                    } else {
                                                                        this.cursorStack[0] = 0;
                                                                        this.cursorMode = 2;
                                                                    }
                                                                }
                                                                break;
                                                            case 11:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    this.setScreen(12);
                                                                }
                                                                break;
                                                            case 12:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.cursorStack[0] = -1;
                                                                    this.setScreen(13);
                                                                }
                                                                break;
                                                            case 13:
                                                                if (this.cursorStack[0] == 0) {
                                                                    // Each 500 ms step reveals the next revealOrder
                                                                    // entry. When rowCursor equals the length there is a
                                                                    // 2000 ms pause, and the next expiry past the end
                                                                    // finishes the reveal. With 3 entries, the steps
                                                                    // fall at rowCursor 1 and 2, the pause at 3 and the
                                                                    // end at 4.
                                                                    this.rowCursor++;
                                                                    if (this.rowCursor != GameEngine.revealOrder.length) {
                                                                        if (this.rowCursor >= GameEngine.revealOrder.length) {
                                                                            this.cursorStack[0] = -1;
                                                                            GameEngine.removeSlot(this.choice);
                                                                            int page = currentPage;
                                                                            if (demoMode) {
                                                                                // In demo mode a round passes once the page reaches
                                                                                // its goal in indexTable and, if bonusValues sets a
                                                                                // requirement, bufferCount meets it. Falling short
                                                                                // sets scene 20 and passing sets 19. The next round
                                                                                // is unlocked only when the round just played is the
                                                                                // highest unlocked.
                                                                                short goal = indexTable[currentRound];
                                                                                boolean passed = false;
                                                                                if (goal > 0 && page >= goal) {
                                                                                    int required = bonusValues[currentRound];
                                                                                    if (required > 0) {
                                                                                        if (required > bufferCount) {
                                                                                            lastScene = 20;
                                                                                        } else {
                                                                                            passed = true;
                                                                                        }
                                                                                    } else {
                                                                                        passed = true;
                                                                                    }
                                                                                }
                                                                                if (passed) {
                                                                                    if (currentRound == coins && coins <= frameCount) {
                                                                                        coins++;
                                                                                    }
                                                                                    lastScene = 19;
                                                                                }
                                                                            }
                                                                            // levelKinds[currentPage + 1] must exist here, so
                                                                            // this page cannot be the last entry.
                                                                            if (this.hasSession() && !this.debugSkip && levelKinds[currentPage + 1] != 3) {
                                                                                if (!this.getVariant().equals("IPC")) {
                                                                                    this.setScreen(-2);
                                                                                } else {
                                                                                    this.setScreen(-1);
                                                                                }
                                                                            } else {
                                                                                currentPage++;
                                                                                this.setPage(currentPage);
                                                                            }
                                                                        } else {
                                                                            this.cursorStack[0] = 500;
                                                                            this.focusedSlotValue = GameEngine.revealOrder[this.rowCursor];
                                                                        }
                                                                    } else {
                                                                        this.cursorStack[0] = 2000;
                                                                    }
                                                                }
                                                                break;
                                                            case 14:
                                                                if (!this.isFlagSet(21) && !this.isFlagSet(14) && !this.isFlagSet(5)) {
                                                                    break;
                                                                }
                                                                this.setScreen(15);
                                                                break;
                                                            case 16:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.rowCursor++;
                                                                    if (this.rowCursor != GameEngine.revealOrder.length) {
                                                                        if (this.rowCursor < GameEngine.revealOrder.length) {
                                                                            this.cursorStack[0] = 500;
                                                                            this.focusedSlotValue = GameEngine.revealOrder[this.rowCursor];
                                                                        } else {
                                                                            this.cursorStack[0] = -1;
                                                                            this.setScreen(17);
                                                                        }
                                                                    } else {
                                                                        this.cursorStack[0] = 2000;
                                                                    }
                                                                }
                                                                break;
                                                            case 17:
                                                                this.activeView = this.currentScreen;
                                                                if (this.isFlagSet(21)) {
                                                                    boolean anyActive = false;
                                                                    this.cursorStack[0] = -1;
                                                                    for (int slot = 0; slot < optionCount; slot++) {
                                                                        if (this.activeSlots[slot]) {
                                                                            anyActive = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    // Play continues while any player option is still
                                                                    // active and demo mode is off. Otherwise the game
                                                                    // ends: online through screen -1 or -2, offline
                                                                    // through 18 or 21 depending on anyFlagSet().
                                                                    if (anyActive && !demoMode) {
                                                                        GameEngine.removeSlot(this.choice);
                                                                        currentPage++;
                                                                        this.setPage(currentPage);
                                                                    } else {
                                                                        int next;
                                                                        if (!demoMode) {
                                                                            currentScreen3 = 0;
                                                                            if (this.hasSession() && !this.debugSkip) {
                                                                                if (this.getVariant().equals("IPC")) {
                                                                                    next = -1;
                                                                                } else {
                                                                                    next = -2;
                                                                                }
                                                                            } else if (!this.anyFlagSet()) {
                                                                                next = 21;
                                                                            } else {
                                                                                next = 18;
                                                                            }
                                                                        } else {
                                                                            if (demoMode) {
                                                                                lastScene = 20;
                                                                            }
                                                                            next = -1;
                                                                        }
                                                                        this.setScreen(next);
                                                                    }
                                                                }
                                                                break;
                                                            case 19:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.rowCursor++;
                                                                    // These reveals have no end pause: the timer simply
                                                                    // stops after the last entry, and flag 21 leaves at
                                                                    // any time.
                                                                    if (this.rowCursor < GameEngine.altRevealOrder.length) {
                                                                        this.focusedSlot = 0 + GameEngine.slotData[2];
                                                                        this.cursorStack[0] = 500;
                                                                        this.focusedSlotValue = GameEngine.altRevealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.cursorStack[0] = -1;
                                                                    }
                                                                }
                                                                if (this.isFlagSet(21)) {
                                                                    this.setScreen(21);
                                                                }
                                                                break;
                                                            case 20:
                                                                if (this.cursorStack[0] == 0) {
                                                                    this.rowCursor++;
                                                                    if (this.rowCursor < GameEngine.revealOrder.length) {
                                                                        this.focusedSlot = 0 + GameEngine.slotData[2];
                                                                        this.cursorStack[0] = 500;
                                                                        this.focusedSlotValue = GameEngine.revealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.cursorStack[0] = -1;
                                                                    }
                                                                }
                                                                if (this.isFlagSet(21)) {
                                                                    this.setScreen(21);
                                                                }
                                                                break;
                                                            default:
                                                                mini = false;
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // Round time is up
                                                    this.cursorStack[1] = -1;
                                                    int page = currentPage;
                                                    if (demoMode && page >= indexTable[currentRound]) {
                                                        int required = bonusValues[currentRound];
                                                        if (required > 0 && required > bufferCount) {
                                                            lastScene = 20;
                                                        }
                                                    }
                                                    this.stopSounds();
                                                    this.playSound(1, 0);
                                                    this.setScreen(6);
                                                    break;
                                                }
                                                case 3:
                                                    switch (combo) {
                                                        case 0:
                                                            if (redrawNeeded) {
                                                                redrawNeeded = false;
                                                                this.stopSounds();
                                                                this.playSound(1, 0);
                                                            }
                                                            if (this.cursorStack[0] == 0) {
                                                                this.cursorStack[0] = -1;
                                                                this.setScreen(1);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (this.cursorStack[0] != 0) {
                                                                // While the intro timer runs, the header is rebuilt
                                                                // every frame. Element 0 holds the two names, since
                                                                // field 0 of a slot record indexes nameList. Each
                                                                // later element marks a round: its number while the
                                                                // score is 0, commandLabels[30] when positive and
                                                                // [31] when negative. Scores of {1, 0, -1} show
                                                                // [30], "2" and [31].
                                                                this.enabled = GameEngine.isPlayer(this.choice2);
                                                                this.pageStage = 0;
                                                                this.focusedName = GameEngine.nameList[GameEngine.slotData[this.choice2 * 9 + 0]];
                                                                this.labelsTopA[0] = GameEngine.nameList[GameEngine.slotData[0]].toCharArray();
                                                                this.labelsTopB[0] = GameEngine.nameList[GameEngine.slotData[9]].toCharArray();
                                                                // With busy2 set, only the last round is shown, as
                                                                // "-" while it is undecided.
                                                                if (this.busy2) {
                                                                    int lastA = this.scoresA[this.scoresA.length - 1];
                                                                    this.labelsTopA[1] = lastA != 0 ? this.commandLabels[lastA > 0 ? 30 : 31] : "-".toCharArray();
                                                                    int lastB = this.scoresB[this.scoresA.length - 1];
                                                                    this.labelsTopB[1] = lastB != 0 ? this.commandLabels[lastB > 0 ? 30 : 31] : "-".toCharArray();
                                                                    break;
                                                                }
                                                                for (int i4 = 0; i4 < this.scoresA.length; i4++) {
                                                                    if (this.scoresA[i4] == 0) {
                                                                        this.labelsTopA[i4 + 1] = new StringBuffer().append("").append(i4 + 1).toString().toCharArray();
                                                                    } else {
                                                                        this.labelsTopA[i4 + 1] = this.commandLabels[this.scoresA[i4] > 0 ? 30 : 31];
                                                                    }
                                                                }
                                                                for (int i4 = 0; i4 < this.scoresB.length; i4++) {
                                                                    if (this.scoresB[i4] == 0) {
                                                                        this.labelsTopB[i4 + 1] = new StringBuffer().append("").append(i4 + 1).toString().toCharArray();
                                                                    } else {
                                                                        this.labelsTopB[i4 + 1] = this.commandLabels[this.scoresB[i4] <= 0 ? 31 : 30];
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            this.cursorStack[0] = -1;
                                                            if (!this.busy2) {
                                                                // lastTag 5 with no anchor starts the busy2 phase
                                                                // with cleared scores. Index 4 is written directly,
                                                                // so scoresA and scoresB need at least 5 entries.
                                                                if (this.lastTag == 5 && this.anchor == -1) {
                                                                    this.busy2 = true;
                                                                    for (int i4 = 0; i4 < this.scoresA.length; i4++) {
                                                                        this.scoresA[i4] = 0;
                                                                    }
                                                                    for (int i5 = 0; i5 < this.scoresB.length; i5++) {
                                                                        this.scoresB[i5] = 0;
                                                                    }
                                                                    this.lastTag = 4;
                                                                }
                                                            } else if (this.anchor == -1 && this.choice2 == 0) {
                                                                this.lastTag = 4;
                                                                this.scoresA[this.lastTag] = 0;
                                                                this.scoresB[this.lastTag] = 0;
                                                            }
                                                            // An anchor leads to screen 7 for a player and 5
                                                            // otherwise. Without one, play returns to screen 2.
                                                            if (this.anchor != -1) {
                                                                if (GameEngine.isPlayer(this.anchor)) {
                                                                    this.setScreen(7);
                                                                    break;
                                                                }
                                                                this.setScreen(5);
                                                                break;
                                                            }
                                                            this.setScreen(2);
                                                            break;
                                                        case 2:
                                                            // For a non-player, the first expiry after 1000 ms
                                                            // picks an answer and the next one confirms it. A
                                                            // wrong pick that lands on correctAnswer moves to
                                                            // the next answer modulo the count, so it always
                                                            // stays wrong. With 4 answers and correct 3, a roll
                                                            // of 3 becomes 0. This needs at least two answers.
                                                            if (!this.enabled && this.cursorStack[0] == 0) {
                                                                if (!this.active) {
                                                                    if (this.pageStage == 0) {
                                                                        this.cursorStack[0] = 1000;
                                                                        this.pageStage = 1;
                                                                        if (!GameEngine.shouldAnswerCorrectly()) {
                                                                            this.selectedOption = this.randomInt(GameEngine.answers.length);
                                                                            if (this.selectedOption == GameEngine.correctAnswer) {
                                                                                this.selectedOption = (this.selectedOption + 1) % GameEngine.answers.length;
                                                                            }
                                                                        } else {
                                                                            this.selectedOption = GameEngine.correctAnswer;
                                                                        }
                                                                    } else {
                                                                        this.cursorStack[0] = -1;
                                                                        this.confirmed2 = true;
                                                                    }
                                                                } else {
                                                                    // If the view is open during a non-player turn, it
                                                                    // is closed and the pick waits another 3000 ms.
                                                                    this.active = false;
                                                                    this.cursorStack[0] = 3000;
                                                                }
                                                            }
                                                            if (this.enabled && (this.isFlagSet(6) || this.isFlagSet(4) || this.isFlagSet(17) || this.isFlagSet(18))) {
                                                                this.active = !this.active ? true : false;
                                                            }
                                                            if (!this.active) {
                                                                if (!this.confirmed2) {
                                                                    if (this.enabled) {
                                                                        this.activeView = this.menuViewC;
                                                                        if (this.isFlagSet(15) || this.isFlagSet(2)) {
                                                                            this.selectedOption--;
                                                                            if (this.selectedOption < 0) {
                                                                                this.selectedOption = 0;
                                                                            }
                                                                        }
                                                                        if (this.isFlagSet(16) || this.isFlagSet(8)) {
                                                                            this.selectedOption++;
                                                                            if (this.selectedOption >= GameEngine.answers.length) {
                                                                                this.selectedOption = GameEngine.answers.length - 1;
                                                                            }
                                                                        }
                                                                        if (this.isFlagSet(21) || this.isFlagSet(14) || this.isFlagSet(5)) {
                                                                            this.confirmed2 = true;
                                                                        }
                                                                    }
                                                                } else {
                                                                    this.confirmed2 = false;
                                                                    if (this.selectedOption != GameEngine.correctAnswer) {
                                                                        this.setScreen(4);
                                                                    } else {
                                                                        this.setScreen(3);
                                                                    }
                                                                }
                                                            }
                                                            if (this.active) {
                                                                this.activeView = null;
                                                            }
                                                            this.focusedSlot = 0 + GameEngine.slotData[this.choice2 * 9 + 2];
                                                            this.focusedSlotValue = 1;
                                                            break;
                                                        case 3:
                                                            if (redrawNeeded) {
                                                                redrawNeeded = false;
                                                                this.stopSounds();
                                                                this.playSound(2, 1);
                                                            }
                                                            if (this.cursorStack[0] == 0) {
                                                                this.cursorStack[0] = -1;
                                                                this.setScreen(1);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (redrawNeeded) {
                                                                redrawNeeded = false;
                                                                this.stopSounds();
                                                                this.playSound(3, 1);
                                                            }
                                                            if (this.cursorStack[0] == 0) {
                                                                this.cursorStack[0] = -1;
                                                                this.setScreen(1);
                                                            }
                                                            break;
                                                        case 5:
                                                            if (this.cursorStack[0] == 0) {
                                                                this.cursorStack[0] = -1;
                                                                this.setScreen(6);
                                                            }
                                                            break;
                                                        case 6:
                                                            if (this.cursorStack[0] == 0) {
                                                                this.rowCursor++;
                                                                if (this.rowCursor != GameEngine.revealOrder.length) {
                                                                    if (this.rowCursor < GameEngine.revealOrder.length) {
                                                                        this.cursorStack[0] = 500;
                                                                        this.focusedSlotValue = GameEngine.revealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.cursorStack[0] = -1;
                                                                    }
                                                                } else {
                                                                    this.cursorStack[0] = 2000;
                                                                }
                                                            }
                                                            // The exit is taken only after the reveal has
                                                            // stopped (timer -1) and flag 21 is pressed.
                                                            if (this.cursorStack[0] == -1 && this.isFlagSet(21)) {
                                                                if (this.hasSession() && !this.debugSkip) {
                                                                    if (!this.getVariant().equals("IPC")) {
                                                                        this.setScreen(-2);
                                                                    } else {
                                                                        this.setScreen(-1);
                                                                    }
                                                                } else {
                                                                    currentPage = 0;
                                                                    currentScreen3 = 0;
                                                                    if (!this.anyFlagSet()) {
                                                                        this.setScreen(21);
                                                                    } else {
                                                                        this.setScreen(18);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        case 7:
                                                            if (this.cursorStack[0] == 0) {
                                                                this.rowCursor++;
                                                                if (this.rowCursor != GameEngine.altRevealOrder.length) {
                                                                    if (this.rowCursor < GameEngine.altRevealOrder.length) {
                                                                        this.cursorStack[0] = 500;
                                                                        this.focusedSlotValue = GameEngine.altRevealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.cursorStack[0] = -1;
                                                                    }
                                                                } else {
                                                                    this.cursorStack[0] = 2000;
                                                                }
                                                            }
                                                            if (this.cursorStack[0] == -1 && this.isFlagSet(21)) {
                                                                if (this.hasSession() && !this.debugSkip) {
                                                                    if (this.getVariant().equals("IPC")) {
                                                                        this.setScreen(-1);
                                                                    } else {
                                                                        this.setScreen(-2);
                                                                    }
                                                                } else {
                                                                    currentPage = 0;
                                                                    currentScreen3 = 0;
                                                                    if (!this.anyFlagSet()) {
                                                                        this.setScreen(21);
                                                                    } else {
                                                                        this.setScreen(18);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            mini = false;
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else if (!this.isFlagSet(15)) {
                                            if (this.isFlagSet(16)) {
                                                this.rowCursor++;
                                                if (this.rowCursor >= this.itemIds.length) {
                                                    this.rowCursor--;
                                                }
                                                if (this.rowCursor >= this.listTop + this.pageSize) {
                                                    this.listTop++;
                                                }
                                            } else if (this.isFlagSet(21)) {
                                                this.setScreen(21);
                                            }
                                        } else {
                                            // Moving up clamps at row 0 and pulls the window back
                                            // once the cursor passes listTop.
                                            this.rowCursor--;
                                            if (this.rowCursor < 0) {
                                                this.rowCursor = 0;
                                            }
                                            if (this.rowCursor < this.listTop) {
                                                this.listTop--;
                                            }
                                        }
                                    }
                                    // Online result screens
                                    if (!mini && this.hasSession() && !this.debugSkip) {
                                        switch (combo) {
                                            case -4:
                                            case -3: {
                                                if (!this.isFlagSet(21)) {
                                                    if (this.isFlagSet(15)) {
                                                        this.listTop--;
                                                        if (this.listTop < 0) {
                                                            this.listTop = 0;
                                                        }
                                                    } else if (this.isFlagSet(16)) {
                                                        this.listTop++;
                                                        // listTop stays where a full page of pageSize rows
                                                        // still fits within itemTotal.
                                                        if (this.listTop + this.pageSize > this.itemTotal) {
                                                            this.listTop = this.listTop - 1;
                                                        }
                                                    }
                                                    break;
                                                }
                                                // On a kind 1 page, confirming continues to the next
                                                // page unless confirmed marks the end. A kind 3 page
                                                // ends the game and resets the page and screen
                                                // counters.
                                                if (levelKinds[currentPage] != 1) {
                                                    if (levelKinds[currentPage] == 3) {
                                                        currentPage = 0;
                                                        currentScreen3 = 0;
                                                        if (!this.anyFlagSet()) {
                                                            this.setScreen(21);
                                                            break;
                                                        }
                                                        this.setScreen(18);
                                                    }
                                                    break;
                                                }
                                                if (confirmed) {
                                                    if (!this.anyFlagSet()) {
                                                        this.setScreen(21);
                                                        break;
                                                    }
                                                    this.setScreen(18);
                                                    break;
                                                }
                                                currentPage++;
                                                this.setPage(currentPage);
                                                break;
                                            }
                                            case -2: {
                                                this.labelLines = this.getResultLines(false);
                                                // Leaves for -4 once the timer expires or flag 22 is
                                                // pressed.
                                                if (!this.isFlagSet(22) && this.cursorStack[0] != 0) break;
                                                this.cursorStack[0] = -1;
                                                this.resetMenu();
                                                this.setScreen(-4);
                                                break;
                                            }
                                            case -1: {
                                                if (!this.isFlagSet(21)) {
                                                    if (this.isFlagSet(22)) {
                                                        if (levelKinds[currentPage] != 1) {
                                                            if (levelKinds[currentPage] == 3) {
                                                                if (this.anyFlagSet()) {
                                                                    this.setScreen(18);
                                                                    break;
                                                                }
                                                                this.setScreen(21);
                                                            }
                                                            break;
                                                        }
                                                        if (confirmed) {
                                                            if (!this.anyFlagSet()) {
                                                                this.setScreen(21);
                                                                break;
                                                            }
                                                            this.setScreen(18);
                                                            break;
                                                        }
                                                        currentPage++;
                                                        this.setPage(currentPage);
                                                    }
                                                    break;
                                                }
                                                this.setScreen(-2);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                    // Kept for the next frame, where flags 21 and 22 act on them
                                    // in the menu scenes.
                                    this.lastObj = this.activeView;
                                    this.currentObj = this.activeCommand;
                                    break;
                                }
                                // Reached only when busy was set: it is cleared and the loading
                                // screen is shown for this frame.
                                busy = false;
                                this.showLoading();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 9: {
                        if (this.getProgressPercent() != -4096) break;
                        // The splash image is released before play; step 4 reloads it when needed.
                        this.centerImage = null;
                        this.replaceState(8);
                        break;
                    }
                    case 11: {
                        if (this.getProgressPercent() != -4096) break;
                        this.replaceState(5);
                        break;
                    }
                    default:
                        break;
                }
            }
            // serviceRepaints blocks until the pending paint completes, so drawing never overlaps
            // the next update.
            this.repaint();
            this.serviceRepaints();
            ++this.adState;
            boolean redraw;
            synchronized (this) {
                ++frameTick;
                // loopState 1 handles the pending key and then parks the thread in state 2 until
                // something calls notify on this canvas. State 3 handles the key once and returns
                // to 0.
                if (this.loopState == 1) {
                    this.handleKey();
                    this.loopState = 2;
                    try {
                        this.wait();
                    }
                    catch (Exception exception) {}
                } else if (this.loopState == 3) {
                    this.handleKey();
                    this.loopState = 0;
                }
                // Always true here, which forces at least a 1 ms sleep per frame even when the
                // frame overran, so other threads get a turn.
                redraw = true;
            }
            // Hold the frame rate at one frame per 50 ms
            while (true) {
                long now = System.currentTimeMillis();
                // Sleeps for what is left of 50 ms since the last frame started, so a 30 ms frame
                // sleeps 20 ms. lastFrameMs is taken only when the wait ends, so an overrun is
                // never made up later.
                int delay = (int)(50 - (now - this.lastFrameMs));
                if (redraw) {
                    redraw = false;
                    delay = Math.max(1, delay);
                }
                if (delay <= 0) {
                    this.lastFrameMs = now;
                    char[][] debug = this.debugLines;
                    // Frames are counted over windows of just over a second, and the count is
                    // shown only while overlay line 0 is on.
                    if (now - fpsStart > 1000) {
                        if (debug[0] != null) {
                            debug[0] = Integer.toString(frameTick).toCharArray();
                        }
                        fpsStart = now;
                        frameTick = 0;
                    }
                    if (debug[2] != null) {
                        // While lines 1 and 2 are on, they are refreshed every frame: line 2 shows
                        // total memory and line 1 free memory.
                        debug[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
                        debug[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(delay);
                }
                catch (Exception exception) {}
            }
        }
        // Once running is cleared the loop ends, and the MIDlet, if there is one, is asked to be
        // destroyed.
        if (AppMidlet.getInstance() != null) {
            ((MIDlet)AppMidlet.getInstance()).notifyDestroyed();
        }
    }
}
