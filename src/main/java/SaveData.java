import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match: eight-ball pool against one of the seven opponents, on the table of BallData in
 * fixed point, 10000 to a pixel. The constructor loads into statics, play runs the match on the
 * game thread and release frees it.
 */
public final class SaveData {
    public static final int AIM = 0;
    public static final int PLACE = 1;
    public static final int ROLL = 2;
    public static final int MESSAGE = 3;
    // What a player is told of a shot; the opponent's remarks are indexed by the first four.
    public static final int POTTED = 0;
    public static final int RIVAL_FOUL = 1;
    public static final int WON = 2;
    public static final int LOST = 3;
    public static final int FOUL = 4;
    public static final int RADIUS = 35000;
    // The cue ball is set below this line.
    public static final int LINE_Y = 890000;
    /**
     * 1 while the player aims, 2 while the player sets the cue ball, else 0; the keys act only
     * when it is not 0.
     */
    public static int mode;
    public static int pendingScore;
    public static int level;
    public static GameConfig canvas;
    public static Graphics graphics;
    public static Image ballsImage;
    public static Image background;
    public static int ballSize;
    public static FrameTimer timer;
    public static Entity[] players;
    public static int turn;
    public static int state;
    public static int keys;
    // The cue's direction in degrees, 0 to the right and 90 down, and the strike's speed.
    public static int angle;
    public static int power;
    public static int[] ballX;
    public static int[] ballY;
    public static int[] speedX;
    public static int[] speedY;
    public static int[] roll;
    public static boolean[] dropped;
    public static int firstTouch;
    public static int[] potted;
    public static int pottedCount;
    public static String message;
    public static int messageFrames;
    public static String remark;
    public static int remarkFrames;
    public static int[] sines;
    // The cue ball's centre where it must touch the ball aimed at, from ghost.
    public static int ghostX;
    public static int ghostY;

    public SaveData(int level) {
        SaveData.level = level;
        GameConfig.gameResult = -1;
        GameConfig.pendingLevel = -1;
        canvas = MP.main;
        graphics = canvas.buffer;
        ballsImage = GameView.loadImage("/ballsout.png");
        // The image has three columns of roll frames, so a ball is a third of its width.
        ballSize = ballsImage.getWidth() / 3;
        background = GameView.loadImage("/menubg.png");
        timer = new FrameTimer(20);
        players = new Entity[2];
        players[0] = new Player(this);
        players[1] = new Opponent(this);
        ballX = new int[16];
        ballY = new int[16];
        speedX = new int[16];
        speedY = new int[16];
        roll = new int[16];
        dropped = new boolean[16];
        potted = new int[16];
        // Sines of whole degrees, times 10000, by turning a vector one degree at a time in 2^30
        // fixed point.
        sines = new int[360];
        long c = 1L << 30;
        long s = 0;
        for (int a = 0; a < 360; a++) {
            // Adding 2^29 before the shift rounds to the nearest unit.
            sines[a] = (int) ((s * 10000 + (1L << 29)) >> 30);
            // The new cosine needs the old sine, so it waits in next until s is updated.
            long next = (c * 1073578288L - s * 18739379L) >> 30;
            s = (s * 1073578288L + c * 18739379L) >> 30;
            c = next;
        }
    }

    public static void release() {
        // Only the images, the timer, the players and the canvas references are dropped before the
        // collection; the ball arrays stay.
        canvas = null;
        graphics = null;
        ballsImage = null;
        background = null;
        timer = null;
        players = null;
        System.gc();
    }

    /**
     * True while the record store MPOOL.Game holds a match.
     */
    public static boolean hasSave(boolean check) {
        return RecordStoreUtil.hasStore("MPOOL.Game");
    }

