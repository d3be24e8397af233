/**
 * Runs beside the game thread and services the canvas's music request: once the MIDlet is active
 * again and the old music has stopped, it clears musicRequested, and the menu loads its music
 * anew.
 */
public final class BackgroundLoader extends Thread {
    public boolean cancelled;

    public void run() {
        while (!cancelled) {
            GameConfig main = MP.main;
            // All four conditions must hold in the same pass; until then the request stays set and
            // is checked again.
            if (main != null && main.musicRequested && MP.midletState == 1 && !MP.canvasHidden
                    && !GameConfig.soundPlayer.isPlaying()) {
                main.musicRequested = false;
            }
            // One frame's sleep between checks.
            GameView.update();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
