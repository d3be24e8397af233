/*
 * Checks the high score table from the menu through a whole round trip. It reads the six default
 * entries, then brings back a score equal to an existing one and checks that the new entry goes in
 * below its equal and flashes. A last score, equal to the lowest entry, must leave the table as it
 * was.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class HighScoresTest extends Emulator {
    @Test
    public void tableShowsBetterScoreEntersSortedFlashesIsKeptEqualOneDoesNot() {
        start();
        toMenu(false);
        press(DOWN);
        press(FIRE);
        assertTrue(await("MenuScreen.showHighScores"));
        assertEquals(6, rowTops(screen()).size());
        assertEquals("ИГРОК 6", MenuScreen.scoreNames[5]);
        // Until a score is entered, the values run from 6 down to 1.
        assertArrayEquals(new int[]{6, 5, 4, 3, 2, 1}, MenuScreen.scoreValues);
        press(SOFT_RIGHT);
        assertTrue(await("MenuScreen.runMenu"));
        // Back to item 0, where returnWithScore starts from.
        press(UP);
        returnWithScore(4);
        assertTrue(await("MenuScreen.showHighScores"));
        // The new 4 sits below the existing 4, at index 3, and the lowest entry, 1, drops off.
        assertEquals(3, MenuScreen.highlightedScore);
        assertArrayEquals(new int[]{6, 5, 4, 4, 3, 2}, MenuScreen.scoreValues);
        assertEquals("ИГРОК", MenuScreen.scoreNames[3]);
        // The row is sampled 20 times about 50 ms apart; seeing both yellow and light proves it
        // blinks.
        int y = rowTops(screen()).get(3) + 2, on = 0, off = 0;
        for (int i = 0; i < 20; i++, sleep(50)) {
            on += screen()[y * 128 + 18] == YELLOW ? 1 : 0;
            off += screen()[y * 128 + 18] == LIGHT ? 1 : 0;
        }
        assertTrue(on > 0 && off > 0);
        press(SOFT_RIGHT);
        assertTrue(await("MenuScreen.runMenu"));
        // A 2 only ties the last entry, so it is not entered and the game goes straight back to
        // the menu.
        returnWithScore(2);
        assertTrue(await("MenuScreen.runMenu"));
        assertArrayEquals(new int[]{6, 5, 4, 4, 3, 2}, MenuScreen.scoreValues);
    }

    /** The top y of each table row, from the first letter of its name. */
    private static List<Integer> rowTops(int[] s) {
        List<Integer> tops = new ArrayList<>();
        // A row top is where column 18, inside the first letter of a name, leaves the background
        // colour.
        for (int y = 1; y < 118; y++)
            if (s[y * 128 + 18] != BG && s[(y - 1) * 128 + 18] == BG) tops.add(y);
        return tops;
    }

    /** НОВАЯ ИГРА, ДАЛЕЕ, then МЕНЮ on the opponent choice with the score a match would leave. */
    private static void returnWithScore(int score) {
        press(FIRE);
        assertTrue(await("MenuScreen.enterName"));
        press(SOFT_LEFT);
        assertTrue(await("CharacterSelect.select"));
        // The score is set just before МЕНЮ, so the game reads it as the result of a match.
        SaveData.pendingScore = score;
        press(SOFT_RIGHT);
    }
}
