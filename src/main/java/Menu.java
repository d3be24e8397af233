/*
 * Keeps a text ticker in its own offscreen image of width by height. setText stores the text, and
 * reset sets a delay equal to the width. Each advance moves speed pixels, first counting the delay
 * down, then counting pixels through the current character's width. It then redraws the icon and
 * the visible glyphs, and returns false once the last character has moved past. Glyphs are cut
 * from fontImage by clipping to each width and shifting by each offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scrolls a text across an offscreen image, one character at a time.
public final class Menu {
    public Graphics offGraphics;
    public Image offscreen;
    public String charSet;
    public int[] charWidths;
    public int[] charOffsets;
    public Image fontImage;
    public int height;
    public int defaultWidth;
    public int width;
    public String text;
    public int textLength;
    public int charIndex;
    public int charWidth;
    public int elapsed;
    public int delay;
    public int speed;
    public int iconX;
    public int iconY;
    public Image icon;

    public Menu(Image fontImage, String charSet, int[] charWidths, int[] charOffsets, int height, int defaultWidth, int width, int speed, Image icon, int iconX, int iconY) {
        this.speed = speed;
        this.icon = icon;
        this.charSet = charSet;
        this.charWidths = charWidths;
        this.charOffsets = charOffsets;
        this.height = height;
        this.defaultWidth = defaultWidth;
        this.width = width;
        this.fontImage = fontImage;
        this.iconX = iconX;
        this.iconY = iconY;
        offscreen = Image.createImage(this.width, this.height);
        offGraphics = offscreen.getGraphics();
    }

    public final void release() {
        offGraphics = null;
        offscreen = null;
        charSet = null;
        charWidths = null;
        charOffsets = null;
        text = null;
        icon = null;
    }

    public final void reset() {
        charIndex = 0;
        elapsed = 0;
        charWidth = 0;
        // Starting the delay at the width places the first character at the right edge.
        delay = width;
        textLength = text.length();
        render();
    }

    public final void setText(String text) {
        this.text = text;
        reset();
    }

    private void render() {
        offGraphics.setClip(0, 0, width, height);
        offGraphics.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean advance() {
        boolean running = true;
        for (int step = 0; step < speed; step++) {
            if (delay > 0) {
                delay--;
                if (delay == 0) {
                    elapsed = 0;
                    charIndex = 0;
                    // When the delay runs out, the first character sits at x 0, and its width
                    // becomes the distance to scroll before moving on.
                    int index = charSet.indexOf(text.charAt(charIndex));
                    charWidth = index > -1 ? charWidths[index] : defaultWidth;
                }
            } else {
                elapsed++;
                // With charWidth 5 and speed 2, elapsed goes to 2, then 4. On the next call it
                // reaches 5, moves to the next character and restarts at 1.
                if (elapsed >= charWidth) {
                    charIndex++;
                    if (charIndex < textLength) {
                        int index = charSet.indexOf(text.charAt(charIndex));
                        charWidth = index > -1 ? charWidths[index] : defaultWidth;
                    } else {
                        charWidth = 0;
                        running = false;
                    }
                    elapsed = 0;
                }
            }
        }
        render();
        if (running) {
            int ci = charIndex;
            // During the delay, glyphs start at x equal to the delay. Afterwards the leading glyph
            // is pulled elapsed pixels past the left edge.
            int x = delay - elapsed;
            for (; ci < textLength && x < width; ci++) {
                int index;
                if ((index = charSet.indexOf(text.charAt(ci))) > -1) {
                    try {
                        offGraphics.setClip(x, 0, charWidths[index], height);
                        offGraphics.drawImage(fontImage, x - charOffsets[index], 0, Graphics.TOP | Graphics.LEFT);
                    } catch (Exception e) {
                    }
                    x += charWidths[index];
                } else {
                    x += defaultWidth;
                }
            }
        }
        return running;
    }
}
