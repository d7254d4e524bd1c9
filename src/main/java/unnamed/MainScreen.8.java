package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainScreen extends GameCanvas implements Runnable {

    /* ---------------------------------------------------------- */
    /*   GAME STATE                                               */
    /* ---------------------------------------------------------- */

    public static final boolean[] flags;

    private Object lock;
    public int screenWidth;
    public int screenHeight;

    private static int levelIndex;
    private static int itemCount;
    private static int tickCount8;
    private static int bannerX;
    private static int footerTileX;
    private static int selectMode;
    private static int listTop2;
    private static int stepSize;
    private static int scrollBase;
    private static int scoreBase;
    private static int scoreDisplay;
    private static boolean redrawNeeded;
    private static String[] labelsA;
    private static String[] labelsB;
    private static String[] labelsD;
    public static String statusText;
    public static boolean busy;
    public static int[] items;
    public static boolean confirmed;
    public static int[] scoreCounters;
    public static int bonusPoints;
    public static int frameCount;
    public static boolean demoMode;
    public static int coins;
    public static int currentRound;

    public static int lastScene;
    public static int[] bonusValues;
    public static String[] playerNames;
    public static boolean backlightOn;
    public static boolean dirty;
    public static boolean helpVisible;
    public static boolean hardMode;
    public static int currentScreen3;
    public static int currentPage;
    public static int combo;
    public static int lives;
    public static int ammo;
    public static int animFrame;
    public static byte[] levelKinds;
    public static int[] levelTimes;
    public static boolean[] visited;
    public static GameEngine buttonSprites;
    public static GameEngine activeWidget;
    public static short[] shortBuffer;

    private int[] eventQueue;
    private int adState;
    private int promptY;
    private int[] cursorStack;
    private int[] cursorCells;
    private String hintText;
    private char[][] hintLines;
    private String hint;
    private char[][] labelLines;

    private GameEngine focusedItem;
    private boolean active;
    private int selectedOption;
    private boolean confirmed2;
    private int cursorSlot;
    private boolean mirrored;
    private int cursorMode;
    private int listStartY;
    private int listEndY;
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
    private int[] scoresA;
    private int[] scoresB;
    private char[][] labelsTopA;
    private char[][] labelsTopB;
    private int choice2;
    private int lastTag;
    private boolean busy2;
    private int anchor;
    private char[][] textRows;

    private boolean hovering;
    private boolean reversed;
    private boolean blinkArrows;
    private String focusedName;

    private int offsetX;
    public Object activeView;
    public Object activeCommand;
    public int mode;
    public char[][] commandLabels;
    public GameEngine font;
    public Image icon;
    public Object currentScreen;
    public Object backScreen;
    public Object backCommand;
    public Object exitCommand;
    public Object backLabel;
    public Object helpCommand;
    public Object menuViewJ;
    public char[] cancelLabel;
    public boolean debugSkip;
    public RequestQueue commandSink;
    public MainScreen parentScreen;
    public char[] inputText;
    public int commandId;
    public String commandArg;
    public int menuStateId;
    public int bufferLimit;
    public char[] inputBuffer;
    public Object lastObj;
    public Object currentObj;

    /* ---------------------------------------------------------- */
    /*   SCREEN/NAVIGATION ENGINE                                */
    /* ---------------------------------------------------------- */

    // Switches to the given screen and sets up its texts, timers and commands.
    public final void setScreen(int screen) {
        // combo still holds the previous screen here, so leaving screens 9 or 15 drops their
        // itemIds. This has to run before combo is overwritten below.
        switch (combo) {
        case 9:
        case 15:
            itemIds = null;
            break;
        default:
            break;
        }

        // A scene queued in lastScene replaces the requested one and is consumed, so it is used at
        // most once. cursorStack[1] is cleared along with it.
        if (lastScene != -1) {
            cursorStack[1] = -1;
            screen = lastScene;
            lastScene = -1;
        }

        char noRows[][] = null;
        combo = screen;
        hovering = false;
        reversed = false;
        focusedSlot = -1;
        focusedSlotValue = 0;
        hintText = null;
        hintLines = noRows;
        hint = null;
        labelLines = noRows;
        focusedName = null;
        activeView = null;
        activeCommand = backLabel;
        // Screens 21 and 18 are set up without reading levelKinds, so for them currentPage is
        // never used as an index there.
        if (screen == 21) {
            // -99 marks that no page has been chosen, and it is replaced by 0.
            if (currentPage == -99) {
                currentPage = 0;
            }
            isPending(-1);
            activeCommand = null;
            replaceState(3);
        } else if (screen == 18) {
            hintText = new String(commandLabels[41]);
            activeView = currentScreen;
            listStartY = 2;
            // listStartY adds up a top margin of 2, the height of the hint block, a 2-pixel gap,
            // and the header measure from the first character of label 37 plus 2. listEndY keeps a
            // footer of label 38's measure plus 2.
            listStartY = listStartY + drawTextBlock(null, 4, 2, promptY, false, hintText, noRows, true, -1);
            listStartY = listStartY + 2;
            listStartY = listStartY + (font.getCharWidth(commandLabels[37][0]) + 2);
            listEndY = screenHeight - (font.getCharWidth(commandLabels[38][0]) + 2);
            // Only the returned row height is used; the row is measured with labels 44 and 28 as
            // sample content.
            int rowHeight = drawValueRow(null, 4, 0, promptY, false, new String(commandLabels[44]), new String(commandLabels[28]));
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
                        currentItem = GameEngine.getSlotField(0, 2);
                        focusedSlot = currentItem;
                        bufferLimit = 6;
                        char[] charBuf = inputBuffer;
                        // An unfinished entry is shown with a trailing '_' cursor. Only the
                        // displayed copy grows; inputBuffer itself is not changed.
                        if (!isInputComplete()) {
                            char[] newBuf = new char[charBuf.length + 1];
                            System.arraycopy(charBuf, 0, newBuf, 0, charBuf.length);
                            newBuf[newBuf.length - 1] = '_';
                            charBuf = newBuf;
                        }
                        focusedName = new String(charBuf);
                        Object command;
                        // A length of at most 1 with the cursor appended means inputBuffer is
                        // empty, so the back command is offered instead of help.
                        if (focusedName.length() <= 1 && !isInputComplete()) {
                            command = backScreen;
                        } else {
                            command = helpCommand;
                        }
                        activeCommand = command;
                        // The view is offered only once inputBuffer holds more than one character.
                        if (inputBuffer.length > 1) {
                            view = currentScreen;
                        } else {
                            view = null;
                        }
                    } else {
                        hintText    = new String(lookupText(193, textRows, 2));
                        currentItem = lives;
                        focusedSlot = GameEngine.digitMap[currentItem];
                        focusedName = "";
                        view = currentScreen;
                    }
                    activeView = view;
                    focusedSlotValue = 1;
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
                    cursorStack[0] = 5000;
                    activeView = lookupText(198, textRows, 2);
                    hint = new String(lookupText(177, textRows, 2));
                    if (demoMode) {
                        cursorStack[0] = 5000;
                        hint = hint + "\n\n";
                        hint = hint + playerNames[currentRound];
                        labelLines = new char[1][];
                        labelLines[0] = lookupText(hardMode ? 27 : 26, commandLabels, 0);
                    }
                    redrawNeeded = true;
                    break;
                case 1:
                    cursorStack[0] = 2000;
                    hint = new String(lookupText(178, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = (new String(currentPage + "")).toCharArray();
                    break;
                case 2:
                    if (blinkArrows) {
                        cursorStack[2] = 2000;
                    }
                    hovering = true;
                    reversed = true;
                    focusedSlot = cursorCells[0];
                    focusedSlotValue = 1;
                    focusedName = GameEngine.nameList[levelIndex + 0];
                    GameEngine.tickPage();
                    selectedOption = 0;
                    active = true;
                    confirmed2 = false;
                    break;
                case 3:
                {
                    redrawNeeded = true;
                    advanceCounter();
                    cursorStack[0] = 4000;
                    activeView = currentScreen;
                    hovering = true;
                    reversed = true;
                    focusedSlot = cursorCells[0];
                    focusedSlotValue = 1;
                    focusedName = GameEngine.nameList[levelIndex + 0];
                    GameEngine.addSlotField(0, 8, 1);
                    // cursorSlot counts passes through this screen. After itemCount passes, flag 3
                    // is set and the last item's value is added to slot field 6. The nested
                    // setScreen(2) then resets the fields set above, except cursorStack,
                    // redrawNeeded and the counters. After it returns, this call still runs the
                    // session block with screen 3.
                    cursorSlot++;
                    if (cursorSlot == itemCount) {
                        flags[3] = true;
                        updateTimedEvent(GameEngine.addSlotField(0, 6, items[cursorSlot - 1]), true);
                        cursorSlot = 0;
                        setScreen(2);
                    } else {
                        hint     = new String(lookupText(179, textRows, 2));
                        mirrored = false;
                    }
                    break;
                }
                case 4:
                    hovering = true;
                    reversed = true;
                    cursorStack[0] = 1000;
                    focusedSlot = cursorCells[0];
                    focusedSlotValue = 1;
                    focusedName = GameEngine.nameList[levelIndex + 0];
                    // The last slot has to be recognised before cursorSlot is reset to 0 below.
                    if (cursorSlot + 1 == itemCount) {
                        flags[12] = true;
                    }

                    advanceWave();
                    redrawNeeded = true;
                    GameEngine.addSlotField(0, 7, 1);
                    cursorSlot = 0;
                    hint = new String(lookupText(181, textRows, 2));
                    break;
                case 6:
                    cursorStack[0] = 4000;
                    // The levelTimes value is divided by 1000, so 45000 advances the slots by 45.
                    GameEngine.advanceSlots(levelTimes[currentPage] / 1000);
                    ammo = ammo + GameEngine.sumHits();
                    GameEngine.computeSlotLinks();
                    hint = new String(lookupText(195, textRows, 2));
                    labelLines = new char[3][];
                    labelLines[0] = lookupText(hardMode ? 27 : 26, commandLabels, 0);
                    labelLines[1] = (new String(GameEngine.getSlotField(0, 6) + "")).toCharArray();
                    labelLines[2] = labelsB[getSceneIndex(labelsB.length)].toCharArray();
                    break;

                case 7:
                    cursorStack[0] = 2000;
                    hint = new String(lookupText(182, textRows, 2));
                    break;
                case 8:
                    loadSprite(4, "/splitlong", false);
                    focusedItem = new GameEngine(4, false, false);
                    tickCount8 = 0;
                    bannerX = 0;
                    break;
                case 9:
                case 15:
                {
                    String title;
                    if (screen != 15) {
                        activeView = lookupText(198, textRows, 2);
                        title = new String(lookupText(196, textRows, 2));
                    } else {
                        activeView = currentScreen;
                        title = new String(lookupText(184, textRows, 2));
                    }
                    hintText = title;
                    hint = new String(lookupText(197, textRows, 2));
                    scoreDisplay = 0;
                    listStartY = 2;
                    listStartY = listStartY + drawTextBlock(null, 4, 2, promptY, false, hintText, noRows, true, -1);
                    listStartY = listStartY + 4;
                    listStartY = listStartY + drawValueRow(null, 4, 0, promptY, false, hint, (new StringBuffer()).append("").append(scoreDisplay).toString());
                    listStartY = listStartY + 2;
                    listStartY = listStartY + (font.getCharWidth(commandLabels[37][0]) + 2);
                    listEndY = screenHeight - font.getCharWidth(commandLabels[38][0]);
                    int score = 0;
                    if (screen == 15) {
                        selectMode = 2;
                        enabled = GameEngine.isEmpty(GameEngine.findBestSlot());
                        if (enabled) {
                            flags[1] = true;
                        }

                        itemIds = GameEngine.getLeastFilled();
                        choice = -1;
                        if (!enabled) {
                            cursorStack[0] = 2000;
                        }
                        rowCursor = 0;
                        score = GameEngine.sumHits();
                    } else {
                        selectMode = 0;
                        enabled = true;
                        itemIds = GameEngine.reverseIndices();
                        rowCursor = itemIds.length - 1;
                    }
                    scoreBase = score;
                    listTop = rowCursor;
                    itemTotal = itemIds.length;
                    scoreDisplay = scoreBase;
                    // itemIds must not be empty: index 0 is measured here, and screen 9 starts at
                    // the last index. The check below drops at most one row.
                    stepSize = drawStatRow(null, 4, 0, promptY, false, itemIds[0], "NAME", 0, 0, 0);
                    int space = listEndY - listStartY;
                    pageSize = space / stepSize;
                    if (stepSize * pageSize + 2 * (pageSize - 1) > space) {
                        pageSize--;
                    }
                    listEndY = listStartY + (pageSize * (stepSize + 2) - 2);
                    currentItem = itemIds[rowCursor];
                    // In screen 9 the list starts one row (stepSize + 2) above listStartY; in
                    // screen 15 it starts at listStartY.
                    listTop2 = screen != 15 ? listStartY - (stepSize + 2) : listStartY;
                    // slotData is flat, with 9 ints per slot, so field 6 of slot 3 sits at 3 * 9 +
                    // 6 = 33. Field 0 indexes nameList, and field 2 feeds focusedSlot elsewhere.
                    scrollBase = GameEngine.slotData[currentItem * 9 + 6];
                    break;
                }
                case 10:
                {
                    footerTileX = 0;
                    offsetX = screenWidth >> 1;
                    cursorStack[0] = 2000;
                    cursorMode = 1;
                    currentItem = 0;
                    activeView = lookupText(GameEngine.isEmpty(GameEngine.slotOwners[currentItem]) ? 198 : 199, textRows, 2);
                    if (GameEngine.findBestSlot() == currentItem) {
                        hintText = new String(lookupText(200, textRows, 2));
                    } else if (GameEngine.findWorstSlot() == currentItem) {
                        hintText = new String(lookupText(201, textRows, 2));
                    }
                    focusedSlot = -1;
                    break;
                }
                case 11:
                {
                    cursorStack[0] = 3000;
                    int[] leastFilled = GameEngine.getLeastFilled();
                    String name = GameEngine.nameList[GameEngine.slotData[leastFilled[0] * 9 + 0]];
                    hint = new String(lookupText(202, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = name.toCharArray();
                    break;
                }
                case 12:
                    cursorStack[0] = 3000;
                    hint = new String(lookupText(186, textRows, 2));
                    break;
                case 13:
                {
                    cursorStack[0] = 500;
                    rowCursor = 0;
                    int[] leastFilled = GameEngine.getLeastFilled();
                    focusedName = GameEngine.nameList[GameEngine.slotData[leastFilled[rowCursor] * 9 + 0]];
                    focusedSlot = GameEngine.slotData[leastFilled[rowCursor] * 9 + 2];
                    focusedSlotValue = GameEngine.tierBytes[0];
                    hintText = GameEngine.nameList[GameEngine.slotData[leastFilled[rowCursor] * 9 + 0]];
                    hint = labelsA[getSceneIndex(labelsA.length)];
                    break;
                }
                case 14:
                    activeView = currentScreen;
                    hintText = new String(lookupText(184, textRows, 2));
                    hint = new String(lookupText(183, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = GameEngine.nameList[GameEngine.slotData[GameEngine.findBestSlot() * 9 + 0]].toCharArray();
                    break;
                case 16:
                    unloadAssets();
                    cursorStack[0] = 500;
                    rowCursor = 0;
                    focusedName = GameEngine.nameList[levelIndex];
                    focusedSlot = cursorCells[0];
                    focusedSlotValue = GameEngine.tierBytes[0];
                    hintText = new String(lookupText(188, textRows, 2));
                    hintLines = new char[1][];
                    hintLines[0] = GameEngine.nameList[levelIndex].toCharArray();
                    hint = labelsD[getSceneIndex(labelsD.length)];
                    break;
                case 17:
                    confirmed = true;
                    activeView = currentScreen;
                    hintText = new String(lookupText(187, textRows, 2));
                    hint = new String(lookupText(186, textRows, 2));
                    break;
                case 19:
                {
                    hintText = new String(lookupText(42, commandLabels, 0));
                    hint = playerNames[currentRound];
                    hint = hint + "\n\n";
                    hint = hint + new String(lookupText(204, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = lookupText(hardMode ? 27 : 26, commandLabels, 0);
                    activeView = currentScreen;
                    rowCursor = -1;
                    cursorStack[0] = 3000;
                    focusedSlot = GameEngine.slotData[2];
                    focusedSlotValue = GameEngine.cycleBytes[0];
                    break;
                }
                case 20:
                {
                    hintText = new String(lookupText(42, commandLabels, 0));
                    hint = playerNames[currentRound];
                    hint = hint + "\n\n";
                    hint = hint + new String(lookupText(205, textRows, 2));
                    labelLines = new char[1][];
                    labelLines[0] = lookupText(hardMode ? 27 : 26, commandLabels, 0);
                    activeView = currentScreen;
                    rowCursor = -1;
                    focusedSlot = GameEngine.slotData[2];
                    focusedSlotValue = GameEngine.tierBytes[0];
                    cursorStack[0] = 3000;
                    break;
                }
                }
                break;
            case 3:
                switch (screen) {

                case 0:
                    cursorStack[0] = 3000;
                    hint = new String(lookupText(189, textRows, 2));
                    redrawNeeded = true;
                    break;
                case 1:
                {
                    cursorStack[0] = 3000;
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
                    // counted down from 5. Example: lastTag 2 and choice2 0 give remainingB 3 and
                    // remainingA 2. With countA 1 and countB 4, 1 + 2 < 4 sets anchor to 1. When
                    // choice2 is 1, both remaining counts are one lower.
                    int remainingB = 5 - lastTag;
                    int remainingA;
                    if (choice2 == 0) {
                        remainingA = remainingB - 1;
                    } else {
                        remainingA = remainingB - 1;
                        remainingB--;
                    }
                    if (countA + remainingA < countB) {
                        anchor = 1;
                    }
                    if (countB + remainingB < countA) {
                        anchor = 0;
                    }
                    // Toggles choice2 between 0 and 1. lastTag advances only when choice2 wraps
                    // back to 0, so it counts finished pairs, and cases 3 and 4 use it to index
                    // scoresA and scoresB.
                    if (choice2 == 0) {
                        choice2 = 1;
                    } else {
                        choice2 = 0;
                        lastTag++;
                    }
                    // Both label arrays get 2 empty rows when busy2 is set and 6 otherwise.
                    int sizeA = !busy2 ? 6 : 2;
                    labelsTopA = new char[sizeA][];
                    for (int i = 0; i < labelsTopA.length; i++) {
                        labelsTopA[i] = "".toCharArray();
                    }

                    int sizeB = busy2 ? 2 : 6;
                    labelsTopB = new char[sizeB][];
                    for (int i = 0; i < labelsTopB.length; i++) {
                        labelsTopB[i] = "".toCharArray();
                    }
                    break;
                }
                case 2:
                    GameEngine.tickPage();
                    enabled = GameEngine.isEmpty(choice2);
                    pageStage = 0;
                    if (!enabled) {
                        cursorStack[0] = 3000;
                    }
                    focusedName = GameEngine.nameList[GameEngine.slotData[choice2 * 9 + 0]];
                    selectedOption = 0;

                    active = true;
                    confirmed2 = false;
                    break;
                case 3:
                {
                    cursorStack[0] = 3000;
                    enabled = GameEngine.isEmpty(choice2);
                    if (enabled) {
                        advanceCounter();
                        redrawNeeded = true;
                    }
                    focusedName = GameEngine.nameList[GameEngine.slotData[choice2 * 9 + 0]];
                    focusedSlot = GameEngine.slotData[choice2 * 9 + 2];
                    focusedSlotValue = 1;
                    int scores[] = choice2 != 0 ? scoresB : scoresA;
                    // A win stores 1 at the current tag. Case 4 stores -1, which the counting in
                    // case 1 ignores because it counts only positive entries.
                    scores[lastTag] = 1;
                    hint = new String(lookupText(180, textRows, 2));
                    break;
                }
                case 4:
                {
                    cursorStack[0] = 3000;
                    enabled = GameEngine.isEmpty(choice2);
                    if (enabled) {
                        advanceWave();
                        redrawNeeded = true;
                    }
                    focusedName = GameEngine.nameList[GameEngine.slotData[choice2 * 9 + 0]];
                    focusedSlot = GameEngine.slotData[choice2 * 9 + 2];
                    focusedSlotValue = 1;
                    int scores[] = choice2 != 0 ? scoresB : scoresA;
                    scores[lastTag] = -1;
                    hint = new String(lookupText(181, textRows, 2));
                    break;
                }

                case 5:
                    currentScreen3 = 0;
                    unloadAssets();
                    confirmed = true;
                    cursorStack[0] = 3000;
                    hintText = new String(lookupText(187, textRows, 2));
                    hint = new String(lookupText(203, textRows, 2));
                    break;
                case 6:
                    activeView = currentScreen;
                    rowCursor = 0;
                    focusedName = GameEngine.nameList[GameEngine.slotData[0]];
                    focusedSlot = GameEngine.slotData[2];
                    focusedSlotValue = GameEngine.tierBytes[0];

                    hintText = new String(lookupText(187, textRows, 2));
                    hint = new String(lookupText(192, textRows, 2));
                    cursorStack[0] = 500;
                    break;
                case 7:
                {
                    currentScreen3 = 0;
                    cursorStack[0] = 500;
                    activeView = currentScreen;
                    rowCursor = 0;
                    focusedName = GameEngine.nameList[GameEngine.slotData[anchor * 9 + 0]];
                    focusedSlot = GameEngine.slotData[anchor * 9 + 2];
                    focusedSlotValue = GameEngine.cycleBytes[0];
                    hintText = new String(lookupText(190, textRows, 2));
                    hint = new String(lookupText(191, textRows, 2));
                    labelLines = new char[4][];
                    labelLines[0] = lookupText(!hardMode ? 26 : 27, commandLabels, 0);
                    // Shows the amount gained this round; ammo 120 with animFrame 80 shows 40,
                    // while labelLines[3] shows the full 120.
                    labelLines[1] = Integer.toString(ammo - animFrame).toCharArray();
                    labelLines[2] = labelLines[0];
                    labelLines[3] = Integer.toString(ammo).toCharArray();
                    int total = ammo;
                    if (demoMode) {
                        int target = bonusValues[currentRound];
                        int nextScene;
                        // Goes through lastScene, so the next setScreen call opens 20 when a
                        // positive target is not yet reached, and 19 otherwise. A target of 0 or
                        // less always leads to 19.
                        if (target > 0 && total < target) {
                            nextScene = 20;
                        } else {
                            // coins grows by one only when the current round equals it and it does
                            // not exceed frameCount.
                            if (currentRound == coins && coins <= frameCount) {
                                coins++;
                            }
                            nextScene = 19;
                        }
                        lastScene = nextScene;
                    }
                    int bonusBit = GameEngine.slotData[anchor * 9 + 2];
                    if (!demoMode) {
                        int gained = ammo - animFrame;
                        // scoreCounters[6] keeps the largest single gain. scoreCounters[1] counts
                        // the times this point is reached outside demo mode.
                        if (gained > scoreCounters[6]) {
                            scoreCounters[6] = gained;
                        }
                        scoreCounters[1]++;
                        // Each result sets the bit named by field 2 of the anchor slot; a value of
                        // 3 adds 8. 1023 means bits 0 through 9 are all set. Java masks the shift
                        // count to five bits, so values of 32 and above land on low bits again.
                        bonusPoints = bonusPoints | 1 << bonusBit;
                        if (bonusPoints == 1023) {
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
        // negative screens. debugSkip bypasses it entirely.
        if (hasSession() && !debugSkip) {
            Object command;
            switch (screen) {
            default:
                break;
            case -4:
            case -3:
                String s;
                if (screen == -4) {
                    s = new String(commandLabels[60]);
                } else if (inputText == null) {
                    s = new String(commandLabels[62]);
                } else {
                    s = new String(inputText);
                }
                hint = s;
                listTop = 0;
                // Shift binds looser than addition, so this is screenHeight minus 2 * (header +
                // 2). With height 160 and header 10, that leaves 160 - 24 = 136 pixels.
                int i = screenHeight - (font.getCharWidth(commandLabels[37][0]) + 2 << 1);
                // Only the number of wrapped rows is kept; the text is wrapped at promptY - 12.
                itemTotal = buildRows(font, hint.toCharArray(), promptY - 12, noRows).length;
                // Each row takes getSlotCount() + 3 pixels, the last row without its 3-pixel gap,
                // plus 12 of padding. For example, 4 rows at slot count 10 need 4 * 13 - 3 + 12 =
                // 61.
                int j = itemTotal * (font.getSlotCount() + 3) - 3 + 12;
                int k;
                // Both branches parse as (screenHeight - x) >> 1, which centres the box
                // vertically. Text that overflows gets the full usable height, and pageSize
                // becomes the number of whole rows that fit in it.
                if (j > i) {
                    listStartY = screenHeight - i >> 1;
                    listEndY = listStartY + i;
                    k = i / (font.getSlotCount() + 3);
                } else {
                    listStartY = screenHeight - j >> 1;
                    listEndY = listStartY + j;
                    k = itemTotal;
                }
                pageSize = k;
                activeView = currentScreen;
                activeCommand = null;
                break;

            case -2:
                hint = new String(commandLabels[58]);
                labelLines = buildSpinner(true);
                activeCommand = menuViewJ;
                int score = ammo;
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
                buffer.append(coins);
                buffer.append('/');
                buffer.append(getInstance().getCursor());
                buffer.append('/');
                buffer.append(currentPage);
                // details lists scoreCounters 1 to 6, coins, the cursor and currentPage, followed
                // by every shortBuffer entry, all separated by '/'. Example:
                // 2/0/1/0/0/40/3/7/1/5/9.
                for (int n = 0; n < shortBuffer.length; n++) {
                    buffer.append('/');
                    buffer.append(shortBuffer[n]);
                }

                String details = buffer.toString();
                // commandId -1 means no command is stored, so the score and details are recorded
                // and queued. Otherwise the stored command and argument are sent again, and the
                // score is kept in menuStateId.
                if (commandId == -1) {
                    setPendingCommand(score, details);
                    commandSink.queueActionA(score, "", details, parentScreen);
                } else {
                    menuStateId = score;
                    commandSink.queueActionA(commandId, "", commandArg, parentScreen);
                }

                cursorStack[0] = 60000;
                break;

            case -1:
                String carrier = getCarrierCode();
                if (carrier.equals("IPC")) {
                    hint = new String(commandLabels[63]);
                    activeView = backCommand;
                    command = exitCommand;
                    activeCommand = command;
                }
                break;
            }

        }
        // Takes a snapshot of the final view and command after every override above, including
        // those made by a nested setScreen call.
        lastObj = activeView;
        currentObj = activeCommand;
    }

}
