package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: menu state handling, soft keys and commands.
 * Game canvas that assembles each menu screen from the text tables menuTexts and commandLabels. Most
 * game state is static, so every instance reads and writes the same counters and flags.
 *
 * Game canvas that draws framed rows (value, stat, text and option rows) and manages page
 * switching.
 *
 * Game canvas whose run loop produces one frame about every 50 ms. Each frame handles a pending
 * debug code, snapshots input, measures time, runs queued load steps, updates the current scene,
 * then paints and paces itself. Most game state is static and shared by every instance.
 *
 */
public final class MainScreen extends GameCanvas implements Runnable
{
    /**
     * Loop control: 1 handles a key and then waits, 2 is waiting, 3 handles a key and continues, 0
     * runs normally. It is volatile so writes from other threads reach the loop.
     */
    private volatile int loopState;
    public volatile boolean running;
    public static final int[] levelValues;
    /**
     * Must hold at least 28 entries, since save loading reads 28.
     */
    public static final boolean[] flags;
    private Object lock;
    public int screenWidth;
    public int screenHeight;
    private static int playerNameIndex;
    // Rows of items shown per page
    private static int chainLength;
    private static int maxItemHeight;
    private static int bannerFrameCount;
    private static int bannerFrame;
    private static int barrierTileX;
    private static int resultsPhase;
    private static int listSlideY;
    private static int statRowHeight;
    private static int rowBank;
    private static int scrollOffset2;
    private static int scoreBase;
    private static int scoreDisplay;
    private static MainScreen instance;
    private static boolean gameLost;
    private static boolean paramsLoaded;
    private static String[] aiOutQuips;
    private static String[] roundEndQuips;
    private static String[] voteQuips;
    private static String[] playerOutQuips;
    private static int maxItemWidth;
    public static String statusText;
    public static boolean showMemoryInfo;
    public static int[] chainValues;
    // First item shown on the current page
    public static int chainOffset;
    public static boolean pauseAfterLoad;
    public static int[] scoreCounters;
    public static int wonAvatarBits;
    public static boolean paused;
    public static boolean lastAnswerWrong;
    public static int answerStreak;
    public static int challengeCount;
    public static boolean challengeMode;
    public static int unlockedChallenges;
    public static int currentChallenge;
    public static int queuedScreen;
    public static short[] tileXs;
    public static short[] tileYs;
    public static byte[] tileTypes;
    public static int[] tileValues;
    public static String[] messages;
    public static boolean[] unlocked;
    public static boolean[] completed;
    public static boolean[] votePages;
    public static int wrongQuestionPos;
    public static boolean debugNumberEntry;
    public static boolean showQuestionInfo;
    public static boolean helpVisible;
    public static boolean debugMode;
    public static boolean introShown;
    public static boolean levelCleared;
    public static boolean gameOver;
    public static int inputStage;
    public static long numberValue;
    // Question repeat and numbering, read by GameEngine.tickPage.
    public static boolean skipNext;
    public static int savedIndex;
    public static int currentIndex;
    public static int baseIndex;
    public static int[] scores = new int[1];
    public static int playerIndex;
    public static int turnNumber;
    public static boolean altMoneyUnit;
    // Page shown before the current one
    public static int savedPage;
    public static int currentPage;
    public static int gameScreen;
    public static int optionCount;
    public static int levelIndex2;
    public static int totalWinnings;
    public static int winningsAtStart;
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
    public static int pendingSoundCount;
    public static int roundScore;
    public static long startTime;
    public static Vector recommendList;
    public static int awardIndex = 0;
    private long lastFrameMs;
    private int lastMenuState;
    private GameEngine builder;
    private Player[] players;
    /**
     * 8 shorts per control; offset 0 is the current value and offset 5 the value before the last
     * change.
     */
    private short[] cursorData;
    private Thread thread;
    private boolean threadStarted;
    private long lastTickMs;
    /**
     * 23 input states, rewritten every frame under keyLock.
     */
    private int[] keyStates;
    private Object queueLock;
    private int loadQueueHead;
    private char[][] wrappedLines;
    private int[] lineWidths;
    private long elapsedMs;
    private int frameDeltaMs;
    private int[] soundIds;
    private Vector messageQueue;
    private int messageIndex;
    private int messageTimer;
    private StringBuffer debugCodeBuffer;
    private int charIndex;
    private int playingSound;
    private Vector pendingRequests;
    private int requestCount;
    private int fallbackState;
    private int[] stack;
    private boolean keyPressed;
    private boolean keyReleased;
    private boolean keyRepeat;
    private int menuTop;
    private int turnSlot;
    private int offsetX;
    private int offsetY;
    private int playingPriority;
    private int scrollY;
    private int scrollTarget;
    private int scrollSpeed;
    private int rowHeight;
    private boolean wrapDone;
    private boolean needsLayout;
    private int[] playerAvatars;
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
    private GameEngine bannerSprite;
    private boolean bankChosen;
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
    private int gameTextWidth;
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
    public Object okLabel;
    public Object backKeyLabel;
    public Object confirmLabel;
    public Object yesLabel;
    public Object noLabel;
    public Object menuCommand;
    public Object okCommand;
    public Object clearLabel;
    public Object pauseCommand;
    public Object waitCancelLabel;
    public char[] nickname;
    public char[] password;
    public char[] playerName;
    public Image centerImage;
    public long splashStart;
    public int splashTime;
    public int menuIndex;
    public char[] versionText;
    public boolean offlineMode;
    public RequestQueue commandSink;
    public MainScreen parentScreen;
    public char[] onlineNickname;
    public int pendingCode;
    public GameEngine currentRecord;
    public int resultCode;
    public String resultText;
    public int resultState;
    public GameEngine activeMenu;
    public int currentMenuState;
    public int menuWidth;
    public int menuHeight;
    public char[][] menuLines;
    public char[] inputBuffer;
    public char[] blankText;
    public Object leftSoftLabel;
    public Object rightSoftLabel;
    public GameEngine popupSprite;
    public boolean soundEnabled;

    // --- static initializer ---
    static {
        recommendList = null;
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
        showMemoryInfo = false;
        debugNumberEntry = false;
        showQuestionInfo = false;
        helpVisible = false;
        debugMode = false;
        introShown = false;
        levelCleared = false;
        gameOver = false;
        extraOption = false;
        inputStage = 0;
        numberValue = 0L;
        altMoneyUnit = false;
        savedPage = 0;
        currentPage = 0;
        // gameScreen starts at -1; onSceneChange keys 3 and 4 set it to 0 when coming from states 7, 8
        // or 9.
        gameScreen = -1;
        optionCount = 1;
        playerNameIndex = 0;
        chainLength = 0;
        totalWinnings = 0;
        winningsAtStart = 0;
        bannerFrameCount = 0;
        bannerFrame = 0;
        pauseAfterLoad = false;
        gameLost = false;
        paramsLoaded = false;
        levelValues = new int[]{1000, 5000, 10000, 15000, 25000, 50000, 10000, 25000, 50000, 100000, 1, 1, 1, 1};
        // The flags array holds 28 entries; handleCommand case 26 clears exactly this many.
        flags = new boolean[28];
        // The scoreCounters array holds 7 entries; handleCommand case 26 clears exactly this many.
        scoreCounters = new int[7];
        wonAvatarBits = 0;
        paused = false;
        lastAnswerWrong = false;
        answerStreak = 0;
        challengeCount = 0;
        challengeMode = false;
        unlockedChallenges = 0;
        queuedScreen = -1;
        wrongQuestionPos = 0;
        wrongQuestionIds = new short[8];
    }

