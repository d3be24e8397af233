import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas every screen draws on. It adds the two soft keys to GameCanvas's key
 * bits, 0x2000 for the left one and 0x4000 for the right one.
 */
public class GameView extends GameCanvas {
    public Graphics buffer;
    public boolean inputPending;
    public boolean repeatPending;
    public boolean musicRequested;
    public Random randomizer = new Random();
    private int softKeys;
    private int softKeysLatched;
    private int ignoredKeys;
    private int presses;
    private int repeats;

    public GameView() {
        // Key events stay on, so the soft keys reach keyPressed.
        super(false);
    }

    public final void initView() {
        setFullScreenMode(true);
        buffer = getGraphics();
    }

    /**
     * Returns null when the image cannot be read.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Like GameCanvas, a key pressed since the last read shows once even if it is already
     * released. inputPending and repeatPending tell whether a press or a repeat came since the
     * last read, so a second press of a held mask still counts.
     */
    public int getKeyStates() {
        int states;
        synchronized (this) {
            // Soft and number keys pressed since the last read are added to GameCanvas's own bits.
            states = super.getKeyStates() | softKeysLatched;
            // The latch keeps only keys still held, so a released key shows in exactly one read.
            softKeysLatched = softKeys;
            inputPending = presses > 0;
            repeatPending = repeats > 0;
            presses = 0;
            repeats = 0;
        }
        // A key held through setKeysLocked stays ignored until it is released.
        ignoredKeys &= states;
        // Bits stay in ignoredKeys only while their keys are held; once released they drop out of
        // it for good.
        return states & ~ignoredKeys;
    }

    /**
     * Always called with false: clears the key state, so the press that opened a screen does
     * not act on it a second time.
     */
    public final void setKeysLocked(boolean locked) {
        // Cleared first so the read below returns every held key, which then becomes the ignored
        // set.
        ignoredKeys = 0;
        ignoredKeys = getKeyStates();
        inputPending = false;
        repeatPending = false;
    }

    protected synchronized void keyPressed(int keyCode) {
        softKeys |= keyBit(keyCode);
        softKeysLatched |= softKeys;
        presses++;
    }

    protected synchronized void keyRepeated(int keyCode) {
        repeats++;
    }

    protected synchronized void keyReleased(int keyCode) {
        // Clears only the held bit; a press latched since the last read still shows once.
        softKeys &= ~keyBit(keyCode);
    }

    // The number keys 2, 4, 5, 6 and 8 give their game action's bit too, since not every device
    // (MicroEmulator's among them) maps them to game actions.
    private static int keyBit(int keyCode) {
        return keyCode == -6 ? 0x2000 : keyCode == -7 ? 0x4000 : keyCode == KEY_NUM2 ? UP_PRESSED
                : keyCode == KEY_NUM4 ? LEFT_PRESSED : keyCode == KEY_NUM5 ? FIRE_PRESSED
                : keyCode == KEY_NUM6 ? RIGHT_PRESSED : keyCode == KEY_NUM8 ? DOWN_PRESSED : 0;
    }

    protected void showNotify() {
        // Every time the canvas is shown again, the music is requested anew.
        musicRequested = true;
    }

    public final int random(int n) {
        // The shift drops the sign bit, so the result is 0 to n-1; n must be above 0.
        return (randomizer.nextInt() >>> 1) % n;
    }

    /**
     * Waits one frame; used inside loops that wait for a key or a flag.
     */
    public static void update() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }
}
