import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI music. Where the device has no audio, the player cannot be made and the game
 * stays silent instead of failing.
 */
public final class SoundPlayer {
    public Player player;
    public String music;

    /**
     * Replaces the current music with the named resource; it starts only with play.
     */
    public void loadMusic(String name) {
        // Closes and drops any earlier player first, so a failed load below leaves no old music
        // behind.
        stop();
        music = name;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            // With player null, play, pause and stop throw inside their own try blocks and swallow
            // it, so the game runs on silently.
            player = null;
        }
    }

    /**
     * Starts the loaded music at startTime milliseconds, looping while loop is 1; a sound setting
     * of 0 stops it instead.
     */
    public void play(int startTime, int loop, byte sound) {
        if (sound == 0) {
            pause();
            return;
        }
        try {
            // A loop count of -1 repeats until stopped; 1 plays once.
            player.setLoopCount(loop == 1 ? -1 : 1);
            // Media time is in microseconds; the long keeps large millisecond values from
            // overflowing int.
            player.setMediaTime(startTime * 1000L);
            player.start();
        } catch (Exception e) {
        }
    }

    public void pause() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public void stop() {
        pause();
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }

    public boolean isPlaying() {
        // Player is null after stop or after a failed load.
        return player != null && player.getState() == Player.STARTED;
    }
}