    /**
     * Action 0 continues the saved match, or starts one when none is saved; any other action
     * drops the saved match and starts a new one. Returns when the player leaves or the match
     * ends.
     */
    public static void play(int action) {
        // load runs only for action 0; a failed load also starts a new match.
        if (action != 0 || !load()) {
            RecordStoreUtil.deleteStore("MPOOL.Game");
            for (int i = 0; i < 2; i++) {
                players[i].resetState();
            }
            rack(0);
        }
        timer.start();
        boolean done = false;
        do {
            timer.beginFrame();
            done = update();
            // A late frame is updated but not drawn, and the frame that ends play is never drawn.
            if (timer.isDrawFrame() && !done) {
                paint();
            }
            timer.endFrame();
        } while (!done);
    }

    /**
     * A new partiya: the balls at their break places and the breaker with the cue ball in hand.
     */
    public static void rack(int breaker) {
        for (int i = 0; i < 16; i++) {
            ballX[i] = BallData.rackX[i];
            ballY[i] = BallData.rackY[i];
            speedX[i] = 0;
            speedY[i] = 0;
            dropped[i] = false;
        }
        for (int i = 0; i < 2; i++) {
            players[i].resetFlags();
        }
        angle = 270;
        // Half the top speed.
        power = players[0].maxSpeed * 5000;
        turn = breaker;
        beginTurn(PLACE);
    }

    public static void beginTurn(int newState) {
        state = newState;
        firstTouch = -1;
        pottedCount = 0;
        // The player's keys are cleared or the opponent's thinking starts over.
        players[turn].onHit();
    }

    /**
     * One frame of the match; returns true when play ends.
     */
    public static boolean update() {
        mode = turn == 0 && state == AIM ? 1 : turn == 0 && state == PLACE ? 2 : 0;
        keys = canvas.getKeyStates();
        if (remarkFrames > 0) {
            remarkFrames--;
        }
        // The right soft key asks to leave only while the player aims or sets the cue ball, never
        // while balls roll or a message shows.
        if (mode != 0 && (keys & 0x4000) != 0) {
            if (GameConfig.askYesNo("ВЫЙТИ В МЕНЮ?", background)) {
                // Leaving saves the match, so action 0 resumes it.
                save();
                return true;
            }
            // After "no", the held soft key is ignored so the question does not reopen.
            canvas.setKeysLocked(false);
            return false;
        }
        if (state == ROLL) {
            if (!moveBalls()) {
                judge();
            }
        } else if (state == MESSAGE) {
            // 0x2100 is the left soft key or fire; either ends the message early.
            if (--messageFrames < 1 || (keys & 0x2100) != 0) {
                // The match goes to two partiya wins.
                if (players[0].wins > 1 || players[1].wins > 1) {
                    finish();
                    return true;
                }
                // turn already holds the loser of the partiya, who breaks.
                rack(turn);
            }
        } else {
            players[turn].tick();
        }
        return false;
    }

    public static void strike() {
        // sines[angle + 90] is the cosine: angle 270 gives speedX 0 and speedY -power, straight
        // up.
        speedX[0] = (int) ((long) sines[(angle + 90) % 360] * power / 10000);
        speedY[0] = (int) ((long) sines[angle] * power / 10000);
        state = ROLL;
    }

    public static void moveCueBall(int dx, int dy) {
        // In pixels, x stays 13 to 58 and y runs from the line to 114.
        ballX[0] = Math.max(130000, Math.min(580000, ballX[0] + dx));
        ballY[0] = Math.max(LINE_Y, Math.min(1140000, ballY[0] + dy));
    }

    /**
     * Sets the cue ball where it stands, unless it lies on another ball.
     */
    public static boolean setCueBall() {
        for (int i = 1; i < 16; i++) {
            // Centres closer than two radii overlap.
            if (!dropped[i] && distance(ballX[i] - ballX[0], ballY[i] - ballY[0]) < 2 * RADIUS) {
                return false;
            }
        }
        beginTurn(AIM);
        return true;
    }

