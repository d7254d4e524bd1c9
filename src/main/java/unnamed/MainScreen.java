package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// Main game canvas: menu state handling, soft keys and commands.
public final class MainScreen extends GameCanvas implements Runnable
{
    private volatile int loopState;
    public volatile boolean running;
    public static final int[] levelValues;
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
    private static int scrollOffset2;
    private static int scoreBase;
    private static int scoreDisplay;
    private static MainScreen instance;
    private static boolean confirmed;
    private static boolean paramsLoaded;
    private static String[] labelsA;
    private static String[] labelsB;
    private static String[] labelsC;
    private static String[] labelsD;
    private static int maxItemWidth;
    public static String statusText;
    public static boolean optionA;
    public static int[] items;
    public static int selectedIndex;
    public static boolean busy;
    public static int[] scoreCounters;
    public static int bonusPoints;
    public static boolean paused;
    public static boolean muted;
    public static int lastKey;
    public static int frameCount;
    public static boolean demoMode;
    public static int coins;
    public static int currentRound;
    public static int lastScene;
    public static short[] tileXs;
    public static short[] tileYs;
    public static byte[] tileTypes;
    public static int[] tileValues;
    public static String[] messages;
    public static boolean[] unlocked;
    public static boolean[] completed;
    public static boolean[] visited;
    public static int counter;
    public static boolean backlightOn;
    public static boolean dirty;
    public static boolean helpVisible;
    public static boolean debugMode;
    public static boolean introShown;
    public static boolean levelCleared;
    public static boolean gameOver;
    public static int extraOption;
    public static int inputStage;
    public static long numberValue;
    public static long numberBuffer;
    public static boolean hardMode;
    public static int currentScreen3;
    public static int currentPage;
    public static int combo;
    public static int optionCount;
    public static int levelIndex2;
    public static int ammo;
    public static int animFrame;
    public static int cellPadding;
    public static byte[] levelData;
    public static int[] levelScores;
    public static boolean[] levelLocked;
    public static boolean[] levelBonus;
    public static GameEngine cursorSprite;
    public static GameEngine hudSprite;
    public static int viewX;
    public static int viewY;
    public static int viewOffset;
    public static int loadStep;
    public static int savedClipX;
    public static int savedClipY;
    public static int savedClipWidth;
    public static int savedClipHeight;
    public static int fadeLevel;
    public static int fadeStep;
    public static int flashTimer;
    public static int flashColor;
    public static short[] pendingSounds;
    public static int pendingSoundCount;
    public static int roundScore;
    public static long startTime;
    public static Vector entries;
    public static int frameSkip = 0;
    private long lastFrameMs;
    private int[] keyStates;
    private int lastMode;
    private GameEngine builder;
    private Object soundLock;
    private Player[] players;
    private short[] cursorData;
    private Thread thread;
    private boolean threadStarted;
    private long lastTickMs;
    private int[] eventStates;
    private Object queueLock;
    private int queueHead;
    private char[][] wrappedLines;
    private int[] lineWidths;
    private long elapsedMs;
    private int frameDeltaMs;
    private int[] soundIds;
    private Vector messageQueue;
    private int messageIndex;
    private int messageTimer;
    private StringBuffer nameBuffer;
    private int charIndex;
    private int musicPosition;
    private Vector pendingRequests;
    private int requestCount;
    private int focusIndex;
    private int[] stack;
    private boolean keyPressed;
    private boolean keyReleased;
    private boolean keyRepeat;
    private int menuTop;
    private int choice2;
    private int offsetX;
    private int offsetY;
    private int musicIndex;
    private int scrollY;
    private int scrollTarget;
    private int scrollSpeed;
    private int rowHeight;
    private int[] offsets;
    private boolean wrapDone;
    private boolean needsLayout;
    private int[] cursorCells;
    private boolean[] activeSlots;
    private String title;
    private char[][] titleLines;
    private String message;
    private char[][] messageLines;
    private int messageWidth;
    private Image backgroundImage;
    private Image frameImage;
    private Image arrowImage;
    private GameEngine[] iconSprites;
    private GameEngine focusedItem;
    private boolean mirrored;
    private int helpIdx;
    private boolean showHelp;
    private int endY;
    private int startY;
    private int[] rowYs;
    private boolean scrolling;
    private int topY;
    private int cols;
    private int rows;
    private int cellWidth;
    private int cellHeight;
    private int gridX;
    private int[] columnXs;
    private int gridY;
    private int gridWidth;
    private int buttonWidth;
    private int buttonHeight;
    private int buttonGap;
    private int buttonX;
    private int buttonY;
    private boolean buttonPressed;
    private int[] softKeyXs;
    private int[] softKeyWidths;
    private char[][] leftSoftKeyLines;
    private char[][] rightSoftKeyLines;
    private int leftSoftKeyWidth;
    private int rightSoftKeyWidth;
    private boolean softKeysVisible;
    private int promptY;
    private char[][] promptLines;
    private boolean inputActive;
    private boolean inputShift;
    private boolean inputNumeric;
    private String inputTitle;
    private int inputLimit;
    public Object smallFont;
    public Object largeFont;
    public int[] palette;
    public char[][] helpLines;
    public char[][] menuLabels;
    public Image icon;
    public boolean iconVisible;
    public int requestState;
    public int offset;
    public char[][] scoreLines;
    public int scoreLineCount;
    public int loadProgress;
    public char[] statusChars;
    public char[][] creditsLines;
    public GameEngine titleSprite;
    public Image background;
    public Image overlayImage;
    public Object currentScreen;
    public Object backScreen;
    public Object menuViewC;
    public Object backCommand;
    public Object exitCommand;
    public Object menuCommand;
    public Object okCommand;
    public Object helpCommand;
    public Object pauseCommand;
    public Object menuViewJ;
    public char[] nickname;
    public char[] password;
    public char[] editChars;
    public Image centerImage;
    public long splashStart;
    public int splashTime;
    public int menuIndex;
    public char[] versionText;
    public boolean debugSkip;
    public RequestQueue commandSink;
    public MainScreen parentScreen;
    public char[] pendingTitle;
    public int pendingCode;
    public GameEngine currentRecord;
    public int resultCode;
    public String resultText;
    public int resultState;
    public GameEngine activeMenu;
    public int currentScreen2;
    public int menuWidth;
    public int menuHeight;
    public char[][] menuLines;
    public char[] hintText;
    public char[] inputBuffer;
    public char[] blankText;
    public Object lastObj;
    public Object currentObj;
    public GameEngine popupSprite;
    public boolean focused;

