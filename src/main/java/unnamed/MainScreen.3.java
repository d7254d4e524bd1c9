package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MainScreen extends GameCanvas implements Runnable {
    public volatile boolean running;
    public static final boolean[] flags;
    private Object lock;
    public int screenWidth;
    public int screenHeight;
    public static String statusText;
    public static boolean busy;
    public static int bonusPoints;
    public static short[] indexTable;
    public static byte[] byteTable;
    public static boolean[] armed;
    public static boolean[] enabledFlags;
    public static boolean[] flagged;
    public static int counter;
    public static boolean optionA;
    public static boolean hasSaveData;
    public static boolean backlightOn;
    public static boolean dirty;
    public static boolean helpVisible;
    public static boolean extraOption;
    public static boolean hardMode;
    public static int currentScreen3;
    public static int animFrame;
    public static int[] levelTimes;
    public static boolean[] levelDone;
    public static boolean[] visited;
    public static GameEngine activeWidget;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    public static int savedClipX;
    public static int savedClipY;
    public static int savedClipWidth;
    public static int savedClipHeight;
    public static short[] shortBuffer;
    public static int bufferCount;
    public static int tickCount;
    private int[] eventStates;
    private Object audioLock;
    private Player[] players;
    private short[] cursorData;
    private Thread thread;
    private boolean extendedSave;
    private int[] eventQueue;
    private Object lockObj;
    private int stackTop;
    private char[][] debugLines;
    private int[] eventSnapshot;
    private int[] offsets;
    private Vector itemList;
    private Vector keyCodes;
    private int matchIndex;
    private int[] stack;
    private int focusIndex2;
    private int count;
    private int musicPosition;
    private int adState;
    private int[] cursorCells;
    public char[][] labels2;
    public Image background;
    public int maxCount;
    public int languageIndex;
    public char[] pendingTitle;
    public char[][] commandLabels;
    public GameEngine font;
    public Object currentScreen;
    public Object backScreen;
    public Object backCommand;
    public Object helpScreen;
    public Object menuViewJ;
    public char[] hudLabelA;
    public Image centerImage;
    public long lastTickMs;
    public int frameDeltaMs;
    public char[] currentLine;
    public boolean debugSkip;
    public RequestQueue commandSink;
    public char[] inputText;
    public GameEngine currentRecord;
    public GameEngine activeMenu;
    public int currentScreen2;
    public int inputLimit;
    public int bufferLimit;
    public char[][] keyMap;
    public char[] digits;
    public char[] inputBuffer;
    public char[] blankText;
    public boolean focused;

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
                    char[] s = substitutes[c - '0'];
                    if (s.length != 0)
                        sb.append(s, 0, s.length);
                    start = i + 1;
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
        Vector v = new Vector(10);
        if (text.length != 0) {
            int rowStart = 0;
            StringBuffer rowBuf = new StringBuffer();
            int lastSoftBreak = 0;
            char[] hyphen = new char[] {'-'};
            int hyphenWidth = font.measureText(hyphen, 0, hyphen.length);
            int prevBreak = 0;
            for (int cursor = 0; cursor < length; cursor++) {
                boolean c = false;
                char ch = text[cursor];
                // Line feeds, U+0082 and the soft hyphen U+00AD are never stored in a row. They
                // only mark where a row may or must end.
                if (ch != '\n' && ch != '\u0082' && ch != '\u0082' && ch != '\u00ad') {
                    rowBuf.append(ch);
                }
                // A row is checked for width only at a space, a line feed or the final character.
                // The trailing space is left out of the measurement.
                if (ch == ' ' || cursor == length - 1 || ch == '\n') {
                    int l = rowBuf.length();
                    if (ch == ' ')
                        l--;
                    char[] rowChars = new char[l];
                    if (l != 0) 
                        rowBuf.getChars(0, l, rowChars, 0);
                    if (font.measureText(rowChars, 0, l) > maxWidth) {
                        // prevBreak 0 means no space fitted on this row, so the single word is too
                        // wide. Scan back through it for a break marker.
                        if (prevBreak == 0) {
                            boolean foundBreak = false;
                            int offset = 0;
                            for (int i = 0; i < (cursor - rowStart - prevBreak); i++) {
                                char o = text[cursor - i];
                                if (o == '\u0082' || o == '\u0082' || o == '\u00ad') {
                                    if (o == '\u00ad') {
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
                        c = true;
                    } else {
                        // The row still fits. Remember this space as the last safe break, so a
                        // later overflow can rewind to it. lastSoftBreak excludes the space
                        // itself.
                        if (cursor != length - 1 && ch != '\n') {
                            lastSoftBreak = rowBuf.length() - 1;
                            prevBreak = cursor;
                        } else {
                            c = true;
                        }
                    }
                }
                // Emit the finished row, clear the break state and start the next row after the
                // cursor.
                if (c) {
                    int l = rowBuf.length();
                    char[] rowChars = new char[l];
                    if (l != 0) 
                        rowBuf.getChars(0, l, rowChars, 0);
                    prevBreak = 0;
                    lastSoftBreak = 0;
                    rowBuf = new StringBuffer();
                    v.addElement(rowChars);
                    rowStart = cursor + 1;
                }
            }
        } else {
            // Empty input still yields one empty row, so callers always get at least one line.
            v.addElement(text);
        }
        char[][] lines = new char[v.size()][];
        for (int i = 0; i < v.size(); i++) {
            lines[i] = (char[]) ((char[]) v.elementAt(i));
        }
        return lines;
    }

    /**
     * Anchor 20 is TOP|LEFT. Left text sits 1 pixel from the left edge and right text ends 1 pixel
     * from the right edge. Both sit just above the bottom row.
     */
    public final void drawLabel(Graphics g, char[] left, char[] right) {
        g.setColor(0xffffff);
        if (left != null) {
            int y = screenHeight - 1;
            int height;
            // A one-character label uses getCharWidth of that character as its height. Longer
            // labels use getSlotCount.
            if (left.length == 1) {
                height = font.getCharWidth(left[0]);
            } else {
                height = font.getSlotCount();
            }
            font.drawString(g, left, 0, left.length, 1, y - height, 20);
        }
        if (right != null) {
            int y = screenHeight - 1;
            int height;
            if (right.length == 1) {
                height = font.getCharWidth(right[0]);
            } else {
                height = font.getSlotCount();
            }
            font.drawString(g, right, 0, right.length,
                    screenWidth - font.measureText(right, 0, right.length) - 1, y
                            - height, 20);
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
            int tx;
            if (centered) {
                int ox = width - font.measureText(currentLine, 0, currentLine.length);
                tx = x + (ox >> 1);
            } else {
                tx = x;
            }
            font.drawString(g, currentLine, 0, currentLine.length, tx, y, 20);
            index++;
            y += font.getSlotCount() + padding;
        }
        return y;
    }

    /**
     * Overloads differ only by how many booleans they take. The values are never read; the count
     * alone picks the next constructor.
     */
    public MainScreen(boolean width, boolean height, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean default3, boolean default4, boolean default5, boolean default6, boolean default7) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean default3, boolean default4) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean filter, boolean anisotropic, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean emulate, boolean simplify, boolean sortSplitTriangles, boolean removeOnKey) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean filter, boolean anisotropic, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean emulate, boolean simplify, boolean sortSplitTriangles, boolean flipOnNormal, boolean transform, boolean lighting, boolean zBiasEnabled, boolean sortSplit, boolean textured, boolean animated) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * The state stack holds 10 entries, with slot 0 as the bottom.
     */
    public MainScreen(boolean transparent) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        extendedSave = true;
        stack = new int[10];
        stackTop = 0;
        lastTickMs = -2;
        frameDeltaMs = 0;
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean default3, boolean default4, boolean default5, boolean default6, boolean default7) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean background, boolean orientation, boolean backScreen, boolean backCommand, boolean foreground, boolean default1) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean default3) {
        this(false, false, false, false, false, false, false);
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean background, boolean backScreen, boolean backCommand, boolean foreground, boolean default1, boolean default2, boolean default3, boolean default4, boolean default5, boolean default6, boolean default7, boolean default8, boolean default9, boolean default10, boolean default11) {
        this(false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean width, boolean height, boolean background, boolean backScreen, boolean backCommand, boolean foreground) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean width, boolean height, boolean background) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug, boolean background) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Undoes the most recent blitRect.
     */
    public static final void restoreClip() {
        clipX = savedClipX;
        clipY = savedClipY;
        clipW = savedClipWidth;
        clipH = savedClipHeight;
    }

    /**
     * Saves the current clip into the saved* fields, then sets the new one. Only one level is
     * kept, so a second call before restoreClip loses the first saved clip.
     */
    public static final void blitRect(int left, int top, int size, int opts) {
        savedClipX = clipX;
        savedClipY = clipY;
        savedClipWidth = clipW;
        savedClipHeight = clipH;
        clipX = left;
        clipY = top;
        clipW = size;
        clipH = opts;
    }

    public final GameEngine buildMenu(int selected, int escaped, char[] title,
            char[][] strings, int index, int count, char[][] values, int level) {
        addMenuEntry(selected, escaped, title, -3, level, null, backScreen);
        addEntry(selected, 0, lookupText(count, strings, index), values, -1);
        return finishBuild();
    }

    public final char[][] getStrings() {
        return commandLabels;
    }

    public final void hideNotify() {
        onPause();
    }

    public final void showNotify() {
        stopLoop();
    }

    public final void sizeChanged(int width, int height) {
    }

    /**
     * Draws a framed button with its label centred and returns the frame width.
     */
    public final int drawButton(Graphics g, int state, int x, int y, String label,
            boolean pressed, boolean canvas) {
        int width;
        // Frames come in pairs: 0, 2 and 4 for states 0 to 2, plus 1 when pressed.
        switch (state) {
            default:
                break;
            case 0:
                activeWidget.frameCursor = 0;
                break;
            case 1:
                activeWidget.frameCursor = 2;
                break;
            case 2:
                activeWidget.frameCursor = 4;
                break;
        }
        if (pressed)
            activeWidget.frameCursor++;
        // This overrides the pressed adjustment: state 2 on a canvas always uses frame 6.
        if (canvas && state == 2) {
            activeWidget.frameCursor = 6;
        }
        width = activeWidget.getWidth();
        // Passing a null Graphics only measures the button. The width is returned either way.
        if (g != null) {
            activeWidget.drawFrames(g, x, y);
            if (label != null) {
                char[] text = label.toCharArray();
                int ox = width - font.measureText(text, 0, text.length);
                int tx = x + (ox >> 1);
                // The shift applies to the difference before abs. A 20-pixel frame with 10-pixel
                // text gives a 5-pixel offset.
                int ty = y + Math.abs(activeWidget.getHeight()
                        - font.getSlotCount() >> 1);
                font.drawString(g, text, 0, text.length, tx, ty, 20);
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
                // In scene 7, action 44 pops only for backScreen. Action 45 with backCommand
                // clears the menu, pops and replaces the top with state 3. Any other event pushes
                // state 44.
                switch (index) {
                    default:
                        break;
                    case 44:
                        if (event == backScreen) {
                            popState();
                        }
                        break;
                    case 45:
                        if (event == backCommand) {
                            resetMenu();
                            clearSelection();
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

    public final void flushPending() {
        if (lockObj != null) {
            synchronized (lockObj) {
                // musicPosition -1 means nothing is pending. Nothing happens until lockObj exists.
                if (musicPosition != -1) {
                    setMode(musicPosition);
                }
            }
        }
    }

    public final boolean hasSession() {
        // True only when the app property is defined and isConnected() is false.
        if (((MIDlet) AppMidlet.getInstance()).getAppProperty("OPERATORCOMMUNITY") != null && !isConnected()) {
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

    public final void setFocused(boolean value) {
        focused = value;
        // Losing focus applies any pending mode straight away.
        if (!value) {
            flushPending();
        }
    }

    public final void handleMenuKey(int keyCode) {
        // Key code -40 goes to state 29. Every other code goes to state 33 with debugSkip set.
        if (keyCode != -40) {
            debugSkip = true;
            enterState(33);
            debugSkip = true;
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
            g.drawImage(centerImage, x >> 1, y >> 1, 20);
        }
    }

    public final char[] lookupText(int index, char[][] labels, int start) {
        // Labels are indexed relative to the base in offsets[start * 2]. offsets holds pairs per
        // start.
        char[] slot = labels[index - offsets[start * 2]];
        // An empty entry returns the marker text "!MTF!" instead of an empty array.
        if (slot.length == 0)
            return "!MTF!".toCharArray();
        return slot;
    }

    public final void stopThread() {
        running = false;
        stopLoop();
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
            ((MIDlet) AppMidlet.getInstance()).platformRequest(url);
        } catch (Exception x) {
        }
    }

    public final void setTitle(String title) {
        // The title text is copied into a char array before the state change.
        pendingTitle = title.toCharArray();
        saveOptions(-1);
        isPending(-1);
        enterState(28);
    }

    public final void setFooter(String text) {
        // Unlike setTitle, the title reuses inputBuffer and the given text becomes the input text.
        // debugSkip is cleared only after the state change.
        pendingTitle = inputBuffer;
        saveOptions(-1);
        isPending(-1);
        inputText = text.toCharArray();
        enterState(34);
        debugSkip = false;
    }

    public final void setTargetMenu(GameEngine menu) {
        currentRecord = menu;
        enterState(maxCount);
    }

    public final void showMainMenu() {
        enterState(43);
    }

    public final void showOptions() {
        enterState(36);
    }

    public final void showAbout() {
        enterState(37);
    }

    public final void showSettings() {
        enterState(38);
    }

    public final void goBack() {
        setScreen(-4);
    }

    public final void showLoading() {
        pushState(7);
    }

    public final int getCursor() {
        return cursorCells[0];
    }

    public final int getRecordStart() {
        // Each record in cursorData takes 8 shorts. Slot 0 is the start and slot 1 is the end.
        return cursorData[focusIndex2 * 8 + 0];
    }

    public final int getRecordEnd() {
        return cursorData[focusIndex2 * 8 + 1];
    }

    public final void clearSelection() {
        // Steps back one entry but never below 0.
        focusIndex2 = Math.max(focusIndex2 - 1, 0);
    }

    public final void resetMenu() {
        itemList = null;
        currentScreen2 = 0;
        activeMenu.setState(-1);
        activeMenu.setLabels((char[][]) null);
        activeMenu.setTarget((Object) null, -3);
        activeMenu.setCallback(null, -3);
        activeMenu.setSlot5(-1);
        activeMenu.setAlpha(-1);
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

    public MainScreen(boolean transparent, boolean bilinear, boolean debug,
            boolean background, boolean backScreen, boolean backCommand,
            boolean foreground, boolean showFullscreen) {
        // running is set last, after the buffers and the start-up messages are ready.
        this(false, false, false, false);
        matchIndex = -1;
        count = 0;
        keyCodes = new Vector();
        lock = new Object();
        debugLines = new char[3][];
        initBuffers();
        addMessage("#2005");
        addMessage("#2006");
        running = true;
    }

    public final void initBuffers() {
        eventStates = new int[23];
        eventSnapshot = new int[23];
        audioLock = new Object();
    }

    public final void resetLoader() {
        // The old queue is shut down before a fresh one replaces it.
        commandSink.shutdown();
        commandSink = new RequestQueue();
    }

    public final void clearMessage() {
        setPendingCommand(-1, "");
    }

    public static final void setFlagTen() {
        flags[10] = true;
    }

    public static final void initStatics() {
        flags[0] = true;
    }

    public MainScreen(boolean transparent, boolean bilinear, boolean debug,
            boolean background, boolean backScreen, boolean backCommand,
            boolean foreground, boolean default1, boolean default2,
            boolean default3, boolean default4, boolean default5,
            boolean default6, boolean default7, boolean default8,
            boolean default9, boolean default10, boolean default11,
            boolean default12, boolean showTitle) {
        this(false, false);
    }

    public final void keyReleased(int keyCode) {
        setKeyFlag(keyCode, 2);
    }

    private Player getPlayer(int variant) {
        return players[variant];
    }

    public final void addMessage(String text) {
        keyCodes.addElement(text);
        // count always holds the length of the longest message added.
        count = Math.max(text.length(), count);
    }

    /**
     * Swaps the top state without changing depth, then reports the (old, new) pair the same way
     * push and pop do.
     */
    public final void replaceState(int index) {
        int current = stack[stackTop];
        stack[stackTop] = index;
        handleSoftKey(current, index);
    }

    /**
     * The stack holds 10 entries, so pushing while stackTop is already 9 throws. handleSoftKey
     * runs only after the new state is stored.
     */
    public final void pushState(int state) {
        int old = stack[stackTop];
        stackTop++;
        stack[stackTop] = state;
        handleSoftKey(old, state);
    }

    public final int popState() {
        // The old state is read before --stackTop is evaluated, so handleSoftKey gets (popped, new
        // top) in that order. Popping at depth 0 moves stackTop to -1 and throws
        // ArrayIndexOutOfBoundsException.
        handleSoftKey(stack[stackTop], stack[--stackTop]);
        return stack[stackTop];
    }

    public final int getCurrentScene() {
        return stack[stackTop];
    }

}