    // Acts on the item chosen in the active menu.
    private void selectMenuItem() {
        // Slot 3 of the active menu holds one scene number per cursor row. -1 means the choice is
        // handled below by menu id and frame index, and -4 means nothing happens. Any other value
        // is entered directly as a state at the end.
        int nextScene = ((int[])this.activeMenu.getSlot(3))[this.activeMenu.getCursor()];
        if (nextScene == -1) {
            GameEngine menu = this.activeMenu;
            int itemId = this.currentMenuState;
            int scene = this.getCurrentScene();
            if (scene == 5) {
                int frameIndex = menu.getRowValue();
                switch (itemId) {
                    case 3: {
                        if (isConnected()) {
                            challengeMode = false;
                            replaceState(9);
                        } else {
                            this.enterState(5);
                        }
                        break;
                    }
                    case 5: {
                        if (frameIndex == 0) {
                            this.enterState(6);
                            break;
                        }
                        if (frameIndex == 1) {
                            this.enterState(7);
                        }
                        break;
                    }
                    case 8: {
                        if (frameIndex == 1) {
                            setSoundEnabled(!soundEnabled);
                            // Options are saved right after each toggle, before the menu is
                            // re-entered.
                            saveOptions(-1);
                            if (soundEnabled) {
                                // Pending sounds are flushed before the confirmation sound, and
                                // only when the toggle turned soundEnabled on.
                                stopSounds();
                                playSound(0, 0);
                            }
                            int keepFrame;
                            // The cursor is read before state 8 is re-entered and set back
                            // afterwards, so the menu reappears with the toggled row still
                            // selected.
                            keepFrame = this.activeMenu.getCursor();
                            this.enterState(8);
                            this.activeMenu.setCursor(keepFrame);
                        } else if (frameIndex == 2) {
                            altMoneyUnit = !altMoneyUnit;
                            saveOptions(-1);
                            int keepFrame;
                            // Same cursor capture and restore as the soundEnabled toggle above.
                            keepFrame = this.activeMenu.getCursor();
                            this.enterState(8);
                            this.activeMenu.setCursor(keepFrame);
                        } else if (frameIndex == 3) {
                            this.enterState(26);
                        }
                        break;
                    }
                    case 21: {
                        if (this.isOnlineBuild()) {
                            // In an online build, a nickname that is null or zero length first queues a
                            // nickname request. Otherwise the menu goes straight to state 28.
                            if (this.getNickname(false) != null && this.getNickname(false).length != 0) {
                                this.enterState(28);
                            } else {
                                this.awaitReply(28, 33);
                                this.commandSink.queueNicknameRequest(this.parentScreen);
                            }
                        } else {
                            this.replaceState(2);
                        }
                        break;
                    }
                    case 1:
                    case 26: {
                        handleCommand(menu, itemId, this.yesLabel);
                        break;
                    }
                    case 7: {
                        switch (frameIndex) {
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
                        switch (frameIndex) {
                            case 0: {
                                challengeMode = false;
                                currentPage = savedPage;
                                replaceState(9);
                                break;
                            }
                            case 1: {
                                challengeMode = false;
                                // A zero or negative savedPage is reset to 0 and the game
                                // starts at page 0. Only a positive value opens state 19 first.
                                if (savedPage <= 0) {
                                    savedPage = 0;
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
                        awardIndex = frameIndex >> 1;
                        this.enterState(24);
                        break;
                    }
                    case 22: {
                        challengeMode = true;
                        currentChallenge = frameIndex;
                        // Challenge mode uses the same split. A stored page opens state 19; otherwise
                        // the challenge starts from page 0 with the challenge counters cleared.
                        if (savedPage > 0) {
                            this.enterState(19);
                        } else {
                            currentPage = 0;
                            challengeQuestions = playerRoundBank = 0;
                            replaceState(9);
                        }
                        break;
                    }
                    default: {
                        // The remaining items need an online build.
                        if (!this.isOnlineBuild()) break;
                        switch (itemId) {
                            case 29: {
                                if (frameIndex == 0) {
                                    this.enterState(30);
                                } else {
                                    this.replaceState(2);
                                    this.offlineMode = true;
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
                                switch (frameIndex) {
                                    case 0: {
                                        this.offlineMode = false;
                                        this.replaceState(2);
                                        break;
                                    }
                                    case 1: {
                                        this.offlineMode = true;
                                        savedPage = 0;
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
                                this.commandSink.queueRegisterUser(new String(this.inputBuffer), null, this.parentScreen);
                                this.awaitReply(30, 30);
                                break;
                            }
                            case 31: {
                                if (this.blankText.length <= 0) break;
                                this.commandSink.queueRegisterUser(new String(this.inputBuffer), new String(this.blankText), this.parentScreen);
                                this.awaitReply(31, 31);
                                break;
                            }
                            case 34: 
                            case 32: 
                            case 33: {
                                this.replaceState(2);
                                break;
                            }
                            case 40: {
                                if (frameIndex == 1) {
                                    this.enterState(35);
                                } else if (frameIndex == 0) {
                                    this.dispatchPending();
                                    this.commandSink.queueDownload("", 0, this.parentScreen);
                                    this.awaitReply(39, 38);
                                } else if ((getCarrierCode().equals("SPR") || getCarrierCode().equals("CNG") || getCarrierCode().equals("NXT")) && frameIndex == 3) {
                                    this.dispatchPending();
                                    this.commandSink.queueRecommendRequest(this.parentScreen);
                                    this.awaitReply(3, 43);
                                } else if ((getCarrierCode().equals("SPR") || getCarrierCode().equals("NXT")) && frameIndex == 2) {
                                    StringBuffer lobbyUrl = new StringBuffer();
                                    // The address is the two application properties joined with
                                    // nothing between them.
                                    lobbyUrl.append(AppMidlet.getInstance().getAppProperty("PCS-Game-Lobby-URI"));
                                    lobbyUrl.append(AppMidlet.getInstance().getAppProperty("PCS-Game-Main"));
                                    this.openUrl(lobbyUrl.toString());
                                }
                                break;
                            }
                            case 39: {
                                if (!this.isScrolledToEnd()) {
                                    // Advance the cursor entry by its step, stopping short of its limit.
                                    int row = this.turnSlot * 8;
                                    short currentX = this.cursorData[row + 0];
                                    short targetX = this.cursorData[row + 4];
                                    short step = this.cursorData[row + 1];
                                    // Each cursor entry is 8 shorts. Index 0 is the current x, 1
                                    // the step, 4 the limit, and 5 receives the previous x. The
                                    // value moves only while it is more than one step below the
                                    // limit, so it never reaches the limit. With step 4 and limit
                                    // 20, x goes 10 → 14 → 18 and then stays, because 18 is not
                                    // below 16.
                                    short nextX = currentX < targetX - step ? (short)Math.min((currentX + step), targetX - 1) : currentX;
                                    // The old x is copied to slot 5 before slot 0 is overwritten.
                                    // This happens even when x does not move.
                                    this.cursorData[row + 5] = currentX;
                                    this.cursorData[row + 0] = nextX;
                                }
                                break;
                            }
                            case 35: {
                                this.dispatchPending();
                                this.offset = frameIndex;
                                // Rows count down from ten: frame 0 sends 10 and frame 3 sends 7.
                                // handleCommand case 35 uses the same 10 - frame mapping, so both
                                // paths must change together.
                                this.commandSink.queueIntQuery(10 - frameIndex, null, this.parentScreen);
                                this.awaitReply(35, 37);
                                break;
                            }
                        }
                        break;
                    }
                }
            } else if (scene == 12) {
                this.popState();
            } else if (scene == 7) {
                int frameIndex = menu.getRowValue();
                switch (itemId) {
                    case 44: {
                        switch (frameIndex) {
                            case 0: {
                                this.popState();
                                break;
                            }
                            case 2: {
                                setSoundEnabled(!soundEnabled);
                                saveOptions(-1);
                                if (soundEnabled) {
                                    playSound(1, 0);
                                }
                                int keepFrame;
                                keepFrame = this.activeMenu.getCursor();
                                this.enterState(44);
                                this.activeMenu.setCursor(keepFrame);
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
                // Only yesLabel and noLabel change soundEnabled. Any other source leaves it as
                // it was before saving.
                if (source == this.yesLabel) {
                    this.setSoundEnabled(true);
                } else if (source == this.noLabel) {
                    this.setSoundEnabled(false);
                }
                // && short-circuits, so saveOptions(-1) runs only when saveProgress(-1) returned
                // true. A false from either call leads to state 21 instead of leaving the menu.
                if (this.saveProgress(-1) && this.saveOptions(-1)) {
                    if (this.isOnlineBuild()) {
                        if (this.getNickname(false) == null || this.getNickname(false).length == 0) {
                            System.out.println("2");
                            this.awaitReply(28, 33);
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
                if (source == this.okLabel) {
                    if (this.inputBuffer.length > 0) {
                        // This is a plain array assignment. playerName and inputBuffer now refer to
                        // the same array, so later edits to its contents show through both fields.
                        this.playerName = this.inputBuffer;
                        challengeMode = false;
                        this.replaceState(9);
                    }
                } else if (source == this.clearLabel) {
                    this.deleteChar();
                } else if (source == this.backKeyLabel) {
                    this.enterState(5);
                }
                break;
            }
            case 9: {
                break;
            }
            case 26: {
                if (source == this.yesLabel) {
                    // The bounds 7 and 28 match the sizes of scoreCounters and flags set in the
                    // static initializer. Resizing either array means changing these loops too.
                    for (int i = 0; i < 7; ++i) {
                        scoreCounters[i] = 0;
                    }
                    wonAvatarBits = 0;
                    for (int i = 0; i < 28; ++i) {
                        flags[i] = false;
                    }
                    currentPage = 0;
                    totalWinnings = 0;
                    winningsAtStart = 0;
                    unlockedChallenges = 0;
                    savedPage = 0;
                    this.enterState(8);
                    break;
                }
                break;
            }
            case 17: {
                if (source == this.yesLabel) {
                    this.saveOptions(-1);
                    this.saveProgress(-1);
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
                            GameEngine.unregisterSprite(5 + i);
                        }
                    }
                    AppMidlet.getInstance().destroyApp(true);
                    break;
                }
                break;
            }
            case 10: {
                if (source == this.yesLabel) {
                    // Options are saved and the pending check run before the catalog address is
                    // opened.
                    this.saveOptions(-1);
                    this.saveProgress(-1);
                    this.openUrl(AppMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
                    this.enterState(5);
                    break;
                }
                break;
            }
            case 19: {
                if (source == this.yesLabel) {
                    // Assets are unloaded before the restart. Outside challenge mode the page progress
                    // is reset too; in challenge mode savedPage is kept and only the challenge counters and
                    // the page restart.
                    recordGameLost();
                    if (!challengeMode) {
                        savedPage = 0;
                        currentPage = 0;
                        replaceState(9);
                    } else {
                        currentPage = 0;
                        challengeQuestions = playerRoundBank = 0;
                        replaceState(9);
                    }
                } else if (source == this.noLabel) {
                    this.enterState(6);
                }
                break;
            }
            default: {
                // The remaining commands need an online build.
                if (this.isOnlineBuild()) {
                    switch (itemId) {
                        case 30: {
                            if (source == this.confirmLabel) {
                                if (getCarrierCode().equals("CNG") || getCarrierCode().equals("SPR") || getCarrierCode().equals("NXT")) {
                                    this.enterState(31);
                                } else {
                                    this.commandSink.queueRegisterUser(new String(this.inputBuffer), null, this.parentScreen);
                                    this.awaitReply(30, 30);
                                }
                            }
                            else if (source == this.clearLabel) {
                                this.deleteChar();
                            }
                            else if (source == this.backKeyLabel) {
                                this.enterState(29);
                            }
                            break;
                        }
                        case 49:
                        case 48: {
                            if (source == this.okLabel) {
                                challengeMode = false;
                                currentPage = savedPage;
                                replaceState(9);
                                break;
                            }
                            break;
                        }
                        case 31: {
                            if (source == this.confirmLabel) {
                                this.commandSink.queueRegisterUser(new String(this.inputBuffer), new String(this.blankText), this.parentScreen);
                                this.awaitReply(31, 31);
                                break;
                            }
                            if (source == this.clearLabel) {
                                this.deletePinChar();
                                break;
                            }
                            if (source == this.backKeyLabel) {
                                this.enterState(30);
                                break;
                            }
                            break;
                        }
                        case 29: {
                            if (source == this.confirmLabel) {
                                if (menu.getRowValue() == 0) {
                                    this.enterState(30);
                                } else {
                                    this.offlineMode = true;
                                    this.replaceState(2);
                                }
                                break;
                            }
                            break;
                        }
                        case 35: {
                            if (source == this.confirmLabel) {
                                // Same 10 - frame mapping as case 35 in selectMenuItem.
                                int scoreValue = 10 - menu.getRowValue();
                                this.dispatchPending();
                                this.commandSink.queueIntQuery(scoreValue, null, this.parentScreen);
                                this.awaitReply(35, 37);
                                break;
                            }
                            // Any source other than confirmLabel leaves this menu for state 40.
                            this.enterState(40);
                            break;
                        }
                        case 28: {
                            switch (menu.getRowValue()) {
                                case 0: {
                                    this.offlineMode = false;
                                    this.replaceState(2);
                                    break;
                                }
                                case 1: {
                                    this.offlineMode = true;
                                    savedPage = 0;
                                    currentPage = 0;
                                    this.replaceState(2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 27: {
                            if (source == this.waitCancelLabel) {
                                this.restartRequestQueue();
                                // After the loader is reset, control returns to the state stored
                                // in fallbackState.
                                this.enterState(this.fallbackState);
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
     * The key picks the action and fromState narrows it. Cases that break end by clearing leftSoftLabel
     * and rightSoftLabel; cases that return keep them, except 3 and 4, which clear them first.
     */
    public final void onSceneChange(final int fromState, final int key) {
        switch (key) {
            case 2: {
                this.background = null;
                this.icon = GameEngine.loadImage("/licensor.png");
                break;
            }
            case 9: {
                // Coming from state 7, the reload is skipped and only the mode changes.
                if (fromState != 7) {
                    resetMenu();
                    popScroller();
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
                        this.centerImage = GameEngine.loadImage("/splash.png");
                    }
                    // loadStep restarts at 0 before the 18 load steps are queued.
                    loadStep = 0;
                    GameEngine.loadCount("/qp");
                    for (int i = 0; i < 18; ++i) {
                        this.queueLoadStep(5);
                    }
                }
                this.stopSound(0);
                break;
            }
            case 10:
            case 11: {
                this.queueLoadStep(0);
                this.queueLoadStep(4);
                return;
            }
            case 5: {
                if (fromState == 2) {
                    this.background = null;
                    this.stopSounds();
                    playSound(0, 0);
                    this.enterState(4);
                }
                else if (fromState == 3) {
                    // challengeMode is cleared before entering state 22.
                    if (challengeMode) {
                        challengeMode = false;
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
                    // Returns to the state held in lastMenuState.
                    this.enterState(this.lastMenuState);
                }
                return;
            }
            case 1: {
                // Steps are queued in the order written. Step 6 comes first and only in an
                // online build. Then one 11 is queued per count from "/qp", with none when the count is
                // 0. The fixed sequence follows and ends with 4.
                if (this.isOnlineBuild()) {
                    this.queueLoadStep(6);
                }
                int queueCount = GameEngine.loadCount("/qp");
                for (int i = 0; i < queueCount; ++i) {
                    this.queueLoadStep(11);
                }
                this.queueLoadStep(10);
                this.queueLoadStep(1);
                this.queueLoadStep(2);
                this.queueLoadStep(8);
                this.queueLoadStep(7);
                this.queueLoadStep(0);
                this.queueLoadStep(9);
                this.queueLoadStep(3);
                this.queueLoadStep(13);
                this.queueLoadStep(12);
                this.queueLoadStep(4);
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
                        this.stopSounds();
                    }
                    this.enterState(44);
                    return;
                }
                return;
            }
            case 4:
            case 3: {
                // Coming from 7, 8 or 9, the background image is dropped, gameScreen is reset to 0 and
                // the splash is reloaded if missing.
                if (fromState == 7 || fromState == 8 || fromState == 9) {
                    getInstance().backgroundImage = null;
                    gameScreen = 0;
                    this.resetMenu();
                    if (this.centerImage == null) {
                        this.centerImage = GameEngine.loadImage("/splash.png");
                    }
                }
                this.leftSoftLabel = null;
                this.rightSoftLabel = null;
                this.queueLoadStep(4);
                this.stopSound(1);
                return;
            }
            case 8: {
                if (fromState == 9) {
                    this.enterGameMode();
                }
                else if (fromState == 7) {
                    // Coming from state 7, the mode is set to 0 before redrawing.
                    this.stopSound(0);
                    this.enterGameMode();
                }
                return;
            }
            default: {
                return;
            }
        }
        // Only cases that leave the switch with break (2 and 9) reach these two lines. Every other
        // case returns first, and 3 and 4 clear the same fields themselves before returning.
        this.leftSoftLabel = null;
        this.rightSoftLabel = null;
    }
    /**
   * Index shared by levelValues, the text table at 92 and the upgrade labels at 44 when screen 24
   * is built, so it must stay within levelValues.
   */
  private long timeStamp;
  private int loadingTask;
  private int timer;
  private int idleTicks;
  public char[][] menuTexts;
  public boolean pressKeyVisible;
  public char[][] details;
  public char[][] commandLabels;
  public GameEngine font;
  public Object selectLabel;
  public Object exitLabel;
  public Object confirmCommand;
  public char[] promptText;
  public char[] downArrowLabel;
  public int errorCode;
  public int bufferLimit;

  // Builds the menu for the given screen id; screens from 27 on need an online build.
  public final GameEngine buildScreen(int screenId) {

    char[][] substitutes;

    // Screens 0, 9 and 18, ids with no case, and online screens built outside an online build all hand
    // back the active menu unchanged.
    GameEngine menu = this.activeMenu;
    char label[];
    char fieldText[];
    Object left, right;
    int textIdx;
    String text;

    switch (screenId) {

    case 0:
    case 9:
      return menu;

    case 1:

      left = this.yesLabel;
      right = this.noLabel;
      screenId = 1;
      this.beginMenu(screenId, -3, null, -2, -1, left, right);
      
      substitutes = new char[1][];
      int shownTimer = this.timer;
      // A negative timer is shown as 0, so the text never carries a minus sign.
      if (shownTimer < 0) {
         shownTimer = 0;
      }
      
      substitutes[0] = Integer.toString(shownTimer).toCharArray();
      // A count of exactly 1 picks text 76 or 77, and any other count, including 0, picks 78 or
      // 79. The soundEnabled flag chooses between the two pairs.
      textIdx = !this.soundEnabled ? (shownTimer != 1 ? 78 : 76) : (shownTimer != 1 ? 79 : 77);

      this.addEntry(screenId, 0, this.lookupText(textIdx, this.menuTexts, 1), substitutes, -1);
      menu = this.finishBuild();
      menu.setRepeatPeriod(1000);
      return menu;

    case 3:

      screenId = 3;
      this.backgroundImage = null;
      this.beginMenu(screenId, -6, null, -3, -3, this.okLabel, this.backKeyLabel);


      // Without a save the entry gets a zero-length label instead of text 72, so addEntry always
      // receives an array and never null.
      this.addEntry(screenId, 0, !this.pressKeyVisible ? "".toCharArray() : this.lookupText(72, this.menuTexts, 1),
        null, -1);
      menu = this.finishBuild();

      menu.setRepeatPeriod(600);
      menu.setDeadline(10000);

      return menu;

    case 4:

      screenId = 4;
      this.beginMenu(screenId, -7, null, -3, -3, this.okLabel, this.backKeyLabel);

      this.addEntry(screenId, 0, this.pressKeyVisible ? this.lookupText(72, this.menuTexts, 1) : "".toCharArray(),
        null, 3);
      menu = this.finishBuild();

      menu.setRepeatPeriod(600);
      menu.setDeadline(2000);

      return menu;

    case 5:

      substitutes = null;

      this.beginMenu(5, -2, this.lookupText(85, this.menuTexts, 1), -2, 17, this.selectLabel, this.exitLabel);
      
      this.addEntry(5, 0, this.lookupText(66, this.menuTexts, 1), substitutes, -1);

      if (this.isOnlineBuild() && !this.offlineMode) {
        // Carrier title mapping: SPR or NXT gives 125, CNG gives 124, and anything else gives 154.
        // Case 40 uses the same mapping for its header, so keep the two in step.
        textIdx = !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") ? (!this
          .getCarrierCode().equals("CNG") ? 154 : 124) : 125;
        this.addEntry(5, 40, this.lookupText(textIdx, this.menuTexts, 1), substitutes, 40);
      }
      this.addEntry(5, 2, this.lookupText(75, this.menuTexts, 1), substitutes, 8);

      // This hides entry 1 only in an online build with offlineMode set. The same condition,
      // written longer, guards entry 3 on screen 8.
      if (!this.isOnlineBuild() || !this.offlineMode) {
        this.addEntry(5, 1, this.lookupText(69, this.menuTexts, 1), substitutes, -1);
      }
        // The catalog entry appears only when the application descriptor defines this property.
        int hasCatalog = AppMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL") != null ? 1 : 0;

        if (hasCatalog != 0) {
          this.addEntry(5, 3, this.lookupText(81, this.menuTexts, 1), substitutes, 10);
        }

        this.addEntry(5, 5, this.lookupText(19, this.commandLabels, 0), substitutes, 13);
        this.addEntry(5, 7, this.lookupText(65, this.menuTexts, 1), substitutes, 16);
      this.addEntry(5, 8, this.lookupText(14, this.commandLabels, 0), substitutes, 17);
      return this.finishBuild();

    case 6:

      this.beginMenu(6, -2, this.lookupText(66, this.menuTexts, 1), -2, 5, this.selectLabel, this.backKeyLabel);


      if (this.savedPage > 0) {
        this.addEntry(6, 0, this.lookupText(67, this.menuTexts, 1), null, -1);
      }

      this.addEntry(6, 1, this.lookupText(73, this.menuTexts, 1), null, -1);

      this.addEntry(6, 2, this.lookupText(42, this.commandLabels, 0), null, -1);
      return this.finishBuild();

    case 7:

      this.beginMenu(7, -2, this.lookupText(69, this.menuTexts, 1), -2, 5, this.selectLabel, this.backKeyLabel);
      this.addEntry(7, 0, this.lookupText(70, this.menuTexts, 1), null, -1);
      this.addEntry(7, 1, this.commandLabels[41], null, -1);
      return this.finishBuild();

    case 8:

      this.beginMenu(8, -2, this.lookupText(75, this.menuTexts, 1), -2, 5, this.selectLabel, this.backKeyLabel);

      this.addEntry(8, 1, this.lookupText(this.soundEnabled ? 22 : 23, this.commandLabels, 0), null, -1);
      this.addEntry(8, 2, this.commandLabels[!this.altMoneyUnit ? 24 : 25], null, -1);

      if (!this.isOnlineBuild() || (this.isOnlineBuild() && !this.offlineMode)) {
        this.addEntry(8, 3, this.lookupText(71, this.menuTexts, 1), null, -1);
      }

      return this.finishBuild();

    case 10:

      this.beginMenu(10, -3, null, -1, 5, this.yesLabel, this.noLabel);
      this.addEntry(10, 0, this.lookupText(80, this.menuTexts, 1), null, -1);
      return this.finishBuild();

    case 13:

      return this.buildHelpMenu(screenId, 5);

    case 14:
    case 15:

      return this.buildHelpMenu(screenId, 13);


    case 11:
    case 12:
    case 17:

      // Ids 11, 12 and 17 all build the same screen, registered under 17.
      this.beginMenu(17, -3, null, -1, 5, this.yesLabel, this.noLabel);
      this.addEntry(17, 0, this.lookupText(87, this.menuTexts, 1), null, -1);
      return this.finishBuild();

    case 16:

      substitutes = new char[4][];

      String appProperty = AppMidlet.getInstance().getAppProperty("MIDlet-Name");

      // Missing descriptor attributes fall back to placeholder text, so toCharArray is never
      // called on null.
      substitutes[0] = (appProperty == null ? "??" : appProperty).toCharArray();

      appProperty = AppMidlet.getInstance().getAppProperty("MIDlet-Version");
      substitutes[1] = (appProperty == null ? "?.?.?" : appProperty).toCharArray();
      appProperty = AppMidlet.getInstance().getAppProperty("MIDlet-Vendor");
      substitutes[2] = (appProperty == null ? "??" : appProperty).toCharArray();

      substitutes[3] = this.lookupText(115, this.menuTexts, 1);

      return this.buildTextBox(16, -10, this.lookupText(65, this.menuTexts, 1), this.menuTexts, 1, 64, substitutes, 5);

    case 18:

      return menu;

    case 19:

      this.isOnlineBuild();
      this.beginMenu(19, -3, null, -1, 5, this.yesLabel, this.noLabel);
      this.addEntry(19, 0, this.lookupText(82, this.menuTexts, 1), null, -1);
      return this.finishBuild();

    case 20:

      fieldText = this.inputBuffer;
      if (!this.isCursorHidden()) {
        // While input is incomplete, a cursor is shown by copying the buffer with '_' appended, so
        // "12" is shown as "12_". inputBuffer itself is left unchanged.
        label = new char[fieldText.length + 1];
        System.arraycopy(fieldText, 0, label, 0, fieldText.length);
        fieldText = label;
        fieldText[fieldText.length - 1] = '_';
      }

      // An empty buffer leaves no left command and offers backKeyLabel on the right. Once a
      // character is typed, okLabel and clearLabel take their place.
      this.beginMenu(20, -4, null,
        this.inputBuffer.length == 0 ? -3 : -1, -1, this.inputBuffer.length == 0 ? null
          : this.okLabel, this.inputBuffer.length == 0 ? this.backKeyLabel : this.clearLabel);
      this.addEntry(20, 0, this.lookupText(43, this.menuTexts, 1), null, -1);
      this.addEntry(20, 1, fieldText, null, -1);
      return this.finishBuild();

    case 21:

      this.beginMenu(21, -3, null, -2, -3, this.okLabel, this.backKeyLabel);
      this.addEntry(21, 0, this.lookupText(86, this.menuTexts, 1), null, -1);
      return this.finishBuild();

    case 22:

      this.beginMenu(22, -2, this.lookupText(42, this.commandLabels, 0), -2, 6, this.selectLabel, this.backKeyLabel);

      substitutes = new char[1][];
      // One row is listed per level up to unlockedChallenges, capped below challengeCount. With
      // unlockedChallenges 3 and challengeCount 10 the rows are 1 to 4; with unlockedChallenges 10
      // and challengeCount 10 they are 1 to 10.
      int lastLevel = this.unlockedChallenges;
      if (lastLevel == this.challengeCount) {
        --lastLevel;
      }

      for (int i = 0; i <= lastLevel; ++i) {
        substitutes[0] = Integer.toString(i + 1).toCharArray();
        textIdx = 74;
        this.addEntry(22, i, this.lookupText(textIdx, this.menuTexts, 1), substitutes, -1);
      }

      menu = this.finishBuild();
      return menu;

    case 23:

      this.beginMenu(23, -11, this.commandLabels[41], -2, 7, this.selectLabel, this.backKeyLabel);
      // Each of the 14 upgrades takes two ids: the even id holds its name (label 44+i) and the odd
      // id holds its state, label 28 or 29 from upgrades[i+14]. For i = 3 that gives ids 6 and 7.
      // upgrades needs at least 28 elements and commandLabels at least 58.
      for (int i = 0; i < 14; ++i) {
        this.addEntry(23, i << 1, this.commandLabels[44 + i], null, -1);
        this.addEntry(23, (i << 1) + 1,
          this.commandLabels[flags[i + 14] ? 28 : 29], null, -1);
      }

      return this.finishBuild();

    case 24:

      substitutes = new char[3][];

      // awardIndex selects the detail text, the value from levelValues and the title label
      // 44+awardIndex. That title is the same label case 23 lists for upgrade number awardIndex.
      substitutes[0] = this.lookupText(92 + awardIndex, this.menuTexts, 1);

      textIdx = !this.altMoneyUnit ? 26 : 27;
      substitutes[1] = (this.commandLabels[textIdx]);

      substitutes[2] = new StringBuffer().append("").append(levelValues[awardIndex]).toString().toCharArray();
      
      return this.buildTextBox(24, -10, this.commandLabels[44 + awardIndex], this.menuTexts, 1, 91, substitutes, 23);


    case 25:

      this.beginMenu(23, -11, this.lookupText(70, this.menuTexts, 1), -1, 7, null, this.backKeyLabel);
      substitutes = null;

      this.addEntry(25, 0, this.lookupText(106, this.menuTexts, 1), substitutes, -1);
      this.addEntry(25, 1, new StringBuffer().append("")
        .append(scoreCounters[1]).toString().toCharArray(), substitutes, -1);
      this.addEntry(25, 2, this.lookupText(107, this.menuTexts, 1), substitutes, -1);
      this.addEntry(25, 3, new StringBuffer().append("")
        .append(scoreCounters[2]).toString().toCharArray(), substitutes, -1);
      this.addEntry(25, 4, this.lookupText(108, this.menuTexts, 1), substitutes, -1);

      // Multiplying before dividing keeps whole-percent precision, so 2 out of 3 shows "66%". A
      // zero total shows "0%" instead of dividing by zero.
      text = scoreCounters[1] + scoreCounters[2] != 0
      ? new StringBuffer().append("")
        .append(scoreCounters[1] * 100 / (scoreCounters[1] + scoreCounters[2])).append("%").toString() : "0%";

      this.addEntry(25, 5, text.toCharArray(), substitutes, -1);
      this.addEntry(25, 6, this.lookupText(109, this.menuTexts, 1), substitutes, -1);
      this.addEntry(25, 7, new StringBuffer().append("")
        .append(scoreCounters[3]).toString().toCharArray(), substitutes, -1);
      this.addEntry(25, 8, this.lookupText(110, this.menuTexts, 1), substitutes, -1);
      this.addEntry(25, 9, new StringBuffer().append("")
        .append(scoreCounters[4]).toString().toCharArray(), substitutes, -1);
      this.addEntry(25, 10, this.lookupText(111, this.menuTexts, 1), substitutes, -1);

      text = scoreCounters[3] + scoreCounters[4] != 0
      ? new StringBuffer().append("")
        .append(scoreCounters[3] * 100 / (scoreCounters[3] + scoreCounters[4])).append("%").toString() : "0%";

      this.addEntry(25, 11, text.toCharArray(), substitutes, -1);
      this.addEntry(25, 12, this.lookupText(112, this.menuTexts, 1), substitutes, -1);
      this.addEntry(25, 13, (new StringBuffer().append("")
        .append(scoreCounters[5]).toString()).toCharArray(), substitutes, -1);
      this.addEntry(25, 14, this.lookupText(113, this.menuTexts, 1), substitutes, -1);
      this.addEntry(25, 15, (new StringBuffer().append("")
        .append(scoreCounters[6]).toString()).toCharArray(), substitutes, -1);
      this.addEntry(25, 16, this.lookupText(114, this.menuTexts, 1), substitutes, -1);

      // Shown as progress, for example "3/10" for unlockedChallenges 3 and challengeCount 10.
      text = new StringBuffer()
        .append("").append(this.unlockedChallenges).append("/").append(this.challengeCount).toString();

      this.addEntry(25, 17, text.toCharArray(), substitutes, -1);
      menu = this.finishBuild();
      return menu;

    case 26:

      this.beginMenu(26, -3, null, -1, 8, this.yesLabel, this.noLabel);
      this.addEntry(26, 0, this.lookupText(90, this.menuTexts, 1), null, -1);
      return this.finishBuild();

    default:

      // Every id from here on requires an online build. Otherwise the active menu is returned.
      if (!this.isOnlineBuild()) {
        return menu;
      }

      switch (screenId) {

      case 27:

        // While loadingTask is -1 no cancel command is offered.
        this.beginMenu(27, -3, null, -3, this.loadingTask == -1 ? -3 : -1, null,
          this.loadingTask == -1 ? null : this.waitCancelLabel);

        this.addEntry(27, 0, this.commandLabels[58], this.buildSpinner(false), -1);

        menu = this.finishBuild();

        menu.setDeadline(60000);
        menu.setRepeatPeriod(100);

        return menu;

      // carrier specific menus

      case 28:

        this.beginMenu(28, -2, this.lookupText(140, this.menuTexts, 1), -1, -3, this.selectLabel, this.backKeyLabel);
        this.addEntry(28, 0, new StringBuffer().append(new String(this.lookupText(116, this.menuTexts, 1)))
          .append(" ").append(new String(this.getNickname(true))).toString().toCharArray(), null, -1);

        this.addEntry(28, 1, this.lookupText(141, this.menuTexts, 1), null, -1);
        return this.finishBuild();

      case 29:

        this.beginMenu(29, -2, this.lookupText(139, this.menuTexts, 1), -1, -3, this.selectLabel, this.backKeyLabel);

        this.addEntry(29, 0, this.lookupText(!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")
                        ? (this.getCarrierCode().equals("CNG") ? 117 : 155) : 118, this.menuTexts, 1),
          null, -1);

        this.addEntry(29, 1, this.lookupText(141, this.menuTexts, 1), null, -1);
        return this.finishBuild();

      case 30:

        // phone number input
        this.bufferLimit = 15;
        char[] formText;
        
        // CNG, SPR and NXT get a four-row form with a second field taken from blankText. Other
        // carriers get a single field.
        if (this.getCarrierCode().equals("CNG") || this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT")) {
           fieldText = this.inputBuffer;
           if (!this.isCursorHidden()) {
             label = new char[fieldText.length + 1];
             System.arraycopy(fieldText, 0, label, 0, fieldText.length);
             fieldText = label;
             label[fieldText.length - 1] = '_';
           }

           // Here the cursor sits on the first field and the second field is shown bare. Screen 31
           // is the same form with the cursor moved to the second field.
           label = this.blankText;

           formText = this.lookupText(119, this.menuTexts, 1);
           left = this.inputBuffer.length == 0 ? null : this.selectLabel;
           substitutes = null;
           this.beginMenu(30, -4, formText, -1, -1, left,
             this.inputBuffer.length == 0 ? this.backKeyLabel : this.clearLabel);

           this.addEntry(30, 1, this.lookupText(120, this.menuTexts, 1), substitutes, -1);

           // An empty field is passed as a fresh zero-length array rather than the buffer itself.
           this.addEntry(30, 2, fieldText.length == 0 ? new char[0] : fieldText, substitutes, -1);
           this.addEntry(30, 3, this.lookupText(121, this.menuTexts, 1), substitutes, -1);
           this.addEntry(30, 4, label.length == 0 ? new char[0] : label,
             substitutes, -1);
           return this.finishBuild();
        }

        fieldText = this.inputBuffer;
        if (!this.isCursorHidden()) {
           label = new char[fieldText.length + 1];
           System.arraycopy(fieldText, 0, label, 0, fieldText.length);
           fieldText = label;
           label[fieldText.length - 1] = '_';
        }

        substitutes = null;
        this.beginMenu(30, -4, this.lookupText(119, this.menuTexts, 1), -1, -1, this.inputBuffer.length == 0
          ? null : this.okLabel, this.inputBuffer.length == 0 ? this.backKeyLabel : this.clearLabel);

        this.addEntry(30, 1, this.lookupText(120, this.menuTexts, 1), substitutes, -1);

        this.addEntry(30, 2, fieldText, substitutes, -1);

        menu = this.finishBuild();
        menu.setCursor(0);
        return menu;

      case 31:

        // Screen 31 exists only for CNG, SPR and NXT. Other carriers get the active menu back.
        if (!this.getCarrierCode().equals("CNG") && !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")) {
          return menu;
        }
        
        label = this.blankText;
        formText = new char[label.length + 1];
        System.arraycopy(label, 0, formText, 0, label.length);
        formText[formText.length - 1] = '_';
        // On this screen the first field is shown without a cursor even if input is incomplete.
        fieldText = this.inputBuffer;

        char[] formTitle = this.lookupText(119, this.menuTexts, 1);
        substitutes = null;
        left = this.blankText.length == 0 ? null : this.selectLabel;
        this.beginMenu(31, -5, formTitle, -1, -1, left,
          this.blankText.length == 0 ? this.backKeyLabel : this.clearLabel);

        this.addEntry(31, 1, this.lookupText(120, this.menuTexts, 1), substitutes, -1);
        this.addEntry(31, 2, fieldText.length == 0 ? new char[0] : fieldText, substitutes, -1);

        this.addEntry(31, 3, this.lookupText(121, this.menuTexts, 1), substitutes, -1);
        this.addEntry(31, 4, formText.length == 0 ? new char[0] : formText, substitutes, -1);

        menu = this.finishBuild();
        menu.setCursor(3);
        return menu;

      case 32:

        substitutes = null;
        int action = 30;
        // An errorCode from -39 up to 0 takes the carrier message with action -1. Any other code
        // shows downArrowLabel with action 30.
        if (this.errorCode <= 0 && this.errorCode > -40) {
          action = -1;
          label = !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")
          ? (this.getCarrierCode().equals("CNG") ? this.lookupText(122, this.menuTexts, 1)
            : this.lookupText(156, this.menuTexts, 1)) : this.lookupText(123, this.menuTexts, 1);
        } else {
          label = this.inputText;
          // Code -42 replaces downArrowLabel with text 175, filled with the argument "15".
          if (this.errorCode == -42) {
            label = this.lookupText(175, this.menuTexts, 1);
            substitutes = new char[1][];
            substitutes[0] = "15".toCharArray();
          }
        }

        this.beginMenu(32, -3, null, -2, -3, this.okLabel, null);
        this.addEntry(32, 0, label, substitutes, action);
        return this.finishBuild();

      case 33:

        this.beginMenu(33, -3, null, -2, -3, this.okLabel, null);
        // Message mapping: SPR or NXT gives 143, CNG gives 142 and IPC gives 157. Any other
        // carrier gets the header with no entry.
        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")) {
          if (!this.getCarrierCode().equals("CNG")) {
            if (!this.getCarrierCode().equals("IPC")) {
              return this.finishBuild();
            }
            
            textIdx = 157;
          } else {
            textIdx = 142;
          }
        } else {
          textIdx = 143;
        }

        this.addEntry(33, 0, this.lookupText(textIdx, this.menuTexts, 1), null, -1);
        return this.finishBuild();

      case 34:

        label = this.inputText;
        this.beginMenu(34, -3, null, -2, -3, this.okLabel, this.backKeyLabel);
        this.addEntry(34, 0, label, null, -1);
        return this.finishBuild();

      case 35:

        // pack select
        if (this.getCarrierCode().equals("IPC")) {
          substitutes = null;
          screenId = 35;
          // IPC packs use entry ids 5 to 9, while the other lists use 0 to 9. Case 36 depends on
          // this numbering.
          this.beginMenu(screenId, -2, this.lookupText(135, this.menuTexts, 1), -2, 40, this.selectLabel, this.backKeyLabel);
          this.addEntry(35, 5, this.lookupText(158, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 6, this.lookupText(159, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 7, this.lookupText(160, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 8, this.lookupText(161, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 9, this.lookupText(162, this.menuTexts, 1), substitutes, -1);
        } else if (this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT")) {
          substitutes = null;
          screenId = 35;
          this.beginMenu(screenId, -2, this.lookupText(135, this.menuTexts, 1), -2, 40, this.selectLabel, this.backKeyLabel);
          this.addEntry(screenId, 0, this.lookupText(163, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 1, this.lookupText(164, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 2, this.lookupText(165, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 3, this.lookupText(166, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 4, this.lookupText(167, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 5, this.lookupText(168, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 6, this.lookupText(169, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 7, this.lookupText(170, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 8, this.lookupText(171, this.menuTexts, 1), substitutes, -1);
          this.addEntry(screenId, 9, this.lookupText(172, this.menuTexts, 1), substitutes, -1);
        } else {
          substitutes = null;
          screenId = 35;
          this.beginMenu(screenId, -2, this.lookupText(135, this.menuTexts, 1), -2, 40, this.selectLabel, this.backKeyLabel);
          this.addEntry(35, 0, this.lookupText(144, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 1, this.lookupText(145, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 2, this.lookupText(146, this.menuTexts, 1), substitutes, -1);

          this.addEntry(35, 3, this.lookupText(147, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 4, this.lookupText(148, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 5, this.lookupText(149, this.menuTexts, 1), substitutes, -1);

          this.addEntry(35, 6, this.lookupText(150, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 7, this.lookupText(151, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 8, this.lookupText(152, this.menuTexts, 1), substitutes, -1);
          this.addEntry(35, 9, this.lookupText(153, this.menuTexts, 1), substitutes, -1);
        }

        menu = this.finishBuild();
        // Only CNG sets frame 5 on this menu.
        if (this.getCarrierCode().equals("CNG")) {
          menu.setCursor(5);
        }
        return menu;

      case 36:

        // confirm pack purchase
        
        int packOffset = this.offset;
        // The pack text is the base index plus the chosen entry id (offset). For example, SPR with
        // offset 3 gives 166, the default list with offset 3 gives 147, and IPC with offset 7
        // gives 158 + 2 = 160. Each matches the text shown on screen 35.
        if (this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT")) {
          textIdx = 163;
        } else if (!this.getCarrierCode().equals("IPC")) {
          textIdx = 144;
        } else {
          textIdx = 158;
          packOffset -= 5; // the IPC packs start at entry 5 of the pack list
        }

        substitutes = new char[1][];
        substitutes[0] = this.lookupText(textIdx + packOffset, this.menuTexts, 1);
        
        
        this.beginMenu(36, -3, null, -2, 35, this.confirmCommand, this.backKeyLabel);

        this.addEntry(36, 0, this.lookupText(136, this.menuTexts, 1), substitutes, -1);

        return this.finishBuild();

      case 37:

        this.beginMenu(37, -3, null, -2, -3, this.confirmCommand, this.backKeyLabel);
        this.addEntry(37, 0, this.lookupText(137, this.menuTexts, 1), null, -1);
        return this.finishBuild();

      case 38:

        this.beginMenu(38, -3, null, -2, -3, this.okLabel, this.backKeyLabel);
        this.addEntry(38, 0, this.lookupText(132, this.menuTexts, 1), null, -1);
        return this.finishBuild();

      case 39:

        // high scores

        if (this.currentRecord.frameCount == 0) {
          this.beginMenu(39, -9, this.lookupText(131, this.menuTexts, 1), -3, 40, null, this.backKeyLabel);
          this.addEntry(39, 0, this.lookupText(138, this.menuTexts, 1), null, -1);
        } else {
          screenId = 39;
          int row = 0;
          this.beginMenu(screenId, -9, this.lookupText(131, this.menuTexts, 1), -3, 40, null, this.backKeyLabel);
          int rowCount = this.currentRecord.frameCount;
          StringBuffer line = new StringBuffer();

          while (row < rowCount) {
            line.setLength(0);
            line.append(row + 1).append(". ").append(this.currentRecord.entryLabels[row]);
            char rowText[] = line.toString().toCharArray();
            // Row r uses id 2r for its rank and name and id 2r+1 for its score.
            textIdx = row << 1;

            // names longer than 12 characters are cut and end with an ellipsis
            StringBuffer shortened = new StringBuffer();
            // The 12-character limit includes the rank prefix such as "1. ", so the name itself
            // gets fewer characters. Cut lines keep 12 - ellipsisLength characters and then the
            // ellipsis. An empty line adds nothing.
            if (rowText.length > 12) {
          	 shortened.append(rowText, 0, 12 - GameEngine.ellipsisLength).append(GameEngine.ellipsis);
            } else if (rowText.length > 0) {
          	 shortened.append(rowText, 0, rowText.length);
            }

            rowText = shortened.toString().toCharArray();
            this.addEntry(39, textIdx, rowText, null, -1);
            line.setLength(0);
            line.append(this.currentRecord.entryScores[row]);
            rowText = line.toString().toCharArray();
            this.addEntry(39, (row << 1) + 1, rowText, null, -1);
            ++row;
          }
        }

        // The footer is stored in details rather than added as an entry. A nonzero spriteIndex
        // fills text 173 with that number; zero uses text 174.
        if (this.currentRecord.spriteIndex != 0) {
          substitutes = new char[1][];
          substitutes[0] = new StringBuffer().append("")
            .append(this.currentRecord.spriteIndex).toString().toCharArray();
          label = this.lookupText(173, this.menuTexts, 1);

          this.details = this.buildRows(this.font, label, this.screenWidth, substitutes);
        } else {
          this.details = this.buildRows(this.font, this.lookupText(174, this.menuTexts, 1), this.screenWidth,
            null);
        }


        return this.finishBuild();

      case 40:

        screenId = 40;

        substitutes = null;
        textIdx = !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") ? (this
          .getCarrierCode().equals("CNG") ? 124 : 154) : 125;
        this.beginMenu(screenId, -2, this.lookupText(textIdx, this.menuTexts, 1), -2, 5, this.selectLabel, this.backKeyLabel);
        this.addEntry(screenId, 0, this.lookupText(126, this.menuTexts, 1), substitutes, -1);
        this.addEntry(screenId, 1, this.lookupText(129, this.menuTexts, 1), substitutes, -1);

        // Entry 3 is added for all three carriers, while entry 2 is added only for SPR and after
        // entry 3, so ids are not added in order.
        if (this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT") || this.getCarrierCode().equals("CNG")) {
           this.addEntry(screenId, 3, this.lookupText(127, this.menuTexts, 1), substitutes, -1);
        }
        if (this.getCarrierCode().equals("SPR")) {
          this.addEntry(screenId, 2, this.lookupText(130, this.menuTexts, 1), substitutes, -1);
        }
        menu = this.finishBuild();
        return menu;

      case 41:

        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") && !this.getCarrierCode().equals("CNG")) {
          return menu;
        }
        substitutes = null;
        screenId = 41;
        this.beginMenu(screenId, -3, null, -2, -3, this.okLabel, this.backKeyLabel);
        this.addEntry(42, 0, this.lookupText(128, this.menuTexts, 1), substitutes, -1);

        return this.finishBuild();

      case 42:

        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") && !this.getCarrierCode().equals("CNG")) {
          return menu;
        }
        substitutes = null;
        screenId = 42;

        this.beginMenu(42, -3, this.lookupText(127, this.menuTexts, 1), -3, 40, null, this.backKeyLabel);

        StringBuffer entryList = new StringBuffer();
        // The buffer is empty here, so inserting at 0 acts as an append.
        entryList.insert(0, this.lookupText(133, this.menuTexts, 1));

        entryList.append("\n\n");

        // The first entry is preceded by a space and each later one by a comma with no space.
        // Entries "a" and "b" give the header text, a blank line, then " a,b". Every element of
        // recommendList must be a String.
        for (int i = 0; i < recommendList.size(); ++i) {
          String entry = (String)recommendList.elementAt(i);
          if (i == 0) {
            entryList.append(' ');
          } else {
            entryList.append(',');
          }
          entryList.append(entry);
        }

        // The array is sized to the buffer's exact length, so getChars fills it completely.
        fieldText = new char[entryList.length()];
        entryList.getChars(0, entryList.length(), fieldText, 0);
        this.addEntry(screenId, 0, fieldText, substitutes, -1);

        return this.finishBuild();

      case 43:

        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") && !this.getCarrierCode().equals("CNG")) {
          return menu;
        }
        substitutes = null;
        screenId = 43;
        this.beginMenu(43, -3, null, -3, 40, null, this.backKeyLabel);
        this.addEntry(43, 0, this.lookupText(134, this.menuTexts, 1), substitutes, -1);

        return this.finishBuild();

      case 48:

        this.beginMenu(48, -3, null, -2, -3, this.okLabel, null);
        this.addEntry(48, 0, this.commandLabels[60], null, -1);
        return this.finishBuild();
      }
      return menu;
    }
  }
    public static short[] challengeGoalPages;
    public static byte[] challengeQuestionLimits;
    public static boolean[] challengeWrongAllowed;
    public static boolean[] challengePassOnTarget;
    public static boolean[] challengeFailBelowTarget;
    public static boolean bankTopRequested;
    public static boolean extraOption;
    public static int[] levelTimes;
    public static boolean[] levelDone;
    public static GameEngine lozengeSprite;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    public static short[] wrongQuestionIds;
    public static int playerRoundBank;
    public static int challengeQuestions;
    private Object keyLock;
    private boolean extendedSave;
    /**
     * Ring of load step ids read from loadQueueHead; pendingLoadSteps entries remain.
     */
    private int[] loadQueue;
    private Object soundLock;
    private int stackTop;
    private char[][] debugLines;
    private int[] keySnapshot;
    private Vector itemList;
    private Vector debugCodes;
    private int matchIndex;
    private int cursorDataTop;
    private int maxDebugCodeLength;
    private int adState;
    public int replyState;
    public int languageIndex;
    public char[] upArrowLabel;
    public char[] currentLine;
    public char[] inputText;
    public char[][] keyMap;
    public char[] digits;

    // Replaces "$n" placeholders with the given substitutes, then wraps the text into rows no wider than maxWidth
    public final char[][] buildRows(GameEngine font, char[] text, int maxWidth, char[][] substitutes) {
        if (substitutes != null && substitutes.length > 0) {
            int length = text.length;
            StringBuffer sb = new StringBuffer();
            int start = 0;
            boolean escape = false;
            for (int i = 0; i < length; i++) {
                char c = text[i];
                if (c == '$') {
                    escape = true;
                } else if (escape && c >= '0' && c <= '9' && c - '0' < substitutes.length) {
                    escape = false;
                    // Copies the text from start up to the '$' but not including it. For "Score $0
                    // pts" with {"42"}, '$' is at 6 and '0' at 7, so count is 6 and the result is
                    // "Score 42 pts".
                    int count = (i - 1) - start;
                    if (text.length != 0) 
                        sb.append(text, start, count);
                    char[] substitute = substitutes[c - '0'];
                    if (substitute.length != 0)
                        sb.append(substitute, 0, substitute.length);
                    start = i + 1;
                } else {
                    escape = false;
                }
            }
            int count = length - start;
            if (text.length != 0)
                sb.append(text, start, count);
            text = new char[sb.length()];
            if (sb.length() != 0)
                sb.getChars(0, sb.length(), text, 0);
        }
        int length = text.length;
        Vector rowList = new Vector(10);
        if (text.length != 0) {
            int rowStart = 0;
            StringBuffer rowBuf = new StringBuffer();
            int lastSoftBreak = 0;
            char[] hyphen = new char[] {'-'};
            int hyphenWidth = font.measureText(hyphen, 0, hyphen.length);
            int prevBreak = 0;
            for (int cursor = 0; cursor < length; cursor++) {
                boolean rowDone = false;
                char ch = text[cursor];
                // Line feeds, U+0082 and the soft hyphen U+00AD are never stored in a row. They
                // only mark where a row may or must end.
                if (ch != '\n' && ch != '\u0082' && ch != '\u0082' && ch != '\u00ad') {
                    rowBuf.append(ch);
                }
                // A row is checked for width only at a space, a line feed or the final character.
                // The trailing space is left out of the measurement.
                if (ch == ' ' || cursor == length - 1 || ch == '\n') {
                    int rowLength = rowBuf.length();
                    if (ch == ' ')
                        rowLength--;
                    char[] rowChars = new char[rowLength];
                    if (rowLength != 0) 
                        rowBuf.getChars(0, rowLength, rowChars, 0);
                    if (font.measureText(rowChars, 0, rowLength) > maxWidth) {
                        // prevBreak 0 means no space fitted on this row, so the single word is too
                        // wide. Scan back through it for a break marker.
                        if (prevBreak == 0) {
                            boolean foundBreak = false;
                            int offset = 0;
                            for (int i = 0; i < (cursor - rowStart - prevBreak); i++) {
                                char scanned = text[cursor - i];
                                if (scanned == '\u0082' || scanned == '\u0082' || scanned == '\u00ad') {
                                    if (scanned == '\u00ad') {
                                        // A soft hyphen is used only if the part before it still
                                        // fits with the '-' that gets appended.
                                        if (font.measureText(rowChars, 0, rowBuf.length() - offset) <= (maxWidth - hyphenWidth)) {
                                            rowBuf.delete(rowBuf.length() - offset,
                                                    rowBuf.length());
                                            rowBuf.append('-');
                                            cursor -= i;
                                            foundBreak = true;
                                            break;
                                        }
                                    } else if (font.measureText(rowChars, 0, rowBuf.length() - offset) <= maxWidth) {
                                        cursor -= i;
                                        foundBreak = true;
                                        rowBuf.delete(rowBuf.length() - offset, rowBuf.length());
                                        break;
                                    }
                                } else {
                                    offset++;
                                }
                            }
                            // No usable marker was found, so fall back to cutting the word by
                            // measured width.
                            if (!foundBreak) {
                                for (int i = prevBreak; i < (rowBuf.length() - lastSoftBreak - 1); i++) {
                                    if (font.measureText(rowChars, 0, i) > maxWidth) {
                                        rowBuf.delete(i - 1, cursor - rowStart + 1);
                                        cursor = rowStart + (i - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // Drops everything after the last space that fit. The cursor rewinds
                            // to that space, so the next row starts with the word that overflowed.
                            rowBuf.delete(lastSoftBreak, rowBuf.length());
                            cursor = prevBreak;
                        }
                        rowDone = true;
                    } else {
                        // The row still fits. Remember this space as the last safe break, so a
                        // later overflow can rewind to it. lastSoftBreak excludes the space
                        // itself.
                        if (cursor != length - 1 && ch != '\n') {
                            lastSoftBreak = rowBuf.length() - 1;
                            prevBreak = cursor;
                        } else {
                            rowDone = true;
                        }
                    }
                }
                // Emit the finished row, clear the break state and start the next row after the
                // cursor.
                if (rowDone) {
                    int rowLength = rowBuf.length();
                    char[] rowChars = new char[rowLength];
                    if (rowLength != 0) 
                        rowBuf.getChars(0, rowLength, rowChars, 0);
                    prevBreak = 0;
                    lastSoftBreak = 0;
                    rowBuf = new StringBuffer();
                    rowList.addElement(rowChars);
                    rowStart = cursor + 1;
                }
            }
        } else {
            // Empty input still yields one empty row, so callers always get at least one line.
            rowList.addElement(text);
        }
        char[][] lines = new char[rowList.size()][];
        for (int i = 0; i < rowList.size(); i++) {
            lines[i] = (char[]) rowList.elementAt(i);
        }
        return lines;
    }

    /**
     * Anchor 20 is TOP|LEFT. Left text sits 1 pixel from the left edge and right text ends 1 pixel
     * from the right edge. Both sit just above the bottom row.
     */
    public final void drawSoftLabels(Graphics g, char[] left, char[] right) {
        g.setColor(0xffffff);
        if (left != null) {
            int y = screenHeight - 1;
            int height;
            // A one-character label uses getCharHeight of that character as its height. Longer
            // labels use getLineHeight.
            if (left.length == 1) {
                height = font.getCharHeight(left[0]);
            } else {
                height = font.getLineHeight();
            }
            font.drawString(g, left, 0, left.length, 1, y - height, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            int y = screenHeight - 1;
            int height;
            if (right.length == 1) {
                height = font.getCharHeight(right[0]);
            } else {
                height = font.getLineHeight();
            }
            font.drawString(g, right, 0, right.length,
                    screenWidth - font.measureText(right, 0, right.length) - 1, y
                            - height, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws at most maxLines rows starting at row index and returns the y below the last row
     * drawn. Centring uses half the spare width: 60 pixels of text in 100 gives x + 20.
     */
    public final int drawLines(Graphics g, GameEngine font, char[][] lines, int x,
            int y, int width, int index, int maxLines, boolean centered,
            int padding) {
        int count = lines.length;
        for (int drawn = 0; index < count && drawn < maxLines; drawn++) {
            currentLine = lines[index];
            int textX;
            if (centered) {
                int spareWidth = width - font.measureText(currentLine, 0, currentLine.length);
                textX = x + (spareWidth >> 1);
            } else {
                textX = x;
            }
            font.drawString(g, currentLine, 0, currentLine.length, textX, y, Graphics.TOP | Graphics.LEFT);
            index++;
            y += font.getLineHeight() + padding;
        }
        return y;
    }

    /**
     * Overloads differ only by how many booleans they take. The values are never read; the count
     * alone picks the next constructor.
     */
    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14, boolean unused15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14, boolean unused15, boolean unused16, boolean unused17, boolean unused18, boolean unused19, boolean unused20, boolean unused21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * The state stack holds 10 entries, with slot 0 as the bottom.
     */
    public MainScreen(boolean unused) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        extendedSave = true;
        stack = new int[10];
        stackTop = 0;
        lastTickMs = -2;
        frameDeltaMs = 0;
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10) {
        this(false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14, boolean unused15, boolean unused16, boolean unused17, boolean unused18) {
        this(false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Undoes the most recent saveAndSetClip.
     */
    public static final void resetClip() {
        clipX = savedClipX;
        clipY = savedClipY;
        clipW = savedClipWidth;
        clipH = savedClipHeight;
    }

    /**
     * Saves the current clip into the saved* fields, then sets the new one. Only one level is
     * kept, so a second call before resetClip loses the first saved clip.
     */
    public static final void saveAndSetClip(int left, int top, int width, int height) {
        savedClipX = clipX;
        savedClipY = clipY;
        savedClipWidth = clipW;
        savedClipHeight = clipH;
        clipX = left;
        clipY = top;
        clipW = width;
        clipH = height;
    }

    public final GameEngine buildTextBox(int menuId, int menuState, char[] title,
            char[][] strings, int section, int textId, char[][] substitutes, int callbackAction) {
        beginMenu(menuId, menuState, title, -3, callbackAction, null, backKeyLabel);
        addEntry(menuId, 0, lookupText(textId, strings, section), substitutes, -1);
        return finishBuild();
    }

    public final char[][] getStrings() {
        return commandLabels;
    }

    public final void hideNotify() {
        onPause();
    }

    public final void showNotify() {
        resumeLoop();
    }

    public final void sizeChanged(int width, int height) {
    }

    /**
     * Draws a framed button with its label centred and returns the frame width.
     */
    public final int drawButton(Graphics g, int state, int x, int y, String label,
            boolean pressed, boolean numbered) {
        int width;
        // Frames come in pairs: 0, 2 and 4 for states 0 to 2, plus 1 when pressed.
        switch (state) {
            default:
                break;
            case 0:
                lozengeSprite.frameCursor = 0;
                break;
            case 1:
                lozengeSprite.frameCursor = 2;
                break;
            case 2:
                lozengeSprite.frameCursor = 4;
                break;
        }
        if (pressed)
            lozengeSprite.frameCursor++;
        // This overrides the pressed adjustment: state 2 for numbered buttons always uses frame 6.
        if (numbered && state == 2) {
            lozengeSprite.frameCursor = 6;
        }
        width = lozengeSprite.getWidth();
        // Passing a null Graphics only measures the button. The width is returned either way.
        if (g != null) {
            lozengeSprite.drawFrames(g, x, y);
            if (label != null) {
                char[] text = label.toCharArray();
                int spareWidth = width - font.measureText(text, 0, text.length);
                int textX = x + (spareWidth >> 1);
                // The shift applies to the difference before abs. A 20-pixel frame with 10-pixel
                // text gives a 5-pixel offset.
                int textY = y + Math.abs(lozengeSprite.getHeight()
                        - font.getLineHeight() >> 1);
                font.drawString(g, text, 0, text.length, textX, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
        return width;
    }

    public final void handleAction(GameEngine engine, int index, Object event) {
        int scene = getCurrentScene();
        switch (scene) {
            default:
                break;
            case 5:
                handleCommand(engine, index, event);
                break;
            case 7:
                // In scene 7, action 44 pops only for backKeyLabel. Action 45 with yesLabel
                // clears the menu, pops and replaces the top with state 3. Any other event pushes
                // state 44.
                switch (index) {
                    default:
                        break;
                    case 44:
                        if (event == backKeyLabel) {
                            popState();
                        }
                        break;
                    case 45:
                        if (event == yesLabel) {
                            resetMenu();
                            popScroller();
                            popState();
                            replaceState(3);
                            break;
                        } else {
                            enterState(44);
                        }
                        break;
                }
                break;
        }
    }

    public final void stopSounds() {
        if (soundLock != null) {
            synchronized (soundLock) {
                // playingSound -1 means nothing is pending. Nothing happens until soundLock exists.
                if (playingSound != -1) {
                    stopSound(playingSound);
                }
            }
        }
    }

    public final boolean isOnlineBuild() {
        // True only when the app property is defined and isConnected() is false.
        if (AppMidlet.getInstance().getAppProperty("OPERATORCOMMUNITY") != null && !isConnected()) {
            return true;
        }
        return false;
    }

    public final void setLanguage(int language) {
        languageIndex = language;
        // -1 stores the index without loading any text resource.
        if (language != -1) {
            // Each entry in the path string is 9 characters ("/EN.jutf8"), and +1 skips the slash.
            // For example, 0 gives "EN" and 2 gives idx 19, which is "IT". Only 0..4 and -1 are
            // valid. Other values make substring throw.
            int idx = language * 9 + 1;
            String lang = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8"
                    .substring(idx, idx + 2);
            GameEngine.init(AppMidlet.getInstance(), lang);
        }
    }

    public final void setSoundEnabled(boolean value) {
        soundEnabled = value;
        // Losing focus applies any pending mode straight away.
        if (!value) {
            stopSounds();
        }
    }

    public final void showNicknameError(int keyCode) {
        // Key code -40 goes to state 29. Every other code goes to state 33 with offlineMode set.
        if (keyCode != -40) {
            offlineMode = true;
            enterState(33);
            offlineMode = true;
            return;
        }
        enterState(29);
    }

    public final void drawBackground(Graphics g) {
        // Without a centre image, a band is drawn with 15-pixel side margins and 2-pixel top and
        // bottom margins. Otherwise the image is centred using anchor TOP|LEFT.
        if (centerImage == null) {
            g.setColor(0x494665);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0x425db0);
            g.fillRect(15, 2, screenWidth - 30, screenHeight - 4);
        } else {
            int x = screenWidth - centerImage.getWidth();
            int y = screenHeight - centerImage.getHeight();
            g.drawImage(centerImage, x >> 1, y >> 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final char[] lookupText(int index, char[][] labels, int section) {
        // Labels are indexed relative to the base in offsets[section * 2]. offsets holds pairs per
        // section.
        char[] slot = labels[index - textRanges[section * 2]];
        // An empty entry returns the marker text "!MTF!" instead of an empty array.
        if (slot.length == 0)
            return "!MTF!".toCharArray();
        return slot;
    }

    public final void initTiming() {
        lastTickMs = -2;
        frameDeltaMs = 0;
    }

    public final void stopThread() {
        running = false;
        resumeLoop();
        // The loop thread must not join itself, because that would never return. Interruption and
        // other exceptions during join are ignored.
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
    }

    public final void openUrl(String url) {
        try {
            AppMidlet.getInstance().platformRequest(url);
        } catch (Exception x) {
        }
    }

    public final void showNickname(String title) {
        // The title text is copied into a char array before the state change.
        onlineNickname = title.toCharArray();
        saveOptions(-1);
        saveProgress(-1);
        enterState(28);
    }

    public final void showRegisterSuccess(String text) {
        // Unlike showNickname, the nickname reuses inputBuffer and the given text becomes the input text.
        // offlineMode is cleared only after the state change.
        onlineNickname = inputBuffer;
        saveOptions(-1);
        saveProgress(-1);
        inputText = text.toCharArray();
        enterState(34);
        offlineMode = false;
    }

    public final void showEntries(GameEngine menu) {
        currentRecord = menu;
        enterState(replyState);
    }

    public final void showRecommendError() {
        enterState(43);
    }

    public final void showRateSuccess() {
        enterState(36);
    }

    public final void showRateError() {
        enterState(37);
    }

    public final void showEntriesError() {
        enterState(38);
    }

    public final void showAddScoreError() {
        setScreen(-4);
    }

    public final void openPauseMenu() {
        pushState(7);
    }

    public final int getPlayerAvatar() {
        return playerAvatars[0];
    }

    public final int getScrollLine() {
        // Each record in cursorData takes 8 shorts. Slot 0 is the start and slot 1 is the end.
        return cursorData[cursorDataTop * 8 + 0];
    }

    public final int getLinesPerPage() {
        return cursorData[cursorDataTop * 8 + 1];
    }

    public final void popScroller() {
        // Steps back one entry but never below 0.
        cursorDataTop = Math.max(cursorDataTop - 1, 0);
    }

    public final void resetMenu() {
        itemList = null;
        currentMenuState = 0;
        activeMenu.setState(-1);
        activeMenu.setLabels(null);
        activeMenu.setLeftCommand(null, -3);
        activeMenu.setRightCommand(null, -3);
        activeMenu.setDeadline(-1);
        activeMenu.setRepeatPeriod(-1);
        activeMenu.reset();
    }

    public final void initKeyMap() {
        digits = "0123456789".toCharArray();
        // Entries 0 to 11 are the upper-case keys 0 to 9, '$' and '-'. Entries 12 to 23 repeat
        // them in lower case, so the lower-case entry is the upper-case index plus 12.
        keyMap = new char[][]{
                "0".toCharArray(),
                "1".toCharArray(),
                "ABC2".toCharArray(),
                "DEF3".toCharArray(),
                "GHI4".toCharArray(),
                "JKL5".toCharArray(),
                "MNO6".toCharArray(),
                "PQRS7".toCharArray(),
                "TUV8".toCharArray(),
                "WXYZ9".toCharArray(),
                "$".toCharArray(),
                "-".toCharArray(),
                "0".toCharArray(),
                "1".toCharArray(),
                "abc2".toCharArray(),
                "def3".toCharArray(),
                "ghi4".toCharArray(),
                "jkl5".toCharArray(),
                "mno6".toCharArray(),
                "pqrs7".toCharArray(),
                "tuv8".toCharArray(),
                "wxyz9".toCharArray(),
                "$".toCharArray(),
                "-".toCharArray()};
        inputBuffer = new char[0];
        blankText = new char[0];
        inputLimit = 10;
        bufferLimit = 15;
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3,
            boolean unused4, boolean unused5, boolean unused6,
            boolean unused7, boolean unused8) {
        // running is set last, after the buffers and the start-up messages are ready.
        this(false, false, false, false);
        matchIndex = -1;
        maxDebugCodeLength = 0;
        debugCodes = new Vector();
        lock = new Object();
        debugLines = new char[3][];
        initBuffers();
        addDebugCode("#2005");
        addDebugCode("#2006");
        running = true;
    }

    public final void initBuffers() {
        keyStates = new int[23];
        keySnapshot = new int[23];
        keyLock = new Object();
    }

    public final void restartRequestQueue() {
        // The old queue is shut down before a fresh one replaces it.
        commandSink.shutdown();
        commandSink = new RequestQueue();
    }

    public final void showAddScoreSuccess() {
        setPendingCommand(-1, "");
    }

    public static final void setWeakestFlag() {
        flags[10] = true;
    }

    public static final void setStrongestFlag() {
        flags[0] = true;
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3,
            boolean unused4, boolean unused5, boolean unused6,
            boolean unused7, boolean unused8, boolean unused9,
            boolean unused10, boolean unused11, boolean unused12,
            boolean unused13, boolean unused14, boolean unused15,
            boolean unused16, boolean unused17, boolean unused18,
            boolean unused19, boolean unused20) {
        this(false, false);
    }

    public final void keyReleased(int keyCode) {
        setKeyFlag(keyCode, 2);
    }

    private Player getPlayer(int soundId) {
        return players[soundId];
    }

    public final void addDebugCode(String text) {
        debugCodes.addElement(text);
        // maxDebugCodeLength always holds the length of the longest message added.
        maxDebugCodeLength = Math.max(text.length(), maxDebugCodeLength);
    }

    /**
     * Swaps the top state without changing depth, then reports the (old, new) pair the same way
     * push and pop do.
     */
    public final void replaceState(int state) {
        int current = stack[stackTop];
        stack[stackTop] = state;
        onSceneChange(current, state);
    }

    /**
     * The stack holds 10 entries, so pushing while stackTop is already 9 throws. onSceneChange
     * runs only after the new state is stored.
     */
    public final void pushState(int state) {
        int old = stack[stackTop];
        stackTop++;
        stack[stackTop] = state;
        onSceneChange(old, state);
    }

    public final int popState() {
        // The old state is read before --stackTop is evaluated, so onSceneChange gets (popped, new
        // top) in that order. Popping at depth 0 moves stackTop to -1 and throws
        // ArrayIndexOutOfBoundsException.
        onSceneChange(stack[stackTop], stack[--stackTop]);
        return stack[stackTop];
    }

    public final int getCurrentScene() {
        return stack[stackTop];
    }
    private Object handle;
    public static boolean lastAnswerCorrect;
    public static short[] valueTable;
    public static int pageValue;
    public static GameEngine buttonSprites;
    public static long randSeed;
    private long lastUpdateMs;
    private int[] slotValues;
    private int pendingLoadSteps;
    private int progressMax;
    private boolean complete;
    private int spinnerPos;
    private int lastIndex;
    private boolean confirmFlag;
    private boolean bannerShown;
    private boolean showingQuestion;
    private int selectedOption;
    private boolean choiceConfirmed;
    private int chainStep;
    private int chainBottomY;
    private int cellCount;
    private int revealPhase;
    private int eliminatedSlot;
    private boolean humanTurn;
    private int pairIndex;
    // When set, drawOptionList shows only the last option
    private boolean suddenDeath;
    private int finalWinner;
    private boolean showChain;
    private boolean showTimer;
    private boolean blinkArrows;
    public Object screenLeftLabel;
    public Object screenRightLabel;
    public int[] highScoreValues;
    public char[][] highScoreNames;
    public int inGameMode;
    public Object handlerA;
    public Object menuLabel;
    public char[] pendingLabel;
    public int pendingScore;
    public String pendingDetails;
    public int queuedScore;
    public String queuedDetails; // the details of the score kept in queuedScore

    public final int getLoadProgress() {
        // A zero progressMax returns -4096 without dividing. Both operands are shifted left by 12,
        // so values of 524288 or more overflow int.
        if( progressMax != 0 ) {
            int ratio = GameEngine.fixedDiv( progressMax - pendingLoadSteps << 12, progressMax << 12 );
            if( 0 != 0 ) {
                if( 0 == 0 ) {
                    return 0 + GameEngine.fixedMul( 4096 - 0, ratio );
                }
                return 0;
            }
            return ratio;
        }

        return -4096;
    }


    private static boolean anyFlagSet() {
        for( int i = 0; i < 14; i++ ) {
            if( flags[i] ) {
                return true;
            }
        }
        return false;
    }

    /**
     * flags[i + 14] records that the bonus for flag i was already paid, so each levelValues entry
     * is added to totalWinnings at most once. flags needs at least 28 entries and levelValues 14.
     */
    private static void applyFlagBonuses() {
        savedPage = 0;
        for( int i = 0; i < 14; i++ ) {
            if( flags[i] ) {
                if( !flags[i + 14] ) {
                    totalWinnings += levelValues[i];
                }
                flags[i + 14] = true;
            }
        }
    }

    // Park-Miller pseudo random generator; returns a value in [0, mod)
    public static int randomInt( int mod ) {
        // A mod of zero or less returns 0 without advancing the seed.
        if( mod > 0 ) {
            // This is Schrage's form of seed * 16807 mod 2147483647. 127773 and 2836 are the
            // quotient and remainder of 2147483647 / 16807, so every product stays small.
            long hi = 2836 *( randSeed / 127773 );
            long lo = 16807 * ( randSeed % 127773 ) - hi;
            // A zero seed would stay zero forever, so the clock reseeds it.
            if( lo == 0 ) {
                lo = System.currentTimeMillis();
            }

            // A negative result is brought back into range by adding the modulus. Example: seed 1
            // gives 16807, and the call returns 16807 % mod.
            if( lo <= 0 ) {
                lo += 2147483647;
            }
            randSeed = lo;
            // Math.abs covers a negative int cast when the seed came from the clock.
            return Math.abs( (int) randSeed % mod );
        }

        return 0;
    }

    public static void loadSprite( int index, String prefix, boolean unused ) { loadSprite( index, prefix, unused, 0, 0 ); }

    public static String getCarrierCode() { return AppMidlet.getInstance().getAppProperty( "OPERATORCOMMUNITY" ); }

    public final void awaitReply( int maxCount, int target ) {
        this.replyState = maxCount;
        fallbackState = target;
        enterState( 27 );
    }

    public final void setPendingCommand( int commandId, String commandArg ) {
        this.pendingScore = commandId;
        this.pendingDetails = commandArg;
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12) {
        // GameCanvas(false) keeps normal key events. Across these constructors the argument values
        // are ignored, and only their count selects the chain.
        super(false);
        setFullScreenMode( true );
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7) {
        this(false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2) {
        this(false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14, boolean unused15, boolean unused16, boolean unused17) {
        this( false, false, false, false, false );
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14, boolean unused15, boolean unused16, boolean unused17, boolean unused18, boolean unused19) {
        this(false, false, false, false, false, false, false, false, false);
        parentScreen = this;
        // -1 marks no pending command, which dispatchPending checks.
        pendingScore = -1;
        pendingDetails = "";
        spinnerPos = 0;
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, boolean unused10, boolean unused11, boolean unused12, boolean unused13, boolean unused14, boolean unused15, boolean unused16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        loopState = 0;
    }

    private static boolean isNonNegative(int value) { return value >= 0? true : false; }

    public static final MainScreen getInstance() {
        // Created lazily without synchronization. The private constructor also assigns instance.
        if( instance == null ) {
            instance = new MainScreen();
        }
        return instance;
    }

    public static final void recordGameLost() {
        // Challenge mode skips both the counter and the flag bonuses.
        if( !challengeMode ) {
            scoreCounters[ 2 ]++;
            applyFlagBonuses();
        }
    }

    private void dispatchPending() {
        if( pendingScore != -1 ) {
            commandSink.queueAddScoreQuiet( pendingScore, "", pendingDetails, parentScreen );
        }
    }

    private void appendChar( char ch ) {
        // Characters past bufferLimit are silently dropped. The array is reallocated for every
        // character.
        if( inputBuffer.length < bufferLimit ) {
            char[] chars = new char[inputBuffer.length + 1];
            System.arraycopy( inputBuffer, 0, chars, 0, inputBuffer.length );
            chars[inputBuffer.length] = ch;
            inputBuffer = chars;
        }
    }

    public final boolean isCursorHidden() { return complete || inputBuffer.length >= bufferLimit; }

    public static boolean isConnected() { return AppMidlet.getInstance().getAppProperty( "UNITYDEMOMODE" ) != null; }

    public final boolean isScrolledToEnd() {
        if( cursorDataTop != -1 ) {
            int i = cursorDataTop * 8;
            if( cursorData[i + 0] < cursorData[i + 4] - cursorData[i + 1] ) {
                return false;
            }
        }
        return true;
    }

    public final boolean deletePinChar() {
        if( blankText.length != 0 ) {
            char[] chars = new char[blankText.length - 1];
            System.arraycopy( blankText, 0, chars, 0, blankText.length - 1 );
            blankText = chars;
            restoreState();
            return true;
        }
        return false;
    }

    public final boolean deleteChar() {
        // Removes the last character and returns false when nothing is left to remove.
        if( inputBuffer.length != 0 ) {
            char[] chars = new char[inputBuffer.length - 1];
            System.arraycopy( inputBuffer, 0, chars, 0, inputBuffer.length - 1 );
            inputBuffer = chars;
            restoreState();
            // Resets the character cursor so the next entry starts fresh.
            charIndex = 0;
            lastIndex = -1;
            return true;
        }
        return false;
    }

    /**
     * highScoreValues is kept in descending order, and highScoreNames shifts in step with it. The
     * last entry falls off the end. Equal costs go after existing ones. Example: highScoreValues
     * {90, 50, 10} with cost 50 becomes {90, 50, 50} and returns rank 3. Returns -1 when cost beats
     * no entry.
     */
    public final int insertSorted( char[] label, int cost ) {
        for( int i = 0; i < highScoreValues.length; i++ ) {
            if( cost > highScoreValues[i]) {
                System.arraycopy( highScoreNames, i, highScoreNames, i + 1, highScoreNames.length - i - 1 );
                System.arraycopy( highScoreValues, i, highScoreValues, i + 1, highScoreValues.length - i - 1 );
                highScoreNames[i] = label;
                highScoreValues[i] = cost;
                return i + 1;
            }
        }
        return -1;
    }

    public final char[][] layoutText( char[] label, char[][] labels, int menuId ) {
        // Text uses 80% of the screen, and a quarter less for menus 23, 25 and 11. Example: 240
        // becomes 192, then 144.
        int width = screenWidth * 80 / 100;
        if( menuId == 23 || menuId == 25 || menuId == 11 ) {
            width -= width >> 2;
        }
        return buildRows( font, label, width, labels );
    }

    public final char[][] buildSpinner( boolean stop ) {
        int next;
        char[][] chars = new char[1][3];
        chars[0][0] = '-';
        chars[0][1] = '-';
        chars[0][2] = '-';
        if( !stop ) {
            chars[0][spinnerPos % 3] = '>';
            next = spinnerPos + 1;
        }
        else {
            next = 0;
        }

        spinnerPos = next;
        return chars;
    }

    public final GameEngine finishBuild() {
        if( itemList != null ) {
            builder.initSlotArrays( itemList.size() / 2 );
            // itemList holds pairs: the row array, then {value, modifier}. The page index is i /
            // 2.
            for( int i = 0; i < itemList.size(); i += 2 ) {
                int[] data = (int[]) itemList.elementAt( i + 1 );
                builder.addPage( i / 2, (char[][]) itemList.elementAt( i + 0 ), data[0] );
                builder.setRowState( i / 2, data[1] );
            }
            itemList = null;
        }
        activeMenu = builder;
        // builder is cleared, so calling again without a new builder makes activeMenu null.
        builder = null;
        return activeMenu;
    }

    public final void showRecommendList( Vector items ) {
        int state;
        // An empty vector leaves recommendList unchanged and enters state 41.
        if( items.size() > 0 ) {
            state = 42;
            recommendList = items;
        }
        else {
            state = 41;
        }
        enterState( state );
    }

    public final void showRegisterError( String title, int code ) {
        errorCode = code;
        inputText = title != null ? title.toCharArray() : null;
        enterState( 32 );
    }

    public final void showAddScoreResult( String label ) {
        if( queuedScore == -1 ) {
            setPendingCommand( -1, "" );
            inputText = null;
            inputText = label == null ? null : label.toCharArray();
            setScreen( -3 );
        }
        else {
            setPendingCommand( queuedScore, null );
            pendingDetails = queuedDetails;
            // Resetting to -1 makes the next call take the first branch.
            queuedScore = -1;
            commandSink.queueAddScore( pendingScore, "", pendingDetails, parentScreen );
        }
    }

    public final synchronized void onStart() {
        // A thread is started only when none exists and running is set. Any other call becomes a
        // stop request.
        if( thread != null || !( running ) ) {
            resumeLoop();
        }
        else {
            loopState = 0;
            thread = new Thread( this );
            thread.start();
        }
    }

    public final void restoreState() {
        if( inGameMode != 1 ) {
            enterState( currentMenuState );
        }
        else {
            setScreen( 2 );
        }
    }

    public final void focusPinField() {
        // Switching between 30 and 31 happens only for these carrier codes from the
        // OPERATORCOMMUNITY property.
        if( currentMenuState == 30 && ( getCarrierCode().equals( "CNG" ) || getCarrierCode().equals( "SPR" ) || getCarrierCode().equals( "NXT" ) ) ) {
            enterState( 31 );
        }
    }

    public final void focusNicknameField() {
        if( currentMenuState == 31 && ( getCarrierCode().equals( "CNG" ) || getCarrierCode().equals( "SPR" ) || getCarrierCode().equals( "NXT" ) ) ) {
            enterState( 30 );
        }
    }

    public final void enterGameMode() {
        inGameMode = 1;
        // inGameMode was just set to 1, so case 1 always runs, and restoreState will then go to screen
        // 2.
        switch( inGameMode ) {
            case 1:
                leftSoftLabel = null;
                rightSoftLabel = menuLabel;
                break;
            default:
                break;
        }
    }

    public final synchronized void onPause() {
        if( lock != null ) {
            stopSounds();
        }
        // Pause is requested (state 1) only while running, and never over state 2.
        if( running && loopState != 2 ) {
            loopState = 1;
        }
    }

    public final synchronized void resumeLoop() {
        // A stop during a pause request becomes state 3, and a repeated stop leaves state 3 alone.
        // Otherwise the state returns to 0 and threads waiting on this object are woken.
        if( loopState != 1 ) {
            if( loopState != 3 ) {
                loopState = 0;
                notifyAll();
            }
        }
        else {
            loopState = 3;
        }
    }

    public final void handleInterrupt() {
        lastTickMs = -2;
        int scene = getCurrentScene();
        if( scene != 9 && scene != 8 ) {
            // && binds before ||, so scene 2 always pushes state 12, while scene 5 pushes it only
            // when currentMenuState is 1, 3 or 4.
            if( scene == 2 || scene == 5 && ( currentMenuState == 4 || currentMenuState == 3 || currentMenuState == 1  ) ) {
                lastMenuState = currentMenuState;
                pushState( 12 );
            }
        }
        else {
            if( scene == 9 ) {
                pauseAfterLoad = true;
                return;
            }
            if(scene != 8) {
                openPauseMenu();
                return;
            }
            // For scene 8 the pause menu is opened only when gameScreen is not negative.
            if(gameScreen >= 0) {
                openPauseMenu();
            }
        }
    }

    public final char[] getNickname( boolean truncate ) {
        if( onlineNickname == null ) {
            onlineNickname = new char[0];
        }
        char[] pending = onlineNickname;
        // GameEngine.ellipsisLength must not exceed 6. When no truncation happens the caller gets
        // onlineNickname itself, so changes to the result change the nickname.
        if( truncate && onlineNickname.length > 6 ) {
            pending = new char[6];
            System.arraycopy( onlineNickname, 0, pending, 0, 6 - GameEngine.ellipsisLength );
            System.arraycopy( GameEngine.ellipsis, 0, pending, 6 - GameEngine.ellipsisLength, GameEngine.ellipsisLength );
        }
        return  pending;
    }

    private static char[] trimChars( char[] chars, int max ) {
        StringBuffer str = new StringBuffer();
        // max includes the ellipsis. Empty input yields an empty array.
        if( chars.length > max ) {
            str.append( chars, 0, max - GameEngine.ellipsisLength );
            str.append( GameEngine.ellipsis );
        }
        else if( chars.length > 0 ) {
            str.append(chars, 0, chars.length);
        }
        return str.toString().toCharArray();
    }

    public static byte[] readRecord( String name) {
        RecordStore store;
        // Only record 1 is read. The result is null when the store is missing, the read fails or
        // the close fails.
        try {
            store = RecordStore.openRecordStore(name, false);
        } catch(Exception e) {
            return null;
        }

        byte[] record = null;
        try {
            record = store.getRecord(1);
        } catch(Exception e) {
            // a failed read leaves the record null
        } finally {
            try {
                store.closeRecordStore();
            } catch(Exception e) {
                return null;
            }
        }

        return record;
    }

    public static boolean writeRecord(byte[] data, String name) {
        RecordStore store;
        try {
            try {
                // After a successful delete the new store is empty, so the data is added as record
                // 1. setRecord on record 1 runs only when the delete failed and old data remains.
                RecordStore.deleteRecordStore( name );
            } catch(Exception e) {
                // the store may not exist yet
            }

            store = RecordStore.openRecordStore(name, true);
        } catch(Exception e) {
            return false;
        }

        boolean written = false;
        try {
            if(store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            written = true;
        } catch(Exception e) {
            // a failed write is reported through the result
        } finally {
            try {
                store.closeRecordStore();
            } catch(Exception e) {
                // A failed close returns false even when the write succeeded.
                return false;
            }

        }

        return written;
    }

    public static void loadSprite( int index, String prefix, boolean unused, int offsetX, int offsetY ) {
        String img = prefix + ".png";
        String dat = prefix + ".dat";
        try {
            Image image = GameEngine.loadImage( img );
            DataInputStream dis = GameEngine.openResource( dat );
            try {
                GameEngine.registerSprite( index, image, dis, offsetX, offsetY );
            } finally {
                // The stream is closed even when registration throws. An IOException returns
                // silently.
                dis.close();
            }
        } catch( IOException e ) {
            return;
        }
    }

    // Draws the remaining time as m:ss at the right edge
    private final int drawTimer( Graphics graphics ) {
        // countdownTimers[1] holds milliseconds, and -1 means no timer. Example: 75400 ms draws
        // "1:15". Below 10000 ms the highlight argument is true.
        if( countdownTimers[1] != -1 ) {
            int min = countdownTimers[1] / 1000 / 60;
            int sec = countdownTimers[1] / 1000 % 60;
            StringBuffer str = new StringBuffer();
            str.append( min );
            str.append( ':' );
            if( sec < 10 ) {
                str.append( '0' );
            }
            str.append( sec );
            // The result of this call without a Graphics is subtracted from screenWidth to place
            // the timer.
            int x = drawButton( null, 0, 0, chainBottomY, null, false, false );
            x = screenWidth - x;
            return drawButton( graphics, 0, x, 0, str.toString(), countdownTimers[1] < 10000, false );
        }
        return 0;
    }

    public static final void clipTo(int x, int y, int width, int height) {
        int clippedX;
        // Intersects the rectangle with the clip. Example: clip (0, 0, 240, 320) and x = -10,
        // width 50 give x 0, width 40.
        if(x >= clipX) {
            clippedX = x;
        } else {
            clippedX = clipX;
            width -= clipX - x;
        }

        int clippedY;
        if(y >= clipY) {
            clippedY = y;
        } else {
            clippedY = clipY;
            height -= clipY - y;
        }

        if(clippedX + width > clipX + clipW) {
            width = clipX + clipW - clippedX;
        }

        if(clippedY + height > clipY + clipH) {
            height = clipY + clipH - clippedY;
        }

        // An empty intersection collapses to a zero-sized rectangle at the origin.
        if(width < 0 || height < 0) {
            clippedX = clippedY = width = height = 0;
        }

        saveAndSetClip(clippedX, clippedY, width, height);
    }

    public static final void clipRegion(Graphics graphics, int x, int y, int width, int height) {
        int clippedX;
        if(x >= clipX) {
            clippedX = x;
        } else {
            clippedX = clipX;
            width -= clipX - x;
        }

        int clippedY;
        if(y >= clipY) {
            clippedY = y;
        } else {
            clippedY = clipY;
            height -= clipY - y;
        }

        if(clippedX + width > clipX + clipW) {
            width = clipX + clipW - clippedX;
        }

        if(clippedY + height > clipY + clipH) {
            height = clipY + clipH - clippedY;
        }

        if(width < 0 || height < 0) {
            clippedX = clippedY = width = height = 0;
        }

        graphics.setClip(clippedX, clippedY, width, height);
    }

    // Each entry in cursorData takes 8 shorts; at most 5 entries are kept
    public final void pushScroller( int delta, int target, int duration, int curve, boolean oneShot ) {
        // cursorDataTop is capped at 4, so once five entries exist every push overwrites the last
        // slot instead of shifting. cursorData needs at least 40 shorts.
        int entry = Math.min( cursorDataTop + 1, 4 );
        int offset = entry * 8;
        cursorDataTop = entry;
        // Integer division: delta 100 over duration 8 stores a step of 12. A zero duration stores
        // a zero step instead of dividing.
        if( duration != 0 ) {
            short step = (short) (delta / duration);
            cursorData[ 1 + offset] = step;
            cursorData[ 2 + offset] = (short)(target - step);
        }
        else {
            cursorData[ 2 + offset] = 0;
            cursorData[ 1 + offset] = 0;
        }
        // Slot layout: 0 progress, 1 step, 2 target minus step, 3 duration, 4 target, 5 zero, 6
        // curve, 7 one-shot flag. All values are truncated to short.
        cursorData[ 3 + offset] = (short) duration;
        cursorData[ 4 + offset] = (short) target;
        cursorData[ 0 + offset] = 0;
        cursorData[ 5  + offset] = 0;
        cursorData[ 7 + offset] = (short)(!oneShot ? 0 : 1);
        cursorData[ 6 + offset] = (short) curve;
    }

    public final void addEntry( int id, int value, char[] name, char[][] data, int modifier ) {
        if( data == null ) {
            data = null;
        }
        data = layoutText( name, data, id );
        if( itemList == null ) {
            itemList = new Vector( 2 );
        }

        itemList.addElement( data );
        itemList.addElement( new int[] { value, modifier } );
    }

    private MainScreen() {
        this( false );
        countdownTimers = new int[ 3 ];
        confirmFlag = true;
        bannerShown = false;
        playerAvatars = new int[] { 0 };
        activeSlots = new boolean[] { true };
        showingQuestion = true;
        selectedOption = 0;
        choiceConfirmed = false;
        chainStep = 0;
        chainBottomY = 0;
        bankChosen = false;
        eliminatedSlot = -1;
        humanTurn = true;
        turnSlot = 1;
        pairIndex = 0;
        suddenDeath = false;
        finalWinner = -1;
        showChain = false;
        showTimer = false;
        blinkArrows = false;
        cellCount = 0;
        revealPhase = 1;
        screenLeftLabel = null;
        screenRightLabel = null;
        instance = this;
    }

    private static void recordCorrectAnswer() {
        scoreCounters[3]++;
        // answerStreak counts consecutive recordCorrectAnswer calls: 5 sets flag 2 and 15 sets flag 5.
        // Switching over from recordWrongAnswer restarts the streak at 1.
        if( lastAnswerCorrect ) {
            answerStreak++;
            if( answerStreak == 5 ) {
                flags[2] = true;
            }

            if( answerStreak == 15 ) {
                flags[5] = true;
            }
        }
        else {
            answerStreak = 1;
            lastAnswerCorrect = true;
            lastAnswerWrong = false;
        }
    }

    private static void recordWrongAnswer() {
        // wrongQuestionIds is a ring of 8, and wrongQuestionPos wraps from 7 back to 0.
        wrongQuestionIds[ wrongQuestionPos] = (short) GameEngine.currentPage;
        wrongQuestionPos++;
        wrongQuestionPos %= 8;
        if( challengeMode ) {
            challengeQuestions++;
            // A challengeQuestionLimits limit of 0 or less means no question limit. A challenge whose
            // challengeWrongAllowed entry is false sets queuedScreen to 20 on the first wrong answer.
            if( !challengeWrongAllowed[currentChallenge] || challengeQuestionLimits[currentChallenge] > 0 && challengeQuestions >= challengeQuestionLimits[currentChallenge]) {
                queuedScreen = 20;
            }
        }
        scoreCounters[4]++;
        // answerStreak counts consecutive recordWrongAnswer calls: 5 sets flag 11 and 10 sets flag 13.
        // The first one after recordCorrectAnswer calls restarts the streak at 1.
        if( lastAnswerWrong ) {
            answerStreak++;
            if( answerStreak == 5 ) {
                flags[11] = true;
            }

            if(answerStreak == 10) {
                flags[13] = true;
            }
        } else {
            answerStreak = 1;
            lastAnswerCorrect = false;
            lastAnswerWrong = true;
        }
    }
    public static int[] challengeTargets;
    public static int lastAvatarChoice;
    // Kind of each page; selects the set-up done in setPage
    public static byte[] levelKinds;
    private long timestamp;
    private long deadline;
    private boolean canSave;
    private boolean shiftMode;
    public int contentWidth;

    /**
     * Runs only in challenge mode, and later checks override earlier ones: reaching challengeTargets
     * sets scene 19 even after the question limit set 20, and a challengeFailBelowTarget challenge
     * below its challengeTargets value with flag true sets 20 last. A question limit of 0 or less
     * never sets 20.
     */
    private static void awardPrize(int value, boolean flag) {
        if (challengeMode) {
            challengeQuestions++;
            if (challengeQuestionLimits[currentChallenge] > 0 && challengeQuestions >= challengeQuestionLimits[currentChallenge]) {
                queuedScreen = 20;
            }
            playerRoundBank = value;
            if (value >= challengeTargets[currentChallenge] && challengePassOnTarget[currentChallenge]) {
                // unlockedChallenges advances only when currentChallenge equals it and it has not passed
                // challengeCount.
                if (currentChallenge == unlockedChallenges && unlockedChallenges <= challengeCount) {
                    unlockedChallenges++;
                }
                queuedScreen = 19;
            }
            if (challengeFailBelowTarget[currentChallenge] && value < challengeTargets[currentChallenge] && flag) {
                queuedScreen = 20;
            }
        }
    }

    public final void keyPressed(int key) {
        // '#' always starts a fresh sequence and is then appended itself, so every sequence begins
        // with it.
        if (key == Canvas.KEY_POUND) {
            this.debugCodeBuffer = new StringBuffer();
        }

        if (this.debugCodeBuffer != null) {
            // Digits are added only while the buffer is shorter than maxDebugCodeLength, but '*' and '#'
            // are added at any length; any other key drops the buffer.
            if ((this.debugCodeBuffer.length() < this.maxDebugCodeLength && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) || key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
                this.debugCodeBuffer.append((char) key);
                int i;

                // A sequence equal to an entry of debugCodes sets matchIndex to that entry's
                // position and ends the sequence.
                if ((i = this.debugCodes.indexOf(this.debugCodeBuffer.toString())) != -1) {
                    this.debugCodeBuffer = null;
                    this.matchIndex = i;
                }
            } else {
                this.debugCodeBuffer = null;
            }
        }

        System.currentTimeMillis();
        setKeyFlag(key, 1);
    }

    private void setKeyFlag(int key, int value) {
        int slot;
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            slot = key - Canvas.KEY_NUM0;
        } else {
            switch (key) {
                case -7:
                    slot = 22;
                    break;
                case -6:
                    slot = 21;
                    break;
                case -5:
                    slot = 14;
                    break;
                case -4:
                    slot = 18;
                    break;
                case -3:
                    slot = 17;
                    break;
                case -2:
                    slot = 16;
                    break;
                case -1:
                    slot = 15;
                    break;
                case Canvas.KEY_POUND:
                    slot = 11;
                    break;
                case Canvas.KEY_STAR:
                    slot = 10;
                    break;
                case -11:
                    slot = 20;
                    break;
                case -8:
                    slot = 19;
                    break;
                default:
                    slot = -1;
            }
        }

        synchronized (this.keyLock) {
            // Keys outside the table map to -1 and change nothing.
            if (slot != -1) {
                int[] states;
                if (value == 1) {
                    states = this.keyStates;
                } else {
                    states = this.keyStates;
                    // Value 1 overwrites the slot, clearing every other bit; any other value is
                    // ORed into the bits already there.
                    value |= states[slot];
                }
                states[slot] = value;
            }
        }
    }

    // The 0x8000000 bit reads the live key states instead of the snapshot and marks a hit as handled.
    public final boolean isKeyHit(int flag) {
        int live = (flag & 0x8000000) != 0 ? 1 : 0;
        int index = flag & 0xF7FFFFFF;
        int[] table = live == 0 ? this.keySnapshot : this.keyStates;
        // With the live bit set, a hit already present in the snapshot returns at once and leaves
        // the live state unmarked.
        if (live != 0 && isKeyHit(index)) {
            return true;
        }
        int fallbackIndex;
        // A slot counts as set when bit 1 is on and bit 4 is off; the handled mark (bit 2) does
        // not block a hit.
        boolean hit = (table[index] & 0x1) != 0 && (table[index] & 0x4) == 0;
        if (!hit) {
            int scene = getCurrentScene();
            fallbackIndex = -1;
            // On a miss, slots 14 to 18 fall back to digit slots (17 to 4, 18 to 6, 15 to 2, 16 to
            // 8, 14 to 5). This happens in any scene but 5 and 8, in scene 5 unless currentMenuState
            // is 20, 30 or 31, and in scene 8 only when currentPage is not -99, its levelKinds
            // entry is 0 and gameScreen is not 2.
            if ((scene == 5 && this.currentMenuState != 20 && this.currentMenuState != 31 && this.currentMenuState != 30) || (scene == 8 && currentPage != -99 && levelKinds[currentPage] == 0 && gameScreen != 2) || (scene != 5 && scene != 8)) {
                switch (index) {
                    case 17:
                        fallbackIndex = 4;
                        break;
                    case 18:
                        fallbackIndex = 6;
                        break;
                    case 15:
                        fallbackIndex = 2;
                        break;
                    case 16:
                        fallbackIndex = 8;
                        break;
                    case 14:
                        fallbackIndex = 5;
                        break;
                    default:
                        break;
                }
            }
            if (fallbackIndex != -1) {
                index = fallbackIndex;
                hit = isKeyHit(fallbackIndex | flag & 0x8000000);
            }
        }
        // The mark goes on the slot that matched, which after a fallback is the digit slot.
        if (live != 0 && hit) {
            this.keyStates[index] |= 2;
        }

        return hit;
    }

    public final void handleInput(int delta) {
        if (!isKeyHit(15)) {
            if (!isKeyHit(16)) {
                if (isKeyHit(17)) {
                    deleteChar();
                } else {
                    // keyMap holds two halves, unshifted then shifted; shiftMode picks which half
                    // the digit slots read.
                    int offset = this.shiftMode ? this.keyMap.length >> 1 : 0;

                    for (int i = 0; i < this.keyMap.length >> 1; i++) {
                        if (isKeyHit(0 + i)) {
                            if (this.lastIndex != i) {
                                // The length limit is checked only when a character would be
                                // added; cycling replaces in place.
                                if (this.inputBuffer.length < this.bufferLimit) {
                                    if (this.keyMap[i + offset].length == 1) {
                                        // A lone '$' entry toggles shift instead of typing.
                                        if (this.keyMap[i + offset][0] != '$') {
                                            appendChar(this.keyMap[i + offset][0]);
                                            restoreState();
                                        } else {
                                            this.shiftMode = !this.shiftMode;
                                        }

                                        this.lastIndex = -1;
                                        this.charIndex = 0;
                                    } else {
                                        // A multi-character entry types its first character and
                                        // remembers the key, so pressing it again cycles.
                                        this.lastIndex = i;
                                        this.charIndex = 0;
                                        this.complete = true;
                                        appendChar(this.keyMap[i + offset][0]);
                                        restoreState();
                                    }
                                }
                            } else {
                                // A repeat of the same key replaces the last typed character with
                                // the next one, wrapping; for an entry "abc", presses give 'a',
                                // 'b', 'c', then 'a' again.
                                this.charIndex = (this.charIndex + 1) % this.keyMap[this.lastIndex + offset].length;
                                char c = this.keyMap[this.lastIndex + offset][this.charIndex];
                                this.inputBuffer[this.inputBuffer.length - 1] = c;
                                restoreState();
                            }

                            this.idleTicks = 0;
                        }
                    }

                    // idleTicks grows by the argument on every call; once past 1000 without a
                    // digit press, the cycle ends and the next press of the same key types a new
                    // character.
                    this.idleTicks += delta;
                    if (this.idleTicks > 1000) {
                        this.idleTicks = 0;
                        this.lastIndex = -1;
                        this.charIndex = 0;
                        this.complete = false;
                        restoreState();
                    }
                }
            } else {
                focusPinField();
            }
        } else {
            focusNicknameField();
        }
    }

    public final void queueLoadStep(int keyCode) {
        // An empty queue gets a fresh 10-slot array and progressMax restarts, so it counts items
        // added since the queue was last empty.
        if (this.pendingLoadSteps == 0) {
            this.loadQueue = new int[10];
            this.loadQueueHead = 0;
            this.progressMax = 0;
        }

        int length = this.loadQueue.length;
        // When full, the ring is unrolled into an array 10 longer so the oldest item lands at
        // index 0. With length 10 and head 7, items 7 to 9 move to 0 to 2, items 0 to 6 move to 3
        // to 9, and the new item goes to 10.
        if (this.pendingLoadSteps == length) {
            int tailCount = length - this.loadQueueHead;
            int[] grown = new int[length + 10];
            System.arraycopy(this.loadQueue, this.loadQueueHead, grown, 0, tailCount);
            System.arraycopy(this.loadQueue, 0, grown, tailCount, this.loadQueueHead);
            this.loadQueue = grown;
            this.loadQueueHead = 0;
            length += 10;
        }

        int index = (this.loadQueueHead + this.pendingLoadSteps) % length;
        this.loadQueue[index] = keyCode;
        this.pendingLoadSteps++;
        this.progressMax++;
    }

    /**
     * Ids 13 and 46 give a two-entry menu leading to 14 and 15, with callbackAction as the second command's
     * target; any other id returns null.
     */
    public final GameEngine buildHelpMenu(int menuId, int callbackAction) {
        GameEngine menu = null;

        switch (menuId) {
            case 13:
            case 46:
                beginMenu(menuId, -2, lookupText(19, this.commandLabels, 0), -2, callbackAction, this.confirmLabel, backKeyLabel);
                addEntry(menuId, 0, lookupText(7, this.commandLabels, 0), null, 14);
                addEntry(menuId, 1, lookupText(6, this.commandLabels, 0), null, 15);
                menu = finishBuild();
                break;
            case 14:
                menu = buildTextBox(menuId, -10, lookupText(7, this.commandLabels, 0), this.commandLabels, 0, 8, null, callbackAction);
                break;
            case 15:
                menu = buildTextBox(menuId, -10, lookupText(6, this.commandLabels, 0), this.commandLabels, 0, 40, new char[][]{(char[]) this.menuLabel, null}, callbackAction);
        }

        return menu;
    }

    public final synchronized void enterState(int state) {
        this.currentMenuState = state;
        this.deadline = 0L;
        this.elapsedMs = 0L;
        GameEngine menu = null;
        int scene = getCurrentScene();
        // State of the menu being replaced; it is read before activeMenu changes and decides
        // whether the selection is cleared.
        int oldMenuState = this.activeMenu.getState();

        if (scene == 1 || scene == 3 || scene == 5) {
            menu = buildScreen(state);
        } else if (scene == 7 || scene == 9) {
            // In these scenes an id not handled below keeps the current menu.
            menu = this.activeMenu;

            switch (state) {
                case 14:
                case 15:
                    menu = buildHelpMenu(state, 46);
                    break;
                case 44:
                    beginMenu(44, -2, lookupText(5, this.commandLabels, 0), -2, -1, this.confirmLabel, backKeyLabel);
                    char[][] noSubstitutes = null;
                    addEntry(44, 0, lookupText(2, this.commandLabels, 0), noSubstitutes, -1);
                    int soundLabel = !this.soundEnabled ? 23 : 22;
                    addEntry(44, 2, lookupText(soundLabel, this.commandLabels, 0), noSubstitutes, -1);
                    addEntry(44, 3, lookupText(19, this.commandLabels, 0), noSubstitutes, 46);
                    addEntry(44, 4, lookupText(4, this.commandLabels, 0), noSubstitutes, 45);
                    menu = finishBuild();
                    break;
                case 45:
                    beginMenu(45, -3, null, -1, 44, this.yesLabel, noLabel);
                    addEntry(45, 0, lookupText(3, this.commandLabels, 0), null, -4);
                    menu = finishBuild();
                    break;
                case 46:
                    menu = buildHelpMenu(state, 44);
            }

        } else if (scene == 12) {
            beginMenu(2, -3, lookupText(5, this.commandLabels, 0), -3, -3, null, null);
            addEntry(2, 0, lookupText(72, this.menuTexts, 1), null, -1);
            menu = finishBuild();
        }

        int titleHeight = 0;
        if (menu.getLabels() != null && menu.getLabels().length > 0
                && menu.getLabels()[0].length > 0) {
            // Each title line takes the line height plus 8, less the gap after the last line, plus
            // 6 padding. With a line height of 12 and two lines, 2 * 20 - 8 + 6 = 38.
            titleHeight = menu.getLabels().length * (this.font.getLineHeight() + 8) - 8 + 4 + 2;
        }

        int commandHeight = 0;
        int detailHeight = 0;
        int headerHeight = this.font.getLineHeight() + 2;
        switch (menu.getState()) {
            case -10:
            case -3:
                // States -10 and -3 reserve twice the width of the first character of label 37,
                // plus 2.
                commandHeight = (this.font.getCharHeight(this.commandLabels[37][0]) + 2) << 1;
                break;
            case -9:
            case -8:
                if (menu.getState() == -9) {
                    detailHeight = this.details.length * (this.font.getLineHeight() + 8) - 8 + 4;
                }
        }

        // contentWidth is what remains of screenHeight after the header, title, command row and
        // detail block.
        this.contentWidth = this.screenHeight - (headerHeight + titleHeight + commandHeight + detailHeight);
        if (oldMenuState != -1 && oldMenuState != -2 && oldMenuState != -11 && oldMenuState != -4 && oldMenuState != -5) {
            popScroller();
        }

        if (menu.getState() != -1 && menu.getState() != -2
                && menu.getState() != -11 && menu.getState() != -4
                && menu.getState() != -5 && menu.getState() != -9) {
            pushScroller(this.contentWidth, menu.getTotalLines(), this.font.getLineHeight() + 8, 0, true);
        }

        // State -9 skips the call above and gets one with the line height plus 6 taken off for its
        // detail area.
        if (menu.getState() == -9) {
            int extraHeight = this.font.getLineHeight() + 4 + 2;
            pushScroller(this.contentWidth - extraHeight, menu.getTotalLines(), this.font.getLineHeight() + 8, 0, false);
        }

        this.activeMenu = menu;
        this.leftSoftLabel = this.activeMenu.getSlot(4);
        this.rightSoftLabel = this.activeMenu.getSlot(5);
    }

    // Starts a new menu in the builder; an action of -3 clears its command.
    public final void beginMenu(int menuId, int menuState, char[] label, int targetAction, int callbackAction, Object targetCommand, Object callbackCommand) {
        // Each call replaces the builder, discarding any menu not yet finished.
        this.builder = new GameEngine(false);
        this.builder.setState(menuState);
        char[][] lines;
        if (label != null) {
            lines = layoutText(label, null, menuId);
        } else {
            lines = null;
        }
        this.builder.setLabels(lines);
        if (targetAction == -3) {
            targetCommand = null;
            targetAction = -2;
        }
        this.builder.setLeftCommand(targetCommand, targetAction);
        if (callbackAction == -3) {
            callbackCommand = null;
            callbackAction = -2;
        }
        this.builder.setRightCommand(callbackCommand, callbackAction);
        this.builder.setDeadline(-1);
        this.builder.setRepeatPeriod(-1);
        this.builder.reset();
        this.builder.setListener(null);
    }

    // A sound that is still playing is only replaced by one of higher priority.
    public final void playSound(int soundId, int priority) {
        synchronized (this.soundLock) {
            if (this.soundEnabled && isNonNegative(soundId)) {
                boolean start = true;
                if (this.playingSound != -1) {
                    Player player = getPlayer(this.playingSound);
                    // An equal priority does not interrupt; only a strictly higher one does.
                    if (player.getState() == Player.STARTED && priority <= this.playingPriority) {
                        start = false;
                    } else if (this.playingSound != soundId) {
                        try {
                            player.deallocate();
                        } catch (Exception e) {
                        }
                    }
                }
                if (start) {
                    try {
                        // If start throws, playingSound and playingPriority keep the previous sound.
                        getPlayer(soundId).start();
                        this.playingSound = soundId;
                        this.playingPriority = priority;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public final void stopSound(int soundId) {
        synchronized (this.soundLock) {
            if (isNonNegative(soundId)) {
                Player player = getPlayer(soundId);
                try {
                    // The rewind runs only if stop returns normally; the inner lock re-enters the
                    // monitor this thread already holds, which Java allows.
                    player.stop();
                    // rewind so the next start plays from the beginning
                    synchronized (this.soundLock) {
                        if (isNonNegative(soundId)) {
                            Player rewound = getPlayer(soundId);
                            try {
                                rewound.setMediaTime(0L);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public final boolean saveOptions(int ref) {
        boolean success = false;

        // A ref above 4 or canSave false returns false without writing.
        if (ref <= 4 && this.canSave) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            try {
                // Record "b" holds soundEnabled, languageIndex and altMoneyUnit in that order; without
                // extendedSave an empty record is still written.
                if (this.extendedSave) {
                    out.writeBoolean(this.soundEnabled);
                    out.writeInt(this.languageIndex);
                    out.writeBoolean(altMoneyUnit);
                }

                out.flush();
                success = writeRecord(bytes.toByteArray(), "b");
            } catch (Exception e) {
                // a failed write reports false
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }

            }
        }

        return success;
    }

    public final boolean saveProgress(int ref) {
        // In an online build with offlineMode set, this reports true without writing anything.
        if (isOnlineBuild() && this.offlineMode) {
            return true;
        } else {
            boolean success = false;
            if (ref <= 4 && this.canSave) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                try {
                    if (this.extendedSave) {
                        // Record "a" is positional: a reader must take fields in exactly this
                        // order and know whether the build is online, since the online block
                        // carries no marker.
                        out.writeUTF(new String(this.playerName));
                        if (this.isOnlineBuild()) {
                            out.writeUTF(new String(this.getNickname(false)));
                            out.writeInt(this.pendingScore);
                            out.writeUTF(this.pendingDetails);
                        }

                        // The player avatar and unlockedChallenges go out as single bytes, keeping only
                        // their low 8 bits.
                        out.writeByte(getInstance().getPlayerAvatar());
                        out.writeInt(savedPage);
                        out.writeByte(unlockedChallenges);
                        out.writeInt(totalWinnings);
                        out.writeInt(winningsAtStart);
                        out.writeInt(wonAvatarBits);
                        out.writeInt(lastAvatarChoice);

                        int i;
                        // Fixed counts: scoreCounters needs at least 7 entries and flags at least
                        // 28.
                        for (i = 0; i < 7; ++i) {
                            out.writeInt(scoreCounters[i]);
                        }

                        for (i = 0; i < 28; ++i) {
                            out.writeBoolean(flags[i]);
                        }

                        // pageFlags carries a short length prefix, 0 when absent.
                        if (GameEngine.pageFlags != null) {
                            out.writeShort(GameEngine.pageFlags.length);

                            for (i = 0; i < GameEngine.pageFlags.length; ++i) {
                                out.writeByte(GameEngine.pageFlags[i]);
                            }
                        } else {
                            out.writeShort(0);
                        }

                        out.writeInt(GameEngine.slotTotal);
                        int j;
                        // probTable, slotOwners and slotData write a byte count only when present;
                        // when null nothing is written, not even a count. Byte counts keep only
                        // the low 8 bits of each length.
                        if (GameEngine.probTable != null) {
                            out.writeByte(GameEngine.probTable.length);

                            for (i = 0; i < GameEngine.probTable.length; ++i) {
                                out.writeByte(GameEngine.probTable[i].length);

                                for (j = 0; j < GameEngine.probTable[i].length; ++j) {
                                    out.writeByte(GameEngine.probTable[i][j]);
                                }
                            }
                        }

                        if (GameEngine.slotOwners != null) {
                            out.writeByte(GameEngine.slotOwners.length);

                            for (i = 0; i < GameEngine.slotOwners.length; ++i) {
                                out.writeByte(GameEngine.slotOwners[i]);
                            }
                        }

                        if (GameEngine.slotData != null) {
                            out.writeByte(GameEngine.slotData.length);

                            for (i = 0; i < GameEngine.slotData.length; ++i) {
                                out.writeInt(GameEngine.slotData[i]);
                            }
                        }

                        // wrongQuestionIds has no length prefix, so the reader must already know its
                        // size.
                        for (i = 0; i < wrongQuestionIds.length; ++i) {
                            out.writeShort(wrongQuestionIds[i]);
                        }

                        out.writeInt(wrongQuestionPos);
                    }

                    out.flush();
                    success = writeRecord(bytes.toByteArray(), "a");
                } catch (Exception e) {
                    // a failed write reports false
                } finally {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }

                }
            }

            return success;
        }
    }
    public static byte[] keyXor;
    public static int keyCode;
    public static int markButtonWidth;

    private int[] array2;
    private int[] textRanges;
    /**
     * Three millisecond countdowns: -1 is stopped and 0 is expired but not yet handled.
     */
    private int[] countdownTimers;

    /**
     * Per-round results: 0 is undecided, a positive value shows label 30, a negative value label
     * 31.
     */
    private int[] scoresA;
    private int[] scoresB;

    // Draws a framed panel with a horizontal colour gradient and returns the panel height actually used
    public static final int drawPanel(Graphics g, int x, int y, int width, int height, boolean active)
    {
        // Frames 8 and up are the active variants of frames 0 to 5. The corners are 0 to 3 and the
        // left and right edges are 4 and 5.
        int frameBase = (active ? 8 : 0);
        int innerLeft, edgeY, lastEdgeY, rightX, bottomY;
        buttonSprites.frameCursor = 0 + frameBase;
        int cornerHeight = buttonSprites.getHeight();
        innerLeft = x + buttonSprites.getWidth();
        edgeY = y + buttonSprites.getHeight();
        buttonSprites.frameCursor = 4 + frameBase;
        int edgeHeight = buttonSprites.getHeight();
        buttonSprites.frameCursor = 3 + frameBase;
        int bottomCornerHeight  = buttonSprites.getHeight();
        // Heights strictly between the two corner rows and a full corner-edge-corner stack are
        // raised to that full stack, so the returned height can exceed the one asked for.
        if(height > cornerHeight+ bottomCornerHeight && height < cornerHeight + edgeHeight + bottomCornerHeight)
            height = cornerHeight + edgeHeight + bottomCornerHeight;
        rightX = x + width - buttonSprites.getWidth();
        bottomY = y + height - buttonSprites.getHeight();
        lastEdgeY = bottomY - buttonSprites.getHeight();
        buttonSprites.frameCursor = 0 + frameBase;
        buttonSprites.drawFrames(g, x, y);
        buttonSprites.frameCursor = 1 + frameBase;
        int innerWidth = rightX - innerLeft;
        int halfWidth = innerWidth >> 1;
        buttonSprites.drawFrames(g, rightX, y);
        buttonSprites.frameCursor = 2 + frameBase;
        buttonSprites.drawFrames(g, x, bottomY);
        buttonSprites.frameCursor = 3 + frameBase;
        buttonSprites.drawFrames(g, rightX, bottomY);
        g.setColor(0xffffff);
        g.drawLine(innerLeft, y, rightX, y);
        g.setColor(0);
        g.drawLine(innerLeft, y + 1, rightX, y + 1);
        g.setColor(0);
        g.drawLine(innerLeft, y + height - 1, rightX, y + height - 1);
        g.setColor(0xffffff);
        g.drawLine(innerLeft, y + height - 2, rightX, y + height - 2);
        int color = (!active ? 0x2C48 : 0xB6282B);
        int[] gradient = new int[halfWidth];
        int colorToBlack = 0;
        int i;
        int colorBlue = color & 0xff;
        int colorRed = (color & 0xff0000) >> 16;
        int colorGreen = (color & 0xff00) >> 8;
        int colorToBlackRed = (colorToBlack & 0xff0000) >> 16;
        int colorToBlackGreen = (colorToBlack & 0xff00) >> 8;
        int colorToBlackBlue = colorToBlack & 0xff;
        // 12-bit fixed-point step per column. Example: red 0xB6 (182) over a half width of 10
        // gives (-182 << 12) / 10 = -74547, so column 5 has red 182 + (-372735 >> 12) = 91. A half
        // width of 0, meaning fewer than 2 px between the corner sprites, divides by zero.
        int redDelta = ((colorToBlackRed - colorRed) << 12) / halfWidth;
        int greenDelta = ((colorToBlackGreen - colorGreen) << 12) / halfWidth;
        int blueDelta = ((colorToBlackBlue - colorBlue) << 12) / halfWidth;
        int redOffset = 0;
        int greenOffset = 0;
        int blueOffset = 0;
        // Gradient from the base colour towards black, drawn from both edges inwards
        for(i = 0; i < halfWidth; i++, redOffset += redDelta, greenOffset += greenDelta, blueOffset += blueDelta)
            gradient[i] = ((colorRed + (redOffset >> 12)) << 16) + ((colorGreen + (greenOffset >> 12)) << 8) + (colorBlue + (blueOffset >> 12));

        int top = y + 2;
        int bottom = top + (height - 5);
        int leftX = innerLeft;
        int mirrorX = innerLeft + innerWidth;
        for(i = 0; i < halfWidth;)
        {
            g.setColor(gradient[i]);
            g.drawLine(leftX, top, leftX, bottom);
            g.drawLine(mirrorX, top, mirrorX, bottom);
            i++;
            mirrorX--;
            leftX++;
        }

        // After the loop both cursors sit at the centre: one shared column for an even width, two
        // adjacent ones for an odd width. They reuse the last gradient colour.
        g.drawLine(leftX, top, leftX, bottom);
        g.drawLine(mirrorX, top, mirrorX, bottom);
        if(bottomY > edgeY)
        {
            // Draws at least one pair of edge sprites. The final pair is then placed flush above
            // the bottom corners and may overlap the previous pair.
            do
            {
                buttonSprites.frameCursor = 4 + frameBase;
                buttonSprites.drawFrames(g, x, edgeY);
                buttonSprites.frameCursor = 5 + frameBase;
                buttonSprites.drawFrames(g, rightX, edgeY);
                edgeY += buttonSprites.getHeight();
            } while(edgeY < lastEdgeY);
            edgeY = bottomY - buttonSprites.getHeight();
            buttonSprites.frameCursor = 4 + frameBase;
            buttonSprites.drawFrames(g, x, edgeY);
            buttonSprites.frameCursor = 5 + frameBase;
            buttonSprites.drawFrames(g, rightX, edgeY);
        }

        return height;
    }
    
    // Loads a range of strings from the first language bundle that can be read
    public final char[][] loadStrings(int langIndex)
    {
    	char[][] result = null;
        for(int i = 0; i < "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".length(); i += 9)
        {
            char[][] loaded = null;
            String text = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(i, i + 9);
            try {
                DataInputStream dis = GameEngine.openResource(text);
                try {
                    // The header holds a count followed by pairs of (start, end) string indexes,
                    // one pair per langIndex. The range is end-exclusive.
                    textRanges = new int[dis.readShort() * 2];
                    for (int z = 0; z < textRanges.length; z++)
                        textRanges[z] = dis.readInt();
                    int start = textRanges[langIndex * 2];
                    int end = textRanges[(langIndex * 2) + 1];
                    result = new char[end - start][];
                    // Read until the end of the stream, keeping only the requested range
                    for (int z = 0, stringIndex = 0; ; stringIndex++)
                    {
                        loaded = result;
                        text = dis.readUTF();
                        if (text == null) break;
                        if (stringIndex >= start && stringIndex < end)
                            result[z++] = text.toCharArray();
                    }
                } finally {
                    dis.close();
                }
            } catch (Exception e) {
                // readUTF ends the loop by throwing EOFException at end of stream. The array kept
                // in loaded is restored here, so a bundle that read through is still used.
                result = loaded;
            }

              if (result != null)
              {
                  // Each path in the list is 9 characters, so i / 9 is the bundle's position (0 to
                  // 4). Setting i to 45 ends the search after the first bundle that loads.
                  setLanguage(i/9);
                  i = 45;
              }
        }
        
        return result;
    }
    
    /**
     * Switches to the given page. It records the previous page, positions the item list, and
     * resets the per-kind state before setScreen(0).
     */
    private void setPage(int page){
    	// In challenge mode the previous page is always reset to 0 rather than recorded.
    	if (MainScreen.challengeMode) {
    		MainScreen.savedPage = 0;
    	} else {
     	    MainScreen.savedPage = MainScreen.currentPage;
    		this.saveProgress(-1);
    	}
        MainScreen.currentPage = page;
        this.chainStep = 0;
        int listPages = 0;
        for (int i = 0; i < page; i++){
            if (MainScreen.levelKinds[i] == 1) listPages++;
        }
        // Each earlier page of kind 1 advances the list by one page of items. Example: chainLength
        // 4, two such pages before, 10 items: 8, which is clamped below to 6 so a full page still
        // fits.
        MainScreen.chainOffset = listPages * MainScreen.chainLength;
        
        if(MainScreen.chainOffset + MainScreen.chainLength > MainScreen.chainValues.length) {
            MainScreen.chainOffset = MainScreen.chainValues.length - MainScreen.chainLength;
        }

        for(int i = 0; i < 3; i++)
        {
            countdownTimers[i] = -1;
        }

        switch (MainScreen.levelKinds[MainScreen.currentPage]){
        case 0:
            confirmFlag = true;
            break;
        case 1:
            if (MainScreen.currentPage == 1) blinkArrows = true;
            for (int i = 0; i < MainScreen.optionCount; i++)
                GameEngine.updatePlayer(i, 0, 0, 0, -1);
            break;
        case 3:
            scoresA = new int[5];
            scoresB = new int[5];
            turnSlot = 1;
            pairIndex = -1;
            suddenDeath = false;
            finalWinner = -1;
            break;
        // Unlisted kinds return without calling setScreen(0).
        default:
            return;
        }

        setScreen(0);
    }

    // Draws a row with a wrapped key text on the left and its value on the right; returns the row height
    public final int drawValueRow(Graphics g, int startx, int starty, int rowwidth, boolean highlight, String key, String value) {
        // 6 px of padding on each side of the row.
        int textw = rowwidth - 12;

        // widths for layout
        int valuew = textw >> 1;
        // The key gets three quarters of the text width. Example: rowwidth 112 gives textw 100,
        // valuew 50, keyw 75.
        int keyw = valuew + (valuew >> 1);
        
        // A value equal to label 28 is drawn as a button markButtonWidth wide instead of as text.
        boolean asButton = value.equals(new String(getStrings()[28]));
        char[][] keyLines = buildRows(font, key.toCharArray(), keyw, null);

        // key text metrics
        int keyheight = -3 + (keyLines.length * (font.getLineHeight() + 3));

        // value text metrics
        char[] valueText = value.toCharArray();

        int valuetextpixelwidth  = font.measureText(valueText, 0, valueText.length);
        int valuetextpixelheight = font.getLineHeight();
        int x = startx + 6; // button offset
        if (asButton) {
            lozengeSprite.frameCursor = 4;
            valuetextpixelheight = lozengeSprite.getHeight();
            valuetextpixelwidth = MainScreen.markButtonWidth;
        }

        int totalheight = keyheight > valuetextpixelheight ? keyheight : valuetextpixelheight;
        totalheight += 4;

        // draw box
        if (g != null) {
            drawPanel(g, startx, starty, rowwidth, totalheight, highlight);
            drawLines(g, font, keyLines, x, starty + ((totalheight - keyheight) >> 1), keyw, 0,
                              keyLines.length, false, 3);

            // draw value
            if (!asButton) {
                // text value
                font.drawString(g, valueText, 0, valueText.length,
                                x + (textw - valuetextpixelwidth), starty + ((totalheight - valuetextpixelheight) >> 1),
                                Graphics.TOP | Graphics.LEFT);
                return totalheight;
            }
            drawButton(g, 2, x + (textw - valuetextpixelwidth), starty + ((totalheight - valuetextpixelheight) >> 1), value, false, false);
        }

        return totalheight;
    }

// Draws a row with an optional slot icon, a wrapped label and three proportional bars; returns the row height
private final int drawStatRow(Graphics g, int startx, int starty, int rowwidth, boolean highlight,
                       int index, String key, int thirdBarValue, int firstBarValue, int secondBarValue)
{
    int iconIndex = 0;
    // textw = usable text area after prefix and slot icon
    int textw = rowwidth - 12;
    int iconx = startx + 6; // button offset
    int x;

    if( index != -1 )
    {
        x = iconx + 42; // button offset
        // slotData holds 9 entries per slot, and entry 2 selects the icon sprite.
        iconIndex = 0 + GameEngine.slotData[index * 9 + 2];
        textw -= 42; // button offset

        iconSprites[iconIndex].frameCursor = 0;
    }
    else
    {
        x = iconx;
    }

    // text metrics for three lines
    int textHeight = -3 + (3 * (font.getLineHeight() + 3));
    // Keeps the row at least as tall as the 42 px icon column.
    if( textHeight < 42 ) textHeight = 42; // button offset
    int totalheight = textHeight + 4; // vertical padding
    
    if( g != null )
    {
        int innerHeight = totalheight - 4; // height of banner slot
        drawPanel(g, startx, starty, rowwidth, totalheight, highlight);

        // draw banner slot
        if( index != -1 )
        {
            clipTo(iconx, starty + 2, iconSprites[iconIndex].getWidth(), innerHeight);
            iconSprites[iconIndex].paint(g, iconx, starty + 2);
            resetClip();
        }

        int filledwidth = 0;
        int labelx = x + (textw >> 1) + 2;
        // Centres the first line in the upper half of the row. The second bar uses the lower half.
        int ypos = starty + ((totalheight >> 2) - (font.getLineHeight() >> 1));

        // draw text
        char[][] textLines = buildRows(font, key.toCharArray(), textw, null);
        drawLines(g, font, textLines, x, ypos, textw, 0, textLines.length, false, 3);

        int barx = labelx + 2 + MainScreen.markButtonWidth;
        int barwidth = x + textw - barx;
        int barheight = font.getLineHeight() >> 1;

        drawButton(g, 2, labelx, ypos, new String(commandLabels[28]), false, false);
        // Subtraction binds tighter than the shift, so this is (11 - barheight) >> 1.
        int bary = ypos + (11 - barheight >> 1);

        // first bar
        if (GameEngine.maxSlotField(8) > 0)
        	filledwidth = barwidth * firstBarValue / GameEngine.maxSlotField(8);
        if( filledwidth == 0 ) filledwidth = 1; // differentiate 0 count from empty bar
        g.setColor(0x49969D);
        g.fillRect(barx, bary, filledwidth, barheight);
        
        // second bar
        ypos = starty + (totalheight >> 1) + ((totalheight >> 2) - (font.getLineHeight() >> 1));
        bary = ypos + (11 - barheight >> 1);
        drawButton(g, 2, labelx, ypos, new String(commandLabels[29]), true, false);

        if (GameEngine.maxSlotField(7) > 0)
        	filledwidth = barwidth * secondBarValue / GameEngine.maxSlotField(7);
        else filledwidth = 0;
        if( filledwidth == 0 ) filledwidth = 1; // differentiate 0 count from empty bar
        g.setColor(0xF84146);
        g.fillRect(barx, bary, filledwidth, barheight);

        // third bar, placed after the first character of the mode label
        textLines = buildRows(font, lookupText(altMoneyUnit ? 27 : 26, commandLabels, 0), textw, null);
        drawLines(g, font, textLines, x, ypos, textw, 0, textLines.length, false, 3);

        int lastbarwidth = 0;
        // The third bar starts after the width of the label's first character only.
        int lastbarx = x + 2 + font.measureText(lookupText(altMoneyUnit ? 27 : 26, commandLabels, 0), 0, 1);
        int lastbary = ypos + (font.getLineHeight() - barheight >> 1);
        if (GameEngine.maxSlotField(6) > 0)
        	lastbarwidth = barwidth * thirdBarValue / GameEngine.maxSlotField(6);
        if( lastbarwidth == 0 ) lastbarwidth = 1; // differentiate 0 count from empty bar
        g.setColor(0xFFFFFF);
        g.fillRect(lastbarx, lastbary, lastbarwidth, barheight);
    }

    return totalheight;
}

// Draws a row with an optional slot icon and a wrapped text; returns the row height
private final int drawTextBlock(Graphics g, int startx, int starty, int rowwidth, boolean highlight,
                         String text, char[][] substitutes, boolean centered, int slotType)
{
    int contentHeight = 0;
    int iconx = startx + 6; // button offset
    // textw = usable text area after prefix and slot icon
    int textw = rowwidth - 12;
    int iconIndex = 0;
    int x;

    // A slotType of -1 means no icon, and the text starts at the padding.
    if( slotType != -1 )
    {
        x = iconx + 38; // button offset
        iconIndex = 0 + GameEngine.slotData[slotType * 9 + 2];
        textw -= 38; // button offset

        iconSprites[iconIndex].frameCursor = 0;
        contentHeight = iconSprites[iconIndex].getHeight();
    }
    else
    {
        x = iconx;
    }

    x += 6; // button offset
    textw -= 6; // button offset

    char[][] textLines = buildRows(font, text.toCharArray(), textw, substitutes);

    // key text metrics
    int textHeight = -3 + (textLines.length * (font.getLineHeight() + 3));
    // The row is as tall as the taller of the icon and the wrapped text.
    if( contentHeight <= textHeight ) contentHeight = textHeight;
    int totalheight = contentHeight + 4; // vertical padding

    if( g != null )
    {
        int innerHeight = totalheight - 4;
        drawPanel(g, startx, starty, rowwidth, totalheight, highlight);

        // draw banner slot
        if( slotType != -1 )
        {
            // Clipped to the row's inner height so a tall icon cannot paint over the frame.
            clipTo(iconx, starty + 2, iconSprites[iconIndex].getWidth(), innerHeight);
            iconSprites[iconIndex].paint(g, iconx, starty + 2);
            resetClip();
        }
        // The text is centred vertically within the row.
        drawLines(g, font, textLines, x, starty + (totalheight - textHeight >> 1), textw, 0, textLines.length, centered,
        		3);
    }
    
    return totalheight;
}

// Draws a row with an optional slot icon, a wrapped text and a line of option buttons; returns the row height
private final int drawOptionList(Graphics g, int startx, int starty, int rowwidth, boolean active,
                         String text, int[] options, int type)
{
    // textw = usable text area after prefix and slot icon
    int textw = rowwidth - 12;
    int texty = starty + 2;
    int iconIndex = 0;
    int iconx = startx + 6; // button offset
    int contentHeight = 0;
    int x;

    if( type != -1 )
    {
        iconIndex = 0 + GameEngine.slotData[type * 9 + 2];

        iconSprites[iconIndex].frameCursor = 0;
        contentHeight = iconSprites[iconIndex].getHeight();
        textw -= 38; // button offset
        x = iconx + 38; // button offset
    }
    else
    {
        x = iconx;
    }

    textw -= 6; // button offset

    char[][] textLines = buildRows(font, text.toCharArray(), textw, null);

    // key text metrics
    int textHeight = -3 + (textLines.length * (font.getLineHeight() + 3));
    x += 6; // button offset
    if( contentHeight <= textHeight ) contentHeight = textHeight;
    int totalheight = contentHeight + 4; // vertical padding

    if( g != null )
    {
        drawPanel(g, startx, starty, rowwidth, totalheight, active);
        int innerHeight = totalheight - 4;

        // draw banner slot
        if( type != -1 )
        {
            clipTo(iconx, starty + 2, iconSprites[iconIndex].getWidth(), innerHeight);
            iconSprites[iconIndex].paint(g, iconx, starty + 2);
            resetClip();
        }

        // Text starts at the top of the row, and the option buttons go one font line below it.
        drawLines(g, font, textLines, x, texty, textw, 0, textLines.length, false, 3);

        int optionY = texty + font.getLineHeight();
        char[] buttonText;
        boolean checked;
        boolean numbered;

        // Each option value picks a button. Positive uses label 28, negative uses label 29
        // checked, and zero shows its 1-based position. Buttons are spaced by the widget width
        // plus 2 px.
        if (!suddenDeath)
        {
            lozengeSprite.frameCursor = 4;

            // one button per option: positive, negative, or its number when zero
            for( int i = 0; i < options.length; i++ )
            {
                if( options[i] > 0 )
                {
                    checked = false;
                    numbered = false;
                    buttonText = commandLabels[28];
                }
                else if( options[i] < 0 )
                {
                    checked = true;
                    buttonText = commandLabels[29];
                    numbered = false;
                }
                else
                {
                    checked = false;
                    buttonText = new StringBuffer().append("").append(i + 1).toString().toCharArray();
                    numbered = true;
                }
                drawButton(g, 2, x, optionY, new String(buttonText), checked, numbered);
                x += lozengeSprite.getWidth() + 2;
            }
        }
        else
        {
            if( options[options.length - 1] > 0 )
            {
                buttonText = commandLabels[28];
                checked = false;
                numbered = false;
            }
            else if( options[options.length - 1] < 0 )
            {
                checked = true;
                buttonText = commandLabels[29];
                numbered = false;
            }
            else
            {
                checked = false;
                buttonText = " ".toCharArray();
                numbered = true;
            }
            // Only the last option is shown, centred in the text area. A zero value shows a blank
            // numbered button.
            drawButton(g, 2, x + (textw - lozengeSprite.getWidth() >> 1), optionY, new String(buttonText), checked, numbered);
        }
    }

    return totalheight;
}
    /**
     * Guards paint. The whole frame is drawn while holding it.
     */
    private static int scaledScoreDelta;
    public static int numberBuffer;
    public static long totalElapsed;
    /**
     * Indexed by currentPage. Only kinds 0, 1 and 3 have layouts in paint.
     */
    public static int lozengeWidth;
    /**
     * Records of 8 shorts per focus index.
     */
    private String hintText;
    private char hintLines[][];
    private String hint;
    private char labelLines[][];
    private int bgStartX;
    private Image footerImage;
    private Image barrierImage;
    private int listStartY;
    private int listEndY;
    private int listTop;
    private int pageSize;
    private int itemIds[];
    private int rowCursor;
    private int itemTotal;
    private int currentItem;
    private int avatarIndex;
    private int avatarFrame;
    private char labelsTopA[][];
    private char labelsTopB[][];
    private String focusedName;
    public Image menuImage;
    public GameEngine debugFont;

    public final void paint(Graphics g) {
        // A whole frame is drawn while holding lock, so other code that takes the same lock cannot
        // change state mid-frame.
        synchronized (lock) {
            // The clip is reset first so no clip from an earlier frame limits this one.
            g.setClip(0, 0, screenWidth, screenHeight);
            saveAndSetClip(0, 0, screenWidth, screenHeight);
            int scene = getCurrentScene();
            sceneSwitch:
            switch (scene) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                case 10:
                case 11: {
                    Image image;
                    int imageX;
                    int centerY;
                    // Scenes 1 and 2 draw an image centred on white. The other loading scenes use
                    // a dark fill with an optional centred image.
                    if (scene != 2 && scene != 1) {
                        g.setColor(0x494665);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (centerImage != null) {
                            image = centerImage;
                            imageX = screenWidth / 2 - centerImage.getWidth() / 2;
                            centerY = screenHeight / 2;
                            g.drawImage(image, imageX, centerY - image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (scene != 1) {
                            image = icon;
                            imageX = screenWidth / 2 - icon.getWidth() / 2;
                            centerY = screenHeight / 2;
                        } else {
                            image = icon;
                            imageX = screenWidth / 2 - icon.getWidth() / 2;
                            centerY = screenHeight / 2;
                        }
                        g.drawImage(image, imageX, centerY - image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    int progress = getLoadProgress();
                    // getLoadProgress returns -4096 when no loading bar should be drawn.
                    if (progress != -4096) {
                        // loading bar
                        int heightScale = screenHeight * 1000 / 100;
                        int labelY = heightScale * 85 / 1000;
                        int barHeight = heightScale * 4 / 1000 + 0;
                        int widthScale = screenWidth * 1000 / 100;
                        int barX = widthScale * 15 / 1000;
                        int barWidth = widthScale * 70 / 1000;
                        int barY = labelY + 1;
                        if (scene != 1) {
                            char label[];
                            if (scene == 9) {
                                // Scene 9 uses label 0 and the other scenes label 1. Scene 1 draws
                                // the bar without a label.
                                label = lookupText(0, commandLabels, 0);
                            } else {
                                label = lookupText(1, commandLabels, 0);
                            }
                            g.setColor(0xffffff);
                            // Text is placed one line height above labelY so it ends just above
                            // the bar. getLineHeight() serves as the font's line height throughout
                            // this method.
                            font.drawString(g, label, 0, label.length, screenWidth / 2 - font.measureText(label, 0, label.length) / 2, labelY - font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        g.setColor(0);
                        g.drawRect(barX, barY, barWidth, barHeight);
                        g.setColor(0xab0009);
                        // The fill is inset 2 px inside the outline. drawRect spans w+1 by h+1
                        // pixels, so w-3 and h-3 keep the fill inside the right and bottom edges.
                        // The width is shifted up 12 bits before fixedMul and back down after, so
                        // progress uses the same 12-bit fixed-point scale.
                        g.fillRect(barX + 2, barY + 2, GameEngine.fixedMul(barWidth - 3 << 12, progress) >> 12, barHeight - 3);
                    }
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 12: {
                    GameEngine menu = activeMenu;
                    char leftLabel[];
                    Object rightLabel;
                    switch (menu.getState()) {
                        case -11:
                        case -9:
                        case -8:
                        case -5:
                        case -4:
                        case -2: {
                            int headerHeight = 0;
                            int maxWidth = 0;
                            drawBackground(g);
                            if (menu.getLabels() != null && menu.getLabels().length > 0 && menu.getLabels()[0].length > 0) {
                                for (int i = 0; i < menu.getLabels().length; i++) {
                                    if (font.measureText(menu.getLabels()[i], 0, menu.getLabels()[i].length) > maxWidth) {
                                        maxWidth = font.measureText(menu.getLabels()[i], 0, menu.getLabels()[i].length);
                                    }
                                }
                                // Labels are left-aligned at the x that centres the widest one.
                                int labelX = screenWidth - maxWidth >> 1;
                                // Each label takes a line plus 8 px, the trailing gap is dropped,
                                // 4 px of padding is added and 2 px more separate the header from
                                // the list. For example, 2 labels of height 12 give 2 * 20 - 8 + 4
                                // + 2 = 38.
                                headerHeight = menu.getLabels().length * (8 + font.getLineHeight()) - 8 + 4 + 2;
                                drawPanel(g, labelX - 6, 0, maxWidth + 12, menu.getLabels().length * (font.getLineHeight() + 8) - 8 + 4, false);
                                drawLines(g, font, menu.getLabels(), labelX, 2, maxWidth, 0, menu.getLabels().length, true, 8);
                            }
                            if (menu.getPages() != null) {
                                int viewportHeight = contentWidth;
                                int width = screenWidth;
                                int state = menu.getState();
                                // in paired mode every second page holds the value shown beside the page before it
                                boolean paired = state == -11 || state == -9;
                                int lineHeight = font.getLineHeight();
                                int arrowWidth = font.getCharHeight(commandLabels[37][0]);
                                boolean showUp = false;
                                // The viewport is contentWidth minus room for an up and a down
                                // arrow, each the arrow glyph's width plus 2. For example,
                                // contentWidth 200 and arrowWidth 8 give viewHeight 180.
                                int viewHeight = viewportHeight - (arrowWidth + 2 << 1);
                                boolean showDown = false;
                                int viewTop = headerHeight + arrowWidth + 2;
                                int viewBottom = viewTop + viewHeight;
                                // getCursor() supplies the line count used for the content height.
                                // In paired mode one line per value page is removed, because value
                                // pages sit beside their label and take no rows of their own.
                                int rows = menu.getCursor();
                                if (paired) {
                                    rows -= menu.getPages().length >> 1;
                                }
                                int textHeight = rows * lineHeight;
                                int entryCount = menu.getPages().length;
                                if (paired) {
                                    entryCount >>= 1;
                                }
                                int rowY = viewTop + 2;
                                // Each entry adds an 8 px gap to its text height.
                                int contentHeight = textHeight + entryCount * 8;
                                g.setClip(0, viewTop, width, viewHeight);
                                saveAndSetClip(0, viewTop, width, viewHeight);
                                // Scrolling happens only when the entries overflow the viewport.
                                // The focused entry is moved to the viewport middle, and the shift
                                // is capped at the overflow. For example, viewHeight 180 and
                                // contentHeight 300 give a cap of 120. A focusY of 150 shifts by
                                // 60, while a focusY of 250 would want 160 and is held to 120.
                                if (contentHeight > viewHeight) {
                                    int maxScroll = contentHeight - viewHeight;
                                    int focusY = menu.getFocusLine() * lineHeight + 8 * menu.getCursor();
                                    if (focusY > viewHeight >> 1) {
                                        int scroll = focusY - (viewHeight >> 1);
                                        if (scroll <= maxScroll) {
                                            maxScroll = scroll;
                                        }
                                        rowY -= maxScroll;
                                    }
                                    // Both arrows are shown whenever the content overflows,
                                    // whatever the current scroll position.
                                    showDown = true;
                                    showUp = true;
                                }
                                int pageCount = menu.getPages().length;
                                for (int page = 0; page < pageCount; page++) {
                                    char lines[][] = menu.getPages()[page];
                                    boolean highlighted = menu.getCursor() == page && (state == -2 || state == -11);
                                    if (state == -8 || state == -9) {
                                        // page is never -1 inside this loop, so in states -8 and
                                        // -9 no entry is highlighted.
                                        highlighted = page == 0 - 1;
                                    }
                                    int boxWidth = screenWidth * 80 / 100;
                                    int blockHeight = lineHeight * lines.length;
                                    int boxHeight = blockHeight + 4;
                                    // The first entry that would cross viewBottom ends the loop.
                                    // Partly visible entries at the bottom are not drawn at all.
                                    if (rowY + blockHeight > viewBottom) {
                                        break;
                                    }
                                    // Entries wholly above viewTop are not drawn but still advance
                                    // rowY, so later entries keep their positions.
                                    if (rowY + blockHeight >= viewTop) {
                                        int lineY = rowY;
                                        int drawnHeight = 0;
                                        int lineCount = lines.length;
                                        drawPanel(g, screenWidth - boxWidth >> 1, rowY - 2, boxWidth, boxHeight, highlighted);
                                        for (int i = 0; i < lineCount; i++) {
                                            char line[] = lines[i];
                                            if (paired) {
                                                // A label page with no value page after it is
                                                // centred. Label pages that have a partner are
                                                // left-aligned inside the box so the value fits on
                                                // the right.
                                                if (page + 1 >= menu.getPages().length) {
                                                    font.drawString(g, line, 0, line.length, screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                                                } else {
                                                    font.drawString(g, line, 0, line.length, (screenWidth - boxWidth >> 1) + 6, lineY, Graphics.TOP | Graphics.LEFT);
                                                }
                                            } else {
                                                font.drawString(g, line, 0, line.length, screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                                            }
                                            lineY += lineHeight;
                                            drawnHeight += lineHeight;
                                        }
                                        if (paired && page + 1 < menu.getPages().length) {
                                            char value[] = menu.getPages()[page + 1][0];
                                            // The value is placed on the middle line of the label
                                            // block. For example, 3 lines of height 12 give
                                            // drawnHeight 36, so the value sits at rowY + 12.
                                            int valueY = rowY + (drawnHeight - lineHeight >> 1);
                                            int valueRight = (screenWidth >> 1) + (boxWidth >> 1) - 6;
                                            // The first character of the value picks how it is
                                            // drawn. commandLabels[28][0] gives an unselected
                                            // button, commandLabels[29][0] a selected one, and
                                            // anything else is right-aligned text.
                                            if (value[0] != commandLabels[28][0]) {
                                                if (value[0] == commandLabels[29][0]) {
                                                    drawButton(g, 2, valueRight - markButtonWidth, valueY, new String(value), true, false);
                                                } else {
                                                    int valueX = valueRight - font.measureText(value, 0, value.length);
                                                    font.drawString(g, value, 0, value.length, valueX, valueY, Graphics.TOP | Graphics.LEFT);
                                                }
                                            } else {
                                                drawButton(g, 2, valueRight - markButtonWidth, valueY, new String(value), false, false);
                                            }
                                        }
                                        rowY += lines.length * lineHeight + 4 + 2;
                                    } else {
                                        rowY += lines.length * lineHeight + 8;
                                    }
                                    // In paired mode the loop steps two pages per entry: the label
                                    // page and the value page drawn beside it.
                                    if (paired) {
                                        page++;
                                    }
                                }
                                // The full clip is restored after the list so the arrows outside
                                // the viewport can be drawn.
                                g.setClip(0, 0, screenWidth, screenHeight);
                                saveAndSetClip(0, 0, screenWidth, screenHeight);
                                int labelWidth = font.measureText(upArrowLabel, 0, upArrowLabel.length);
                                int arrowX = screenWidth - labelWidth >> 1;
                                if (showUp) {
                                    font.drawString(g, upArrowLabel, 0, upArrowLabel.length, arrowX, headerHeight, Graphics.TOP | Graphics.LEFT);
                                }
                                if (showDown) {
                                    int downY = screenHeight - (2 + arrowWidth) - font.getLineHeight();
                                    if (state == -9) {
                                        // In state -9 the down arrow sits right under the
                                        // viewport, because the details block follows below it.
                                        downY = viewTop + viewHeight;
                                    }
                                    font.drawString(g, downArrowLabel, 0, downArrowLabel.length, arrowX, downY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (menu.getState() == -9) {
                                int i = 0;
                                g.setColor(0xffffff);
                                // The details block starts directly under the viewport.
                                int detailY = headerHeight + contentWidth;
                                int detailHeight = details.length * (font.getLineHeight() + 8) - 8 + 4;
                                drawPanel(g, 2, detailY - 2, screenWidth - 4, detailHeight, false);
                                for (; i < details.length; i++) {
                                    font.drawString(g, details[i], 0, details[i].length, screenWidth / 2, detailY, 273);
                                    detailY += font.getLineHeight() + 8;
                                }
                            }
                            leftLabel = (char[]) leftSoftLabel;
                            rightLabel = rightSoftLabel;
                            break;
                        }
                        case -10:
                        case -3: {
                            drawBackground(g);
                            int maxWidth = 0;
                            int headerHeight = 0;
                            if (menu.getLabels() != null && menu.getLabels().length > 0 && menu.getLabels()[0].length > 0) {
                                for (int i = 0; i < menu.getLabels().length; i++) {
                                    if (font.measureText(menu.getLabels()[i], 0, menu.getLabels()[i].length) > maxWidth) {
                                        maxWidth = font.measureText(menu.getLabels()[i], 0, menu.getLabels()[i].length);
                                    }
                                }
                                int labelX = screenWidth - maxWidth >> 1;
                                headerHeight = menu.getLabels().length * (8 + font.getLineHeight()) - 8 + 4 + 2;
                                drawPanel(g, labelX - 6, 0, maxWidth + 12, menu.getLabels().length * (font.getLineHeight() + 8) - 8 + 4, false);
                                drawLines(g, font, menu.getLabels(), labelX, 2, maxWidth, 0, menu.getLabels().length, true, 8);
                            }
                            int labelWidth = font.measureText(upArrowLabel, 0, upArrowLabel.length);
                            int arrowX = screenWidth - labelWidth >> 1;
                            boolean hideUp;
                            if (cursorDataTop != -1) {
                                // cursorData holds records of 8 shorts. A zero first field, or no
                                // focus at all (-1), hides the up arrow.
                                hideUp = cursorData[cursorDataTop * 8 + 0] == 0;
                            } else {
                                hideUp = true;
                            }
                            if (!hideUp) {
                                font.drawString(g, upArrowLabel, 0, upArrowLabel.length, arrowX, headerHeight, Graphics.TOP | Graphics.LEFT);
                            }
                            int listY = headerHeight + (font.getCharHeight(commandLabels[37][0]) + 2);
                            int downY = screenHeight - (2 + font.getCharHeight(commandLabels[37][0])) - font.getLineHeight();
                            // The down arrow is shown only while the animation is still running.
                            if (!isScrolledToEnd()) {
                                font.drawString(g, downArrowLabel, 0, downArrowLabel.length, arrowX, downY, Graphics.TOP | Graphics.LEFT);
                            }
                            int boxWidth = screenWidth - 4;
                            int boxHeight;
                            // Text that fits within getLinesPerPage() lines is centred inside
                            // contentWidth. Otherwise the box fills contentWidth. For example, 3
                            // lines of height 12 give textHeight 52, and with contentWidth 200
                            // listY moves down 74.
                            if (menu.getPages()[0].length <= getLinesPerPage()) {
                                int textHeight = menu.getPages()[0].length * (font.getLineHeight() + 8) - 8;
                                listY = (contentWidth - textHeight >> 1) + listY;
                                boxHeight = textHeight + 4;
                            } else {
                                boxHeight = contentWidth;
                            }
                            drawPanel(g, 2, listY, boxWidth, boxHeight, false);
                            drawLines(g, font, menu.getPages()[0], 0, listY + 2, screenWidth, getScrollLine(), getLinesPerPage(), true, 8);
                            Object softLabel = leftSoftLabel;
                            // In state -10 the left soft label is dropped once the animation is
                            // done.
                            if (menu.getState() == -10 && isScrolledToEnd()) {
                                softLabel = null;
                            }
                            leftLabel = (char[]) softLabel;
                            rightLabel = rightSoftLabel;
                            break;
                        }
                        case -7: {
                            g.setColor(0xffffff);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.drawImage(icon, screenWidth / 2 - icon.getWidth() / 2, screenHeight / 2 - icon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                            int boxWidth = screenWidth - 4;
                            // Box height is n lines plus 8 px between lines plus 4 px of padding.
                            // The box is anchored 2 px above the bottom edge.
                            int boxHeight = font.getLineHeight() * menu.getPages()[0].length + 8 * (menu.getPages()[0].length - 1) + 4;
                            int boxX = (screenWidth >> 1) - (boxWidth >> 1);
                            int boxY = screenHeight - boxHeight - 2;
                            int textY = boxY + 2;
                            drawPanel(g, boxX, boxY, boxWidth, boxHeight, true);
                            // The box is always drawn, but its text only when pressKeyVisible is set.
                            if (pressKeyVisible) {
                                drawLines(g, font, menu.getPages()[0], 0, textY, screenWidth, getScrollLine(), getLinesPerPage(), true, 8);
                            }
                            leftLabel = (char[]) leftSoftLabel;
                            rightLabel = rightSoftLabel;
                            break;
                        }
                        case -6: {
                            drawBackground(g);
                            int boxWidth = screenWidth - 4;
                            int boxHeight = font.getLineHeight() * menu.getPages()[0].length + 8 * (menu.getPages()[0].length - 1) + 4;
                            int boxX = (screenWidth >> 1) - (boxWidth >> 1);
                            int boxY = screenHeight - boxHeight - 2;
                            drawPanel(g, boxX, boxY, boxWidth, boxHeight, true);
                            drawLines(g, font, menu.getPages()[0], 0, boxY + 2, screenWidth, getScrollLine(), getLinesPerPage(), true, 8);
                            leftLabel = (char[]) leftSoftLabel;
                            rightLabel = rightSoftLabel;
                            break;
                        }
                        // Any other menu state leaves paint without drawing soft labels.
                        default:
                            break sceneSwitch;
                    }
                    // Soft labels are drawn last so they sit above the menu content.
                    drawSoftLabels(g, leftLabel, (char[]) rightLabel);
                    break;
                }
                case 8:
                    switch (inGameMode) {
                        case 1: {
                            int width = screenWidth;
                            // When the background image is shorter than the screen, the band above
                            // it is filled black.
                            int groundY = screenHeight - backgroundImage.getHeight();
                            if (groundY > 0) {
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, groundY);
                            }
                            // Tiles run from bgStartX to the right edge. A negative start lets the
                            // first tile begin off-screen.
                            for (int x = bgStartX; x < screenWidth; x += backgroundImage.getWidth()) {
                                g.drawImage(backgroundImage, x, groundY, Graphics.TOP | Graphics.LEFT);
                            }
                            // gameScreen 9 hides the barrier row.
                            if (gameScreen != 9) {
                                for (int x = barrierTileX; x < screenWidth; x += barrierImage.getWidth()) {
                                    g.drawImage(barrierImage, x, screenHeight - barrierImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            int columnWidth = 0;
                            if (showChain) {
                                int wideWidth = drawButton(g, 0, 0, chainBottomY, Integer.toString(GameEngine.getPlayerField(0, 6)), false, false);
                                // drawButton is called with a null Graphics here only for its
                                // returned width.
                                int narrowWidth = drawButton(null, 1, 0, 0, null, false, false);
                                // The narrow buttons are centred within the wide column.
                                int stackX = 0 + (wideWidth - narrowWidth >> 1);
                                int stackY = chainBottomY - font.getLineHeight();
                                // Entries before chainStep are stacked upward from chainBottomY.
                                // Entries from chainStep onward go at their rowYs positions. The
                                // last entry, chainLength - 1, uses the wide style at x 0. chainValues
                                // must hold chainOffset + chainLength entries.
                                for (int i = 0; i < chainStep; i++) {
                                    drawButton(g, 1, stackX, stackY, Integer.toString(chainValues[chainOffset + i]), false, false);
                                    stackY -= font.getLineHeight();
                                }
                                int slot = chainStep;
                                while (slot < chainLength) {
                                    int style = 1;
                                    int buttonX = 0 + (wideWidth - narrowWidth >> 1);
                                    if (chainLength - 1 == slot) {
                                        buttonX = 0;
                                        style = 0;
                                    }
                                    int buttonY = rowYs[slot];
                                    String text = Integer.toString(chainValues[chainOffset + slot]);
                                    boolean selected = slot == chainStep;
                                    slot++;
                                    drawButton(g, style, buttonX, buttonY, text, selected, false);
                                }
                                columnWidth = 0 + wideWidth;
                                width -= columnWidth;
                            }
                            // The play area is inset 2 px from the column and the right edge, and
                            // inner text 2 px further. For example, width 240 with no column gives
                            // areaX 2, areaWidth 236, innerX 4 and innerWidth 232.
                            int areaWidth = width - 4;
                            int innerWidth = areaWidth - 4;
                            int areaX = columnWidth + 2;
                            int innerX = areaX + (areaWidth - innerWidth >> 1);
                            if (showTimer) {
                                drawTimer(g);
                            }
                            if (avatarIndex != -1) {
                                if (avatarIndex != -1) {
                                    // The sprite array is shared, so its frame must be set right
                                    // before every drawFrames call.
                                    iconSprites[avatarIndex].frameCursor = avatarFrame;
                                    // The sprite's base sits maxItemHeight above the footer
                                    // plate.
                                    iconSprites[avatarIndex].drawFrames(g, areaX + (areaWidth >> 1), screenHeight - maxItemHeight - footerImage.getHeight());
                                }
                                if (false || avatarIndex != -1) {
                                    int plateX = areaX + (areaWidth - footerImage.getWidth() >> 1);
                                    g.drawImage(footerImage, plateX, screenHeight - footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                                    if (focusedName != null) {
                                        int nameX = areaX + (areaWidth - font.measureText(focusedName.toCharArray(), 0, focusedName.length()) >> 1);
                                        font.drawString(g, focusedName.toCharArray(), 0, focusedName.length(), nameX, screenHeight - footerImage.getHeight() + 16, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            } else if (avatarIndex != -1) {
                            }
                            int hintHeight = 0;
                            if (hintText != null) {
                                hintHeight = drawTextBlock(null, 4, 2, gameTextWidth, false, hintText, hintLines, true, -1);
                            }
                            // Content starts below the hint when avatarIndex is -1, otherwise at
                            // the top of the footer plate.
                            int y;
                            if (avatarIndex == -1) {
                                if (avatarIndex != -1) {
                                }
                                y = hintHeight;
                            } else {
                                y = screenHeight - footerImage.getHeight();
                            }
                            // gameScreen 21 draws none of this block. gameScreen 18 replaces the per-level
                            // layouts with the scrolling value list in the else branch.
                            if (gameScreen != 21) {
                                if (gameScreen != 18) {
                                    // Only level kinds 0, 1 and 3 draw anything here. currentPage
                                    // must index levelKinds.
                                    switch (levelKinds[currentPage]) {
                                        case 0:
                                            switch (gameScreen) {
                                                case 1:
                                                case 2: {
                                                    int markX = screenWidth - 2 - 21;
                                                    // wonAvatarBits is a bit set. The mark is drawn when
                                                    // the bit given by avatarIds[currentItem] is set.
                                                    if ((wonAvatarBits >> GameEngine.avatarIds[currentItem] & 1) != 0) {
                                                        drawButton(g, 2, markX, hintHeight + 2,
                                                                new StringBuffer().append("").append(commandLabels[28][0]).toString(), false, false);
                                                    }
                                                    if (gameScreen == 1) {
                                                        int arrowSize = font.measureText(commandLabels[32], 0, 1);
                                                        int arrowY = screenHeight - arrowSize >> 1;
                                                        // During the first 100 ms of every 500 ms the arrow
                                                        // glyph is replaced by a white filled circle, which
                                                        // makes it blink.
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(areaX, arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[32], 0, 1, areaX, arrowY, Graphics.TOP | Graphics.LEFT);
                                                        }
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(screenWidth - (arrowSize + 2), arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[33], 0, 1, screenWidth - (font.measureText(commandLabels[33], 0, 1) + 2), arrowY, Graphics.TOP | Graphics.LEFT);
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            switch (gameScreen) {
                                                case 0:
                                                case 1:
                                                case 6:
                                                case 7:
                                                case 11:
                                                case 12:
                                                case 14:
                                                case 17: {
                                                    // Each text block is measured first with a null
                                                    // Graphics, then drawn. The shift binds after the
                                                    // subtraction, so y = (screenHeight - blockHeight) /
                                                    // 2. For example, 320 - 80 gives 120.
                                                    int blockHeight = drawTextBlock(null, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    y = screenHeight - blockHeight >> 1;
                                                    drawTextBlock(g, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 2: {
                                                    char noLines[][] = null;
                                                    int choicesHeight = 0;
                                                    int messageHeight = drawTextBlock(null, innerX, 0, innerWidth, false, GameEngine.questionText, noLines, true, -1);
                                                    for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                        boolean selected = i == selectedOption;
                                                        choicesHeight = choicesHeight + drawTextBlock(null, innerX, 0, innerWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                    }
                                                    // Every choice adds a 2 px gap after it, and the
                                                    // trailing one is removed here.
                                                    int choicesTotal = choicesHeight - 2;
                                                    // Only one panel is drawn: the choices while
                                                    // showingQuestion is false, the message while it
                                                    // is true. Either panel is bottom-aligned above a
                                                    // margin the width of the arrow glyph plus 2.
                                                    if (!showingQuestion) {
                                                        y = screenHeight - (font.getCharHeight(commandLabels[37][0]) + choicesTotal + 2);
                                                        for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                            boolean selected = i == selectedOption;
                                                            y = y + drawTextBlock(g, innerX, y, innerWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                        }
                                                    } else {
                                                        y = screenHeight - (font.getCharHeight(commandLabels[37][0]) + messageHeight + 2);
                                                        drawTextBlock(g, innerX, y, innerWidth, false, GameEngine.questionText, noLines, true, -1);
                                                    }
                                                    int panelHeight;
                                                    // The arrows sit above the taller of the two panels,
                                                    // whichever one is actually drawn, so they do not
                                                    // jump when showingQuestion toggles.
                                                    if (messageHeight <= choicesTotal) {
                                                        panelHeight = choicesTotal;
                                                    } else {
                                                        panelHeight = messageHeight;
                                                    }
                                                    int arrowSize = font.measureText(commandLabels[32], 0, 1);
                                                    int arrowY = screenHeight - (font.getCharHeight(commandLabels[37][0]) + panelHeight + arrowSize + 2);
                                                    if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                        g.setColor(0xffffff);
                                                        g.fillArc(areaX, arrowY, arrowSize, arrowSize, 0, 360);
                                                    } else {
                                                        font.drawString(g, commandLabels[32], 0, 1, areaX, arrowY, Graphics.TOP | Graphics.LEFT);
                                                    }
                                                    int rightEdge = screenWidth;
                                                    // When the arrows would sit in the top 19 px, the
                                                    // right arrow is moved left by the timer width.
                                                    // drawTimer(null) is called only for that width.
                                                    if (arrowY < 19) {
                                                        rightEdge -= drawTimer(null);
                                                    }
                                                    if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                        g.setColor(0xffffff);
                                                        g.fillArc(rightEdge - (arrowSize + 2), arrowY, arrowSize, arrowSize, 0, 360);
                                                        break;
                                                    }
                                                    font.drawString(g, commandLabels[33], 0, 1, rightEdge - (font.measureText(commandLabels[33], 0, 1) + 2), arrowY, Graphics.TOP | Graphics.LEFT);
                                                    break;
                                                }
                                                case 3: {
                                                    int buttonX = innerX + 2;
                                                    int textY = y + 36;
                                                    y = textY + drawTextBlock(g, innerX, textY, innerWidth, false, hint, labelLines, true, -1) + 4;
                                                    int buttonWidth = (innerWidth >> 1) - 4;
                                                    boolean leftSelected = !bankChosen;
                                                    drawTextBlock(g, buttonX, y, buttonWidth, leftSelected, new String(lookupText(11, commandLabels, 0)), null, true, -1);
                                                    drawTextBlock(g, buttonX + (buttonWidth + 4), y, buttonWidth, bankChosen, new String(lookupText(10, commandLabels, 0)), null, true, -1);
                                                    break;
                                                }
                                                case 4: {
                                                    y += 36;
                                                    drawTextBlock(g, innerX, y, innerWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 8:
                                                    bannerSprite.frameCursor = bannerFrame;
                                                    bannerSprite.mirrored = false;
                                                    // One sprite is drawn twice, unmirrored on the left
                                                    // and mirrored on the right. Its mirrored flag stays
                                                    // true after this case.
                                                    bannerSprite.drawFrames(g, (screenWidth >> 1) - bannerSprite.getWidth(), 0);
                                                    bannerSprite.mirrored = true;
                                                    bannerSprite.drawFrames(g, (screenWidth >> 1) + bannerSprite.getWidth(), 0);
                                                    break;
                                                case 9:
                                                case 15: {
                                                    int valueY = drawTextBlock(null, 4, 2, gameTextWidth, false, hintText, null, true, -1) + 4;
                                                    // scoreDisplay is drawn here, before the row loop
                                                    // below recomputes it. The value shown is therefore
                                                    // the one left by the previous paint.
                                                    int arrowY = valueY + drawValueRow(g, 4, valueY, gameTextWidth, false, hint,
                                                            new StringBuffer().append("").append(scoreDisplay).toString()) + 2;
                                                    // Scroll arrows are drawn only in resultsPhase 2 and
                                                    // only when the items exceed one page.
                                                    if (resultsPhase == 2 && itemTotal > pageSize) {
                                                        if (listTop > 0) {
                                                            font.drawString(g, commandLabels[37], 0, 1, screenWidth - font.measureText(commandLabels[37], 0, 1) >> 1, arrowY, Graphics.TOP | Graphics.LEFT);
                                                        }
                                                        if (listTop + pageSize < itemIds.length) {
                                                            font.drawString(g, commandLabels[38], 0, 1, screenWidth - font.measureText(commandLabels[38], 0, 1) >> 1,
                                                                    screenHeight - font.getCharHeight(commandLabels[38][0]), Graphics.TOP | Graphics.LEFT);
                                                        }
                                                    }
                                                    // The clip covers listStartY through listEndY
                                                    // inclusive, hence the +1.
                                                    g.setClip(0, listStartY, screenWidth, listEndY - listStartY + 1);
                                                    saveAndSetClip(0, listStartY, screenWidth, listEndY - listStartY + 1);
                                                    y = listSlideY;
                                                    int visible;
                                                    if (resultsPhase != 2) {
                                                        visible = itemIds.length;
                                                    } else {
                                                        visible = pageSize;
                                                    }
                                                    // All rows are candidates unless resultsPhase is 2,
                                                    // which limits them to pageSize. The loop also stops
                                                    // once y reaches listEndY.
                                                    for (int row = listTop; row < listTop + visible && row < itemIds.length; row++) {
                                                        boolean highlighted = false;
                                                        // paint overwrites the currentItem and focusedName
                                                        // fields for every drawn row. Afterwards they hold
                                                        // the last row drawn, and the other game screens read
                                                        // currentItem from here.
                                                        currentItem = itemIds[row];
                                                        // slotData holds records of 9 ints per item. Field 0
                                                        // indexes nameList, and fields 6, 8 and 7 feed the
                                                        // first, second and third stat in that order.
                                                        focusedName = GameEngine.nameList[GameEngine.slotData[currentItem * 9 + 0]];
                                                        int firstStat;
                                                        int secondStat;
                                                        int thirdStat;
                                                        if (row == rowCursor) {
                                                            // The row under the cursor depends on resultsPhase.
                                                            // Mode 0 shows zero stats. Mode 1 scales each stat
                                                            // by (1000 - countdownTimers[0]) / 1000. Any other mode
                                                            // shows the plain stats highlighted. For example,
                                                            // countdownTimers[0] = 250 and a base of 80 gives 80 *
                                                            // 750 / 1000 = 60.
                                                            if (resultsPhase != 0) {
                                                                if (resultsPhase == 1) {
                                                                    int baseFirst = GameEngine.slotData[currentItem * 9 + 6];
                                                                    int baseSecond = GameEngine.slotData[currentItem * 9 + 8];
                                                                    int baseThird = GameEngine.slotData[currentItem * 9 + 7];
                                                                    firstStat = baseFirst * (1000 - countdownTimers[0]) / 1000;
                                                                    secondStat = baseSecond * (1000 - countdownTimers[0]) / 1000;
                                                                    thirdStat = baseThird * (1000 - countdownTimers[0]) / 1000;
                                                                    // The delta is multiplied before it is divided, so
                                                                    // rowBank * 1000 must fit in an int. That keeps
                                                                    // its magnitude below about 2,147,483. With
                                                                    // scoreBase 100, rowBank 40 and countdownTimers[0]
                                                                    // 250, scoreDisplay becomes 100 + 30 = 130.
                                                                    scaledScoreDelta = rowBank;
                                                                    scaledScoreDelta *= 1000 - countdownTimers[0];
                                                                    scaledScoreDelta /= 1000;
                                                                    scoreDisplay = scoreBase + scaledScoreDelta;
                                                                } else {
                                                                    highlighted = true;
                                                                    firstStat = GameEngine.slotData[currentItem * 9 + 6];
                                                                    secondStat = GameEngine.slotData[currentItem * 9 + 8];
                                                                    thirdStat = GameEngine.slotData[currentItem * 9 + 7];
                                                                }
                                                            } else {
                                                                thirdStat = 0;
                                                                firstStat = 0;
                                                                secondStat = 0;
                                                            }
                                                        } else {
                                                            firstStat = GameEngine.slotData[currentItem * 9 + 6];
                                                            secondStat = GameEngine.slotData[currentItem * 9 + 8];
                                                            thirdStat = GameEngine.slotData[currentItem * 9 + 7];
                                                        }
                                                        y = y + drawStatRow(g, 4, y, gameTextWidth, highlighted, currentItem, focusedName, firstStat, secondStat, thirdStat) + 2;
                                                        if (y >= listEndY) {
                                                            break;
                                                        }
                                                    }
                                                    g.setClip(0, 0, screenWidth, screenHeight);
                                                    saveAndSetClip(0, 0, screenWidth, screenHeight);
                                                    break;
                                                }
                                                case 10: {
                                                    int cellX = offsetX;
                                                    int slot = currentItem;
                                                    int cell = 0;
                                                    // cellCount cells are drawn from offsetX, each
                                                    // maxItemWidth + cellPadding apart. A slot index
                                                    // outside slotOwners still uses up a cell but draws
                                                    // nothing.
                                                    while (cell < cellCount) {
                                                        if (slot >= 0 && slot < GameEngine.slotOwners.length && GameEngine.slotOwners[slot] != -1) {
                                                            byte owner = GameEngine.slotOwners[slot];
                                                            char name[] = GameEngine.nameList[GameEngine.slotData[owner * 9 + 0]].toCharArray();
                                                            int sprite = 0 + GameEngine.slotData[owner * 9 + 2];
                                                            iconSprites[sprite].frameCursor = 1;
                                                            iconSprites[sprite].drawFrames(g, cellX, screenHeight - maxItemHeight - footerImage.getHeight() + 0);
                                                            int plateX = cellX - (footerImage.getWidth() >> 1);
                                                            g.drawImage(footerImage, plateX, screenHeight - footerImage.getHeight() + 0, Graphics.TOP | Graphics.LEFT);
                                                            int nameX = cellX - (font.measureText(name, 0, name.length) >> 1);
                                                            font.drawString(g, name, 0, name.length, nameX, screenHeight - footerImage.getHeight() + 16, Graphics.TOP | Graphics.LEFT);
                                                            // Only the first cell also shows a class name. Field
                                                            // 5 of the owner's record is another record index,
                                                            // whose field 0 names it.
                                                            if (cell == 0) {
                                                                int classIndex = GameEngine.slotData[owner * 9 + 5] * 9 + 0;
                                                                int classNameIndex = GameEngine.slotData[classIndex];
                                                                char className[] = GameEngine.nameList[classNameIndex].toCharArray();
                                                                int classX = cellX - (font.measureText(className, 0, className.length) >> 1);
                                                                font.drawString(g, className, 0, className.length, classX, screenHeight - footerImage.getHeight() + 44, Graphics.TOP | Graphics.LEFT);
                                                            }
                                                        } else if (slot < GameEngine.slotOwners.length && slot >= 0) {
                                                            int plateX = cellX - (footerImage.getWidth() >> 1);
                                                            g.drawImage(footerImage, plateX, screenHeight - footerImage.getHeight() + 0, Graphics.TOP | Graphics.LEFT);
                                                        }
                                                        // The do-while always advances at least one slot. It
                                                        // then also skips slots whose owner is set and
                                                        // passes isPlayer. Slots marked -1 are not skipped
                                                        // and get an empty plate.
                                                        do {
                                                            slot++;
                                                        } while (GameEngine.slotOwners.length > slot && GameEngine.slotOwners[slot] != -1
                                                                && GameEngine.isPlayer(GameEngine.slotOwners[slot]));
                                                        cell++;
                                                        cellX += maxItemWidth + cellPadding;
                                                    }
                                                    if (revealPhase == 3) {
                                                        int blockHeight = drawTextBlock(null, 4, 2, gameTextWidth, false, hint, null, true, -1);
                                                        y = screenHeight - (font.getLineHeight() + blockHeight);
                                                        drawTextBlock(g, 4, y, gameTextWidth, false, hint, null, true, -1);
                                                    }
                                                    break;
                                                }
                                                case 13:
                                                case 16: {
                                                    y += 36;
                                                    drawTextBlock(g, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 19:
                                                case 20: {
                                                    int blockHeight = drawTextBlock(null, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    y = screenHeight - (font.getLineHeight() + blockHeight);
                                                    drawTextBlock(g, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 3:
                                            switch (gameScreen) {
                                                case 0: {
                                                    int blockHeight = drawTextBlock(null, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    y = screenHeight - blockHeight >> 1;
                                                    drawTextBlock(g, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 1: {
                                                    // The top list is measured first, including a 2 px
                                                    // gap, so its bottom lands on the screen middle. The
                                                    // bottom list starts 2 px below the middle.
                                                    int topHeight = 2 + drawOptionList(null, 4, y, gameTextWidth, turnSlot == 0, new String(labelsTopA[0]), scoresA, 0);
                                                    int topY = (screenHeight >> 1) - topHeight;
                                                    drawOptionList(g, 4, topY, gameTextWidth, turnSlot == 0, new String(labelsTopA[0]), scoresA, 0);
                                                    y = (screenHeight >> 1) + 2;
                                                    drawOptionList(g, 4, y, gameTextWidth, turnSlot == 1, new String(labelsTopB[0]), scoresB, 1);
                                                    break;
                                                }
                                                case 2: {
                                                    char noLines[][] = null;
                                                    int messageHeight = drawTextBlock(null, 4, y, gameTextWidth, false, GameEngine.questionText, noLines, true, -1);
                                                    int choicesHeight = 0;
                                                    for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                        boolean selected = i == selectedOption;
                                                        choicesHeight = choicesHeight + drawTextBlock(null, 4, y, gameTextWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                    }
                                                    int choicesTotal = choicesHeight - 2;
                                                    if (!showingQuestion) {
                                                        y = screenHeight - (font.getCharHeight(commandLabels[37][0]) + choicesTotal + 2);
                                                        for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                            boolean selected = i == selectedOption;
                                                            y = y + drawTextBlock(g, 4, y, gameTextWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                        }
                                                    } else {
                                                        y = screenHeight - (font.getCharHeight(commandLabels[37][0]) + messageHeight + 2);
                                                        drawTextBlock(g, 4, y, gameTextWidth, false, GameEngine.questionText, noLines, true, -1);
                                                    }
                                                    // In this layout the arrows appear only while
                                                    // turnSlot is empty. They are not moved for the
                                                    // timer.
                                                    if (GameEngine.isPlayer(turnSlot)) {
                                                        int panelHeight;
                                                        if (messageHeight <= choicesTotal) {
                                                            panelHeight = choicesTotal;
                                                        } else {
                                                            panelHeight = messageHeight;
                                                        }
                                                        int arrowSize = font.measureText(commandLabels[32], 0, 1);
                                                        int arrowY = screenHeight - (font.getCharHeight(commandLabels[37][0]) + panelHeight + arrowSize + 2);
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(areaX, arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[32], 0, 1, areaX, arrowY, Graphics.TOP | Graphics.LEFT);
                                                        }
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(screenWidth - (arrowSize + 2), arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[33], 0, 1, screenWidth - (font.measureText(commandLabels[33], 0, 1) + 2), arrowY, Graphics.TOP | Graphics.LEFT);
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6: {
                                                    y += 36;
                                                    drawTextBlock(g, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 7: {
                                                    drawTextBlock(g, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Row labels come from commandLabels[44 + itemIds[row]], so
                                    // every id must keep that index inside commandLabels.
                                    int upY = y + 2;
                                    int arrowX = screenWidth - font.measureText(commandLabels[37], 0, 1) >> 1;
                                    if (listTop > 0) {
                                        font.drawString(g, commandLabels[37], 0, 1, arrowX, upY, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (listTop + pageSize < itemIds.length) {
                                        font.drawString(g, commandLabels[38], 0, 1, arrowX, listEndY + 2, Graphics.TOP | Graphics.LEFT);
                                    }
                                    y = listStartY;
                                    int visible;
                                    if (resultsPhase != 2) {
                                        visible = itemIds.length;
                                    } else {
                                        visible = pageSize;
                                    }
                                    for (int row = listTop; row < listTop + visible && row < itemIds.length; row++) {
                                        boolean selected = row == rowCursor;
                                        y = y + drawValueRow(g, 4, y, gameTextWidth, selected, new String(commandLabels[44 + itemIds[row]]),
                                                new String(commandLabels[28])) + 2;
                                    }
                                }
                            }
                            // The dialog overlay is drawn after the scene so it covers it.
                            // offlineMode suppresses it.
                            if (isOnlineBuild() && !offlineMode) {
                                switch (gameScreen) {
                                    case -4:
                                    case -3: {
                                        int boxTop = listStartY;
                                        drawPanel(g, 4, boxTop, gameTextWidth, listEndY - listStartY, false);
                                        if (listTop > 0) {
                                            font.drawString(g, commandLabels[37], 0, 1, screenWidth - font.measureText(commandLabels[37], 0, 1) >> 1, y, Graphics.TOP | Graphics.LEFT);
                                        }
                                        if (listTop + pageSize < itemTotal) {
                                            font.drawString(g, commandLabels[38], 0, 1, screenWidth - font.measureText(commandLabels[38], 0, 1) >> 1,
                                                    screenHeight - font.getCharHeight(commandLabels[38][0]), Graphics.TOP | Graphics.LEFT);
                                        }
                                        int textWidth = gameTextWidth - 12;
                                        // The hint is re-wrapped to gameTextWidth - 12 each frame. Rows
                                        // from listTop are drawn, at most pageSize of them, with 3
                                        // px spacing.
                                        char rows[][] = buildRows(font, hint.toCharArray(), textWidth, null);
                                        drawLines(g, font, rows, 10, boxTop + 2, textWidth, listTop, pageSize, true, 3);
                                        break;
                                    }
                                    case -2:
                                    case -1: {
                                        int blockHeight = drawTextBlock(null, 4, y, gameTextWidth, false, hint, labelLines, true, -1);
                                        drawTextBlock(g, 4, screenHeight - blockHeight >> 1, gameTextWidth, false, hint, labelLines, true, -1);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // The hint is only measured earlier. It is drawn here, near the end,
                            // so it sits over the scene.
                            if (hintText != null) {
                                drawTextBlock(g, 4, 2, gameTextWidth, false, hintText, hintLines, true, -1);
                            }
                            // The readout sits between two lozenges of width lozengeWidth. It
                            // shows the number entry while an input stage is active with
                            // debugNumberEntry, and otherwise the counters.
                            if (debugNumberEntry && inputStage != 0) {
                                drawTextBlock(g, lozengeWidth, 0, screenWidth - (lozengeWidth << 1), false,
                                        new StringBuffer().append("").append(numberBuffer).append("#").append(numberValue).append("#")
                                        .toString(), null, true, -1);
                            } else if (showQuestionInfo || debugNumberEntry) {
                                drawTextBlock(g, lozengeWidth, 0, screenWidth - (lozengeWidth << 1), false,
                                        new StringBuffer().append("").append(GameEngine.currentPage).append("#").append(totalElapsed)
                                        .append("#").toString(), null, true, -1);
                            }
                            // Soft labels are drawn after everything else in this scene.
                            drawSoftLabels(g, (char[]) leftSoftLabel, (char[]) rightSoftLabel);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Collection is forced on every paint while showMemoryInfo is set, so freeMemory reports the
            // heap after collection.
            if (showMemoryInfo) {
                System.gc();
                char memoryText[] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                font.drawString(g, memoryText, 0, memoryText.length, 5, 5, Graphics.TOP | Graphics.LEFT);
                int statusY = 5 + font.getLineHeight();
                char statusChars[] = statusText.toCharArray();
                font.drawString(g, statusChars, 0, statusChars.length, 5, statusY, Graphics.TOP | Graphics.LEFT);
            }
            // Three debug lines are drawn on white strips. The overlay appears only when line 0 or
            // line 2 is set. Line 1 alone does not trigger it.
            if ((debugLines[0] != null || debugLines[2] != null) && debugFont != null) {
                // The clip is reset so a clip left by an earlier branch cannot cut off the
                // overlay.
                g.setClip(0, 0, screenWidth, screenHeight);
                int lineHeight = debugFont.getLineHeight() + 1;
                int lineY = 0;
                int line = 0;
                while (line < 3) {
                    char text[] = debugLines[line];
                    if (text != null) {
                        int textWidth = debugFont.measureText(text, 0, text.length);
                        g.setColor(0xffffff);
                        g.fillRect(0, lineY, textWidth, lineHeight);
                        debugFont.drawString(g, text, 0, text.length, 0, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    line++;
                    lineY += lineHeight;
                }
            }
            return;
        }
    }
    /* ---------------------------------------------------------- */
    /*   GAME STATE                                               */
    /* ---------------------------------------------------------- */
    private static boolean screenSoundPending;
    public static String[] challengeTexts;
    private int aiAnswerStage;
    private char[][] textRows;

    /* ---------------------------------------------------------- */
    /*   SCREEN/NAVIGATION ENGINE                                */
    /* ---------------------------------------------------------- */

    // Switches to the given screen and sets up its texts, timers and commands.
    public final void setScreen(int screen) {
        // gameScreen still holds the previous screen here, so leaving screens 9 or 15 drops their
        // itemIds. This has to run before gameScreen is overwritten below.
        switch (gameScreen) {
        case 9:
        case 15:
            itemIds = null;
            break;
        default:
            break;
        }

        // A scene queued in queuedScreen replaces the requested one and is consumed, so it is used at
        // most once. countdownTimers[1] is cleared along with it.
        if (queuedScreen != -1) {
            countdownTimers[1] = -1;
            screen = queuedScreen;
            queuedScreen = -1;
        }

        char noRows[][] = null;
        gameScreen = screen;
        showChain = false;
        showTimer = false;
        avatarIndex = -1;
        avatarFrame = 0;
        hintText = null;
        hintLines = noRows;
        hint = null;
        labelLines = noRows;
        focusedName = null;
        screenLeftLabel = null;
        screenRightLabel = menuLabel;
        // Screens 21 and 18 are set up without reading levelKinds, so for them currentPage is
        // never used as an index there.
        if (screen == 21) {
            // -99 marks that no page has been chosen, and it is replaced by 0.
            if (currentPage == -99) {
                currentPage = 0;
            }
            saveProgress(-1);
            screenRightLabel = null;
            replaceState(3);
        } else if (screen == 18) {
            hintText = new String(commandLabels[41]);
            screenLeftLabel = okLabel;
            listStartY = 2;
            // listStartY adds up a top margin of 2, the height of the hint block, a 2-pixel gap,
            // and the header measure from the first character of label 37 plus 2. listEndY keeps a
            // footer of label 38's measure plus 2.
            listStartY = listStartY + drawTextBlock(null, 4, 2, gameTextWidth, false, hintText, noRows, true, -1);
            listStartY = listStartY + 2;
            listStartY = listStartY + (font.getCharHeight(commandLabels[37][0]) + 2);
            listEndY = screenHeight - (font.getCharHeight(commandLabels[38][0]) + 2);
            // Only the returned row height is used; the row is measured with labels 44 and 28 as
            // sample content.
            int rowHeight = drawValueRow(null, 4, 0, gameTextWidth, false, new String(commandLabels[44]), new String(commandLabels[28]));
            int space = listEndY - listStartY;
            // Rows are separated by 2 pixels with no gap after the last, so pageSize shrinks until
            // pageSize * rowHeight + 2 * (pageSize - 1) fits. Example: space 100 and rowHeight 20
            // give 5, and 108 > 100 drops it to 4, which needs 86.
            pageSize = space / rowHeight;
            while (rowHeight * pageSize + 2 * (pageSize - 1) > space) {
                pageSize--;
            }
            // listEndY is pulled up to the end of the last whole row; 4 rows of 20 end 86 pixels
            // below listStartY.
            listEndY = listStartY + (pageSize * (rowHeight + 2) - 2);
            listTop = 0;
            rowCursor = 0;
            int count = 0;
            // The first pass sizes itemIds exactly from the first 14 flags. The second pass fills
            // it with the set indices in ascending order, so flags 1 and 5 give {1, 5}.
            for (int i = 0; i < 14; i++) {
                if (flags[i]) {
                    count++;
                }
            }
            itemIds = new int[count];
            int next = 0;
            for (int i = 0; i < 14; i++) {
                if (flags[i]) {
                    itemIds[next] = i;
                    next++;
                }
            }
        } else {
            // Only kinds 0, 1 and 3 set anything up; other kinds keep the defaults reset above.
            switch (levelKinds[currentPage]) {
            case 0:
                switch (screen) {
                case 1:
                case 2:
                    Object view;
                    if (screen != 1) {
                        bufferLimit = 6;
                        hintText    = new String(commandLabels[43]);
                        currentItem = GameEngine.getPlayerField(0, 2);
                        avatarIndex = currentItem;
                        bufferLimit = 6;
                        char[] charBuf = inputBuffer;
                        // An unfinished entry is shown with a trailing '_' cursor. Only the
                        // displayed copy grows; inputBuffer itself is not changed.
                        if (!isCursorHidden()) {
                            char[] newBuf = new char[charBuf.length + 1];
                            System.arraycopy(charBuf, 0, newBuf, 0, charBuf.length);
                            newBuf[newBuf.length - 1] = '_';
                            charBuf = newBuf;
                        }
                        focusedName = new String(charBuf);
                        Object command;
                        // A length of at most 1 with the cursor appended means inputBuffer is
                        // empty, so the back command is offered instead of help.
                        if (focusedName.length() <= 1 && !isCursorHidden()) {
                            command = backKeyLabel;
                        } else {
                            command = clearLabel;
                        }
                        screenRightLabel = command;
                        // The view is offered only once inputBuffer holds more than one character.
                        if (inputBuffer.length > 1) {
                            view = okLabel;
                        } else {
                            view = null;
                        }
                    } else {
                        hintText    = new String(lookupText(193, textRows, 2));
                        currentItem = lastAvatarChoice;
                        avatarIndex = GameEngine.avatarIds[currentItem];
                        focusedName = "";
                        view = okLabel;
                    }
                    screenLeftLabel = view;
                    avatarFrame = 1;
                    break;
                default:
                    break;
                }
                break;

            case 1:
                switch (screen) {
                default:
                    break;
                case 0:
                    countdownTimers[0] = 5000;
                    screenLeftLabel = lookupText(198, textRows, 2);
                    hint = new String(lookupText(177, textRows, 2));
                    if (challengeMode) {
                        countdownTimers[0] = 5000;
                        hint = hint + "\n\n";
                        hint = hint + challengeTexts[currentChallenge];
                        labelLines = new char[1][];
                        labelLines[0] = lookupText(altMoneyUnit ? 27 : 26, commandLabels, 0);
                    }
                    screenSoundPending = true;
                    break;
                case 1:
                    countdownTimers[0] = 2000;
                    hint = new String(lookupText(178, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = (new String(currentPage + "")).toCharArray();
                    break;
                case 2:
                    if (blinkArrows) {
                        countdownTimers[2] = 2000;
                    }
                    showChain = true;
                    showTimer = true;
                    avatarIndex = playerAvatars[0];
                    avatarFrame = 1;
                    focusedName = GameEngine.nameList[playerNameIndex + 0];
                    GameEngine.tickPage();
                    selectedOption = 0;
                    showingQuestion = true;
                    choiceConfirmed = false;
                    break;
                case 3:
                {
                    screenSoundPending = true;
                    recordCorrectAnswer();
                    countdownTimers[0] = 4000;
                    screenLeftLabel = okLabel;
                    showChain = true;
                    showTimer = true;
                    avatarIndex = playerAvatars[0];
                    avatarFrame = 1;
                    focusedName = GameEngine.nameList[playerNameIndex + 0];
                    GameEngine.addPlayerField(0, 8, 1);
                    // chainStep counts passes through this screen. After chainLength passes, flag 3
                    // is set and the last item's value is added to slot field 6. The nested
                    // setScreen(2) then resets the fields set above, except countdownTimers,
                    // screenSoundPending and the counters. After it returns, this call still runs the
                    // session block with screen 3.
                    chainStep++;
                    if (chainStep == chainLength) {
                        flags[3] = true;
                        awardPrize(GameEngine.addPlayerField(0, 6, chainValues[chainStep - 1]), true);
                        chainStep = 0;
                        setScreen(2);
                    } else {
                        hint     = new String(lookupText(179, textRows, 2));
                        bankChosen = false;
                    }
                    break;
                }
                case 4:
                    showChain = true;
                    showTimer = true;
                    countdownTimers[0] = 1000;
                    avatarIndex = playerAvatars[0];
                    avatarFrame = 1;
                    focusedName = GameEngine.nameList[playerNameIndex + 0];
                    // The last slot has to be recognised before chainStep is reset to 0 below.
                    if (chainStep + 1 == chainLength) {
                        flags[12] = true;
                    }

                    recordWrongAnswer();
                    screenSoundPending = true;
                    GameEngine.addPlayerField(0, 7, 1);
                    chainStep = 0;
                    hint = new String(lookupText(181, textRows, 2));
                    break;
                case 6:
                    countdownTimers[0] = 4000;
                    // The levelTimes value is divided by 1000, so 45000 advances the slots by 45.
                    GameEngine.advanceSlots(levelTimes[currentPage] / 1000);
                    totalWinnings = totalWinnings + GameEngine.sumBanked();
                    GameEngine.castAiVotes();
                    hint = new String(lookupText(195, textRows, 2));
                    labelLines = new char[3][];
                    labelLines[0] = lookupText(altMoneyUnit ? 27 : 26, commandLabels, 0);
                    labelLines[1] = (new String(GameEngine.getPlayerField(0, 6) + "")).toCharArray();
                    labelLines[2] = roundEndQuips[randomInt(roundEndQuips.length)].toCharArray();
                    break;

                case 7:
                    countdownTimers[0] = 2000;
                    hint = new String(lookupText(182, textRows, 2));
                    break;
                case 8:
                    loadSprite(4, "/splitlong", false);
                    bannerSprite = new GameEngine(4, false, false);
                    bannerFrameCount = 0;
                    bannerFrame = 0;
                    break;
                case 9:
                case 15:
                {
                    String title;
                    if (screen != 15) {
                        screenLeftLabel = lookupText(198, textRows, 2);
                        title = new String(lookupText(196, textRows, 2));
                    } else {
                        screenLeftLabel = okLabel;
                        title = new String(lookupText(184, textRows, 2));
                    }
                    hintText = title;
                    hint = new String(lookupText(197, textRows, 2));
                    scoreDisplay = 0;
                    listStartY = 2;
                    listStartY = listStartY + drawTextBlock(null, 4, 2, gameTextWidth, false, hintText, noRows, true, -1);
                    listStartY = listStartY + 4;
                    listStartY = listStartY + drawValueRow(null, 4, 0, gameTextWidth, false, hint, (new StringBuffer()).append("").append(scoreDisplay).toString());
                    listStartY = listStartY + 2;
                    listStartY = listStartY + (font.getCharHeight(commandLabels[37][0]) + 2);
                    listEndY = screenHeight - font.getCharHeight(commandLabels[38][0]);
                    int score = 0;
                    if (screen == 15) {
                        resultsPhase = 2;
                        humanTurn = GameEngine.isPlayer(GameEngine.findBestSlot());
                        if (humanTurn) {
                            flags[1] = true;
                        }

                        itemIds = GameEngine.getMostVoted();
                        eliminatedSlot = -1;
                        if (!humanTurn) {
                            countdownTimers[0] = 2000;
                        }
                        rowCursor = 0;
                        score = GameEngine.sumBanked();
                    } else {
                        resultsPhase = 0;
                        humanTurn = true;
                        itemIds = GameEngine.reverseIndices();
                        rowCursor = itemIds.length - 1;
                    }
                    scoreBase = score;
                    listTop = rowCursor;
                    itemTotal = itemIds.length;
                    scoreDisplay = scoreBase;
                    // itemIds must not be empty: index 0 is measured here, and screen 9 starts at
                    // the last index. The check below drops at most one row.
                    statRowHeight = drawStatRow(null, 4, 0, gameTextWidth, false, itemIds[0], "NAME", 0, 0, 0);
                    int space = listEndY - listStartY;
                    pageSize = space / statRowHeight;
                    if (statRowHeight * pageSize + 2 * (pageSize - 1) > space) {
                        pageSize--;
                    }
                    listEndY = listStartY + (pageSize * (statRowHeight + 2) - 2);
                    currentItem = itemIds[rowCursor];
                    // In screen 9 the list starts one row (statRowHeight + 2) above listStartY; in
                    // screen 15 it starts at listStartY.
                    listSlideY = screen != 15 ? listStartY - (statRowHeight + 2) : listStartY;
                    // slotData is flat, with 9 ints per slot, so field 6 of slot 3 sits at 3 * 9 +
                    // 6 = 33. Field 0 indexes nameList, and field 2 feeds avatarIndex elsewhere.
                    rowBank = GameEngine.slotData[currentItem * 9 + 6];
                    break;
                }
                case 10:
                {
                    barrierTileX = 0;
                    offsetX = screenWidth >> 1;
                    countdownTimers[0] = 2000;
                    revealPhase = 1;
                    currentItem = 0;
                    screenLeftLabel = lookupText(GameEngine.isPlayer(GameEngine.slotOwners[currentItem]) ? 198 : 199, textRows, 2);
                    if (GameEngine.findBestSlot() == currentItem) {
                        hintText = new String(lookupText(200, textRows, 2));
                    } else if (GameEngine.findWorstSlot() == currentItem) {
                        hintText = new String(lookupText(201, textRows, 2));
                    }
                    avatarIndex = -1;
                    break;
                }
                case 11:
                {
                    countdownTimers[0] = 3000;
                    int[] leastFilled = GameEngine.getMostVoted();
                    String name = GameEngine.nameList[GameEngine.slotData[leastFilled[0] * 9 + 0]];
                    hint = new String(lookupText(202, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = name.toCharArray();
                    break;
                }
                case 12:
                    countdownTimers[0] = 3000;
                    hint = new String(lookupText(186, textRows, 2));
                    break;
                case 13:
                {
                    countdownTimers[0] = 500;
                    rowCursor = 0;
                    int[] leastFilled = GameEngine.getMostVoted();
                    focusedName = GameEngine.nameList[GameEngine.slotData[leastFilled[rowCursor] * 9 + 0]];
                    avatarIndex = GameEngine.slotData[leastFilled[rowCursor] * 9 + 2];
                    avatarFrame = GameEngine.revealOrder[0];
                    hintText = GameEngine.nameList[GameEngine.slotData[leastFilled[rowCursor] * 9 + 0]];
                    hint = aiOutQuips[randomInt(aiOutQuips.length)];
                    break;
                }
                case 14:
                    screenLeftLabel = okLabel;
                    hintText = new String(lookupText(184, textRows, 2));
                    hint = new String(lookupText(183, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = GameEngine.nameList[GameEngine.slotData[GameEngine.findBestSlot() * 9 + 0]].toCharArray();
                    break;
                case 16:
                    recordGameLost();
                    countdownTimers[0] = 500;
                    rowCursor = 0;
                    focusedName = GameEngine.nameList[playerNameIndex];
                    avatarIndex = playerAvatars[0];
                    avatarFrame = GameEngine.revealOrder[0];
                    hintText = new String(lookupText(188, textRows, 2));
                    hintLines = new char[1][];
                    hintLines[0] = GameEngine.nameList[playerNameIndex].toCharArray();
                    hint = playerOutQuips[randomInt(playerOutQuips.length)];
                    break;
                case 17:
                    gameLost = true;
                    screenLeftLabel = okLabel;
                    hintText = new String(lookupText(187, textRows, 2));
                    hint = new String(lookupText(186, textRows, 2));
                    break;
                case 19:
                {
                    hintText = new String(lookupText(42, commandLabels, 0));
                    hint = challengeTexts[currentChallenge];
                    hint = hint + "\n\n";
                    hint = hint + new String(lookupText(204, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = lookupText(altMoneyUnit ? 27 : 26, commandLabels, 0);
                    screenLeftLabel = okLabel;
                    rowCursor = -1;
                    countdownTimers[0] = 3000;
                    avatarIndex = GameEngine.slotData[2];
                    avatarFrame = GameEngine.altRevealOrder[0];
                    break;
                }
                case 20:
                {
                    hintText = new String(lookupText(42, commandLabels, 0));
                    hint = challengeTexts[currentChallenge];
                    hint = hint + "\n\n";
                    hint = hint + new String(lookupText(205, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = lookupText(altMoneyUnit ? 27 : 26, commandLabels, 0);
                    screenLeftLabel = okLabel;
                    rowCursor = -1;
                    avatarIndex = GameEngine.slotData[2];
                    avatarFrame = GameEngine.revealOrder[0];
                    countdownTimers[0] = 3000;
                    break;
                }
                }
                break;
            case 3:
                switch (screen) {

                case 0:
                    countdownTimers[0] = 3000;
                    hint = new String(lookupText(189, textRows, 2));
                    screenSoundPending = true;
                    break;
                case 1:
                {
                    countdownTimers[0] = 3000;
                    int countB = 0;
                    int countA = 0;
                    for (int i = 0; i < scoresA.length; i++) {
                        if (scoresA[i] > 0) {
                            countA++;
                        }
                    }

                    for (int i = 0; i < scoresB.length; i++) {
                        if (scoresB[i] > 0) {
                            countB++;
                        }
                    }

                    // Checks whether one side can no longer be caught, with the remaining turns
                    // counted down from 5. Example: pairIndex 2 and turnSlot 0 give remainingB 3 and
                    // remainingA 2. With countA 1 and countB 4, 1 + 2 < 4 sets finalWinner to 1. When
                    // turnSlot is 1, both remaining counts are one lower.
                    int remainingB = 5 - pairIndex;
                    int remainingA;
                    if (turnSlot == 0) {
                        remainingA = remainingB - 1;
                    } else {
                        remainingA = remainingB - 1;
                        remainingB--;
                    }
                    if (countA + remainingA < countB) {
                        finalWinner = 1;
                    }
                    if (countB + remainingB < countA) {
                        finalWinner = 0;
                    }
                    // Toggles turnSlot between 0 and 1. pairIndex advances only when turnSlot wraps
                    // back to 0, so it counts finished pairs, and cases 3 and 4 use it to index
                    // scoresA and scoresB.
                    if (turnSlot == 0) {
                        turnSlot = 1;
                    } else {
                        turnSlot = 0;
                        pairIndex++;
                    }
                    // Both label arrays get 2 empty rows when suddenDeath is set and 6 otherwise.
                    int sizeA = !suddenDeath ? 6 : 2;
                    labelsTopA = new char[sizeA][];
                    for (int i = 0; i < labelsTopA.length; i++) {
                        labelsTopA[i] = "".toCharArray();
                    }

                    int sizeB = suddenDeath ? 2 : 6;
                    labelsTopB = new char[sizeB][];
                    for (int i = 0; i < labelsTopB.length; i++) {
                        labelsTopB[i] = "".toCharArray();
                    }
                    break;
                }
                case 2:
                    GameEngine.tickPage();
                    humanTurn = GameEngine.isPlayer(turnSlot);
                    aiAnswerStage = 0;
                    if (!humanTurn) {
                        countdownTimers[0] = 3000;
                    }
                    focusedName = GameEngine.nameList[GameEngine.slotData[turnSlot * 9 + 0]];
                    selectedOption = 0;

                    showingQuestion = true;
                    choiceConfirmed = false;
                    break;
                case 3:
                {
                    countdownTimers[0] = 3000;
                    humanTurn = GameEngine.isPlayer(turnSlot);
                    if (humanTurn) {
                        recordCorrectAnswer();
                        screenSoundPending = true;
                    }
                    focusedName = GameEngine.nameList[GameEngine.slotData[turnSlot * 9 + 0]];
                    avatarIndex = GameEngine.slotData[turnSlot * 9 + 2];
                    avatarFrame = 1;
                    int scores[] = turnSlot != 0 ? scoresB : scoresA;
                    // A win stores 1 at the current tag. Case 4 stores -1, which the counting in
                    // case 1 ignores because it counts only positive entries.
                    scores[pairIndex] = 1;
                    hint = new String(lookupText(180, textRows, 2));
                    break;
                }
                case 4:
                {
                    countdownTimers[0] = 3000;
                    humanTurn = GameEngine.isPlayer(turnSlot);
                    if (humanTurn) {
                        recordWrongAnswer();
                        screenSoundPending = true;
                    }
                    focusedName = GameEngine.nameList[GameEngine.slotData[turnSlot * 9 + 0]];
                    avatarIndex = GameEngine.slotData[turnSlot * 9 + 2];
                    avatarFrame = 1;
                    int scores[] = turnSlot != 0 ? scoresB : scoresA;
                    scores[pairIndex] = -1;
                    hint = new String(lookupText(181, textRows, 2));
                    break;
                }

                case 5:
                    savedPage = 0;
                    recordGameLost();
                    gameLost = true;
                    countdownTimers[0] = 3000;
                    hintText = new String(lookupText(187, textRows, 2));
                    hint = new String(lookupText(203, textRows, 2));
                    break;
                case 6:
                    screenLeftLabel = okLabel;
                    rowCursor = 0;
                    focusedName = GameEngine.nameList[GameEngine.slotData[0]];
                    avatarIndex = GameEngine.slotData[2];
                    avatarFrame = GameEngine.revealOrder[0];

                    hintText = new String(lookupText(187, textRows, 2));
                    hint = new String(lookupText(192, textRows, 2));
                    countdownTimers[0] = 500;
                    break;
                case 7:
                {
                    savedPage = 0;
                    countdownTimers[0] = 500;
                    screenLeftLabel = okLabel;
                    rowCursor = 0;
                    focusedName = GameEngine.nameList[GameEngine.slotData[finalWinner * 9 + 0]];
                    avatarIndex = GameEngine.slotData[finalWinner * 9 + 2];
                    avatarFrame = GameEngine.altRevealOrder[0];
                    hintText = new String(lookupText(190, textRows, 2));
                    hint = new String(lookupText(191, textRows, 2));
                    labelLines = new char[4][];
                    labelLines[0] = lookupText(!altMoneyUnit ? 26 : 27, commandLabels, 0);
                    // Shows the amount gained this round; totalWinnings 120 with winningsAtStart 80
                    // shows 40, while labelLines[3] shows the full 120.
                    labelLines[1] = Integer.toString(totalWinnings - winningsAtStart).toCharArray();
                    labelLines[2] = labelLines[0];
                    labelLines[3] = Integer.toString(totalWinnings).toCharArray();
                    int total = totalWinnings;
                    if (challengeMode) {
                        int target = challengeTargets[currentChallenge];
                        int nextScene;
                        // Goes through queuedScreen, so the next setScreen call opens 20 when a
                        // positive target is not yet reached, and 19 otherwise. A target of 0 or
                        // less always leads to 19.
                        if (target > 0 && total < target) {
                            nextScene = 20;
                        } else {
                            // unlockedChallenges grows by one only when currentChallenge equals it and it
                            // does not exceed challengeCount.
                            if (currentChallenge == unlockedChallenges && unlockedChallenges <= challengeCount) {
                                unlockedChallenges++;
                            }
                            nextScene = 19;
                        }
                        queuedScreen = nextScene;
                    }
                    int bonusBit = GameEngine.slotData[finalWinner * 9 + 2];
                    if (!challengeMode) {
                        int gained = totalWinnings - winningsAtStart;
                        // scoreCounters[6] keeps the largest single gain. scoreCounters[1] counts
                        // the times this point is reached outside challenge mode.
                        if (gained > scoreCounters[6]) {
                            scoreCounters[6] = gained;
                        }
                        scoreCounters[1]++;
                        // Each result sets the bit named by field 2 of the finalWinner slot; a value of
                        // 3 adds 8. 1023 means bits 0 through 9 are all set. Java masks the shift
                        // count to five bits, so values of 32 and above land on low bits again.
                        wonAvatarBits = wonAvatarBits | 1 << bonusBit;
                        if (wonAvatarBits == 1023) {
                            flags[4] = true;
                        }
                        applyFlagBonuses();
                    }
                    break;
                }
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }


        // Runs after the screen-specific setup and can override its hint, view and command for the
        // negative screens. offlineMode bypasses it entirely.
        if (isOnlineBuild() && !offlineMode) {
            switch (screen) {
            default:
                break;
            case -4:
            case -3:
                String dialogText;
                if (screen == -4) {
                    dialogText = new String(commandLabels[60]);
                } else if (inputText == null) {
                    dialogText = new String(commandLabels[62]);
                } else {
                    dialogText = new String(inputText);
                }
                hint = dialogText;
                listTop = 0;
                // Shift binds looser than addition, so this is screenHeight minus 2 * (header +
                // 2). With height 160 and header 10, that leaves 160 - 24 = 136 pixels.
                int maxHeight = screenHeight - (font.getCharHeight(commandLabels[37][0]) + 2 << 1);
                // Only the number of wrapped rows is kept; the text is wrapped at gameTextWidth - 12.
                itemTotal = buildRows(font, hint.toCharArray(), gameTextWidth - 12, noRows).length;
                // Each row takes getLineHeight() + 3 pixels, the last row without its 3-pixel gap,
                // plus 12 of padding. For example, 4 rows at line height 10 need 4 * 13 - 3 + 12 =
                // 61.
                int neededHeight = itemTotal * (font.getLineHeight() + 3) - 3 + 12;
                int visibleRows;
                // Both branches parse as (screenHeight - x) >> 1, which centres the box
                // vertically. Text that overflows gets the full usable height, and pageSize
                // becomes the number of whole rows that fit in it.
                if (neededHeight > maxHeight) {
                    listStartY = screenHeight - maxHeight >> 1;
                    listEndY = listStartY + maxHeight;
                    visibleRows = maxHeight / (font.getLineHeight() + 3);
                } else {
                    listStartY = screenHeight - neededHeight >> 1;
                    listEndY = listStartY + neededHeight;
                    visibleRows = itemTotal;
                }
                pageSize = visibleRows;
                screenLeftLabel = okLabel;
                screenRightLabel = null;
                break;

            case -2:
                hint = new String(commandLabels[58]);
                labelLines = buildSpinner(true);
                screenRightLabel = waitCancelLabel;
                int score = totalWinnings;
                StringBuffer buffer = new StringBuffer();
                buffer.append(scoreCounters[1]);
                buffer.append('/');
                buffer.append(scoreCounters[2]);
                buffer.append('/');
                buffer.append(scoreCounters[3]);
                buffer.append('/');
                buffer.append(scoreCounters[4]);
                buffer.append('/');
                buffer.append(scoreCounters[5]);
                buffer.append('/');
                buffer.append(scoreCounters[6]);
                buffer.append('/');
                buffer.append(unlockedChallenges);
                buffer.append('/');
                buffer.append(getInstance().getPlayerAvatar());
                buffer.append('/');
                buffer.append(currentPage);
                // details lists scoreCounters 1 to 6, unlockedChallenges, the player avatar and
                // currentPage, followed by every wrongQuestionIds entry, all separated by '/'.
                // Example: 2/0/1/0/0/40/3/7/1/5/9.
                for (int n = 0; n < wrongQuestionIds.length; n++) {
                    buffer.append('/');
                    buffer.append(wrongQuestionIds[n]);
                }

                String details = buffer.toString();
                // pendingScore -1 means no command is stored, so the score and details are recorded
                // and queued. Otherwise the stored command and argument are sent again, and the
                // score is kept in queuedScore.
                if (pendingScore == -1) {
                    setPendingCommand(score, details);
                    commandSink.queueAddScore(score, "", details, parentScreen);
                } else {
                    queuedScore = score;
                    queuedDetails = details;
                    commandSink.queueAddScore(pendingScore, "", pendingDetails, parentScreen);
                }

                countdownTimers[0] = 60000;
                break;

            case -1:
                String carrier = getCarrierCode();
                if (carrier.equals("IPC")) {
                    hint = new String(commandLabels[63]);
                    screenLeftLabel = yesLabel;
                    screenRightLabel = noLabel;
                }
                break;
            }

        }
        // Takes a snapshot of the final view and command after every override above, including
        // those made by a nested setScreen call.
        leftSoftLabel = screenLeftLabel;
        rightSoftLabel = screenRightLabel;
    }
    public static short[] timeLimits;
    public static int lozengeHeight;

    public final void run() {
        this.initTiming();
        this.lastFrameMs = System.currentTimeMillis();
        int frameTick = 0;
        long fpsStart = System.currentTimeMillis();
        while (this.running) {
            // Pending debug key code
            if (this.matchIndex != -1) {
                // Indices 0 and 1 toggle overlay lines by position alone. Any other index is
                // looked up in debugCodes and acted on by its text.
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
                        String key = (String)this.debugCodes.elementAt(this.matchIndex);
                        if (key.equals("#3000")) {
                            this.onlineNickname = null;
                            this.saveProgress(-1);
                        }
                        if (key.equals("#0767")) break;
                        if (key.equals("#0363")) {
                            // Zeroing the round clock makes the round-over branch run on the next
                            // frame.
                            this.countdownTimers[1] = 0;
                        }
                        if (key.equals("#8463")) {
                            // Adds 900000 ms, 15 minutes, to the round clock.
                            this.countdownTimers[1] = this.countdownTimers[1] + 900000;
                        }
                        if (key.equals("#4327")) {
                            showMemoryInfo = !showMemoryInfo ? true : false;
                        }
                        if (key.equals("#7336")) {
                            this.setPage(currentPage);
                        }
                        if (key.equals("#2663")) {
                            bankTopRequested = true;
                        }
                        if (key.equals("#7425")) {
                            // Turning entry on starts it at stage 1. Both accumulated numbers are
                            // cleared either way.
                            debugNumberEntry = !debugNumberEntry ? true : false;
                            if (debugNumberEntry) {
                                inputStage = 1;
                            }
                            numberBuffer = 0;
                            numberValue = 0;
                        }
                        if (key.equals("#7378")) {
                            helpVisible = helpVisible ? false : true;
                        }
                        if (key.equals("#7469")) {
                            showQuestionInfo = !showQuestionInfo ? true : false;
                        }
                        if (key.equals("#5669")) {
                            debugMode = debugMode ? false : true;
                        }
                        if (key.equals("#0843")) {
                            extraOption = !extraOption ? true : false;
                        }
                        if (!key.equals("#6736")) break;
                        // unlockedChallenges becomes the number of entries read from params.bin into
                        // the per-challenge tables.
                        unlockedChallenges = challengeCount;
                        break;
                }
                // Cleared so each pending code acts only once.
                this.matchIndex = -1;
            }
            // After the 23 entries are copied into keySnapshot, an entry of 3 or 7 is cleared
            // and any other non-zero entry gains bit 4. The snapshot therefore shows a value with
            // bit 4 clear only on the first frame it is seen. For example, a state written as 1
            // shows once as 1 and then as 5 on every later frame until a new value is written. Any
            // writer of keyStates must also hold keyLock, or a change made between the copy
            // and this rewrite is lost.
            synchronized (this.keyLock) {
                System.arraycopy(this.keyStates, 0, this.keySnapshot, 0, 23);
                for (int i = 0; i < 23; ++i) {
                    if (this.keyStates[i] == 7 || this.keyStates[i] == 3) {
                        this.keyStates[i] = 0;
                        continue;
                    }
                    if (this.keyStates[i] == 0) continue;
                    this.keyStates[i] = this.keyStates[i] | 4;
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
                if (this.pendingLoadSteps > 0) {
                    // At least one queued step always runs per frame, however long it takes.
                    // Further steps run only while less than 100 ms have passed since this point.
                    long batchStart = System.currentTimeMillis();
                    while (true) {
                        boolean loaded = true;
                        int step = this.loadQueue[this.loadQueueHead];
                        // A collection is requested before every step, since each step may
                        // allocate images, sounds or large tables.
                        System.gc();
                        switch (step) {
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
                                this.cursorDataTop = -1;
                                this.cursorData = new short[40];
                                this.playerName = new char[0];
                                this.setSoundEnabled(false);
                                this.addDebugCode("#3000");
                                this.addDebugCode("#0363");
                                this.addDebugCode("#8463");
                                this.addDebugCode("#4327");
                                this.addDebugCode("#7336");
                                this.addDebugCode("#2663");
                                this.addDebugCode("#0767");
                                this.addDebugCode("#7425");
                                this.addDebugCode("#7378");
                                this.addDebugCode("#7469");
                                this.addDebugCode("#5669");
                                this.addDebugCode("#0843");
                                this.addDebugCode("#6736");
                                this.setPendingCommand(-1, "");
                                this.queuedScore = -1;
                                this.setLanguage(-1);
                                this.initKeyMap();
                                this.bufferLimit = 6;
                                this.font = new GameEngine(72, false);
                                this.highScoreNames = new char[10][];
                                this.highScoreValues = new int[10];
                                // highScoreNames was just allocated, so every entry is null and filledCount
                                // ends at 0. The ten default entries below are then inserted through
                                // insertSorted.
                                int filledCount = 0;
                                while (filledCount < 10) {
                                    if (this.highScoreNames[filledCount] == null) break;
                                    ++filledCount;
                                }
                                if (filledCount != 0) break;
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
                                if (step == 2) {
                                    this.timer = 10;
                                    break;
                                }
                                this.menuTexts = this.loadStrings(1);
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
                                this.playingSound = -1;
                                this.playingPriority = 0;
                                this.soundLock = new Object();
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
                                phaseSwitch : switch (phase) {
                                    case 0: {
                                        break;
                                    }
                                    case 1: {
                                        this.textRows = this.loadStrings(2);
                                        break;
                                    }
                                    case 2: {
                                        this.gameTextWidth = this.screenWidth - 8;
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
                                        maxItemHeight = 0;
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
                                            this.cellCount = this.screenWidth / maxItemWidth;
                                            if (this.screenWidth % maxItemWidth != 0) {
                                                ++this.cellCount;
                                            }
                                            // Shift binds looser than subtraction, so this is half
                                            // the spare width plus 8: (240 - 50) >> 1 is 95,
                                            // giving 103.
                                            cellPadding = (this.screenWidth - maxItemWidth >> 1) + 8;
                                            gameLost = false;
                                            // Height left above the bottom bar: the screen height
                                            // less the font height, 5 pixels and the lozenge
                                            // height. lozengeHeight is set by step 13 and font by
                                            // step 1, so both must run before this phase. For
                                            // example, 320 - (16 + 5 + 20) leaves 279.
                                            this.chainBottomY = this.screenHeight - (this.font.getLineHeight() + 5 + lozengeHeight);
                                            this.rowYs = new int[chainLength];
                                            // Rows are spread bottom-up in equal steps, and
                                            // chainLength from params.bin must be above 0. With 279
                                            // from above, 5 items and a 20-pixel lozenge, rowStep
                                            // is 53 and the rows sit at 254, 201, 148, 95 and 42.
                                            int rowStep = (this.chainBottomY - 10) / chainLength;
                                            int pos = this.chainBottomY - (5 + lozengeHeight);
                                            int row = 0;
                                            while (row < chainLength) {
                                                this.rowYs[row] = pos;
                                                ++row;
                                                pos -= rowStep;
                                            }
                                            // Only the first page counts a new game (except in
                                            // challenge mode), clears flags 0 to 13 and sets the
                                            // milestone flags. The thresholds are cumulative, so a
                                            // count of 60 sets flags 6, 7 and 8.
                                            if (currentPage == 0) {
                                                if (!challengeMode) {
                                                    scoreCounters[0]++;
                                                }
                                                winningsAtStart = totalWinnings;
                                                for (int i = 0; i < 14; ++i) {
                                                    flags[i] = false;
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
                                                if (this.playerName != null && this.playerName.length != 0) {
                                                    GameEngine.nameList[playerNameIndex] = new String(this.playerName);
                                                }
                                                // activeSlots needs at least optionCount entries.
                                                // Option i gets slot i, with name index playerNameIndex +
                                                // i.
                                                for (int i = 0; i < optionCount; ++i) {
                                                    this.activeSlots[i] = true;
                                                    GameEngine.assignPlayer(i, i, playerNameIndex + i, i);
                                                    GameEngine.updatePlayer(i, 0, 0, 0, -1);
                                                }
                                                if (!this.bannerShown) {
                                                    GameEngine.shuffleSlots();
                                                    currentPage++;
                                                }
                                            }
                                            this.setPage(currentPage);
                                            break phaseSwitch;
                                        }
                                        // Each sprite is built only once. Later passes just reset
                                        // its four-entry frameMap of 0, 3, 1, 2 with frameCursor
                                        // at 1. maxItemWidth and maxItemHeight track the widest and
                                        // tallest avatar.
                                        if (this.iconSprites[index] == null) {
                                            this.loadSprite(5 + index, GameEngine.avatarPaths[index], false, 55, 0);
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
                                        if (this.iconSprites[index].getHeight() <= maxItemHeight) break;
                                        maxItemHeight = this.iconSprites[index].getHeight();
                                        break;
                                    }
                                }
                                loadStep = phase + 1;
                                break;
                            }
                            case 6: {
                                // The request queue is created once. Setting offlineMode makes every
                                // isOnlineBuild() && !offlineMode test below take the offline path.
                                if (this.commandSink == null) {
                                    this.commandSink = new RequestQueue();
                                }
                                this.offlineMode = true;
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
                                        int i;
                                        if (this.extendedSave) {
                                            this.playerName = dis.readUTF().toCharArray();
                                            // These two fields exist in the record only when
                                            // isOnlineBuild() held at the time it was written. If the
                                            // answer differs now, every later read is misaligned.
                                            if (this.isOnlineBuild()) {
                                                this.onlineNickname = dis.readUTF().toCharArray();
                                                this.setPendingCommand(dis.readInt(), dis.readUTF());
                                            }
                                            getInstance().playerAvatars[0] = dis.readByte();
                                            savedPage = dis.readInt();
                                            unlockedChallenges = dis.readByte();
                                            totalWinnings = dis.readInt();
                                            winningsAtStart = dis.readInt();
                                            wonAvatarBits = dis.readInt();
                                            lastAvatarChoice = dis.readInt();
                                            // 7 counters and 28 flags are read, so scoreCounters
                                            // and flags must be at least that long.
                                            for (i = 0; i < 7; ++i) {
                                                scoreCounters[i] = dis.readInt();
                                            }
                                            for (i = 0; i < 28; ++i) {
                                                flags[i] = dis.readBoolean();
                                            }
                                            short flagCount = dis.readShort();
                                            // pageFlags is allocated only when still null. If an
                                            // existing array has a different length, the stored
                                            // bytes are still read and dropped so the stream stays
                                            // aligned.
                                            if (GameEngine.pageFlags == null) {
                                                GameEngine.pageFlags = new byte[flagCount];
                                            }
                                            for (i = 0; i < flagCount; ++i) {
                                                byte pageFlag = dis.readByte();
                                                if (GameEngine.pageFlags.length != flagCount) continue;
                                                GameEngine.pageFlags[i] = pageFlag;
                                            }
                                            // The trailing block is optional, so a record that
                                            // ends here still loads.
                                            if (dis.available() > 0) {
                                                GameEngine.slotTotal = dis.readInt();
                                                // Each count in this block is one signed byte, so
                                                // these tables hold at most 127 entries.
                                                GameEngine.probTable = new byte[dis.readByte()][];
                                                for (i = 0; i < GameEngine.probTable.length; ++i) {
                                                    byte len = dis.readByte();
                                                    GameEngine.probTable[i] = new byte[len];
                                                    int j = 0;
                                                    while (j < len) {
                                                        GameEngine.probTable[i][j] = dis.readByte();
                                                        ++j;
                                                    }
                                                }
                                                GameEngine.slotOwners = new byte[dis.readByte()];
                                                for (i = 0; i < GameEngine.slotOwners.length; ++i) {
                                                    GameEngine.slotOwners[i] = dis.readByte();
                                                }
                                                GameEngine.slotData = new int[dis.readByte()];
                                                for (i = 0; i < GameEngine.slotData.length; ++i) {
                                                    GameEngine.slotData[i] = dis.readInt();
                                                }
                                                // One short is read per element of the existing
                                                // wrongQuestionIds, so that array must already have the
                                                // length the record was written with.
                                                for (i = 0; i < wrongQuestionIds.length; ++i) {
                                                    wrongQuestionIds[i] = dis.readShort();
                                                }
                                                wrongQuestionPos = dis.readInt();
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
                                // Record "b" holds the focus flag, the language and altMoneyUnit, read
                                // only when extendedSave is set. As with record "a", read errors
                                // are ignored and canSave is set either way.
                                byte[] data = this.readRecord("b");
                                if (data != null) {
                                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                    DataInputStream dis = new DataInputStream(bais);
                                    try {
                                        if (this.extendedSave) {
                                            this.setSoundEnabled(dis.readBoolean());
                                            this.setLanguage(dis.readInt());
                                            altMoneyUnit = dis.readBoolean();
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
                                this.okLabel = this.lookupText(30, this.commandLabels, 0);
                                this.backKeyLabel = this.lookupText(34, this.commandLabels, 0);
                                this.confirmLabel = this.lookupText(30, this.commandLabels, 0);
                                this.confirmCommand = this.confirmLabel; // OK on the rating result screens 36/37
                                this.yesLabel = this.lookupText(30, this.commandLabels, 0);
                                this.noLabel = this.lookupText(31, this.commandLabels, 0);
                                this.exitLabel = this.lookupText(31, this.commandLabels, 0);
                                this.menuLabel = this.lookupText(35, this.commandLabels, 0);
                                this.clearLabel = this.lookupText(32, this.commandLabels, 0);
                                this.selectLabel = this.lookupText(30, this.commandLabels, 0);
                                this.waitCancelLabel = this.lookupText(31, this.commandLabels, 0);
                                this.upArrowLabel = this.lookupText(37, this.commandLabels, 0);
                                this.downArrowLabel = this.lookupText(38, this.commandLabels, 0);
                                break;
                            }
                            case 10: {
                                GameEngine.loadFontFile(new int[]{72}, "/PROPORTIONAL_PLAIN_LARGE");
                                this.debugFont = new GameEngine(72, false);
                                break;
                            }
                            case 11: {
                                GameEngine.loadQuestionPack("/qp");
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
                                    GameEngine.initialSlotCount = dis.readByte();
                                    byte scenes = dis.readByte();
                                    // Index 0 of each per-scene table is a fixed leading entry:
                                    // kind 0, no time limit, marked in votePages. The file fills
                                    // indices 1 to scenes, so each table is one longer than the
                                    // count.
                                    levelKinds = new byte[scenes + 1];
                                    levelTimes = new int[scenes + 1];
                                    votePages = new boolean[scenes + 1];
                                    levelDone = new boolean[scenes + 1];
                                    levelKinds[0] = 0;
                                    levelTimes[0] = -1;
                                    votePages[0] = true;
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
                                        votePages[j + 1] = dis.readBoolean();
                                    }
                                    chainLength = dis.readByte();
                                    byte rows = dis.readByte();
                                    // chainValues holds rows × chainLength ints in file order.
                                    chainValues = new int[rows * chainLength];
                                    GameEngine.probTable = new byte[rows][];
                                    for (j = 0; j < rows * chainLength; ++j) {
                                        chainValues[j] = dis.readInt();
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
                                    // option, numbered from 1, and playerNameIndex is left on the first
                                    // of these. optionCount must already be set when this step
                                    // runs.
                                    GameEngine.nameList = new String[nameCount + optionCount];
                                    for (j = 0; j < nameCount; ++j) {
                                        GameEngine.nameList[j] = dis.readUTF();
                                    }
                                    for (j = 0; j < optionCount; ++j) {
                                        GameEngine.nameList[nameCount + j] = new StringBuffer().append("PLAYER ").append(j + 1).toString();
                                    }
                                    playerNameIndex = nameCount;
                                    if (this.playerName != null && this.playerName.length != 0) {
                                        // A saved edited name replaces the first player's default,
                                        // cut by trimChars to 6 characters, the same as
                                        // bufferLimit for name entry.
                                        GameEngine.nameList[playerNameIndex] = new String(trimChars(this.playerName, 6));
                                    }
                                    byte groupCount = dis.readByte();
                                    GameEngine.avatarProfiles = new byte[groupCount];
                                    for (j = 0; j < groupCount; ++j) {
                                        GameEngine.avatarProfiles[j] = dis.readByte();
                                    }
                                    byte kindCount = dis.readByte();
                                    GameEngine.avatarVoteTypes = new byte[kindCount];
                                    for (j = 0; j < kindCount; ++j) {
                                        GameEngine.avatarVoteTypes[j] = dis.readByte();
                                    }
                                    // The four label lists use an unsigned count byte, so each may
                                    // hold up to 255 strings, unlike the signed counts above.
                                    int size = dis.readByte() & 0xFF;
                                    aiOutQuips = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        aiOutQuips[j] = dis.readUTF();
                                    }
                                    size = dis.readByte() & 0xFF;
                                    roundEndQuips = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        roundEndQuips[j] = dis.readUTF();
                                    }
                                    size = dis.readByte() & 0xFF;
                                    voteQuips = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        voteQuips[j] = dis.readUTF();
                                    }
                                    size = dis.readByte() & 0xFF;
                                    playerOutQuips = new String[size];
                                    for (j = 0; j < size; ++j) {
                                        playerOutQuips[j] = dis.readUTF();
                                    }
                                    challengeCount = dis.readByte();
                                    // All eight per-entry arrays take challengeCount as their length
                                    // and are filled in one interleaved pass. With a count of 0
                                    // they are left as they were.
                                    if (challengeCount != 0) {
                                        timeLimits = new short[challengeCount];
                                        challengeGoalPages = new short[challengeCount];
                                        challengeTargets = new int[challengeCount];
                                        challengeQuestionLimits = new byte[challengeCount];
                                        challengeTexts = new String[challengeCount];
                                        challengeWrongAllowed = new boolean[challengeCount];
                                        challengePassOnTarget = new boolean[challengeCount];
                                        challengeFailBelowTarget = new boolean[challengeCount];
                                        for (j = 0; j < challengeCount; ++j) {
                                            timeLimits[j] = dis.readShort();
                                            challengeGoalPages[j] = dis.readShort();
                                            challengeTargets[j] = dis.readInt();
                                            challengeQuestionLimits[j] = dis.readByte();
                                            challengeWrongAllowed[j] = dis.readBoolean();
                                            challengePassOnTarget[j] = dis.readBoolean();
                                            challengeFailBelowTarget[j] = dis.readBoolean();
                                            challengeTexts[j] = dis.readUTF();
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
                                // markButtonWidth on frame 4. The layout phase of step 5 reads
                                // lozengeHeight, so this step must come earlier in the queue.
                                this.loadSprite(2, "/buttons", false);
                                buttonSprites = new GameEngine(2, false, false);
                                buttonSprites.visible = true;
                                this.loadSprite(1, "/lozenges", false);
                                lozengeSprite = new GameEngine(1, false, false);
                                lozengeSprite.visible = true;
                                lozengeSprite.frameCursor = 0;
                                lozengeWidth = lozengeSprite.getWidth();
                                lozengeHeight = lozengeSprite.getHeight();
                                lozengeSprite.frameCursor = 2;
                                lozengeSprite.frameCursor = 4;
                                markButtonWidth = lozengeSprite.getWidth();
                                break;
                            }
                            default:
                                break;
                        }
                        if (!loaded) {
                            throw new IllegalArgumentException(new StringBuffer().append("Unable to load event id = ").append(this.loadQueue[this.loadQueueHead]).toString());
                        }
                        // loadQueue is a ring read from loadQueueHead, and pendingLoadSteps counts the
                        // entries still to run. Once the count reaches 0 the queue is dropped, so
                        // new work needs a freshly allocated queue.
                        this.loadQueueHead = (this.loadQueueHead + 1) % this.loadQueue.length;
                        --this.pendingLoadSteps;
                        if (this.pendingLoadSteps <= 0) {
                            this.pendingLoadSteps = 0;
                            this.loadQueue = null;
                            break;
                        }
                        if (System.currentTimeMillis() - batchStart < 100) continue;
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
                        this.leftSoftLabel = null;
                        this.rightSoftLabel = null;
                        // Loading counts as finished only when getLoadProgress() returns -4096;
                        // until then the scene stays put.
                        if (this.getLoadProgress() != -4096) break;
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
                        if ((this.activeMenu.getState() != -2 && this.activeMenu.getState() != -11 && this.activeMenu.getState() != -9) && this.cursorDataTop != -1) {
                            // Each control takes 8 shorts of cursorData, so the 40 shorts
                            // allocated in step 1 fit 5 controls. A cursorDataTop of -1 means no
                            // control has focus. Offset 5 always receives the value from before a
                            // change, and offsets 6 and 7 hold the orientation and wrap flags.
                            int sliderBase = this.cursorDataTop * 8;
                            boolean isHorizontal = this.cursorData[sliderBase + 6] == 1;
                            int currentValue = this.cursorData[sliderBase + 0];
                            int minValue = this.cursorData[sliderBase + 2];
                            int maxValue = this.cursorData[sliderBase + 4];
                            int stepValue = this.cursorData[sliderBase + 1];
                            boolean allowWrap = this.cursorData[sliderBase + 7] == 1;
                            int flag = isHorizontal ? 18 : 16;
                            if (!this.isKeyHit(flag)) {
                                flag = isHorizontal ? 17 : 15;
                                if (this.isKeyHit(flag)) {
                                    int newValue = Math.max(currentValue - 1, 0);
                                    this.cursorData[sliderBase + 5] = (short)currentValue;
                                    this.cursorData[sliderBase + 0] = (short)newValue;
                                } else if (allowWrap && this.isKeyHit(14)) {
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
                                if (this.activeMenu.getState() != -4 && this.activeMenu.getState() != -5 && this.isKeyHit(16)) {
                                    this.activeMenu.stepForward();
                                } else if (this.activeMenu.getState() != -4 && this.activeMenu.getState() != -5 && this.isKeyHit(15)) {
                                    this.activeMenu.stepBack();
                                }
                            } else if (this.isKeyHit(15)) {
                                this.focusNicknameField();
                            } else if (this.isKeyHit(16)) {
                                this.focusPinField();
                            } else if (this.isKeyHit(17)) {
                                this.deletePinChar();
                            } else {
                                // Input flag i types digits[i]. A character is appended only while
                                // blankText is shorter than inputLimit, but restoreState runs for
                                // every digit pressed, even when the text is full. Each append
                                // builds an array one character longer.
                                for (int i = 0; i < this.digits.length; ++i) {
                                    if (!this.isKeyHit(0 + i)) continue;
                                    char ch = this.digits[i];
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
                        // and command remembered from the previous frame. For those, getCommandAction
                        // returns -2 to move on, -1 to pass the target to handleAction, and any
                        // other value is a state to enter.
                        if (!this.isKeyHit(14)) {
                            if (!this.isKeyHit(21)) {
                                if (this.isKeyHit(22)) {
                                    Object target = this.rightSoftLabel;
                                    if (target != null) {
                                        int idx = this.activeMenu.getCommandAction(target);
                                        if (idx != -2) {
                                            if (idx != -1) {
                                                this.enterState(idx);
                                            } else {
                                                this.handleAction(this.activeMenu, this.currentMenuState, target);
                                            }
                                        } else {
                                            this.selectMenuItem();
                                        }
                                    }
                                }
                            } else {
                                Object target = this.leftSoftLabel;
                                if (target != null) {
                                    int idx = this.activeMenu.getCommandAction(target);
                                    if (idx != -2) {
                                        if (idx == -1) {
                                            this.handleAction(this.activeMenu, this.currentMenuState, target);
                                        } else {
                                            this.enterState(idx);
                                        }
                                    } else {
                                        this.selectMenuItem();
                                    }
                                }
                            }
                        } else {
                            this.selectMenuItem();
                        }
                        // Two independent timers run from slot 0 of the active menu: entry 5
                        // drives the deadline action and entry 6 the repeating action, and -1
                        // disables either. Each resets when it fires, even outside scene 5, where
                        // the action itself is skipped.
                        this.deadline += dt;
                        this.elapsedMs += dt;
                        int delay = ((int[])this.activeMenu.getSlot(0))[5];
                        if (delay != -1 && this.deadline >= delay) {
                            int sid = this.currentMenuState;
                            if (this.getCurrentScene() == 5) {
                                switch (sid) {
                                    case 3: {
                                        if (!this.isConnected()) {
                                            this.enterState(5);
                                            break;
                                        }
                                        challengeMode = false;
                                        this.replaceState(9);
                                        break;
                                    }
                                    case 4: {
                                        this.enterState(3);
                                        break;
                                    }
                                    default: {
                                        if (this.isOnlineBuild() && sid == 27) {
                                            this.resetMenu();
                                            switch (this.replyState) {
                                                case 39: {
                                                    this.showEntriesError();
                                                    break;
                                                }
                                                case 3: {
                                                    this.showRecommendError();
                                                    break;
                                                }
                                                case 28: {
                                                    this.showNicknameError(-1);
                                                    break;
                                                }
                                                case 30:
                                                case 31: {
                                                    this.showRegisterError(null, -1);
                                                    break;
                                                }
                                                case 35: {
                                                    this.showRateError();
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
                        if (delay == -1 || this.elapsedMs < delay) break;
                        this.elapsedMs = 0L;
                        int sid = this.currentMenuState;
                        if (this.getCurrentScene() != 5) break;
                        switch (sid) {
                            case 4:
                            case 3: {
                                // Flips pressKeyVisible on every period and rebuilds the screen with the
                                // new value.
                                this.pressKeyVisible = this.pressKeyVisible ? false : true;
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
                                        if (this.isOnlineBuild()) {
                                            if (this.getNickname(false) == null || this.getNickname(false).length == 0) {
                                                this.awaitReply(28, 33);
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
                        switch (this.inGameMode) {
                            case 1: {
                                // handled records whether the page logic handled the current gameScreen.
                                // When it did not, the online result screens below handle it.
                                boolean handled = true;
                                if (!pauseAfterLoad) {
                                    if (this.isKeyHit(22) && (levelKinds[currentPage] != 0 || gameScreen != 2) && gameScreen >= 0) {
                                        this.openPauseMenu();
                                        break;
                                    }
                                    // Debug number entry
                                    if (debugNumberEntry && inputStage != 0) {
                                        // Flag 11 moves to the next stage and wraps from 4 to 0.
                                        // Stage 1 moves on to 2 by itself on the next frame.
                                        if (this.isKeyHit(11)) {
                                            ++inputStage;
                                            if (inputStage == 4) {
                                                inputStage = 0;
                                            }
                                        }
                                        int digit = -1;
                                        boolean flipSign = false;
                                        if (this.isKeyHit(10)) {
                                            flipSign = true;
                                        }
                                        // Later checks overwrite earlier ones, so if several digit
                                        // flags are set in one frame the highest digit wins.
                                        if (this.isKeyHit(0)) {
                                            digit = 0;
                                        }
                                        if (this.isKeyHit(1)) {
                                            digit = 1;
                                        }
                                        if (this.isKeyHit(2)) {
                                            digit = 2;
                                        }
                                        if (this.isKeyHit(3)) {
                                            digit = 3;
                                        }
                                        if (this.isKeyHit(4)) {
                                            digit = 4;
                                        }
                                        if (this.isKeyHit(5)) {
                                            digit = 5;
                                        }
                                        if (this.isKeyHit(6)) {
                                            digit = 6;
                                        }
                                        if (this.isKeyHit(7)) {
                                            digit = 7;
                                        }
                                        if (this.isKeyHit(8)) {
                                            digit = 8;
                                        }
                                        if (this.isKeyHit(9)) {
                                            digit = 9;
                                        }
                                        switch (inputStage) {
                                            case 2: {
                                                if (digit != -1) {
                                                    // Stage 2 builds a decimal number: 4 then 2 gives
                                                    // 42.
                                                    numberBuffer = numberBuffer * 10 + digit;
                                                }
                                                break;
                                            }
                                            case 3: {
                                                if (digit != -1) {
                                                    // Stage 3 keeps the sign while appending digits, so
                                                    // -5 followed by 3 gives -53. Flag 10 flips the sign
                                                    // after the digit is added.
                                                    numberValue = numberValue < 0L ? -(-numberValue * 10 + (long)digit) : numberValue * 10 + (long)digit;
                                                }
                                                if (!flipSign) break;
                                                numberValue = -numberValue;
                                                break;
                                            }
                                            default: {
                                                if (inputStage == 0) break;
                                                ++inputStage;
                                            }
                                        }
                                    }
                                    // countdownTimers holds three millisecond countdowns. A value of
                                    // -1 means stopped and is skipped. A running value is lowered
                                    // by the frame time and held at 0. The code below polls for
                                    // exactly 0 and then writes -1 or a new duration, so each
                                    // expiry is acted on once. Index 1 is the round clock; a level
                                    // time of -1 from params.bin leaves it at -1, so that round
                                    // never runs out.
                                    for (int i = 0; i < 3; ++i) {
                                        if (this.countdownTimers[i] != -1) {
                                            this.countdownTimers[i] = this.countdownTimers[i] - dt;
                                            if (this.countdownTimers[i] < 0) {
                                                this.countdownTimers[i] = 0;
                                            }
                                        }
                                    }
                                    // Game screens 21 and 18 bypass the page logic and only scroll the
                                    // list.
                                    if (gameScreen != 21) {
                                        if (gameScreen != 18) {
                                            switch (levelKinds[currentPage]) {
                                                case 0:
                                                    switch (gameScreen) {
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
                                                            if (this.isKeyHit(17)) {
                                                                this.currentItem--;
                                                                if (this.currentItem < 0) {
                                                                    this.currentItem = 9;
                                                                }
                                                                this.avatarIndex = 0 + GameEngine.avatarIds[this.currentItem];
                                                                this.avatarFrame = 1;
                                                            }
                                                            if (this.isKeyHit(18)) {
                                                                this.currentItem++;
                                                                if (this.currentItem >= 10) {
                                                                    this.currentItem = 0;
                                                                }
                                                                this.avatarIndex = 0 + GameEngine.avatarIds[this.currentItem];
                                                                this.avatarFrame = 1;
                                                            }
                                                            if (!this.isKeyHit(14) && !this.isKeyHit(21)) {
                                                                break;
                                                            }
                                                            lastAvatarChoice = this.currentItem;
                                                            GameEngine.assignPlayer(0, 0, playerNameIndex, GameEngine.avatarIds[this.currentItem]);
                                                            this.playerAvatars[0] = this.avatarIndex;
                                                            if (this.isOnlineBuild()) {
                                                                if (!this.offlineMode) {
                                                                    GameEngine.nameList[playerNameIndex] = new String(this.getNickname(true));
                                                                    this.playerName = this.getNickname(false);
                                                                } else {
                                                                    // With offlineMode set, the name comes from
                                                                    // commandLabels[59] instead of the edit buffer.
                                                                    GameEngine.nameList[playerNameIndex] = new String(this.commandLabels[59]);
                                                                }
                                                                GameEngine.shuffleSlots();
                                                                this.playerAvatars[0] = this.avatarIndex;
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                                break;
                                                            }
                                                            if (this.isConnected()) {
                                                                GameEngine.nameList[playerNameIndex] = "Player 1";
                                                                GameEngine.assignPlayer(0, 0, playerNameIndex, GameEngine.avatarIds[this.currentItem]);
                                                                GameEngine.shuffleSlots();
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                                break;
                                                            }
                                                            this.initKeyMap();
                                                            this.bufferLimit = 6;
                                                            this.inputBuffer = this.playerName;
                                                            this.setScreen(2);
                                                            break;
                                                        case 2:
                                                            // Name entry; '_' marks the cursor
                                                            if (!this.isKeyHit(21)) {
                                                                if (this.isKeyHit(22)) {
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
                                                                GameEngine.nameList[playerNameIndex] = this.focusedName;
                                                                if (!this.isCursorHidden()) {
                                                                    GameEngine.nameList[playerNameIndex] = this.focusedName.substring(0, this.focusedName.length() - 1);
                                                                }
                                                                this.playerName = GameEngine.nameList[playerNameIndex].toCharArray();
                                                                GameEngine.assignPlayer(0, 0, playerNameIndex, this.currentItem);
                                                                GameEngine.shuffleSlots();
                                                                currentPage++;
                                                                this.setPage(currentPage);
                                                            }
                                                            break;
                                                        default:
                                                            handled = false;
                                                            break;
                                                    }
                                                    break;
                                                case 1: {
                                                    // A non-zero round clock means time remains. When it
                                                    // reaches 0, the round-over branch below runs once
                                                    // and sets the clock to -1.
                                                    if (this.countdownTimers[1] != 0) {
                                                        switch (gameScreen) {
                                                            case 0:
                                                                // screenSoundPending is a one-shot, so the sound starts on
                                                                // the first frame of the screen only.
                                                                if (screenSoundPending) {
                                                                    screenSoundPending = false;
                                                                    this.stopSounds();
                                                                    this.playSound(1, 0);
                                                                }
                                                                if (this.countdownTimers[0] != 0 && !this.isKeyHit(21)) {
                                                                    break;
                                                                }
                                                                this.countdownTimers[0] = -1;
                                                                this.setScreen(1);
                                                                break;
                                                            case 1:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    // The round clock comes from levelTimes in
                                                                    // milliseconds. In challenge mode a positive
                                                                    // per-challenge limit in seconds overrides it, so
                                                                    // 30 becomes 30000.
                                                                    this.countdownTimers[1] = levelTimes[currentPage];
                                                                    if (challengeMode) {
                                                                        short limitSeconds = timeLimits[currentChallenge];
                                                                        if (limitSeconds > 0) {
                                                                            this.countdownTimers[1] = limitSeconds * 1000;
                                                                        }
                                                                    }
                                                                    this.setScreen(2);
                                                                }
                                                                break;
                                                            case 2:
                                                                if (currentPage == 1 && this.blinkArrows && this.countdownTimers[2] == 0) {
                                                                    this.countdownTimers[2] = -1;
                                                                    this.blinkArrows = false;
                                                                }
                                                                // bankTopRequested is a one-shot request: the prize is
                                                                // awarded once and the flag is cleared.
                                                                if (bankTopRequested) {
                                                                    this.awardPrize(GameEngine.addPlayerField(0, 6, chainValues[chainOffset + chainLength - 1]), false);
                                                                    bankTopRequested = false;
                                                                }
                                                                if (this.isKeyHit(6) || this.isKeyHit(4) || this.isKeyHit(17) || this.isKeyHit(18)) {
                                                                    this.showingQuestion = !this.showingQuestion ? true : false;
                                                                    this.screenLeftLabel = !this.showingQuestion ? this.okLabel : null;
                                                                }
                                                                // A confirmation takes effect on the frame after it
                                                                // is pressed. One frame sets choiceConfirmed, and the
                                                                // next compares the choice with correctAnswer and
                                                                // moves to screen 3 or 4.
                                                                if (!this.showingQuestion) {
                                                                    if (!this.choiceConfirmed) {
                                                                        if (this.isKeyHit(15) || this.isKeyHit(2)) {
                                                                            this.selectedOption--;
                                                                            if (this.selectedOption < 0) {
                                                                                this.selectedOption = 0;
                                                                            }
                                                                        }
                                                                        if (this.isKeyHit(16) || this.isKeyHit(8)) {
                                                                            this.selectedOption++;
                                                                            if (this.selectedOption >= GameEngine.choiceTexts.length) {
                                                                                this.selectedOption = GameEngine.choiceTexts.length - 1;
                                                                            }
                                                                        }
                                                                        if (this.isKeyHit(21) || this.isKeyHit(14) || this.isKeyHit(5)) {
                                                                            this.choiceConfirmed = true;
                                                                        }
                                                                    } else {
                                                                        this.choiceConfirmed = false;
                                                                        this.blinkArrows = false;
                                                                        if (this.selectedOption == GameEngine.correctAnswer) {
                                                                            this.setScreen(3);
                                                                        } else {
                                                                            this.setScreen(4);
                                                                        }
                                                                    }
                                                                } else if (this.isKeyHit(5) || this.isKeyHit(14)) {
                                                                    this.showingQuestion = false;
                                                                    this.screenLeftLabel = this.okLabel;
                                                                }
                                                                this.avatarIndex = this.playerAvatars[0];
                                                                this.avatarFrame = 1;
                                                                break;
                                                            case 3:
                                                                if (screenSoundPending) {
                                                                    screenSoundPending = false;
                                                                    this.stopSounds();
                                                                    this.playSound(2, 1);
                                                                }
                                                                if (this.countdownTimers[0] == 0 && !this.choiceConfirmed) {
                                                                    this.countdownTimers[0] = -1;
                                                                    this.setScreen(2);
                                                                    this.awardPrize(GameEngine.addPlayerField(0, 6, 0), false);
                                                                    break;
                                                                }
                                                                if (!this.choiceConfirmed) {
                                                                    if (this.isKeyHit(4) || this.isKeyHit(17)) {
                                                                        this.bankChosen = false;
                                                                    }
                                                                    if (this.isKeyHit(6) || this.isKeyHit(18)) {
                                                                        this.bankChosen = true;
                                                                    }
                                                                    if (!this.isKeyHit(21) && !this.isKeyHit(14) && !this.isKeyHit(5)) {
                                                                        break;
                                                                    }
                                                                    this.choiceConfirmed = true;
                                                                    break;
                                                                }
                                                                this.countdownTimers[0] = -1;
                                                                if (this.bankChosen) {
                                                                    this.awardPrize(GameEngine.addPlayerField(0, 6, chainValues[chainOffset + this.chainStep - 1]), true);
                                                                    this.chainStep = 0;
                                                                } else {
                                                                    this.awardPrize(GameEngine.addPlayerField(0, 6, 0), false);
                                                                }
                                                                this.setScreen(2);
                                                                break;
                                                            case 4:
                                                                if (screenSoundPending) {
                                                                    screenSoundPending = false;
                                                                    this.stopSounds();
                                                                    this.playSound(3, 1);
                                                                }
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    this.setScreen(2);
                                                                }
                                                                break;
                                                            case 6:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    if (!votePages[currentPage]) {
                                                                        this.setScreen(9);
                                                                    } else {
                                                                        this.setScreen(7);
                                                                    }
                                                                }
                                                                break;
                                                            case 7:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    this.setScreen(8);
                                                                }
                                                                break;
                                                            case 8:
                                                                // The 2500 ms timer starts on the frame where
                                                                // bannerFrameCount is 1. When it expires, bannerFrame turns 1
                                                                // and a second 1500 ms wait follows before screen 9,
                                                                // about 4 s in all.
                                                                if (bannerFrameCount == 1) {
                                                                    this.countdownTimers[0] = 2500;
                                                                    this.stopSounds();
                                                                    this.playSound(1, 0);
                                                                }
                                                                bannerFrameCount++;
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    if (bannerFrame == 0) {
                                                                        bannerFrame = 1;
                                                                        this.countdownTimers[0] = 1500;
                                                                    } else {
                                                                        this.setScreen(9);
                                                                    }
                                                                }
                                                                break;
                                                            case 9:
                                                            case 15: {
                                                                boolean finished = false;
                                                                // resultsPhase 0 slides the list in by 4 pixels a
                                                                // frame until it reaches listStartY. Mode 1 adds one
                                                                // row's score when its 1000 ms timer expires, then
                                                                // returns to 0 for the next row up. Mode 2 makes the
                                                                // pick, either by the player or automatically. Mode
                                                                // 3 waits 2000 ms or for flag 21 before the next
                                                                // page. In modes 0 and 1, flags 21, 14 and 5 skip
                                                                // straight to the end.
                                                                switch (resultsPhase) {
                                                                    case 0:
                                                                        if (!this.isKeyHit(21) && !this.isKeyHit(14) && !this.isKeyHit(5)) {
                                                                            listSlideY += 4;
                                                                            if (listSlideY >= this.listStartY) {
                                                                                listSlideY = this.listStartY;
                                                                                resultsPhase = 1;
                                                                                this.countdownTimers[0] = 1000;
                                                                            }
                                                                            break;
                                                                        }
                                                                        finished = true;
                                                                        break;
                                                                    case 1:
                                                                        if (!this.isKeyHit(21) && !this.isKeyHit(14) && !this.isKeyHit(5)) {
                                                                            if (this.countdownTimers[0] == 0) {
                                                                                this.countdownTimers[0] = -1;
                                                                                scoreBase += rowBank;
                                                                                scoreDisplay = scoreBase;
                                                                                this.rowCursor--;
                                                                                if (this.rowCursor >= 0) {
                                                                                    this.listTop--;
                                                                                    this.currentItem = this.itemIds[this.rowCursor];
                                                                                    // Slot records are 9 ints wide in slotData, so field
                                                                                    // k of slot n sits at n * 9 + k. Field 6 is the
                                                                                    // score added at the next step.
                                                                                    rowBank = GameEngine.slotData[this.currentItem * 9 + 6];
                                                                                    listSlideY -= statRowHeight + 2;
                                                                                    resultsPhase = 0;
                                                                                    break;
                                                                                }
                                                                                finished = true;
                                                                            }
                                                                            break;
                                                                        }
                                                                        finished = true;
                                                                        break;
                                                                    case 2:
                                                                        if (this.humanTurn) {
                                                                            if (!this.isKeyHit(15) && !this.isKeyHit(2)) {
                                                                                if (this.isKeyHit(16) || this.isKeyHit(8)) {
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
                                                                        } else if (this.countdownTimers[0] == 0) {
                                                                            int nextChoice;
                                                                            if (this.eliminatedSlot == -1) {
                                                                                int index = GameEngine.pickSlot(GameEngine.findBestSlot(), this.itemIds);
                                                                                while (true) {
                                                                                    this.rowCursor = index;
                                                                                    if (this.rowCursor < this.listTop + this.pageSize) {
                                                                                        break;
                                                                                    }
                                                                                    this.listTop += this.pageSize;
                                                                                }
                                                                                nextChoice = 0;
                                                                                this.countdownTimers[0] = 2000;
                                                                            } else {
                                                                                this.countdownTimers[0] = -1;
                                                                                nextChoice = 1;
                                                                            }
                                                                            this.eliminatedSlot = nextChoice;
                                                                        }
                                                                        // The pick is committed either automatically once
                                                                        // its timer has run (eliminatedSlot 1) or by the
                                                                        // player's confirm key. gameScreen 15 eliminates
                                                                        // the pick and marks a player's option inactive.
                                                                        // Otherwise the pick is recorded and screen 10
                                                                        // follows.
                                                                        if (!this.humanTurn && this.eliminatedSlot == 1
                                                                                || this.humanTurn && (this.isKeyHit(21) || this.isKeyHit(14) || this.isKeyHit(5))) {
                                                                            this.eliminatedSlot = this.itemIds[this.rowCursor];
                                                                            if (gameScreen == 15) {
                                                                                GameEngine.voteForSelf(this.eliminatedSlot);
                                                                                if (GameEngine.isPlayer(this.eliminatedSlot)) {
                                                                                    // Field 1 of a player's slot is stored as -(player +
                                                                                    // 1), so -1 is player 0 and -3 is player 2.
                                                                                    int player = -GameEngine.slotData[this.eliminatedSlot * 9 + 1] - 1;
                                                                                    this.activeSlots[player] = false;
                                                                                    this.setScreen(16);
                                                                                    break;
                                                                                }
                                                                                this.setScreen(11);
                                                                                break;
                                                                            }
                                                                            GameEngine.updatePlayer(0, -1, -1, -1, this.eliminatedSlot);
                                                                            this.setScreen(10);
                                                                        }
                                                                        break;
                                                                    case 3:
                                                                        if (this.countdownTimers[0] != 0 && !this.isKeyHit(21)) {
                                                                            break;
                                                                        }
                                                                        this.countdownTimers[0] = -1;
                                                                        currentPage++;
                                                                        this.setPage(currentPage);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                // On a vote page (votePages) the list becomes interactive
                                                                // from the top. At index levelKinds.length - 2, the
                                                                // second-to-last scene, the game waits in mode 3.
                                                                // Otherwise it moves to the next page.
                                                                if (finished) {
                                                                    if (votePages[currentPage]) {
                                                                        this.screenLeftLabel = this.okLabel;
                                                                        this.rowCursor = 0;
                                                                        this.listTop = 0;
                                                                        this.currentItem = this.itemIds[this.rowCursor];
                                                                        scoreBase = GameEngine.sumBanked();
                                                                        scoreDisplay = scoreBase;
                                                                        resultsPhase = 2;
                                                                        listSlideY = this.listStartY;
                                                                        this.hintText = new String(this.lookupText(185, this.textRows, 2));
                                                                    } else if (currentPage == levelKinds.length - 2) {
                                                                        this.countdownTimers[0] = 2000;
                                                                        resultsPhase = 3;
                                                                    } else {
                                                                        currentPage++;
                                                                        this.setPage(currentPage);
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            case 10:
                                                                switch (this.revealPhase) {
                                                                    case 0:
                                                                        // Scroll the line-up past the screen
                                                                        this.offsetX -= 8;
                                                                        // Three layers move at different speeds: the line-up
                                                                        // 8, the barrier tile 7 and the background 6 pixels
                                                                        // per frame. The tile and background wrap by their
                                                                        // own widths.
                                                                        barrierTileX -= 7;
                                                                        if (barrierTileX + this.barrierImage.getWidth() <= 0) {
                                                                            barrierTileX += this.barrierImage.getWidth();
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
                                                                                // Hint 0 of voteQuips can be chosen only when the
                                                                                // owner's partner (field 5) links back to the owner
                                                                                // through its field 4. Otherwise the pick starts at
                                                                                // index 1.
                                                                                if (partner != -1 && GameEngine.slotData[partner * 9 + 4] == GameEngine.slotOwners[this.currentItem]) {
                                                                                    first = 0;
                                                                                }
                                                                            }
                                                                            this.hint = voteQuips[first + this.randomInt(voteQuips.length - first)];
                                                                            this.countdownTimers[0] = 2000;
                                                                            if (GameEngine.slotOwners[this.currentItem] != -1) {
                                                                                this.revealPhase = 1;
                                                                                if (!GameEngine.isPlayer(GameEngine.slotOwners[this.currentItem])) {
                                                                                    this.screenLeftLabel = this.lookupText(199, this.textRows, 2);
                                                                                }
                                                                                if (GameEngine.findBestSlot() == GameEngine.slotOwners[this.currentItem]) {
                                                                                    this.hintText = new String(this.lookupText(200, this.textRows, 2));
                                                                                } else if (GameEngine.findWorstSlot() == GameEngine.slotOwners[this.currentItem]) {
                                                                                    this.hintText = new String(this.lookupText(201, this.textRows, 2));
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                        if (this.currentItem == GameEngine.slotOwners.length - 1) {
                                                                            this.revealPhase = 2;
                                                                        }
                                                                        break;
                                                                    case 1:
                                                                        // Mode 1 holds an item for 2000 ms. After the last
                                                                        // item the mode goes straight to 2 with the timer
                                                                        // already at 0, so the result follows on the next
                                                                        // frame.
                                                                        if (this.countdownTimers[0] == 0) {
                                                                            this.countdownTimers[0] = -1;
                                                                            this.revealPhase = 0;
                                                                            this.screenLeftLabel = this.lookupText(198, this.textRows, 2);
                                                                            this.hintText = null;
                                                                            if (this.currentItem + 1 >= GameEngine.slotOwners.length) {
                                                                                this.countdownTimers[0] = 0;
                                                                                this.revealPhase = 2;
                                                                                this.screenLeftLabel = null;
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 2:
                                                                        if (this.countdownTimers[0] == 0) {
                                                                            this.countdownTimers[0] = -1;
                                                                            this.bgStartX = 0;
                                                                            int[] candidates = GameEngine.getMostVoted();
                                                                            int next;
                                                                            // A single candidate decides the page directly:
                                                                            // screen 16 for a player, 11 otherwise. More than
                                                                            // one candidate leads to screen 14.
                                                                            if (candidates.length == 1) {
                                                                                this.eliminatedSlot = candidates[0];
                                                                                if (GameEngine.isPlayer(this.eliminatedSlot)) {
                                                                                    next = 16;
                                                                                    int player = -GameEngine.slotData[this.eliminatedSlot * 9 + 1] - 1;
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
                                                                if (this.isKeyHit(21)) {
                                                                    if (this.revealPhase == 1 && !GameEngine.isPlayer(GameEngine.slotOwners[this.currentItem])) {
                                                                        this.revealPhase = 3;
                                                                        this.countdownTimers[0] = -1;
                                                                        this.screenLeftLabel = this.okLabel;
                                                                    } else if (this.revealPhase == 3) {
                                                                        this.screenLeftLabel = this.lookupText(199, this.textRows, 2);
                                                                        this.revealPhase = 1;
                                                                        this.countdownTimers[0] = 2000;
                                                                    } else {
                                                                        this.countdownTimers[0] = 0;
                                                                        this.revealPhase = 2;
                                                                    }
                                                                }
                                                                break;
                                                            case 11:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    this.setScreen(12);
                                                                }
                                                                break;
                                                            case 12:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.countdownTimers[0] = -1;
                                                                    this.setScreen(13);
                                                                }
                                                                break;
                                                            case 13:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    // Each 500 ms step reveals the next revealOrder
                                                                    // entry. When rowCursor equals the length there is a
                                                                    // 2000 ms pause, and the next expiry past the end
                                                                    // finishes the reveal. With 3 entries, the steps
                                                                    // fall at rowCursor 1 and 2, the pause at 3 and the
                                                                    // end at 4.
                                                                    this.rowCursor++;
                                                                    if (this.rowCursor != GameEngine.revealOrder.length) {
                                                                        if (this.rowCursor >= GameEngine.revealOrder.length) {
                                                                            this.countdownTimers[0] = -1;
                                                                            GameEngine.removeSlot(this.eliminatedSlot);
                                                                            int page = currentPage;
                                                                            if (challengeMode) {
                                                                                // In challenge mode a challenge passes once the page
                                                                                // reaches its goal in challengeGoalPages and, if
                                                                                // challengeTargets sets a requirement, playerRoundBank
                                                                                // meets it. Falling short sets scene 20 and passing
                                                                                // sets 19. The next challenge is unlocked only when
                                                                                // the challenge just played is the highest unlocked.
                                                                                short goal = challengeGoalPages[currentChallenge];
                                                                                boolean passed = false;
                                                                                if (goal > 0 && page >= goal) {
                                                                                    int required = challengeTargets[currentChallenge];
                                                                                    if (required > 0) {
                                                                                        if (required > playerRoundBank) {
                                                                                            queuedScreen = 20;
                                                                                        } else {
                                                                                            passed = true;
                                                                                        }
                                                                                    } else {
                                                                                        passed = true;
                                                                                    }
                                                                                }
                                                                                if (passed) {
                                                                                    if (currentChallenge == unlockedChallenges && unlockedChallenges <= challengeCount) {
                                                                                        unlockedChallenges++;
                                                                                    }
                                                                                    queuedScreen = 19;
                                                                                }
                                                                            }
                                                                            // levelKinds[currentPage + 1] must exist here, so
                                                                            // this page cannot be the last entry.
                                                                            if (this.isOnlineBuild() && !this.offlineMode && levelKinds[currentPage + 1] != 3) {
                                                                                if (!this.getCarrierCode().equals("IPC")) {
                                                                                    this.setScreen(-2);
                                                                                } else {
                                                                                    this.setScreen(-1);
                                                                                }
                                                                            } else {
                                                                                currentPage++;
                                                                                this.setPage(currentPage);
                                                                            }
                                                                        } else {
                                                                            this.countdownTimers[0] = 500;
                                                                            this.avatarFrame = GameEngine.revealOrder[this.rowCursor];
                                                                        }
                                                                    } else {
                                                                        this.countdownTimers[0] = 2000;
                                                                    }
                                                                }
                                                                break;
                                                            case 14:
                                                                if (!this.isKeyHit(21) && !this.isKeyHit(14) && !this.isKeyHit(5)) {
                                                                    break;
                                                                }
                                                                this.setScreen(15);
                                                                break;
                                                            case 16:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.rowCursor++;
                                                                    if (this.rowCursor != GameEngine.revealOrder.length) {
                                                                        if (this.rowCursor < GameEngine.revealOrder.length) {
                                                                            this.countdownTimers[0] = 500;
                                                                            this.avatarFrame = GameEngine.revealOrder[this.rowCursor];
                                                                        } else {
                                                                            this.countdownTimers[0] = -1;
                                                                            this.setScreen(17);
                                                                        }
                                                                    } else {
                                                                        this.countdownTimers[0] = 2000;
                                                                    }
                                                                }
                                                                break;
                                                            case 17:
                                                                this.screenLeftLabel = this.okLabel;
                                                                if (this.isKeyHit(21)) {
                                                                    boolean anyActive = false;
                                                                    this.countdownTimers[0] = -1;
                                                                    for (int slot = 0; slot < optionCount; slot++) {
                                                                        if (this.activeSlots[slot]) {
                                                                            anyActive = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    // Play continues while any player option is still
                                                                    // active and challenge mode is off. Otherwise the game
                                                                    // ends: online through screen -1 or -2, offline
                                                                    // through 18 or 21 depending on anyFlagSet().
                                                                    if (anyActive && !challengeMode) {
                                                                        GameEngine.removeSlot(this.eliminatedSlot);
                                                                        currentPage++;
                                                                        this.setPage(currentPage);
                                                                    } else {
                                                                        int next;
                                                                        if (!challengeMode) {
                                                                            savedPage = 0;
                                                                            if (this.isOnlineBuild() && !this.offlineMode) {
                                                                                if (this.getCarrierCode().equals("IPC")) {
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
                                                                            if (challengeMode) {
                                                                                queuedScreen = 20;
                                                                            }
                                                                            next = -1;
                                                                        }
                                                                        this.setScreen(next);
                                                                    }
                                                                }
                                                                break;
                                                            case 19:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.rowCursor++;
                                                                    // These reveals have no end pause: the timer simply
                                                                    // stops after the last entry, and flag 21 leaves at
                                                                    // any time.
                                                                    if (this.rowCursor < GameEngine.altRevealOrder.length) {
                                                                        this.avatarIndex = 0 + GameEngine.slotData[2];
                                                                        this.countdownTimers[0] = 500;
                                                                        this.avatarFrame = GameEngine.altRevealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.countdownTimers[0] = -1;
                                                                    }
                                                                }
                                                                if (this.isKeyHit(21)) {
                                                                    this.setScreen(21);
                                                                }
                                                                break;
                                                            case 20:
                                                                if (this.countdownTimers[0] == 0) {
                                                                    this.rowCursor++;
                                                                    if (this.rowCursor < GameEngine.revealOrder.length) {
                                                                        this.avatarIndex = 0 + GameEngine.slotData[2];
                                                                        this.countdownTimers[0] = 500;
                                                                        this.avatarFrame = GameEngine.revealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.countdownTimers[0] = -1;
                                                                    }
                                                                }
                                                                if (this.isKeyHit(21)) {
                                                                    this.setScreen(21);
                                                                }
                                                                break;
                                                            default:
                                                                handled = false;
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // Round time is up
                                                    this.countdownTimers[1] = -1;
                                                    int page = currentPage;
                                                    if (challengeMode && page >= challengeGoalPages[currentChallenge]) {
                                                        int required = challengeTargets[currentChallenge];
                                                        if (required > 0 && required > playerRoundBank) {
                                                            queuedScreen = 20;
                                                        }
                                                    }
                                                    this.stopSounds();
                                                    this.playSound(1, 0);
                                                    this.setScreen(6);
                                                    break;
                                                }
                                                case 3:
                                                    switch (gameScreen) {
                                                        case 0:
                                                            if (screenSoundPending) {
                                                                screenSoundPending = false;
                                                                this.stopSounds();
                                                                this.playSound(1, 0);
                                                            }
                                                            if (this.countdownTimers[0] == 0) {
                                                                this.countdownTimers[0] = -1;
                                                                this.setScreen(1);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (this.countdownTimers[0] != 0) {
                                                                // While the intro timer runs, the header is rebuilt
                                                                // every frame. Element 0 holds the two names, since
                                                                // field 0 of a slot record indexes nameList. Each
                                                                // later element marks a round: its number while the
                                                                // score is 0, commandLabels[30] when positive and
                                                                // [31] when negative. Scores of {1, 0, -1} show
                                                                // [30], "2" and [31].
                                                                this.humanTurn = GameEngine.isPlayer(this.turnSlot);
                                                                this.aiAnswerStage = 0;
                                                                this.focusedName = GameEngine.nameList[GameEngine.slotData[this.turnSlot * 9 + 0]];
                                                                this.labelsTopA[0] = GameEngine.nameList[GameEngine.slotData[0]].toCharArray();
                                                                this.labelsTopB[0] = GameEngine.nameList[GameEngine.slotData[9]].toCharArray();
                                                                // With suddenDeath set, only the last round is shown, as
                                                                // "-" while it is undecided.
                                                                if (this.suddenDeath) {
                                                                    int lastA = this.scoresA[this.scoresA.length - 1];
                                                                    this.labelsTopA[1] = lastA != 0 ? this.commandLabels[lastA > 0 ? 30 : 31] : "-".toCharArray();
                                                                    int lastB = this.scoresB[this.scoresA.length - 1];
                                                                    this.labelsTopB[1] = lastB != 0 ? this.commandLabels[lastB > 0 ? 30 : 31] : "-".toCharArray();
                                                                    break;
                                                                }
                                                                for (int i = 0; i < this.scoresA.length; i++) {
                                                                    if (this.scoresA[i] == 0) {
                                                                        this.labelsTopA[i + 1] = new StringBuffer().append("").append(i + 1).toString().toCharArray();
                                                                    } else {
                                                                        this.labelsTopA[i + 1] = this.commandLabels[this.scoresA[i] > 0 ? 30 : 31];
                                                                    }
                                                                }
                                                                for (int i = 0; i < this.scoresB.length; i++) {
                                                                    if (this.scoresB[i] == 0) {
                                                                        this.labelsTopB[i + 1] = new StringBuffer().append("").append(i + 1).toString().toCharArray();
                                                                    } else {
                                                                        this.labelsTopB[i + 1] = this.commandLabels[this.scoresB[i] <= 0 ? 31 : 30];
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            this.countdownTimers[0] = -1;
                                                            if (!this.suddenDeath) {
                                                                // pairIndex 5 with no finalWinner starts the suddenDeath phase
                                                                // with cleared scores. Index 4 is written directly,
                                                                // so scoresA and scoresB need at least 5 entries.
                                                                if (this.pairIndex == 5 && this.finalWinner == -1) {
                                                                    this.suddenDeath = true;
                                                                    for (int i = 0; i < this.scoresA.length; i++) {
                                                                        this.scoresA[i] = 0;
                                                                    }
                                                                    for (int i = 0; i < this.scoresB.length; i++) {
                                                                        this.scoresB[i] = 0;
                                                                    }
                                                                    this.pairIndex = 4;
                                                                }
                                                            } else if (this.finalWinner == -1 && this.turnSlot == 0) {
                                                                this.pairIndex = 4;
                                                                this.scoresA[this.pairIndex] = 0;
                                                                this.scoresB[this.pairIndex] = 0;
                                                            }
                                                            // A finalWinner leads to screen 7 for a player and 5
                                                            // otherwise. Without one, play returns to screen 2.
                                                            if (this.finalWinner != -1) {
                                                                if (GameEngine.isPlayer(this.finalWinner)) {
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
                                                            if (!this.humanTurn && this.countdownTimers[0] == 0) {
                                                                if (!this.showingQuestion) {
                                                                    if (this.aiAnswerStage == 0) {
                                                                        this.countdownTimers[0] = 1000;
                                                                        this.aiAnswerStage = 1;
                                                                        if (!GameEngine.shouldAnswerCorrectly()) {
                                                                            this.selectedOption = this.randomInt(GameEngine.choiceTexts.length);
                                                                            if (this.selectedOption == GameEngine.correctAnswer) {
                                                                                this.selectedOption = (this.selectedOption + 1) % GameEngine.choiceTexts.length;
                                                                            }
                                                                        } else {
                                                                            this.selectedOption = GameEngine.correctAnswer;
                                                                        }
                                                                    } else {
                                                                        this.countdownTimers[0] = -1;
                                                                        this.choiceConfirmed = true;
                                                                    }
                                                                } else {
                                                                    // If the view is open during a non-player turn, it
                                                                    // is closed and the pick waits another 3000 ms.
                                                                    this.showingQuestion = false;
                                                                    this.countdownTimers[0] = 3000;
                                                                }
                                                            }
                                                            if (this.humanTurn && (this.isKeyHit(6) || this.isKeyHit(4) || this.isKeyHit(17) || this.isKeyHit(18))) {
                                                                this.showingQuestion = !this.showingQuestion ? true : false;
                                                            }
                                                            if (!this.showingQuestion) {
                                                                if (!this.choiceConfirmed) {
                                                                    if (this.humanTurn) {
                                                                        this.screenLeftLabel = this.confirmLabel;
                                                                        if (this.isKeyHit(15) || this.isKeyHit(2)) {
                                                                            this.selectedOption--;
                                                                            if (this.selectedOption < 0) {
                                                                                this.selectedOption = 0;
                                                                            }
                                                                        }
                                                                        if (this.isKeyHit(16) || this.isKeyHit(8)) {
                                                                            this.selectedOption++;
                                                                            if (this.selectedOption >= GameEngine.choiceTexts.length) {
                                                                                this.selectedOption = GameEngine.choiceTexts.length - 1;
                                                                            }
                                                                        }
                                                                        if (this.isKeyHit(21) || this.isKeyHit(14) || this.isKeyHit(5)) {
                                                                            this.choiceConfirmed = true;
                                                                        }
                                                                    }
                                                                } else {
                                                                    this.choiceConfirmed = false;
                                                                    if (this.selectedOption != GameEngine.correctAnswer) {
                                                                        this.setScreen(4);
                                                                    } else {
                                                                        this.setScreen(3);
                                                                    }
                                                                }
                                                            }
                                                            if (this.showingQuestion) {
                                                                this.screenLeftLabel = null;
                                                            }
                                                            this.avatarIndex = 0 + GameEngine.slotData[this.turnSlot * 9 + 2];
                                                            this.avatarFrame = 1;
                                                            break;
                                                        case 3:
                                                            if (screenSoundPending) {
                                                                screenSoundPending = false;
                                                                this.stopSounds();
                                                                this.playSound(2, 1);
                                                            }
                                                            if (this.countdownTimers[0] == 0) {
                                                                this.countdownTimers[0] = -1;
                                                                this.setScreen(1);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (screenSoundPending) {
                                                                screenSoundPending = false;
                                                                this.stopSounds();
                                                                this.playSound(3, 1);
                                                            }
                                                            if (this.countdownTimers[0] == 0) {
                                                                this.countdownTimers[0] = -1;
                                                                this.setScreen(1);
                                                            }
                                                            break;
                                                        case 5:
                                                            if (this.countdownTimers[0] == 0) {
                                                                this.countdownTimers[0] = -1;
                                                                this.setScreen(6);
                                                            }
                                                            break;
                                                        case 6:
                                                            if (this.countdownTimers[0] == 0) {
                                                                this.rowCursor++;
                                                                if (this.rowCursor != GameEngine.revealOrder.length) {
                                                                    if (this.rowCursor < GameEngine.revealOrder.length) {
                                                                        this.countdownTimers[0] = 500;
                                                                        this.avatarFrame = GameEngine.revealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.countdownTimers[0] = -1;
                                                                    }
                                                                } else {
                                                                    this.countdownTimers[0] = 2000;
                                                                }
                                                            }
                                                            // The exit is taken only after the reveal has
                                                            // stopped (timer -1) and flag 21 is pressed.
                                                            if (this.countdownTimers[0] == -1 && this.isKeyHit(21)) {
                                                                if (this.isOnlineBuild() && !this.offlineMode) {
                                                                    if (!this.getCarrierCode().equals("IPC")) {
                                                                        this.setScreen(-2);
                                                                    } else {
                                                                        this.setScreen(-1);
                                                                    }
                                                                } else {
                                                                    currentPage = 0;
                                                                    savedPage = 0;
                                                                    if (!this.anyFlagSet()) {
                                                                        this.setScreen(21);
                                                                    } else {
                                                                        this.setScreen(18);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        case 7:
                                                            if (this.countdownTimers[0] == 0) {
                                                                this.rowCursor++;
                                                                if (this.rowCursor != GameEngine.altRevealOrder.length) {
                                                                    if (this.rowCursor < GameEngine.altRevealOrder.length) {
                                                                        this.countdownTimers[0] = 500;
                                                                        this.avatarFrame = GameEngine.altRevealOrder[this.rowCursor];
                                                                    } else {
                                                                        this.countdownTimers[0] = -1;
                                                                    }
                                                                } else {
                                                                    this.countdownTimers[0] = 2000;
                                                                }
                                                            }
                                                            if (this.countdownTimers[0] == -1 && this.isKeyHit(21)) {
                                                                if (this.isOnlineBuild() && !this.offlineMode) {
                                                                    if (this.getCarrierCode().equals("IPC")) {
                                                                        this.setScreen(-1);
                                                                    } else {
                                                                        this.setScreen(-2);
                                                                    }
                                                                } else {
                                                                    currentPage = 0;
                                                                    savedPage = 0;
                                                                    if (!this.anyFlagSet()) {
                                                                        this.setScreen(21);
                                                                    } else {
                                                                        this.setScreen(18);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            handled = false;
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else if (!this.isKeyHit(15)) {
                                            if (this.isKeyHit(16)) {
                                                this.rowCursor++;
                                                if (this.rowCursor >= this.itemIds.length) {
                                                    this.rowCursor--;
                                                }
                                                if (this.rowCursor >= this.listTop + this.pageSize) {
                                                    this.listTop++;
                                                }
                                            } else if (this.isKeyHit(21)) {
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
                                    if (!handled && this.isOnlineBuild() && !this.offlineMode) {
                                        switch (gameScreen) {
                                            case -4:
                                            case -3: {
                                                if (!this.isKeyHit(21)) {
                                                    if (this.isKeyHit(15)) {
                                                        this.listTop--;
                                                        if (this.listTop < 0) {
                                                            this.listTop = 0;
                                                        }
                                                    } else if (this.isKeyHit(16)) {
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
                                                // page unless gameLost marks the end. A kind 3 page
                                                // ends the game and resets the page and screen
                                                // counters.
                                                if (levelKinds[currentPage] != 1) {
                                                    if (levelKinds[currentPage] == 3) {
                                                        currentPage = 0;
                                                        savedPage = 0;
                                                        if (!this.anyFlagSet()) {
                                                            this.setScreen(21);
                                                            break;
                                                        }
                                                        this.setScreen(18);
                                                    }
                                                    break;
                                                }
                                                if (gameLost) {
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
                                                this.labelLines = this.buildSpinner(false);
                                                // Leaves for -4 once the timer expires or flag 22 is
                                                // pressed.
                                                if (!this.isKeyHit(22) && this.countdownTimers[0] != 0) break;
                                                this.countdownTimers[0] = -1;
                                                this.resetMenu();
                                                this.setScreen(-4);
                                                break;
                                            }
                                            case -1: {
                                                if (!this.isKeyHit(21)) {
                                                    if (this.isKeyHit(22)) {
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
                                                        if (gameLost) {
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
                                    this.leftSoftLabel = this.screenLeftLabel;
                                    this.rightSoftLabel = this.screenRightLabel;
                                    break;
                                }
                                // Reached only when pauseAfterLoad was set: it is cleared and the
                                // pause menu is opened.
                                pauseAfterLoad = false;
                                this.openPauseMenu();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 9: {
                        if (this.getLoadProgress() != -4096) break;
                        // The splash image is released before play; step 4 reloads it when needed.
                        this.centerImage = null;
                        this.replaceState(8);
                        break;
                    }
                    case 11: {
                        if (this.getLoadProgress() != -4096) break;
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
            boolean forceSleep;
            synchronized (this) {
                ++frameTick;
                // loopState 1 handles the pending key and then parks the thread in state 2 until
                // something calls notify on this canvas. State 3 handles the key once and returns
                // to 0.
                if (this.loopState == 1) {
                    this.handleInterrupt();
                    this.loopState = 2;
                    try {
                        this.wait();
                    }
                    catch (Exception exception) {}
                } else if (this.loopState == 3) {
                    this.handleInterrupt();
                    this.loopState = 0;
                }
                // Always true here, which forces at least a 1 ms sleep per frame even when the
                // frame overran, so other threads get a turn.
                forceSleep = true;
            }
            // Hold the frame rate at one frame per 50 ms
            while (true) {
                long now = System.currentTimeMillis();
                // Sleeps for what is left of 50 ms since the last frame started, so a 30 ms frame
                // sleeps 20 ms. lastFrameMs is taken only when the wait ends, so an overrun is
                // never made up later.
                int delay = (int)(50 - (now - this.lastFrameMs));
                if (forceSleep) {
                    forceSleep = false;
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
            AppMidlet.getInstance().notifyDestroyed();
        }
    }
}
