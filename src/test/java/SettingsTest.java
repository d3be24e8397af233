/*
 * Changes three settings from the menu and checks that they take effect, that the first two are
 * written to the settings store when the screen is left, and that a restart reads them back. The
 * sound setting starts the music at once.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import org.junit.Test;

public class SettingsTest extends Emulator {
    @Test
    public void togglesSavedOnLeavingAndReadOnTheNextStart() throws Exception {
        start();
        toMenu(false);
        // Sound was declined at the start, so no music plays.
        assertFalse(GameConfig.soundPlayer.isPlaying());
        press(DOWN);
        press(DOWN);
        // Item 2 opens the settings.
        press(FIRE, 600);
        assertTrue(await("MenuScreen.showSettings"));
        press(SOFT_LEFT);
        press(DOWN);
        press(RIGHT);
        press(DOWN);
        press(DOWN);
        press(LEFT);
        assertTrue(GameConfig.soundPlayer.isPlaying());
        press(SOFT_RIGHT);
        assertTrue(await("MenuScreen.runMenu"));
        // On leaving, replic is 0, aim type 1 and sound 1.
        assertArrayEquals(new byte[]{0, 1, 1}, new byte[]{MP.replic, MP.aimtype, MP.sound});
        DataInputStream in = new DataInputStream(RecordStoreUtil.readStore("MPOOL.Settings"));
        // The store begins with replic, then aim type.
        assertArrayEquals(new byte[]{0, 1}, new byte[]{in.readByte(), in.readByte()});
        press(SOFT_RIGHT);
        assertTrue(await("GameConfig.askYesNo"));
        press(FIRE);
        assertTrue(waitFor(() -> MP.main == null, 10000));
        // Overwriting the values in memory before the restart shows that they come from the store.
        MP.replic = 1;
        MP.aimtype = 0;
        start();
        assertArrayEquals(new byte[]{0, 1}, new byte[]{MP.replic, MP.aimtype});
    }
}
