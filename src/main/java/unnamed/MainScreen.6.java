package unnamed;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that draws framed rows (value, stat, text and option rows) and manages page
 * switching.
 */
public final class MainScreen extends GameCanvas implements Runnable
{
    // Rows of items shown per page
    private static int itemCount;
    public static String statusText;
    public static boolean keyPressed;
    public static int[] items;
    // First item shown on the current page
    public static int selectedIndex;
    public static boolean inputActive;
    public static boolean demoMode;
    public static byte[] keyXor;
    public static boolean backlightOn;
    public static boolean hardMode;
    // Page shown before the current one
    public static int currentScreen3;
    public static int currentPage;
    public static int optionCount;
    public static int keyCode;
    // Kind of each page; selects the set-up done in setPage
    public static byte[] levelKinds;
    public static int[] levelTimes;
    public static boolean[] visited;
    public static GameEngine buttonSprites;
    public static GameEngine activeWidget;
    public static int iconOffset;

    private int[] array2;
    private int[] array1;
    private int[] cursorStack;
    private boolean confirmFlag;
    private GameEngine[] iconSprites;
    private int cursorSlot;

    private int[] scoresA;
    private int[] scoresB;
    private int choice2;
    private int lastTag;
    // When set, drawOptionList shows only the last option
    private boolean busy2;
    private int anchor;
    private boolean blinkArrows;
    public char[][] commandLabels;
    public GameEngine font;

