/*
 * Entry point of the MIDlet: the constructor stores itself, builds the GameConfig canvas and wraps
 * it in a thread. startApp shows the canvas and starts that thread only while midletState is 0, so
 * resuming after pauseApp (state 2) does not start it twice. destroyApp clears the references and
 * resets the state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MP extends MIDlet {
    public boolean introShown = false;
    public static byte sound = 1;
    public static byte replic = 1;
    public static byte aimtype = 0;
    public static MP midlet;
    public static GameConfig main = null;
    public static int midletState = 0;
    public static Display display;
    private static Thread gameThread;
    public static boolean canvasHidden;

    public MP() {
        midlet = this;
        display = Display.getDisplay(this);
        main = new GameConfig();
        gameThread = new Thread(main);
    }

    public void startApp() {
        display.setCurrent(main);
        if (midletState == 0) {
            gameThread.start();
        }
        midletState = 1;
        canvasHidden = false;
    }

    public void pauseApp() {
        midletState = 2;
        canvasHidden = true;
    }

    public void destroyApp(boolean unconditional) {
        gameThread = null;
        main = null;
        display = null;
        midletState = 0;
        notifyDestroyed();
    }
}
