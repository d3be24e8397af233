/*
 * Opens the opponent choice, which stops at the first opponent not yet beaten, and checks the
 * portrait in the middle and its number of stars. After opponents 0 and 1 are marked unlocked, it
 * opens on 2, shows scrolling text with nothing drawn outside its area, and slides to opponent 1,
 * which it then plays.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class OpponentChoiceTest extends Emulator {
    @Test
    public void choiceStopsAtFirstUnbeatenSlidesScrollsShowsStarsAndPlays() {
        start();
        toMenu(false);
        openChoice();
        shows(0);
        press(RIGHT);
        // Nothing beyond the first unbeaten opponent can be reached.
        shows(0);
        press(SOFT_RIGHT);
        assertTrue(await("MenuScreen.runMenu"));
        GameConfig.unlocked[0] = GameConfig.unlocked[1] = true;
        openChoice();
        shows(2);
        press(RIGHT);
        shows(2);
        int[] a = screen();
        sleep(300);
        int[] b = screen();
        // Row 97 from x 19 to 108 changes within 300 ms, so the text there is moving.
        assertFalse(Arrays.equals(Arrays.copyOfRange(a, 97 * 128 + 19, 97 * 128 + 109), Arrays.copyOfRange(b, 97 * 128 + 19, 97 * 128 + 109)));
        assertEquals(0, runs(b, 97, 0, 19, LIGHT) + runs(b, 97, 109, 128, LIGHT));
        // The press runs on its own thread so the screen can be sampled during the slide, when
        // portraits 1 and 2 both show.
        new Thread(() -> press(LEFT)).start();
        assertTrue(waitFor(() -> has(screen(), 1, 2), 1000));
        shows(1);
        press(FIRE);
        assertTrue(await("SaveData.play"));
        assertEquals(1, SaveData.level);
    }

    private static void openChoice() {
        press(FIRE);
        assertTrue(await("MenuScreen.enterName"));
        press(SOFT_LEFT);
        assertTrue(await("CharacterSelect.select"));
    }

    /** Opponent i's portrait in the middle, over i + 1 stars. */
    private static void shows(int i) {
        assertTrue(waitFor(() -> {
            int[] s = screen();
            // Each star puts 8 pixels of this yellow on row 108, so opponent i gives 8 * (i + 1).
            return s[55 * 128 + 64] == colour(i) && Arrays.stream(s, 108 * 128, 109 * 128).filter(p -> p == 0xfff0d228).count() == 8 * (i + 1);
        }, 1000));
    }

    private static boolean has(int[] s, int i, int j) {
        int a = colour(i), b = colour(j);
        return Arrays.stream(s).anyMatch(p -> p == a) && Arrays.stream(s).anyMatch(p -> p == b);
    }

    private static int colour(int i) {
        int[] p = new int[1];
        // An opponent's colour is the top left pixel of its portrait.
        CharacterSelect.portraits[i].getRGB(p, 0, 1, 0, 0, 1, 1);
        return p[0];
    }
}
