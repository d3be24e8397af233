/**
 * Holds fixed game tables as public static final fields. The two lengths are taken from the same
 * character strings that GameConfig.drawText and wrapText search. As a result, the width and
 * offset arrays that GameConfig sizes with them line up index for index with those strings. Paired
 * tables such as pocketX and pocketY, or rackX and rackY, have equal lengths.
 */
public final class BallData {
    /**
     * Counts 82 characters: 26 Latin letters, 10 digits, 13 punctuation marks, 32 Cyrillic letters
     * and '^'. GameConfig reads exactly this many width bytes from /f2.
     */
    public static final int charsetLength = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^".length();
    /**
     * Counts the 32 Cyrillic letters. GameConfig reads this many widths from /f1, and drawText
     * searches the same string for font kind 1, so the two strings must stay identical.
     */
    public static final int cyrillicLength = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".length();
    /**
     * menuBallFrames, bestShotChances, aimErrors, thinkFrames and shifts all have seven entries.
     */
    public static final int[] menuBallFrames = {3, 5, 7, 9, 11, 13, 15};
    public static final int[] menuTops = {43, 48};
    public static final int[][] menuActions = {{0, 1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}};
    public static final int[] arrowX = {6, 103};
    public static final int[] bestShotChances = {30, 40, 50, 60, 70, 80, 90};
    public static final int[] aimErrors = {18, 15, 12, 9, 6, 3, 0};
    public static final int[] thinkFrames = {30, 25, 20, 15, 10, 5, 5};
    public static final int[] positions = {35, 4, 11};
    public static final int[] offsetsY = {14, -4, -9};
    public static final int[] ranges = {7, 41};
    /**
     * rackX, rackY and ballGroups each have sixteen entries.
     */
    public static final int[] rackX = {360000, 360000, 400000, 280000, 470000, 310000, 350000, 430000, 190000, 360000, 320000, 440000, 390000, 230000, 270000, 510000};
    public static final int[] rackY = {920000, 350000, 410000, 350000, 280000, 280000, 210000, 210000, 210000, 470000, 410000, 350000, 280000, 280000, 210000, 210000};
    public static final int[] tableBounds = {100000, 100000, 620000, 1170000};
    /**
     * Six rows of four values each.
     */
    public static final int[][] cushions = {{160000, 0, 560000, 130000}, {160000, 1140000, 560000, 1270000}, {0, 160000, 130000, 590000}, {0, 680000, 130000, 1110000}, {580000, 160000, 710000, 590000}, {580000, 680000, 710000, 1110000}};
    public static final int[] pocketX = {90000, 60000, 90000, 640000, 660000, 640000};
    public static final int[] pocketY = {90000, 640000, 1200000, 90000, 640000, 1200000};
    public static final int[] ballGroups = {0, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3};
    public static final int[] sizes = {3, 3, 50, 34};
    public static final int[][] shifts = {{-5, -8}, {-9, -4}, {-7, -2}, {-3, 0}, {-7, -7}, {-11, 0}, {-7, 0}};
}