    /**
     * Moves the balls one frame, in sub-steps shorter than half a radius so that no ball passes
     * through another; returns false once all rest.
     */
    public static boolean moveBalls() {
        int fastest = 0;
        for (int i = 0; i < 16; i++) {
            fastest = Math.max(fastest, Math.abs(speedX[i]) + Math.abs(speedY[i]));
        }
        if (fastest == 0) {
            return false;
        }
        // Each sub-step moves at most half a radius: fastest 100000 gives 100000 / 17500 + 1 = 6
        // steps of at most 16666.
        int steps = fastest / (RADIUS / 2) + 1;
        for (int step = 0; step < steps; step++) {
            for (int i = 0; i < 16; i++) {
                if (dropped[i]) {
                    continue;
                }
                ballX[i] += speedX[i] / steps;
                ballY[i] += speedY[i] / steps;
                for (int r = 0; r < 6; r++) {
                    bounce(i, BallData.cushions[r]);
                }
                // Out of the box only through a pocket's mouth, and then the ball drops.
                if (ballX[i] < BallData.tableBounds[0] || ballY[i] < BallData.tableBounds[1]
                        || ballX[i] > BallData.tableBounds[2] || ballY[i] > BallData.tableBounds[3]) {
                    dropped[i] = true;
                    speedX[i] = 0;
                    speedY[i] = 0;
                    potted[pottedCount++] = i;
                }
            }
            // Collisions are resolved after every ball has moved in this sub-step.
            for (int i = 0; i < 16; i++) {
                for (int j = i + 1; j < 16; j++) {
                    if (!dropped[i] && !dropped[j]) {
                        collide(i, j);
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            // roll counts the distance rolled, for the sprite's frame.
            roll[i] += Math.abs(speedX[i]) + Math.abs(speedY[i]);
            // Friction takes a 24th a frame; since speed / 24 is 0 below 24, the cutoff at 2000 is
            // what stops a ball.
            speedX[i] -= speedX[i] / 24;
            speedY[i] -= speedY[i] / 24;
            if (Math.abs(speedX[i]) + Math.abs(speedY[i]) < 2000) {
                speedX[i] = 0;
                speedY[i] = 0;
            }
        }
        return true;
    }

    /**
     * The cushions bound the balls' centres: a centre that enters one is mirrored back out of
     * its nearest side, and the cushion takes a fifth of the ball's speed.
     */
    public static void bounce(int i, int[] cushion) {
        int x = ballX[i];
        int y = ballY[i];
        // A centre on an edge counts as outside.
        if (x <= cushion[0] || x >= cushion[2] || y <= cushion[1] || y >= cushion[3]) {
            return;
        }
        int left = x - cushion[0];
        int right = cushion[2] - x;
        int top = y - cushion[1];
        int bottom = cushion[3] - y;
        // The axis with the smaller depth decides which speed turns.
        if (Math.min(left, right) < Math.min(top, bottom)) {
            ballX[i] = left < right ? 2 * cushion[0] - x : 2 * cushion[2] - x;
            speedX[i] = -speedX[i];
        } else {
            ballY[i] = top < bottom ? 2 * cushion[1] - y : 2 * cushion[3] - y;
            speedY[i] = -speedY[i];
        }
        // Both components lose a fifth: 50000 becomes 40000.
        speedX[i] = speedX[i] * 4 / 5;
        speedY[i] = speedY[i] * 4 / 5;
    }

    /**
     * Two touching balls of equal mass that close in exchange their speeds along the line between
     * their centres.
     */
    public static void collide(int i, int j) {
        long dx = ballX[j] - ballX[i];
        long dy = ballY[j] - ballY[i];
        long d2 = dx * dx + dy * dy;
        // Positive only while the balls close in, so a touching pair that already parts is not
        // exchanged again in the next sub-step.
        long dot = (long) (speedX[i] - speedX[j]) * dx + (long) (speedY[i] - speedY[j]) * dy;
        // d2 > 0 keeps coincident centres out of the division.
        if (d2 > 0 && d2 < 4L * RADIUS * RADIUS && dot > 0) {
            // The relative speed projected on the centre line.
            int ex = (int) (dot * dx / d2);
            int ey = (int) (dot * dy / d2);
            speedX[i] -= ex;
            speedY[i] -= ey;
            speedX[j] += ex;
            speedY[j] += ey;
            // The cue ball is ball 0, so it is always i; only its first contact counts.
            if (i == 0 && firstTouch < 0) {
                firstTouch = j;
            }
        }
    }

    /**
     * The rules, once all balls rest: the first coloured ball potted decides the groups; a miss,
     * a first touch of a ball not one's own, the cue ball or the other group potted is a foul and
     * passes the turn, as does a shot that pots none of one's own; the black ends the partiya.
     */
    public static void judge() {
        Entity shooter = players[turn];
        Entity other = players[1 - turn];
        int group = shooter.ownGroup;
        int own = 0;
        // Only balls off the table before this shot count, so potting the last own ball and the
        // black together loses.
        boolean cleared = group > 1;
        for (int i = 1; i < 16; i++) {
            if (BallData.ballGroups[i] == group && !pottedBefore(i)) {
                cleared = false;
            }
        }
        // With the group cleared, the black is the ball to touch first.
        boolean foul = firstTouch < 0 || dropped[0] || !isLegal(firstTouch, cleared ? 1 : group);
        boolean black = false;
        for (int p = 0; p < pottedCount; p++) {
            int kind = BallData.ballGroups[potted[p]];
            // On an open table the first coloured ball potted fixes the groups; they sum to 5, so
            // group 2 gives the other 3.
            if (shooter.ownGroup < 2 && kind > 1) {
                shooter.ownGroup = kind;
                other.ownGroup = 5 - kind;
            }
            if (kind == 1) {
                black = true;
            } else if (kind == shooter.ownGroup) {
                own++;
                shooter.onEvent(POTTED);
            } else if (kind > 1 && group > 1) {
                foul = true;
            }
        }
        if (black) {
            // The black wins for the shooter only with the group cleared before the shot, foul or
            // not.
            endPartiya(cleared ? turn : 1 - turn);
            return;
        }
        if (foul) {
            shooter.onEvent(FOUL);
            other.onEvent(RIVAL_FOUL);
        }
        if (foul || own == 0) {
            turn = 1 - turn;
        }
        // A potted cue ball goes back to its rack spot in hand, and the foul has already passed
        // the turn.
        if (dropped[0]) {
            dropped[0] = false;
            ballX[0] = BallData.rackX[0];
            ballY[0] = BallData.rackY[0];
            beginTurn(PLACE);
        } else {
            beginTurn(AIM);
        }
    }

    /**
     * True for a ball that was already off the table when the shot began.
     */
    private static boolean pottedBefore(int ball) {
        if (!dropped[ball]) {
            return false;
        }
        for (int p = 0; p < pottedCount; p++) {
            if (potted[p] == ball) {
                return false;
            }
        }
        return true;
    }

    public static void endPartiya(int winner) {
        players[winner].wins++;
        players[winner].onEvent(WON);
        players[1 - winner].onEvent(LOST);
        message = "ПАРТИЮ ВЫИГРАЛ~" + name(winner);
        // 60 frames at 20 a second, three seconds.
        messageFrames = 60;
        state = MESSAGE;
        // The loser breaks the next partiya.
        turn = 1 - winner;
    }

    /**
     * The match's end: the score and the result for the menu, the next opponent after a win, and
     * the saved match dropped.
     */
    public static void finish() {
        boolean won = players[0].wins > 1;
        pendingScore = players[0].score;
        GameConfig.gameResult = won ? 1 : 0;
        GameConfig.pendingLevel = won && level < 6 ? level + 1 : level;
        if (won) {
            // Beating the last opponent for the first time shows the end credits.
            if (level == 6 && !GameConfig.unlocked[6]) {
                GameConfig.creditsPending = true;
            }
            GameConfig.unlocked[level] = true;
            if (GameConfig.scores[level] < pendingScore) {
                GameConfig.scores[level] = pendingScore;
            }
            GameConfig.saveSettings();
        }
        // A finished match leaves nothing to continue.
        RecordStoreUtil.deleteStore("MPOOL.Game");
    }

    public static String name(int player) {
        return player == 0 ? GameConfig.playerName : ControlManager.characterNames[level];
    }

    public static void say(String text) {
        remark = text;
        // 50 frames, two and a half seconds.
        remarkFrames = 50;
    }

    public static void save() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(stream);
        try {
            // Format: level, turn, state, angle, power, then x, y and dropped for 16 balls, then
            // both players. Speeds are not kept: saving happens only while aiming or placing, when
            // all balls rest.
            data.writeInt(level);
            data.writeInt(turn);
            data.writeInt(state);
            data.writeInt(angle);
            data.writeInt(power);
            for (int i = 0; i < 16; i++) {
                data.writeInt(ballX[i]);
                data.writeInt(ballY[i]);
                data.writeBoolean(dropped[i]);
            }
            players[0].save(data);
            players[1].save(data);
            data.flush();
            RecordStoreUtil.writeStore("MPOOL.Game", stream);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the match in the order save writes it; false when none is saved.
     */
    public static boolean load() {
        if (!hasSave(true)) {
            return false;
        }
        DataInputStream data = new DataInputStream(RecordStoreUtil.readStore("MPOOL.Game"));
        try {
            level = data.readInt();
            turn = data.readInt();
            int saved = data.readInt();
            angle = data.readInt();
            power = data.readInt();
            for (int i = 0; i < 16; i++) {
                ballX[i] = data.readInt();
                ballY[i] = data.readInt();
                dropped[i] = data.readBoolean();
                speedX[i] = 0;
                speedY[i] = 0;
            }
            players[0].load(data);
            players[1].load(data);
            // beginTurn also resets firstTouch, pottedCount and the shooter through onHit.
            beginTurn(saved);
        } catch (Exception e) {
        }
        return true;
    }

    // ---------- what the opponent needs to choose its shot ----------

    /**
     * True for a ball that may be touched first: either group on an open table, the black once
     * the group is cleared (group 1), else the group's own.
     */
    public static boolean isLegal(int ball, int group) {
        int kind = BallData.ballGroups[ball];
        // Below 1 any coloured ball (kind above 1) is legal; otherwise only the given kind.
        return group < 1 ? kind > 1 : kind == group;
    }

    public static int nearestLegal(int group) {
        // Ball 1 comes back when no ball is legal.
        int nearest = 1;
        int best = Integer.MAX_VALUE;
        for (int i = 1; i < 16; i++) {
            int d = distance(ballX[i] - ballX[0], ballY[i] - ballY[0]);
            if (!dropped[i] && isLegal(i, group) && d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    public static boolean groupCleared(int group) {
        // An open table or the black is never a cleared group.
        if (group < 2) {
            return false;
        }
        for (int i = 1; i < 16; i++) {
            if (!dropped[i] && BallData.ballGroups[i] == group) {
                return false;
            }
        }
        return true;
    }

    /**
     * Where the cue ball must touch the ball to send it to the pocket: two radii behind it.
     */
    private static void ghost(int ball, int pocket) {
        int dx = BallData.pocketX[pocket] - ballX[ball];
        int dy = BallData.pocketY[pocket] - ballY[ball];
        // At least 1, so a ball on the pocket's point does not divide by zero.
        int length = Math.max(1, distance(dx, dy));
        // Two radii from the ball's centre, on the side away from the pocket.
        ghostX = ballX[ball] - (int) (2L * RADIUS * dx / length);
        ghostY = ballY[ball] - (int) (2L * RADIUS * dy / length);
    }

    /**
     * The shot's worth, higher for straighter and shorter shots, or Integer.MIN_VALUE when
     * another ball is in the way or the cut is too thin.
     */
    public static int shotValue(int ball, int pocket) {
        ghost(ball, pocket);
        int gx = ghostX;
        int gy = ghostY;
        int cueLength = distance(gx - ballX[0], gy - ballY[0]);
        int ballLength = distance(BallData.pocketX[pocket] - ballX[ball], BallData.pocketY[pocket] - ballY[ball]);
        long cut = (long) (gx - ballX[0]) * (BallData.pocketX[pocket] - ballX[ball])
                + (long) (gy - ballY[0]) * (BallData.pocketY[pocket] - ballY[ball]);
        // The cut test asks for a cosine of at least 0.3 between the cue's path and the ball's, a
        // cut of about 72 degrees at most.
        if (cueLength == 0 || ballLength == 0 || cut * 10 < (long) cueLength * ballLength * 3
                || !clear(ballX[0], ballY[0], gx, gy, ball) || !clear(ballX[ball], ballY[ball], BallData.pocketX[pocket], BallData.pocketY[pocket], ball)) {
            return Integer.MIN_VALUE;
        }
        // Cosine times 100, 30 to 100, less a point for each 2 pixels of path: a straight shot
        // over 60 pixels scores 100 - 30 = 70.
        return (int) (cut * 100 / cueLength / ballLength) - (cueLength + ballLength) / 20000;
    }

    /**
     * True when no ball but the cue ball and the given one lies within two radii of the path.
     */
    private static boolean clear(int x1, int y1, int x2, int y2, int ball) {
        long lx = x2 - x1;
        long ly = y2 - y1;
        // At least 1, so a zero-length path does not divide by zero.
        long length2 = Math.max(1, lx * lx + ly * ly);
        // Starting at 1 leaves the cue ball out.
        for (int i = 1; i < 16; i++) {
            if (i == ball || dropped[i]) {
                continue;
            }
            // The projection clamped to the segment's ends, scaled by length2.
            long t = Math.max(0, Math.min(length2, (ballX[i] - x1) * lx + (ballY[i] - y1) * ly));
            // Distance from ball i to the nearest point of the path.
            if (distance((int) (x1 + lx * t / length2 - ballX[i]), (int) (y1 + ly * t / length2 - ballY[i])) < 2 * RADIUS) {
                return false;
            }
        }
        return true;
    }

    public static int aimAt(int ball, int pocket) {
        ghost(ball, pocket);
        return angleTo(ghostX - ballX[0], ghostY - ballY[0]);
    }

    /**
     * A speed that carries the balls to the pocket against the friction, with some to spare.
     */
    public static int powerFor(int ball, int pocket) {
        ghost(ball, pocket);
        // The ball's leg counts twice, to give some to spare.
        int length = distance(ghostX - ballX[0], ghostY - ballY[0])
                + 2 * distance(BallData.pocketX[pocket] - ballX[ball], BallData.pocketY[pocket] - ballY[ball]);
        // Losing a 24th a frame, a ball runs about 24 times its speed, so length / 24 covers the
        // path; 5000 more, held between 20000 and the opponent's top.
        return Math.max(20000, Math.min(players[1].maxSpeed * 10000, length / 24 + 5000));
    }

    /**
     * The whole degree that points closest along the vector.
     */
    public static int angleTo(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 360; a++) {
            // The dot with the unit vector of each degree; a zero vector gives 0.
            long dot = (long) sines[(a + 90) % 360] * dx + (long) sines[a] * dy;
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    public static int distance(int dx, int dy) {
        long square = (long) dx * dx + (long) dy * dy;
        long root = 0;
        // Floor of the square root, one bit at a time from 2^31 down: 30000 and 40000 give 50000.
        for (long bit = 1L << 31; bit > 0; bit >>= 1) {
            if ((root + bit) * (root + bit) <= square) {
                root += bit;
            }
        }
        return (int) root;
    }

    // ---------- the screen ----------

    /**
     * The table at the left, the balls from ballsout.png, the cue and its aim line while aiming;
     * at the right the names, partiyas won, groups, score and the power bar.
     */
    public static void paint() {
        Graphics g = graphics;
        // The screen is 128 by 128 pixels.
        g.setClip(0, 0, 128, 128);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The cushions bound the centres, so the cloth reaches a radius past them.
        int r = RADIUS / 10000;
        g.setColor(0x0b4a20);
        g.fillRect(0, 0, 71, 127);
        g.setColor(0x1e7a3c);
        // With r 3, the cloth covers 10 to 61 by 10 to 117.
        g.fillRect(13 - r, 13 - r, 45 + 2 * r, 101 + 2 * r);
        g.setColor(0);
        for (int p = 0; p < 6; p++) {
            // Each pocket is a circle of 5 pixels' radius around its point.
            g.fillArc(BallData.pocketX[p] / 10000 - 5, BallData.pocketY[p] / 10000 - 5, 10, 10, 0, 360);
        }
        g.setColor(0x60a070);
        g.drawLine(14, LINE_Y / 10000, 57, LINE_Y / 10000);
        for (int i = 0; i < 16; i++) {
            if (!dropped[i]) {
                drawBall(g, i, ballX[i] / 10000 - ballSize / 2, ballY[i] / 10000 - ballSize / 2);
            }
        }
        if (state == AIM) {
            int cx = ballX[0] / 10000;
            int cy = ballY[0] / 10000;
            int dx = sines[(angle + 90) % 360];
            int dy = sines[angle];
            // The cue stands back 6 pixels plus one per 20000 of power.
            int back = 6 + power / 20000;
            // Clipped to the table, so the cue and aim line stay off the side panel.
            g.setClip(0, 0, 71, 127);
            g.setColor(0xffffff);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(cx + dx * 5 / 10000, cy + dy * 5 / 10000, cx + dx * 30 / 10000, cy + dy * 30 / 10000);
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(0xc08040);
            g.drawLine(cx - dx * back / 10000, cy - dy * back / 10000, cx - dx * (back + 30) / 10000, cy - dy * (back + 30) / 10000);
            g.setClip(0, 0, 128, 128);
        }
        for (int p = 0; p < 2; p++) {
            int y = 3 + p * 26;
            canvas.drawText(name(p), 100, y, 0, g, turn == p, true);
            if (players[p].ownGroup > 1) {
                drawBall(g, players[p].ownGroup, 75, y + 10);
            }
            canvas.drawText("ПАРТИИ " + players[p].wins, 84, y + 10, 0, g, false, false);
        }
        canvas.drawText("ОЧКИ " + players[0].score, 100, 56, 0, g, false, true);
        g.setClip(0, 0, 128, 128);
        g.setColor(0xffffff);
        g.drawRect(95, 70, 9, 41);
        g.setColor(0xe04020);
        // 0 to 40 pixels: half the top speed gives 20.
        int bar = 40 * power / (players[0].maxSpeed * 10000);
        g.fillRect(96, 111 - bar, 8, bar);
        if (remarkFrames > 0) {
            drawBox(g, name(1) + ":~" + remark, 100);
        }
        if (state == MESSAGE) {
            drawBox(g, message, 50);
        }
        canvas.drawAligned(g, "МЕНЮ", false, 128);
        canvas.flushGraphics();
    }

    /**
     * Rows of ballsout.png are the balls, and the three columns the frames of their roll.
     */
    private static void drawBall(Graphics g, int ball, int x, int y) {
        g.setClip(x, y, ballSize, ballSize);
        // The row is the ball; every 3 pixels rolled advance the frame among the three columns.
        g.drawImage(ballsImage, x - roll[ball] / 30000 % 3 * ballSize, y - ball * ballSize, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }

    private static void drawBox(Graphics g, String text, int y) {
        String[] lines = canvas.wrapText(text, 64);
        // Two pixels of margin above and below the lines.
        int height = lines.length * GameConfig.smallFontLineHeight + 4;
        g.setColor(0);
        g.fillRect(1, y - 2, 69, height);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 35, y + i * GameConfig.smallFontLineHeight, 0, g, true, true);
        }
        g.setClip(0, 0, 128, 128);
    }
}
