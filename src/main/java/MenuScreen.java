/*
 * Runs the game's front end on a 128x128 off-screen buffer. runMenu is the main menu loop; from it
 * the code opens settings, high scores, scrolling text and name entry, and on some entries the
 * logos and the end credits. All state is held in static fields. The constructor fills them and
 * must run before runMenu; releaseResources drops most of them again. The settings, high-score,
 * text and credits screens each run a frameTimer loop: beginFrame, poll keys, draw only when
 * isDrawFrame, endFrame. The six-row high-score table lives in three parallel arrays kept in
 * record 1 of a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MenuScreen {
  /**
   * Canvas taken from MP.main. Every screen here draws into graphics (its buffer), then calls
   * flushGraphics on this canvas to show the frame.
   */
  public static GameConfig mainCanvas;

  public static Graphics graphics;

  public static Image menuBackground;

  public static Image ballImage;

  public static Image menuLogo;

  public static Image arrowImage;

  /**
   * Half of the arrow image's height. showText clips to one half of that image at a time, the top
   * half above the scroll track and the bottom half below it.
   */
  public static int arrowHalfHeight;

  /**
   * Scroll track used by showText, in pixels. It starts at 26 and ends at 102 minus the arrow
   * half-height. scrollRange is the distance the thumb can travel. With an 8-pixel arrow the half
   * is 4, the bottom is 98 and the range is 98-26-4 = 68, so the thumb's centre moves from 30 to
   * 98.
   */
  public static int scrollTop;

  public static int scrollBottom;

  public static int scrollRange;

  /**
   * Either 0 or 1; runMenu sets it to 0 when SaveData.hasSave(true) is true. It is the first
   * PhraseTables.menuItems entry to show, and it also picks the row of BallData.menuActions and
   * BallData.menuTops, so offset 1 drops the first item.
   */
  public static int menuOffset;

  /**
   * Index into itemLabels. runMenu wraps it at both ends. After an exit request it holds 255
   * instead of an index.
   */
  public static int selectedItem;

  public static int itemCount;

  public static int centerX;

  /**
   * Action code for each visible item, taken from BallData.menuActions[menuOffset] and indexed by
   * visible position. runMenu dispatches on these codes and returns the chosen one.
   */
  public static int[] itemActions;

  /**
   * Top y of each visible item. Items are 11 pixels apart, starting at
   * BallData.menuTops[menuOffset].
   */
  public static int[] itemYs;

  public static String[] itemLabels;

  public static FrameTimer frameTimer;

  /**
   * Row of the high-score table that blinks in showHighScores; -1 means none. It is reset to -1
   * whenever that screen closes.
   */
  public static int highlightedScore = -1;

  public static Image ballsSprite;

  /**
   * Sprite row index for the left and right marker balls. randomizeBallFrame always gives both the
   * same value.
   */
  public static int[] ballFrames;

  /**
   * Left x of each marker ball. drawMenu recomputes them each draw from the selected label's
   * width.
   */
  public static int[] sliderX;

  /**
   * ballsSprite is cut as a grid 3 columns wide and 16 rows tall. These hold one cell's width and
   * height. Drawing only ever uses the first column, chosen by row.
   */
  public static int ballSpriteWidth;

  public static int ballFrameHeight;

  /**
   * Vertical offset that centres a ball cell on a menu text line. For example, a line height of 12
   * and a cell height of 8 give 2.
   */
  public static int highlightTop;

  /**
   * Parallel arrays of the six high-score rows, best first after insertScore. scoreTexts caches
   * the decimal form of scoreValues, so drawing needs no conversion.
   */
  public static String[] scoreNames;

  public static String[] scoreTexts;

  public static int[] scoreValues;

  /**
   * Set by enterName when the 0x4000 key ended it rather than the 0x2000 key. runMenu reads it to
   * decide whether a new game starts.
   */
  public static boolean nameCancelled;

  /**
   * Loading order matters. menuBackground must exist before showSplash uses it, and ballsSprite
   * must be measured before highlightTop is derived. The splash appears only when
   * MP.midlet.introShown is already true. On the first entry, runMenu shows the logos instead.
   */
  public MenuScreen() {
    mainCanvas = MP.main;
    graphics = mainCanvas.buffer;
    centerX = 64;
    menuBackground = GameView.loadImage("/menubg.png");
    menuLogo = GameView.loadImage("/menulogo.png");
    if (MP.midlet.introShown)
      mainCanvas.showSplash(menuBackground, "\u0417\u0410\u0413\u0420\u0423\u0417\u041a\u0410");
    ballImage = GameView.loadImage("/sc_ball.png");
    arrowImage = GameView.loadImage("/sc_arrow.png");
    // A shift right by one halves the height. Odd heights round down, so for a 9-pixel arrow the
    // half is 4.
    arrowHalfHeight = arrowImage.getHeight() >> 1;
    scrollTop = 26;
    scrollBottom = 102 - arrowHalfHeight;
    scrollRange = scrollBottom - scrollTop - arrowHalfHeight;
    ballFrames = new int[2];
    sliderX = new int[2];
    ballsSprite = GameView.loadImage("/ballsout.png");
    // Integer division sets the cell size. A 36x160 sheet gives 12x10 cells.
    ballSpriteWidth = ballsSprite.getWidth() / 3;
    ballFrameHeight = ballsSprite.getHeight() / 16;
    randomizeBallFrame();
    highlightTop = (GameConfig.menuFontLineHeight - ballFrameHeight) / 2;
    // One timer serves every sub-screen. Each screen calls start() on leaving, so the loop that
    // resumes does not see the time spent away as elapsed.
    frameTimer = new FrameTimer(20);
    scoreNames = new String[6];
    scoreTexts = new String[6];
    scoreValues = new int[6];
    // Needs the three score arrays allocated just above, because loadHiScores fills them in place.
    loadHiScores();
  }

  /**
   * Drops the images and the score tables so the collector can reclaim them. itemLabels,
   * itemActions and frameTimer are kept. The constructor must run again before runMenu or any
   * drawing, since those dereference the nulled fields.
   */
  public static final void releaseResources() {
    mainCanvas = null;
    graphics = null;
    menuBackground = null;
    menuLogo = null;
    ballImage = null;
    arrowImage = null;
    scoreNames = null;
    scoreTexts = null;
    scoreValues = null;
    ballFrames = null;
    sliderX = null;
    ballsSprite = null;
    System.gc();
  }

  /**
   * Picks one entry of BallData.menuBallFrames through mainCanvas.random over its length and gives
   * it to both balls. runMenu calls this on every move, so the markers change look as the
   * selection moves.
   */
  private static void randomizeBallFrame() {
    ballFrames[1] = ballFrames[0] = BallData.menuBallFrames[mainCanvas.random(BallData.menuBallFrames.length)];
  }

  /**
   * Opens the store, creating it if needed, and reads six pairs of UTF name and int score from
   * record 1. A short or unreadable record throws. The exception is swallowed and needDefaults
   * stays true, so all six rows are replaced, including any already read.
   */
  private static void loadHiScores() {
    RecordStore store = null;
    boolean needDefaults = true;
    try {
      store = RecordStore.openRecordStore("MPOOL.HiScores", true);
      if (store.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int i = 0; i < 6; i++) {
          scoreNames[i] = in.readUTF();
          scoreValues[i] = in.readInt();
          scoreTexts[i] = Integer.toString(scoreValues[i]);
        }
        needDefaults = false;
      }
    } catch (Exception exception) {
    }
    // Default rows get the shown prefix plus numbers 1 to 6, with scores 6 down to 1. Row 0 scores
    // 6 and row 5 scores 1, so any pending score above 1 makes the table.
    if (needDefaults) {
      for (int i = 0; i < 6; i++) {
        scoreNames[i] = "\u0418\u0413\u0420\u041e\u041a " + (i + 1);
        scoreValues[i] = 6 - i;
        scoreTexts[i] = Integer.toString(scoreValues[i]);
      }
    }
    // Closing is guarded on its own, so a failed open leaves store null and a failed close is
    // ignored.
    if (store != null)
      try {
        store.closeRecordStore();
      } catch (Exception exception) {
      }
  }

  /**
   * The table is written over record 1 in place, matching the read side, so a failed write keeps
   * the old table.
   */
  private static void saveHiScores() {
    RecordStore store = null;
    try {
      // The whole table is serialised before the store is opened, in the same order loadHiScores
      // reads it. An encoding failure therefore never touches the store.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);
      for (int i = 0; i < 6; i++) {
        data.writeUTF(scoreNames[i]);
        data.writeInt(scoreValues[i]);
      }
      data.flush();
      store = RecordStore.openRecordStore("MPOOL.HiScores", true);
      byte[] record = bytes.toByteArray();
      // In a store with no records, addRecord creates the first record, which the record store
      // gives id 1. Later reads and setRecord calls rely on that id.
      if (store.getNumRecords() > 0) {
        store.setRecord(1, record, 0, record.length);
      } else {
        store.addRecord(record, 0, record.length);
      }
    } catch (Exception exception) {
    }
    if (store != null)
      try {
        store.closeRecordStore();
      } catch (Exception exception) {
      }
  }

  /**
   * Each image is centred and shown for three seconds. Any exception, including a missing file or
   * an interrupted sleep, sets the index to -1 and ends the loop. Without /logo1.png nothing is
   * shown.
   */
  private static void showLogos() {
    int logoIndex = 1;
    // shows /logo1.png, /logo2.png, ... until one fails to load
    do {
      try {
        // Collection runs before and after each load, so only one logo is held at a time.
        System.gc();
        Image logo = Image.createImage("/logo" + logoIndex + ".png");
        System.gc();
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(menuBackground, 0, 0, 0);
        // Centring example: a 100x40 logo is drawn at ((128-100)/2, (128-40)/2) = (14, 44).
        graphics.drawImage(logo, (128 - logo.getWidth()) / 2, (
            128 - logo.getHeight()) / 2, 0);
        mainCanvas.flushGraphics();
        System.gc();
        logoIndex++;
        Thread.sleep(3000L);
      } catch (Exception exception) {
        logoIndex = -1;
      }
    } while (logoIndex != -1);
  }

  private static void buildMenu() {
    // Copies PhraseTables.menuItems from menuOffset to the end. For example, with 7 entries and
    // offset 1, items 1 to 6 become rows 0 to 5. BallData.menuActions[menuOffset] must have at
    // least that many codes, because it is indexed by row.
    itemCount = PhraseTables.menuItems.length - menuOffset;
    itemLabels = new String[itemCount];
    itemActions = BallData.menuActions[menuOffset];
    itemYs = new int[itemCount];
    int index = 0;
    int y = BallData.menuTops[menuOffset];
    for (int menuIndex = menuOffset; menuIndex < PhraseTables.menuItems.length; menuIndex++) {
      itemLabels[index] = PhraseTables.menuItems[menuIndex];
      itemYs[index] = y;
      y += 11;
      index++;
    }
  }

  /**
   * Stops playback, then calls GameView.update until mainCanvas.musicRequested clears, and only
   * then loads and starts the menu tune. runMenu calls this whenever that flag is set.
   */
  private static void playMenuMusic() {
    GameConfig.soundPlayer.stop();
    do {
      GameView.update();
    } while (mainCanvas.musicRequested);
    GameConfig.soundPlayer.loadMusic("/menu.mid");
    GameConfig.soundPlayer.play(0, 1, MP.sound);
  }

  private static void drawMenu() {
    graphics.setClip(0, 0, 128, 128);
    graphics.drawImage(menuBackground, 0, 0, 0);
    // The logo is centred on centerX, 5 pixels from the top. The items follow at their itemYs, and
    // only the selected item is drawn highlighted.
    graphics.drawImage(menuLogo, centerX - menuLogo.getWidth() / 2, 5, 0);
    int highlightY = 0;
    for (int i = 0; i < itemCount; i++) {
      mainCanvas.drawText(itemLabels[i], centerX, itemYs[i], 1, graphics, (i == selectedItem), true);
      if (i == selectedItem) {
        // half the label width, widened by 20% to leave room beside it
        int halfWidth = GameConfig.measureText(itemLabels[i], GameConfig.menuFont,
            "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f",
            GameConfig.menuFontWidths, 3) / 2 * 120 / 100;
        // The left ball ends where the widened label starts, and the right ball starts where it
        // ends. With centerX 64, a half-width of 30 and a 12-pixel cell, the balls sit at x 22 and
        // 94. With no items, highlightY stays 0 and the old x values are reused.
        sliderX[0] = centerX - halfWidth - ballSpriteWidth;
        sliderX[1] = centerX + halfWidth;
        highlightY = itemYs[i] + highlightTop;
      }
    }
    for (int i = 0; i < 2; i++) {
      // Clipping to one cell and shifting the whole sheet up by frame times cell height exposes a
      // single row. Frame 3 with 10-pixel cells draws the sheet 30 pixels above highlightY.
      graphics.setClip(sliderX[i], highlightY, ballSpriteWidth, ballFrameHeight);
      graphics.drawImage(ballsSprite, sliderX[i], highlightY - ballFrames[i] * ballFrameHeight, 0);
    }
    // Two soft-key captions, placed by drawAligned with true and false, are drawn over the
    // 128-pixel width.
    mainCanvas.drawAligned(graphics, "\u0412\u042b\u0411\u041e\u0420", true, 128);
    mainCanvas.drawAligned(graphics, "\u0412\u042b\u0425\u041e\u0414", false, 128);
    mainCanvas.flushGraphics();
  }

  private static void showSettings() {
    // Three on/off rows. Each value is 0 or 1 and is the index of the caption to show. The values
    // start from MP.replic, MP.aimtype and MP.sound and are written back only when the screen
    // closes.
    int[] values = new int[3];
    String[][] labels = new String[3][2];
    labels[0][0] = "\u0420\u0415\u041f\u041b\u0418\u041a\u0418: \u041d\u0415\u0422";
    labels[0][1] = "\u0420\u0415\u041f\u041b\u0418\u041a\u0418: \u0414\u0410";
    values[0] = MP.replic;
    labels[1][0] = "\u0423\u041f\u0420\u0410\u0412\u041b\u0415\u041d\u0418\u0415: \u041f\u0420\u041e\u0421\u0422\u041e\u0415";
    labels[1][1] = "\u0423\u041f\u0420\u0410\u0412\u041b\u0415\u041d\u0418\u0415: \u0422\u041e\u0427\u041d\u041e\u0415";
    values[1] = MP.aimtype;
    labels[2][0] = "\u0417\u0412\u0423\u041a: \u041d\u0415\u0422";
    labels[2][1] = "\u0417\u0412\u0423\u041a: \u0414\u0410";
    values[2] = MP.sound;
    mainCanvas.setKeysLocked(false);
    // Centres a block five small lines tall. Rows are two line heights apart. With 8-pixel lines
    // the rows sit at 44, 60 and 76.
    int rowY = (128 - 5 * GameConfig.smallFontLineHeight) / 2;
    int row = 0;
    boolean finished = false;
    int lastKeys = 0;
    frameTimer.start();
    do {
      frameTimer.beginFrame();
      int keyStates;
      // Input is handled only when the key state differs from the previous poll. Holding a key
      // moves or toggles once, not every frame.
      if ((keyStates = mainCanvas.getKeyStates()) != lastKeys) {
        if ((keyStates & GameCanvas.UP_PRESSED) != 0 && row > 0)
          row--;
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && row < 2)
          row++;
        // Left, right, fire or the 0x2000 bit flips the current row between 0 and 1. Only the
        // third row takes effect at once: MP.sound is updated and playback restarts with it, so
        // the change is heard before leaving.
        if ((keyStates & 0x2124) != 0) {
          values[row] = 1 - values[row];
          if (row == 2) {
            MP.sound = (byte)values[row];
            GameConfig.soundPlayer.play(0, 1, MP.sound);
          }
        }
        // The 0x4000 bit is the only way out of this screen.
        if ((keyStates & 0x4000) != 0)
          finished = true;
        lastKeys = keyStates;
      } 
      if (frameTimer.isDrawFrame()) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(menuBackground, 0, 0, 0);
        mainCanvas.drawText(PhraseTables.menuItems[3], centerX, 5, 1, graphics, false, true);
        for (int r = 0; r < 3; r++)
          mainCanvas.drawText(labels[r][values[r]], centerX, rowY + r * (2 * GameConfig.smallFontLineHeight), 0, graphics, (
              r == row), true);
        mainCanvas.drawAligned(graphics, "\u0412\u042b\u0411\u041e\u0420", true, 128);
        mainCanvas.drawAligned(graphics, "\u041c\u0415\u041d\u042e", false, 128);
        mainCanvas.flushGraphics();
      } 
      frameTimer.endFrame();
    } while (!finished);
    // Copies the toggles back, then saveSettings is called after the MP fields are updated, so the
    // saved values match them.
    MP.replic = (byte)values[0];
    MP.aimtype = (byte)values[1];
    MP.sound = (byte)values[2];
    GameConfig.saveSettings();
    mainCanvas.setKeysLocked(false);
    frameTimer.start();
  }

  private static void showHighScores() {
    // Centres a 60-pixel list (six rows, 10 pixels apart) in the space under the title. With a
    // 12-pixel menu line, titleY is 17 and listY is 17 + (128-17-60)/2 = 42.
    int titleY = 5 + GameConfig.menuFontLineHeight;
    int listY = titleY + (128 - titleY - 60) / 2;
    int blink = 0;
    mainCanvas.setKeysLocked(false);
    frameTimer.start();
    boolean finished = false;
    do {
      frameTimer.beginFrame();
      int keyStates;
      // Keys are read level-triggered here. The 0x4000 bit leaves and clears gameResult and
      // pendingLevel to -1, which sends runMenu to its menu instead of back into a game.
      if (((keyStates = mainCanvas.getKeyStates()) & 0x4000) != 0) {
        finished = true;
        GameConfig.gameResult = -1;
        GameConfig.pendingLevel = -1;
      }
      // The fire or 0x2000 exit works only while a game result is pending. It leaves gameResult
      // set, and runMenu then returns 0 at once.
      if (GameConfig.gameResult > -1 && (keyStates & 0x2100) != 0)
        finished = true;
      // blink counts 0 to 9 once per loop pass. The highlighted row is lit while blink/5 is even,
      // which gives five passes on and five off.
      blink = (blink + 1) % 10;
      if (frameTimer.isDrawFrame()) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(menuBackground, 0, 0, 0);
        mainCanvas.drawText(PhraseTables.menuItems[2], centerX, 5, 1, graphics, false, true);
        for (int row = 0; row < 6; row++) {
          mainCanvas.drawText(scoreNames[row], 17, listY + row * 10, 0, graphics, (
              row == highlightedScore && blink / 5 % 2 == 0), false);
          int valueWidth = GameConfig.measureText(scoreTexts[row], GameConfig.smallFont,
              "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f^",
              GameConfig.smallFontWidths, 3);
          // Scores are right-aligned to x 111. A value 15 pixels wide starts at 96.
          mainCanvas.drawText(scoreTexts[row], 111 - valueWidth, listY + row * 10, 0, graphics, (
              row == highlightedScore && blink / 5 % 2 == 0), false);
        }
        if (GameConfig.gameResult > -1)
          mainCanvas.drawAligned(graphics, "\u0418\u0413\u0420\u0410\u0422\u042c", true, 128);
        mainCanvas.drawAligned(graphics, "\u041c\u0415\u041d\u042e", false, 128);
        mainCanvas.flushGraphics();
      } 
      frameTimer.endFrame();
    } while (!finished);
    highlightedScore = -1;
    mainCanvas.setKeysLocked(false);
    frameTimer.start();
  }

  private static int insertScore() {
    int newRow = -1;
    // The pending score must beat the bottom row outright. A tie with the lowest entry is not
    // inserted, and then pendingScore is left unchanged and -1 is returned.
    if (scoreValues[5] < SaveData.pendingScore) {
      String name = (GameConfig.playerName.length() > 0) ? GameConfig.playerName : "\u0418\u0413\u0420\u041e\u041a";
      scoreValues[5] = SaveData.pendingScore;
      scoreTexts[5] = Integer.toString(SaveData.pendingScore);
      scoreNames[5] = name;
      int outer = 0;
      newRow = 5;
      // sort descending, following the row the new entry ends up in
      while (outer < 5) {
        for (int inner = outer + 1; inner < 6; inner++) {
          if (scoreValues[outer] < scoreValues[inner]) {
            if (newRow == outer) {
              newRow = inner;
            } else if (newRow == inner) {
              newRow = outer;
            }
            String tmpName = scoreNames[outer];
            scoreNames[outer] = scoreNames[inner];
            scoreNames[inner] = tmpName;
            String tmpText = scoreTexts[outer];
            scoreTexts[outer] = scoreTexts[inner];
            scoreTexts[inner] = tmpText;
            int tmpValue = scoreValues[outer];
            scoreValues[outer] = scoreValues[inner];
            scoreValues[inner] = tmpValue;
          }
        }
        outer++;
      }
      // Saving the table and zeroing the pending score happen together, so a score is inserted
      // only once.
      saveHiScores();
      SaveData.pendingScore = 0;
    }
    return newRow;
  }

  private static void showText(String title, String body, boolean withHeader) {
    // With withHeader set, a title line carrying the MIDlet-Version property is placed before the
    // body. wrapText then splits the result for a 94-pixel width.
    String header = "\u041c\u0423\u041b\u042c\u0422~\u0411\u0418\u041b\u042c\u042f\u0420\u0414~~\u0412\u0415\u0420\u0421\u0418\u042f " + MP.midlet
      .getAppProperty("MIDlet-Version");
    String[] lines = mainCanvas.wrapText(withHeader ? (header
        + "~~" + body) : body, 94);
    // Text starts below the title and one blank small line. visible is how many lines fit above a
    // 17-pixel bottom margin. With 12- and 8-pixel fonts, top is 27 and visible is (128-27-17)/8 =
    // 10.
    int top = 5 + GameConfig.menuFontLineHeight + 2 + GameConfig.smallFontLineHeight;
    int visible = (128 - top - 17) / GameConfig.smallFontLineHeight;
    int count;
    // Text shorter than a page is centred vertically instead. Four 8-pixel lines move top from 27
    // to 27 + (128-27-32)/2 = 61.
    if ((count = lines.length) < visible)
      top += (128 - top - count * GameConfig.smallFontLineHeight) / 2;
    int first = 0;
    mainCanvas.setKeysLocked(false);
    boolean done = false;
    frameTimer.start();
    do {
      frameTimer.beginFrame();
      int keyStates;
      // Scrolling is level-triggered. A held key moves one line per loop pass, and first stays
      // within 0 and count minus visible.
      if (((keyStates = mainCanvas.getKeyStates()) & GameCanvas.UP_PRESSED) != 0 && first > 0)
        first--;
      if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && first + visible < count)
        first++;
      // Fire or the 0x4000 bit closes the screen.
      if ((keyStates & 0x4100) != 0)
        done = true;
      if (frameTimer.isDrawFrame()) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(menuBackground, 0, 0, 0);
        mainCanvas.drawText(title, centerX, 5, 1, graphics, false, true);
        int shown = (count < visible) ? count : visible;
        for (int i = 0; i < shown; i++)
          mainCanvas.drawText(lines[i + first], centerX, top + i * GameConfig.smallFontLineHeight, 0, graphics, false, true);
        if (count > visible) {
          // Maps first onto the track. The first line puts the thumb at the top of the track, and
          // the last page puts it scrollRange lower. The divisor is at least 1 because this runs
          // only when count is greater than visible.
          int thumbY = scrollTop + arrowHalfHeight + scrollRange * first / (count - visible);
          int arrowWidth = arrowImage.getWidth();
          // Each arrow half appears only when scrolling that way is possible.
          if (first > 0) {
            graphics.setClip(121, scrollTop, arrowWidth, arrowHalfHeight);
            graphics.drawImage(arrowImage, 121, scrollTop, 0);
          } 
          if (first + visible < count) {
            graphics.setClip(121, scrollBottom, arrowWidth, arrowHalfHeight);
            graphics.drawImage(arrowImage, 121, scrollBottom - arrowHalfHeight, 0);
          } 
          graphics.setClip(0, 0, 128, 128);
          graphics.drawImage(ballImage, 121, thumbY - ballImage.getHeight() / 2, 0);
        } 
        mainCanvas.drawAligned(graphics, "\u041c\u0415\u041d\u042e", false, 128);
        mainCanvas.flushGraphics();
      } 
      frameTimer.endFrame();
    } while (!done);
    mainCanvas.setKeysLocked(false);
    frameTimer.start();
  }

  private static String enterName(String initial) {
    nameCancelled = false;
    // The name buffer holds six characters, padded with spaces. Trimming when shown or returned
    // removes the padding.
    char[] chars = new char[6];
    for (int k = 0; k < 6; k++)
      chars[k] = (k < initial.length()) ? initial.charAt(k) : ' ';
    // '^' is the delete key
    String alphabet = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f0123456789^";
    int alphabetLength = alphabet.length();
    // The alphabet is laid out six per row, rounding up. With 42 characters that is 7 rows, and
    // rowHeight spreads them over 85 minus a line height: (85-8)/7 = 11.
    int rows = alphabetLength / 6 + ((alphabetLength % 6 > 0) ? 1 : 0);
    int rowHeight = (85 - GameConfig.smallFontLineHeight) / rows;
    int cursor = 0;
    int nameLength = initial.length();
    boolean done = false;
    mainCanvas.setKeysLocked(false);
    int blinkTick = 0;
    do {
      String text = String.valueOf(chars, 0, chars.length).trim();
      // Places the cursor just right of the centred name. A 20-pixel name puts it at 64+1+10 = 75.
      int cursorX = centerX + 1 + GameConfig.measureText(text, GameConfig.smallFont,
          "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f^",
          GameConfig.smallFontWidths, 3) / 2;
      int keyStates;
      // redraw with a blinking cursor until a key is pressed
      do {
        blinkTick = (blinkTick + 1) % 10;
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(menuBackground, 0, 0, 0);
        mainCanvas.drawText("\u0412\u0410\u0428\u0415 \u0418\u041c\u042f", centerX, 5, 1, graphics, true, true);
        mainCanvas.drawText(text, centerX, 21, 0, graphics, false, true);
        // The cursor is hidden once six characters are entered, because no more can be added.
        if (blinkTick / 5 % 2 == 0 && nameLength < 6)
          mainCanvas.drawText("_", cursorX, 21, 0, graphics, false, false);
        for (int slot = 0; slot < alphabetLength; slot++) {
          // Grid position: slot 8 is column 2 and row 1, so it is drawn at x 11+2*21 = 53 and y 37
          // + rowHeight.
          int slotX = 11 + slot % 6 * 21;
          int slotY = 37 + slot / 6 * rowHeight;
          if (slot == cursor) {
            // The box width is the glyph's width from smallFontWidths (found by the glyph's
            // position in the font string) plus 4. The four lines leave the corners open.
            int glyphWidth = 4 + GameConfig.smallFontWidths["ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f^"
                .indexOf(alphabet.charAt(slot))];
            int glyphX = 1 + slotX - glyphWidth / 2;
            int lineY = slotY - 2;
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(16711422);
            graphics.drawLine(glyphX + 1, lineY, glyphX + glyphWidth - 2, lineY);
            graphics.drawLine(glyphX + 1, lineY + GameConfig.smallFontLineHeight + 3, glyphX + glyphWidth - 2, lineY + GameConfig.smallFontLineHeight + 3);
            graphics.drawLine(glyphX, lineY + 1, glyphX, lineY + GameConfig.smallFontLineHeight + 2);
            graphics.drawLine(glyphX + glyphWidth - 1, lineY + 1, glyphX + glyphWidth - 1, lineY + GameConfig.smallFontLineHeight + 2);
          } 
          mainCanvas.drawText(alphabet.substring(slot, slot + 1), slotX, slotY, 0, graphics, (slot == cursor), true);
        } 
        // The accept caption appears only when the name is not empty, which matches the rule for
        // accepting below.
        if (nameLength > 0)
          mainCanvas.drawAligned(graphics, "\u0414\u0410\u041b\u0415\u0415", true, 128);
        mainCanvas.drawAligned(graphics, "\u041c\u0415\u041d\u042e", false, 128);
        mainCanvas.flushGraphics();
        keyStates = mainCanvas.getKeyStates();
        GameView.update();
      } while (keyStates == 0);
      // Right and left move by one slot. Up and down move a whole row of six, but only if the
      // target slot exists.
      if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0 && cursor < alphabetLength - 1)
        cursor++;
      if ((keyStates & GameCanvas.LEFT_PRESSED) != 0 && cursor > 0)
        cursor--;
      if ((keyStates & GameCanvas.UP_PRESSED) != 0 && cursor - 6 > -1)
        cursor -= 6;
      if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && cursor + 6 < alphabetLength)
        cursor += 6;
      if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
        // Fire on '^' removes the last character. Fire on any other slot appends it while fewer
        // than six are entered.
        if (alphabet.charAt(cursor) == '^') {
          if (nameLength > 0)
            chars[--nameLength] = ' ';
        } else if (nameLength < 6) {
          chars[nameLength] = alphabet.charAt(cursor);
          nameLength++;
        }
      }
      // The 0x2000 bit accepts only a name that is not empty. The 0x4000 bit always ends entry and
      // marks it cancelled.
      if ((keyStates & 0x2000) != 0 && nameLength > 0)
        done = true;
      if ((keyStates & 0x4000) != 0) {
        done = true;
        nameCancelled = true;
      }
      mainCanvas.setKeysLocked(false);
    } while (!done);
    return String.valueOf(chars, 0, chars.length).trim();
  }

  private static void showCredits() {
    Image theEnd = GameView.loadImage("/theend.png");
    // The image is centred vertically. Its top and bottom edges bound the band where credit lines
    // may appear.
    int imageY = (128 - theEnd.getHeight()) / 2;
    int bottom = 128 - imageY;
    // shortCount is the number of lines in the opening part, which the full credits text begins
    // with. It is used to centre that part while it blinks.
    int shortCount = (mainCanvas.wrapText("\u041f\u041e\u0417\u0414\u0420\u0410\u0412\u041b\u042f\u0415\u041c!~\u0412\u042b \u041f\u041e\u0411\u0415\u0414\u0418\u041b\u0418 \u0412\u0421\u0415\u0425!",
        102)).length;
    String[] credits;
    int creditCount = (credits = mainCanvas.wrapText("\u041f\u041e\u0417\u0414\u0420\u0410\u0412\u041b\u042f\u0415\u041c!~\u0412\u042b \u041f\u041e\u0411\u0415\u0414\u0418\u041b\u0418 \u0412\u0421\u0415\u0425!~~~~~~~~~~\u0412 \u0420\u041e\u041b\u042f\u0425:~~\u041a\u0410\u0420\u041b\u0421\u041e\u041d~\u041f\u041e\u0427\u0422\u0410\u041b\u042c\u041e\u041d \u041f\u0415\u0427\u041a\u0418\u041d~\u041a\u041e\u0422 \u0411\u0423\u0411\u041b\u042c\u0413\u0423\u041c~\u041f\u041e\u041f\u0423\u0413\u0410\u0419 \u041a\u0415\u0428\u0410~\u0412\u0418\u041d\u041d\u0418 \u041f\u0423\u0425~\u0412\u041e\u0412\u041a\u0410 \u0421 \u0422\u0420\u0418\u0414\u0415\u0421\u042f\u0422\u041e\u0413\u041e \u0426\u0410\u0420\u0421\u0422\u0412\u0410~\u041f\u042f\u0422\u0410\u0427\u041e\u041a~~SAMPLE PUBLISHER~(\u0421) 2007~~\u041f\u0420\u041e\u0414\u042e\u0421\u0421\u0415\u0420:~\u041f\u0415\u0422\u0420\u041e\u0412 \u041e\u041b\u0415\u0413~~\u0422\u0415\u0425\u041d\u0418\u0427\u0415\u0421\u041a\u0410\u042f \u041f\u041e\u0414\u0414\u0415\u0420\u0416\u041a\u0410:~\u041f\u0410\u0412\u0415\u041b \u0421\u0418\u0414\u041e\u0420\u041e\u0412~~DEMO GAMES~(\u0421) 2007~~\u0418\u0413\u0420\u041e\u0412\u041e\u0419 \u0414\u0418\u0417\u0410\u0419\u041d:~\u041e\u0420\u041b\u041e\u0412 \u0414\u0415\u041d\u0418\u0421~\u0417\u0410\u0419\u0426\u0415\u0412 \u0418\u0413\u041e\u0420\u042c~~\u041f\u0420\u041e\u0413\u0420\u0410\u041c\u041c\u0418\u0421\u0422:~\u041b\u0415\u0411\u0415\u0414\u0415\u0412 \u0410\u041d\u0422\u041e\u041d~~\u0425\u0423\u0414\u041e\u0416\u041d\u0418\u041a:~\u0413\u0420\u041e\u041c\u041e\u0412\u0410 \u041d\u0418\u041d\u0410~~\u041c\u0423\u0417\u042b\u041a\u0410:~NORTH WAVE~~~~~~~~\u041a\u041e\u041d\u0415\u0426",
        102)).length;
    int scrollY = (128 - shortCount * GameConfig.smallFontLineHeight) / 2;
    // The end position puts the last credit line at the vertical centre. With 8-pixel lines and 40
    // lines it is 60 - 39*8 = -252.
    int stopY = (128 - GameConfig.smallFontLineHeight) / 2 - (creditCount - 1) * GameConfig.smallFontLineHeight;
    int pauseFrames = 80;
    int holdFrames = 0;
    boolean exit = false;
    mainCanvas.setKeysLocked(false);
    frameTimer.start();
    boolean visible = false;
    do {
      frameTimer.beginFrame();
      int keyStates;
      // Fire or the 0x2000 bit skips the credits at any point.
      if (((keyStates = mainCanvas.getKeyStates()) & 0x2100) != 0)
        exit = true;
      // Three phases, one step per loop pass. First 80 passes with the text blinking every five.
      // Then a one-pixel scroll until stopY. Then 120 passes holding still before leaving on its
      // own.
      if (holdFrames > 0) {
        if (--holdFrames < 1)
          exit = true;
      } else if (pauseFrames > 0) {
        pauseFrames--;
        visible = (pauseFrames / 5 % 2 == 0);
      } else {
        visible = false;
        if (scrollY > stopY) {
          scrollY--;
        } else {
          holdFrames = 120;
        }
      }
      // Nothing is drawn once exit is set, so the last frame is not repainted.
      if (frameTimer.isDrawFrame() && !exit) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(theEnd, 0, imageY, 0);
        int lineYpos = scrollY;
        for (int line = 0; line < creditCount; line++) {
          // Only lines that overlap the image band are drawn. The two black strips drawn
          // afterwards cover anything that spilled above or below it.
          if (lineYpos > imageY - GameConfig.smallFontLineHeight && lineYpos < bottom)
            mainCanvas.drawText(credits[line], centerX, lineYpos, 0, graphics, visible, true);
          lineYpos += GameConfig.smallFontLineHeight;
        }
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, imageY);
        graphics.fillRect(0, bottom, 128, imageY);
        mainCanvas.flushGraphics();
      } 
      frameTimer.endFrame();
    } while (!exit);
    System.gc();
    mainCanvas.setKeysLocked(false);
  }

  public static final int runMenu() {
    // The sound prompt appears only before the intro has been shown, that is, on the first entry.
    if (!MP.midlet.introShown)
      MP.sound = (byte)(GameConfig.askYesNo("\u0412\u041a\u041b\u042e\u0427\u0418\u0422\u042c \u0417\u0412\u0423\u041a?", menuBackground) ? 1 : 0);
    // The end credits, shown once after the last opponent is beaten.
    if (GameConfig.creditsPending) {
      GameConfig.soundPlayer.loadMusic("/menu.mid");
      GameConfig.soundPlayer.play(0, 1, MP.sound);
      showCredits();
      GameConfig.creditsPending = false;
    }
    // Decides whether the first menu entry is shown, according to SaveData.hasSave(true).
    if (SaveData.hasSave(true)) {
      menuOffset = 0;
    } else {
      menuOffset = 1;
    } 
    // The logos play once; introShown then makes later entries show the splash in the constructor
    // instead.
    if (!MP.midlet.introShown) {
      showLogos();
      MP.midlet.introShown = true;
    }
    // Inserts any pending score before buildMenu. If it made the table, the score screen is shown
    // with that row blinking.
    highlightedScore = insertScore();
    buildMenu();
    selectedItem = 0;
    boolean done = false;
    int lastKeys = 0;
    if (highlightedScore > -1) {
      GameConfig.soundPlayer.loadMusic("/zavershenie_partii.mid");
      GameConfig.soundPlayer.play(0, 1, MP.sound);
      showHighScores();
      highlightedScore = -1;
    } 
    // A game result still above -1 returns 0 without showing the menu. Leaving the score screen
    // with the 0x4000 bit clears it, and that key then leads into the menu.
    if (GameConfig.gameResult > -1) {
      GameConfig.soundPlayer.pause();
      mainCanvas.showSplash(menuBackground, "\u0417\u0410\u0413\u0420\u0423\u0417\u041a\u0410");
      return 0;
    } 
    GameConfig.soundPlayer.loadMusic("/menu.mid");
    GameConfig.soundPlayer.play(0, 1, MP.sound);
    // A key still held from the screen before, such as МЕНЮ on the opponent choice, must not act
    // on the menu as well.
    mainCanvas.setKeysLocked(false);
    frameTimer.start();
    do {
      frameTimer.beginFrame();
      int keyStates = mainCanvas.getKeyStates();
      // Input is handled when the keys change or when repeatPending or inputPending is set on
      // mainCanvas.
      if (lastKeys != keyStates || mainCanvas.repeatPending || mainCanvas.inputPending) {
        // Moving wraps around. With six items, going up from 0 gives -1 + 6 = 5, and going down
        // from 5 gives 0.
        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
          randomizeBallFrame();
          selectedItem--;
          if (selectedItem < 0)
            selectedItem += itemCount;
        } 
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
          randomizeBallFrame();
          selectedItem++;
          if (selectedItem >= itemCount)
            selectedItem -= itemCount;
        } 
        // Fire or the 0x2000 bit runs the selected item. Codes 0 and 1 start play, 2 opens scores,
        // 3 opens settings, 5 opens the header text and 4 opens the text without a header.
        if ((keyStates & 0x2100) != 0)
          if (itemActions[selectedItem] == 1 || itemActions[selectedItem] == 0) {
            // The prompt short-circuits. Code 0 never asks, and code 1 asks only when a save
            // exists, since starting over would replace it.
            if (itemActions[selectedItem] == 0 || !SaveData.hasSave(true) || GameConfig.askYesNo("\u0422\u0415\u041a\u0423\u0429\u0410\u042f \u0418\u0413\u0420\u0410 \u0411\u0423\u0414\u0415\u0422 \u041f\u041e\u0422\u0415\u0420\u042f\u041d\u0410. \u041d\u0410\u0427\u0410\u0422\u042c \u041d\u041e\u0412\u0423\u042e \u0418\u0413\u0420\u0423?", menuBackground)) {
              GameConfig.soundPlayer.pause();
              if (itemActions[selectedItem] == 1) {
                // Code 1 also needs a name. Cancelling keeps the menu open and restarts its music,
                // which was paused just above.
                String name = enterName(GameConfig.playerName);
                if (!nameCancelled) {
                  GameConfig.playerName = name;
                  GameConfig.saveSettings();
                  done = true;
                } else {
                  GameConfig.soundPlayer.loadMusic("/menu.mid");
                  GameConfig.soundPlayer.play(0, 1, MP.sound);
                } 
              } else {
                done = true;
              } 
            } 
          } else if (itemActions[selectedItem] == 2) {
            showHighScores();
          } else if (itemActions[selectedItem] == 3) {
            showSettings();
          } else if (itemActions[selectedItem] == 5) {
            showText(PhraseTables.menuItems[5],
                "\u0418\u0417\u0414\u0410\u0422\u0415\u041b\u042c~SAMPLE PUBLISHER.~~ALL RIGHTS RESERVED.~~\u0422\u0415\u0425\u041d\u0418\u0427\u0415\u0421\u041a\u0410\u042f \u041f\u041e\u0414\u0414\u0415\u0420\u0416\u041a\u0410~SUPPORT@PUBLISHER.EXAMPLE~~\u041f\u0420\u041e\u0414\u042e\u0421\u0415\u0420~\u041f\u0415\u0422\u0420\u041e\u0412 \u041e\u041b\u0415\u0413~~QA~\u0421\u0418\u0414\u041e\u0420\u041e\u0412 \u041f\u0410\u0412\u0415\u041b~~\u0420\u0410\u0417\u0420\u0410\u0411\u041e\u0422\u0427\u0418\u041a~DEMO GAMES~(\u0421)2007~ALL RIGHTS RESERVED.~DEMOGAMES.EXAMPLE~~\u0414\u0418\u0417\u0410\u0419\u041d~\u041e\u0420\u041b\u041e\u0412 \u0414\u0415\u041d\u0418\u0421~\u0417\u0410\u0419\u0426\u0415\u0412 \u0418\u0413\u041e\u0420\u042c~~\u0425\u0423\u0414\u041e\u0416\u041d\u0418\u041a~\u0413\u0420\u041e\u041c\u041e\u0412\u0410 \u041d\u0418\u041d\u0410~~\u041f\u0420\u041e\u0413\u0420\u0410\u041c\u041c\u0418\u0421\u0422~\u041b\u0415\u0411\u0415\u0414\u0415\u0412 \u0410\u041d\u0422\u041e\u041d~~\u041c\u0423\u0417\u042b\u041a\u0410~NORTH WAVE",
                true);
          } else if (itemActions[selectedItem] == 4) {
            showText(PhraseTables.menuItems[4],
                "\u0423\u041f\u0420\u0410\u0412\u041b\u0415\u041d\u0418\u0415:~~4,6-\u041f\u041e\u0412\u041e\u0420\u041e\u0422 \u041a\u0418\u042f~5 - \u0423\u0414\u0410\u0420~\u041f\u0420\u0410\u0412\u042b\u0419 \u0421\u041e\u0424\u0422\u041a\u0415\u0419-\u041c\u0415\u041d\u042e \u041f\u0410\u0423\u0417\u042b~~ \u041f\u0420\u0410\u0412\u0418\u041b\u0410:~~\u0418\u0413\u0420\u0410 \u0412\u0415\u0414\u0415\u0422\u0421\u042f \u0414\u041e \u0414\u0412\u0423\u0425 \u0412\u042b\u0418\u0413\u0420\u0410\u041d\u041d\u042b\u0425 \u0418\u041b\u0418 \u041f\u0420\u041e\u0418\u0413\u0420\u0410\u041d\u041d\u042b\u0425 \u041f\u0410\u0420\u0422\u0418\u0419.~~\u0412 \u0421\u041b\u0423\u0427\u0410\u0415 \u041f\u041e\u0411\u0415\u0414\u042b, \u0418\u0413\u0420\u041e\u041a\u0423 \u041f\u0420\u0415\u0414\u041e\u0421\u0422\u0410\u0412\u041b\u042f\u0415\u0422\u0421\u042f \u0412\u041e\u0417\u041c\u041e\u0416\u041d\u041e\u0421\u0422\u042c \u0421\u042b\u0413\u0420\u0410\u0422\u042c \u0421 \u041d\u041e\u0412\u042b\u041c \u041c\u0423\u041b\u042c\u0422\u041f\u0415\u0420\u0421\u041e\u041d\u0410\u0416\u0415\u041c.~~\u0418\u0413\u0420\u041e\u041a \u041f\u0415\u0420\u0412\u042b\u041c \u0414\u041e\u041b\u0416\u0415\u041d \u0417\u0410\u0411\u0418\u0422\u042c \u0427\u0415\u0420\u041d\u042b\u0419 \u0428\u0410\u0420. \u0414\u041b\u042f \u042d\u0422\u041e\u0413\u041e \u0415\u041c\u0423 \u0421\u041b\u0415\u0414\u0423\u0415\u0422 \u0421\u041d\u0410\u0427\u0410\u041b\u0410 \u0417\u0410\u0411\u0418\u0422\u042c \u0412\u0421\u0415 \u0428\u0410\u0420\u042b \u0421\u0412\u041e\u0415\u0419 \u0413\u0420\u0423\u041f\u041f\u042b.~~\u041e\u0414\u0418\u041d \u0418\u0417 \u0418\u0413\u0420\u041e\u041a\u041e\u0412 \u0414\u041e\u041b\u0416\u0415\u041d \u0417\u0410\u0411\u0418\u0422\u042c \u0428\u0410\u0420\u042b \u0413\u0420\u0423\u041f\u041f\u042b \u0421\u041f\u041b\u041e\u0428\u041d\u041e\u0413\u041e \u0426\u0412\u0415\u0422\u0410, \u0410 \u0414\u0420\u0423\u0413\u041e\u0419 - \u041f\u041e\u041b\u041e\u0421\u0410\u0422\u042b\u0415.~~\u0418\u0413\u0420\u041e\u041a, \u041a\u041e\u0422\u041e\u0420\u042b\u0419 \u0417\u0410\u0411\u042c\u0415\u0422 \u0428\u0410\u0420\u042b \u041a\u0410\u041a\u041e\u0419-\u041b\u0418\u0411\u041e \u0413\u0420\u0423\u041f\u041f\u042b, \u0410 \u0417\u0410\u0422\u0415\u041c \u041f\u0420\u0410\u0412\u0418\u041b\u042c\u041d\u042b\u041c \u0423\u0414\u0410\u0420\u041e\u041c \u0417\u0410\u0411\u042c\u0415\u0422 \u0427\u0415\u0420\u041d\u042b\u0419 \u0428\u0410\u0420, \u041f\u041e\u0411\u0415\u0416\u0414\u0410\u0415\u0422 \u0412 \u041f\u0410\u0420\u0422\u0418\u0418.~~\u0418\u0413\u0420\u0410 \u041d\u0410\u0427\u0418\u041d\u0410\u0415\u0422\u0421\u042f \u0421 \u0423\u0421\u0422\u0410\u041d\u041e\u0412\u041a\u0418 \u0411\u0418\u0422\u041a\u0410 (\u0411\u0415\u041b\u042b\u0419 \u0428\u0410\u0420) \u0412 \u041d\u0418\u0416\u041d\u0415\u0419 \u0427\u0410\u0421\u0422\u0418 \u0421\u0422\u041e\u041b\u0410. \u0417\u0410\u0422\u0415\u041c \u041f\u0420\u041e\u0418\u0421\u0425\u041e\u0414\u0418\u0422 \u0420\u0410\u0417\u0411\u0418\u0422\u0418\u0415 \u041f\u0418\u0420\u0410\u041c\u0418\u0414\u042b \u0428\u0410\u0420\u041e\u0412.~~\u0413\u0420\u0423\u041f\u041f\u0410 \u0428\u0410\u0420\u041e\u0412, \u041a\u041e\u0422\u041e\u0420\u042b\u0415 \u0414\u041e\u041b\u0416\u0415\u041d \u0417\u0410\u0411\u0418\u0412\u0410\u0422\u042c \u0418\u0413\u0420\u041e\u041a, \u041e\u041f\u0420\u0415\u0414\u0415\u041b\u042f\u0415\u0422\u0421\u042f \u0420\u0410\u0421\u0426\u0412\u0415\u0422\u041a\u041e\u0419 \u041f\u0415\u0420\u0412\u041e\u0413\u041e \u0417\u0410\u0411\u0418\u0422\u041e\u0413\u041e \u0428\u0410\u0420\u0410.~~\u041f\u0420\u0418 \u0412\u042b\u041f\u041e\u041b\u041d\u0415\u041d\u0418\u0418 \u041b\u042e\u0411\u041e\u0413\u041e \u0423\u0414\u0410\u0420\u0410 \u0411\u0418\u0422\u041e\u041a \u0414\u041e\u041b\u0416\u0415\u041d \u0412\u041d\u0410\u0427\u0410\u041b\u0415 \u041a\u041e\u0421\u041d\u0423\u0422\u042c\u0421\u042f \u0428\u0410\u0420\u0410 \u0421\u0412\u041e\u0415\u0419 \u0413\u0420\u0423\u041f\u041f\u042b (\u041b\u0415\u0413\u0410\u041b\u042c\u041d\u041e\u0413\u041e \u0428\u0410\u0420\u0410), \u0410 \u0417\u0410\u0422\u0415\u041c \u0412 \u041b\u0423\u0417\u0423 \u0414\u041e\u041b\u0416\u0415\u041d \u0423\u041f\u0410\u0421\u0422\u042c \u041a\u0410\u041a\u041e\u0419-\u041b\u0418\u0411\u041e \u041f\u0420\u0418\u0426\u0415\u041b\u042c\u041d\u042b\u0419 \u0428\u0410\u0420.~~\u0412 \u0421\u041b\u0423\u0427\u0410\u0415, \u0415\u0421\u041b\u0418 \u0418\u0413\u0420\u041e\u041a \u041f\u0420\u041e\u041c\u0410\u0425\u041d\u0423\u041b\u0421\u042f \u041f\u041e \u0428\u0410\u0420\u0423, \u041f\u0415\u0420\u0412\u042b\u041c \u0423\u0414\u0410\u0420\u0418\u041b \u0428\u0410\u0420 \u0427\u0423\u0416\u041e\u0419 \u0413\u0420\u0423\u041f\u041f\u042b, \u0417\u0410\u0411\u0418\u041b \u0411\u0415\u041b\u042b\u0419 \u0418\u041b\u0418 \u0427\u0423\u0416\u041e\u0419 \u0428\u0410\u0420, \u0422\u041e \u0425\u041e\u0414 \u041f\u0415\u0420\u0415\u0425\u041e\u0414\u0418\u0422 \u041a \u041e\u041f\u041f\u041e\u041d\u0415\u041d\u0422\u0423.~~\u0412 \u0421\u041b\u0423\u0427\u0410\u0415, \u0415\u0421\u041b\u0418 \u0411\u0415\u041b\u042b\u0419 \u0428\u0410\u0420 \u0417\u0410\u0411\u0418\u0422, \u0422\u041e \u0425\u041e\u0414 \u041f\u0415\u0420\u0415\u0425\u041e\u0414\u0418\u0422 \u041a \u0421\u041e\u041f\u0415\u0420\u041d\u0418\u041a\u0423 \u0418 \u0411\u0415\u041b\u042b\u0419 \u0428\u0410\u0420 \u0423\u0421\u0422\u0410\u041d\u0410\u0412\u041b\u0418\u0412\u0410\u0415\u0422\u0421\u042f \u041d\u0410 \u0421\u0422\u041e\u041b\u0415 \u0412 \u041b\u042e\u0411\u041e\u041c \u041c\u0415\u0421\u0422\u0415 \u041d\u0418\u0416\u0415 \u041b\u0418\u041d\u0418\u0418.~~\u0415\u0421\u041b\u0418 \u0427\u0415\u0420\u041d\u042b\u0419 \u0428\u0410\u0420 \u0411\u042b\u041b \u0417\u0410\u0411\u0418\u0422 \u041e\u0414\u041d\u0418\u041c \u0418\u0417 \u0418\u0413\u0420\u0410\u042e\u0429\u0418\u0425 \u041f\u0420\u0415\u0416\u0414\u0415\u0412\u0420\u0415\u041c\u0415\u041d\u041d\u041e, \u0422\u041e \u041f\u0410\u0420\u0422\u0418\u042f \u0421\u0427\u0418\u0422\u0410\u0415\u0422\u0421\u042f \u0410\u0412\u0422\u041e\u041c\u0410\u0422\u0418\u0427\u0415\u0421\u041a\u0418 \u0412\u042b\u0418\u0413\u0420\u0410\u041d\u041d\u041e\u0419 \u0415\u0413\u041e \u041e\u041f\u041f\u041e\u041d\u0415\u041d\u0422\u041e\u041c.~~\u0417\u0410 \u041a\u0410\u0416\u0414\u042b\u0415 \u0423\u0414\u0410\u0427\u041d\u042b\u0415 \u0418 \u041d\u0415\u0423\u0414\u0410\u0427\u041d\u042b\u0415 \u0423\u0414\u0410\u0420\u042b \u0418\u0413\u0420\u041e\u041a \u041f\u041e\u041b\u0423\u0427\u0410\u0415\u0422 \u041e\u0427\u041a\u0418.~~\u0420\u0415\u0417\u0423\u041b\u042c\u0422\u0410\u0422\u042b \u0418\u0413\u0420 \u0421\u041e\u0425\u0420\u0410\u041d\u042f\u042e\u0422\u0421\u042f \u0412 \u0422\u0410\u0411\u041b\u0418\u0426\u0415 \u0420\u0415\u041a\u041e\u0420\u0414\u041e\u0412.~",
                false);
          }  
        // 255 marks the exit request
        if ((keyStates & 0x4000) != 0 && 
          GameConfig.askYesNo("\u0412\u042b\u0419\u0422\u0418 \u0418\u0417 \u0418\u0413\u0420\u042b?", menuBackground)) {
          done = true;
          selectedItem = 255;
        } 
        lastKeys = keyStates;
      } 
      // A music request from the canvas is served inside the loop, between input and drawing.
      if (mainCanvas.musicRequested)
        playMenuMusic();
      // Skipping the draw once done is set means the menu is not repainted after a choice has
      // ended the loop.
      if (frameTimer.isDrawFrame() &&
        !done)
        drawMenu();
      frameTimer.endFrame();
    } while (!done);
    GameConfig.soundPlayer.pause();
    // Testing 255 first keeps itemActions from being indexed with the exit marker, which would be
    // out of range.
    if (selectedItem != 255 && (itemActions[selectedItem] == 1 || itemActions[selectedItem] == 0))
      mainCanvas.showSplash(menuBackground, "\u0417\u0410\u0413\u0420\u0423\u0417\u041a\u0410");
    // An exit request returns 6. Any other choice returns its action code.
    if (selectedItem == 255)
      return 6;
    return itemActions[selectedItem];
  }
}