    // Draws a framed panel with a horizontal colour gradient and returns the panel height actually used
    public static final int drawScrollBar(Graphics g, int x, int y, int width, int height, boolean active)
    {
        // Frames 8 and up are the active variants of frames 0 to 5. The corners are 0 to 3 and the
        // left and right edges are 4 and 5.
        int state = (active ? 8 : 0);
        int barEndX, barEndY, arrowY, rightX, bottomY;
        buttonSprites.frameCursor = 0 + state;
        int arrowHeight = buttonSprites.getHeight();
        barEndX = x + buttonSprites.getWidth();
        barEndY = y + buttonSprites.getHeight();
        buttonSprites.frameCursor = 4 + state;
        int handleMinHeight = buttonSprites.getHeight();
        buttonSprites.frameCursor = 3 + state;
        int thumbMinHeight  = buttonSprites.getHeight();
        // Heights strictly between the two corner rows and a full corner-edge-corner stack are
        // raised to that full stack, so the returned height can exceed the one asked for.
        if(height > arrowHeight+ thumbMinHeight && height < arrowHeight + handleMinHeight + thumbMinHeight)
            height = arrowHeight + handleMinHeight + thumbMinHeight;
        rightX = x + width - buttonSprites.getWidth();
        bottomY = y + height - buttonSprites.getHeight();
        arrowY = bottomY - buttonSprites.getHeight();
        buttonSprites.frameCursor = 0 + state;
        buttonSprites.drawFrames(g, x, y);
        buttonSprites.frameCursor = 1 + state;
        int scrollBarWidth = rightX - barEndX;
        int scrollBarHalfWidth = scrollBarWidth >> 1;
        buttonSprites.drawFrames(g, rightX, y);
        buttonSprites.frameCursor = 2 + state;
        buttonSprites.drawFrames(g, x, bottomY);
        buttonSprites.frameCursor = 3 + state;
        buttonSprites.drawFrames(g, rightX, bottomY);
        g.setColor(0xffffff);
        g.drawLine(barEndX, y, rightX, y);
        g.setColor(0);
        g.drawLine(barEndX, y + 1, rightX, y + 1);
        g.setColor(0);
        g.drawLine(barEndX, y + height - 1, rightX, y + height - 1);
        g.setColor(0xffffff);
        g.drawLine(barEndX, y + height - 2, rightX, y + height - 2);
        int color = (!active ? 0x2C48 : 0xB6282B);
        int[] arraycolor = new int[scrollBarHalfWidth];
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
        int redDelta = ((colorToBlackRed - colorRed) << 12) / scrollBarHalfWidth;
        int greenDelta = ((colorToBlackGreen - colorGreen) << 12) / scrollBarHalfWidth;
        int blueDelta = ((colorToBlackBlue - colorBlue) << 12) / scrollBarHalfWidth;
        int redIncreme = 0;
        int greenIncreme = 0;
        int blueIncreme = 0;
        // Gradient from the base colour towards black, drawn from both edges inwards
        for(i = 0; i < scrollBarHalfWidth; i++, redIncreme += redDelta, greenIncreme += greenDelta, blueIncreme += blueDelta)
            arraycolor[i] = ((colorRed + (redIncreme >> 12)) << 16) + ((colorGreen + (greenIncreme >> 12)) << 8) + (colorBlue + (blueIncreme >> 12));

        int top = y + 2;
        int bottom = top + (height - 5);
        int leftX = barEndX;
        int mirrorX = barEndX + scrollBarWidth;
        for(i = 0; i < scrollBarHalfWidth;)
        {
            g.setColor(arraycolor[i]);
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
        if(bottomY > barEndY)
        {
            // Draws at least one pair of edge sprites. The final pair is then placed flush above
            // the bottom corners and may overlap the previous pair.
            do
            {
                buttonSprites.frameCursor = 4 + state;
                buttonSprites.drawFrames(g, x, barEndY);
                buttonSprites.frameCursor = 5 + state;
                buttonSprites.drawFrames(g, rightX, barEndY);
                barEndY += buttonSprites.getHeight();
            } while(barEndY < arrowY);
            barEndY = bottomY - buttonSprites.getHeight();
            buttonSprites.frameCursor = 4 + state;
            buttonSprites.drawFrames(g, x, barEndY);
            buttonSprites.frameCursor = 5 + state;
            buttonSprites.drawFrames(g, rightX, barEndY);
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
                    array1 = new int[dis.readShort() * 2];
                    for (int z = 0; z < array1.length; z++)
                        array1[z] = dis.readInt();
                    int start = array1[langIndex * 2];
                    int end = array1[(langIndex * 2) + 1];
                    result = new char[end - start][];
                    // Read until the end of the stream, keeping only the requested range
                    for (int z = 0, len = 0; ; len++)
                    {
                        loaded = result;
                        text = dis.readUTF();
                        if (text == null) break;
                        if (len >= start && len < end)
                            result[z++] = text.toCharArray();
                    }
                } finally {
                    dis.close();
                }
            } catch (Exception h) {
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
    	// In demo mode the previous page is always reset to 0 rather than recorded.
    	if (MainScreen.demoMode) {
    		MainScreen.currentScreen3 = 0;
    	} else {
     	    MainScreen.currentScreen3 = MainScreen.currentPage;
    		this.isPending(-1);
    	}
        MainScreen.currentPage = page;
        this.cursorSlot = 0;
        int count = 0;
        for (int i = 0; i < page; i++){
            if (MainScreen.levelKinds[i] == 1) count++;
        }
        // Each earlier page of kind 1 advances the list by one page of items. Example: itemCount
        // 4, two such pages before, 10 items: 8, which is clamped below to 6 so a full page still
        // fits.
        MainScreen.selectedIndex = count * MainScreen.itemCount;
        
        if(MainScreen.selectedIndex + MainScreen.itemCount > MainScreen.items.length) {
            MainScreen.selectedIndex = MainScreen.items.length - MainScreen.itemCount;
        }

        for(int i = 0; i < 3; i++)
        {
            cursorStack[i] = -1;
        }

        switch (MainScreen.levelKinds[MainScreen.currentPage]){
        case 0:
            confirmFlag = true;
            break;
        case 1:
            if (MainScreen.currentPage == 1) blinkArrows = true;
            for (int i = 0; i < MainScreen.optionCount; i++)
                GameEngine.updateSlot(i, 0, 0, 0, -1);
            break;
        case 3:
            scoresA = new int[5];
            scoresB = new int[5];
            choice2 = 1;
            lastTag = -1;
            busy2 = false;
            anchor = -1;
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
        
        // A value equal to label 28 is drawn as a button iconOffset wide instead of as text.
        boolean disabled = value.equals(new String(getStrings()[28]));
        char[] actualHelpText = key.toCharArray();
        char[][] helpTextLines = buildRows(font, actualHelpText, keyw, null);

        // key text metrics
        int keyheight = -3 + (helpTextLines.length * (font.getSlotCount() + 3));

        // value text metrics
        char[] actualValueText = value.toCharArray();

        int valuetextpixelwidth  = font.measureText(actualValueText, 0, actualValueText.length);
        int valuetextpixelheight = font.getSlotCount();
        int x = startx + 6; // button offset
        if (disabled) {
            activeWidget.frameCursor = 4;
            valuetextpixelheight = activeWidget.getHeight();
            valuetextpixelwidth = MainScreen.iconOffset;
        }

        int totalheight = keyheight > valuetextpixelheight ? keyheight : valuetextpixelheight;
        totalheight += 4;

        // draw box
        if (g != null) {
            drawScrollBar(g, startx, starty, rowwidth, totalheight, highlight);
            drawLines(g, font, helpTextLines, x, starty + ((totalheight - keyheight) >> 1), keyw, 0,
                              helpTextLines.length, false, 3);

            // draw value
            if (!disabled) {
                // text value
                font.drawString(g, actualValueText, 0, actualValueText.length,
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
                       int index, String key, int numusbooks, int total, int nextusbooktoclear)
{
    int imodule = 0;
    // textw = usable text area after prefix and slot icon
    int textw = rowwidth - 12;
    int iconx = startx + 6; // button offset
    int x;

    if( index != -1 )
    {
        x = iconx + 42; // button offset
        // slotData holds 9 entries per slot, and entry 2 selects the icon sprite.
        imodule = 0 + GameEngine.slotData[index * 9 + 2];
        textw -= 42; // button offset

        iconSprites[imodule].frameCursor = 0;
    }
    else
    {
        x = iconx;
    }

    // text metrics for three lines
    int keyheight = -3 + (3 * (font.getSlotCount() + 3));
    // Keeps the row at least as tall as the 42 px icon column.
    if( keyheight < 42 ) keyheight = 42; // button offset
    int totalheight = keyheight + 4; // vertical padding
    
    if( g != null )
    {
        int listheight = totalheight - 4; // height of banner slot
        drawScrollBar(g, startx, starty, rowwidth, totalheight, highlight);

        // draw banner slot
        if( index != -1 )
        {
            clipTo(iconx, starty + 2, iconSprites[imodule].getWidth(), listheight);
            iconSprites[imodule].paint(g, iconx, starty + 2);
            resetClip();
        }

        int filledwidth = 0;
        int labelx = x + (textw >> 1) + 2;
        // Centres the first line in the upper half of the row. The second bar uses the lower half.
        int ypos = starty + ((totalheight >> 2) - (font.getSlotCount() >> 1));

        // draw text
        char[][] helpTextLines = buildRows(font, key.toCharArray(), textw, null);
        drawLines(g, font, helpTextLines, x, ypos, textw, 0, helpTextLines.length, false, 3);

        int barx = labelx + 2 + MainScreen.iconOffset;
        int barwidth = x + textw - barx;
        int barheight = font.getSlotCount() >> 1;

        drawButton(g, 2, labelx, ypos, new String(commandLabels[28]), false, false);
        // Subtraction binds tighter than the shift, so this is (11 - barheight) >> 1.
        int bary = ypos + (11 - barheight >> 1);

        // first bar
        if (GameEngine.maxSlotField(8) > 0)
        	filledwidth = barwidth * total / GameEngine.maxSlotField(8);
        if( filledwidth == 0 ) filledwidth = 1; // differentiate 0 count from empty bar
        g.setColor(0x49969D);
        g.fillRect(barx, bary, filledwidth, barheight);
        
        // second bar
        ypos = starty + (totalheight >> 1) + ((totalheight >> 2) - (font.getSlotCount() >> 1));
        bary = ypos + (11 - barheight >> 1);
        drawButton(g, 2, labelx, ypos, new String(commandLabels[29]), true, false);

        if (GameEngine.maxSlotField(7) > 0)
        	filledwidth = barwidth * nextusbooktoclear / GameEngine.maxSlotField(7);
        if( filledwidth == 0 ) filledwidth = 1; // differentiate 0 count from empty bar
        g.setColor(0xF84146);
        g.fillRect(barx, bary, filledwidth, barheight);

        // third bar, placed after the first character of the mode label
        helpTextLines = buildRows(font, getLabel(hardMode ? 27 : 26, commandLabels, 0), textw, null);
        drawLines(g, font, helpTextLines, x, ypos, textw, 0, helpTextLines.length, false, 3);

        int lastbarwidth = 0;
        // The third bar starts after the width of the label's first character only.
        int lastbarx = x + 2 + font.measureText(getLabel(hardMode ? 27 : 26, commandLabels, 0), 0, 1);
        int lastbary = ypos + (font.getSlotCount() - barheight >> 1);
        if (GameEngine.maxSlotField(6) > 0)
        	lastbarwidth = barwidth * numusbooks / GameEngine.maxSlotField(6);
        if( lastbarwidth == 0 ) lastbarwidth = 1; // differentiate 0 count from empty bar
        g.setColor(0xFFFFFF);
        g.fillRect(lastbarx, lastbary, lastbarwidth, barheight);
    }

    return totalheight;
}

// Draws a row with an optional slot icon and a wrapped text; returns the row height
private final int drawTextBlock(Graphics g, int startx, int starty, int rowwidth, boolean highlight,
                         String text, char[][] buttonPref, boolean option_boolean, int slotType)
{
    int ah = 0;
    int iconx = startx + 6; // button offset
    // textw = usable text area after prefix and slot icon
    int textw = rowwidth - 12;
    int imodule = 0;
    int x;

    // A slotType of -1 means no icon, and the text starts at the padding.
    if( slotType != -1 )
    {
        x = iconx + 38; // button offset
        imodule = 0 + GameEngine.slotData[slotType * 9 + 2];
        textw -= 38; // button offset

        iconSprites[imodule].frameCursor = 0;
        ah = iconSprites[imodule].getHeight();
    }
    else
    {
        x = iconx;
    }

    x += 6; // button offset
    textw -= 6; // button offset

    char[][] helpTextLines = buildRows(font, text.toCharArray(), textw, buttonPref);

    // key text metrics
    int keyheight = -3 + (helpTextLines.length * (font.getSlotCount() + 3));
    // The row is as tall as the taller of the icon and the wrapped text.
    if( ah <= keyheight ) ah = keyheight;
    int totalheight = ah + 4; // vertical padding

    if( g != null )
    {
        int listheight = totalheight - 4;
        drawScrollBar(g, startx, starty, rowwidth, totalheight, highlight);

        // draw banner slot
        if( slotType != -1 )
        {
            // Clipped to the row's inner height so a tall icon cannot paint over the frame.
            clipTo(iconx, starty + 2, iconSprites[imodule].getWidth(), listheight);
            iconSprites[imodule].paint(g, iconx, starty + 2);
            resetClip();
        }
        // The text is centred vertically within the row.
        drawLines(g, font, helpTextLines, x, starty + (totalheight - keyheight >> 1), textw, 0, helpTextLines.length, option_boolean,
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
    int imodule = 0;
    int iconx = startx + 6; // button offset
    int ah = 0;
    int x;

    if( type != -1 )
    {
        imodule = 0 + GameEngine.slotData[type * 9 + 2];

        iconSprites[imodule].frameCursor = 0;
        ah = iconSprites[imodule].getHeight();
        textw -= 38; // button offset
        x = iconx + 38; // button offset
    }
    else
    {
        x = iconx;
    }

    textw -= 6; // button offset

    char[][] helpTextLines = buildRows(font, text.toCharArray(), textw, null);

    // key text metrics
    int keyheight = -3 + (helpTextLines.length * (font.getSlotCount() + 3));
    x += 6; // button offset
    if( ah <= keyheight ) ah = keyheight;
    int totalheight = ah + 4; // vertical padding

    if( g != null )
    {
        drawScrollBar(g, startx, starty, rowwidth, totalheight, active);
        int listheight = totalheight - 4;

        // draw banner slot
        if( type != -1 )
        {
            clipTo(iconx, starty + 2, iconSprites[imodule].getWidth(), listheight);
            iconSprites[imodule].paint(g, iconx, starty + 2);
            resetClip();
        }

        // Text starts at the top of the row, and the option buttons go one font line below it.
        drawLines(g, font, helpTextLines, x, texty, textw, 0, helpTextLines.length, false, 3);

        int coverypos = texty + font.getSlotCount();
        char[] actualHelpText;
        boolean checked;
        boolean numbered;

        // Each option value picks a button. Positive uses label 28, negative uses label 29
        // checked, and zero shows its 1-based position. Buttons are spaced by the widget width
        // plus 2 px.
        if (!busy2)
        {
            activeWidget.frameCursor = 4;

            // one button per option: positive, negative, or its number when zero
            for( int i = 0; i < options.length; i++ )
            {
                if( options[i] > 0 )
                {
                    checked = false;
                    numbered = false;
                    actualHelpText = commandLabels[28];
                }
                else if( options[i] < 0 )
                {
                    checked = true;
                    actualHelpText = commandLabels[29];
                    numbered = false;
                }
                else
                {
                    checked = false;
                    actualHelpText = new StringBuffer().append("").append(i + 1).toString().toCharArray();
                    numbered = true;
                }
                drawButton(g, 2, x, coverypos, new String(actualHelpText), checked, numbered);
                x += activeWidget.getWidth() + 2;
            }
        }
        else
        {
            if( options[options.length - 1] > 0 )
            {
                actualHelpText = commandLabels[28];
                checked = false;
                numbered = false;
            }
            else if( options[options.length - 1] < 0 )
            {
                checked = true;
                actualHelpText = commandLabels[29];
                numbered = false;
            }
            else
            {
                checked = false;
                actualHelpText = " ".toCharArray();
                numbered = true;
            }
            // Only the last option is shown, centred in the text area. A zero value shows a blank
            // numbered button.
            drawButton(g, 2, x + (textw - activeWidget.getWidth() >> 1), coverypos, new String(actualHelpText), checked, numbered);
        }
    }

    return totalheight;
}
    
}
