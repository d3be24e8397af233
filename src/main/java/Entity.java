import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.game.GameCanvas;

public class Entity {
    public SaveData game;
    public int wins;
    public int ownGroup;
    public int phase;
    public int timer;
    public int counter;
    public boolean active;
    public int attackCount;
    public boolean flagged;
    public int delayTicks;
    public int score;
    public int maxSpeed = 8;

    public Entity(SaveData game, int kind) {
        this.game = game;
    }

    public void resetState() {
        phase = 0;
        wins = 0;
        attackCount = 0;
        delayTicks = 0;
        score = 0;
        flagged = false;
    }

    public void load(DataInputStream stream) {
    }

    public void save(DataOutputStream stream) {
    }

    /**
     * Final, so subclasses keep the same reset for timer, active, ownGroup and counter.
     */
    public final void resetFlags() {
        timer = 0;
        active = false;
        ownGroup = -1;
        counter = 0;
    }

    public void tick() {
    }

    /**
     * Checks run in a fixed order, and the first match wins. LEFT, RIGHT, UP and DOWN count only
     * in modes 1 and 2, while FIRE counts in any mode. For example, LEFT and RIGHT in mode 1 give 1.
     */
    public int classify(int flags) {
        if ((flags & GameCanvas.LEFT_PRESSED) != 0 && (SaveData.mode == 2 || SaveData.mode == 1)) {
            return 1;
        }
        if ((flags & GameCanvas.RIGHT_PRESSED) != 0 && (SaveData.mode == 2 || SaveData.mode == 1)) {
            return 2;
        }
        if ((flags & GameCanvas.UP_PRESSED) != 0 && (SaveData.mode == 2 || SaveData.mode == 1)) {
            return 3;
        }
        if ((flags & GameCanvas.DOWN_PRESSED) != 0 && (SaveData.mode == 2 || SaveData.mode == 1)) {
            return 4;
        }
        if ((flags & GameCanvas.FIRE_PRESSED) != 0) {
            return 5;
        }
        return 0;
    }

    public void onKey(int key) {
    }

    public void onEvent(int event) {
    }

    public void onHit() {
    }
}
