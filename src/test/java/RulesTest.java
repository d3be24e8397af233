/*
 * Tests the rules and the physics directly, with no key presses. Each test starts from a fresh
 * table with replic on, lays the balls in pixels, and shoots toward the top left pocket or moves
 * balls by hand. It then reads turn, state, groups, scores and speeds. Positions are in units of
 * 1/10000 pixel.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The match's rules and physics on SaveData's own table, with the balls laid by hand. */
public class RulesTest {
    @Before
    public void table() {
        // The emulator is started once and kept for the later tests.
        if (MP.main == null) Emulator.start();
        new SaveData(0);
        for (int p = 0; p < 2; p++) {
            SaveData.players[p].resetState();
            SaveData.players[p].resetFlags();
        }
        // With replic set to 1, a foul draws a remark.
        MP.replic = 1;
    }

    /** Ball, x and y in pixels, for each ball left on the table; the player aims. */
    static void lay(int... balls) {
        // All 16 balls leave the table and stop; only the listed ones come back.
        for (int i = 0; i < 16; i++) {
            SaveData.dropped[i] = true;
            SaveData.speedX[i] = SaveData.speedY[i] = 0;
        }
        for (int i = 0; i < balls.length; i += 3) {
            SaveData.dropped[balls[i]] = false;
            // Pixels become units, so 30 becomes 300000.
            SaveData.ballX[balls[i]] = balls[i + 1] * 10000;
            SaveData.ballY[balls[i]] = balls[i + 2] * 10000;
        }
        SaveData.turn = 0;
        SaveData.beginTurn(SaveData.AIM);
    }

    private static void groups(int player) {
        SaveData.players[0].ownGroup = player;
        // The groups are 2 and 3; 5 - player gives the other one, so 2 goes with 3.
        SaveData.players[1].ownGroup = 5 - player;
    }

    /** Strikes up-left, toward the top left pocket, and judges once all balls rest. */
    private static void shoot() {
        SaveData.angle = 225;
        SaveData.power = 40000;
        SaveData.strike();
        while (SaveData.moveBalls()) ;
        SaveData.judge();
    }

    @Test
    public void legalPotKeepsTurnAndFirstPotDecidesGroups() {
        // Ball 2 lies between the cue ball and the pocket, so it is the first ball hit and potted.
        lay(0, 30, 30, 2, 20, 20, 3, 40, 80, 1, 50, 100);
        shoot();
        assertTrue(SaveData.dropped[2]);
        assertEquals(0, SaveData.turn);
        assertEquals(SaveData.AIM, SaveData.state);
        assertEquals(2, SaveData.players[0].ownGroup);
        assertEquals(3, SaveData.players[1].ownGroup);
        // A legal pot scores 10.
        assertEquals(10, SaveData.players[0].score);
    }

    @Test
    public void foulPassesTurnCostsFivePointsAndDrawsRemarkOnlyWithReplic() {
        groups(2);
        // The opponent's ball 3 is hit first, so potting the own ball behind it is a foul: 10
        // points for the pot, 5 taken off.
        lay(0, 30, 30, 3, 22, 22, 2, 16, 16, 1, 50, 100);
        SaveData.remarkFrames = 0;
        shoot();
        assertTrue("the own ball behind it drops", SaveData.dropped[2]);
        assertEquals(1, SaveData.turn);
        assertEquals(10 - 5, SaveData.players[0].score);
        assertTrue(SaveData.remarkFrames > 0);
        MP.replic = 0;
        SaveData.remarkFrames = 0;
        SaveData.players[0].score = 0;
        // With replic off, the foul leaves a score of 0 at 0 and draws no remark.
        lay(0, 30, 30, 3, 20, 20, 2, 40, 80, 1, 50, 100);
        shoot();
        assertEquals(1, SaveData.turn);
        assertEquals(0, SaveData.players[0].score);
        assertEquals(0, SaveData.remarkFrames);
    }

