/*
 * Drives the help and about screens from the main menu and checks them through the pixels the game
 * draws. A screen is reduced to a count of light glyph runs per pixel row, left of the scroll bar,
 * so that scrolling shows up as the same counts shifted by a whole number of text lines. The
 * scroll arrows and the bar's thumb are read from column 123. A separate test calls the text
 * wrapper directly with a short string.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class HelpAboutTest extends Emulator {
    @BeforeClass
    public static void toTheMenu() {
        start();
        toMenu(false);
    }

    @Test
    public void helpScrollsWithItsBarAndAboutShowsTheVersion() {
        // Selection starts on item 0, and UP wraps to the last item, so two UPs land on item 3.
        press(UP);
        press(UP);
        press(FIRE);
        assertTrue(await("MenuScreen.showText"));
        int[] s = screen(), top = rowGlyphs(s);
        int thumb = thumbY(s);
        assertFalse(arrow(s, MenuScreen.scrollTop));
        assertTrue(arrow(s, MenuScreen.scrollBottom));
        press(DOWN);
        s = screen();
        int[] down = rowGlyphs(s);
        assertFalse(Arrays.equals(top, down));
        // Passes when one DOWN scrolled by 8 to 40 pixels: for k = 8, row 25 after the press must
        // hold the count row 33 held before, and so on up to row 96.
        assertTrue(IntStream.of(8, 16, 24, 32, 40).anyMatch(k -> IntStream.range(25, 105 - k).allMatch(y -> down[y] == top[y + k])));
        assertTrue(arrow(s, MenuScreen.scrollTop));
        press(DOWN, 1000);
        assertTrue(thumbY(screen()) > thumb);
        // Holding UP twice as long as DOWN was held is enough to reach the top again, so the first
        // picture must return exactly.
        press(UP, 2000);
        s = screen();
        assertArrayEquals(top, rowGlyphs(s));
        assertFalse(arrow(s, MenuScreen.scrollTop));
        assertEquals(thumb, thumbY(s));
        press(FIRE);
        assertTrue(await("MenuScreen.runMenu"));
        press(DOWN);
        press(SOFT_LEFT);
        assertTrue(await("MenuScreen.showText"));
        int[] about = rowGlyphs(screen());
        List<Integer> lines = new ArrayList<>();
        // A line starts where a row has glyphs and the row above has none; its glyph count is read
        // two rows lower so that it falls inside the letters.
        for (int y = 20; y < 110; y++)
            if (about[y] > 0 && about[y - 1] == 0) lines.add(about[y + 2]);
        assertEquals(Arrays.asList(5, 7, 11), lines.subList(0, 3));
    }

    @Test
    public void wrapsAtTildesAndWidth() {
        // Each tilde ends a line, and two in a row give a line holding one space. At width 20 "CD
        // EF" fits on one line, while the long word is broken into GHIJ and KLMN.
        assertArrayEquals(new String[]{"AB", " ", "CD EF", "GHIJ", "KLMN"}, MP.main.wrapText("AB~~CD EF GHIJKLMN", 20));
    }

    /** Glyphs on each pixel row, the scroll bar left out. */
    private static int[] rowGlyphs(int[] s) {
        // Columns 118 to 127 hold the scroll bar, so they are not counted.
        return IntStream.range(0, 128).map(y -> runs(s, y, 0, 118, LIGHT)).toArray();
    }

    private static boolean arrow(int[] s, int y) {
        // An arrow counts as drawn when the pixel two rows below y in column 123 has this grey.
        return s[(y + 2) * 128 + 123] == 0xffe6e6e6;
    }

    private static int thumbY(int[] s) {
        // getAsInt throws if column 123 holds no white pixel, which fails the test.
        return IntStream.range(0, 128).filter(y -> s[y * 128 + 123] == 0xffffffff).findFirst().getAsInt();
    }
}
