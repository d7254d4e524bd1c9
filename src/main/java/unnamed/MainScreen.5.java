package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class MainScreen extends GameCanvas implements Runnable {
    public static final boolean[] flags;
    public static String message;
    public static boolean busy;
    public static int selectedIndex;
    public static int[] scoreCounters;
    public static int bonusPoints;
    public static int lastKey;
    public static int frameCount;
    public static boolean demoMode;
    public static int coins;
    public static int currentRound;
    public static int lastScene;
    public static byte[] byteTable;
    public static int[] bonusValues;
    public static boolean[] enabledFlags;
    public static boolean[] flagged;
    public static int counter;
    public static boolean hasSaveData;
    public static boolean backlightOn;
    public static boolean extraOption;
    public static boolean hardMode;
    public static int currentScreen3;
    public static int currentPage;
    public static int combo;
    public static int lives;
    public static int ammo;
    public static int animFrame;
    public static byte[] levelKinds;
    public static boolean[] visited;
    public static short[] shortBuffer;
    public static int bufferCount;
    public static int tickCount;
    public int screenHeight;
    private long timestamp;
    private int[] keyStates;
    private GameEngine builder;
    private Object keyLock;
    private boolean storageReady;
    private long deadline;
    private int[] eventQueue;
    private Object soundLock;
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
    private boolean canSave;
    private boolean complete;
    private boolean shiftMode;
    private int lastIndex;
    private int count;
    private int musicPosition;
    private int idleTicks;
    private int adState;
    public Object activeCommand;
    public char[][] labels2;
    public char[][] details;
    public int languageIndex;
    public char[][] commandLabels;
    public GameEngine font;
    public Object backScreen;
    public Object menuViewC;
    public Object backCommand;
    public Object exitCommand;
    public Object backLabel;
    public char[] editChars;
    public int contentWidth;
    public boolean debugSkip;
    public int commandId;
    public String commandArg;
    public GameEngine activeMenu;
    public int currentScreen2;
    public int bufferLimit;
    public char[][] keyMap;
    public char[] inputBuffer;
    public Object lastObj;
    public Object currentObj;
    public boolean focused;

    /**
     * Runs only in demo mode, and later checks override earlier ones: reaching bonusValues sets
     * scene 19 even after the tick limit set 20, and a flagged round below its bonus value with
     * flag true sets 20 last. A tick limit of 0 or less never sets 20.
     */
    private static void updateTimedEvent(int value, boolean flag) {
        if (demoMode) {
            tickCount++;
            if (byteTable[currentRound] > 0 && tickCount >= byteTable[currentRound]) {
                lastScene = 20;
            }
            bufferCount = value;
            if (value >= bonusValues[currentRound] && enabledFlags[currentRound]) {
                // coins advances only when currentRound equals coins and coins has not passed
                // frameCount.
                if (currentRound == coins && coins <= frameCount) {
                    coins++;
                }
                lastScene = 19;
            }
            if (flagged[currentRound] && value < bonusValues[currentRound] && flag) {
                lastScene = 20;
            }
        }
    }

    public final void keyPressed(int key) {
        // '#' always starts a fresh sequence and is then appended itself, so every sequence begins
        // with it.
        if (key == 35) {
            this.nameBuffer = new StringBuffer();
        }

        if (this.nameBuffer != null) {
            // Digits are added only while the buffer is shorter than count, but '*' and '#' are
            // added at any length; any other key drops the buffer.
            if ((this.nameBuffer.length() < this.count && key >= 48 && key <= 57) || key == 42 || key == 35) {
                this.nameBuffer.append((char) key);
                int i;

                // A sequence equal to an entry of keyCodes sets matchIndex to that entry's
                // position and ends the sequence.
                if ((i = this.keyCodes.indexOf(this.nameBuffer.toString())) != -1) {
                    this.nameBuffer = null;
                    this.matchIndex = i;
                }
            } else {
                this.nameBuffer = null;
            }
        }

        System.currentTimeMillis();
        setKeyFlag(key, 1);
    }

    private void setKeyFlag(int key, int value) {
        int slot;
        if (key >= 48 && key <= 57) {
            slot = key - 48;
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
                case 35:
                    slot = 11;
                    break;
                case 42:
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
    public final boolean isFlagSet(int flag) {
        int num = (flag & 0x8000000) != 0 ? 1 : 0;
        int index = flag & 0xF7FFFFFF;
        int[] table = num == 0 ? this.eventSnapshot : this.keyStates;
        // With the live bit set, a hit already present in the snapshot returns at once and leaves
        // the live state unmarked.
        if (num != 0 && isFlagSet(index)) {
            return true;
        }
        int new_index;
        // A slot counts as set when bit 1 is on and bit 4 is off; the handled mark (bit 2) does
        // not block a hit.
        boolean b = (table[index] & 0x1) != 0 && (table[index] & 0x4) == 0;
        if (!b) {
            int scene = getCurrentScene();
            new_index = -1;
            // On a miss, slots 14 to 18 fall back to digit slots (17 to 4, 18 to 6, 15 to 2, 16 to
            // 8, 14 to 5). This happens in any scene but 5 and 8, in scene 5 unless currentScreen2
            // is 20, 30 or 31, and in scene 8 only when currentPage is not -99, its levelKinds
            // entry is 0 and combo is not 2.
            if ((scene == 5 && this.currentScreen2 != 20 && this.currentScreen2 != 31 && this.currentScreen2 != 30) || (scene == 8 && currentPage != -99 && levelKinds[currentPage] == 0 && combo != 2) || (scene != 5 && scene != 8)) {
                switch (index) {
                    case 17:
                        new_index = 4;
                        break;
                    case 18:
                        new_index = 6;
                        break;
                    case 15:
                        new_index = 2;
                        break;
                    case 16:
                        new_index = 8;
                        break;
                    case 14:
                        new_index = 5;
                        break;
                    default:
                        break;
                }
            }
            if (new_index != -1) {
                index = new_index;
                b = isFlagSet(new_index | flag & 0x8000000);
            }
        }
        // The mark goes on the slot that matched, which after a fallback is the digit slot.
        if (num != 0 && b) {
            this.keyStates[index] |= 2;
        }

        return b;
    }

    public final void handleInput(int key) {
        if (!isFlagSet(15)) {
            if (!isFlagSet(16)) {
                if (isFlagSet(17)) {
                    acceptAction();
                } else {
                    // keyMap holds two halves, unshifted then shifted; shiftMode picks which half
                    // the digit slots read.
                    int offset = this.shiftMode ? this.keyMap.length >> 1 : 0;

                    for (int i = 0; i < this.keyMap.length >> 1; i++) {
                        if (isFlagSet(0 + i)) {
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
                    this.idleTicks += key;
                    if (this.idleTicks > 1000) {
                        this.idleTicks = 0;
                        this.lastIndex = -1;
                        this.charIndex = 0;
                        this.complete = false;
                        restoreState();
                    }
                }
            } else {
                switchTo31();
            }
        } else {
            switchTo30();
        }
    }

    public final void enqueueKey(int keyCode) {
        // An empty queue gets a fresh 10-slot array and progressMax restarts, so it counts items
        // added since the queue was last empty.
        if (this.progressTotal == 0) {
            this.eventQueue = new int[10];
            this.queueHead = 0;
            this.progressMax = 0;
        }

        int length = this.eventQueue.length;
        // When full, the ring is unrolled into an array 10 longer so the oldest item lands at
        // index 0. With length 10 and head 7, items 7 to 9 move to 0 to 2, items 0 to 6 move to 3
        // to 9, and the new item goes to 10.
        if (this.progressTotal == length) {
            int free = length - this.queueHead;
            int[] arr = new int[length + 10];
            System.arraycopy(this.eventQueue, this.queueHead, arr, 0, free);
            System.arraycopy(this.eventQueue, 0, arr, free, this.queueHead);
            this.eventQueue = arr;
            this.queueHead = 0;
            length += 10;
        }

        int index = (this.queueHead + this.progressTotal) % length;
        this.eventQueue[index] = keyCode;
        this.progressTotal++;
        this.progressMax++;
    }

    /**
     * Ids 13 and 46 give a two-entry menu leading to 14 and 15, with arg1 as the second command's
     * target; any other id returns null.
     */
    public final GameEngine getCommandMenu(int arg0, int arg1) {
        GameEngine json_menu = null;

        switch (arg0) {
            case 13:
            case 46:
                addMenuEntry(arg0, -2, lookupText(19, this.commandLabels, 0), -2, arg1, this.menuViewC, backScreen);
                addEntry(arg0, 0, lookupText(7, this.commandLabels, 0), (char[][]) null, 14);
                addEntry(arg0, 1, lookupText(6, this.commandLabels, 0), (char[][]) null, 15);
                json_menu = finishBuild();
                break;
            case 14:
                json_menu = buildMenu(arg0, -10, lookupText(7, this.commandLabels, 0), this.commandLabels, 0, 8, (char[][]) null, arg1);
                break;
            case 15:
                json_menu = buildMenu(arg0, -10, lookupText(6, this.commandLabels, 0), this.commandLabels, 0, 40, new char[][]{(char[]) this.backLabel, null}, arg1);
        }

        return json_menu;
    }

    public final synchronized void enterState(int arg0) {
        this.currentScreen2 = arg0;
        this.deadline = 0L;
        this.elapsedMs = 0L;
        GameEngine json_menu = null;
        int number = getCurrentScene();
        // State of the menu being replaced; it is read before activeMenu changes and decides
        // whether the selection is cleared.
        int num2 = this.activeMenu.getState();

        if (number == 1 || number == 3 || number == 5) {
            json_menu = buildScreen(arg0);
        } else if (number == 7 || number == 9) {
            // In these scenes an id not handled below keeps the current menu.
            json_menu = this.activeMenu;

            switch (arg0) {
                case 14:
                case 15:
                    json_menu = getCommandMenu(arg0, 46);
                    break;
                case 44:
                    addMenuEntry(44, -2, lookupText(5, this.commandLabels, 0), -2, -1, this.menuViewC, backScreen);
                    char[][] clone_labels = (char[][]) null;
                    addEntry(44, 0, lookupText(2, this.commandLabels, 0), clone_labels, -1);
                    int case_id = !this.focused ? 23 : 22;
                    addEntry(44, 2, lookupText(case_id, this.commandLabels, 0), clone_labels, -1);
                    addEntry(44, 3, lookupText(19, this.commandLabels, 0), clone_labels, 46);
                    addEntry(44, 4, lookupText(4, this.commandLabels, 0), clone_labels, 45);
                    json_menu = finishBuild();
                    break;
                case 45:
                    addMenuEntry(45, -3, null, -1, 44, this.backCommand, exitCommand);
                    addEntry(45, 0, lookupText(3, this.commandLabels, 0), (char[][]) null, -4);
                    json_menu = finishBuild();
                    break;
                case 46:
                    json_menu = getCommandMenu(arg0, 44);
            }

        } else if (number == 12) {
            addMenuEntry(2, -3, lookupText(5, this.commandLabels, 0), -3, -3, null, null);
            addEntry(2, 0, lookupText(72, this.labels2, 1), (char[][]) null, -1);
            json_menu = finishBuild();
        }

        int num3 = 0;
        if (json_menu.getLabels() != null && json_menu.getLabels().length > 0
                && json_menu.getLabels()[0].length > 0) {
            // Each title line takes the slot count plus 8, less the gap after the last line, plus
            // 6 padding. With a slot count of 12 and two lines, 2 * 20 - 8 + 6 = 38.
            num3 = json_menu.getLabels().length * (this.font.getSlotCount() + 8) - 8 + 4 + 2;
        }

        int num4 = 0;
        int num5 = 0;
        int num6 = this.font.getSlotCount() + 2;
        switch (json_menu.getState()) {
            case -10:
            case -3:
                // States -10 and -3 reserve twice the width of the first character of label 37,
                // plus 2.
                num4 = (this.font.getCharWidth(this.commandLabels[37][0]) + 2) << 1;
                break;
            case -9:
            case -8:
                if (json_menu.getState() == -9) {
                    num5 = this.details.length * (this.font.getSlotCount() + 8) - 8 + 4;
                }
        }

        // contentWidth is what remains of screenHeight after the header, title, command row and
        // detail block.
        this.contentWidth = this.screenHeight - (num6 + num3 + num4 + num5);
        if (num2 != -1 && num2 != -2 && num2 != -11 && num2 != -4 && num2 != -5) {
            clearSelection();
        }

        if (json_menu.getState() != -1 && json_menu.getState() != -2
                && json_menu.getState() != -11 && json_menu.getState() != -4
                && json_menu.getState() != -5 && json_menu.getState() != -9) {
            pushSample(this.contentWidth, json_menu.getTotalFrames(), this.font.getSlotCount() + 8, 0, false);
        }

        // State -9 skips the call above and gets one with the slot count plus 6 taken off for its
        // detail area.
        if (json_menu.getState() == -9) {
            int extraHeight = this.font.getSlotCount() + 4 + 2;
            pushSample(this.contentWidth - extraHeight, json_menu.getTotalFrames(), this.font.getSlotCount() + 8, 0, false);
        }

        this.activeMenu = json_menu;
        this.lastObj = this.activeMenu.getSlot(4);
        this.currentObj = this.activeMenu.getSlot(5);
    }

    // Starts a new menu in the builder; an action of -3 clears its command.
    public final void addMenuEntry(int arg0, int titleId, char[] label, int action1, int action2, Object obj1, Object obj2) {
        // Each call replaces the builder, discarding any menu not yet finished.
        this.builder = new GameEngine(false);
        this.builder.setState(titleId);
        char[][] lines;
        if (label != null) {
            lines = layoutText(label, (char[][]) null, arg0);
        } else {
            lines = (char[][]) null;
        }
        this.builder.setLabels(lines);
        if (action1 == -3) {
            obj1 = null;
            action1 = -2;
        }
        this.builder.setFirstCommand(obj1, action1);
        if (action2 == -3) {
            obj2 = null;
            action2 = -2;
        }
        this.builder.setSecondCommand(obj2, action2);
        this.builder.setSelectedIndex(-1);
        this.builder.setTopIndex(-1);
        this.builder.reset();
        this.builder.setData((Object) null);
    }

    // A sound that is still playing is only replaced by one of higher priority.
    public final void playSound(int soundId, int priority) {
        synchronized (this.soundLock) {
            if (this.focused && isNonNegative(soundId)) {
                boolean start = true;
                if (this.musicPosition != -1) {
                    Player player = getPlayer(this.musicPosition);
                    // An equal priority does not interrupt; only a strictly higher one does.
                    if (player.getState() == Player.STARTED && priority <= this.musicIndex) {
                        start = false;
                    } else if (this.musicPosition != soundId) {
                        try {
                            player.deallocate();
                        } catch (Exception e) {
                        }
                    }
                }
                if (start) {
                    try {
                        // If start throws, musicPosition and musicIndex keep the previous sound.
                        getPlayer(soundId).start();
                        this.musicPosition = soundId;
                        this.musicIndex = priority;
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
                // Record "b" holds focused, languageIndex and hardMode in that order; without
                // storageReady an empty record is still written.
                if (this.storageReady) {
                    out.writeBoolean(this.focused);
                    out.writeInt(this.languageIndex);
                    out.writeBoolean(hardMode);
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

    public final boolean isPending(int ref) {
        // With a session and debugSkip set, this reports true without writing anything.
        if (hasSession() && this.debugSkip) {
            return true;
        } else {
            boolean success = false;
            if (ref <= 4 && this.canSave) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                try {
                    if (this.storageReady) {
                        // Record "a" is positional: a reader must take fields in exactly this
                        // order and know whether a session existed, since the session block
                        // carries no marker.
                        out.writeUTF(new String(this.editChars));
                        if (this.hasSession()) {
                            out.writeUTF(new String(this.getDisplayText(false)));
                            out.writeInt(this.commandId);
                            out.writeUTF(this.commandArg);
                        }

                        // The state and coins go out as single bytes, keeping only their low 8
                        // bits.
                        out.writeByte(getInstance().getState());
                        out.writeInt(currentScreen3);
                        out.writeByte(coins);
                        out.writeInt(ammo);
                        out.writeInt(animFrame);
                        out.writeInt(bonusPoints);
                        out.writeInt(lives);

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

                        // shortBuffer has no length prefix, so the reader must already know its
                        // size.
                        for (i = 0; i < shortBuffer.length; ++i) {
                            out.writeShort(shortBuffer[i]);
                        }

                        out.writeInt(counter);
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

}
