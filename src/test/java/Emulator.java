import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the MIDlet MP headless in this JVM, presses its keys and reads its screen. */
public class Emulator {
    /**
     * Key codes as the emulator delivers them; digit keys are passed as their characters, e.g.
     * '8'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Opaque ARGB colours compared against screen() pixels.
     */
    public static final int BG = 0xff104828, LIGHT = 0xffebebeb, YELLOW = 0xfffad228;

    /** Starts MP; after a destroyApp it starts it again in the same emulator, record stores kept. */
    public static void start() {
        // A second start in the same JVM finds the emulator already set up and re-inits the MIDlet
        // instead of launching Headless again.
        if (MIDletBridge.getMicroEmulator() instanceof Common) ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        else Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF", "MP"});
        // Up to 10 s for MP.main to exist with midletState 1.
        if (!waitFor(() -> MP.main != null && MP.midletState == 1, 10000)) throw new AssertionError("MP did not start");
    }

    public static void press(int keyCode) {
        press(keyCode, 100);
    }

    public static void press(int keyCode, long heldMillis) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(keyCode);
        sleep(heldMillis);
        d.keyReleased(keyCode);
        // The pause after release lets the game thread handle it before the next key arrives.
        sleep(150);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked before the deadline, so one that already holds returns true
        // even with millis 0. Polls every 20 ms.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); sleep(20))
            if (System.currentTimeMillis() > end) return false;
        return true;
    }

    /** "Class.method" of the loop the game thread runs, below its waits (java.*, FrameTimer, GameView.update). */
    public static String showing() {
        // Only the game thread has GameConfig.run on its stack. Frames run innermost first, so the
        // first one outside java.*, jdk.*, FrameTimer and GameView.update is the loop being waited
        // in.
        for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
            if (Arrays.stream(st).noneMatch(f -> f.getClassName().equals("GameConfig") && f.getMethodName().equals("run"))) continue;
            for (StackTraceElement f : st) {
                String c = f.getClassName(), m = f.getMethodName();
                if (!c.startsWith("java.") && !c.startsWith("jdk.") && !c.equals("FrameTimer") && !(c.equals("GameView") && m.equals("update")))
                    return c + "." + m;
            }
        }
        // Empty when no game thread exists, e.g. after destroyApp.
        return "";
    }

    /** Waits up to 10 s until showing() is loop, e.g. "MenuScreen.runMenu", then as long as a user takes to look, so the loop's setKeysLocked has passed. */
    public static boolean await(String loop) {
        boolean seen = waitFor(() -> showing().equals(loop), 10000);
        // Sleeps even when the loop was not seen, so callers must check the result.
        sleep(150);
        return seen;
    }

    /** Answers the sound question (ДА or НЕТ) and waits until the main menu loop runs. */
    public static void toMenu(boolean sound) {
        if (!await("GameConfig.askYesNo")) throw new AssertionError("no sound question: " + showing());
        // RIGHT moves the choice from ДА to НЕТ.
        if (!sound) press(RIGHT);
        press(FIRE);
        if (!await("MenuScreen.runMenu")) throw new AssertionError("no main menu: " + showing());
    }

    /** The 128x128 picture as ARGB, taken between two frames. */
    public static int[] screen() {
        // Grabs until two in a row match, so a frame painted mid-update is skipped. After 20 more
        // tries the last grab is returned anyway.
        int[] a = grab(), b = grab();
        for (int i = 0; i < 20 && !Arrays.equals(a, b); i++) {
            a = b;
            b = grab();
        }
        return b;
    }

    private static int[] grab() {
        Image img = Image.createImage(128, 128);
        MP.main.paint(img.getGraphics());
        int[] rgb = new int[128 * 128];
        img.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    /** How many runs of colour argb row y of the screen holds between x0 and x1 (glyphs of a text line). */
    public static int runs(int[] screen, int y, int x0, int x1, int argb) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            if (screen[y * 128 + x] == argb && (x == x0 || screen[y * 128 + x - 1] != argb)) n++;
        return n;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the lambdas that call sleep need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
