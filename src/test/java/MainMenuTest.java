/*
 * Moves through the main menu with arrow and digit keys, checking the selected index and, on the
 * pixel row through the selected label, a ball on each side of it. It then opens the high scores
 * three different ways and returns each time. Finally it declines and then accepts the quit
 * question; the settings store must appear only on quitting.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends Emulator {
    @Test
    public void movesWrappingWithBallsBesideActsAndQuits() {
        start();
        toMenu(false);
        // Key and expected index in pairs: UP wraps from 0 to 4, '8' wraps from 4 back to 0, DOWN
        // gives 1, '2' gives 0.
        int[] moves = {UP, 4, '8', 0, DOWN, 1, '2', 0};
        for (int i = 0; i < moves.length; i += 2) {
            press(moves[i]);
            assertEquals(moves[i + 1], MenuScreen.selectedItem);
            ballsBeside(moves[i + 1]);
        }
        press(DOWN);
        // The digit '5', FIRE and the left soft key each open item 1.
        for (int key : new int[]{'5', FIRE, SOFT_LEFT}) {
            press(key);
            assertTrue(await("MenuScreen.showHighScores"));
            press(SOFT_RIGHT);
            assertTrue(await("MenuScreen.runMenu"));
        }
        press(SOFT_RIGHT);
        assertTrue(await("GameConfig.askYesNo"));
        // RIGHT picks НЕТ, so the game must carry on without writing settings.
        press(RIGHT);
        press(FIRE);
        assertTrue(await("MenuScreen.runMenu"));
        assertFalse(RecordStoreUtil.hasStore("MPOOL.Settings"));
        press(SOFT_RIGHT);
        assertTrue(await("GameConfig.askYesNo"));
        press(FIRE);
        // Accepting the quit ends the MIDlet: main is cleared and midletState returns to 0.
        assertTrue(waitFor(() -> MP.main == null && MP.midletState == 0, 10000));
        assertTrue(RecordStoreUtil.hasStore("MPOOL.Settings"));
    }

    /** The selected label is yellow on its row, with a ball left and right of it and nothing else there. */
    private static void ballsBeside(int item) {
        int[] s = screen();
        // Four rows below the item's top runs through the middle of its label.
        int y = MenuScreen.itemYs[item] + 4, first = 0, last = 0;
        boolean label = false;
        for (int x = 0; x < 128; x++) {
            int p = s[y * 128 + x];
            if (p != BG) {
                // first keeps the leftmost non-background pixel and last the rightmost; when
                // neither is yellow or light text, the label has something else on both sides.
                first = first == 0 ? p : first;
                last = p;
                label |= p == YELLOW;
            }
        }
        assertTrue(label && first != YELLOW && last != YELLOW && first != LIGHT && last != LIGHT);
    }
}
