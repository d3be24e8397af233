/*
 * Starts a match as a user would and plays one turn of it with a short break. It waits for the
 * computer opponent to play, then leaves through the pause question. The ball positions, the turn
 * and the mode are kept in static fields. The second test, run after the first because of the name
 * ordering, continues the match and compares them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8 and 9: a match started from the menu as a user would, played by both sides, left, then continued. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    /**
     * Snapshot taken by test a and compared in test b; it is only valid when both run in this
     * order.
     */
    static int[] x, y;
    static int turn, mode;

    @BeforeClass
    public static void toMatch() {
        Emulator.start();
        Emulator.toMenu(false);
        // FIRE on item 0, then the left soft key accepts the default name and FIRE takes the first
        // opponent.
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.await("MenuScreen.enterName"));
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(Emulator.await("CharacterSelect.select"));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> SaveData.mode == 2, 10000));
    }

    @Test
    public void a_playedByBothSidesAndLeftThroughPause() {
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> SaveData.mode == 1, 2000));
        // The aim starts at 270 degrees; one LEFT must turn it below that.
        Emulator.press(Emulator.LEFT);
        assertTrue(SaveData.angle < 270);
        Emulator.press(Emulator.DOWN, 1500);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> SaveData.turn == 1, 10000));
        // The cue ball has to stay above the rack's first position.
        assertTrue("the soft break misses the rack", SaveData.ballY[0] < BallData.rackY[0]);
        int cueY = SaveData.ballY[0];
        // The opponent's turn may take long, so up to 90 s is allowed.
        assertTrue(Emulator.waitFor(() -> SaveData.turn == 0 && SaveData.mode != 0, 90000));
        assertNotEquals("the opponent played", cueY, SaveData.ballY[0]);
        x = SaveData.ballX.clone();
        y = SaveData.ballY.clone();
        turn = SaveData.turn;
        mode = SaveData.mode;
        // Pause and then leave; the match must be saved on the way out.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.await("GameConfig.askYesNo"));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.await("MenuScreen.runMenu"));
        assertTrue(SaveData.hasSave(true));
    }

    @Test
    public void b_continueBringsTheMatchBackAsItWas() {
        Emulator.press(Emulator.FIRE);
        // FIRE on the menu now continues the saved match, in the mode it was left in.
        assertTrue(Emulator.waitFor(() -> SaveData.mode == mode, 10000));
        assertArrayEquals(x, SaveData.ballX);
        assertArrayEquals(y, SaveData.ballY);
        assertEquals(turn, SaveData.turn);
    }
}
