package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas that assembles each menu screen from the text tables labels2 and commandLabels. Most
 * game state is static, so every instance reads and writes the same counters and flags.
 */
public final class MainScreen extends GameCanvas implements Runnable {

  public static final int[] levelValues;
  public static final boolean[] upgrades;
  public int screenWidth;
  public static String message;
  public static boolean busy;
  public static int[] scoreCounters;
  public static int frameCount;
  public static int coins;
  public static boolean hardMode;
  public static int currentScreen3;
  public static boolean[] visited;
  public static Vector entries;
  /**
   * Index shared by levelValues, the text table at 92 and the upgrade labels at 44 when screen 24
   * is built, so it must stay within levelValues.
   */
  public static int frameSkip = 0;
  private long timeStamp;
  private int loadingTask;
  private int tickCount;
  private int timer;
  private int idleTicks;
  public char[][] labels2;
  public Image backgroundImage;
  public boolean hasSave;
  public int offset;
  public char[][] details;
  public char[][] commandLabels;
  public GameEngine font;
  public Image icon;
  public Object currentScreen;
  public Object backScreen;
  public Object helpScreen;
  public Object backCommand;
  public Object exitCommand;
  public Object handlerB;
  public Object helpCommand;
  public Object confirmCommand;
  public Object cancelCommand;
  public char[] promptText;
  public boolean debugSkip;
  public char[] cancelLabel;
  public int errorCode;
  public GameEngine currentRecord;
  public GameEngine activeMenu;
  public int bufferLimit;
  public char[] inputBuffer;
  public char[] blankText;
  public boolean focused;

