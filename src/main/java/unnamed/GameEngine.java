package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class GameEngine {

	/**
	 * Sent as a UTF string in every request header that openPostStream writes; init replaces the
	 * empty default.
	 */
	public static String userTag = "";
	public static final byte[] revealOrder = {1,4,5};
	public static final byte[] altRevealOrder = {1,2,3,2,3,2,3,2,3};
	public static final byte[] avatarIds = {9,6,2,4,3,1,5,8,7,0};
    public static MIDlet midlet;
    public static final char[] ellipsis={46,46,46};
    public static final int ellipsisLength=ellipsis.length;

    public static final String[] avatarPaths={
	    "/avatar1","/avatar2","/avatar3","/avatar4","/avatar5","/avatar6","/avatar7","/avatar8","/avatar9","/avatar10"
    };

    /**
     * Each row is {number of codes, first code, code length in bits} as decodeText reads it. Row 0
     * is matched on its length and exact value only and ends a piece, so its count is not read;
     * rows 1 onward map codes to dictionary indexes.
     */
    public static final int[][] sizeTable=new int[][]{{0,0,8},{0x00bf,0x0001,8},{0x4000,0xc000,16}};

    /**
     * Per page: byte 0 is the page's option count, followed by the bit-packed pattern pieces and
     * then each option's pieces, in the order loadQuestionPack copies them; decodeText reads the
     * pieces from offset 1.
     */
    private static byte[][] pageTable;
    /**
     * Rows in each option set; together with choiceSizes (columns per set) it gives each set's
     * cell count, count*size.
     */
    private static int[] choiceCounts;
    private static int[] choiceSizes;
    /**
     * Encoded cells of all option sets back to back; cell (row, column) of a set sits at the set's
     * start plus row*size+column, the layout showPage indexes.
     */
    private static byte[][] choiceValues;
    /**
     * Font records appended by loadFontFile, each an Object[5]: metrics int[] {baseline, height,
     * lineHeight, 1, 4}, charset String, glyph bytes, the int[] ids the font answers to, and the
     * Image.
     */
    private static Vector fontList;
    /**
     * Question grid dimensions read by loadQuestionPack and forced to at least 1; when a dimension
     * is 1, page records carry no byte for it.
     */
    private static int columnCount;
    private static int rowCount;
    /**
     * Number of option sets; zero means pages carry no flag byte and no set table follows the
     * pages.
     */
    private static int optionCount;
    /**
     * When set, each page record carries one extra byte, stored in flagBytes.
     */
    private static boolean hasFlag;
    /**
     * First page index of each [row][column] group; pageLengths holds that group's page count.
     * tickPage picks a random group and then a page inside it.
     */
    private static short[][] pageStarts;
    private static short[][] pageLengths;
    private static byte[] flagBytes;

    public static byte[][] rowLabels;
    /**
     * Maps original slot positions to current slot indexes, with -1 for removed ones; initSlots
     * starts it as the identity and removeSlot renumbers it.
     */
    public static byte[] slotOwners;
    public static String charset;
    /**
     * Record count initSlots allocates; slotTotal then shrinks as removeSlot drops records, while
     * slotData keeps its length.
     */
    public static int initialSlotCount;
    /**
     * Nine ints per slot: 0 tier, 1 probTable row (or -(owner+1) for a player, which isPlayer
     * tests by sign), 2 row index into avatarProfiles, 3 vote type, 4 previous vote target, 5
     * current vote target (-1 for none), 6 banked total, 7 hits, 8 misses.
     */
    public static int[] slotData;
    /**
     * Per page: 0 not yet shown, -1 shown (set by showPage for pages with their own options), and
     * any other value is the 1-based option set the page draws from.
     */
    public static byte[] pageFlags;
    public static Image fontImage;
    public static Image[] spriteImages;
    public static int currentPage;
    /**
     * One row per behaviour kind: [0] time units per step, [1] miss chance compared against a
     * roll, [2+streak] chance to cash the current streak. advanceSlots and shouldAnswerCorrectly
     * read it.
     */
    public static byte[][] probTable;
    public static byte[][] pageTitles;
    /**
     * Six bytes per glyph, read unsigned: x offset, y offset, source x and y in the font image,
     * width (also the advance) and height. Index i in charset selects bytes i*6 to i*6+5.
     */
    public static byte[] glyphData;
    /**
     * Per registered sprite, six shorts per frame: x offset, y offset, source x, source y, width,
     * height; empty frames have width and height 0.
     */
    public static short[][] spriteRegions;
    public static int slotTotal;
    public static String questionText;
    /**
     * Static, so the last loadFontFile call sets it for every font; drawString adds it after each
     * character, the last one included.
     */
    public static int charSpacing;
    public static String[] choiceTexts;
    /**
     * Advance used for characters missing from the charset or whose glyph width is zero.
     */
    public static int blankWidth;
    public static int fontBaseline;
    public static String[] nameList;
    public static int fontHeight;
    public static byte[] avatarProfiles;
    public static byte[] avatarVoteTypes;
    /**
     * Dictionary text: sequence i is dictLengths[i] chars starting at dictOffsets[i].
     * loadQuestionPack builds it and decodeText expands codes into it.
     */
    public static char[] dictChars;
    /**
     * Index in choiceTexts that holds the right answer after showPage's final swap.
     */
    public static int correctAnswer;
    public static byte[] dictLengths;
    public static byte[] spriteWidths;
    public static int spriteCount;
    public static short[] dictOffsets;
    public static byte[] spriteIds;
    public static byte[] spriteHeights;
    /**
     * Stage of loadQuestionPack: 0 dictionary lengths, 1 dictionary chars, 2 grid header, 3 pages,
     * 4 option sets. It carries over between calls.
     */
    public static int loadState;
    public static byte[] spriteAnchors;
    /**
     * Position where the current stage resumes on the next call.
     */
    public static int loadIndex;
    public static int prevGroupRow;
    public static byte[] spriteBaselines;
    public static int prevGroupColumn;
    /**
     * Pages still to read in the current group when a call stops mid-group; groupRow and
     * groupColumn keep that group's coordinates.
     */
    public static int groupPagesLeft;
    public static int groupRow;
    public static int groupColumn;
    /**
     * Number of the next resource file, name.c0, name.c1 and so on. Each loadQuestionPack call
     * reads one file, so each file must continue the stream where the previous call stopped.
     */
    public static int curfile;

    /**
     * Filled by readEntries, one element per entry read; frameCount holds how many are valid, and
     * the arrays are reused while they are large enough.
     */
    public String[] entryNames;
    public String[] entryLabels;
    public int[] entryScores;
    public int[] entryIds;
    /**
     * Storage whose use depends on the role. A font handle keeps its font record in slot 0. The
     * eight-slot form keeps an int[10] in slot 0 ([1] state, [2] page cursor, [3] and [4] command
     * values, [5] deadline, [6] repeat period, [7] line offset), pages in 1, per-page ints in 2,
     * row states in 3, the two command objects in 4 and 5, labels in 6 and a listener in 7.
     */
    public Object[] slots;
    /**
     * Index into the static sprite arrays; readEntries also stores a header value here.
     */
    public int spriteIndex;
    public boolean visible;

    public int frameCursor; // current frame of animation
    public boolean mirrored;
    /**
     * True for sprite views: the sprite's anchor and baseline are subtracted and each frame's own
     * offset is added. paint clears it for a single draw.
     */
    public boolean centered = false;
    /**
     * 0 draws one frame per cursor step; otherwise each cursor step spans frameCount frames and
     * frameMap picks the ones to layer. readEntries reuses it as the entry count.
     */
    public int frameCount;
    /**
     * Frame offsets within the current step, drawn in order; null draws the single frame.
     */
    public byte[] frameMap;


    public GameEngine(){}

    /**
     * Allocates the slot array that the other constructors and the slot accessors rely on.
     */
    public GameEngine(int objCount){
        slots = new Object[objCount];
    }

    public final void setSlot(int i, Object obj){
        slots[i]=obj;
    }

    public final Object getSlot(int i){
        return slots[i];
    }

    /**
     * Builds a font handle. loadFontFile must have run first, since fontList starts null; fonts
     * are searched in load order, and the first whose id list contains fontId goes into slot 0.
     */
    public GameEngine(int fontId, boolean overloaded){
        this(1);
        int size = fontList.size();
        for (int i = 0; i < size; i++) {
            Object[] font = (Object[]) fontList.elementAt(i);
            int[] ids = (int[]) font[3];
            for (int k = 0; k < ids.length; k++) {
                if (ids[k] == fontId) {
                    setSlot(0, font);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No overloaded graphical font found with id = " + fontId);
    }

    /**
     * Builds a view of a sprite already added by registerSprite. If spriteId is not found, no
     * field is set, so visible stays false and drawing does nothing.
     */
    public GameEngine(int spriteId, boolean overloaded, boolean ch){
        for(int i=0; i<spriteCount; i++){
            if (spriteId==spriteIds[i]) {
                spriteIndex=i;
                visible=true;
                frameCursor=0;
                mirrored=false;
                frameCount=0;
                frameMap=null;
                centered=true;
                break;
            }
        }
    }

    public char[][] getLabels(){
        return (char[][])getSlot(6);
    }

    /**
     * The setters below write fixed cells of the int[10] in slot 0 or the objects in slots 4 to 7,
     * so they require the eight-slot constructor.
     */
    public void setDeadline(int value){((int[])getSlot(0))[5]=value;}
    public void setState(int value){((int[])getSlot(0))[1]=value;}
    public void setRepeatPeriod(int value){((int[])getSlot(0))[6]=value;}
    public void setLabels(char[][] value){setSlot(6,value);}
    public void setListener(Object value){setSlot(7,value);}
    /**
     * The right command's object goes to slot 5 and its value to state[4], and the left command's
     * to slot 4 and state[3]; getCommandAction maps an object back to that value.
     */
    public void setRightCommand(Object value, int arg){((int[])getSlot(0))[4]=arg;setSlot(5,value);}
    public void setLeftCommand(Object value, int slot){((int[])getSlot(0))[3]=slot;setSlot(4,value);}
    /**
     * Row states start at -1 from initSlotArrays.
     */
    public void setRowState(int slot, int value){((int[])getSlot(3))[slot]=value;}

    /**
     * Stores one page of text lines and its int in slots 1 and 2; initSlotArrays must have sized
     * both first.
     */
    public void addPage( int slot, char[][] pageLabels, int frameIndex){
        ((char[][][])getSlot(1))[slot]= pageLabels;
        ((int[])getSlot(2))[slot]= frameIndex;
    }

    /**
     * Returns to the first page with the line offset back at the top.
     */
    public void reset(){
        ((int[])getSlot(0))[2]=0;
        ((int[])getSlot(0))[7]=0;
    }

    public char[][][] getPages(){
        return (char[][][])getSlot(1);
    }


    public int getCursor(){
        return ((int[])getSlot(0))[2];
    }

    public int getState(){
        return ((int[])getSlot(0))[1];
    }

    /**
     * Closes output, then input, then the connection, each only when non-null, ignoring
     * IOException so one failed close does not stop the rest.
     */
    public static void closeAll(DataInputStream in, DataOutputStream out, HttpConnection connection) {
		if (out != null)
			try {
				out.close();
			} catch (IOException ignore) {
			}
		if (in != null)
			try {
				in.close();
			} catch (IOException ignore) {
			}
		if (connection != null)
			try {
				connection.close();
			} catch (IOException ignore) {
			}
	}

    /**
     * Per-page int given to addPage, for the page under the cursor.
     */
    public int getRowValue(){
        return ((int[])getSlot(2))[getCursor()];
    }

    /**
     * Element 1 of the font metrics, which loadFontFile fills from the second header byte; valid
     * only on a font handle.
     */
    public int getLineHeight(){
        return ((int[])((Object[])slots[0])[0])[1];
    }

    /**
     * Sum of the line counts of every page.
     */
    public int getTotalLines(){
        return countLines(getPages().length);
    }

    public void clearFrameMap() {frameMap=null;}

    /**
     * Measures by running drawString with a null Graphics, which skips drawing and returns only
     * the advance.
     */
    public int measureText(char[] text,int start,int len){
        return drawString (null,text,start,len,0,0,0);
    }

    /**
     * Draws without anchor and offset adjustment, then sets centered to true whatever it held
     * before.
     */
    public void paint(Graphics g, int x, int y) {
        centered = false;
        drawFrameSet(g,x,y);
        centered = true;
    }

    public void drawFrames(Graphics g, int x, int y){
        drawFrameSet(g,x,y);
    }

    /**
     * Decodes the first piece of a byte array.
     */
    private static String decodePiece(byte[] encoded) {
		return decodeText(encoded, 0, 0);
	}

    public static DataInputStream openResource(String name){
        // String.class serves only to reach getResourceAsStream, so names without a leading '/'
        // resolve relative to String's package. A missing resource leaves the stream wrapping
        // null, and the first read throws, which the loaders in this class catch.
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

    /**
     * Multiplies two 20.12 fixed-point values through a long so the product cannot overflow:
     * 0x2000 (2.0) times 0x3000 (3.0) is 0x6000000, which >> 12 gives 0x6000 (6.0).
     */
    public static int fixedMul(int a, int b) {
		return (int) ((long) a * b >> 12);
	}

	/**
	 * Divides in 20.12 fixed point: shifting left by 24 and back by 12 leaves a 12-bit fraction.
	 * For 0x6000 (6.0) / 0x2000 (2.0), (0x6000<<24)/0x2000 = 0x3000000, and >> 12 gives 0x3000
	 * (3.0).
	 */
	public static int fixedDiv(int a, int b) {
		return (int) (((long) a << 24) / b >> 12);
	}

    /**
     * Returns null instead of throwing when the image cannot be created, so callers must cope with
     * a null Image.
     */
    public static Image loadImage(String path){
        try{
            return Image.createImage(path);
        }catch(Exception e){}
        return null;
    }

    /**
     * The URL comes from the entry-point application property, trimmed; a missing property makes
     * trim throw, which the request methods catch.
     */
    public static HttpConnection openEntryConnection() throws IOException {
		return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
	}

	/**
	 * Switches the connection to POST and sets the headers, then writes the common request header
	 * in this order: an int constant, the user id, the device id, the game id, userTag, an int 0
	 * and mode.
	 */
	public static DataOutputStream openPostStream(HttpConnection connection, int mode) throws IOException {
		// set request method
		connection.setRequestMethod(HttpConnection.POST);
		// set content type
		String type = midlet.getAppProperty("UNITYCONTENTTYPE");
		if (type != null) {
			type = type.trim();
			if ("NONE".equals(type))
				type = null;
		} else
			type = "*/*";
		if (type != null)
			connection.setRequestProperty("content-type", type);
		// set accepted content types
		connection.setRequestProperty("accept", "*/*");
		// get stream to send data
		DataOutputStream out = new DataOutputStream(connection.openOutputStream());
		// get user id
		String key="UNITYUSERID";
		// The name of the user-id property can itself be overridden by another property. Once the
		// header int is written, a missing user-id property makes trim throw and the request
		// fails.
		if (midlet.getAppProperty("UNITYUSERTAG") != null)
			key = midlet.getAppProperty("UNITYUSERTAG").trim();
		// Write header
		out.writeInt(90001);
		// Write user id
		out.writeUTF(midlet.getAppProperty(key).trim());
		// Write device id
		out.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));
		// Write game id
		int gameId = -1;
		// A missing or non-numeric game id is sent as -1 instead of failing the request.
		try {
			String gameIdString = midlet.getAppProperty("UNITYGAMEID");
			if (gameIdString != null)
				gameId = Integer.parseInt(gameIdString.trim());
		} catch (Exception e) {
			gameId = -1;
		}
		out.writeInt(gameId);
		// Write the user tag
		out.writeUTF(userTag);
		out.writeInt(0);
		// Write transaction mode
		out.writeInt(mode);
		return out;
	}

	/**
	 * Any response code other than 200, including a failed read of the code, gives null; callers
	 * then throw on their first read and keep their defaults. On success the response header (a
	 * long, an int, a string, an int) is consumed, so the caller reads its own payload first.
	 */
	public static DataInputStream readResponse(HttpConnection connection) throws IOException {
		// get response code
		int code;
		try {
			code = connection.getResponseCode();
		} catch (IOException e) {
			code = 0;
		}
		if (code != HttpConnection.HTTP_OK) {
			return null;
		}
		// get stream to read response
		DataInputStream in = connection.openDataInputStream();
		// skip response header
		@SuppressWarnings("unused")
		long timestamp = in.readLong();
		@SuppressWarnings("unused")
		int version = in.readInt();
		@SuppressWarnings("unused")
		String createdUserId = in.readUTF();
		@SuppressWarnings("unused")
		int entryTag = in.readInt();
		return in;
	}

    /**
     * Sends RATEGAME with the rating and, when given, the extra text, and returns the server's
     * int; any failure returns 0. The request methods below follow the same pattern: open, header,
     * command, read, closeAll.
     */
    public static int rateGame(int rating, String additionalInfo) {
		HttpConnection connection = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		try {
			connection = openEntryConnection();
			out = openPostStream(connection, 1);
			out.writeUTF("RATEGAME");
			out.writeInt(rating);
			if (additionalInfo != null)
				out.writeUTF(additionalInfo);
			in = readResponse(connection);
			return in.readInt();
		} catch (Exception nope) {
		} finally {
			closeAll(in, out, connection);
		}
		return 0;
	}

    /**
     * Returns the server's int and appends its message to the buffer. If only the message read
     * fails, the int already read is still returned and the buffer stays as it was.
     */
    public static int lookupUserProp(String propName, StringBuffer message) {
		HttpConnection connection = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		int result = 0;
		try {
			connection = openEntryConnection();
			out = openPostStream(connection, 1);
			out.writeUTF("LookupUserProp");
			out.writeUTF(propName);
			in = readResponse(connection);
			result = in.readInt();
			message.append(in.readUTF());
		} catch (Exception nope) {
		} finally {
			closeAll(in, out, connection);
		}
		return result;
	}

    /**
     * The password is optional on the wire: when null, the command carries only the user id.
     */
    public static int registerUser(String userId, String password, StringBuffer results) {
		HttpConnection connection = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		int result = 0;
		try {
			connection = openEntryConnection();
			out = openPostStream(connection, 1);
			out.writeUTF("REGISTERUSER");
			out.writeUTF(userId);
			if (password != null)
				out.writeUTF(password);
			in = readResponse(connection);
			result = in.readInt();
			results.append(in.readUTF());
		} catch (Exception nope) {
		} finally {
			closeAll(in, out, connection);
		}
		return result;
	}

    /**
     * Null user id and comment are sent as empty strings so the server always gets both fields;
     * the returned code stays -1 if the exchange fails before it is read.
     */
    public static int addHighScore(int game, String userId, String comment, StringBuffer result) {
		HttpConnection connection = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		int errorCode = -1;
		try {
			connection = openEntryConnection();
			out = openPostStream(connection, 1);
			out.writeUTF("addHighScore");
			out.writeInt(game);
			if (userId == null)
				userId = "";
			out.writeUTF(userId);
			if (comment == null)
				comment = "";
			out.writeUTF(comment);
			in = readResponse(connection);
			errorCode = in.readInt();
			result.append(in.readUTF());
		} catch (Exception nope) {
		} finally {
			closeAll(in, out, connection);
		}
		return errorCode;
	}

    /**
     * Returns a stream positioned after the error code, or null when the code is negative or the
     * exchange fails. The caller owns the returned stream, and readEntries closes it.
     */
    public static DataInputStream getHighScore(int game, int count, String userId) {
		HttpConnection connection = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		try {
			connection = openEntryConnection();
			out = openPostStream(connection, 1);
			out.writeUTF("getHighScore");
			out.writeInt(game);
			out.writeInt(count);
			if (userId == null)
				userId = "";
			out.writeUTF(userId);
			in = readResponse(connection);
			int errorCode = in.readInt();
			if (errorCode < 0) {
				in.close();
				in = null;
			}
			if (in != null) { // read the rest now: a host may close the stream with the connection below
				java.io.ByteArrayOutputStream rest = new java.io.ByteArrayOutputStream();
				for (int b = in.read(); b != -1; b = in.read()) rest.write(b);
				in.close();
				in = new DataInputStream(new java.io.ByteArrayInputStream(rest.toByteArray()));
			}
		} catch (Exception nope) {
			// Only the input is closed here; output and connection are closed in finally on every
			// path.
			closeAll(in, null, null);
			in = null;
		} finally {
			closeAll(null, out, connection);
		}
		return in;
	}

    /**
     * Reads an id string, an int, an int kept in spriteIndex, another int, then count records of
     * id, label, score and name. The arrays are reallocated only when count exceeds the previous
     * frameCount. Returns the count, or -1 on a read error, and closes the stream in every case.
     */
    public int readEntries(DataInputStream in){
		int result = -1;
		try {
			@SuppressWarnings("unused")
			String entryId = in.readUTF();
			@SuppressWarnings("unused")
			int version = in.readInt();
			spriteIndex = in.readInt();
			@SuppressWarnings("unused")
			int timestamp = in.readInt();
			// get count
			int size = in.readInt();
			if (size > frameCount) {
				entryIds = new int[size];
				entryLabels = new String[size];
				entryScores = new int[size];
				entryNames = new String[size];
			}
			frameCount = size;
			for (int k = 0; k < frameCount; k++) {
				entryIds[k] = in.readInt();
				entryLabels[k] = in.readUTF();
				entryScores[k] = in.readInt();
				entryNames[k] = null;
				entryNames[k] = in.readUTF();
			}
			result = size;
		} catch (IOException nope) {
            result = -1;
        }
		finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

    /**
     * Draws the current cursor step. With frameCount 0 that is the single region at frameCursor*6;
     * otherwise frameMap.length regions based at frameCursor*6*frameCount, each moved by
     * frameMap[k]*6. The caller's clip is saved first and restored at the end, since each region
     * sets its own.
     */
    private void drawFrameSet(Graphics g, int x, int y) {
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				if (!visible)
					return;
				int transform = 0;
				if (mirrored)
					transform ^= Sprite.TRANS_MIRROR;

				int frameIndex=0;
				int frameLimit=1;
				if((frameCount==0)){
					frameIndex=frameCursor*6; }
				else{ frameIndex=frameCursor*6*frameCount;
				frameLimit=frameMap.length;
				}


                int k=0;
                while ( k < frameLimit) {
					int i=frameIndex;
					if(frameMap!=null){
						i=frameIndex+(frameMap[k]*6);
					}
					// Indexes outside the sprite's region array are skipped rather than drawn.
					if((i<0)||(i>=spriteRegions[spriteIndex].length)){
						k=k+1;
						continue;
					}
					int dx = x;
					int dy = y;
					// Example with anchor 16, x offset 4, width 10 and x 100: normal gives
					// 100-16+4 = 88, and mirrored gives 100-4-10+16 = 102, so the span 88..98
					// reflects to 102..112 around x.
					if (centered) {
						if (mirrored ^ false) {
							dx += -spriteRegions[spriteIndex][i+0]+
							-spriteRegions[spriteIndex][i+4];
							dx += spriteAnchors[spriteIndex] & 0xFF;
						} else {
							dx -= spriteAnchors[spriteIndex] & 0xFF;
							dx += spriteRegions[spriteIndex][i+0];
						}
						dy -= spriteBaselines[spriteIndex] & 0xFF;
						dy += spriteRegions[spriteIndex][i+1];
					} else {
						// Uncentered mirroring moves the frame left by its width, so it ends at x.
						if (mirrored ^ false){dx+=-spriteRegions[spriteIndex][i+4];
						}
					}
						
					// MainScreen.clipRegion receives the frame's destination rectangle before
					// drawRegion copies the source rectangle there.
					MainScreen.clipRegion(g,dx, dy, spriteRegions[spriteIndex][i+4], spriteRegions[spriteIndex][i+5]);
						g.drawRegion(spriteImages[spriteIndex],
								spriteRegions[spriteIndex][i+2],
								spriteRegions[spriteIndex][i+3],
								spriteRegions[spriteIndex][i+4],
								spriteRegions[spriteIndex][i+5],
								transform,dx,dy, Graphics.TOP
								| Graphics.LEFT);
				k=k+1;
				}
				
				g.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	/**
	 * Draws text using the bitmap font this instance selected, or only measures it when g is null.
	 * Returns the total advance. Characters missing from charset, or with zero width, advance by
	 * blankWidth; every character also adds charSpacing.
	 */
	public int drawString(Graphics g, char[] str, int ofs, int len, int x, int y,int anchor) {

		// process anchor; 0x80 and 0x100 are extra style flags outside the Graphics anchors
		boolean inverted = (anchor & 0x80) != 0;
		boolean solid = (anchor & 0x100) != 0;
		anchor &= ~0x180;
		// Charset, glyphs and image come from this handle's font record rather than the statics,
		// so several fonts can be in use; spacing and blank width are still the statics.
		String charset = (String) ((Object[]) slots[0])[1];
		byte[] glyphData = (byte[]) ((Object[]) slots[0])[2];
		Image fontImage = (Image) ((Object[]) slots[0])[4];
		int clipX = 0, clipY = 0, clipWidth = 0, clipHeight = 0;
		if (g != null) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			// Vertical anchor: BOTTOM moves y up by getLineHeight and BASELINE by metrics element
			// 2; TOP leaves y alone.
			switch (anchor & 0x70) {
			case Graphics.BOTTOM: y -= getLineHeight(); break;
			case Graphics.BASELINE: y -= ((int[])((Object[])slots[0])[0])[2]; break;
			}
			// Mask 0xd keeps HCENTER, LEFT and RIGHT. The width comes from a measuring pass with g
			// null, so for a width of 13 HCENTER moves x left by 6, using integer halving.
			switch (anchor & 0xd) {
			case Graphics.HCENTER: x -= drawString(null, str, ofs, len, x, y, anchor) / 2; break;
			case Graphics.RIGHT: x -= drawString(null, str, ofs, len, x, y, anchor); break;
			}
        }
		int ox = 0;
		// paint all chars
		for (int end = ofs + len; ofs < end; ++ofs) {
			int glyph = charset.indexOf(str[ofs], 0);
			int advance;
			// The advance equals the glyph width. With widths 5 and 6 and charSpacing 1, a
			// two-character string measures 5+1+6+1 = 13.
			if (glyph >= 0 && (advance = (glyphData[glyph * 6 + 4] & 0xff)) != 0) {
				if (g != null) {
					int dx = x + ox + (glyphData[glyph*6+0] & 0xff);
					int dy = y + (glyphData[glyph*6+1] & 0xff);
					MainScreen.clipRegion(g, dx, dy, (glyphData[glyph*6+4] & 0xff),(glyphData[glyph*6+5] & 0xff));
                    if(((glyph*6>=glyphData.length)||(glyph*6<0))){
                    g.drawImage(fontImage, dx - (glyphData[glyph*6+2] & 0xff), dy - (glyphData[glyph*6+3] & 0xff), Graphics.TOP | Graphics.LEFT);
					}
					else {
					g.drawRegion(fontImage,(glyphData[glyph*6+2] & 0xff),(glyphData[glyph*6+3] & 0xff),(glyphData[glyph*6+4] & 0xff),(glyphData[glyph*6+5] & 0xff),Sprite.TRANS_NONE,dx, dy, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				advance = blankWidth;
			}
			ox += advance;
			ox += charSpacing;
		}
		if (g != null) {

			// Restores the caller's clip, which the per-glyph clipping changed.
			g.setClip(clipX, clipY, clipWidth, clipHeight);

			if (inverted) {
				int color = g.getColor();
				if (solid) {
					g.setColor(color^0xffffff);
					g.setColor(color);
				}
			}
		}
		// return advance of text
		return ox;

	}

    /**
     * Glyph height of ch in this font. A character missing from the charset gives index -1, which
     * fails the bounds test, so the line height is returned instead.
     */
    public int getCharHeight(char ch) {
		String charset = (String) ((Object[]) slots[0])[1];
		byte[] glyphData = (byte[]) ((Object[]) slots[0])[2];
		int i = charset.indexOf(ch, 0);
		if(i*6>=glyphData.length||i*6<0){return getLineHeight();}
		return glyphData[i*6+5] & 0xff;
	}

    /**
     * Line offset from state[7], moved up by half the cursor in the two-step states -11 and -9.
     */
    public int getFocusLine(){int center=((int[])getSlot(0))[7];
    if((getState()==-11)||(getState()==-9)) center-=getCursor()>>1;return center;}

    /**
     * Steps back one page, or two in states -11 and -9. Outside state -3 the cursor wraps from
     * below 0 to the end and the line offset becomes the line count before the new page; with 5
     * pages and step 2, cursor 1 goes to 5-2 = 3. In state -3 only the line offset moves, floored
     * at 0.
     */
    public void stepBack() {
	char[][][] pages = getPages();
	int[] introState = (int[])getSlot(0);
	int step = 1;
	int cursor=introState[2];
	if((getState()==-11)||(getState()==-9)) step++;
	if (introState[1] != -3) {
	    if (cursor - step < 0)
	        cursor = pages.length;
	    introState[2] = cursor - step;
	    introState[7] = countLines(introState[2]);
	} else
			introState[7] = Math.max(0, introState[7] - step);
	}

    /**
     * Forward counterpart: outside state -3 the cursor moves by the step, or wraps to 0 when it
     * would reach the page count (5 pages, cursor 3, step 2 gives 0). In state -3 the line offset
     * grows instead, capped at the total lines minus the step.
     */
    public void stepForward() {
			char[][][] pages = getPages();
			int[] introState = (int[])getSlot(0);
			int step = 1;
			int cursor=introState[2];
			if((getState()==-11)||(getState()==-9)) step++;
			if (introState[1] != -3)
				introState[2] = (cursor + step < pages.length ? cursor + step : 0);
			if (introState[1] != -3) {
				introState[7] = countLines(introState[2]);
			} else
				introState[7] = Math.min(getTotalLines() - step, introState[7] + step);
		}

    /**
     * Unlike the step methods it neither wraps nor checks the range, so cursor must lie within
     * 0..page count for countLines and getRowValue to work.
     */
    public void setCursor(int cursor) {
        int[] introState = (int[])getSlot(0);
        introState[2] = cursor;
        if (introState[1] != -3) {
            introState[7] = countLines(introState[2]);
        }
    }

    /**
     * Lines before page pageEnd: each page is a char[][] of lines, so its length is its line
     * count. Pages of 3, 2 and 4 lines give countLines(2) = 5.
     */
    private int countLines(int pageEnd) {
		int n = 0;
		char[][][] pages = getPages();
		for (int k = 0; k < pageEnd; ++k) {
			n += pages[k].length;
		}
		return n;
	}

    /**
     * Must run before addPage or setRowState: pages start empty, per-page ints start at 0 and row
     * states at -1.
     */
    public void initSlotArrays(int size) {
        setSlot(1, new char[size][0][0]);
        setSlot(2, new int[size]);
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = -1;
        }
        setSlot(3, values);
    }

    /**
     * With frameMap set, returns the horizontal extent of frameMap.length consecutive regions from
     * the step's base, skipping empty ones; regions at left 2 width 5 and left -3 width 4 span
     * -3..7, width 10. Otherwise it returns the single frame's width, falling back to frame 0 when
     * the index is out of range.
     */
    public int getWidth() {
        if (frameMap != null) {
            int min = Integer.MAX_VALUE;
            int max = 0;
            int i = frameCursor * frameCount * 6;
            for (int k = 0; k < frameMap.length; k++) {
                short left = spriteRegions[spriteIndex][i + 0];
                short width = spriteRegions[spriteIndex][i + 4];
                if (width != 0) {
                    if (left < min) min = left;
                    if (left + width > max) max = left + width;
                }
                i += 6;
            }
            return max - min;
        }
        int i = frameCursor * 6;
        if (i >= spriteRegions[spriteIndex].length || i < 0) {
            i = 0;
        }
        return spriteRegions[spriteIndex][i + 4];
    }

    /**
     * Same computation as getWidth on the vertical offset and height columns.
     */
    public int getHeight() {
        if (frameMap != null) {
            int min = Integer.MAX_VALUE;
            int max = 0;
            int i = frameCursor * frameCount * 6;
            for (int k = 0; k < frameMap.length; k++) {
                short top = spriteRegions[spriteIndex][i + 1];
                short height = spriteRegions[spriteIndex][i + 5];
                if (height != 0) {
                    if (top < min) min = top;
                    if (top + height > max) max = top + height;
                }
                i += 6;
            }
            return max - min;
        }
        int i = frameCursor * 6;
        if (i >= spriteRegions[spriteIndex].length || i < 0) {
            i = 0;
        }
        return spriteRegions[spriteIndex][i + 5];
    }

    /**
     * Compares by identity with the objects in slots 4 and 5 and returns the value stored with
     * that command, or -1 for any other object.
     */
    public int getCommandAction(Object target) {
		int[] state= (int[]) getSlot(0);
		Object currentTarget= getSlot(4);
		Object callback=getSlot(5);

		int stateIndex=0;
		if (currentTarget==target) stateIndex=3; // target
		else if(callback==target) stateIndex=4; // callback
		else return -1;
		return state[stateIndex];
	}

    /**
     * Returns the position of the slot's current vote target (field 5) in options. If the target
     * is absent and there are several options, it tries up to ten random picks that are not the
     * slot itself, then falls back to 0.
     */
    public static int pickSlot(int index, int[] options){
	int count=options.length;
	int link=slotData[index*9+5];
        int pick;
        for(int i=0;i<count;i++){
            if(options[i]==link) return i;
        }
            if(count==1) return 0;
		for(int i=10;i!=0;i--){
			pick=MainScreen.randomInt(count);
			if (options[pick] != index)
				return pick;
		}
		return 0;
	}

    /**
     * Resets slotTotal and gives every record zeros except fields 4 and 5, which get -1 for no
     * previous and no current target. Must run before the other slot methods.
     */
    public static void initSlots() {
        int id = 0;
        slotTotal = initialSlotCount;
        slotData = new int[9 * slotTotal];
        slotOwners = new byte[slotTotal];
        for (int i = 0; i < slotTotal; i++) {
            slotOwners[i] = (byte) i;
            slotData[id + 0] = 0;
            slotData[id + 2] = 0;
            slotData[id + 1] = 0;
            slotData[id + 3] = 0;
            slotData[id + 4] = -1;
            slotData[id + 5] = -1;
            slotData[id + 6] = 0;
            slotData[id + 7] = 0;
            slotData[id + 8] = 0;
            id += 9;
        }
    }

    /**
     * Simulates each active slot (field 1 >= 0) over interval time units using probTable row p.
     * Each step adds p[0] time units. A roll under p[1] is a miss that raises a streak; a second
     * roll under p[2+streak] cashes a tier value and resets the streak. Otherwise it is a hit. Results
     * go to fields 6 (total), 7 (hits) and 8 (misses).
     */
    public static void advanceSlots( int interval){
            for(int i=0;i<slotTotal;i++) {
                int streak=0;
                int id=i*9;
                int p=slotData[id+1];
                int elapsed=0;
                int hits=0;
                int misses=0;
                int total=0;
                // Every slot, player or not, saves its current target as the previous one before
                // the round; castAiVotes reads field 4 as last round's vote.
                slotData[id+4]=slotData[id+5];
                // Players, with a negative field 1, keep fields 6 to 8 unchanged.
                if (p >= 0) {
                        // The step cost is added before the roll, so steps are taken while elapsed
                        // is below interval: cost 10 and interval 35 give rolls at 0, 10, 20 and
                        // 30, four in all.
                        while (elapsed < interval) {
							elapsed+=probTable[p][0];
							byte missChance = probTable[p][1];
							// The threshold is read with the streak as it stood before this miss.
							byte threshold = probTable[p][2+streak];
							if(MainScreen.randomInt(100)<missChance){
							streak++;
							misses++;
							if(MainScreen.randomInt(100)<threshold){
							// chainValues is indexed from chainOffset by the streak length, which
							// is at least 1 here.
							total+=MainScreen.chainValues[MainScreen.chainOffset+streak-1];
							streak=0;
							}
							continue;
							}
							hits++;
							streak=0;
							}
                        slotData[id+6]=total;
                        slotData[id+7]=hits;
                        slotData[id+8]=misses;

                }
            }
	}


    /**
     * Deletes record slot. Targets pointing at it become -1 and higher targets drop by one, later
     * records shift down nine ints, slotTotal falls, and the slot-th live slotOwners entry is
     * cleared with later ones renumbered: owners {0,1,2,3} with slot 1 become {0,-1,1,2}.
     */
    public static void removeSlot(int slot){
            int id;
            id=0;
            int i;
            for(i=0;i<slotTotal;i++){
				int link=slotData[id+5];
				if(link==slot) slotData[id+5]=-1;
				else if(link>slot) slotData[id+5]--;
				id+= 9;
			}
            for(i=slot+1;i<slotTotal;i++){
                id=i*9;
                for(int j=0;j<9;j++){
                    slotData[j+id-9]=slotData[j+id];
                }
            }

            slotTotal--;

            boolean removed=false;
            int ownerIndex = 0;

			for (int k=0; k<slotOwners.length; k++) {
				if (removed) {
					if (slotOwners[k] != -1)
						slotOwners[k] -= 1;
				} else {
					if (ownerIndex == slot && slotOwners[k] != -1) {
						slotOwners[k] = -1;
						removed = true;
					} else if (slotOwners[k] != -1) {
						ownerIndex += 1;
					}
				}
			}
		}

    /**
     * Counts how often each slot is a current target (field 5) and returns every slot with the top
     * count, highest index first. Counts {2,0,2} give {2,0}; when nobody has a target, every count
     * is 0 and all slots are returned.
     */
    public static int[] getMostVoted(){
            int[] count= new int[slotTotal];
            int target;
            int id;
            for(int i=0;i<slotTotal;i++){
            count[i]=0;}
            int i=0;
            id=0;

            while(i<slotTotal){
            target=slotData[id+5];
            if(target!=-1){count[target]++;} // count who is targeted
            i++;
            id+=9;
            }
			
            int most=0; // highest value
            int mostCount=0;
            for(int k=0;k<slotTotal;k++){
            if(count[k]>most){
            mostCount=1;
            most=count[k];
            }
            else if (count[k]==most){
            mostCount++;
            }
            }
            int[] pick=new int[mostCount];

            int n=0;
            for(int slot=slotTotal-1;slot>=0;slot--){
            if (count[slot]==most){
            pick[n]=slot;
            n++;
            }
            }
			
            return pick;

        }


    /**
     * Ranks by banked total (field 6), then by more misses (field 8), then by fewer hits (field
     * 7), then prefers a player; a winning player also sets MainScreen's strongest flag.
     */
    public static int findBestSlot(){
        int maxClips=-1;
        int id=0;
        int bestSlot=0;
        int bestId=0;

        for(int i=0;i<slotTotal;i++){
            int clips=slotData[id+6];
            // With MainScreen.extraOption, the first player slot reached is returned at once,
            // before ranking and without the flag.
            if(MainScreen.extraOption){
                //look for the first free slot
                if (isPlayer(i)){
                    return i;
                }
            }
            if(clips>maxClips){
              maxClips=clips;
              bestSlot=i;
              bestId=id;
            }
            else if(clips==maxClips){
                if(slotData[id+8]>slotData[bestId+8]){
                   bestSlot=i;
                   bestId=id;
                }
                else if (slotData[id+8]==slotData[bestId+8]){
                    if(slotData[id+7]<slotData[bestId+7]){
                    bestSlot=i;
                    bestId=id;
                    }
                    else if (slotData[id+7]==slotData[bestId+7]){
                        if(isPlayer(i)){
                            if(!isPlayer(bestSlot)){
                            bestSlot=i;
                            bestId=id;
                            }
                        }
                    }
                }
            }
            id+=9;
            }
        if( isPlayer( bestSlot)){ MainScreen.setStrongestFlag();}

        return bestSlot;
        }

    /**
     * Mirror of findBestSlot: lowest banked total, then fewer misses, then more hits, then prefers
     * a non-player; a losing player sets the weakest flag. The large start value is replaced by
     * the first total below it.
     */
    public static int findWorstSlot(){
        int minClips=999999999;
        int id=0;
        int worstSlot=0;
        int worstId=0;

        for(int i=0;i<slotTotal;i++){
            int clips=slotData[id+6];
            if(clips<minClips){
              minClips=clips;
              worstSlot=i;
              worstId=id;
            }
            else if(clips==minClips){
                if(slotData[id+8]<slotData[worstId+8]){
                   worstSlot=i;
                   worstId=id;
                }
                else if (slotData[id+8]==slotData[worstId+8]){
                    if(slotData[id+7]>slotData[worstId+7]){
                    worstSlot=i;
                    worstId=id;
                    }
                    else if (slotData[id+7]==slotData[worstId+7]){
                        if(!isPlayer(i)){
                            if(isPlayer(worstSlot)){
                            worstSlot=i;
                            worstId=id;
                            }
                        }
                    }
                }
            }
            id+=9;
            }
        if( isPlayer( worstSlot)){ MainScreen.setWeakestFlag();}

        return worstSlot;
        }


    /**
     * Largest value of one field over live slots, never below 0: negative values and an empty
     * table both give 0.
     */
    public static int maxSlotField(int fieldIndex) {
		int max = 0;
		int index = 0;
		while (index < slotTotal) {
			if (slotData[index*9+fieldIndex] > max)
				max = slotData[index*9+fieldIndex];
			index++;
		}
		return max;
	}

    /**
     * Sum of field 6 over live slots.
     */
    public static int sumBanked(){
	int n = 0;
    for(int i=0;i<slotTotal;i++){
    n+=slotData[i*9+6];}
    return n;
	}

    /**
     * Uses the first non-player slot's miss chance, probTable[row][1], against one roll from
     * MainScreen.randomInt(100); with no non-player slot it returns false.
     */
    public static boolean shouldAnswerCorrectly(){
        for(int i=0;i<slotTotal;i++){
            int kind=slotData[i*9+1];
            if(kind<0) continue;
            return probTable[kind][1]>MainScreen.randomInt(100);
        }
        return false;
    }

    /**
     * Slot indexes from last to first; slotTotal 3 gives {2,1,0}.
     */
    public static int[] reverseIndices(){
       int[] indices=new int[slotTotal];
       int n=slotTotal-1;
       for(int i=0;n>=0&&i<slotTotal;n--,i++){
       indices[i]=n;
       }
       return indices;
    }

    /**
     * Marks record id as owned by idIndex; field 1 stores -(idIndex+1), so isPlayer is true for it.
     */
    public static void assignPlayer( int idIndex, int id, int tier, int kind){
        // Only idIndex is range-checked and out-of-range values are ignored; id is used directly
        // as the record number.
        if(idIndex<slotTotal){
        if(idIndex>=0){
            int index=id*9;
            slotData[index+1]=-(idIndex+1);
            slotData[index+0]=tier;
            slotData[index+2]=kind;}}
        }


    /**
     * Sets the slot's current target to itself; castAiVotes overwrites field 5 only for non-player
     * slots.
     */
    public static void voteForSelf( int slot){
            //pre-select a linked slot
            slotData[9*slot+5]=slot;
        }

    	/**
    	 * Finds the record whose field 1 is -(id+1), scanning slotData in nine-int steps to its
    	 * full length, and writes hits to field 6, misses to 8, ignore to 7 and link to 5; -1
    	 * leaves a field as it is. Nothing changes if no record matches.
    	 */
    	public static void updatePlayer(int id, int hits, int misses, int ignore, int link) {
		boolean found = false;
		int index = 0;
		// look for id in the slot array
		while (!found && index < slotData.length) {
			if (slotData[index+1] == -(id + 1))
				found = true;
			else
				index += 9;
		}

        if (found) {
            // update the slot fields
            if (hits != -1) {
                slotData[index+6] = hits;
            }
            if (misses != -1) {
                slotData[index+8] = misses;
            }
            if (ignore != -1) {
                slotData[index+7] = ignore;
            }
            if (link != -1) {
                slotData[index+5] = link;
            }
        }
    }

    /**
     * Returns 0 when no live record has that owner, which cannot be told apart from a stored 0.
     */
    public static int getPlayerField( int id, int fieldIndex){
        for(int i=0;i<slotTotal;i++){
            if(slotData[i*9+1]==-(id+1)){
                return slotData[i*9+fieldIndex];
            }
        }
        return 0;
	}

    /**
     * Adding to field 6 also adds to MainScreen.scoreCounters[5], even when no record matches.
     * Returns the new value, or 0.
     */
    public static int addPlayerField(int id, int fieldIndex, int value){
        if(fieldIndex==6){MainScreen.scoreCounters[5]+=value;}
        for(int i=0;i<slotTotal;i++){
            if(slotData[i*9+1]==-(id+1)){
			slotData[i*9+fieldIndex]+=value;
			return slotData[i*9+fieldIndex];
            }
        }
        return 0;
	}

    /**
     * Chooses field 5 for each non-player slot i. Every other slot j gets a weight by i's vote
     * type: 0 uses j's total+1, 1 its misses+1, 2 its hits+1. The weight doubles when i and j had
     * the same previous target (both -1 counts) and doubles again when j's previous target was i;
     * type 2 halves instead and reverses the order. The weights are then sorted and walked with a
     * fresh roll per entry.
     */
    public static void castAiVotes() {
        int[] weights=new int[slotTotal];
        int compare;
        for(int i=0;i<slotTotal;i++){
            int id=i*9;
            if(slotData[id+1]>=0){
            int type=slotData[id+3];
            boolean reversed=false;
            for(int j=0;j<slotTotal;j++){
				int weight=0;
				if(i!=j){
						boolean link=false;
                        if(i==slotData[j*9+4]) link=true;
                        boolean friends=false;
                        if(slotData[id+4]==slotData[j*9+4]) friends=true;
						
						// Vote types outside 0..2 leave the weight at 0.
						switch(type){
                        case 0:
						weight=slotData[j*9+6]+1;
                        if(friends==true) weight=(weight*200)/100;
                        if(link==true){weight = (weight * 200)/100;}
                        break;
                        case 1:
                        weight=slotData[j*9+8]+1;
                        if(friends==true) weight=(weight*200)/100;
                        if(link==true){weight = (weight * 200)/100;}
                        break;
                        case 2:
                        reversed=true;
                        weight=slotData[j*9+7]+1;
                        if(friends==true) weight=(weight*100)/200;
                        if(link==true){weight = (weight * 100)/200;}
                        break;
                       }
				}
				weights[j]=weight;
            }
            // Drops i itself: slotIndices and the first slotTotal-1 weights now describe only the
            // other slots, and totalPriority, their sum, is the roll range.
            int[] slotIndices=new int[slotTotal-1];
            int l=0;
			int totalPriority=0;

            for(int k=0;k<slotTotal;k++){
            if(i!=k){
            slotIndices[l]=k;
            // Compaction in place is valid because l <= k.
            weights[l]=weights[k];
            totalPriority+=weights[l];
            l++;
            }
            }
			// Ascending order for normal types and descending for type 2, moving slot indexes
			// along with their weights.
			for(int s=0;s<slotIndices.length-1;++s){
				for(int t=s+1;t<slotIndices.length;++t){
					if ( ((weights[s]>weights[t]) && !reversed) ||
						 ((weights[s]<weights[t]) && reversed)) {
						compare = weights[s];
						weights[s] = weights[t];
						weights[t] = compare;
						int temp=slotIndices[s];
                        slotIndices[s]=slotIndices[t];
                        slotIndices[t]=temp;
						}
                    }
				}
		    int t=0;	
            int wrapped=0;		
            boolean stop=false;
            int chosen=0;
            // Normal types take the first entry whose weight is below the roll, and type 2 the
            // first above it. Example, normal, weights {5,10}, total 15: the first entry is taken
            // when the roll exceeds 5, otherwise a new roll is checked against 10. After two full
            // passes without a pick, slotIndices[0] is used.
            while(!stop){
             compare = weights[t];
             int roll = MainScreen.randomInt(totalPriority);
             if ((roll < compare && reversed) ||
             (roll > compare && !reversed)) {
             chosen=slotIndices[t];
             stop=true;
             }
             t++;
             if (t == slotIndices.length) {t = 0;
			 if(wrapped!=0){stop=true; chosen=slotIndices[0];}
			 wrapped=1;
			 }
            }
			
        // MainScreen.extraOption overrides the choice with the next slot index, wrapping to 0.
        if(MainScreen.extraOption){chosen=(i+1)%slotTotal;}
        slotData[id+5]=chosen;
            }
        }
	}

    /**
     * Assigns new random rows to the non-empty slots. Rows held by empty slots (field 2) are moved
     * past lastSlotIndex so they are not reused. Field 0 gets 3*row plus 0..2, and field 3 comes
     * from avatarVoteTypes of that tier.
     */
    public static void shuffleSlots(){
    // One entry per row, (nameList length minus MainScreen.optionCount)/3 in all; each row owns
    // three consecutive tier values.
    int[] rowOrder=new int[(nameList.length-MainScreen.optionCount)/3];
    int id=0;
    for(int i=0;i<rowOrder.length;i++){rowOrder[i]=i;} //initialize the score map
    int lastSlotIndex=rowOrder.length-1;
    // Each player's row is overwritten by the last still-available entry and the available range
    // shrinks, so players' rows are not handed out. With rows 0..4 and a player on row 1, the
    // array becomes {0,4,2,3,4} and entries 0..3 hold every row but 1.
    for(int i=0;i<slotTotal;i++){
    if(isPlayer(i)){
            rowOrder[slotData[i*9+2]]=rowOrder[lastSlotIndex];
            lastSlotIndex--;
            }
    }

    // Swap shuffle over positions 0..lastSlotIndex-1, using MainScreen.randomInt(lastSlotIndex)
    // for the partner.
    for(int j=0;j<lastSlotIndex;j++){
        int other=MainScreen.randomInt(lastSlotIndex);
        int temp=rowOrder[j];
        rowOrder[j]=rowOrder[other];
        rowOrder[other]=temp;
        }
        int next=0;
        int kind;
            for(int i=0;i<slotTotal;i++){

                if(!isPlayer(i)){
				int tier=MainScreen.randomInt(3)+(3*rowOrder[next]);
				int group=avatarProfiles[rowOrder[next]];
				slotData[id+0]=tier;
                slotData[id+2]=rowOrder[next];
				// avatarProfiles gives the row's probTable row, or -1 for a random one.
				if(group==-1) slotData[id+1]=MainScreen.randomInt(probTable.length);
				else 	slotData[id+1]=group;
				// tier/3 recovers the row, so avatarVoteTypes is read per row; -1 means a random
				// vote type.
				kind=avatarVoteTypes[tier/3];
				if(kind==-1) slotData[id+3]=MainScreen.randomInt(3);
				else slotData[id+3]=kind;
				slotData[id+4]=-1;
                next++;
                }
                id+=9;
            }
        }

    /**
     * Chooses and builds the next question. In debug number entry at input stage 0 it shows pages
     * in sequence from numberBuffer, wrapping to 0; when skipNext is set it rebuilds currentPage;
     * otherwise it picks a random group and page. Afterwards debug mode marks the right answer and
     * the help view prefixes the turn number.
     */
    public static void tickPage(){
            if(MainScreen.debugNumberEntry && MainScreen.inputStage==0){
                if(MainScreen.numberBuffer>=pageFlags.length) MainScreen.numberBuffer=0; // restart with page 1
                MainScreen.savedIndex=MainScreen.baseIndex;
                MainScreen.currentIndex=MainScreen.savedIndex;
                showPage(MainScreen.numberBuffer,3);
                MainScreen.numberBuffer++;
            }

            else if(!MainScreen.skipNext){
                MainScreen.currentIndex=MainScreen.savedIndex;
                int row=MainScreen.randomInt(rowCount);
                int column=MainScreen.randomInt(columnCount);
                if(rowCount<=1) row=0;
                if(columnCount<=1) column=0;
                // Starts at a random page inside the group; shown pages (-1) are then skipped
                // forward, wrapping to the group's first page, at most once around.
                int baseIndex=pageStarts[row][column];
                int skipped=0;
                int page= MainScreen.randomInt(pageLengths[row][column]);
				page+=baseIndex;
                // skip pages already shown
                while ((pageFlags[page]==-1)&&(skipped<pageLengths[row][column])){
                skipped++;
                page++;
                if(page>=(baseIndex+pageLengths[row][column])) page=baseIndex;
                }
                // The group's -1 marks are cleared when every page was shown, or when the walk
                // ended on an option-set page after skipping and no page in the group is still 0.
                // Example: start 10, length 3, flags {-1,-1,0}, random page 10: the walk stops on
                // 12 after two skips, its flag is 0, and nothing is reset.
                boolean resetPages=false;
                if(skipped<pageLengths[row][column]){
                if((pageFlags[page]!=0)&&(skipped!=0)){
                resetPages=true;
                // look for a page in this group that is still unused
                for(int scan=0; resetPages && scan<pageLengths[row][column]; scan++){
                if (pageFlags[baseIndex+scan]==0){resetPages=false;}
                }
                }
                }
				else resetPages=true;
				// Only -1 marks are cleared; option-set flags stay, since they are not shown
				// marks.
				if(resetPages){
				for (int k=0;k<pageLengths[row][column];k++){
				if(pageFlags[baseIndex+k]==-1) pageFlags[baseIndex+k]=0;
				}
				}
                showPage(page,3);
                }
            else{
                // skipNext shows the same page once more, and savedIndex takes currentIndex
                // instead of the reverse.
                MainScreen.skipNext=false;
                MainScreen.savedIndex=MainScreen.currentIndex;
                showPage(currentPage,3);
                }
            // The markers are added after showPage's shuffle, so they land on whichever position
            // correctAnswer holds.
            if(MainScreen.debugMode){
            choiceTexts[correctAnswer]=">"+choiceTexts[correctAnswer]+"<";}
            if(MainScreen.helpVisible && (MainScreen.scores[MainScreen.playerIndex]>0)){
            questionText= ""+(MainScreen.turnNumber+1)+".\n"+questionText;
            }
            }

    /**
     * Builds questionText and choiceTexts for page cursor and moves the right answer (index 0 while
     * building) to a random position, stored in correctAnswer. Pages with a nonzero, non-(-1)
     * flag draw their answers from the option table. Other pages use the page's own options and
     * are marked shown (-1).
     */
    private static void showPage(int cursor,int choiceLimit){
			// The route depends on the page flag: positive option-set pages build answers from
			// choiceValues, other pages from their own pieces. In both, index 0 holds the right
			// answer until the final swap.
			currentPage=cursor;
			byte optionByte=pageTable[cursor][0];
            if((pageFlags[cursor]!=0)&&(pageFlags[cursor]!=-1)) {
                String suffix="";
                // On a finished level with help hidden, one wrong answer is dropped when a roll
                // from MainScreen.randomInt(100) exceeds 50.
                if(MainScreen.levelDone[MainScreen.currentPage]&& 
                !MainScreen.helpVisible && 
                (choiceLimit>1) && MainScreen.randomInt(100)>50){
                choiceLimit--;
                }
                
				choiceTexts=new String[choiceLimit+1];
				byte optionSet=pageFlags[cursor];
				String question=decodePiece(pageTitles[cursor]);
				// '~' followed by a column digit marks a placeholder in the intro text
				int firstMark=question.indexOf('~');
				int secondColumn=-1;
				int secondMark=-1;
				int firstColumn=-1;
                // Example: for the text X ~1 or ~3, firstMark is 2 and firstColumn 0; the second
                // search starts at firstMark+2 and gives secondMark 8 and secondColumn 2, since
                // the digits are 1-based.
                if(firstMark!=-1){
				secondMark=question.substring(firstMark+2).indexOf('~');
				firstColumn=Character.digit(question.charAt(firstMark+1),10)-1;
				if(secondMark!=-1){secondMark+=(firstMark+2);
				secondColumn=Character.digit(question.charAt(secondMark+1),10)-1;
				}
				}
				// Piece 0 of the page holds the 1-based column of the answer text.
				int answerColumn=parseNumber(decodeText(pageTable[cursor],0,1).toCharArray(),0)-1;
				int setStart=0;
				// setStart is the start of option set optionSet in choiceValues; earlier sets take count*size
				// entries each.
				for(int k=0;k<(optionSet-1);k++){
				setStart+=(choiceCounts[k]*choiceSizes[k]);
				}
				int setRows=choiceCounts[optionSet-1];
				short[] rowOrder=new short[setRows];
				for(int k=0;k<setRows;k++){
				rowOrder[k]=(short)k;
				}
				// This swap shuffle of row indexes decides which rows may serve as answers.
				// rowOrder[0] is the correct row; later rows are taken from next onward.
				for(int s=0;s<setRows;s++){
				short temp=rowOrder[s];
				int other=MainScreen.randomInt(setRows);
				rowOrder[s]=rowOrder[other];
				rowOrder[other]=temp;
				}
				int next=1;
				short mainRow=rowOrder[0];
				int rowSize=choiceSizes[optionSet-1];
                // Each '~digit' pair is replaced by the main row's cell in that column, keeping
                // the text around it; tail marks the last pair, so the rest of the text is
                // appended after its two characters.
                if (firstMark!=-1){
				String firstWord=decodePiece(choiceValues[setStart+mainRow*rowSize+firstColumn]);
				int tail;
				StringBuffer text;
				if (secondMark!=-1) {
				tail=secondMark;
                String secondWord=decodePiece(choiceValues[setStart+mainRow*rowSize+secondColumn]);
                text=new StringBuffer().append(question.substring(0,firstMark)).append(firstWord).append(question.substring(firstMark+2,secondMark)).append(secondWord);
				}
				else{
				tail=firstMark;
				text=new StringBuffer().append(question.substring(0,firstMark)).append(firstWord);
				}
				questionText=text.append(question.substring(tail+2)).toString();
				}
				else{
				questionText=question;	
				}
				
					// optionByte, the page's option count, is reused as a mode: 2 and 3 build a
					// sorted set, 0 and 1 a single-answer set, and 3 and 1 add a suffix piece to
					// every answer.
					switch(optionByte){
					case 2:
					case 3: {
					byte[] table=pageTable[cursor];
					if(optionByte==3){ suffix=decodeText(table,3,1);}
					// Piece 1 starting with '<' makes index 0 the smallest value, and anything
					// else makes it the largest; piece 2 is the 1-based sort column.
					int ascending=0;
					switch(decodeText(table,1,1).toCharArray()[0]){
					case '<':
						ascending=1;
					}
                    int sortColumn=parseNumber(decodeText(table,2,1).toCharArray(),0)-1;
                    int[] sortedIndexes=new int[choiceTexts.length];

                    // Sorted mode does not use the main row as an answer: rows come from
                    // rowOrder[1] on, skipping any row already taken or with the same sort-cell
                    // text, so the values never tie.
                    for(int j=0;j<choiceTexts.length;j++){
                      boolean recheck=true;                                            
                      // next only grows. If too few distinct rows exist, rowOrder[next] goes out of
                      // range and throws.
                      while (recheck) { // pick rows in shuffled order, skipping duplicates
					  short row=rowOrder[next];
                      String cell=decodePiece(choiceValues[setStart+row*rowSize+sortColumn]);
					  recheck=false;                                  
                      next++;
                      for (int k=0;k<j;k++){
                          if(sortedIndexes[k]==row) {recheck=true;
                          break;}
                          if(cell.equals(decodePiece(choiceValues[setStart+sortedIndexes[k]*rowSize+sortColumn]))){recheck=true;
                          break;}
                         }
					  if(!recheck) {
                      sortedIndexes[j]=row;}
                      }
					}
					// count the largest number of decimals
					int maxDecimals=0;
					// Numbers are scaled to the most decimals seen, so parseNumber yields
					// comparable integers: with maxDecimals 1, 1.5 becomes 15 and 12 becomes 120.
					for(int j=0;j<choiceTexts.length;j++){
						int decimals = 0;
						char[] chars=decodePiece(choiceValues[setStart+sortedIndexes[j]*rowSize+sortColumn]).toCharArray();
						boolean afterPoint=false;
						for (int k=0;k<chars.length;k++){
						switch (chars[k]){
						case '.':
						afterPoint= true;
						break;
						default:
							if((chars[k]>'/')&&(chars[k]<':')){
							if(afterPoint==true){decimals++;}
							}
						}
						}
						if (decimals > maxDecimals)
							maxDecimals = decimals;
					}
					// Selection sort by repeated swapping: each position j ends with the smallest
					// (ascending) or largest remaining value, so index 0 holds the extreme, which
					// is the right answer.
					for(int j=0;j<choiceTexts.length-1;j++){
						int max=parseNumber(decodePiece(choiceValues[setStart+sortedIndexes[j]*rowSize+sortColumn]).toCharArray(),maxDecimals);
						for(int k=j+1;k<choiceTexts.length;k++){
						int value=parseNumber(decodePiece(choiceValues[setStart+sortedIndexes[k]*rowSize+sortColumn]).toCharArray(),maxDecimals);
						if((ascending==1 && value<max) || (ascending==0 && value>max)){ 
						int temp=sortedIndexes[j];
                        sortedIndexes[j]=sortedIndexes[k];
                        sortedIndexes[k]=temp;
                        max=value;
						}
						}
					}
						
					for(int k=0;k<choiceTexts.length;k++){
						choiceTexts[k]=decodePiece(choiceValues[setStart+(sortedIndexes[k]*rowSize)+answerColumn])+suffix;
					}
					break;
					}
						
					case 0:
					case 1: {
					if(optionByte==1) suffix=decodeText(pageTable[cursor],1,1);
                    // The main row's answer is the right one. Each wrong answer comes from a later
                    // shuffled row whose answer text differs from it and whose placeholder cells
                    // differ too, so it cannot also fit the question.
                    int mainOffset=setStart+mainRow*rowSize;
                    choiceTexts[0]=decodePiece(choiceValues[mainOffset+answerColumn])+suffix;
                    int[] sortedIndexes=new int[choiceTexts.length-1];

					for(int j=0;j<choiceLimit;j++){
                        boolean recheck=true;
						while(recheck){ // pick rows in shuffled order until one fits
                        short row=rowOrder[next];
                        next++;
						if(row==mainRow) continue;
						int rowOffset=setStart+row*rowSize;
                        if(decodePiece(choiceValues[rowOffset+answerColumn]).equals(decodePiece(choiceValues[mainOffset+answerColumn]))) continue;
						if(firstColumn!=-1){	
						String rowTopic=decodePiece(choiceValues[rowOffset+firstColumn]);
                        String mainTopic=decodePiece(choiceValues[mainOffset+firstColumn]);
                        if((firstMark!=-1) && rowTopic.equals(mainTopic)) continue;
						}
						if(secondMark!=-1 && decodePiece(choiceValues[rowOffset+secondColumn]).equals(decodePiece(choiceValues[mainOffset+secondColumn]))) continue;
						recheck=false;
						// Also rejects a row already chosen, or one whose answer text repeats an
						// earlier wrong answer.
						for(int d=0;d<j;d++){
                        if(sortedIndexes[d]==row) {
						recheck=true;
                        break;
                        }                         
						if(decodePiece(choiceValues[rowOffset+answerColumn]).equals(decodePiece(choiceValues[setStart+(sortedIndexes[d]*rowSize)+answerColumn]))){
                        recheck=true;
                        break;
                        }
						}
						if(!recheck){sortedIndexes[j]=row;}
                        }
					}
					
					for(int j=1;j<choiceTexts.length;j++){
					choiceTexts[j]=decodePiece(choiceValues[setStart+(sortedIndexes[j-1]*rowSize)+answerColumn])+suffix;
					}
					break;
					}
					}
				}
		else{        
			// Own-options pages: up to choiceLimit wrong answers, capped at the options the page
			// has, with the same chance of dropping one on a finished level.
			int wrongCount=optionByte>choiceLimit?choiceLimit:optionByte;
			if( MainScreen.levelDone[MainScreen.currentPage] && !MainScreen.helpVisible && (wrongCount>1)){
				if(MainScreen.randomInt(100)>50){
				wrongCount--;
				}
			}	
			choiceTexts=new String[wrongCount+1];
            // Marks the page shown, so tickPage skips it until its group is reset.
            pageFlags[cursor]=-1;
            questionText=decodePiece(pageTitles[cursor]);
			// Piece 0 is the right answer and pieces 1 onward are the wrong ones, in stored order.
			choiceTexts[0]=decodeText(pageTable[cursor],0,1);

			for(int i=0;i<wrongCount;i++){
					choiceTexts[1+i]=decodeText((pageTable[cursor]),1+i,1);
			}

			}
// Swapping index 0 with a random position moves the right answer; pos 0 keeps it in place.
int pos = MainScreen.randomInt(choiceTexts.length);
if (pos != 0) {
   String tmp=choiceTexts[pos];
   choiceTexts[pos]=choiceTexts[0];
   choiceTexts[0]=tmp;
}

correctAnswer=pos;
}

        /**
         * Builds the eight-slot form with a zeroed int[10] state; initSlotArrays still has to
         * allocate the pages before the paging methods work.
         */
        public GameEngine(boolean ch) {
          this(8);
          setSlot(0, new int[10]);
        }

        /**
         * Must run before any network method, since those read application properties through
         * midlet.
         */
        public static void init(MIDlet app, String tag){
        midlet=app;
        userTag=tag;
		}
		

		/**
		 * A negative field 1 marks a player record; non-player records hold a probTable row there.
		 */
		public static boolean isPlayer(int i) {
		if (slotData[i*9+1] < 0) {
			return true;
		}
			return false;
		}

        /**
         * Frees the entry with this id. spriteCount is not lowered, so registerSprite later reuses
         * the -1 entry; views built on it keep their index.
         */
        public static void unregisterSprite(int id) {
            try {
                int index = -1;
                for (int i = 0; i < spriteCount; i++) {
                    if (id == spriteIds[i]) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    spriteIds[index] = -1;
                    spriteImages[index] = null;
                    spriteWidths[index] = 0;
                    spriteHeights[index] = 0;
                    spriteAnchors[index] = 0;
                    spriteBaselines[index] = 0;
                    spriteRegions[index] = null;
                }
            } catch (Exception e) {
            }
        }
		
        /**
         * Reads name.dat: glyph count (short), baseline, height and line-height bytes, six bytes
         * per glyph, then the charset string; the image comes from name.png. The record holds the
         * arrays just read, and each call replaces the statics. A failed read still adds a record,
         * built from whatever the statics hold at that point.
         */
        public static void loadFontFile(int[] ids, String name) {
	if (fontList == null)
	    fontList = new Vector();
	int lineHeight=0;
	try {
	    DataInputStream is = openResource(name + ".dat");

	    try {
		int glyphCount = is.readShort();
		fontBaseline = is.readByte() & 0xff;
		fontHeight = is.readByte() & 0xff;
		lineHeight = is.readByte() & 0xff;
		glyphData = new byte[glyphCount * 6];
		for (int i = 0; i < glyphCount; ++i) {
		    int ip = i * 6;
		    glyphData[ip + 0] = is.readByte();
		    glyphData[ip + 1] = is.readByte();
		    glyphData[ip + 2] = is.readByte();
		    glyphData[ip + 3] = is.readByte();
		    glyphData[ip + 4] = is.readByte();
		    glyphData[ip + 5] = is.readByte();
		}
		charset = is.readUTF();

	    }catch (Throwable e){
            } finally {
		try {is.close();} catch (Throwable t) {}
	    }
            
	}catch (Throwable e){
        }
        Object[] font = new Object[5];
        // Elements 3 and 4 carry the same values as the spacing and blank width set on the statics
        // below.
        font[0] = new int[]{fontBaseline, fontHeight, lineHeight, 1, 4};
	font[1] = charset;
	font[2] = glyphData;
        fontImage = loadImage(name+".png");
	font[4]= fontImage;
	charSpacing = 1;
	blankWidth = 4;
	font[3]= ids;
	fontList.addElement(font);
    }

    /**
     * Reads a whole resource in 1024-byte chunks: full chunks go into a list, and at the end all
     * are joined with the partial last chunk, so 2500 bytes give two chunks plus 452. Returns null
     * on any failure.
     */
    public static byte[] readAll(String sourceFileName) {
		byte[] result = null;
		try {
			InputStream in = openResource(sourceFileName);
			try {
				Vector bufferList = new Vector();
				byte[] buffer = new byte[1024];
				int n = 0;
				int read = 0;
				do {
					n += read;
					// The check runs before each read, so a chunk is stored as soon as it fills.
					if (n == 1024) {
						bufferList.addElement(buffer);
						buffer = new byte[1024];
						n = 0;
					}
					read = in.read(buffer, n, 1024 - n);
				} while (read != -1);
				int size = bufferList.size();
				byte[] data = new byte[size * 1024 + n];
				for (int i = 0; i < size; ++i) {
					byte[] chunk = (byte[]) bufferList.elementAt(i);
					System.arraycopy(chunk, 0, data, i * 1024, 1024);
				}
				if (n > 0)
					System.arraycopy(buffer, 0, data, size * 1024, n);
				result = data;
			} finally {
				try {
					in.close();
				} catch (Throwable closeError) {
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
    
    /**
     * Adds a sprite. An existing id returns at once with nothing changed, a freed (-1) entry is
     * reused, and otherwise the sprite is appended, growing every array by five when full. Regions
     * come from in: a count, two skipped shorts, then six shorts per frame. Width and height keep
     * each column's maximum.
     */
    public static void registerSprite(int id, Image image, DataInputStream in, int anchor, int baseline) {
        if (spriteIds == null) {
            // allocate arrays
            spriteIds = new byte[15];
            spriteImages = new Image[15];
            spriteWidths = new byte[15];
            spriteHeights = new byte[15];
            spriteAnchors = new byte[15];
            spriteBaselines = new byte[15];
            spriteRegions = new short[15][];
            spriteCount = 0;
        }
		int k;
		for (k = 0; k < spriteCount; k++){
			if(id==spriteIds[k]){
			return;
			}
        }
        int index = spriteCount;
        for (k = 0; k < spriteCount; ++k) {
            if (spriteIds[k] == -1) {
                index = k;
                break;
            }
        }
        // Growth happens only when no freed entry exists; region arrays are copied one by one.
        if (index == spriteCount && spriteCount >= spriteIds.length) {
			byte[] oldBytes = spriteIds;
			spriteIds = new byte[spriteCount + 5];
			System.arraycopy(oldBytes, 0, spriteIds, 0, spriteCount);
			Image[] oldImages = spriteImages;
			spriteImages = new Image[spriteCount + 5];
			System.arraycopy(oldImages, 0, spriteImages, 0, spriteCount);
			oldBytes = spriteWidths;
			spriteWidths = new byte[spriteCount + 5];
			System.arraycopy(oldBytes, 0, spriteWidths, 0, spriteCount);
			oldBytes = spriteHeights;
			spriteHeights = new byte[spriteCount + 5];
			System.arraycopy(oldBytes, 0, spriteHeights, 0, spriteCount);
			oldBytes = spriteAnchors;
			spriteAnchors = new byte[spriteCount + 5];
			System.arraycopy(oldBytes, 0, spriteAnchors, 0, spriteCount);
			oldBytes = spriteBaselines;
			spriteBaselines = new byte[spriteCount + 5];
			System.arraycopy(oldBytes, 0, spriteBaselines, 0, spriteCount);
			short[][] oldRegions = spriteRegions;
			spriteRegions = new short[spriteCount + 5][];
			for (int i = 0; i < spriteCount; ++i) {
				spriteRegions[i] = new short[oldRegions[i].length];
				System.arraycopy(oldRegions[i], 0, spriteRegions[i], 0, oldRegions[i].length);
			}
        }
        spriteIds[index] = (byte) id;
        spriteImages[index] = image;
        short[] regions;
        try{         
       short count=in.readShort();
       in.readShort();
       in.readShort();
       regions=new short[count*6];
       for (int i=0; i<count; ++i){
       short vx=in.readShort();
       short vy=in.readShort();
       int j=i*6;
       regions[j+0]=vx;
       regions[j+1]=vy;
       regions[j+2]=in.readShort();
       regions[j+3]=in.readShort();
       short width=in.readShort();
       short height=in.readShort();
       // a 2x2 region stands for an empty frame
       if((width==2)&&(height==2)){
       width=0;
       height=0;
       }
       regions[j+4]=width;
       regions[j+5]=height;
       }
       spriteRegions[index]=regions;
       }
        catch(Throwable e){}
        short maxWidth=0;
        short maxHeight=0;
        spriteAnchors[index] = (byte) anchor;
        spriteBaselines[index] = (byte) baseline;
        // If reading the regions failed, spriteRegions[index] is whatever was there, possibly
        // null, and this line throws.
        for (k=0;k<spriteRegions[index].length;k+=6) {
			if(spriteRegions[index][k+4]>maxWidth) maxWidth=spriteRegions[index][k+4];
			if(spriteRegions[index][k+5]>maxHeight) maxHeight=spriteRegions[index][k+5];
        }
		spriteWidths[index]=(byte)maxWidth;
		spriteHeights[index]=(byte)maxHeight;
        if (index == spriteCount)
			++spriteCount;
    }

    /**
     * Reads all digits of data as one integer, takes the sign from a '-' seen before any nonzero
     * digit, and scales to precision decimals, where each digit after '.' uses one place: -3.25
     * with precision 3 gives 325 with one place left, so -3250.
     */
    private static int parseNumber(char[] data, int precision) {
		int value = 0;
		boolean negative = false;
		boolean after = false;
		for (int i = 0; i < data.length; ++i) {
		if ( data[i] == '.'){ 
		after = true;}
		if ((data[i] == '-') && (value == 0)) {
		negative = true;}
		if ( data[i] >= '0' && data[i] <= '9') {
		value = value * 10 + (data[i] - '0');
		if (after)
			--precision;
		}
		}
		for (int i = 0; i < precision; ++i)
		value *= 10;
		return negative ? -value : value;
	}

    // skips n encoded pieces starting at ofs, then decodes the following piece
    private static String decodeText(byte[] bytes, int n, int ofs){
			boolean done=false;
			int readByte=0;
			StringBuffer s=new StringBuffer("");
			// Each pass of the outer loop skips one piece, and the body returns after the piece it
			// decodes.
			nextPiece: while (true) {
			int code=0;
			int bitIndex=0;
			int bitCount=0;
			// Skip phase: bits accumulate MSB first; a code of row 0's length and value ends a
			// piece, and a code matching any other row is dropped by resetting the accumulator.
			while (n>0){
			if(bitIndex==0){readByte=bytes[ofs]&0xff;ofs++;bitIndex=8;}
			bitIndex--;
			code=(code<<1)|((readByte>>7)&0x01); //decode value (MSB)
			readByte<<=1;
			bitCount++;
			if((bitCount==sizeTable[0][2])&&(code==sizeTable[0][1])){
			n--; //piece finished: continue with the next one
			continue nextPiece;
			}
			for(int row=1;row<sizeTable.length;row++){
			if((bitCount==sizeTable[row][2])&&(code>=sizeTable[row][1])&&(code<(sizeTable[row][1]+sizeTable[row][0]))){
			bitCount=0;code=0;
			}
			}
			}
            // Decode phase: the same matching, but each row code becomes a dictionary index whose
            // chars are appended, until the end code.
            while (!done){
			if(bitIndex==0){
			bitIndex=8;readByte=bytes[ofs]&0xff;ofs++;
			}
			bitCount++;
			code=(code<<1)|((readByte>>7)&0x01);
			bitIndex--;
			readByte<<=1;
			if((bitCount==sizeTable[0][2])&&(code==sizeTable[0][1])){
			//decoding finished
			done=true;
			continue;
			}
			int base=0;

			// base sums the counts of earlier rows, so each row's codes map to a distinct run of
			// sequence indexes. With the table shown, row 1 covers indexes 0..0xbe and row 2
			// starts at 0xbf.
			for(int row=1;row<sizeTable.length;row++){
			  if((bitCount==sizeTable[row][2])&&(code>=sizeTable[row][1])&&((code<(sizeTable[row][1]+sizeTable[row][0])))){
			  int index=(code-sizeTable[row][1])+base;
			  short start=dictOffsets[index];
			  byte length=dictLengths[index];
			  for(int h=0;h<length;h++){
			  s.append(dictChars[start+h]);
			  }
			  bitCount=0;code=0;
			  }
			  base+=sizeTable[row][0];
			  }
			}

			return s.toString();
			}
	}

    /**
     * Loads a question pack in stages, one resource file per call, stopping once about MAX_CHARS
     * units have been read. Returns false until the last stage finishes, so it is called again,
     * and also on any error. Progress lives in the static load fields, so loadState must be 0 to
     * start a new pack.
     */
    public static boolean loadQuestionPack(String name) {
		final int MAX_CHARS = 6000;
		DataInputStream in = null;
		DataInputStream is;
		boolean result = false;
		boolean stop = false;
		int unitsUsed = 0;
		try {
			if(loadState==0){
			curfile=0;
			}
			is = openResource( name + ".c" + curfile);
			++curfile;
			if (loadState == 0) {
				in = is;
				// Stage 0: sequence count and total char count, then one length byte per sequence;
				// offsets are running sums, so lengths {3,2} give offsets {0,3}.
				int countSequences = in.readShort();
				int count = in.readShort();
				dictChars = new char[count];
				dictLengths = new byte[countSequences];
				dictOffsets = new short[countSequences];
				int ofs = 0;
				for (int i = 0; i < countSequences; ++i) {
					int elementLen = in.readByte();
					dictOffsets[i] = (short) ofs;
					dictLengths[i] = (byte) elementLen;
					ofs += elementLen;
				}
				loadState = 1;
				loadIndex = 0;
			}
			if (loadState == 1) {
				in = is;
				// Stage 1 costs two units per char; with 6000 the call stops after the 3001st char
				// and saves i+1 to resume from.
				for (int i = loadIndex; i < dictChars.length && !stop; i++) {
					dictChars[i] = in.readChar();
					unitsUsed+=2;
					if(unitsUsed>MAX_CHARS){stop = true;
					loadIndex=i+1;
					}
				}
				if (!stop) {
					loadState = 2;
				}
			}
			if (loadState == 2 && !stop) {
				in = is;
				columnCount = in.readByte();
				if (columnCount < 1)
					columnCount = 1;
				optionCount=in.readByte();
				hasFlag=in.readBoolean();
				rowCount = in.readByte();
				if (rowCount < 1)
					rowCount = 1;
				if (rowCount > 1) {
					rowLabels = new byte[rowCount][];
					for (int i = 0; i < rowCount; i++) {
						int j;
						j=in.readByte();
						rowLabels[i] = new byte[j];
						for (int k = 0; k < j; k++) {
							rowLabels[i][k]=in.readByte();
						}
					}
				}
				int size;
				size = in.readShort();
				pageStarts = new short[rowCount][columnCount];
				pageLengths = new short[rowCount][columnCount];
				// pageFlags is kept when the page count is unchanged, so shown marks carry over to
				// a reload.
				if (pageFlags == null || pageFlags.length != size) {
					pageFlags = new byte[size];
				}
				flagBytes=new byte[size];
				pageTitles = new byte[size][];
				pageTable = new byte[size][];
				loadIndex = 0;
				// previous column, row
				prevGroupRow = -1;
				prevGroupColumn = -1;
				groupPagesLeft = 0;
				groupRow = 0;
				groupColumn = 0;
				loadState = 3;
			}
			if (loadState == 3 && !stop) {
				int p=groupPagesLeft;
				int i=loadIndex;
				int j=prevGroupRow;
				int k=prevGroupColumn;
				int q=groupRow;
				int r=groupColumn;
				in = is;
				// Stage 3, one page per pass. A group header (row and column bytes, each present
				// only when that dimension exceeds 1) is read when the previous group's count has
				// run out; a new group then reads its page count, one byte, or 255 followed by a
				// short.
				for (; i < pageFlags.length && !stop; ++i) {
					if (p == 0) {
						q = rowCount <= 1 ? 0 : in.readByte();
						r = columnCount <= 1 ?  0 : in.readByte();
					}
					if (q != j || r != k) {
						pageStarts[q][r] = (short)i;
						p = in.readByte() & 0xFF;
						if (p == 255) {
							p = in.readShort();
						}
						k = r;
						j = q;
						pageLengths[q][r] = (short) p;
					}
					--p;
					// A flag of 0 from the file never clears a -1 shown mark.
					if (optionCount > 0) {
						int flag=in.readByte();						
						if(flag==0){if(pageFlags[i]!=-1){pageFlags[i]=0;}}
						else {pageFlags[i]=(byte)flag;}
						}
					if(hasFlag){
					flagBytes[i]=in.readByte();
					}
					byte n;
					n = in.readByte();
					unitsUsed+=n;
					
					pageTitles[i] = new byte[n];
					for (int l = 0; l < n; ++l)
						pageTitles[i][l] = in.readByte();
					int length=0;
					n = in.readByte(); // pattern
					unitsUsed+=n;
					byte[] pattern = new byte[n];
					for (int ind = 0; ind < n; ++ind){
						pattern[ind] = in.readByte();
					}
					n = in.readByte(); //options
					byte[][] optionsList=new byte[n][];
					int optionLength;
					for(int ind=0;ind<n;ind++){
						optionLength= in.readByte();		
						optionsList[ind]= new byte[optionLength];
						unitsUsed+=optionLength;
						length+=optionLength;
						for(int l=0;l<optionLength;l++){
						optionsList[ind][l]=in.readByte();
						}
					}
					int ofs=1; 
					// Packs the page as option count, pattern bytes, then each option's bytes, the
					// layout showPage and decodeText expect.
					pageTable[i]= new byte[ofs+length+pattern.length];
					pageTable[i][0]=n;
					int vi=0;
					while(vi<pattern.length){
					pageTable[i][ofs]=pattern[vi];
					ofs++;
					vi++;
					}
					vi=0;
					while(vi<n){
						vi++;
						int optionByte=0;
						while(optionByte<optionsList[vi-1].length){
						pageTable[i][ofs]=optionsList[vi-1][optionByte];
						ofs++;
						optionByte++;
						}
					}
					
					// The budget is checked after each whole page, so a call may run one page past
					// MAX_CHARS; the group cursor is saved for resumption.
					if (unitsUsed > MAX_CHARS) {
					stop = true;
					loadIndex = i + 1;
					prevGroupRow = j;
					prevGroupColumn = k;
					groupPagesLeft = p;
					groupRow = q;
					groupColumn = r;
                }
                
            }
            // All pages are read: the option-set table size follows as an unsigned short, and
            // prevGroupRow restarts at 0 as the cell write index.
            if (!stop) {loadIndex = 0;
			prevGroupRow=0;
            loadState = 4;
            if( optionCount>0){
				//read max number of options
				int maxSet=in.readShort() & 0xFFFF;
				choiceCounts=new int[optionCount];
				choiceSizes=new int[optionCount];
				choiceValues=new byte[maxSet][];
			}				
            }
        }
		//add sets to array
			if (loadState == 4 && !stop) {
				if(optionCount>0){
				int j=prevGroupRow;
				// prevGroupRow is reused here as the running write index into choiceValues across
				// resumed calls.
				for (int i=loadIndex; i < optionCount && !stop; i++) {
				in = is;
				// Stage 4, per set: column count, row count, then count*size cells, each a length
				// byte plus bytes, stored row-major.
				choiceSizes[i]=in.readByte() & 0xFF;
				choiceCounts[i]=in.readByte() &0xFF;
				int sets=choiceCounts[i]*choiceSizes[i];
            	for(int k=0;k<sets;k++){
				int number=in.readByte() &0xFF;
            	choiceValues[j]=new byte[number];
            	unitsUsed+=number;
            	for(int l=0;l<number;l++){
            	choiceValues[j][l]=in.readByte();
            	}
            	j++;
            	}
				if (unitsUsed > MAX_CHARS) {
				stop = true;
				loadIndex = i + 1;
				prevGroupRow = j;
				}
				}
				// Success only once every set is read; a pack without option sets finishes here at
				// once.
				if (!stop)
					result = true;
				} else result = true;
            }
        } catch (Throwable e) {
			// Any error returns false but leaves loadState where it was.
			try {
				in.close();
			} catch (Exception ignored) {
			}
			return false;
		}
		try {
			is.close();
		} catch (Exception ignored) {
		}
		return result;
}

		/**
		 * Reads the first byte of name.cmp as a count, or 0 when the resource cannot be read.
		 */
		public static int loadCount(String name){
		int result = 0;
		DataInputStream is = null;
		try {
			is = openResource(name+".cmp");
			result = is.readByte();
		  return result;
		} catch (Throwable e) {
			return result;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		
	}
	
}
