/*
 * Renders text to bitmaps and checks where red pixels land: bitmap size, left, centre and right
 * alignment, a change of font, and wrapping under a line limit. It also checks that null text or a
 * bad size gives null. r fixes every argument except font, text, size, alignment and line limit.
 * ink reduces a bitmap to the span and line count of its red pixels.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real Skia, so text is drawn
public class ADStringRendererTest
{
    @Before
    public void start()
    {
        Robolectric.buildActivity(ADMainActivity.class).setup();
    }

    static final String H = "Helvetica";

    static Bitmap r(String font, String s, int w, int h, int align, int lines)
    {
        return ADStringRenderer.renderString(s, w, h, font, 16, align, 255, 0, 0, 255, 0, 0, 0, 0, 0, 0, lines, 125);
    }

    /** Red pixels: {left, right, number of line bands}. */
    static int[] ink(Bitmap b)
    {
        // Starting left at the width and right at −1 means a bitmap with no red gives {width, −1,
        // 0}.
        int left = b.getWidth(), right = -1, bands = 0;
        boolean was = false;
        for (int y = 0; y < b.getHeight(); y++) {
            boolean row = false;
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Loose thresholds let anti-aliased edge pixels count while other colours are
                // ignored.
                if (Color.alpha(p) > 64 && Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    row = true;
                }
            }
            // A band is counted where a red row follows one without red: rows red, red, clear, red
            // give 2.
            bands += row && !was ? 1 : 0;
            was = row;
        }
        return new int[] {left, right, bands};
    }

    @Test
    public void oneLineIsDrawnAlignedInTheAskedSize()
    {
        Bitmap b = r(H, "Hi", 100, 30, 0, 1);
        assertEquals("100x30", b.getWidth() + "x" + b.getHeight());
        int[] l = ink(b), c = ink(r(H, "Hi", 100, 30, 1, 1)), rt = ink(r(H, "Hi", 100, 30, 2, 1));
        assertEquals(1, l[2]);
        // Alignment 0 keeps the ink near the left edge, 2 near the right.
        assertTrue(l[0] < 4 && l[1] < 20);
        assertTrue(rt[0] > 80 && rt[1] > 95);
        // Left plus right within 4 of 99 puts the centred ink's midpoint within 2 px of 49.5, the
        // middle of 100 columns.
        assertEquals(99, c[0] + c[1], 4);
        assertFalse(b.sameAs(r("Helvetica-Bold", "Hi", 100, 30, 0, 1)));
        assertNull(r(H, null, 100, 30, 0, 1));
        assertNull(r(H, "Hi", 0, 30, 0, 1));
        assertNull(r(H, "Hi", 100, -1, 0, 1));
    }

    @Test
    public void severalLinesWrapWithinTheWidth()
    {
        // Limits 3 and 2 give that many lines; limit 0 sets none, giving all 3.
        assertEquals(3, ink(r(H, "mm mm mm", 50, 100, 0, 3))[2]);
        assertEquals(2, ink(r(H, "mm mm mm", 50, 100, 0, 2))[2]);
        assertEquals(3, ink(r(H, "mm mm mm", 50, 100, 0, 0))[2]);
        // all words fit: drawn as one line
        assertTrue(r(H, "mm mm", 200, 100, 0, 3).sameAs(r(H, "mm mm", 200, 100, 0, 1)));
    }

    @Test
    public void linesJustAsTallAsTheBitmapAllShow()
    {
        // Two size-16 lines fit a 36 px bitmap and both show.
        assertEquals(2, ink(r(H, "HH HH", 30, 36, 0, 2))[2]);
    }
}
