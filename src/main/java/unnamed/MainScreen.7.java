package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainScreen extends GameCanvas implements Runnable
{

    /**
     * Guards paint. The whole frame is drawn while holding it.
     */
    private Object lock;
    public int screenWidth;
    public int screenHeight;
    private static int itemCount;
    private static int spriteBaseOffset;
    private static int previewFrame;
    private static int barrierStartX;
    private static int selectMode;
    private static int scoreBase;
    private static int scoreDelta;
    private static int scaledScoreDelta;
    private static int scoreStart;
    private static int scoreDisplay;
    private static int cellStride;
    public static String statusText;
    public static int[] items;
    public static int selectedIndex;
    public static int bonusPoints;
    public static boolean optionA;
    public static boolean backlightOn;
    public static boolean dirty;
    public static int inputStage;
    public static int numberBuffer;
    public static long numberValue;
    public static long totalElapsed;
    public static int currentScreen3;
    public static int currentPage;
    public static int combo;
    public static int cellPadding;
    /**
     * Indexed by currentPage. Only kinds 0, 1 and 3 have layouts in paint.
     */
    public static byte levelKinds[];
    public static boolean visited[];
    public static int lozengeWidth;
    public static int iconOffset;
    /**
     * Records of 8 shorts per focus index.
     */
    private short cursorData[];
    private char debugLines[][];
    private int focusIndex2;
    private int adState;
    private int promptY;
    private int cursorStack[];
    private String hintText;
    private char hintLines[][];
    private String hint;
    private char labelLines[][];
    private int bgStartX;
    private Image backgroundImage;
    private Image footerImage;
    private Image barrierImage;
    private GameEngine iconSprites[];
    private GameEngine focusedItem;
    private boolean active;
    private int selectedOption;
    private int cursorSlot;
    private int elapsed;
    private int rowYs[];
    private boolean mirrored;
    private int colorIndex;
    private int cursorMode;
    private int listStartY;
    private int listEndY;
    private int listTop;
    private int pageSize;
    private int itemIds[];
    private int rowCursor;
    private int itemTotal;
    private int currentItem;
    private int focusedSlot;
    private int focusedSlotValue;
    private int scoresA[];
    private int scoresB[];
    private char labelsTopA[][];
    private char labelsTopB[][];
    private int choice2;
    private boolean hovering;
    private boolean reversed;
    private boolean blinkArrows;
    private String focusedName;
    private int offsetX;
    public Image background;
    public boolean hasSave;
    public char details[][];
    public int mode;
    public char commandLabels[][];
    public GameEngine font;
    public Image icon;
    public Image menuImage;
    public Object handlerB;
    public Object helpScreen;
    public Object menuViewJ;
    public char hudLabelA[];
    public char cancelLabel[];
    public Image centerImage;
    public int contentWidth;
    public boolean debugSkip;
    public GameEngine activeMenu;
    public Object lastObj;
    public Object currentObj;
    public GameEngine debugFont;

    public final void paint(Graphics g) {
        // A whole frame is drawn while holding lock, so other code that takes the same lock cannot
        // change state mid-frame.
        synchronized (lock) {
            // The clip is reset first so no clip from an earlier frame limits this one.
            g.setClip(0, 0, screenWidth, screenHeight);
            blitRect(0, 0, screenWidth, screenHeight);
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
                    Image drawMe;
                    int imageX;
                    int centerY;
                    // Scenes 1 and 2 draw an image centred on white. The other loading scenes use
                    // a dark fill with an optional centred image.
                    if (scene != 2 && scene != 1) {
                        g.setColor(0x494665);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (centerImage != null) {
                            drawMe = centerImage;
                            imageX = screenWidth / 2 - centerImage.getWidth() / 2;
                            centerY = screenHeight / 2;
                            // 0x14 is Graphics.TOP | Graphics.LEFT.
                            g.drawImage(drawMe, imageX, centerY - drawMe.getHeight() / 2, 0x14);
                        }
                    } else {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (scene != 1) {
                            drawMe = background;
                            imageX = screenWidth / 2 - background.getWidth() / 2;
                            centerY = screenHeight / 2;
                        } else {
                            drawMe = icon;
                            imageX = screenWidth / 2 - icon.getWidth() / 2;
                            centerY = screenHeight / 2;
                        }
                        g.drawImage(drawMe, imageX, centerY - drawMe.getHeight() / 2, 0x14);
                    }
                    int progress = getProgressPercent();
                    // getProgressPercent returns -4096 when no loading bar should be drawn.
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
                                label = buildLabel(0, commandLabels, 0);
                            } else {
                                label = buildLabel(1, commandLabels, 0);
                            }
                            g.setColor(0xffffff);
                            // Text is placed one line height above labelY so it ends just above
                            // the bar. getSlotCount() serves as the font's line height throughout
                            // this method.
                            font.drawString(g, label, 0, label.length, screenWidth / 2 - font.measureText(label, 0, label.length) / 2, labelY - font.getSlotCount(), 0x14);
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
                            drawStatus(g);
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
                                headerHeight = menu.getLabels().length * (8 + font.getSlotCount()) - 8 + 4 + 2;
                                drawScrollBar(g, labelX - 6, 0, maxWidth + 12, menu.getLabels().length * (font.getSlotCount() + 8) - 8 + 4, false);
                                drawLines(g, font, menu.getLabels(), labelX, 2, maxWidth, 0, menu.getLabels().length, true, 8);
                            }
                            if (menu.getPages() != null) {
                                int viewportHeight = contentWidth;
                                int width = screenWidth;
                                int state = menu.getState();
                                // in paired mode every second page holds the value shown beside the page before it
                                boolean paired = state == -11 || state == -9;
                                int lineHeight = font.getSlotCount();
                                int arrowWidth = font.getCharWidth(commandLabels[37][0]);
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
                                blitRect(0, viewTop, width, viewHeight);
                                // Scrolling happens only when the entries overflow the viewport.
                                // The focused entry is moved to the viewport middle, and the shift
                                // is capped at the overflow. For example, viewHeight 180 and
                                // contentHeight 300 give a cap of 120. A focusY of 150 shifts by
                                // 60, while a focusY of 250 would want 160 and is held to 120.
                                if (contentHeight > viewHeight) {
                                    int maxScroll = contentHeight - viewHeight;
                                    int focusY = menu.getCenterOffset() * lineHeight + 8 * menu.getSelection();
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
                                    boolean highlighted = menu.getSelection() == page && (state == -2 || state == -11);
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
                                        drawScrollBar(g, screenWidth - boxWidth >> 1, rowY - 2, boxWidth, boxHeight, highlighted);
                                        for (int i = 0; i < lineCount; i++) {
                                            char line[] = lines[i];
                                            if (paired) {
                                                // A label page with no value page after it is
                                                // centred. Label pages that have a partner are
                                                // left-aligned inside the box so the value fits on
                                                // the right.
                                                if (page + 1 >= menu.getPages().length) {
                                                    font.drawString(g, line, 0, line.length, screenWidth >> 1, lineY, 17);
                                                } else {
                                                    font.drawString(g, line, 0, line.length, (screenWidth - boxWidth >> 1) + 6, lineY, 0x14);
                                                }
                                            } else {
                                                font.drawString(g, line, 0, line.length, screenWidth >> 1, lineY, 17);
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
                                                    drawButton(g, 2, valueRight - iconOffset, valueY, new String(value), true, false);
                                                } else {
                                                    int valueX = valueRight - font.measureText(value, 0, value.length);
                                                    font.drawString(g, value, 0, value.length, valueX, valueY, 0x14);
                                                }
                                            } else {
                                                drawButton(g, 2, valueRight - iconOffset, valueY, new String(value), false, false);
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
                                blitRect(0, 0, screenWidth, screenHeight);
                                int labelWidth = font.measureText(hudLabelA, 0, hudLabelA.length);
                                int arrowX = screenWidth - labelWidth >> 1;
                                if (showUp) {
                                    font.drawString(g, hudLabelA, 0, hudLabelA.length, arrowX, headerHeight, 0x14);
                                }
                                if (showDown) {
                                    int downY = screenHeight - (2 + arrowWidth) - font.getSlotCount();
                                    if (state == -9) {
                                        // In state -9 the down arrow sits right under the
                                        // viewport, because the details block follows below it.
                                        downY = viewTop + viewHeight;
                                    }
                                    font.drawString(g, cancelLabel, 0, hudLabelA.length, arrowX, downY, 0x14);
                                }
                            }
                            if (menu.getState() == -9) {
                                int i = 0;
                                g.setColor(0xffffff);
                                // The details block starts directly under the viewport.
                                int detailY = headerHeight + contentWidth;
                                int detailHeight = details.length * (font.getSlotCount() + 3) - 3 + 4;
                                drawScrollBar(g, 2, detailY - 2, screenWidth - 4, detailHeight, false);
                                for (; i < details.length; i++) {
                                    font.drawString(g, details[i], 0, details[i].length, screenWidth / 2, detailY, 273);
                                    detailY += font.getSlotCount() + 8;
                                }
                            }
                            leftLabel = (char[]) lastObj;
                            rightLabel = currentObj;
                            break;
                        }
                        case -10:
                        case -3: {
                            drawStatus(g);
                            int maxWidth = 0;
                            int headerHeight = 0;
                            if (menu.getLabels() != null && menu.getLabels().length > 0 && menu.getLabels()[0].length > 0) {
                                for (int i = 0; i < menu.getLabels().length; i++) {
                                    if (font.measureText(menu.getLabels()[i], 0, menu.getLabels()[i].length) > maxWidth) {
                                        maxWidth = font.measureText(menu.getLabels()[i], 0, menu.getLabels()[i].length);
                                    }
                                }
                                int labelX = screenWidth - maxWidth >> 1;
                                headerHeight = menu.getLabels().length * (8 + font.getSlotCount()) - 8 + 4 + 2;
                                drawScrollBar(g, labelX - 6, 0, maxWidth + 12, menu.getLabels().length * (font.getSlotCount() + 8) - 8 + 4, false);
                                drawLines(g, font, menu.getLabels(), labelX, 2, maxWidth, 0, menu.getLabels().length, true, 8);
                            }
                            int labelWidth = font.measureText(hudLabelA, 0, hudLabelA.length);
                            int arrowX = screenWidth - labelWidth >> 1;
                            boolean hideUp;
                            if (focusIndex2 != -1) {
                                // cursorData holds records of 8 shorts. A zero first field, or no
                                // focus at all (-1), hides the up arrow.
                                hideUp = cursorData[focusIndex2 * 8 + 0] == 0;
                            } else {
                                hideUp = true;
                            }
                            if (!hideUp) {
                                font.drawString(g, hudLabelA, 0, hudLabelA.length, arrowX, headerHeight, 0x14);
                            }
                            int listY = headerHeight + (font.getCharWidth(commandLabels[37][0]) + 2);
                            int downY = screenHeight - (2 + font.getCharWidth(commandLabels[37][0])) - font.getSlotCount();
                            // The down arrow is shown only while the animation is still running.
                            if (!isAnimationDone()) {
                                font.drawString(g, cancelLabel, 0, cancelLabel.length, arrowX, downY, 0x14);
                            }
                            int boxWidth = screenWidth - 4;
                            int boxHeight;
                            // Text that fits within getRecordEnd() lines is centred inside
                            // contentWidth. Otherwise the box fills contentWidth. For example, 3
                            // lines of height 12 give textHeight 52, and with contentWidth 200
                            // listY moves down 74.
                            if (menu.getPages()[0].length <= getRecordEnd()) {
                                int textHeight = menu.getPages()[0].length * (font.getSlotCount() + 8) - 8;
                                listY = (contentWidth - textHeight >> 1) + listY;
                                boxHeight = textHeight + 4;
                            } else {
                                boxHeight = contentWidth;
                            }
                            drawScrollBar(g, 2, listY, boxWidth, boxHeight, false);
                            drawLines(g, font, menu.getPages()[0], 0, listY + 2, screenWidth, getRecordStart(), getRecordEnd(), true, 8);
                            Object softLabel = lastObj;
                            // In state -10 the left soft label is dropped once the animation is
                            // done.
                            if (menu.getState() == -10 && isAnimationDone()) {
                                softLabel = null;
                            }
                            leftLabel = (char[]) softLabel;
                            rightLabel = currentObj;
                            break;
                        }
                        case -7: {
                            g.setColor(0xffffff);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.drawImage(background, screenWidth / 2 - background.getWidth() / 2, screenHeight / 2 - background.getHeight() / 2, 0x14);
                            int boxWidth = screenWidth - 4;
                            // Box height is n lines plus 8 px between lines plus 4 px of padding.
                            // The box is anchored 2 px above the bottom edge.
                            int boxHeight = font.getSlotCount() * menu.getPages()[0].length + 8 * (menu.getPages()[0].length - 1) + 4;
                            int boxX = (screenWidth >> 1) - (boxWidth >> 1);
                            int boxY = screenHeight - boxHeight - 2;
                            int textY = boxY + 2;
                            drawScrollBar(g, boxX, boxY, boxWidth, boxHeight, true);
                            // The box is always drawn, but its text only when hasSave is set.
                            if (hasSave) {
                                drawLines(g, font, menu.getPages()[0], 0, textY, screenWidth, getRecordStart(), getRecordEnd(), true, 8);
                            }
                            leftLabel = (char[]) lastObj;
                            rightLabel = currentObj;
                            break;
                        }
                        case -6: {
                            drawStatus(g);
                            Image menuBackground = menuImage;
                            int boxWidth = screenWidth - 4;
                            int boxHeight = font.getSlotCount() * menu.getPages()[0].length + 8 * (menu.getPages()[0].length - 1) + 4;
                            int boxX = (screenWidth >> 1) - (boxWidth >> 1);
                            int boxY = screenHeight - boxHeight - 2;
                            drawScrollBar(g, boxX, boxY, boxWidth, boxHeight, true);
                            drawLines(g, font, menu.getPages()[0], 0, boxY + 2, screenWidth, getRecordStart(), getRecordEnd(), true, 8);
                            leftLabel = (char[]) lastObj;
                            rightLabel = currentObj;
                            break;
                        }
                        // Any other menu state leaves paint without drawing soft labels.
                        default:
                            break sceneSwitch;
                    }
                    // Soft labels are drawn last so they sit above the menu content.
                    drawLabel(g, leftLabel, (char[]) rightLabel);
                    break;
                }
                case 8:
                    switch (mode) {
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
                                g.drawImage(backgroundImage, x, groundY, 0x14);
                            }
                            // Combo 9 hides the barrier row.
                            if (combo != 9) {
                                for (int x = barrierStartX; x < screenWidth; x += barrierImage.getWidth()) {
                                    g.drawImage(barrierImage, x, screenHeight - barrierImage.getHeight(), 0x14);
                                }
                            }
                            int columnWidth = 0;
                            if (hovering) {
                                int wideWidth = drawButton(g, 0, 0, elapsed, Integer.toString(GameEngine.getSlotField(0, 6)), false, false);
                                // drawButton is called with a null Graphics here only for its
                                // returned width.
                                int narrowWidth = drawButton(null, 1, 0, 0, null, false, false);
                                // The narrow buttons are centred within the wide column.
                                int stackX = 0 + (wideWidth - narrowWidth >> 1);
                                int stackY = elapsed - font.getSlotCount();
                                // Entries before cursorSlot are stacked upward from elapsed.
                                // Entries from cursorSlot onward go at their rowYs positions. The
                                // last entry, itemCount - 1, uses the wide style at x 0. items
                                // must hold selectedIndex + itemCount entries.
                                for (int i = 0; i < cursorSlot; i++) {
                                    drawButton(g, 1, stackX, stackY, Integer.toString(items[selectedIndex + i]), false, false);
                                    stackY -= font.getSlotCount();
                                }
                                int slot = cursorSlot;
                                while (slot < itemCount) {
                                    int style = 1;
                                    int buttonX = 0 + (wideWidth - narrowWidth >> 1);
                                    if (itemCount - 1 == slot) {
                                        buttonX = 0;
                                        style = 0;
                                    }
                                    int buttonY = rowYs[slot];
                                    String text = Integer.toString(items[selectedIndex + slot]);
                                    boolean selected = slot == cursorSlot;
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
                            if (reversed) {
                                drawTimer(g);
                            }
                            if (focusedSlot != -1) {
                                if (focusedSlot != -1) {
                                    // The sprite array is shared, so its frame must be set right
                                    // before every drawFrames call.
                                    iconSprites[focusedSlot].frameCursor = focusedSlotValue;
                                    // The sprite's base sits spriteBaseOffset above the footer
                                    // plate.
                                    iconSprites[focusedSlot].drawFrames(g, areaX + (areaWidth >> 1), screenHeight - spriteBaseOffset - footerImage.getHeight());
                                }
                                if (false || focusedSlot != -1) {
                                    int plateX = areaX + (areaWidth - footerImage.getWidth() >> 1);
                                    g.drawImage(footerImage, plateX, screenHeight - footerImage.getHeight(), 0x14);
                                    if (focusedName != null) {
                                        int nameX = areaX + (areaWidth - font.measureText(focusedName.toCharArray(), 0, focusedName.length()) >> 1);
                                        font.drawString(g, focusedName.toCharArray(), 0, focusedName.length(), nameX, screenHeight - footerImage.getHeight() + 16, 20);
                                    }
                                }
                            } else if (focusedSlot != -1) {
                            }
                            int hintHeight = 0;
                            if (hintText != null) {
                                hintHeight = drawTextBlock(null, 4, 2, promptY, false, hintText, hintLines, true, -1);
                            }
                            // Content starts below the hint when no slot is focused, otherwise at
                            // the top of the footer plate.
                            int y;
                            if (focusedSlot == -1) {
                                if (focusedSlot != -1) {
                                }
                                y = hintHeight;
                            } else {
                                y = screenHeight - footerImage.getHeight();
                            }
                            // Combo 21 draws none of this block. Combo 18 replaces the per-level
                            // layouts with the scrolling value list in the else branch.
                            if (combo != 21) {
                                if (combo != 18) {
                                    // Only level kinds 0, 1 and 3 draw anything here. currentPage
                                    // must index levelKinds.
                                    switch (levelKinds[currentPage]) {
                                        case 0:
                                            switch (combo) {
                                                case 1:
                                                case 2: {
                                                    int markX = screenWidth - 2 - 21;
                                                    // bonusPoints is a bit set. The mark is drawn when
                                                    // the bit given by flagBits[currentItem] is set.
                                                    if ((bonusPoints >> GameEngine.flagBits[currentItem] & 1) != 0) {
                                                        drawButton(g, 2, markX, hintHeight + 2,
                                                                new StringBuffer().append("").append(commandLabels[28][0]).toString(), false, false);
                                                    }
                                                    if (combo == 1) {
                                                        int arrowSize = font.measureText(commandLabels[32], 0, 1);
                                                        int arrowY = screenHeight - arrowSize >> 1;
                                                        // During the first 100 ms of every 500 ms the arrow
                                                        // glyph is replaced by a white filled circle, which
                                                        // makes it blink.
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(areaX, arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[32], 0, 1, areaX, arrowY, 0x14);
                                                        }
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(screenWidth - (arrowSize + 2), arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[33], 0, 1, screenWidth - (font.measureText(commandLabels[33], 0, 1) + 2), arrowY, 0x14);
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            switch (combo) {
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
                                                    int blockHeight = drawTextBlock(null, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    y = screenHeight - blockHeight >> 1;
                                                    drawTextBlock(g, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 2: {
                                                    char noLines[][] = (char[][]) null;
                                                    int choicesHeight = 0;
                                                    int messageHeight = drawTextBlock(null, innerX, 0, innerWidth, false, GameEngine.messageText, noLines, true, -1);
                                                    for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                        boolean selected = i == selectedOption;
                                                        choicesHeight = choicesHeight + drawTextBlock(null, innerX, 0, innerWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                    }
                                                    // Every choice adds a 2 px gap after it, and the
                                                    // trailing one is removed here.
                                                    int choicesTotal = choicesHeight - 2;
                                                    // Only one panel is drawn: the choices when not
                                                    // active, the message when active. Either panel is
                                                    // bottom-aligned above a margin the width of the
                                                    // arrow glyph plus 2.
                                                    if (!active) {
                                                        y = screenHeight - (font.getCharWidth(commandLabels[37][0]) + choicesTotal + 2);
                                                        for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                            boolean selected = i == selectedOption;
                                                            y = y + drawTextBlock(g, innerX, y, innerWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                        }
                                                    } else {
                                                        y = screenHeight - (font.getCharWidth(commandLabels[37][0]) + messageHeight + 2);
                                                        drawTextBlock(g, innerX, y, innerWidth, false, GameEngine.messageText, noLines, true, -1);
                                                    }
                                                    int panelHeight;
                                                    // The arrows sit above the taller of the two panels,
                                                    // whichever one is actually drawn, so they do not
                                                    // jump when active toggles.
                                                    if (messageHeight <= choicesTotal) {
                                                        panelHeight = choicesTotal;
                                                    } else {
                                                        panelHeight = messageHeight;
                                                    }
                                                    int arrowSize = font.measureText(commandLabels[32], 0, 1);
                                                    int arrowY = screenHeight - (font.getCharWidth(commandLabels[37][0]) + panelHeight + arrowSize + 2);
                                                    if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                        g.setColor(0xffffff);
                                                        g.fillArc(areaX, arrowY, arrowSize, arrowSize, 0, 360);
                                                    } else {
                                                        font.drawString(g, commandLabels[32], 0, 1, areaX, arrowY, 0x14);
                                                    }
                                                    int rightEdge = screenWidth;
                                                    // When the arrows would sit in the top 19 px, the
                                                    // right arrow is moved left by the timer width.
                                                    // drawTimer(null) is called only for that width.
                                                    if (arrowY < 19) {
                                                        rightEdge -= drawTimer((Graphics) null);
                                                    }
                                                    if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                        g.setColor(0xffffff);
                                                        g.fillArc(rightEdge - (arrowSize + 2), arrowY, arrowSize, arrowSize, 0, 360);
                                                        break;
                                                    }
                                                    font.drawString(g, commandLabels[33], 0, 1, rightEdge - (font.measureText(commandLabels[33], 0, 1) + 2), arrowY, 0x14);
                                                    break;
                                                }
                                                case 3: {
                                                    int buttonX = innerX + 2;
                                                    int textY = y + 36;
                                                    y = textY + drawTextBlock(g, innerX, textY, innerWidth, false, hint, labelLines, true, -1) + 4;
                                                    int buttonWidth = (innerWidth >> 1) - 4;
                                                    boolean leftSelected = !mirrored;
                                                    drawTextBlock(g, buttonX, y, buttonWidth, leftSelected, new String(buildLabel(11, commandLabels, 0)), (char[][]) null, true, -1);
                                                    drawTextBlock(g, buttonX + (buttonWidth + 4), y, buttonWidth, mirrored, new String(buildLabel(10, commandLabels, 0)), (char[][]) null, true, -1);
                                                    break;
                                                }
                                                case 4: {
                                                    y += 36;
                                                    drawTextBlock(g, innerX, y, innerWidth, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 8:
                                                    focusedItem.frameCursor = previewFrame;
                                                    focusedItem.mirrored = false;
                                                    // One sprite is drawn twice, unmirrored on the left
                                                    // and mirrored on the right. Its mirrored flag stays
                                                    // true after this case.
                                                    focusedItem.drawFrames(g, (screenWidth >> 1) - focusedItem.getWidth(), 0);
                                                    focusedItem.mirrored = true;
                                                    focusedItem.drawFrames(g, (screenWidth >> 1) + focusedItem.getWidth(), 0);
                                                    break;
                                                case 9:
                                                case 15: {
                                                    int valueY = drawTextBlock(null, 4, 2, promptY, false, hintText, (char[][]) null, true, -1) + 4;
                                                    // scoreDisplay is drawn here, before the row loop
                                                    // below recomputes it. The value shown is therefore
                                                    // the one left by the previous paint.
                                                    int arrowY = valueY + drawValueRow(g, 4, valueY, promptY, false, hint,
                                                            new StringBuffer().append("").append(scoreDisplay).toString()) + 2;
                                                    // Scroll arrows are drawn only in selectMode 2 and
                                                    // only when the items exceed one page.
                                                    if (selectMode == 2 && itemTotal > pageSize) {
                                                        if (listTop > 0) {
                                                            font.drawString(g, commandLabels[37], 0, 1, screenWidth - font.measureText(commandLabels[37], 0, 1) >> 1, arrowY, 0x14);
                                                        }
                                                        if (listTop + pageSize < itemIds.length) {
                                                            font.drawString(g, commandLabels[38], 0, 1, screenWidth - font.measureText(commandLabels[38], 0, 1) >> 1,
                                                                    screenHeight - font.getCharWidth(commandLabels[38][0]), 0x14);
                                                        }
                                                    }
                                                    // The clip covers listStartY through listEndY
                                                    // inclusive, hence the +1.
                                                    g.setClip(0, listStartY, screenWidth, listEndY - listStartY + 1);
                                                    blitRect(0, listStartY, screenWidth, listEndY - listStartY + 1);
                                                    y = scoreBase;
                                                    int visible;
                                                    if (selectMode != 2) {
                                                        visible = itemIds.length;
                                                    } else {
                                                        visible = pageSize;
                                                    }
                                                    // All rows are candidates unless selectMode is 2,
                                                    // which limits them to pageSize. The loop also stops
                                                    // once y reaches listEndY.
                                                    for (int row = listTop; row < listTop + visible && row < itemIds.length; row++) {
                                                        boolean highlighted = false;
                                                        // paint overwrites the currentItem and focusedName
                                                        // fields for every drawn row. Afterwards they hold
                                                        // the last row drawn, and the other combos read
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
                                                            // The row under the cursor depends on selectMode.
                                                            // Mode 0 shows zero stats. Mode 1 scales each stat
                                                            // by (1000 - cursorStack[0]) / 1000. Any other mode
                                                            // shows the plain stats highlighted. For example,
                                                            // cursorStack[0] = 250 and a base of 80 gives 80 *
                                                            // 750 / 1000 = 60.
                                                            if (selectMode != 0) {
                                                                if (selectMode == 1) {
                                                                    int baseFirst = GameEngine.slotData[currentItem * 9 + 6];
                                                                    int baseSecond = GameEngine.slotData[currentItem * 9 + 8];
                                                                    int baseThird = GameEngine.slotData[currentItem * 9 + 7];
                                                                    firstStat = baseFirst * (1000 - cursorStack[0]) / 1000;
                                                                    secondStat = baseSecond * (1000 - cursorStack[0]) / 1000;
                                                                    thirdStat = baseThird * (1000 - cursorStack[0]) / 1000;
                                                                    // The delta is multiplied before it is divided, so
                                                                    // scoreDelta * 1000 must fit in an int. That keeps
                                                                    // its magnitude below about 2,147,483. With
                                                                    // scoreStart 100, scoreDelta 40 and cursorStack[0]
                                                                    // 250, scoreDisplay becomes 100 + 30 = 130.
                                                                    scaledScoreDelta = scoreDelta;
                                                                    scaledScoreDelta *= 1000 - cursorStack[0];
                                                                    scaledScoreDelta /= 1000;
                                                                    scoreDisplay = scoreStart + scaledScoreDelta;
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
                                                        y = y + drawStatRow(g, 4, y, promptY, highlighted, currentItem, focusedName, firstStat, secondStat, thirdStat) + 2;
                                                        if (y >= listEndY) {
                                                            break;
                                                        }
                                                    }
                                                    g.setClip(0, 0, screenWidth, screenHeight);
                                                    blitRect(0, 0, screenWidth, screenHeight);
                                                    break;
                                                }
                                                case 10: {
                                                    int cellX = offsetX;
                                                    int slot = currentItem;
                                                    int cell = 0;
                                                    // colorIndex cells are drawn from offsetX, each
                                                    // cellStride + cellPadding apart. A slot index
                                                    // outside slotOwners still uses up a cell but draws
                                                    // nothing.
                                                    while (cell < colorIndex) {
                                                        if (slot >= 0 && slot < GameEngine.slotOwners.length && GameEngine.slotOwners[slot] != -1) {
                                                            byte owner = GameEngine.slotOwners[slot];
                                                            char name[] = GameEngine.nameList[GameEngine.slotData[owner * 9 + 0]].toCharArray();
                                                            int sprite = 0 + GameEngine.slotData[owner * 9 + 2];
                                                            iconSprites[sprite].frameCursor = 1;
                                                            iconSprites[sprite].drawFrames(g, cellX, screenHeight - spriteBaseOffset - footerImage.getHeight() + 0);
                                                            int plateX = cellX - (footerImage.getWidth() >> 1);
                                                            g.drawImage(footerImage, plateX, screenHeight - footerImage.getHeight() + 0, 0x14);
                                                            int nameX = cellX - (font.measureText(name, 0, name.length) >> 1);
                                                            font.drawString(g, name, 0, name.length, nameX, screenHeight - footerImage.getHeight() + 16, 0x14);
                                                            // Only the first cell also shows a class name. Field
                                                            // 5 of the owner's record is another record index,
                                                            // whose field 0 names it.
                                                            if (cell == 0) {
                                                                int classIndex = GameEngine.slotData[owner * 9 + 5] * 9 + 0;
                                                                int classNameIndex = GameEngine.slotData[classIndex];
                                                                char className[] = GameEngine.nameList[classNameIndex].toCharArray();
                                                                int classX = cellX - (font.measureText(className, 0, className.length) >> 1);
                                                                font.drawString(g, className, 0, className.length, classX, screenHeight - footerImage.getHeight() + 44, 0x14);
                                                            }
                                                        } else if (slot < GameEngine.slotOwners.length && slot >= 0) {
                                                            int plateX = cellX - (footerImage.getWidth() >> 1);
                                                            g.drawImage(footerImage, plateX, screenHeight - footerImage.getHeight() + 0, 0x14);
                                                        }
                                                        // The do-while always advances at least one slot. It
                                                        // then also skips slots whose owner is set but
                                                        // isEmpty. Slots marked -1 are not skipped and get
                                                        // an empty plate.
                                                        do {
                                                            slot++;
                                                        } while (GameEngine.slotOwners.length > slot && GameEngine.slotOwners[slot] != -1
                                                                && GameEngine.isEmpty(GameEngine.slotOwners[slot]));
                                                        cell++;
                                                        cellX += cellStride + cellPadding;
                                                    }
                                                    if (cursorMode == 3) {
                                                        int blockHeight = drawTextBlock(null, 4, 2, promptY, false, hint, (char[][]) null, true, -1);
                                                        y = screenHeight - (font.getSlotCount() + blockHeight);
                                                        drawTextBlock(g, 4, y, promptY, false, hint, (char[][]) null, true, -1);
                                                    }
                                                    break;
                                                }
                                                case 13:
                                                case 16: {
                                                    y += 36;
                                                    drawTextBlock(g, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 19:
                                                case 20: {
                                                    int blockHeight = drawTextBlock(null, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    y = screenHeight - (font.getSlotCount() + blockHeight);
                                                    drawTextBlock(g, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 3:
                                            switch (combo) {
                                                case 0: {
                                                    int blockHeight = drawTextBlock(null, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    y = screenHeight - blockHeight >> 1;
                                                    drawTextBlock(g, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 1: {
                                                    int listWidth = promptY;
                                                    boolean topSelected = choice2 == 0;
                                                    // The top list is measured first, including a 2 px
                                                    // gap, so its bottom lands on the screen middle. The
                                                    // bottom list starts 2 px below the middle.
                                                    int topHeight = 2 + drawOptionList(null, 4, y, listWidth, topSelected, new String(labelsTopA[0]), scoresA, 0);
                                                    int topY = (screenHeight >> 1) - topHeight;
                                                    int topWidth = promptY;
                                                    boolean topSelectedAgain = choice2 == 0;
                                                    drawOptionList(g, 4, topY, topWidth, topSelectedAgain, new String(labelsTopA[0]), scoresA, 0);
                                                    y = (screenHeight >> 1) + 2;
                                                    int bottomWidth = promptY;
                                                    boolean bottomSelected = choice2 == 1;
                                                    drawOptionList(g, 4, y, bottomWidth, bottomSelected, new String(labelsTopB[0]), scoresB, 1);
                                                    break;
                                                }
                                                case 2: {
                                                    char noLines[][] = (char[][]) null;
                                                    int messageHeight = drawTextBlock(null, 4, y, promptY, false, GameEngine.messageText, noLines, true, -1);
                                                    int choicesHeight = 0;
                                                    for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                        int rowWidth = promptY;
                                                        boolean selected = i == selectedOption;
                                                        choicesHeight = choicesHeight + drawTextBlock(null, 4, y, rowWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                    }
                                                    int choicesTotal = choicesHeight - 2;
                                                    if (!active) {
                                                        y = screenHeight - (font.getCharWidth(commandLabels[37][0]) + choicesTotal + 2);
                                                        for (int i = 0; i < GameEngine.choiceTexts.length; i++) {
                                                            int rowWidth = promptY;
                                                            boolean selected = i == selectedOption;
                                                            y = y + drawTextBlock(g, 4, y, rowWidth, selected, GameEngine.choiceTexts[i], noLines, true, -1) + 2;
                                                        }
                                                    } else {
                                                        y = screenHeight - (font.getCharWidth(commandLabels[37][0]) + messageHeight + 2);
                                                        drawTextBlock(g, 4, y, promptY, false, GameEngine.messageText, noLines, true, -1);
                                                    }
                                                    // In this layout the arrows appear only while
                                                    // choice2 is empty. They are not moved for the
                                                    // timer.
                                                    if (GameEngine.isEmpty(choice2)) {
                                                        int panelHeight;
                                                        if (messageHeight <= choicesTotal) {
                                                            panelHeight = choicesTotal;
                                                        } else {
                                                            panelHeight = messageHeight;
                                                        }
                                                        int arrowSize = font.measureText(commandLabels[32], 0, 1);
                                                        int arrowY = screenHeight - (font.getCharWidth(commandLabels[37][0]) + panelHeight + arrowSize + 2);
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(areaX, arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[32], 0, 1, areaX, arrowY, 0x14);
                                                        }
                                                        if (blinkArrows && System.currentTimeMillis() % 500L < 100L) {
                                                            g.setColor(0xffffff);
                                                            g.fillArc(screenWidth - (arrowSize + 2), arrowY, arrowSize, arrowSize, 0, 360);
                                                        } else {
                                                            font.drawString(g, commandLabels[33], 0, 1, screenWidth - (font.measureText(commandLabels[33], 0, 1) + 2), arrowY, 0x14);
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6: {
                                                    y += 36;
                                                    drawTextBlock(g, 4, y, promptY, false, hint, labelLines, true, -1);
                                                    break;
                                                }
                                                case 7: {
                                                    drawTextBlock(g, 4, y, promptY, false, hint, labelLines, true, -1);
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
                                        font.drawString(g, commandLabels[37], 0, 1, arrowX, upY, 0x14);
                                    }
                                    if (listTop + pageSize < itemIds.length) {
                                        font.drawString(g, commandLabels[38], 0, 1, arrowX, listEndY + 2, 0x14);
                                    }
                                    y = listStartY;
                                    int visible;
                                    if (selectMode != 2) {
                                        visible = itemIds.length;
                                    } else {
                                        visible = pageSize;
                                    }
                                    for (int row = listTop; row < listTop + visible && row < itemIds.length; row++) {
                                        int rowWidth = promptY;
                                        boolean selected = row == rowCursor;
                                        y = y + drawValueRow(g, 4, y, rowWidth, selected, new String(commandLabels[44 + itemIds[row]]),
                                                new String(commandLabels[28])) + 2;
                                    }
                                }
                            }
                            // The dialog overlay is drawn after the scene so it covers it.
                            // debugSkip suppresses it.
                            if (isDialogShown() && !debugSkip) {
                                switch (combo) {
                                    case -4:
                                    case -3: {
                                        int boxWidth = promptY;
                                        int boxTop = listStartY;
                                        drawScrollBar(g, 4, boxTop, boxWidth, listEndY - listStartY, false);
                                        if (listTop > 0) {
                                            font.drawString(g, commandLabels[37], 0, 1, screenWidth - font.measureText(commandLabels[37], 0, 1) >> 1, y, 0x14);
                                        }
                                        if (listTop + pageSize < itemTotal) {
                                            font.drawString(g, commandLabels[38], 0, 1, screenWidth - font.measureText(commandLabels[38], 0, 1) >> 1,
                                                    screenHeight - font.getCharWidth(commandLabels[38][0]), 0x14);
                                        }
                                        int textWidth = promptY - 12;
                                        // The hint is re-wrapped to promptY - 12 each frame. Rows
                                        // from listTop are drawn, at most pageSize of them, with 3
                                        // px spacing.
                                        char rows[][] = buildRows(font, hint.toCharArray(), textWidth, (char[][]) null);
                                        drawLines(g, font, rows, 10, boxTop + 2, textWidth, listTop, pageSize, true, 3);
                                        break;
                                    }
                                    case -2:
                                    case -1: {
                                        int blockHeight = drawTextBlock(null, 4, y, promptY, false, hint, labelLines, true, -1);
                                        drawTextBlock(g, 4, screenHeight - blockHeight >> 1, promptY, false, hint, labelLines, true, -1);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // The hint is only measured earlier. It is drawn here, near the end,
                            // so it sits over the scene.
                            if (hintText != null) {
                                drawTextBlock(g, 4, 2, promptY, false, hintText, hintLines, true, -1);
                            }
                            // The readout sits between two lozenges of width lozengeWidth. It
                            // shows the number entry while an input stage is active with
                            // backlightOn, and otherwise the counters.
                            if (backlightOn && inputStage != 0) {
                                drawTextBlock(g, lozengeWidth, 0, screenWidth - (lozengeWidth << 1), false,
                                        new StringBuffer().append("").append(numberBuffer).append("#").append(numberValue).append("#")
                                        .toString(), (char[][]) null, true, -1);
                            } else if (dirty || backlightOn) {
                                drawTextBlock(g, lozengeWidth, 0, screenWidth - (lozengeWidth << 1), false,
                                        new StringBuffer().append("").append(GameEngine.debugCounter).append("#").append(totalElapsed)
                                        .append("#").toString(), (char[][]) null, true, -1);
                            }
                            // Soft labels are drawn after everything else in this scene.
                            drawLabel(g, (char[]) lastObj, (char[]) currentObj);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Collection is forced on every paint while optionA is set, so freeMemory reports the
            // heap after collection.
            if (optionA) {
                System.gc();
                char memoryText[] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                font.drawString(g, memoryText, 0, memoryText.length, 5, 5, 0x14);
                int statusY = 5 + font.getSlotCount();
                char statusChars[] = statusText.toCharArray();
                font.drawString(g, statusChars, 0, statusChars.length, 5, statusY, 0x14);
            }
            // Three debug lines are drawn on white strips. The overlay appears only when line 0 or
            // line 2 is set. Line 1 alone does not trigger it.
            if ((debugLines[0] != null || debugLines[2] != null) && debugFont != null) {
                // The clip is reset so a clip left by an earlier branch cannot cut off the
                // overlay.
                g.setClip(0, 0, screenWidth, screenHeight);
                int lineHeight = debugFont.getSlotCount() + 1;
                int lineY = 0;
                int line = 0;
                while (line < 3) {
                    char text[] = debugLines[line];
                    if (text != null) {
                        int textWidth = debugFont.measureText(text, 0, text.length);
                        g.setColor(0xffffff);
                        g.fillRect(0, lineY, textWidth, lineHeight);
                        g.setColor(0);
                        g.drawChars(text, 0, text.length, 0, lineY, 0x14);
                    }
                    line++;
                    lineY += lineHeight;
                }
            }
            return;
        }
    }
}