    // --- static initializer ---
    static {
        entries = null;
        char[] digitsFour = {'8', '8', '8', '8'};
        char[] digitsThree = {'8', '8', '8'};
        viewX = 0;
        viewY = 0;
        viewOffset = 0;
        savedClipX = 0;
        savedClipY = 0;
        savedClipWidth = 0;
        savedClipHeight = 0;
        fadeLevel = 0;
        fadeStep = 0;
        flashTimer = 0;
        flashColor = 0;
        statusText = "";
        optionA = false;
        backlightOn = false;
        dirty = false;
        helpVisible = false;
        debugMode = false;
        introShown = false;
        levelCleared = false;
        gameOver = false;
        extraOption = 0;
        inputStage = 0;
        numberValue = 0L;
        hardMode = false;
        currentScreen3 = 0;
        currentPage = 0;
        // combo starts at -1; handleSoftKey keys 3 and 4 set it to 0 when coming from states 7, 8
        // or 9.
        combo = -1;
        optionCount = 1;
        levelIndex = 0;
        itemCount = 0;
        ammo = 0;
        animFrame = 0;
        tickCount8 = 0;
        bannerX = 0;
        busy = false;
        confirmed = false;
        paramsLoaded = false;
        levelValues = new int[]{1000, 5000, 10000, 15000, 25000, 50000, 10000, 25000, 50000, 100000, 1, 1, 1, 1};
        // The flags array holds 28 entries; handleCommand case 26 clears exactly this many.
        flags = new boolean[28];
        // The scoreCounters array holds 7 entries; handleCommand case 26 clears exactly this many.
        scoreCounters = new int[7];
        bonusPoints = 0;
        paused = false;
        muted = false;
        lastKey = 0;
        frameCount = 0;
        demoMode = false;
        coins = 0;
        lastScene = -1;
        counter = 0;
        pendingSounds = new short[8];
    }

