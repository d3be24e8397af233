/**
 * Keeps a loop at a fixed number of frames per second. A frame that starts late is not drawn,
 * so a slow device keeps the game's speed and drops pictures instead.
 */
public final class FrameTimer {
    public int frameTime;
    public long frameEnd;

    public FrameTimer(int framesPerSecond) {
        // Whole milliseconds: 20 frames a second give 50 ms a frame.
        frameTime = 1000 / framesPerSecond;
    }

    public void start() {
        frameEnd = System.currentTimeMillis();
    }

    public void beginFrame() {
        long now = System.currentTimeMillis();
        // After a long stop, such as a question asked inside the loop, the timer starts over
        // instead of running the missed frames undrawn.
        if (now - frameEnd > frameTime * 5) {
            frameEnd = now;
        }
        frameEnd += frameTime;
    }

    public boolean isDrawFrame() {
        // False once the frame's end has passed; the loop then updates without drawing.
        return System.currentTimeMillis() < frameEnd;
    }

    public void endFrame() {
        long wait = frameEnd - System.currentTimeMillis();
        try {
            // Sleeps at least 1 ms even when the frame ran late.
            Thread.sleep(wait > 0 ? wait : 1L);
        } catch (InterruptedException e) {
        }
    }
}
