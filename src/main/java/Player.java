/**
 * The player (kind 0): aims, sets the power, strikes and places the cue ball with the keys, and
 * keeps the match score.
 */
public final class Player extends Entity {
    public Player(SaveData game) {
        super(game, 0);
    }

    public void tick() {
        onKey(classify(SaveData.keys));
    }

    /**
     * Key 1/2 turn the cue, 3/4 raise and lower the power and 5 strikes while aiming; while the
     * cue ball is in hand the four directions move it below the line and 5 sets it.
     */
    public void onKey(int key) {
        if (SaveData.mode == 1) {
            // aimtype 0 turns 5 degrees a press, otherwise 1.
            int step = MP.aimtype == 0 ? 5 : 1;
            if (key == 1) {
                // Adding 360 keeps the angle non-negative.
                SaveData.angle = (SaveData.angle + 360 - step) % 360;
            } else if (key == 2) {
                SaveData.angle = (SaveData.angle + step) % 360;
            } else if (key == 3 || key == 4) {
                int top = maxSpeed * 10000;
                // A twentieth of the top per press, held between a tenth and the top: maxSpeed 10
                // gives steps of 5000 from 10000 to 100000.
                SaveData.power += (key == 3 ? top : -top) / 20;
                SaveData.power = SaveData.power < top / 10 ? top / 10 : SaveData.power > top ? top : SaveData.power;
            } else if (key == 5) {
                SaveData.strike();
            }
        } else if (SaveData.mode == 2) {
            if (key == 5) {
                SaveData.setCueBall();
            } else if (key != 0) {
                // 1 left, 2 right, 3 up, 4 down, one pixel a frame
                SaveData.moveCueBall(key == 1 ? -10000 : key == 2 ? 10000 : 0, key == 3 ? -10000 : key == 4 ? 10000 : 0);
            }
        }
    }

    /**
     * Ten points for each own ball potted, five off for each foul, never below 0.
     */
    public void onEvent(int event) {
        if (event == SaveData.POTTED) {
            score += 10;
        } else if (event == SaveData.FOUL) {
            score = score > 5 ? score - 5 : 0;
        }
    }

    public void onHit() {
        // Clears the keys, so the key that ended the last shot does not act on this turn.
        SaveData.canvas.setKeysLocked(false);
    }

    public void load(java.io.DataInputStream stream) {
        try {
            // Same order as save; only the player keeps a score.
            ownGroup = stream.readInt();
            wins = stream.readInt();
            score = stream.readInt();
        } catch (Exception e) {
        }
    }

    public void save(java.io.DataOutputStream stream) {
        try {
            stream.writeInt(ownGroup);
            stream.writeInt(wins);
            stream.writeInt(score);
        } catch (Exception e) {
        }
    }
}
