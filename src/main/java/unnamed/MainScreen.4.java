package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MainScreen extends GameCanvas implements Runnable {
    private volatile int loopState;
    public volatile boolean running;
    public static final int[] levelValues;
    public static final boolean[] flags;
    private Object handle;
    public int screenWidth;
    private static MainScreen instance;
    public static String statusText;
    public static boolean busy;
    public static int[] scoreCounters;
    public static boolean soundOn;
    public static boolean muted;
    public static int lastKey;
    public static int frameCount;
    public static boolean demoMode;
    public static int currentRound;
    public static int lastScene;
    public static short[] valueTable;
    public static short[] indexTable;
    public static byte[] byteTable;
    public static boolean[] armed;
    public static int counter;
    public static boolean optionA;
    public static boolean dirty;
    public static int currentPage;
    public static int currentScreen;
    public static int pageValue;
    public static int combo;
    public static int ammo;
    public static boolean[] visited;
    public static GameEngine buttonSprites;
    public static GameEngine activeWidget;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    public static short[] shortBuffer;
    public static int tickCount;
    public static long randSeed;
    public static Vector entries;
    private long lastFrameMs;
    private int lastMode;
    private GameEngine builder;
    private short[] cursorData;
    private Thread thread;
    private long lastUpdateMs;
    private int[] slotValues;
    private Object lock;
    private Vector itemList;
    private int progressTotal;
    private int progressMax;
    private int charIndex;
    private int targetIndex;
    private boolean complete;
    private int spinnerPos;
    private int focusIndex2;
    private int lastIndex;
    private int[] timerValues;
    private boolean confirmFlag;
    private boolean bannerShown;
    private int[] cursorCells;
    private boolean[] activeSlots;
    private boolean active;
    private int selectedOption;
    private boolean confirmed2;
    private int cursorSlot;
    private int elapsed;
    private boolean mirrored;
    private int colorIndex;
    private int cursorMode;
    private int choice;
    private boolean enabled;
    private int choice2;
    private int lastTag;
    private boolean busy2;
    private int anchor;
    private boolean hovering;
    private boolean reversed;
    private boolean blinkArrows;
    public Object activeView;
    public Object activeCommand;
    public int[] costs;
    public char[][] labels;
    public char[][] labels2;
    public int maxCount;
    public int mode3;
    public char[] pendingTitle;
    public GameEngine font;
    public Image icon;
    public Object handlerA;
    public Object handlerB;
    public Object backLabel;
    public char[] cancelLabel;
    public char[] editChars;
    public Image centerImage;
    public long lastTickMs;
    public char[] pendingLabel;
    public RequestQueue commandSink;
    public MainScreen parentScreen;
    public char[] inputText;
    public int scrollOffset;
    public int commandId;
    public String commandArg;
    public int menuStateId;
    public GameEngine activeMenu;
    public int currentScreen2;
    public int bufferLimit;
    public char[] inputBuffer;
    public char[] blankText;
    public Object lastObj;
    public Object currentObj;

    public final int getProgressPercent() {
        // A zero progressMax returns -4096 without dividing. Both operands are shifted left by 12,
        // so values of 524288 or more overflow int.
        if( progressMax != 0 ) {
            int ratio = GameEngine.fixedDiv( progressMax - progressTotal << 12, progressMax << 12 );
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
     * is added to ammo at most once. flags needs at least 28 entries and levelValues 14.
     */
    private static void applyFlagBonuses() {
        currentScreen = 0;
        for( int i = 0; i < 14; i++ ) {
            if( flags[i] ) {
                if( !flags[i + 14] ) {
                    ammo += levelValues[i];
                }
                flags[i + 14] = true;
            }
        }
    }

    // Park-Miller pseudo random generator; returns a value in [0, mod)
    public static int getSceneIndex( int mod ) {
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

    public static void loadSprite( int index, String prefix, boolean mod ) { loadSprite( index, prefix, mod, 0, 0 ); }

    public static String getCarrierCode() { return ( (MIDlet) AppMIDlet.getInstance() ).getAppProperty( "OPERATORCOMMUNITY" ); }

    public final void setPosition( int maxCount, int target ) {
        this.maxCount = maxCount;
        targetIndex = target;
        enterState( 27 );
    }

    public final void setPendingCommand( int commandId, String commandArg ) {
        this.commandId = commandId;
        this.commandArg = commandArg;
    }

    public MainScreen(boolean b, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12) {
        // GameCanvas(false) keeps normal key events. Across these constructors the argument values
        // are ignored, and only their count selects the chain.
        super(false);
        ((Canvas)this).setFullScreenMode( true );
    }

    public MainScreen(boolean b, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7) {
        this(false, false, false, false, false, false);
    }

    public MainScreen(boolean b, boolean b2) {
        this(false, false, false);
    }

    public MainScreen(boolean b, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12, boolean b13, boolean b14, boolean b15, boolean b16, boolean b17) {
        this( false, false, false, false, false );
    }

    public MainScreen(boolean b, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12, boolean b13, boolean b14, boolean b15, boolean b16, boolean b17, boolean b18, boolean b19) {
        this(false, false, false, false, false, false, false, false, false);
        parentScreen = this;
        // -1 marks no pending command, which dispatchPending checks.
        commandId = -1;
        commandArg = "";
        spinnerPos = 0;
    }

    public MainScreen(boolean b, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12, boolean b13, boolean b14, boolean b15, boolean b16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MainScreen(boolean b, boolean b2, boolean b3, boolean b4, boolean b5) {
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

    public static final void unloadAssets() {
        // Demo mode skips both the counter and the flag bonuses.
        if( !demoMode ) {
            scoreCounters[ 2 ]++;
            applyFlagBonuses();
        }
    }

    private void dispatchPending() {
        if( commandId != -1 ) {
            commandSink.queueActionB( commandId, "", commandArg, parentScreen );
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

    public final boolean isInputComplete() { return complete || inputBuffer.length >= bufferLimit; }

    public static boolean isConnected() { return ( (MIDlet) AppMIDlet.getInstance() ).getAppProperty( "UNITYDEMOMODE" ) != null; }

    public final boolean isAnimationDone() {
        if( focusIndex2 != -1 ) {
            int i = focusIndex2 * 8;
            if( cursorData[i + 0] < cursorData[i + 4] - cursorData[i + 1] ) {
                return false;
            }
        }
        return true;
    }

    public final boolean confirmAction() {
        if( blankText.length != 0 ) {
            char[] chars = new char[blankText.length - 1];
            System.arraycopy( blankText, 0, chars, 0, blankText.length - 1 );
            blankText = chars;
            restoreState();
            return true;
        }
        return false;
    }

    public final boolean acceptAction() {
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
     * costs are kept in descending order, and labels shifts in step with it. The last entry falls
     * off the end. Equal costs go after existing ones. Example: costs {90, 50, 10} with cost 50
     * becomes {90, 50, 50} and returns rank 3. Returns -1 when cost beats no entry.
     */
    public final int insertSorted( char[] label, int cost ) {
        for( int i = 0; i < costs.length; i++ ) {
            if( cost > costs[i]) {
                System.arraycopy( labels, i, labels, i + 1, labels.length - i - 1 );
                System.arraycopy( costs, i, costs, i + 1, costs.length - i - 1 );
                labels[i] = label;
                costs[i] = cost;
                return i + 1;
            }
        }
        return -1;
    }

    public final char[][] layoutText( char[] label, char[][] labels, int mode ) {
        // Text uses 80% of the screen, and a quarter less for modes 23, 25 and 11. Example: 240
        // becomes 192, then 144.
        int width = screenWidth * 80 / 100;
        if( mode == 23 || mode == 25 || mode == 11 ) {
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
                builder.setSlotValue( i / 2, data[1] );
            }
            itemList = null;
        }
        activeMenu = builder;
        // builder is cleared, so calling again without a new builder makes activeMenu null.
        builder = null;
        return activeMenu;
    }

    public final void setItems( Vector items ) {
        int state;
        // An empty vector leaves entries unchanged and enters state 41.
        if( items.size() > 0 ) {
            state = 42;
            entries = items;
        }
        else {
            state = 41;
        }
        enterState( state );
    }

    public final void setTitle( String title, int offset ) {
        scrollOffset = offset;
        inputText = title != null ? title.toCharArray() : null;
        enterState( 32 );
    }

    public final void setLabel( String label ) {
        if( menuStateId == -1 ) {
            setPendingCommand( -1, "" );
            inputText = null;
            inputText = label == null ? null : label.toCharArray();
            setScreen( -3 );
        }
        else {
            setPendingCommand( menuStateId, null );
            // Resetting to -1 makes the next call take the first branch.
            menuStateId = -1;
            commandSink.queueActionA( commandId, "", commandArg, parentScreen );
        }
    }

    public final synchronized void start2() {
        // A thread is started only when none exists and running is set. Any other call becomes a
        // stop request.
        if( thread != null || !( running ) ) {
            stopLoop();
        }
        else {
            loopState = 0;
            thread = new Thread( this );
            thread.start();
        }
    }

    public final void restoreState() {
        if( mode3 != 1 ) {
            enterState( currentScreen2 );
        }
        else {
            setScreen( 2 );
        }
    }

    public final void switchTo31() {
        // Switching between 30 and 31 happens only for these carrier codes from the
        // OPERATORCOMMUNITY property.
        if( currentScreen2 == 30 && ( getCarrierCode().equals( "CNG" ) || getCarrierCode().equals( "SPR" ) || getCarrierCode().equals( "NXT" ) ) ) {
            enterState( 31 );
        }
    }

    public final void switchTo30() {
        if( currentScreen2 == 31 && ( getCarrierCode().equals( "CNG" ) || getCarrierCode().equals( "SPR" ) || getCarrierCode().equals( "NXT" ) ) ) {
            enterState( 30 );
        }
    }

    public final void useBackLabel() {
        mode3 = 1;
        // mode3 was just set to 1, so case 1 always runs, and restoreState will then go to screen
        // 2.
        switch( mode3 ) {
            case 1:
                lastObj = null;
                currentObj = backLabel;
                break;
            default:
                break;
        }
    }

    public final synchronized void onPause() {
        if( lock != null ) {
            flushPending();
        }
        // Pause is requested (state 1) only while running, and never over state 2.
        if( running && loopState != 2 ) {
            loopState = 1;
        }
    }

    public final synchronized void stopLoop() {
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

    public final void handleKey() {
        lastTickMs = -2;
        int scene = getCurrentScene();
        if( scene != 9 && scene != 8 ) {
            // && binds before ||, so scene 2 always pushes state 12, while scene 5 pushes it only
            // when currentScreen2 is 1, 3 or 4.
            if( scene == 2 || scene == 5 && ( currentScreen2 == 4 || currentScreen2 == 3 || currentScreen2 == 1  ) ) {
                lastMode = currentScreen2;
                pushState( 12 );
            }
        }
        else {
            if( scene == 9 ) {
                busy = true;
                return;
            }
            if(scene != 8) {
                showLoading();
                return;
            }
            // For scene 8 the loading screen is shown only when combo is not negative.
            if(combo >= 0) {
                showLoading();
            }
        }
    }

    public final char[] getDisplayText( boolean b2 ) {
        if( pendingTitle == null ) {
            pendingTitle = new char[0];
        }
        char[] pending = pendingTitle;
        // GameEngine.ellipsisLength must not exceed 6. When no truncation happens the caller gets
        // pendingTitle itself, so changes to the result change the title.
        if( b2 && pendingTitle.length > 6 ) {
            pending = new char[6];
            System.arraycopy( pendingTitle, 0, pending, 0, 6 - GameEngine.ellipsisLength );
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

    public static void loadSprite( int index, String prefix, boolean mod, int offsetX, int offsetY ) {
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
        // timerValues[1] holds milliseconds, and -1 means no timer. Example: 75400 ms draws
        // "1:15". Below 10000 ms the highlight argument is true.
        if( timerValues[1] != -1 ) {
            int min = timerValues[1] / 1000 / 60;
            int sec = timerValues[1] / 1000 % 60;
            StringBuffer str = new StringBuffer();
            str.append( min );
            str.append( ':' );
            if( sec < 10 ) {
                str.append( '0' );
            }
            str.append( sec );
            // The result of this call without a Graphics is subtracted from screenWidth to place
            // the timer.
            int x = drawButton( null, 0, 0, elapsed, null, false, false );
            x = screenWidth - x;
            return drawButton( graphics, 0, x, 0, str.toString(), timerValues[1] < 10000, false );
        }
        return 0;
    }

    public static final void fillRect(int x, int y, int width, int height) {
        int x2;
        // Intersects the rectangle with the clip. Example: clip (0, 0, 240, 320) and x = -10,
        // width 50 give x 0, width 40.
        if(x >= clipX) {
            x2 = x;
        } else {
            x2 = clipX;
            width -= clipX - x;
        }

        int y2;
        if(y >= clipY) {
            y2 = y;
        } else {
            y2 = clipY;
            height -= clipY - y;
        }

        if(x2 + width > clipX + clipW) {
            width = clipX + clipW - x2;
        }

        if(y2 + height > clipY + clipH) {
            height = clipY + clipH - y2;
        }

        // An empty intersection collapses to a zero-sized rectangle at the origin.
        if(width < 0 || height < 0) {
            x2 = y2 = width = height = 0;
        }

        blitRect(x2, y2, width, height);
    }

    public static final void applyClip(Graphics graphics, int x, int y, int width, int height) {
        int x2;
        if(x >= clipX) {
            x2 = x;
        } else {
            x2 = clipX;
            width -= clipX - x;
        }

        int y2;
        if(y >= clipY) {
            y2 = y;
        } else {
            y2 = clipY;
            height -= clipY - y;
        }

        if(x2 + width > clipX + clipW) {
            width = clipX + clipW - x2;
        }

        if(y2 + height > clipY + clipH) {
            height = clipY + clipH - y2;
        }

        if(width < 0 || height < 0) {
            x2 = y2 = width = height = 0;
        }

        graphics.setClip(x2, y2, width, height);
    }

    // Each entry in cursorData takes 8 shorts; at most 5 entries are kept
    public final void pushSample( int delta, int target, int duration, int curve, boolean oneShot ) {
        // focusIndex2 is capped at 4, so once five entries exist every push overwrites the last
        // slot instead of shifting. cursorData needs at least 40 shorts.
        int count = Math.min( focusIndex2 + 1, 4 );
        int offset = count * 8;
        focusIndex2 = count;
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
            data = (char[][])null;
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
        timerValues = new int[ 3 ];
        confirmFlag = true;
        bannerShown = false;
        cursorCells = new int[] { 0 };
        activeSlots = new boolean[] { true };
        active = true;
        selectedOption = 0;
        confirmed2 = false;
        cursorSlot = 0;
        elapsed = 0;
        mirrored = false;
        choice = -1;
        enabled = true;
        choice2 = 1;
        lastTag = 0;
        busy2 = false;
        anchor = -1;
        hovering = false;
        reversed = false;
        blinkArrows = false;
        colorIndex = 0;
        cursorMode = 1;
        activeView = null;
        activeCommand = null;
        instance = this;
    }

    private static void advanceCounter() {
        scoreCounters[3]++;
        // lastKey counts consecutive counter calls: 5 sets flag 2 and 15 sets flag 5. Switching
        // over from waves restarts the streak at 1.
        if( soundOn ) {
            lastKey++;
            if( lastKey == 5 ) {
                flags[2] = true;
            }

            if( lastKey == 15 ) {
                flags[5] = true;
            }
        }
        else {
            lastKey = 1;
            soundOn = true;
            muted = false;
        }
    }

    private static void advanceWave() {
        // shortBuffer is a ring of 8, and counter wraps from 7 back to 0.
        shortBuffer[ counter] = (short) GameEngine.currentPage;
        counter++;
        counter %= 8;
        if( demoMode ) {
            tickCount++;
            // A byteTable limit of 0 or less means no tick limit. A round that is not armed sets
            // lastScene to 20 on the first tick.
            if( !armed[currentRound] || byteTable[currentRound] > 0 && tickCount >= byteTable[currentRound]) {
                lastScene = 20;
            }
        }
        scoreCounters[4]++;
        // lastKey counts consecutive waves: 5 sets flag 11 and 10 sets flag 13. The first wave
        // after advanceCounter calls restarts the streak at 1.
        if( muted ) {
            lastKey++;
            if( lastKey == 5 ) {
                flags[11] = true;
            }

            if(lastKey == 10) {
                flags[13] = true;
            }
        } else {
            lastKey = 1;
            soundOn = false;
            muted = true;
        }
    }

}
