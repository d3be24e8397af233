/*
 * Checks that the menu music plays again after the MIDlet is paused and started. The restart has
 * to create a new player, clear the music request, play the menu tune and leave the game in the
 * menu loop.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.Test;

public class PauseResumeTest extends Emulator {
    @Test
    public void menuMusicComesBackAfterPauseAndResume() throws Exception {
        start();
        toMenu(true);
        Player before = GameConfig.soundPlayer.player;
        assertTrue(GameConfig.soundPlayer.isPlaying());
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        sleep(300);
        midlet.startApp();
        // A different player object shows the music was loaded again, not merely resumed.
        assertTrue(waitFor(() -> !MP.main.musicRequested && GameConfig.soundPlayer.player != before && GameConfig.soundPlayer.isPlaying(), 10000));
        assertEquals("/menu.mid", GameConfig.soundPlayer.music);
        assertTrue(await("MenuScreen.runMenu"));
    }
}
