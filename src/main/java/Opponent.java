/**
 * The opponent (kind 1): thinks for its level's frames, picks a ball and a pocket, turns the cue
 * there with its level's error and strikes; with the cue ball in hand it sets it itself.
 */
public final class Opponent extends Entity {
    public int aim;
    public int speed;

    public Opponent(SaveData game) {
        super(game, 1);
    }

    public void onHit() {
        // Thinking delay in frames, by level; tick does nothing until it runs out.
        timer = BallData.thinkFrames[SaveData.level];
        // -1 means no shot chosen yet; tick plans once the delay is over.
        aim = -1;
    }

    public void tick() {
        if (timer > 0) {
            timer--;
            return;
        }
        if (SaveData.state == SaveData.PLACE) {
            // Tries spots below the line until one is free.
            while (!SaveData.setCueBall()) {
                SaveData.ballX[0] = 170000 + SaveData.canvas.random(370000);
                SaveData.ballY[0] = SaveData.LINE_Y + SaveData.canvas.random(200000);
            }
            return;
        }
        if (aim < 0) {
            plan();
        }
        // Turns the cue toward the aim a few degrees a frame, then strikes.
        int turn = (aim - SaveData.angle + 540) % 360 - 180;
        if (turn == 0) {
            SaveData.power = speed;
            SaveData.strike();
        } else {
            // At most 5 degrees a frame; adding 360 keeps the angle non-negative.
            SaveData.angle = (SaveData.angle + 360 + (turn > 5 ? 5 : turn < -5 ? -5 : turn)) % 360;
        }
    }

    /**
     * Chooses the best shot by the level's chance, else any other, and adds the level's aim
     * error in degrees.
     */
    public void plan() {
        // 15 balls by 6 pockets need 90 places.
        int[] shots = new int[96];
        int count = 0;
        int best = -1;
        int bestValue = Integer.MIN_VALUE;
        // Once its group is cleared, the black is its ball.
        int group = SaveData.groupCleared(ownGroup) ? 1 : ownGroup;
        for (int ball = 1; ball < 16; ball++) {
            if (SaveData.dropped[ball] || !SaveData.isLegal(ball, group)) {
                continue;
            }
            for (int pocket = 0; pocket < 6; pocket++) {
                int value = SaveData.shotValue(ball, pocket);
                if (value > Integer.MIN_VALUE) {
                    // The pocket sits in the low three bits, read back by /8 and %8.
                    shots[count] = ball * 8 + pocket;
                    if (value > bestValue) {
                        bestValue = value;
                        best = count;
                    }
                    count++;
                }
            }
        }
        int error = BallData.aimErrors[SaveData.level];
        // Uniform in -error to error.
        error = error > 0 ? SaveData.canvas.random(2 * error + 1) - error : 0;
        if (count == 0) {
            // No clear shot: straight at the nearest legal ball, at half power.
            int ball = SaveData.nearestLegal(group);
            aim = SaveData.angleTo(SaveData.ballX[ball] - SaveData.ballX[0], SaveData.ballY[ball] - SaveData.ballY[0]);
            // Half of the top speed, maxSpeed * 10000.
            speed = maxSpeed * 5000;
        } else {
            // The best shot with bestShotChances percent; otherwise any shot, the best included.
            int shot = shots[SaveData.canvas.random(100) < BallData.bestShotChances[SaveData.level] ? best : SaveData.canvas.random(count)];
            aim = SaveData.aimAt(shot / 8, shot % 8);
            speed = SaveData.powerFor(shot / 8, shot % 8);
        }
        // Adding 360 keeps the sum non-negative when the error is below 0.
        aim = (aim + 360 + error) % 360;
    }

    /**
     * Makes a remark when it pots, when the player fouls and when a partiya ends.
     */
    public void onEvent(int event) {
        // FOUL (4) has no row in remarks, so the opponent says nothing on its own fouls.
        if (MP.replic == 1 && event < PhraseTables.remarks.length) {
            SaveData.say(PhraseTables.remarks[event][SaveData.canvas.random(PhraseTables.remarks[event].length)]);
        }
    }

    public void load(java.io.DataInputStream stream) {
        try {
            // Same order as save.
            ownGroup = stream.readInt();
            wins = stream.readInt();
        } catch (Exception e) {
        }
    }

    public void save(java.io.DataOutputStream stream) {
        try {
            stream.writeInt(ownGroup);
            stream.writeInt(wins);
        } catch (Exception e) {
        }
    }
}
