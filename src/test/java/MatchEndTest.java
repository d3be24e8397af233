/*
 * Finishes a match by potting the black into the top left pocket at level 6, from a table laid by
 * hand and saved. It then follows the screens that come after the win, checking the result, the
 * unlocked level, the stored score and the removed save. It ends by playing on from the high score
 * table.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: the last partiya won against the last opponent, as GameConfig.run joins the screens. */
public class MatchEndTest {
    @Test
    public void winSetsResultShowsCreditsOnceAndPlaysOn() {
        // Reuses MatchTest's setup, which starts the emulator and opens a match.
        MatchTest.toMatch();
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> SaveData.mode == 1, 2000));
        SaveData.level = 6;
        SaveData.players[0].wins = 1;
        SaveData.players[0].score = 40;
        SaveData.players[0].ownGroup = 2;
        SaveData.players[1].ownGroup = 3;
        // Cue ball at (30, 30), black at (20, 20) on the 225 degree line, and ball 3, the
        // opponent's group, out of the way.
        RulesTest.lay(0, 30, 30, 1, 20, 20, 3, 40, 80);
        SaveData.angle = 225;
        SaveData.save();
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.await("MenuScreen.showCredits"));
        assertEquals(1, GameConfig.gameResult);
        assertEquals(6, GameConfig.pendingLevel);
        assertTrue(GameConfig.unlocked[6]);
        assertEquals(40, GameConfig.scores[6]);
        // A won match removes its save.
        assertFalse(SaveData.hasSave(true));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.await("MenuScreen.showHighScores"));
        assertEquals(40, MenuScreen.scoreValues[0]);
        Emulator.press(Emulator.SOFT_LEFT);
        // Playing on from the high scores puts the game back in mode 2 with the result cleared.
        assertTrue(Emulator.waitFor(() -> SaveData.mode == 2 && GameConfig.gameResult == -1, 10000));
        assertEquals(6, SaveData.level);
        assertFalse(GameConfig.creditsPending);
    }
}
