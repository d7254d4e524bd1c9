package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameEngine {

	public static String userTag = "";
	public static final byte[] revealOrder = {1,4,5};
	public static final byte[] altRevealOrder = {1,2,3,2,3,2,3,2,3};
	public static final byte[] digitMap = {9,6,2,4,3,1,5,8,7,0};
    public static MIDlet midlet;
    public static final char[] ellipsis={46,46,46};
    public static final int ellipsisLength=ellipsis.length;

    public static final String[] avatarPaths={
	    "/avatar1","/avatar2","/avatar3","/avatar4","/avatar5","/avatar6","/avatar7","/avatar8","/avatar9","/avatar10"
    };

    public static final int[][] sizeTable=new int[][]{{0,0,8},{0x00bf,0x0001,8},{0x4000,0xc000,16}};

    private static byte[][] pageTable;
    private static int[] choiceCounts;
    private static int[] choiceSizes;
    private static byte[][] choiceValues;
    private static Vector fontList;
    private static int columnCount;
    private static int rowCount;
    private static int optionCount;
    private static boolean hasFlag;
    private static short[][] pageStarts;
    private static short[][] pageLengths;
    private static byte[] flagBytes;

    public static byte[][] rowLabels;
    public static byte[] slotOwners;
    public static String charset;
    public static int initialSlotCount;
    public static int[] slotData;
    public static byte[] pageFlags;
    public static Image fontImage;
    public static Image[] spriteImages;
    public static int currentPage;
    public static byte[][] probTable;
    public static byte[][] pageTitles;
    public static byte[] glyphData;
    public static short[][] spriteRegions;
    public static int slotTotal;
    public static String messageText;
    public static int charSpacing;
    public static String[] choiceTexts;
    public static int lineSpacing;
    public static int fontBaseline;
    public static String[] nameList;
    public static int fontDescent;
    public static byte[] slotGroups;
    public static byte[] slotKinds;
    public static char[] glyphChars;
    public static int correctAnswer;
    public static byte[] glyphLengths;
    public static byte[] spriteWidths;
    public static int spriteCount;
    public static short[] glyphOffsets;
    public static byte[] spriteIds;
    public static byte[] spriteHeights;
    public static int loadState;
    public static byte[] spriteAnchors;
    public static int loadIndex;
    public static int prevColumn;
    public static byte[] spriteBaselines;
    public static int prevRow;
    public static int lastP;
    public static int lastQ;
    public static int lastR;
    public static int curfile;

    public String[] entryNames;
    public String[] entryLabels;
    public int[] entryScores;
    public int[] entryIds;
    public Object[] slots;
    public int spriteIndex;
    public boolean visible;

    public int frameCursor; // current frame of animation
    public boolean mirrored;
    public boolean centered = false;
    public int frameCount;
    public byte[] frameMap;


    public GameEngine(){}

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
     * Selects the font whose id list (font[3]) contains fontId and throws if none does.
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

    public void setSlot5(int value){((int[])getSlot(0))[5]=value;}
    public void setState(int value){((int[])getSlot(0))[1]=value;}
    public void setAlpha(int value){((int[])getSlot(0))[6]=value;}
    public void setLabels(char[][] value){setSlot(6,value);}
    public void setListener(Object value){setSlot(7,value);}
    public void setCallback(Object value, int arg){((int[])getSlot(0))[4]=arg;setSlot(5,value);}
    public void setTarget(Object value, int slot){((int[])getSlot(0))[3]=slot;setSlot(4,value);}
    public void setSlotValue(int slot, int value){((int[])getSlot(3))[slot]=value;}

    public void addPage( int slot, char[][] pageLabels, int frameIndex){
        ((char[][][])getSlot(1))[slot]= pageLabels;
        ((int[])getSlot(2))[slot]= frameIndex;
    }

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

    public int getFrameIndex(){
        return ((int[])getSlot(2))[getCursor()];
    }

    public int getSlotCount(){
        return ((int[])((Object[])slots[0])[0])[1];
    }

    public int getTotalFrames(){
        return countFrames(getPages().length);
    }

    public void clearFrameMap() {frameMap=null;}

    public int measureText(char[] text,int start,int len){
        return drawString (null,text,start,len,0,0,0);
    }

    public void paint(Graphics g, int x, int y) {
        centered = false;
        drawFrameSet(g,x,y);
        centered = true;
    }

    public void drawFrames(Graphics g, int x, int y){
        drawFrameSet(g,x,y);
    }

    private static String readAll(byte[] arr) {
		return decodeText(arr, 0, 0);
	}

    public static DataInputStream openResource(String name){
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

    /**
     * Fixed-point multiply with 12 fractional bits; the long product avoids overflow. Example:
     * 0x1000 (1.0) * 0x2000 (2.0) gives 0x2000.
     */
    public static int fixedMul(int a, int b) {
		return (int) ((long) a * b >> 12);
	}

	/**
	 * Shifts left 24, divides, then shifts right 12, giving a 12-bit fraction result. A zero b
	 * throws ArithmeticException.
	 */
	public static int fixedDiv(int a, int b) {
		return (int) (((long) a << 24) / b >> 12);
	}

    public static Image loadImage(String fName){
        try{
            return Image.createImage(fName);
        }catch(Exception e){}
        return null;
    }

    public static HttpConnection openEntryConnection() throws IOException {
		return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
	}

	/**
	 * Writes the request header in a fixed order that the server parses. The order is: 90001, the
	 * user id, the device id, the game id (-1 when missing or invalid), the user tag, 0, then
	 * mode. A content type of "NONE" sends no content-type header.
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
	 * Returns null unless the status is 200; callers then hit a NullPointerException inside their
	 * own catch. The response header fields are read and discarded.
	 */
	public static DataInputStream readResponse(HttpConnection connection) throws IOException {
		// get response code
		int code;
		try {
			code = connection.getResponseCode();
		} catch (IOException e) {
			code = 0;
		}
		if (code != 200) {
			return null;
		}
		// get stream to read response
		DataInputStream in = ((InputConnection) connection).openDataInputStream();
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
			int result = in.readInt();
			return result;
		} catch (Exception nope) {
		} finally {
			closeAll(in, out, connection);
		}
		return 0;
	}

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
     * Returns the open stream positioned after the error code, for readEntries. On a negative code
     * or any error it returns null. The caller must close the stream.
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
			closeAll(in, null, null);
			in = null;
		} finally {
			closeAll(null, out, connection);
		}
		return in;
	}

    /**
     * Arrays are reallocated only when the new count exceeds the old frameCount. The stream is
     * always closed.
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
     * Draws one frame, or a set of frames when frameCount > 0, using 6-short regions: x, y, srcX,
     * srcY, w, h. The clip is restored at the end; out-of-range regions are skipped.
     */
    private void drawFrameSet(Graphics g, int x, int y) {
				int x1 = g.getClipX();
				int y1 = g.getClipY();
				int w1 = g.getClipWidth();
				int h1 = g.getClipHeight();
				if (!visible)
					return;
				int trans = 0;
				if (mirrored)
					trans ^= 2;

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
					if((i<0)||(i>=spriteRegions[spriteIndex].length)){
						k=k+1;
						continue;
					}
					int dx = x;
					int dy = y;
					if (centered) {
						// Mirrored drawing flips the x offset around the anchor.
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
						if (mirrored ^ false){dx+=-spriteRegions[spriteIndex][i+4];
						}
					}
						
					MainScreen.clipRegion(g,dx, dy, spriteRegions[spriteIndex][i+4], spriteRegions[spriteIndex][i+5]);
						g.drawRegion(spriteImages[spriteIndex],
								spriteRegions[spriteIndex][i+2],
								spriteRegions[spriteIndex][i+3],
								spriteRegions[spriteIndex][i+4],
								spriteRegions[spriteIndex][i+5],
								trans,dx,dy, Graphics.TOP
								| Graphics.LEFT);
				k=k+1;
				}
				
				g.setClip(x1, y1, w1, h1);

	}

	/**
	 * Draws text using the bitmap font this instance selected, or only measures it when g is null.
	 * Returns the total advance. Characters missing from charset, or with zero width, advance by
	 * lineSpacing; every character also adds charSpacing.
	 */
	public int drawString(Graphics g, char[] str, int ofs, int len, int x, int y,int anchor) {

		// process anchor; 0x80 and 0x100 are extra style flags outside the Graphics anchors
		boolean irv = (anchor & 0x80) != 0;
		boolean solid = (anchor & 0x100) != 0;
		anchor &= ~0x180;
		String charset = (String) ((Object[]) slots[0])[1];
		byte[] glyphData = (byte[]) ((Object[]) slots[0])[2];
		Image fontImage = (Image) ((Object[]) slots[0])[4];
		int clipX = 0, clipY = 0, clipWidth = 0, clipHeight = 0;
		if (g != null) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			switch (anchor & 0x70) {
			case Graphics.BOTTOM: y -= getSlotCount(); break;
			case Graphics.BASELINE: y -= ((int[])((Object[])slots[0])[0])[2]; break;
			}
			switch (anchor & 0xd) {
			// Measuring with g null before drawing gives the width needed for centring or right
			// alignment.
			case Graphics.HCENTER: x -= drawString(null, str, ofs, len, x, y, anchor) / 2; break;
			case Graphics.RIGHT: x -= drawString(null, str, ofs, len, x, y, anchor); break;
			}
        }
		int ox = 0;
		// paint all chars
		for (int end = ofs + len; ofs < end; ++ofs) {
			int ip = charset.indexOf(str[ofs], 0);
			int advance;
			if (ip >= 0 && (advance = (glyphData[ip * 6 + 4] & 0xff)) != 0) {
				if (g != null) {
					int dx = x + ox + (glyphData[ip*6+0] & 0xff);
					int dy = y + (glyphData[ip*6+1] & 0xff);
					MainScreen.clipRegion(g, dx, dy, (glyphData[ip*6+4] & 0xff),(glyphData[ip*6+5] & 0xff));
                    if(((ip*6>=glyphData.length)||(ip*6<0))){
                    g.drawImage(fontImage, dx - (glyphData[ip*6+2] & 0xff), dy - (glyphData[ip*6+3] & 0xff), Graphics.TOP | Graphics.LEFT);
					}
					else {
					g.drawRegion(fontImage,(glyphData[ip*6+2] & 0xff),(glyphData[ip*6+3] & 0xff),(glyphData[ip*6+4] & 0xff),(glyphData[ip*6+5] & 0xff),0,dx, dy, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				advance = lineSpacing;
			}
			ox += advance;
			ox += charSpacing;
		}
		if (g != null) {

			g.setClip(clipX, clipY, clipWidth, clipHeight);

			if (irv) {
				int inc = g.getColor();
				if (solid) {
					g.setColor(inc^0xffffff);
					g.setColor(inc);
				}
			}
		}
		// return advance of text
		return ox;

	}

    public int getCharWidth(char ch) {
		String charset = (String) ((Object[]) slots[0])[1];
		byte[] glyphData = (byte[]) ((Object[]) slots[0])[2];
		int i = charset.indexOf(ch, 0);
		if(i*6>=glyphData.length||i*6<0){return getSlotCount();}
		return glyphData[i*6+5] & 0xff;
	}

    /**
     * In states -11 and -9 the cursor moves two steps at a time, so half of it is subtracted.
     */
    public int getCenterOffset(){int center=((int[])getSlot(0))[7];
    if((getState()==-11)||(getState()==-9)) center-=getCursor()>>1;return center;}

    /**
     * In state -3 only field 7 changes, clamped at 0. Otherwise the page cursor wraps to the end,
     * and field 7 becomes the frame count before it.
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
	    introState[7] = countFrames(introState[2]);
	} else
			introState[7] = Math.max(0, introState[7] - step);
	}

    /**
     * Wraps to page 0 past the end; in state -3 field 7 is capped at total frames minus the step.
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
				introState[7] = countFrames(introState[2]);
			} else
				introState[7] = Math.min(getTotalFrames() - step, introState[7] + step);
		}

    public void setFrame(int cursor) {
        int[] introState = (int[])getSlot(0);
        introState[2] = cursor;
        if (introState[1] != -3) {
            introState[7] = countFrames(introState[2]);
        }
    }

    private int countFrames(int pageEnd) {
		int n = 0;
		char[][][] titles = getPages();
		for (int k = 0; k < pageEnd; ++k) {
			n += titles[k].length;
		}
		return n;
	}

    public void initSlotArrays(int size) {
        setSlot(1, new char[size][0][0]);
        setSlot(2, new int[size]);
        int[] arr = new int[size];
        for (int i = 0; i < size; i++) {
            arr[i] = -1;
        }
        setSlot(3, arr);
    }

    /**
     * With a frame map, returns the union extent over frameMap.length consecutive regions,
     * ignoring empty (zero-width) ones.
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

    public int indexOfTarget(Object target) {
		int[] state= (int[]) getSlot(0);
		Object newTarget= getSlot(4);
		Object targetOrCallback=getSlot(5);

		int slotIndex=0;
		if (newTarget==target) slotIndex=3; // target
		else if(targetOrCallback==target) slotIndex=4; // callback
		else return -1;
		return state[slotIndex];
	}

    /**
     * Returns the option index that equals the slot's current link. Otherwise it makes up to 10
     * random picks avoiding the slot's own index, then falls back to 0.
     */
    public static int pickSlot(int index, int[] options){
	int j=options.length;
	int l=slotData[index*9+5];
        int k;
        for(int i=0;i<j;i++){
            if(options[i]==l) return i;
        }
            if(j==1) return 0;
		for(int i=10;i!=0;i--){
			k=MainScreen.randomInt(j);
			if (options[k] != index)
				return k;
		}
		return 0;
	}

    /**
     * Every record starts with fields 4 and 5 at -1 (no link); all other fields start at 0.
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
     * roll under p[2+st] cashes a tier value and resets the streak. Otherwise it is a hit. Results
     * go to fields 6 (total), 7 (hits) and 8 (misses).
     */
    public static void advanceSlots( int interval){
            for(int i=0;i<slotTotal;i++) {
                int st=0;
                int id=i*9;
                int p=slotData[id+1];
                int elapsed=0;
                int hits=0;
                int miss=0;
                int total=0;
                // The previous target (field 5) is copied to field 4 before the round, so the
                // prior link is kept.
                slotData[id+4]=slotData[id+5];
                if (p >= 0) {
                        while (elapsed < interval) {
							elapsed+=probTable[p][0];
							byte swing = probTable[p][1];
							byte threshold = probTable[p][2+st];
							if(MainScreen.randomInt(100)<swing){
							st++;
							miss++;
							if(MainScreen.randomInt(100)<threshold){
							total+=MainScreen.items[MainScreen.selectedIndex+st-1];
							st=0;
							}
							continue;
							}
							hits++;
							st=0;
							}
                        slotData[id+6]=total;
                        slotData[id+7]=hits;
                        slotData[id+8]=miss;

                }
            }
	}


    /**
     * Removes slot index slot. Links to it become -1 and higher links shift down by one. Records
     * after it move down one 9-int record. In slotOwners, the matching non-(-1) entry becomes -1
     * and the later ones are decremented.
     */
    public static void removeSlot(int slot){
            int id1;
            id1=0;
            int i;
            for(i=0;i<slotTotal;i++){
				int item=slotData[id1+5];
				if(item==slot) slotData[id1+5]=-1;
				else if(item>slot) slotData[id1+5]--;
				id1+= 9;
			}
            for(i=slot+1;i<slotTotal;i++){
                id1=i*9;
                for(int j=0;j<9;j++){
                    slotData[j+id1-9]=slotData[j+id1];
                }
            }

            slotTotal--;

            boolean removed=false;
            int emptyCount = 0;

			for (int i1=0; i1<slotOwners.length; i1++) {
				if (removed) {
					if (slotOwners[i1] != -1)
						slotOwners[i1] -= 1;
				} else {
					if (emptyCount == slot && slotOwners[i1] != -1) {
						slotOwners[i1] = -1;
						removed = true;
					} else if (slotOwners[i1] != -1) {
						emptyCount += 1;
					}
				}
			}
		}

    /**
     * Returns the slot indexes targeted most often by field 5, in descending index order. With no
     * links at all, most stays 0 and every slot is returned.
     */
    public static int[] getLeastFilled(){
            int[] count= new int[slotTotal];
            int index;
            int id2;
            for(int i=0;i<slotTotal;i++){
            count[i]=0;}
            int i=0;
            id2=0;

            while(i<slotTotal){
            index=slotData[id2+5];
            if(index!=-1){count[index]++;} // count who is targeted
            i++;
            id2+=9;
            }
			
            int most=0; // highest value
            int amt=0;
            for(int i1=0;i1<slotTotal;i1++){
            if(count[i1]>most){
            amt=1;
            most=count[i1];
            }
            else if (count[i1]==most){
            amt++;
            }
            }
            int[] pick=new int[amt];

            int n=0;
            for(int a=slotTotal-1;a>=0;a--){
            if (count[a]==most){
            pick[n]=a;
            n++;
            }
            }
			
            return pick;

        }


    /**
     * Ties on field 6 prefer more misses, then fewer hits, then an empty slot. With preferLeast,
     * the first empty slot wins at once.
     */
    public static int findBestSlot(){
        int maxClips=-1;
        int id=0;
        int bestSlot=0;
        int bestId=0;

        for(int i=0;i<slotTotal;i++){
            int clips=slotData[id+6];
            if(MainScreen.extraOption){
                //look for the first free slot
                if (isEmpty(i)){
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
                        if(isEmpty(i)){
                            if(!isEmpty(bestSlot)){
                            bestSlot=i;
                            bestId=id;
                            }
                        }
                    }
                }
            }
            id+=9;
            }
        if( isEmpty( bestSlot)){ MainScreen.initStatics();}

        return bestSlot;
        }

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
                        if(!isEmpty(i)){
                            if(isEmpty(worstSlot)){
                            worstSlot=i;
                            worstId=id;
                            }
                        }
                    }
                }
            }
            id+=9;
            }
        if( isEmpty( worstSlot)){ MainScreen.setFlagTen();}

        return worstSlot;
        }


    public static int maxSlotField(int ind) {
		int maxHits = 0;
		int index = 0;
		while (index < slotTotal) {
			if (slotData[index*9+ind] > maxHits)
				maxHits = slotData[index*9+ind];
			index++;
		}
		return maxHits;
	}

    public static int sumHits(){
	int n = 0;
    for(int i=0;i<slotTotal;i++){
    n+=slotData[i*9+6];}
    return n;
	}

    public static boolean rollFirstActiveSlot(){
        for(int i=0;i<slotTotal;i++){
            int kind=slotData[i*9+1];
            if(kind<0) continue;
            return probTable[kind][1]>MainScreen.randomInt(100);
        }
        return false;
    }

    public static int[] reverseIndices(){
       int[] indices=new int[slotTotal];
       int n=slotTotal-1;
       for(int i=0;n>=0&&i<slotTotal;n--,i++){
       indices[i]=n;
       }
       return indices;
    }

    /**
     * Marks record id as owned by idIndex; field 1 stores -(idIndex+1), so isEmpty is true for it.
     */
    public static void setSlotPosition( int idIndex, int id, int tier, int kind){
        if(idIndex<slotTotal){
        if(idIndex>=0){
            int index=id*9;
            slotData[index+1]=-(idIndex+1);
            slotData[index+0]=tier;
            slotData[index+2]=kind;}}
        }


    public static void setSlotPosition0( int slot){
            //pre-select a linked slot
            slotData[9*slot+5]=slot;
        }

    	/**
    	 * Finds the record whose field 1 equals -(id+1), and updates each field whose argument is
    	 * not -1.
    	 */
    	public static void updateSlot(int id, int hits, int misses, int ignore, int link) {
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

    public static int getSlotField( int id, int fieldIndex){
        for(int i=0;i<slotTotal;i++){
            if(slotData[i*9+1]==-(id+1)){
                return slotData[i*9+fieldIndex];
            }
        }
        return 0;
	}

    /**
     * Adding to field 6 also adds to the shared tally[5].
     */
    public static int addSlotField(int id, int fieldIndex, int value){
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
     * For each active slot, weights the other slots by a field chosen by its type (field 3).
     * Sharing the same previous link (friends) or being linked to this slot doubles the weight;
     * for type 2 it halves it instead, and the order is reversed. A slot is then picked by random
     * comparison against the sorted weights; after two full passes the first entry is used.
     */
    public static void computeSlotLinks() {
        int[] map=new int[slotTotal];
        int compare;
        for(int i=0;i<slotTotal;i++){
            int id=i*9;
            if(slotData[id+1]>=0){
            int type=slotData[id+3];
            boolean checkLink=false;
            for(int j=0;j<slotTotal;j++){
				int field=0;
				if(i!=j){
						boolean link=false;
                        if(i==slotData[j*9+4]) link=true;
                        boolean friends=false;
                        if(slotData[id+4]==slotData[j*9+4]) friends=true;
						
						switch(type){
                        case 0:
						field=slotData[j*9+6]+1;
                        if(friends==true) field=(field*200)/100;
                        if(link==true){field = (field * 200)/100;}
                        break;
                        case 1:
                        field=slotData[j*9+8]+1;
                        if(friends==true) field=(field*200)/100;
                        if(link==true){field = (field * 200)/100;}
                        break;
                        case 2:
                        checkLink=true;
                        field=slotData[j*9+7]+1;
                        if(friends==true) field=(field*100)/200;
                        if(link==true){field = (field * 100)/200;}
                        break;
                       }
				}
				map[j]=field;
            }
            int[] slotIndices=new int[slotTotal-1];
            int l=0;
			int totalPriority=0;

            for(int k=0;k<slotTotal;k++){
            if(i!=k){
            slotIndices[l]=k;
            // Compaction in place is valid because l <= k.
            map[l]=map[k];
            totalPriority+=map[l];
            l++;
            }
            }
			for(int s=0;s<slotIndices.length-1;++s){
				for(int t=s+1;t<slotIndices.length;++t){
					if ( ((map[s]>map[t]) && !checkLink) ||
						 ((map[s]<map[t]) && checkLink)) {
						compare = map[s];
						map[s] = map[t];
						map[t] = compare;
						int temp=slotIndices[s];
                        slotIndices[s]=slotIndices[t];
                        slotIndices[t]=temp;
						}
                    }
				}
		    int t=0;	
            int i1=0;		
            boolean stop=false;
            int leastUsed=0;
            while(!stop){
             compare = map[t];
             int v = MainScreen.randomInt(totalPriority);
             if ((v < compare && checkLink) ||
             (v > compare && !checkLink)) {
             leastUsed=slotIndices[t];
             stop=true;
             }
             t++;
             if (t == slotIndices.length) {t = 0;
			 if(i1!=0){stop=true; leastUsed=slotIndices[0];}
			 i1=1;
			 }
            }
			
        if(MainScreen.extraOption){leastUsed=(i+1)%slotTotal;}
        slotData[id+5]=leastUsed;
            }
        }
	}

    /**
     * Assigns new random rows to the non-empty slots. Rows held by empty slots (field 2) are moved
     * past lastSlotIndex so they are not reused. Field 0 gets 3*row plus 0..2, and field 3 comes
     * from slotKinds of that tier.
     */
    public static void shuffleSlots(){
    int[] slotMap=new int[(nameList.length-MainScreen.optionCount)/3];
    int i1=0;
    for(int i=0;i<slotMap.length;i++){slotMap[i]=i;} //initialize the score map
    int lastSlotIndex=slotMap.length-1;
    for(int i=0;i<slotTotal;i++){
    if(isEmpty(i)){
            slotMap[slotData[i*9+2]]=slotMap[lastSlotIndex];
            lastSlotIndex--;
            }
    }

    for(int j=0;j<lastSlotIndex;j++){
        int index=MainScreen.randomInt(lastSlotIndex);
        int temp=slotMap[j];
        slotMap[j]=slotMap[index];
        slotMap[index]=temp;
        }
        int i2=0;
        int swing;
            for(int i4=0;i4<slotTotal;i4++){

                if(!isEmpty(i4)){
				int size=MainScreen.randomInt(3)+(3*slotMap[i2]);
				int type=slotGroups[slotMap[i2]];
				slotData[i1+0]=size;
                slotData[i1+2]=slotMap[i2];
				if(type==-1) slotData[i1+1]=MainScreen.randomInt(probTable.length);
				else 	slotData[i1+1]=type;
				swing=slotKinds[size/3];
				if(swing==-1) slotData[i1+3]=MainScreen.randomInt(3);
				else slotData[i1+3]=swing;
				slotData[i1+4]=-1;
                i2++;
                }
                i1+=9;
            }
        }

    /**
     * Chooses and shows the next page. In autoPlay the pages cycle in order; otherwise a random
     * page is picked from a random row/column group, skipping shown pages. When skipNext is set,
     * the current page is shown again.
     */
    public static void tickPage(){
            if(MainScreen.backlightOn && MainScreen.inputStage==0){
                if(MainScreen.numberBuffer>=pageFlags.length) MainScreen.numberBuffer=0; // restart with page 1
                MainScreen.savedIndex=MainScreen.baseIndex;
                MainScreen.currentIndex=MainScreen.savedIndex;
                showPage(MainScreen.numberBuffer,3);
                MainScreen.numberBuffer++;
            }

            else if(!MainScreen.skipNext){
                MainScreen.currentIndex=MainScreen.savedIndex;
                int sub=MainScreen.randomInt(rowCount);
                int subMod=MainScreen.randomInt(columnCount);
                if(rowCount<=1) sub=0;
                if(columnCount<=1) subMod=0;
                int baseIndex=pageStarts[sub][subMod];
                int check=0;
                int pIndex= MainScreen.randomInt(pageLengths[sub][subMod]);
				pIndex+=baseIndex;
                // skip pages already shown
                while ((pageFlags[pIndex]==-1)&&(check<pageLengths[sub][subMod])){
                check++;
                pIndex++;
                if(pIndex>=(baseIndex+pageLengths[sub][subMod])) pIndex=baseIndex;
                }
                boolean resetPages=false;
                if(check<pageLengths[sub][subMod]){
                if((pageFlags[pIndex]!=0)&&(check!=0)){
                resetPages=true;
                // look for a page in this group that is still unused
                for(int scan=0; resetPages && scan<pageLengths[sub][subMod]; scan++){
                if (pageFlags[baseIndex+scan]==0){resetPages=false;}
                }
                }
                }
				else resetPages=true;
				// Once every page in the group has been shown, the shown marks are cleared so the
				// group can repeat.
				if(resetPages){
				for (int remove=0;remove<pageLengths[sub][subMod];remove++){
				if(pageFlags[baseIndex+remove]==-1) pageFlags[baseIndex+remove]=0;
				}
				}
                showPage(pIndex,3);
                }
            else{
                MainScreen.skipNext=false;
                MainScreen.savedIndex=MainScreen.currentIndex;
                showPage(currentPage,3);
                }
            if(MainScreen.debugMode){
            choiceTexts[correctAnswer]=">"+choiceTexts[correctAnswer]+"<";}
            if(MainScreen.helpVisible && (MainScreen.scores[MainScreen.playerIndex]>0)){
            messageText= ""+(MainScreen.turnNumber+1)+".\n"+messageText;
            }
            }

    /**
     * Builds messageText and choiceTexts for page cursor and moves the right answer (index 0 while
     * building) to a random position, stored in correctAnswer. Pages with a nonzero, non-(-1)
     * flag draw their answers from the option table. Other pages use the page's own options and
     * are marked shown (-1).
     */
    private static void showPage(int cursor,int choiceLimit){
			currentPage=cursor;
			byte shuffleLook=pageTable[cursor][0];
            if((pageFlags[cursor]!=0)&&(pageFlags[cursor]!=-1)) {
                String word="";
                // With a 50% chance and under these conditions, one fewer wrong choice is offered.
                if(MainScreen.levelDone[MainScreen.currentPage]&& 
                !MainScreen.helpVisible && 
                (choiceLimit>1) && MainScreen.randomInt(100)>50){
                choiceLimit--;
                }
                
				choiceTexts=new String[choiceLimit+1];
				byte fo=pageFlags[cursor];
				String intro=readAll(pageTitles[cursor]);
				// '~' followed by a column digit marks a placeholder in the intro text
				int rpb=intro.indexOf('~');
				int slot1=-1;
				int a=-1;
				int rpbS=-1;
                if(rpb!=-1){
				a=intro.substring(rpb+2).indexOf('~');
				rpbS=Character.digit(intro.charAt(rpb+1),10)-1;
				if(a!=-1){a+=(rpb+2);
				slot1=Character.digit(intro.charAt(a+1),10)-1;
				}
				}
				int toArr=parseNumber(decodeText(pageTable[cursor],0,1).toCharArray(),0)-1;
				int rpb2=0;
				// rpb2 is the start of option set fo in choiceValues; earlier sets take count*size
				// entries each.
				for(int i1=0;i1<(fo-1);i1++){
				rpb2+=(choiceCounts[i1]*choiceSizes[i1]);
				}
				int f=choiceCounts[fo-1];
				short[] real=new short[f];
				for(int k=0;k<f;k++){
				real[k]=(short)k;
				}
				// This swap shuffle of row indexes decides which rows may serve as answers.
				// real[0] is the correct row; later rows are taken from next onward.
				for(int s=0;s<f;s++){
				short temp=real[s];
				int nK=MainScreen.randomInt(f);
				real[s]=real[nK];
				real[nK]=temp;
				}
				int next=1;
				short mainRow=real[0];
				int num1=choiceSizes[fo-1];
                if (rpb!=-1){
				String aWord=readAll(choiceValues[rpb2+mainRow*num1+rpbS]);
				int tail;
				StringBuffer text;
				if (a!=-1) {
				tail=a;
                String bWord=readAll(choiceValues[rpb2+mainRow*num1+slot1]);
                text=new StringBuffer().append(intro.substring(0,rpb)).append(aWord).append(intro.substring(rpb+2,a)).append(bWord);
				}
				else{
				tail=rpb;
				text=new StringBuffer().append(intro.substring(0,rpb)).append(aWord);
				}
				messageText=text.append(intro.substring(tail+2)).toString();
				}
				else{
				messageText=intro;	
				}
				
					// Cases 2/3 sort rows by a numeric column, ascending or descending; a '<' byte
					// selects ascending. Case 3 appends an extra suffix word.
					switch(shuffleLook){
					case 2:
					case 3: {
					byte[] table=pageTable[cursor];
					if(shuffleLook==3){ word=decodeText(table,3,1);}
					int ifVal=0;
					switch(decodeText(table,1,1).toCharArray()[0]){
					case '<':
						ifVal=1;
					}
                    int col=parseNumber(decodeText(table,2,1).toCharArray(),0)-1;
                    int[] sortedIndexes=new int[choiceTexts.length];

                    for(int j=0;j<choiceTexts.length;j++){
                      boolean recheck=true;                                            
                      // next only grows. If too few distinct rows exist, real[next] goes out of
                      // range and throws.
                      while (recheck) { // pick rows in shuffled order, skipping duplicates
					  short subGroupIndex=real[next];
                      String caseWord=readAll(choiceValues[rpb2+subGroupIndex*num1+col]);
					  recheck=false;                                  
                      next++;
                      for (int j1=0;j1<j;j1++){
                          if(sortedIndexes[j1]==subGroupIndex) {recheck=true;
                          break;}
                          if(caseWord.equals(readAll(choiceValues[rpb2+sortedIndexes[j1]*num1+col]))){recheck=true;
                          break;}
                         }
					  if(!recheck) {
                      sortedIndexes[j]=subGroupIndex;}
                      }
					}
					// count the largest number of decimals
					int countLength=0;
					for(int j=0;j<choiceTexts.length;j++){
						int counter1 = 0;
						char[] gotArr=readAll(choiceValues[rpb2+sortedIndexes[j]*num1+col]).toCharArray();
						boolean active=false;
						for (int i1=0;i1<gotArr.length;i1++){
						switch (gotArr[i1]){
						case '.':
						active= true;
						break;
						default:
							if((gotArr[i1]>'/')&&(gotArr[i1]<':')){
							if(active==true){counter1++;}
							}
						}
						}
						if (counter1 > countLength)
							countLength = counter1;
					}
					// Selection sort on the parsed values; after the sort, the extreme row lands
					// at index 0 and is the answer.
					for(int j=0;j<choiceTexts.length-1;j++){
						int max=parseNumber(readAll(choiceValues[rpb2+sortedIndexes[j]*num1+col]).toCharArray(),countLength);
						for(int j1=j+1;j1<choiceTexts.length;j1++){
						int value=parseNumber(readAll(choiceValues[rpb2+sortedIndexes[j1]*num1+col]).toCharArray(),countLength);
						if((ifVal==1 && value<max) || (ifVal==0 && value>max)){ 
						int temp=sortedIndexes[j];
                        sortedIndexes[j]=sortedIndexes[j1];
                        sortedIndexes[j1]=temp;
                        max=value;
						}
						}
					}
						
					for(int j1=0;j1<choiceTexts.length;j1++){
						choiceTexts[j1]=readAll(choiceValues[rpb2+(sortedIndexes[j1]*num1)+toArr])+word;
					}
					break;
					}
						
					case 0:
					case 1: {
					if(shuffleLook==1) word=decodeText(pageTable[cursor],1,1);
                    int leftArr=rpb2+mainRow*num1;
                    choiceTexts[0]=readAll(choiceValues[leftArr+toArr])+word;
                    int[] sortedIndexes=new int[choiceTexts.length-1];

					// Each wrong choice must be a different row with a different answer text. It
					// must also differ from the right row in any placeholder columns, so the
					// question still has one correct answer.
					for(int j=0;j<choiceLimit;j++){
                        boolean recheck=true;
						while(recheck){ // pick rows in shuffled order until one fits
                        short pTitleCount=real[next];
                        next++;
						if(pTitleCount==mainRow) continue;
						int rowArr=rpb2+pTitleCount*num1;
                        if(readAll(choiceValues[rowArr+toArr]).equals(readAll(choiceValues[leftArr+toArr]))) continue;
						if(rpbS!=-1){	
						String b=readAll(choiceValues[rowArr+rpbS]);
                        String aTopic=readAll(choiceValues[leftArr+rpbS]);
                        if((rpb!=-1) && b.equals(aTopic)) continue;
						}
						if(a!=-1 && readAll(choiceValues[rowArr+slot1]).equals(readAll(choiceValues[leftArr+slot1]))) continue;
						recheck=false;
						for(int d=0;d<j;d++){
                        if(sortedIndexes[d]==pTitleCount) {
						recheck=true;
                        break;
                        }                         
						if(readAll(choiceValues[rowArr+toArr]).equals(readAll(choiceValues[rpb2+(sortedIndexes[d]*num1)+toArr]))){
                        recheck=true;
                        break;
                        }
						}
						if(!recheck){sortedIndexes[j]=pTitleCount;}
                        }
					}
					
					for(int j=1;j<choiceTexts.length;j++){
					choiceTexts[j]=readAll(choiceValues[rpb2+(sortedIndexes[j-1]*num1)+toArr])+word;
					}
					break;
					}
					}
				}
		else{        
			int l=shuffleLook>choiceLimit?choiceLimit:shuffleLook;
			if( MainScreen.levelDone[MainScreen.currentPage] && !MainScreen.helpVisible && (l>1)){
				if(MainScreen.randomInt(100)>50){
				l--;
				}
			}	
			choiceTexts=new String[l+1];
            pageFlags[cursor]=-1;
            messageText=readAll(pageTitles[cursor]);
			choiceTexts[0]=decodeText(pageTable[cursor],0,1);

			for(int i=0;i<l;i++){
					choiceTexts[1+i]=decodeText((pageTable[cursor]),1+i,1);
			}

			}
// The correct text sits at index 0 until this point; the swap moves it to pos.
int pos = MainScreen.randomInt(choiceTexts.length);
if (pos != 0) {
   String tmp=choiceTexts[pos];
   choiceTexts[pos]=choiceTexts[0];
   choiceTexts[0]=tmp;
}

correctAnswer=pos;
}

        public GameEngine(boolean ch) {
          this(8);
          setSlot(0, new int[10]);
        }

        public static void init(MIDlet app, String tag){
        midlet=app;
        userTag=tag;
		}
		

		public static boolean isEmpty(int i) {
		if (slotData[i*9+1] < 0) {
			return true;
		}
			return false;
		}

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
         * Reads a ".dat" font description and its ".png" image into the shared static font fields.
         * It appends a font record (metrics, charset, glyphs, ids, image) to fontList. Errors in
         * reading are ignored, so the record may hold earlier values.
         */
        public static void loadFontFile(int[] n1, String name) {
	if (fontList == null)
	    fontList = new Vector();
	int lineHeight=0;
	try {
	    DataInputStream is = openResource(name + ".dat");

	    try {
		int glyphCount = is.readShort();
		fontBaseline = is.readByte() & 0xff;
		fontDescent = is.readByte() & 0xff;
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

	    }catch (Throwable ex0){
            } finally {
		try {is.close();} catch (Throwable t) {}
	    }
            
	}catch (Throwable ex1){
        }
        Object[] font = new Object[5];
        font[0] = new int[]{fontBaseline, fontDescent, lineHeight, 1, 4};
	font[1] = charset;
	font[2] = glyphData;
        fontImage = loadImage(name+".png");
	font[4]= fontImage;
	charSpacing = 1;
	lineSpacing = 4;
	font[3]= n1;
	fontList.addElement(font);
    }

    /**
     * Reads a whole resource in 1024-byte chunks and returns null on any error.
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
					// A full chunk is saved before the next read; n is the fill level of the
					// current chunk.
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
					byte[] bp = (byte[]) bufferList.elementAt(i);
					System.arraycopy(bp, 0, data, i * 1024, 1024);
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
     * Registers a sprite once per id, reusing a slot freed by unregisterSprite (-1) before
     * appending. The arrays grow by 5 when full. Widths and heights are stored as bytes, so values
     * over 127 become negative.
     */
    public static void registerSprite(int id, Image im, DataInputStream in, int anchor, int baseline) {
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
		int gn;
		for (gn = 0; gn < spriteCount; gn++){
			if(id==spriteIds[gn]){
			return;
			}
        }
        int tIndex = spriteCount;
        for (gn = 0; gn < spriteCount; ++gn) {
            if (spriteIds[gn] == -1) {
                tIndex = gn;
                break;
            }
        }
        if (tIndex == spriteCount && spriteCount >= spriteIds.length) {
			byte[] ba = spriteIds;
			spriteIds = new byte[spriteCount + 5];
			System.arraycopy(ba, 0, spriteIds, 0, spriteCount);
			Image[] ia = spriteImages;
			spriteImages = new Image[spriteCount + 5];
			System.arraycopy(ia, 0, spriteImages, 0, spriteCount);
			ba = spriteWidths;
			spriteWidths = new byte[spriteCount + 5];
			System.arraycopy(ba, 0, spriteWidths, 0, spriteCount);
			ba = spriteHeights;
			spriteHeights = new byte[spriteCount + 5];
			System.arraycopy(ba, 0, spriteHeights, 0, spriteCount);
			ba = spriteAnchors;
			spriteAnchors = new byte[spriteCount + 5];
			System.arraycopy(ba, 0, spriteAnchors, 0, spriteCount);
			ba = spriteBaselines;
			spriteBaselines = new byte[spriteCount + 5];
			System.arraycopy(ba, 0, spriteBaselines, 0, spriteCount);
			short[][] sa = spriteRegions;
			spriteRegions = new short[spriteCount + 5][];
			for (int i = 0; i < spriteCount; ++i) {
				spriteRegions[i] = new short[sa[i].length];
				System.arraycopy(sa[i], 0, spriteRegions[i], 0, sa[i].length);
			}
        }
        spriteIds[tIndex] = (byte) id;
        spriteImages[tIndex] = im;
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
       short ww=(short)in.readShort();
       short hh=(short)in.readShort();
       // a 2x2 region stands for an empty frame
       if((ww==2)&&(hh==2)){
       ww=0;
       hh=0;
       }
       regions[j+4]=ww;
       regions[j+5]=hh;
       }
       spriteRegions[tIndex]=regions;
       }
        catch(Throwable ex0){}
        short maxWidth=0;
        short maxHeight=0;
        spriteAnchors[tIndex] = (byte) anchor;
        spriteBaselines[tIndex] = (byte) baseline;
        // If reading the regions failed, spriteRegions[tIndex] is whatever was there, possibly
        // null, and this line throws.
        for (gn=0;gn<spriteRegions[tIndex].length;gn+=6) {
			if(spriteRegions[tIndex][gn+4]>maxWidth) maxWidth=spriteRegions[tIndex][gn+4];
			if(spriteRegions[tIndex][gn+5]>maxHeight) maxHeight=spriteRegions[tIndex][gn+5];
        }
		spriteWidths[tIndex]=(byte)maxWidth;
		spriteHeights[tIndex]=(byte)maxHeight;
        if (tIndex == spriteCount)
			++spriteCount;
    }

    /**
     * Parses decimal digits, ignoring other characters. precision is decremented per fractional
     * digit and the remainder is used as a power-of-ten scale. Example: "1.5" with precision 2
     * gives 150. A '-' counts only before any nonzero digit.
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
			boolean over=false;
			int readByte=0;
			StringBuffer s=new StringBuffer("");
			nextPiece: while (true) {
			int value=0;
			int bitIndex=0;
			int val=0;
			while (n>0){
			if(bitIndex==0){readByte=bytes[ofs]&0xff;ofs++;bitIndex=8;}
			bitIndex--;
			value=(value<<1)|((readByte>>7)&0x01); //decode value (MSB)
			readByte<<=1;
			val++;
			// Checking the end marker before the range rows matters: it is tested at its own bit
			// width, so a longer code whose prefix matches it is never reached.
			if((val==sizeTable[0][2])&&(value==sizeTable[0][1])){
			n--; //piece finished: continue with the next one
			continue nextPiece;
			}
			// While skipping, a matched code only restarts accumulation; nothing is appended.
			for(int l=1;l<sizeTable.length;l++){
			if((val==sizeTable[l][2])&&(value>=sizeTable[l][1])&&(value<(sizeTable[l][1]+sizeTable[l][0]))){
			val=0;value=0;
			}
			}
			}
            while (!over){
			if(bitIndex==0){
			bitIndex=8;readByte=bytes[ofs]&0xff;ofs++;
			}
			val++;
			value=(value<<1)|((readByte>>7)&0x01);
			bitIndex--;
			readByte<<=1;
			if((val==sizeTable[0][2])&&(value==sizeTable[0][1])){
			//decoding finished
			over=true;
			continue;
			}
			int vInd=0;

			// vInd sums the counts of earlier rows, so each row's codes map to a distinct run of
			// sequence indexes. With the table shown, row 1 covers indexes 0..0xbe and row 2
			// starts at 0xbf.
			for(int ind=1;ind<sizeTable.length;ind++){
			  if((val==sizeTable[ind][2])&&(value>=sizeTable[ind][1])&&((value<(sizeTable[ind][1]+sizeTable[ind][0])))){
			  // Example: an 8-bit code 0x05 in row 1 gives index 0x05 - 0x01 + 0 = 4.
			  int in=(value-sizeTable[ind][1])+vInd;
			  short arrayP=glyphOffsets[in];
			  byte size2=glyphLengths[in];
			  for(int h=0;h<size2;h++){
			  s.append(glyphChars[arrayP+h]);
			  }
			  val=0;value=0;
			  }
			  vInd+=sizeTable[ind][0];
			  }
			}

			return s.toString();
			}
	}

    /**
     * Loads glyph and page data in resumable stages tracked by loadState (0..4). Each call stops
     * after roughly MAX_CHARS units so loading can be spread over frames. curfile advances every
     * call, so each resumed stage reads the next numbered ".c" file. Returns true only when all
     * stages complete; any error returns false and leaves loadState where it was.
     */
    public static boolean loadGlyphs(String name) {
		final int MAX_CHARS = 6000;
		DataInputStream in = null;
		DataInputStream is;
		boolean result = false;
		boolean stop = false;
		int charNextIndex = 0;
		try {
			// curfile is reset only on a fresh load, so a resumed call opens the next file in
			// sequence.
			if(loadState==0){
			curfile=0;
			}
			is = openResource( name + ".c" + curfile);
			++curfile;
			if (loadState == 0) {
				in = is;
				int countSequences = in.readShort();
				int count = in.readShort();
				glyphChars = new char[count];
				glyphLengths = new byte[countSequences];
				glyphOffsets = new short[countSequences];
				int ofs = 0;
				for (int i = 0; i < countSequences; ++i) {
					int elementLen = in.readByte();
					glyphOffsets[i] = (short) ofs;
					glyphLengths[i] = (byte) elementLen;
					ofs += elementLen;
				}
				loadState = 1;
				loadIndex = 0;
			}
			if (loadState == 1) {
				in = is;
				for (int i = loadIndex; i < glyphChars.length && !stop; i++) {
					char a=in.readChar();
					glyphChars[i] = a;
					// Each char counts as 2 toward the budget, matching its two bytes in the
					// stream.
					charNextIndex+=2;
					if(charNextIndex>MAX_CHARS){stop = true;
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
				// pageFlags is kept if its size is unchanged, so pages marked shown (-1) survive a
				// reload.
				if (pageFlags == null || pageFlags.length != size) {
					pageFlags = new byte[size];
				}
				flagBytes=new byte[size];
				pageTitles = new byte[size][];
				pageTable = new byte[size][];
				loadIndex = 0;
				// previous column, row
				prevColumn = -1;
				prevRow = -1;
				lastP = 0;
				lastQ = 0;
				lastR = 0;
				loadState = 3;
			}
			if (loadState == 3 && !stop) {
				int p=lastP;
				int i=loadIndex;
				int j=prevColumn;
				int k=prevRow;
				int q=lastQ;
				int r=lastR;
				in = is;
				for (; i < pageFlags.length && !stop; ++i) {
					// p counts the pages left in the current row/column group; at 0 a new group
					// header with its q and r indexes is read.
					if (p == 0) {
						q = rowCount <= 1 ? 0 : in.readByte();
						r = columnCount <= 1 ?  0 : in.readByte();
					}
					// A new group records where it starts and its page count. A count byte of 255
					// escapes to a following short for larger groups.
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
					if (optionCount > 0) {
						int flg=in.readByte();						
						// A zero flag does not clear a page already marked shown (-1).
						if(flg==0){if(pageFlags[i]!=-1){pageFlags[i]=0;}}
						else {pageFlags[i]=(byte)flg;}
						}
					if(hasFlag){int uni=in.readByte();
					flagBytes[i]=(byte)uni;
					}
					byte n;
					n = in.readByte();
					charNextIndex+=n;
					
					pageTitles[i] = new byte[n];
					for (int l = 0; l < n; ++l)
						pageTitles[i][l] = in.readByte();
					int length=0;
					n = in.readByte(); // pattern
					charNextIndex+=n;
					byte[] pattern = new byte[n];
					for (int ind = 0; ind < n; ++ind){
						pattern[ind] = in.readByte();
					}
					n = in.readByte(); //options
					byte[][] optionsList=new byte[n][];
					int cn;
					for(int ind=0;ind<n;ind++){
						cn= in.readByte();		
						optionsList[ind]= new byte[cn];
						charNextIndex+=cn;
						length+=cn;
						for(int l=0;l<cn;l++){
						byte choice=in.readByte();
						optionsList[ind][l]=choice;
						}
					}
					int ofs=1; 
					// pageTable row layout: byte 0 is the option count, then the pattern bytes,
					// then all option bytes concatenated.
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
						int ofs2=0;
						while(ofs2<optionsList[vi-1].length){
						pageTable[i][ofs]=optionsList[vi-1][ofs2];
						ofs++;
						ofs2++;
						}
					}
					
					// All loop locals are saved to the static fields so the next call resumes at
					// page i+1 in the same group.
					if (charNextIndex > MAX_CHARS) {
					stop = true;
					loadIndex = i + 1;
					prevColumn = j;
					prevRow = k;
					lastP = p;
					lastQ = q;
					lastR = r;
                }
                
            }
            if (!stop) {loadIndex = 0;
			prevColumn=0;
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
				int j=prevColumn;
				// prevColumn is reused here as the running write index into choiceValues across
				// resumed calls.
				for (int i=loadIndex; i < optionCount && !stop; i++) {
				in = is;
				choiceSizes[i]=in.readByte() & 0xFF;
				choiceCounts[i]=in.readByte() &0xFF;
				int sets=choiceCounts[i]*choiceSizes[i];
            	for(int k=0;k<sets;k++){
				int number=in.readByte() &0xFF;
            	choiceValues[j]=new byte[number];
            	charNextIndex+=number;
            	for(int l=0;l<number;l++){
            	byte choice1=in.readByte();
            	choiceValues[j][l]=choice1;
            	}
            	j++;
            	}
				if (charNextIndex > MAX_CHARS) {
				stop = true;
				loadIndex = i + 1;
				prevColumn = j;
				}
				}
				if (!stop)
					result = true;
				} else result = true;
            }
        } catch (Throwable ex0) {
			// If the failure came before in was assigned, in is null; the resulting
			// NullPointerException is swallowed by the catch.
			try {
				in.close();
			} catch (Exception ex1) {
			}
			return false;
		}
		try {
			is.close();
		} catch (Exception ex1) {
		}
		return result;
}

		public static int loadCount(String name){
		int result = 0;
		DataInputStream is = null;
		try {
			is = openResource(name+".cmp");
			result = is.readByte();
		  return result;
		} catch (Throwable ex1) {
			return result;
		} finally {
			try {
				is.close();
			} catch (Exception ex1) {
			}
		}
		
	}
	
}
