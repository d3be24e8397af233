/*
 * Puts a one-byte game store in place before the menu, so a new game first asks to give up the
 * saved one. It declines, then accepts and cancels the name entry, edits the name down to nothing
 * and up to one letter, and checks that the name reaches both the game and the settings store.
 * Letter counts come from glyph runs on pixel row 23, and the left soft label from row 123.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class NewGameTest extends Emulator {
    @Test
    public void lossConfirmedThenNameEnteredCancelledAndSaved() throws Exception {
        start();
        // Any content will do here: the store only has to exist.
        RecordStoreUtil.writeStore("MPOOL.Game", new ByteArrayOutputStream() {{ write(1); }});
        toMenu(false);
        press(DOWN);
        press(FIRE);
        assertTrue(await("GameConfig.askYesNo"));
        press(RIGHT);
        press(FIRE);
        assertTrue(await("MenuScreen.runMenu"));
        openNameEntry();
        // The default name shows five letters.
        assertEquals(5, nameLetters());
        press(SOFT_RIGHT);
        assertTrue(await("MenuScreen.runMenu"));
        openNameEntry();
        press(FIRE);
        press(FIRE);
        // Two FIREs leave six letters on the name line.
        assertEquals(6, nameLetters());
        for (int key : new int[]{DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE, FIRE, FIRE, FIRE})
            press(key);
        assertEquals(0, nameLetters());
        // With the name empty the left soft label is gone, and SOFT_LEFT next does not leave the
        // screen.
        assertEquals(0, runs(screen(), 123, 0, 40, LIGHT));
        press(SOFT_LEFT);
        assertEquals("MenuScreen.enterName", showing());
        press(UP);
        press(FIRE);
        // One letter brings the five-glyph label back.
        assertEquals(5, runs(screen(), 123, 0, 40, LIGHT));
        press(SOFT_LEFT);
        assertTrue(await("CharacterSelect.select"));
        assertEquals("4", GameConfig.playerName);
        DataInputStream in = new DataInputStream(RecordStoreUtil.readStore("MPOOL.Settings"));
        // The name follows 37 bytes of other settings in the store.
        in.skipBytes(37);
        assertEquals("4", in.readUTF());
    }

    private static void openNameEntry() {
        press(FIRE);
        assertTrue(await("GameConfig.askYesNo"));
        press(FIRE);
        assertTrue(await("MenuScreen.enterName"));
    }

    /** Letters of the name line, the blinking cursor left out: the fewest runs read twice, so a half-drawn frame does not count. */
    private static int nameLetters() {
        // seen[k] counts frames with k runs; counts of 19 or more share the last slot.
        int[] seen = new int[20];
        for (int i = 0; i < 12; i++, sleep(50))
            seen[Math.min(19, runs(screen(), 23, 0, 128, LIGHT))]++;
        int n = 0;
        while (n < 19 && seen[n] < 2) n++;
        return n;
    }
}
