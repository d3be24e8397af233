/**
 * The match: eight-ball pool against one of the seven opponents.
 */
public final class SaveData {
    public static int mode;
    public static int pendingScore;

    public SaveData(int level) {
    }

    public static boolean hasSave(boolean check) {
        return RecordStoreUtil.hasStore("MPOOL.Game");
    }

    public static void play(int action) {
    }

    public static void release() {
    }
}