    @Test
    public void missAndPottedCueBallGiveBallInHand() {
        groups(2);
        // No ball lies on the shot's line from (20, 20). Afterwards the cue ball is back on the
        // table at its rack position.
        lay(0, 20, 20, 2, 40, 80, 3, 30, 100, 1, 50, 100);
        shoot();
        assertEquals(1, SaveData.turn);
        assertEquals(SaveData.PLACE, SaveData.state);
        assertFalse(SaveData.dropped[0]);
        assertEquals(BallData.rackY[0], SaveData.ballY[0]);
    }

    @Test
    public void blackBeforeGroupIsClearedLosesAndAfterWins() {
        groups(2);
        // Black potted while ball 2 of the shooter's group is still on the table loses the game.
        lay(0, 30, 30, 1, 20, 20, 2, 40, 80, 3, 30, 100);
        shoot();
        assertEquals(SaveData.MESSAGE, SaveData.state);
        assertEquals(1, SaveData.players[1].wins);
        assertEquals("the loser breaks", 0, SaveData.turn);
        // With the group cleared the black wins; the loser, player 1, breaks next.
        lay(0, 30, 30, 1, 20, 20, 3, 30, 100);
        shoot();
        assertEquals(1, SaveData.players[0].wins);
        assertEquals(1, SaveData.turn);
    }

    @Test
    public void ballBouncesOffCushionAndDropsThroughSidePocket() {
        lay(0, 30, 40);
        // Moving left at 30000 units per step, the ball hits the left cushion within 15 steps and
        // comes back.
        SaveData.speedX[0] = -30000;
        for (int i = 0; i < 15; i++) SaveData.moveBalls();
        assertTrue(SaveData.speedX[0] > 0);
        assertTrue(SaveData.ballX[0] > BallData.cushions[2][2]);
        // At y 64 the same shot runs into the side pocket.
        lay(0, 30, 64);
        SaveData.speedX[0] = -30000;
        while (SaveData.moveBalls()) ;
        assertTrue(SaveData.dropped[0]);
    }

    @Test
    public void ballsExchangeSpeedAlongTheirLine() {
        lay(0, 30, 60, 5, 30, 60);
        // Ball 5 is set 1000 units closer than two radii, so the two already touch.
        SaveData.ballX[5] += 2 * SaveData.RADIUS - 1000;
        SaveData.speedX[0] = 20000;
        SaveData.collide(0, 5);
        assertEquals(0, SaveData.speedX[0]);
        // Head on and at equal mass, the whole speed passes to ball 5.
        assertEquals(20000, SaveData.speedX[5]);
        assertEquals(5, SaveData.firstTouch);
    }

    @Test
    public void classifyKeepsItsOrderAndModes() {
        Entity player = SaveData.players[0];
        SaveData.mode = 1;
        // In mode 1, 36 is 32 | 4 and gives 1, while 32 alone gives 2: the 4 outranks the 32.
        assertEquals(1, player.classify(36));
        assertEquals(2, player.classify(32));
        assertEquals(3, player.classify(2 | 64));
        assertEquals(4, player.classify(64));
        SaveData.mode = 2;
        assertEquals(4, player.classify(64 | 256));
        SaveData.mode = 0;
        // In mode 0 this mix of flags gives 0, while 256 alone gives 5.
        assertEquals(0, player.classify(4 | 32 | 2 | 64));
        assertEquals(5, player.classify(256));
    }

    @Test
    public void aimStepFollowsAimType() {
        lay(0, 30, 90);
        SaveData.mode = 1;
        SaveData.angle = 270;
        MP.aimtype = 0;
        SaveData.players[0].onKey(1);
        // Aim type 0 turns 5 degrees per press, from 270 to 265 here.
        assertEquals(265, SaveData.angle);
        MP.aimtype = 1;
        SaveData.players[0].onKey(2);
        // Aim type 1 turns 1 degree, the other way, from 265 to 266.
        assertEquals(266, SaveData.angle);
    }
}