    // Acts on the item chosen in the active menu.
    private void processNextStep() {
        // Slot 3 of the active menu holds one scene number per cursor row. -1 means the choice is
        // handled below by menu id and frame index, and -4 means nothing happens. Any other value
        // is entered directly as a state at the end.
        int nextScene = ((int[])this.activeMenu.getSlot(3))[this.activeMenu.getCursor()];
        if (nextScene == -1) {
            GameEngine menu = this.activeMenu;
            int itemId = this.currentScreen2;
            int scene = this.getCurrentScene();
            if (scene == 5) {
                int fi = menu.getFrameIndex();
                switch (itemId) {
                    case 3: {
                        if (isSaveAvailable()) {
                            demoMode = false;
                            replaceState(9);
                        } else {
                            this.enterState(5);
                        }
                        break;
                    }
                    case 5: {
                        if (fi == 0) {
                            this.enterState(6);
                            break;
                        }
                        if (fi == 1) {
                            this.enterState(7);
                        }
                        break;
                    }
                    case 8: {
                        if (fi == 1) {
                            boolean newFocused = !focused;
                            setFocused(newFocused);
                            // Options are saved right after each toggle, before the menu is
                            // re-entered.
                            saveOptions(-1);
                            if (focused) {
                                // Pending sounds are flushed before the confirmation sound, and
                                // only when the toggle turned focused on.
                                flushPending();
                                playSound(0, 0);
                            }
                            int keepFrame;
                            // The cursor is read before state 8 is re-entered and set back
                            // afterwards, so the menu reappears with the toggled row still
                            // selected.
                            keepFrame = this.activeMenu.getCursor();
                            this.enterState(8);
                            this.activeMenu.setFrame(keepFrame);
                        } else if (fi == 2) {
                            hardMode = !hardMode;
                            saveOptions(-1);
                            int keepFrame2;
                            // Same cursor capture and restore as the focused toggle above.
                            keepFrame2 = this.activeMenu.getCursor();
                            this.enterState(8);
                            this.activeMenu.setFrame(keepFrame2);
                        } else if (fi == 3) {
                            this.enterState(26);
                        }
                        break;
                    }
                    case 21: {
                        if (this.hasSession()) {
                            // A session whose display text is null or zero length first queues a
                            // nickname request. Otherwise the menu goes straight to state 28.
                            if (this.getDisplayText(false) != null && this.getDisplayText(false).length != 0) {
                                this.enterState(28);
                            } else {
                                this.setPosition(28, 33);
                                this.commandSink.queueNicknameRequest(this.parentScreen);
                            }
                        } else {
                            this.replaceState(2);
                        }
                        break;
                    }
                    case 1:
                    case 26: {
                        handleCommand(menu, itemId, this.backCommand);
                        break;
                    }
                    case 7: {
                        switch (fi) {
                            case 0: {
                                this.enterState(25);
                                break;
                            }
                            case 1: {
                                this.enterState(23);
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        switch (fi) {
                            case 0: {
                                demoMode = false;
                                currentPage = currentScreen3;
                                replaceState(9);
                                break;
                            }
                            case 1: {
                                demoMode = false;
                                // A zero or negative currentScreen3 is reset to 0 and the game
                                // starts at page 0. Only a positive value opens state 19 first.
                                if (currentScreen3 <= 0) {
                                    currentScreen3 = 0;
                                    currentPage = 0;
                                    replaceState(9);
                                } else {
                                    this.enterState(19);
                                }
                                break;
                            }
                            case 2: {
                                this.enterState(22);
                                break;
                            }
                        }
                        break;
                    }
                    case 18:
                    case 24:
                    case 14:
                    case 15:
                    case 16:
                    case 11:
                    case 12:
                    // These ids have no action on select.
                    case 0: {
                        break;
                    }
                    case 23: {
                        // Two frames map to each setting. Frame 0 or 1 gives 0, 2 or 3 gives 1,
                        // and 5 gives 2.
                        frameSkip = fi >> 1;
                        this.enterState(24);
                        break;
                    }
                    case 22: {
                        demoMode = true;
                        currentRound = fi;
                        // Demo mode uses the same split. A stored page opens state 19; otherwise
                        // the round starts from page 0 with roundScore cleared.
                        if (currentScreen3 > 0) {
                            this.enterState(19);
                        } else {
                            currentPage = 0;
                            roundScore = 0;
                            replaceState(9);
                        }
                        break;
                    }
                    default: {
                        // The remaining items need an online session.
                        if (!this.hasSession()) break;
                        switch (itemId) {
                            case 29: {
                                if (fi == 0) {
                                    this.enterState(30);
                                } else {
                                    this.replaceState(2);
                                    this.debugSkip = true;
                                }
                                break;
                            }
                            case 36: 
                            case 37: 
                            case 38: 
                            case 41: {
                                this.enterState(40);
                                break;
                            }
                            case 28: {
                                switch (fi) {
                                    case 0: {
                                        this.debugSkip = false;
                                        this.replaceState(2);
                                        break;
                                    }
                                    case 1: {
                                        this.debugSkip = true;
                                        currentScreen3 = 0;
                                        currentPage = 0;
                                        this.replaceState(2);
                                    }
                                }
                                break;
                            }
                            case 30: {
                                // An empty input buffer does nothing here. Case 31 below treats an
                                // empty blankText the same way.
                                if (this.inputBuffer.length <= 0) break;
                                // For these three carrier codes the entered text is not sent
                                // alone. State 31 collects a second field, and case 31 then sends
                                // both strings together.
                                if (getCarrierCode().equals("CNG") || getCarrierCode().equals("SPR") || getCarrierCode().equals("NXT")) {
                                    this.enterState(31);
                                    break;
                                }
                                this.commandSink.queueStringCall(new String(this.inputBuffer), null, this.parentScreen);
                                this.setPosition(30, 30);
                                break;
                            }
                            case 31: {
                                if (this.blankText.length <= 0) break;
                                this.commandSink.queueStringCall(new String(this.inputBuffer), new String(this.blankText), this.parentScreen);
                                this.setPosition(31, 31);
                                break;
                            }
                            case 34: 
                            case 32: 
                            case 33: {
                                this.replaceState(2);
                                break;
                            }
                            case 40: {
                                if (fi == 1) {
                                    this.enterState(35);
                                } else if (fi == 0) {
                                    this.dispatchPending();
                                    this.commandSink.queueDownload("", 0, this.parentScreen);
                                    this.setPosition(39, 38);
                                } else if ((getCarrierCode().equals("SPR") || getCarrierCode().equals("CNG") || getCarrierCode().equals("NXT")) && fi == 3) {
                                    this.dispatchPending();
                                    this.commandSink.queueRecommendRequest(this.parentScreen);
                                    this.setPosition(3, 43);
                                } else if ((getCarrierCode().equals("SPR") || getCarrierCode().equals("NXT")) && fi == 2) {
                                    StringBuffer buffer = new StringBuffer();
                                    // The address is the two application properties joined with
                                    // nothing between them.
                                    buffer.append(((MIDlet)AppMidlet.getInstance()).getAppProperty("PCS-Game-Lobby-URI"));
                                    buffer.append(((MIDlet)AppMidlet.getInstance()).getAppProperty("PCS-Game-Main"));
                                    this.openUrl(buffer.toString());
                                }
                                break;
                            }
                            case 39: {
                                if (!this.isAnimationDone()) {
                                    // Advance the cursor entry by its step, stopping short of its limit.
                                    int row = this.choice2 * 8;
                                    short iconX = this.cursorData[row + 0];
                                    short targetX = this.cursorData[row + 4];
                                    short step = this.cursorData[row + 1];
                                    // Each cursor entry is 8 shorts. Index 0 is the current x, 1
                                    // the step, 4 the limit, and 5 receives the previous x. The
                                    // value moves only while it is more than one step below the
                                    // limit, so it never reaches the limit. With step 4 and limit
                                    // 20, x goes 10 → 14 → 18 and then stays, because 18 is not
                                    // below 16.
                                    short processedX = iconX < targetX - step ? (short)Math.min((iconX + step), targetX - 1) : iconX;
                                    // The old x is copied to slot 5 before slot 0 is overwritten.
                                    // This happens even when x does not move.
                                    this.cursorData[row + 5] = iconX;
                                    this.cursorData[row + 0] = processedX;
                                }
                                break;
                            }
                            case 35: {
                                this.dispatchPending();
                                this.offset = fi;
                                // Rows count down from ten: frame 0 sends 10 and frame 3 sends 7.
                                // handleCommand case 35 uses the same 10 - frame mapping, so both
                                // paths must change together.
                                this.commandSink.queueIntQuery(10 - fi, null, this.parentScreen);
                                this.setPosition(35, 37);
                                break;
                            }
                        }
                        break;
                    }
                }
            } else if (scene == 12) {
                this.popState();
            } else if (scene == 7) {
                int fi = menu.getFrameIndex();
                switch (itemId) {
                    case 44: {
                        switch (fi) {
                            case 0: {
                                this.popState();
                                break;
                            }
                            case 2: {
                                boolean newFocused = !focused;
                                setFocused(newFocused);
                                saveOptions(-1);
                                if (focused) {
                                    playSound(1, 0);
                                }
                                int keepFrame;
                                keepFrame = this.activeMenu.getCursor();
                                this.enterState(44);
                                this.activeMenu.setFrame(keepFrame);
                            }
                        }
                        break;
                    }
                }
            }
        } else if (nextScene != -4) {
            // Any value other than -1 and -4 is entered as a state.
            this.enterState(nextScene);
        }
    }

    /**
     * Handles a command by menu id and by which command object fired it. Sources are compared by
     * reference, so a source matching none of the fields has no effect.
     */
    public final void handleCommand(final GameEngine menu, final int itemId, final Object source) {
        switch (itemId) {
            case 1: {
                boolean wantClose;
                // Only backCommand and exitCommand change focused. Any other source leaves it as
                // it was before saving.
                if (source == this.backCommand) {
                    wantClose = true;
                    this.setFocused(wantClose);
                } else if (source == this.exitCommand) {
                    wantClose = false;
                    this.setFocused(wantClose);
                }
                // && short-circuits, so saveOptions(-1) runs only when isPending(-1) returned
                // true. A false from either call leads to state 21 instead of leaving the menu.
                if (this.isPending(-1) && this.saveOptions(-1)) {
                    if (this.hasSession()) {
                        if (this.getDisplayText(false) == null || this.getDisplayText(false).length == 0) {
                            System.out.println("2");
                            this.setPosition(28, 33);
                            System.out.println("2a");
                            this.commandSink.queueNicknameRequest(this.parentScreen);
                        } else {
                            System.out.println("1");
                            this.enterState(28);
                        }
                        System.out.println("3");
                    }
                    else {
                        this.replaceState(2);
                    }
                } else {
                    this.enterState(21);
                }
                break;
            }
            case 20: {
                if (source == this.currentScreen) {
                    if (this.inputBuffer.length > 0) {
                        // This is a plain array assignment. editChars and inputBuffer now refer to
                        // the same array, so later edits to its contents show through both fields.
                        this.editChars = this.inputBuffer;
                        demoMode = false;
                        this.replaceState(9);
                    }
                } else if (source == this.helpCommand) {
                    this.acceptAction();
                } else if (source == this.backScreen) {
                    this.enterState(5);
                }
                break;
            }
            case 9: {
                break;
            }
            case 26: {
                if (source == this.backCommand) {
                    // The bounds 7 and 28 match the sizes of scoreCounters and flags set in the
                    // static initializer. Resizing either array means changing these loops too.
                    for (int i = 0; i < 7; ++i) {
                        scoreCounters[i] = 0;
                    }
                    bonusPoints = 0;
                    for (int i = 0; i < 28; ++i) {
                        flags[i] = false;
                    }
                    currentPage = 0;
                    ammo = 0;
                    animFrame = 0;
                    coins = 0;
                    currentScreen3 = 0;
                    this.enterState(8);
                    break;
                }
                break;
            }
            case 17: {
                if (source == this.backCommand) {
                    this.saveOptions(-1);
                    this.isPending(-1);
                    // Sprites are cleared and released before destroyApp. The releases cover ids 5
                    // through 14, and they are skipped along with the loop when iconSprites is
                    // already null.
                    if (instance.iconSprites != null) {
                        for (int i = 0; i < instance.iconSprites.length; ++i) {
                            instance.iconSprites[i].clearFrameMap();
                            instance.iconSprites[i] = null;
                        }
                        instance.iconSprites = null;
                        for (int i = 0; i < 10; ++i) {
                            GameEngine.releaseSprite(5 + i);
                        }
                    }
                    AppMidlet.getInstance().destroyApp(true);
                    break;
                }
                break;
            }
            case 10: {
                if (source == this.backCommand) {
                    // Options are saved and the pending check run before the catalog address is
                    // opened.
                    this.saveOptions(-1);
                    this.isPending(-1);
                    this.openUrl(((MIDlet)AppMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL"));
                    this.enterState(5);
                    break;
                }
                break;
            }
            case 19: {
                if (source == this.backCommand) {
                    // Assets are unloaded before the restart. Outside demo mode the page progress
                    // is reset too; in demo mode currentScreen3 is kept and only roundScore and
                    // the page restart.
                    unloadAssets();
                    if (!demoMode) {
                        currentScreen3 = 0;
                        currentPage = 0;
                        replaceState(9);
                    } else {
                        currentPage = 0;
                        roundScore = 0;
                        replaceState(9);
                    }
                } else if (source == this.exitCommand) {
                    this.enterState(6);
                }
                break;
            }
            default: {
                // The remaining commands need an online session.
                if (this.hasSession()) {
                    switch (itemId) {
                        case 30: {
                            if (source == this.menuViewC) {
                                if (getCarrierCode().equals("CNG") || getCarrierCode().equals("SPR") || getCarrierCode().equals("NXT")) {
                                    this.enterState(31);
                                } else {
                                    this.commandSink.queueStringCall(new String(this.inputBuffer), null, this.parentScreen);
                                    this.setPosition(30, 30);
                                }
                            }
                            else if (source == this.helpCommand) {
                                this.acceptAction();
                            }
                            else if (source == this.backScreen) {
                                this.enterState(29);
                            }
                            break;
                        }
                        case 49:
                        case 48: {
                            if (source == this.currentScreen) {
                                demoMode = false;
                                currentPage = currentScreen3;
                                replaceState(9);
                                break;
                            }
                            break;
                        }
                        case 31: {
                            if (source == this.menuViewC) {
                                this.commandSink.queueStringCall(new String(this.inputBuffer), new String(this.blankText), this.parentScreen);
                                this.setPosition(31, 31);
                                break;
                            }
                            if (source == this.helpCommand) {
                                this.confirmAction();
                                break;
                            }
                            if (source == this.backScreen) {
                                this.enterState(30);
                                break;
                            }
                            break;
                        }
                        case 29: {
                            if (source == this.menuViewC) {
                                if (menu.getFrameIndex() == 0) {
                                    this.enterState(30);
                                } else {
                                    this.debugSkip = true;
                                    this.replaceState(2);
                                }
                                break;
                            }
                            break;
                        }
                        case 35: {
                            if (source == this.menuViewC) {
                                // Same 10 - frame mapping as case 35 in processNextStep.
                                int scoreValue = 10 - menu.getFrameIndex();
                                this.dispatchPending();
                                this.commandSink.queueIntQuery(scoreValue, null, this.parentScreen);
                                this.setPosition(35, 37);
                                break;
                            }
                            // Any source other than menuViewC leaves this menu for state 40.
                            this.enterState(40);
                            break;
                        }
                        case 28: {
                            switch (menu.getFrameIndex()) {
                                case 0: {
                                    this.debugSkip = false;
                                    this.replaceState(2);
                                    break;
                                }
                                case 1: {
                                    this.debugSkip = true;
                                    currentScreen3 = 0;
                                    currentPage = 0;
                                    this.replaceState(2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 27: {
                            if (source == this.menuViewJ) {
                                this.resetLoader();
                                // After the loader is reset, control returns to the state stored
                                // in focusIndex.
                                this.enterState(this.focusIndex);
                                break;
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * The key picks the action and fromState narrows it. Cases that break end by clearing lastObj
     * and currentObj; cases that return keep them, except 3 and 4, which clear them first.
     */
    public final void handleSoftKey(final int fromState, final int key) {
        switch (key) {
            case 2: {
                this.background = null;
                this.icon = GameEngine.createImage("/licensor.png");
                break;
            }
            case 9: {
                // Coming from state 7, the reload is skipped and only the mode changes.
                if (fromState != 7) {
                    resetMenu();
                    clearSelection();
                    // Leaving state 5 also drops the menu labels, icon and overlay image, and then
                    // resets the menu a second time.
                    if (fromState == 5) {
                        this.menuLabels = null;
                        this.icon = null;
                        this.overlayImage = null;
                        resetMenu();
                    }
                    // The splash image is loaded only while centerImage is null, and is reused
                    // after that.
                    if (this.centerImage == null) {
                        this.centerImage = GameEngine.createImage("/splash.png");
                    }
                    // loadStep restarts at 0 before the 18 load steps are queued.
                    loadStep = 0;
                    GameEngine.loadCount("/qp");
                    for (int i = 0; i < 18; ++i) {
                        this.enqueueKey(5);
                    }
                }
                this.setMode(0);
                break;
            }
            case 10:
            case 11: {
                this.enqueueKey(0);
                this.enqueueKey(4);
                return;
            }
            case 5: {
                if (fromState == 2) {
                    this.background = null;
                    this.flushPending();
                    playSound(0, 0);
                    this.enterState(4);
                }
                else if (fromState == 3) {
                    // demoMode is cleared before entering state 22.
                    if (demoMode) {
                        demoMode = false;
                        this.enterState(22);
                    } else {
                        this.enterState(5);
                    }
                }
                else if (fromState == 1) {
                    this.enterState(1);
                }
                else if (fromState == 10) {
                    this.enterState(8);
                }
                else if (fromState == 11) {
                    this.enterState(1);
                }
                else if (fromState == 12) {
                    // Returns to the state held in lastMode.
                    this.enterState(this.lastMode);
                }
                return;
            }
            case 1: {
                // Steps are queued in the order written. Step 6 comes first and only with a
                // session. Then one 11 is queued per count from "/qp", with none when the count is
                // 0. The fixed sequence follows and ends with 4.
                if (this.hasSession()) {
                    this.enqueueKey(6);
                }
                int queueCount = GameEngine.loadCount("/qp");
                for (int i = 0; i < queueCount; ++i) {
                    this.enqueueKey(11);
                }
                this.enqueueKey(10);
                this.enqueueKey(1);
                this.enqueueKey(2);
                this.enqueueKey(8);
                this.enqueueKey(7);
                this.enqueueKey(0);
                this.enqueueKey(9);
                this.enqueueKey(3);
                this.enqueueKey(13);
                this.enqueueKey(12);
                this.enqueueKey(4);
                return;
            }
            case 12: {
                this.enterState(2);
                return;
            }
            case 7: {
                // Only states 8 and 9 lead to state 44, and pending sounds are flushed only when
                // coming from 8.
                if (fromState == 8 || fromState == 9) {
                    if (fromState == 8) {
                        this.flushPending();
                    }
                    this.enterState(44);
                    return;
                }
                return;
            }
            case 4:
            case 3: {
                // Coming from 7, 8 or 9, the background image is dropped, combo is reset to 0 and
                // the splash is reloaded if missing.
                if (fromState == 7 || fromState == 8 || fromState == 9) {
                    getInstance().backgroundImage = null;
                    combo = 0;
                    this.resetMenu();
                    if (this.centerImage == null) {
                        this.centerImage = GameEngine.createImage("/splash.png");
                    }
                }
                this.lastObj = null;
                this.currentObj = null;
                this.enqueueKey(4);
                this.setMode(1);
                return;
            }
            case 8: {
                if (fromState == 9) {
                    this.redrawScreen();
                }
                else if (fromState == 7) {
                    // Coming from state 7, the mode is set to 0 before redrawing.
                    this.setMode(0);
                    this.redrawScreen();
                }
                return;
            }
            default: {
                return;
            }
        }
        // Only cases that leave the switch with break (2 and 9) reach these two lines. Every other
        // case returns first, and 3 and 4 clear the same fields themselves before returning.
        this.lastObj = null;
        this.currentObj = null;
    }
}
