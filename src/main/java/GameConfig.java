/*
 * Sets up and runs the game's screens and draws its bitmap text. The constructor calls initView
 * and then loadResources, which sets defaults and overwrites them from saved settings when a store
 * exists. It also loads two font strips with their per-glyph widths and starts the sound player
 * and background loader. run is the body of the thread MP starts: each pass shows MenuScreen, may
 * run CharacterSelect, then plays a SaveData match, until exitRequested is set. After that,
 * settings are saved, resources freed and the MIDlet destroyed. drawText, measureText and wrapText
 * share the font fields, and askYesNo builds a blocking dialog from them.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameConfig extends GameView implements Runnable {
    /**
     * Seven entries each, paired by index with scores. loadSettings and saveSettings read and
     * write them in the same interleaved order.
     */
    public static boolean[] unlocked;
    public static int[] scores;
    public static String playerName;
    public static boolean exitRequested;
    public static boolean loaded = false;
    public static Image smallFont;
    /**
     * Level to start without a menu choice. run plays it when it is above -1, and -1 means none.
     */
    public static int pendingLevel = -1;
    /**
     * One width per glyph of the small-font set, in the order of BallData's character string.
     * smallFontOffsets holds each glyph's x position in the strip.
     */
    public static int[] smallFontWidths;
    public static int[] smallFontOffsets;
    public static int smallFontLineHeight;
    public static Image menuFont;
    public static int[] menuFontWidths;
    public static int[] menuFontOffsets;
    public static int menuFontLineHeight;
    public static BackgroundLoader loaderThread;
    public static SoundPlayer soundPlayer;
    // The finished match's result, 1 won and 0 lost, and -1 while none waits for the menu.
    public static int gameResult = -1;
    // Set when the last opponent is beaten, so the menu shows the end credits once.
    public static boolean creditsPending = false;

    public GameConfig() {
        initView();
        loadResources();
    }

    private void loadResources() {
        exitRequested = false;
        // Allocated before loadSettings, which writes into these arrays.
        unlocked = new boolean[7];
        scores = new int[7];
        pendingLevel = -1;
        for (int i = 0; i < 7; i++) {
            unlocked[0] = false;
            scores[0] = 0;
        }
        // Defaults kept when no saved settings exist. If reading stops partway, the fields read
        // before the failure keep their loaded values and the rest keep these.
        playerName = "ИГРОК";
        MP.replic = 1;
        MP.aimtype = 0;
        loadSettings();
        smallFont = loadImage("/small_font.png");
        // The strip has two rows of glyphs, plain above highlighted. One line is therefore half
        // the image height, and drawText shifts up by that much to draw a highlighted glyph.
        smallFontLineHeight = smallFont.getHeight() / 2;
        InputStream smallWidthStream = getClass().getResourceAsStream("/f2");
        smallFontWidths = new int[BallData.charsetLength];
        smallFontOffsets = new int[BallData.charsetLength];
        // Offsets are running sums of widths: widths 5, 4, 6 give offsets 0, 5, 9. Any exception
        // stops the loop and leaves the remaining entries at zero.
        int offset = 0;
        try {
            for (int index = 0; index < BallData.charsetLength; index++) {
                smallFontWidths[index] = smallWidthStream.read();
                smallFontOffsets[index] = offset;
                offset += smallFontWidths[index];
            }
        } catch (Exception e) {
        }
        try {
            smallWidthStream.close();
        } catch (Exception e) {
        }
        System.gc();
        menuFont = loadImage("/menu_font.png");
        menuFontLineHeight = menuFont.getHeight() / 2;
        InputStream menuWidthStream = getClass().getResourceAsStream("/f1");
        // The menu font covers only the Cyrillic letters, so its arrays are shorter than the small
        // font's.
        menuFontWidths = new int[BallData.cyrillicLength];
        menuFontOffsets = new int[BallData.cyrillicLength];
        offset = 0;
        try {
            for (int index = 0; index < BallData.cyrillicLength; index++) {
                menuFontWidths[index] = menuWidthStream.read();
                menuFontOffsets[index] = offset;
                offset += menuFontWidths[index];
            }
        } catch (Exception e) {
        }
        try {
            menuWidthStream.close();
        } catch (Exception e) {
        }
        System.gc();
        soundPlayer = new SoundPlayer();
        loaderThread = new BackgroundLoader();
        // The loader thread runs until releaseResources cancels it.
        loaderThread.start();
        System.gc();
    }

    private void releaseResources() {
        // Settings are saved first because saveSettings reads unlocked, scores and playerName.
        // Nulling the arrays before this would make it throw inside its own catch and write
        // nothing.
        saveSettings();
        unlocked = null;
        scores = null;
        smallFont = null;
        smallFontWidths = null;
        smallFontOffsets = null;
        menuFont = null;
        menuFontWidths = null;
        menuFontOffsets = null;
        loaderThread.cancel();
        loaderThread = null;
        System.gc();
    }

    /**
     * The record layout must match saveSettings: a replic byte, an aimtype byte, then seven pairs
     * of an unlocked boolean and a scores int, then the name in UTF.
     */
    private static void loadSettings() {
        if (RecordStoreUtil.hasStore("MPOOL.Settings")) {
            DataInputStream stream = new DataInputStream(RecordStoreUtil.readStore("MPOOL.Settings"));
            try {
                MP.replic = stream.readByte();
                MP.aimtype = stream.readByte();
                for (int i = 0; i < 7; i++) {
                    unlocked[i] = stream.readBoolean();
                    scores[i] = stream.readInt();
                }
                playerName = stream.readUTF();
            } catch (Exception e) {
            }
        }
    }

    public static void saveSettings() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        try {
            dataStream.writeByte(MP.replic);
            dataStream.writeByte(MP.aimtype);
            for (int i = 0; i < 7; i++) {
                dataStream.writeBoolean(unlocked[i]);
                dataStream.writeInt(scores[i]);
            }
            dataStream.writeUTF(playerName);
            dataStream.flush();
            // The result of writeStore is ignored, so a failed write leaves the previous record in
            // place without notice.
            RecordStoreUtil.writeStore("MPOOL.Settings", stream);
        } catch (Exception e) {
        }
    }

    /**
     * Blocks the calling thread in its own frame loop until confirmed, redrawing the buffer and
     * calling GameView.update on each pass. Returns true when the first button (ДА) is selected at
     * confirmation; the selection starts there.
     */
    public static final boolean askYesNo(String question, Image image) {
        GameConfig main = MP.main;
        int maxWidth = 102;
        if (image != null) {
            // With an image, text wraps to 80 percent of its width: a 100-pixel image gives 80.
            maxWidth = image.getWidth() * 80 / 100;
        }
        String[] lines = main.wrapText(question, maxWidth);

        // Centres the text lines, plus a blank line and the button row, on the 128-pixel screen.
        // Three lines at height 8 give a top of (128 - 40) / 2 = 44.
        int top = (128 - (lines.length + 2) * smallFontLineHeight) / 2;
        main.setKeysLocked(false);
        int done = 0;
        int lastKeys = 0;
        int selected = 0;
        do {
            int keyStates = main.getKeyStates();
            // Keys are acted on only when the state changes, so holding a key toggles the
            // selection once.
            if (lastKeys != keyStates) {
                if ((keyStates & (LEFT_PRESSED | RIGHT_PRESSED)) != 0) {
                    // Left or right flips the selection between 0 and 1.
                    selected = 1 - selected;
                }
                if ((keyStates & 8448) != 0) {
                    done = 1;
                }
                lastKeys = keyStates;
            }
            // The clip is reset each frame because drawText leaves it set to the last glyph drawn.
            main.buffer.setClip(0, 0, 128, 128);
            if (image != null) {
                main.buffer.drawImage(image, (128 - image.getWidth()) / 2, (128 - image.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
            int y = top;
            for (int line = 0; line < lines.length; line++) {
                main.drawText(lines[line], 64, y, 0, main.buffer, false, true);
                y += smallFontLineHeight;
            }
            int buttonY = y + smallFontLineHeight;
            main.drawText("ДА", 42, buttonY, 0, main.buffer, selected == 0, true);
            main.drawText("НЕТ", 84, buttonY, 0, main.buffer, selected == 1, true);
            main.flushGraphics();
            GameView.update();
        } while (done == 0);
        System.gc();
        main.setKeysLocked(false);
        if (selected == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sums glyph widths from the given tables; characters missing from charSet add defaultWidth.
     * For the small font each glyph counts one pixel less, matching the one-pixel overlap drawText
     * uses: widths 5 and 6 give 4 + 5 = 9.
     */
    public static int measureText(String s, Image image, String charSet, int[] widths, int defaultWidth) {
        int length = s.length();
        int width = 0;
        int adjust = image == smallFont ? 1 : 0;
        for (int pos = 0; pos < length; pos++) {
            int index = charSet.indexOf(s.charAt(pos));
            width += index > -1 ? widths[index] - adjust : defaultWidth;
        }
        return width;
    }

    public final void drawText(String s, int x, int y, int fontKind, Graphics graphics, boolean highlighted, boolean centered) {
        int length = s.length();
        int[] widths;
        int[] offsets;
        String charSet;
        Image font;
        int lineHeight;
        int shift;
        // Font kind 0 is the small font. Any other value picks the menu font, whose set holds only
        // Cyrillic letters.
        if (fontKind == 0) {
            widths = smallFontWidths;
            offsets = smallFontOffsets;
            charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^";
            font = smallFont;
            lineHeight = smallFontLineHeight;
            shift = smallFontLineHeight * (highlighted ? 1 : 0);
        } else {
            widths = menuFontWidths;
            offsets = menuFontOffsets;
            charSet = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
            font = menuFont;
            lineHeight = menuFontLineHeight;
            shift = menuFontLineHeight * (highlighted ? 1 : 0);
        }
        // The default of 3 matches the 3-pixel advance given below to characters not in the set,
        // so centring stays consistent.
        int textWidth = measureText(s, font, charSet, widths, 3);
        if (centered) {
            // With centring, x is the text's midpoint: a 40-pixel text at x 64 starts at 44.
            x -= textWidth / 2;
        }
        int spacing = fontKind == 0 ? 1 : 0;
        for (int pos = 0; pos < length; pos++) {
            int index;
            if ((index = charSet.indexOf(s.charAt(pos))) > -1) {
                // Clips to the glyph's cell, then draws the whole strip shifted left by the
                // glyph's offset and up by the highlight shift, so only that glyph shows. The clip
                // is left set afterwards.
                graphics.setClip(x, y, widths[index], lineHeight);
                graphics.drawImage(font, x - offsets[index], y - shift, Graphics.TOP | Graphics.LEFT);
                x += widths[index] - spacing;
            } else {
                x += 3;
            }
        }
    }

    /**
     * Left-aligned text starts at x 2; otherwise it ends at x 126, so a 40-pixel text starts at
     * 86. The text's top is one line height above y.
     */
    public final void drawAligned(Graphics graphics, String s, boolean leftAligned, int y) {
        drawText(s, leftAligned ? 2
                        : 126 - measureText(s, smallFont,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^",
                        smallFontWidths, 3),
                y - smallFontLineHeight, 0, graphics, false, false);
    }

    // '~' in the text forces a line break.
    public final String[] wrapText(String s, int maxWidth) {
        // First pass: split at spaces and '~' into pieces. A word whose width reaches maxWidth is
        // cut once into a head that fits and a tail holding the rest, which is not cut again.
        Vector pieces = new Vector();
        int length = s.length();
        StringBuffer word = new StringBuffer();
        for (int pos = 0; pos < length; pos++) {
            char c;
            if ((c = s.charAt(pos)) == ' ' || c == '~') {
                if (word.length() > 0) {
                    StringBuffer head = new StringBuffer();
                    StringBuffer tail = new StringBuffer();
                    int total = 0;
                    for (int j = 0; j < word.length(); j++) {
                        int charWidth = 3;
                        try {
                            // A character not in the set gives index -1, so the array access
                            // throws and the width stays 3. Known glyphs count one pixel less, as
                            // in measureText.
                            charWidth = smallFontWidths[
                                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^"
                                            .indexOf(word.charAt(j))] - 1;
                        } catch (Exception e) {
                        }
                        // Total only grows, so once it reaches maxWidth that character and all
                        // later ones go to the tail. With maxWidth 10 and widths 4, 4, 4, the head
                        // holds two characters.
                        if ((total += charWidth) < maxWidth) {
                            head.append(word.charAt(j));
                        } else {
                            tail.append(word.charAt(j));
                        }
                    }
                    pieces.addElement(head);
                    if (tail.length() > 0) {
                        pieces.addElement(tail);
                    }
                    word = new StringBuffer();
                }
                if (c == '~') {
                    pieces.addElement(new StringBuffer("~"));
                }
            } else {
                word.append(c);
            }
        }
        // The last word has no trailing separator, so it is split here in the same way.
        if (word.length() > 0) {
            StringBuffer head = new StringBuffer();
            StringBuffer tail = new StringBuffer();
            int total = 0;
            for (int j = 0; j < word.length(); j++) {
                int charWidth = 3;
                try {
                    charWidth = smallFontWidths[
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^"
                                    .indexOf(word.charAt(j))] - 1;
                } catch (Exception e) {
                }
                if ((total += charWidth) < maxWidth) {
                    head.append(word.charAt(j));
                } else {
                    tail.append(word.charAt(j));
                }
            }
            pieces.addElement(head);
            if (tail.length() > 0) {
                pieces.addElement(tail);
            }
        }
        Vector lines = new Vector();
        String line = "";
        // Second pass: pieces are joined with single spaces into lines, and a '~' piece closes the
        // current line.
        for (int n = 0; n < pieces.size(); n++) {
            String piece;
            if ((piece = ((StringBuffer) pieces.elementAt(n)).toString()).compareTo("~") == 0) {
                if (line.length() < 1) {
                    // An empty line becomes a single space so that '~~' still yields a blank row.
                    line = " ";
                }
                lines.addElement(line);
                line = "";
            } else {
                // The fit test measures the line and piece without the joining space. When it
                // reaches maxWidth, the current line is closed and the piece starts a new one.
                if (measureText(line + piece, smallFont,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^",
                        smallFontWidths, 3) >= maxWidth) {
                    lines.addElement(line);
                    line = "";
                }
                if (line.length() > 0) {
                    line = line + " ";
                }
                line = line + piece;
            }
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        for (int m = 0; m < lines.size(); m++) {
            result[m] = (String) lines.elementAt(m);
        }
        pieces.removeAllElements();
        lines.removeAllElements();
        System.gc();
        return result;
    }

    /**
     * Draws the image at the origin and the text, centred in the menu font, in the middle of the
     * screen, then shows the frame at once.
     */
    public final void showSplash(Image image, String text) {
        super.buffer.setClip(0, 0, 128, 128);
        super.buffer.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawText(text, 64, (128 - menuFontLineHeight) / 2, 1, super.buffer, false, true);
        flushGraphics();
    }

    public final void run() {
        try {
            do {
                new MenuScreen();
                int action = MenuScreen.runMenu();
                MenuScreen.releaseResources();
                // Exit is only flagged here; the rest of the pass still runs before the loop ends.
                if (action == 6) {
                    exitRequested = true;
                }
                // Actions 0 and 1 start a match, and so does a pending level with any action.
                if (action == 1 || action == 0 || pendingLevel > -1) {
                    int level = 0;
                    if (pendingLevel > -1) {
                        level = pendingLevel;
                    }
                    if (action == 1) {
                        new CharacterSelect();
                        // Character selection overrides the level, and -1 from select skips the
                        // match.
                        level = CharacterSelect.select(CharacterSelect.maxIndex);
                        CharacterSelect.release();
                        System.gc();
                    }
                    if (level != -1) {
                        new SaveData(level);
                        SaveData.play(action);
                        SaveData.release();
                    }
                }
                System.gc();
            } while (!exitRequested);
            releaseResources();
            MP.midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