  // Builds the menu for the given screen id; screens from 27 on need an active session.
  public final GameEngine buildScreen(int screenId) {

    char[][] menuItems;

    // Screens 0, 9 and 18, ids with no case, and session screens built without a session all hand
    // back the active menu unchanged.
    GameEngine menu = this.activeMenu;
    char label[];
    char label2[];
    Object left, right;
    int textIdx;
    String text;

    switch (screenId) {

    case 0:
    case 9:
      return menu;

    case 1:

      left = this.backCommand;
      right = this.exitCommand;
      screenId = 1;
      this.addMenuEntry(screenId, -3, null, -2, -1, left, right);
      
      menuItems = new char[1][];
      int counter = this.timer;
      // A negative timer is shown as 0, so the text never carries a minus sign.
      if (counter < 0) {
         counter = 0;
      }
      
      menuItems[0] = Integer.toString(counter).toCharArray();
      // A count of exactly 1 picks text 76 or 77, and any other count, including 0, picks 78 or
      // 79. The focused flag chooses between the two pairs.
      textIdx = !this.focused ? (counter != 1 ? 78 : 76) : (counter != 1 ? 79 : 77);

      this.addEntry(screenId, 0, this.lookupText(textIdx, this.labels2, 1), menuItems, -1);
      menu = this.finishBuild();
      menu.setAlpha(1000);
      return menu;

    case 3:

      screenId = 3;
      this.backgroundImage = null;
      this.addMenuEntry(screenId, -6, null, -3, -3, this.currentScreen, this.backScreen);


      // Without a save the entry gets a zero-length label instead of text 72, so addEntry always
      // receives an array and never null.
      this.addEntry(screenId, 0, !this.hasSave ? "".toCharArray() : this.lookupText(72, this.labels2, 1),
        (char[][]) null, -1);
      menu = this.finishBuild();

      menu.setAlpha(600);
      menu.setSlot5(10000);

      return menu;

    case 4:

      screenId = 4;
      this.addMenuEntry(screenId, -7, null, -3, -3, this.currentScreen, this.backScreen);

      this.addEntry(screenId, 0, this.hasSave ? this.lookupText(72, this.labels2, 1) : "".toCharArray(),
        (char[][]) null, 3);
      menu = this.finishBuild();

      menu.setAlpha(600);
      menu.setSlot5(2000);

      return menu;

    case 5:

      menuItems = null;

      this.addMenuEntry(5, -2, this.lookupText(85, this.labels2, 1), -2, 17, this.helpScreen, this.handlerB);
      
      this.addEntry(5, 0, this.lookupText(66, this.labels2, 1), menuItems, -1);

      if (this.hasSession() && !this.debugSkip) {
        // Carrier title mapping: SPR or NXT gives 125, CNG gives 124, and anything else gives 154.
        // Case 40 uses the same mapping for its header, so keep the two in step.
        textIdx = !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") ? (!this
          .getCarrierCode().equals("CNG") ? 154 : 124) : 125;
        this.addEntry(5, 40, this.lookupText(textIdx, this.labels2, 1), menuItems, 40);
      }
      this.addEntry(5, 2, this.lookupText(75, this.labels2, 1), menuItems, 8);

      // This hides entry 1 only when a session is active and debugSkip is set. The same condition,
      // written longer, guards entry 3 on screen 8.
      if (!this.hasSession() || !this.debugSkip) {
        this.addEntry(5, 1, this.lookupText(69, this.labels2, 1), menuItems, -1);
      }
        // The catalog entry appears only when the application descriptor defines this property.
        int hasCatalog = ((MIDlet)AppMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL") != null ? 1 : 0;

        if (hasCatalog != 0) {
          this.addEntry(5, 3, this.lookupText(81, this.labels2, 1), menuItems, 10);
        }

        this.addEntry(5, 5, this.lookupText(19, this.commandLabels, 0), menuItems, 13);
        this.addEntry(5, 7, this.lookupText(65, this.labels2, 1), menuItems, 16);
      this.addEntry(5, 8, this.lookupText(14, this.commandLabels, 0), menuItems, 17);
      return this.finishBuild();

    case 6:

      this.addMenuEntry(6, -2, this.lookupText(66, this.labels2, 1), -2, 5, this.helpScreen, this.backScreen);


      if (this.currentScreen3 > 0) {
        this.addEntry(6, 0, this.lookupText(67, this.labels2, 1), (char[][]) null, -1);
      }

      this.addEntry(6, 1, this.lookupText(73, this.labels2, 1), (char[][]) null, -1);

      this.addEntry(6, 2, this.lookupText(42, this.commandLabels, 0), (char[][]) null, -1);
      return this.finishBuild();

    case 7:

      this.addMenuEntry(7, -2, this.lookupText(69, this.labels2, 1), -2, 5, this.helpScreen, this.backScreen);
      this.addEntry(7, 0, this.lookupText(70, this.labels2, 1), (char[][]) null, -1);
      this.addEntry(7, 1, this.commandLabels[41], (char[][]) null, -1);
      return this.finishBuild();

    case 8:

      this.addMenuEntry(8, -2, this.lookupText(75, this.labels2, 1), -2, 5, this.helpScreen, this.backScreen);

      this.addEntry(8, 1, this.lookupText(this.focused ? 22 : 23, this.commandLabels, 0), (char[][]) null, -1);
      this.addEntry(8, 2, this.commandLabels[!this.hardMode ? 24 : 25], (char[][]) null, -1);

      if (!this.hasSession() || (this.hasSession() && !this.debugSkip)) {
        this.addEntry(8, 3, this.lookupText(71, this.labels2, 1), (char[][]) null, -1);
      }

      return this.finishBuild();

    case 10:

      this.addMenuEntry(10, -3, null, -1, 5, this.backCommand, this.exitCommand);
      this.addEntry(10, 0, this.lookupText(80, this.labels2, 1), (char[][]) null, -1);
      return this.finishBuild();

    case 13:

      return this.getCommandMenu(screenId, 5);

    case 14:
    case 15:

      return this.getCommandMenu(screenId, 13);


    case 11:
    case 12:
    case 17:

      // Ids 11, 12 and 17 all build the same screen, registered under 17.
      this.addMenuEntry(17, -3, null, -1, 5, this.backCommand, this.exitCommand);
      this.addEntry(17, 0, this.lookupText(87, this.labels2, 1), (char[][]) null, -1);
      return this.finishBuild();

    case 16:

      menuItems = new char[4][];

      String appProperty = ((MIDlet)AppMidlet.getInstance()).getAppProperty("MIDlet-Name");

      // Missing descriptor attributes fall back to placeholder text, so toCharArray is never
      // called on null.
      menuItems[0] = (appProperty == null ? "??" : appProperty).toCharArray();

      appProperty = ((MIDlet)AppMidlet.getInstance()).getAppProperty("MIDlet-Version");
      menuItems[1] = (appProperty == null ? "?.?.?" : appProperty).toCharArray();
      appProperty = ((MIDlet)AppMidlet.getInstance()).getAppProperty("MIDlet-Vendor");
      menuItems[2] = (appProperty == null ? "??" : appProperty).toCharArray();

      menuItems[3] = this.lookupText(115, this.labels2, 1);

      return this.buildMenu(16, -10, this.lookupText(65, this.labels2, 1), this.labels2, 1, 64, menuItems, 5);

    case 18:

      return menu;

    case 19:

      this.hasSession();
      this.addMenuEntry(19, -3, null, -1, 5, this.backCommand, this.exitCommand);
      this.addEntry(19, 0, this.lookupText(82, this.labels2, 1), (char[][]) null, -1);
      return this.finishBuild();

    case 20:

      label2 = this.inputBuffer;
      if (!this.isInputComplete()) {
        // While input is incomplete, a cursor is shown by copying the buffer with '_' appended, so
        // "12" is shown as "12_". inputBuffer itself is left unchanged.
        label = new char[label2.length + 1];
        System.arraycopy(label2, 0, label, 0, label2.length);
        label2 = label;
        label2[label2.length - 1] = '_';
      }

      // An empty buffer leaves no left command and offers backScreen on the right. Once a
      // character is typed, currentScreen and helpCommand take their place.
      this.addMenuEntry(20, -4, null,
        this.inputBuffer.length == 0 ? -3 : -1, -1, this.inputBuffer.length == 0 ? null
          : this.currentScreen, this.inputBuffer.length == 0 ? this.backScreen : this.helpCommand);
      this.addEntry(20, 0, this.lookupText(43, this.labels2, 1), (char[][]) null, -1);
      this.addEntry(20, 1, label2, (char[][]) null, -1);
      return this.finishBuild();

    case 21:

      this.addMenuEntry(21, -3, null, -2, -3, this.currentScreen, this.backScreen);
      this.addEntry(21, 0, this.lookupText(86, this.labels2, 1), (char[][]) null, -1);
      return this.finishBuild();

    case 22:

      this.addMenuEntry(22, -2, this.lookupText(42, this.commandLabels, 0), -2, 6, this.helpScreen, this.backScreen);

      menuItems = new char[1][];
      // One row is listed per level up to coins, capped below frameCount. With coins 3 and
      // frameCount 10 the rows are 1 to 4; with coins 10 and frameCount 10 they are 1 to 10.
      int lastLevel = this.coins;
      if (lastLevel == this.frameCount) {
        --lastLevel;
      }

      for (int i = 0; i <= lastLevel; ++i) {
        menuItems[0] = Integer.toString(i + 1).toCharArray();
        textIdx = 74;
        this.addEntry(22, i, this.lookupText(textIdx, this.labels2, 1), menuItems, -1);
      }

      menu = this.finishBuild();
      return menu;

    case 23:

      this.addMenuEntry(23, -11, this.commandLabels[41], -2, 7, this.helpScreen, this.backScreen);
      // Each of the 14 upgrades takes two ids: the even id holds its name (label 44+i) and the odd
      // id holds its state, label 28 or 29 from upgrades[i+14]. For i = 3 that gives ids 6 and 7.
      // upgrades needs at least 28 elements and commandLabels at least 58.
      for (int i = 0; i < 14; ++i) {
        this.addEntry(23, i << 1, this.commandLabels[44 + i], (char[][]) null, -1);
        this.addEntry(23, (i << 1) + 1,
          this.commandLabels[upgrades[i + 14] ? 28 : 29], (char[][]) null, -1);
      }

      return this.finishBuild();

    case 24:

      menuItems = new char[3][];

      // frameSkip selects the detail text, the value from levelValues and the title label
      // 44+frameSkip. That title is the same label case 23 lists for upgrade number frameSkip.
      menuItems[0] = this.lookupText(92 + frameSkip, this.labels2, 1);

      textIdx = !this.hardMode ? 26 : 27;
      menuItems[1] = (this.commandLabels[textIdx]);

      menuItems[2] = new StringBuffer().append("").append(levelValues[frameSkip]).toString().toCharArray();
      
      return this.buildMenu(24, -10, this.commandLabels[44 + frameSkip], this.labels2, 1, 91, menuItems, 23);


    case 25:

      this.addMenuEntry(23, -11, this.lookupText(70, this.labels2, 1), -1, 7, null, this.backScreen);
      menuItems = null;

      this.addEntry(25, 0, this.lookupText(106, this.labels2, 1), menuItems, -1);
      this.addEntry(25, 1, new StringBuffer().append("")
        .append(scoreCounters[1]).toString().toCharArray(), menuItems, -1);
      this.addEntry(25, 2, this.lookupText(107, this.labels2, 1), menuItems, -1);
      this.addEntry(25, 3, new StringBuffer().append("")
        .append(scoreCounters[2]).toString().toCharArray(), menuItems, -1);
      this.addEntry(25, 4, this.lookupText(108, this.labels2, 1), menuItems, -1);

      // Multiplying before dividing keeps whole-percent precision, so 2 out of 3 shows "66%". A
      // zero total shows "0%" instead of dividing by zero.
      text = scoreCounters[1] + scoreCounters[2] != 0
      ? new StringBuffer().append("")
        .append(scoreCounters[1] * 100 / (scoreCounters[1] + scoreCounters[2])).append("%").toString() : "0%";

      this.addEntry(25, 5, text.toCharArray(), menuItems, -1);
      this.addEntry(25, 6, this.lookupText(109, this.labels2, 1), menuItems, -1);
      this.addEntry(25, 7, new StringBuffer().append("")
        .append(scoreCounters[3]).toString().toCharArray(), menuItems, -1);
      this.addEntry(25, 8, this.lookupText(110, this.labels2, 1), menuItems, -1);
      this.addEntry(25, 9, new StringBuffer().append("")
        .append(scoreCounters[4]).toString().toCharArray(), menuItems, -1);
      this.addEntry(25, 10, this.lookupText(111, this.labels2, 1), menuItems, -1);

      text = scoreCounters[3] + scoreCounters[4] != 0
      ? new StringBuffer().append("")
        .append(scoreCounters[3] * 100 / (scoreCounters[3] + scoreCounters[4])).append("%").toString() : "0%";

      this.addEntry(25, 11, text.toCharArray(), menuItems, -1);
      this.addEntry(25, 12, this.lookupText(112, this.labels2, 1), menuItems, -1);
      this.addEntry(25, 13, (new StringBuffer().append("")
        .append(scoreCounters[5]).toString()).toCharArray(), menuItems, -1);
      this.addEntry(25, 14, this.lookupText(113, this.labels2, 1), menuItems, -1);
      this.addEntry(25, 15, (new StringBuffer().append("")
        .append(scoreCounters[6]).toString()).toCharArray(), menuItems, -1);
      this.addEntry(25, 16, this.lookupText(114, this.labels2, 1), menuItems, -1);

      // Shown as progress, for example "3/10" for coins 3 and frameCount 10.
      text = new StringBuffer()
        .append("").append(this.coins).append("/").append(this.frameCount).toString();

      this.addEntry(25, 17, text.toCharArray(), menuItems, -1);
      menu = this.finishBuild();
      return menu;

    case 26:

      this.addMenuEntry(26, -3, null, -1, 8, this.backCommand, this.exitCommand);
      this.addEntry(26, 0, this.lookupText(90, this.labels2, 1), (char[][]) null, -1);
      return this.finishBuild();

    default:

      // Every id from here on requires a session. Without one, the active menu is returned.
      if (!this.hasSession()) {
        return menu;
      }

      switch (screenId) {

      case 27:

        // While loadingTask is -1 no cancel command is offered.
        this.addMenuEntry(27, -3, null, -3, this.loadingTask == -1 ? -3 : -1, null,
          this.loadingTask == -1 ? null : this.cancelCommand);

        this.addEntry(27, 0, this.commandLabels[58], this.buildSpinner(false), -1);

        menu = this.finishBuild();

        menu.setSlot5(60000);
        menu.setAlpha(100);

        return menu;

      // carrier specific menus

      case 28:

        this.addMenuEntry(28, -2, this.lookupText(140, this.labels2, 1), -1, -3, this.helpScreen, this.backScreen);
        this.addEntry(28, 0, new StringBuffer().append(new String(this.lookupText(116, this.labels2, 1)))
          .append(" ").append(new String(this.getDisplayText(true))).toString().toCharArray(), (char[][]) null, -1);

        this.addEntry(28, 1, this.lookupText(141, this.labels2, 1), (char[][]) null, -1);
        return this.finishBuild();

      case 29:

        this.addMenuEntry(29, -2, this.lookupText(139, this.labels2, 1), -1, -3, this.helpScreen, this.backScreen);

        this.addEntry(29, 0, this.lookupText(!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")
                        ? (this.getCarrierCode().equals("CNG") ? 117 : 155) : 118, this.labels2, 1),
          (char[][]) null, -1);

        this.addEntry(29, 1, this.lookupText(141, this.labels2, 1), (char[][]) null, -1);
        return this.finishBuild();

      case 30:

        // phone number input
        this.bufferLimit = 15;
        char[] label3;
        
        // CNG, SPR and NXT get a four-row form with a second field taken from blankText. Other
        // carriers get a single field.
        if (this.getCarrierCode().equals("CNG") || this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT")) {
           label2 = this.inputBuffer;
           if (!this.isInputComplete()) {
             label = new char[label2.length + 1];
             System.arraycopy(label2, 0, label, 0, label2.length);
             label2 = label;
             label[label2.length - 1] = '_';
           }

           // Here the cursor sits on the first field and the second field is shown bare. Screen 31
           // is the same form with the cursor moved to the second field.
           label = this.blankText;

           label3 = this.lookupText(119, this.labels2, 1);
           left = this.inputBuffer.length == 0 ? null : this.helpScreen;
           menuItems = (char[][])null;
           this.addMenuEntry(30, -4, label3, -1, -1, left,
             this.inputBuffer.length == 0 ? this.backScreen : this.helpCommand);

           this.addEntry(30, 1, this.lookupText(120, this.labels2, 1), menuItems, -1);

           // An empty field is passed as a fresh zero-length array rather than the buffer itself.
           this.addEntry(30, 2, label2.length == 0 ? new char[0] : label2, menuItems, -1);
           this.addEntry(30, 3, this.lookupText(121, this.labels2, 1), menuItems, -1);
           this.addEntry(30, 4, label.length == 0 ? new char[0] : label,
             menuItems, -1);
           return this.finishBuild();
        }

        label2 = this.inputBuffer;
        if (!this.isInputComplete()) {
           label = new char[label2.length + 1];
           System.arraycopy(label2, 0, label, 0, label2.length);
           label2 = label;
           label[label2.length - 1] = '_';
        }

        menuItems = null;
        this.addMenuEntry(30, -4, this.lookupText(119, this.labels2, 1), -1, -1, this.inputBuffer.length == 0
          ? null : this.currentScreen, this.inputBuffer.length == 0 ? this.backScreen : this.helpCommand);

        this.addEntry(30, 1, this.lookupText(120, this.labels2, 1), menuItems, -1);

        this.addEntry(30, 2, label2, menuItems, -1);

        menu = this.finishBuild();
        menu.setFrame(0);
        return menu;

      case 31:

        // Screen 31 exists only for CNG, SPR and NXT. Other carriers get the active menu back.
        if (!this.getCarrierCode().equals("CNG") && !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")) {
          return menu;
        }
        
        label = this.blankText;
        label3 = new char[label.length + 1];
        System.arraycopy(label, 0, label3, 0, label.length);
        label3[label3.length - 1] = '_';
        // On this screen the first field is shown without a cursor even if input is incomplete.
        label2 = this.inputBuffer;

        char[] label4 = this.lookupText(119, this.labels2, 1);
        menuItems = null;
        left = this.blankText.length == 0 ? null : this.helpScreen;
        this.addMenuEntry(31, -5, label4, -1, -1, left,
          this.blankText.length == 0 ? this.backScreen : this.helpCommand);

        this.addEntry(31, 1, this.lookupText(120, this.labels2, 1), menuItems, -1);
        this.addEntry(31, 2, label2.length == 0 ? new char[0] : label2, menuItems, -1);

        this.addEntry(31, 3, this.lookupText(121, this.labels2, 1), menuItems, -1);
        this.addEntry(31, 4, label3.length == 0 ? new char[0] : label3, menuItems, -1);

        menu = this.finishBuild();
        menu.setFrame(3);
        return menu;

      case 32:

        menuItems = null;
        int action = 30;
        // An errorCode from -39 up to 0 takes the carrier message with action -1. Any other code
        // shows cancelLabel with action 30.
        if (this.errorCode <= 0 && this.errorCode > -40) {
          action = -1;
          label = !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT")
          ? (this.getCarrierCode().equals("CNG") ? this.lookupText(122, this.labels2, 1)
            : this.lookupText(156, this.labels2, 1)) : this.lookupText(123, this.labels2, 1);
        } else {
          label = this.cancelLabel;
          // Code -42 replaces cancelLabel with text 175, filled with the argument "15".
          if (this.errorCode == -42) {
            label = this.lookupText(175, this.labels2, 1);
            menuItems = new char[1][];
            menuItems[0] = "15".toCharArray();
          }
        }

        this.addMenuEntry(32, -3, null, -2, -3, this.currentScreen, null);
        this.addEntry(32, 0, label, menuItems, action);
        return this.finishBuild();

      case 33:

        this.addMenuEntry(33, -3, null, -2, -3, this.currentScreen, null);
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

        this.addEntry(33, 0, this.lookupText(textIdx, this.labels2, 1), (char[][]) null, -1);
        return this.finishBuild();

      case 34:

        label = this.cancelLabel;
        this.addMenuEntry(34, -3, null, -2, -3, this.currentScreen, this.backScreen);
        this.addEntry(34, 0, label, (char[][]) null, -1);
        return this.finishBuild();

      case 35:

        // pack select
        if (this.getCarrierCode().equals("IPC")) {
          menuItems = null;
          screenId = 35;
          // IPC packs use entry ids 5 to 9, while the other lists use 0 to 9. Case 36 depends on
          // this numbering.
          this.addMenuEntry(screenId, -2, this.lookupText(135, this.labels2, 1), -2, 40, this.helpScreen, this.backScreen);
          this.addEntry(35, 5, this.lookupText(158, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 6, this.lookupText(159, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 7, this.lookupText(160, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 8, this.lookupText(161, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 9, this.lookupText(162, this.labels2, 1), menuItems, -1);
        } else if (this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT")) {
          menuItems = null;
          screenId = 35;
          this.addMenuEntry(screenId, -2, this.lookupText(135, this.labels2, 1), -2, 40, this.helpScreen, this.backScreen);
          this.addEntry(screenId, 0, this.lookupText(163, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 1, this.lookupText(164, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 2, this.lookupText(165, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 3, this.lookupText(166, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 4, this.lookupText(167, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 5, this.lookupText(168, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 6, this.lookupText(169, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 7, this.lookupText(170, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 8, this.lookupText(171, this.labels2, 1), menuItems, -1);
          this.addEntry(screenId, 9, this.lookupText(172, this.labels2, 1), menuItems, -1);
        } else {
          menuItems = null;
          screenId = 35;
          this.addMenuEntry(screenId, -2, this.lookupText(135, this.labels2, 1), -2, 40, this.helpScreen, this.backScreen);
          this.addEntry(35, 0, this.lookupText(144, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 1, this.lookupText(145, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 2, this.lookupText(146, this.labels2, 1), menuItems, -1);

          this.addEntry(35, 3, this.lookupText(147, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 4, this.lookupText(148, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 5, this.lookupText(149, this.labels2, 1), menuItems, -1);

          this.addEntry(35, 6, this.lookupText(150, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 7, this.lookupText(151, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 8, this.lookupText(152, this.labels2, 1), menuItems, -1);
          this.addEntry(35, 9, this.lookupText(153, this.labels2, 1), menuItems, -1);
        }

        menu = this.finishBuild();
        // Only CNG sets frame 5 on this menu.
        if (this.getCarrierCode().equals("CNG")) {
          menu.setFrame(5);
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

        menuItems = new char[1][];
        menuItems[0] = this.lookupText(textIdx + packOffset, this.labels2, 1);
        
        
        this.addMenuEntry(36, -3, null, -2, 35, this.confirmCommand, this.backScreen);

        this.addEntry(36, 0, this.lookupText(136, this.labels2, 1), menuItems, -1);

        return this.finishBuild();

      case 37:

        this.addMenuEntry(37, -3, null, -2, -3, this.confirmCommand, this.backScreen);
        this.addEntry(37, 0, this.lookupText(137, this.labels2, 1), (char[][]) null, -1);
        return this.finishBuild();

      case 38:

        this.addMenuEntry(38, -3, null, -2, -3, this.currentScreen, this.backScreen);
        this.addEntry(38, 0, this.lookupText(132, this.labels2, 1), (char[][]) null, -1);
        return this.finishBuild();

      case 39:

        // high scores

        if (this.currentRecord.frameCount == 0) {
          this.addMenuEntry(39, -9, this.lookupText(131, this.labels2, 1), -3, 40, null, this.backScreen);
          this.addEntry(39, 0, this.lookupText(138, this.labels2, 1), (char[][]) null, -1);
        } else {
          screenId = 39;
          int row = 0;
          this.addMenuEntry(screenId, -9, this.lookupText(131, this.labels2, 1), -3, 40, null, this.backScreen);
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
            this.addEntry(39, textIdx, rowText, (char[][]) null, -1);
            line.setLength(0);
            line.append(this.currentRecord.entryScores[row]);
            rowText = line.toString().toCharArray();
            this.addEntry(39, (row << 1) + 1, rowText, (char[][]) null, -1);
            ++row;
          }
        }

        // The footer is stored in details rather than added as an entry. A nonzero spriteIndex
        // fills text 173 with that number; zero uses text 174.
        if (this.currentRecord.spriteIndex != 0) {
          menuItems = new char[1][];
          menuItems[0] = new StringBuffer().append("")
            .append(this.currentRecord.spriteIndex).toString().toCharArray();
          label = this.lookupText(173, this.labels2, 1);

          this.details = this.buildRows(this.font, label, this.screenWidth, menuItems);
        } else {
          this.details = this.buildRows(this.font, this.lookupText(174, this.labels2, 1), this.screenWidth,
            (char[][]) null);
        }


        return this.finishBuild();

      case 40:

        screenId = 40;

        menuItems = null;
        textIdx = !this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") ? (this
          .getCarrierCode().equals("CNG") ? 124 : 154) : 125;
        this.addMenuEntry(screenId, -2, this.lookupText(textIdx, this.labels2, 1), -2, 5, this.helpScreen, this.backScreen);
        this.addEntry(screenId, 0, this.lookupText(126, this.labels2, 1), menuItems, -1);
        this.addEntry(screenId, 1, this.lookupText(129, this.labels2, 1), menuItems, -1);

        // Entry 3 is added for all three carriers, while entry 2 is added only for SPR and after
        // entry 3, so ids are not added in order.
        if (this.getCarrierCode().equals("SPR") || this.getCarrierCode().equals("NXT") || this.getCarrierCode().equals("CNG")) {
           this.addEntry(screenId, 3, this.lookupText(127, this.labels2, 1), menuItems, -1);
        }
        if (this.getCarrierCode().equals("SPR")) {
          this.addEntry(screenId, 2, this.lookupText(130, this.labels2, 1), menuItems, -1);
        }
        menu = this.finishBuild();
        return menu;

      case 41:

        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") && !this.getCarrierCode().equals("CNG")) {
          return menu;
        }
        menuItems = null;
        screenId = 41;
        this.addMenuEntry(screenId, -3, null, -2, -3, this.currentScreen, this.backScreen);
        this.addEntry(42, 0, this.lookupText(128, this.labels2, 1), menuItems, -1);

        return this.finishBuild();

      case 42:

        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") && !this.getCarrierCode().equals("CNG")) {
          return menu;
        }
        menuItems = null;
        screenId = 42;

        this.addMenuEntry(42, -3, this.lookupText(127, this.labels2, 1), -3, 40, null, this.backScreen);

        StringBuffer entryList = new StringBuffer();
        // The buffer is empty here, so inserting at 0 acts as an append.
        entryList.insert(0, this.lookupText(133, this.labels2, 1));

        entryList.append("\n\n");

        // The first entry is preceded by a space and each later one by a comma with no space.
        // Entries "a" and "b" give the header text, a blank line, then " a,b". Every element of
        // entries must be a String.
        for (int i = 0; i < entries.size(); ++i) {
          String entry = (String)entries.elementAt(i);
          if (i == 0) {
            entryList.append(' ');
          } else {
            entryList.append(',');
          }
          entryList.append(entry);
        }

        // The array is sized to the buffer's exact length, so getChars fills it completely.
        label2 = new char[entryList.length()];
        entryList.getChars(0, entryList.length(), label2, 0);
        this.addEntry(screenId, 0, label2, menuItems, -1);

        return this.finishBuild();

      case 43:

        if (!this.getCarrierCode().equals("SPR") && !this.getCarrierCode().equals("NXT") && !this.getCarrierCode().equals("CNG")) {
          return menu;
        }
        menuItems = null;
        screenId = 43;
        this.addMenuEntry(43, -3, null, -3, 40, null, this.backScreen);
        this.addEntry(43, 0, this.lookupText(134, this.labels2, 1), menuItems, -1);

        return this.finishBuild();

      case 48:

        this.addMenuEntry(48, -3, null, -2, -3, this.currentScreen, null);
        this.addEntry(48, 0, this.commandLabels[60], (char[][]) null, -1);
        return this.finishBuild();
      }
      return menu;
    }
  }

}
