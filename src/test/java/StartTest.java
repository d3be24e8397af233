/*
 * Drives the emulated game from start through the sound prompt, checking that arrow keys move the
 * highlight and fire confirms yes, then that logos show and the menu starts playing its music.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends Emulator {
    @Test
    public void soundQuestionLogosThenMenuWithMusic() {
        start();
        assertTrue(await("GameConfig.askYesNo"));
        assertTrue(yesSelected());
        press(RIGHT);
        assertFalse(yesSelected());
        press(LEFT);
        assertTrue(yesSelected());
        press(FIRE);
        assertEquals(1, MP.sound);
        // Polls for up to 2000 until the pixel at row 64, column 64 of the 128-wide screen has the
        // expected value.
        assertTrue(waitFor(() -> screen()[64 * 128 + 64] == 0xff3c5aa0, 2000));
        assertEquals("MenuScreen.showLogos", showing());
        assertTrue(await("MenuScreen.runMenu"));
        assertEquals("/menu.mid", GameConfig.soundPlayer.music);
        assertTrue(GameConfig.soundPlayer.isPlaying());
    }

    /** ДА (left of the middle) rather than НЕТ is the highlighted answer. */
    private static boolean yesSelected() {
        int[] s = screen();
        for (int i = 0; i < s.length; i++)
            if (s[i] == YELLOW) return i % 128 < 64;
        throw new AssertionError("no answer highlighted");
    }
}
