package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pattern programs (patterns.Patterns) as MainRenderer runs them in its two pattern slots. */
@RunWith(RobolectricTestRunner.class)
public class PatternsTest {
    private static final int LIGHTS = 256;

    @Before
    public void setUp() throws Exception {
        Host.resetRendererStatics();
        Host.reportGlEs2();
    }

    static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).edit();
    }

    static MainRenderer renderer() {
        MainRenderer r = new MainRenderer(Host.app());
        Host.surface(r);
        return r;
    }

    /** RGB 0..255 of light i in the renderer's buffer ("lightSystem" or "halloweenSystem"). */
    static int[] rgb(MainRenderer r, String system, int i) {
        float[] l = Host.buffer(r, system);
        int at = i * Host.LIGHT_FLOATS + 3;
        return new int[]{Math.round(l[at] * 255), Math.round(l[at + 1] * 255), Math.round(l[at + 2] * 255)};
    }

    /** The colours of the first 256 lights. */
    private static int[] colours(MainRenderer r) {
        int[] c = new int[LIGHTS * 3];
        for (int i = 0; i < LIGHTS; i++) System.arraycopy(rgb(r, "lightSystem", i), 0, c, i * 3, 3);
        return c;
    }

    private static int slot(MainRenderer r) {
        return Host.intField(r, "currentPatternIndex");
    }

    /** Runs frames until the pattern slots swap, then one more so the new slot shows. */
    static void nextSetup(MainRenderer r) {
        int before = slot(r);
        for (int f = 0; f < 30 && slot(r) == before; f++) Host.frames(r, 1);
        assertTrue("the pattern slots swap", slot(r) != before);
        Host.frames(r, 1);
    }

    /** Enables pattern n alone and presses Pattern +, as the preview does, until n shows. */
    private static void show(MainRenderer r, int n) {
        prefs().putStringSet("meoprefPatternsList2", Collections.singleton(String.valueOf(n))).commit();
        MainRenderer.needToHandleBtnHandlePatternUp = true;
        nextSetup(r);
        assertEquals(n, ((int[]) Host.field(r, "patternNo"))[slot(r)]);
    }

    /** Each of patterns 0 to 30, alone enabled, lights the lights and changes them over frames. */
    @Test
    public void eachPatternAloneLightsAndAnimates() {
        MainRenderer r = renderer();
        prefs().putString("meoprefFadetime", "1").putString("meoprefDisplaytime2", "20000").commit();
        for (int n = 0; n <= 30; n++) {
            show(r, n);
            int[] first = colours(r);
            boolean lit = false, changed = false;
            for (int f = 0; f < 60 && !(lit && changed); f++) {
                int[] now = colours(r);
                lit |= Arrays.stream(now).anyMatch(v -> v > 0);
                changed |= !Arrays.equals(now, first);
                Host.frames(r, 1);
            }
            assertTrue("pattern " + n + " lights the lights", lit);
            assertTrue("pattern " + n + " changes the lights", changed);
        }
    }

    /** With My Colours on Solid Color shows the stored colour; the My Colours button moves to the next variation. */
    @Test
    public void solidColorMyColoursAndVariationChange() {
        MainRenderer r = renderer();
        prefs().putString("meoprefFadetime", "1").putString("meoprefDisplaytime2", "20000")
                .putBoolean("meoprefUseColor", true).putInt("meoprefColor", 0xFF3366CC).commit();
        show(r, 0);
        assertArrayEquals(new int[]{0x33, 0x66, 0xCC}, rgb(r, "lightSystem", 0));
        for (int i = 0; i < LIGHTS; i++) {
            int[] c = rgb(r, "lightSystem", i);
            assertTrue("light " + i, Arrays.equals(c, new int[]{0x33, 0x66, 0xCC}) || Arrays.equals(c, new int[3]));
        }

        // My Colours off: the same pattern is set up again at its next variation, green after red.
        MainRenderer.needToHandleBtnHandleMyColoursOff = true;
        nextSetup(r);
        int[] c = rgb(r, "lightSystem", 0);
        assertEquals(0, ((int[]) Host.field(r, "patternNo"))[slot(r)]);
        assertTrue("green: " + Arrays.toString(c), c[1] > c[0] && c[1] > c[2]);
    }

    /** With random variation on, setups of Chaser (19 variations) do not all pick one variation. */
    @Test
    public void randomVariationPicksOtherSetups() {
        MainRenderer r = renderer();
        prefs().putString("meoprefFadetime", "1").putString("meoprefDisplaytime2", "1")
                .putStringSet("meoprefPatternsList2", Collections.singleton("3"))
                .putBoolean("meoprefVarRandom", true).commit();
        Set<Integer> variations = new HashSet<>();
        for (int k = 0; k < 12; k++) {
            nextSetup(r);
            variations.add(((int[]) Host.field(Host.field(r, "patterns"), "variation"))[slot(r)]);
        }
        assertTrue("variations " + variations, variations.size() > 1);
    }

    /** Lights of a 16 x 16 grid (CreateLayouts.createGrid: column i / 16, row i % 16 from the bottom) lit by "H" at scroll step p. */
    private static Set<Integer> glyphH(int p) {
        int[] columns = {0x7F, 0x08, 0x08, 0x08, 0x7F};
        Set<Integer> cells = new HashSet<>();
        for (int fc = 0; fc < 5; fc++) {
            int x = 15 - p + fc;
            for (int bit = 0; bit < 7; bit++) {
                if (x <= 15 && (columns[fc] >> bit & 1) != 0) cells.add(x * 16 + 4 + 6 - bit);
            }
        }
        return cells;
    }

    static Set<Integer> lit(MainRenderer r, String system) {
        Set<Integer> lit = new HashSet<>();
        for (int i = 0; i < 2500; i++) {
            if (Arrays.stream(rgb(r, system, i)).anyMatch(v -> v > 0)) lit.add(i);
        }
        return lit;
    }

    /** Text Message mode scrolls its first letter in on the grid, one column every 3 frames; an empty message is dark. */
    @Test
    public void textMessageScrollsGlyphAndEmptyMessageIsDark() {
        prefs().putString("meoprefMode", "3").putString("meoprefXmasMessage", "Hi").putString("meoprefFadetime", "1").commit();
        MainRenderer r = renderer();
        // Frame k (from 1) shows scroll tick k - 1; tick 12 is step 4, the whole H on the grid.
        Host.frames(r, 13);
        assertEquals(glyphH(4), lit(r, "lightSystem"));
        assertArrayEquals(new int[]{255, 0, 0}, rgb(r, "lightSystem", 11 * 16 + 4));
        Host.frames(r, 3);
        assertEquals(glyphH(5), lit(r, "lightSystem"));

        prefs().putString("meoprefXmasMessage", "").commit();
        Host.frames(r, 3);
        assertEquals(Collections.emptySet(), lit(r, "lightSystem"));
    }

    /**
     * Halloween mode lights its star field in scaled orange, purple and green, outside a blend
     * (fade time 1); after Light Count - only the new count of lights is lit.
     */
    @Test
    public void halloweenLightsStarFieldInHalloweenColours() {
        prefs().putString("meoprefMode", "2").putString("meoprefFadetime", "1").putString("meoprefDisplaytime2", "20000").commit();
        MainRenderer r = renderer();
        Host.frames(r, 20);
        int[][] base = {{255, 100, 0}, {128, 0, 255}, {0, 255, 0}};
        Set<Integer> kinds = new HashSet<>();
        Set<Float> xs = new HashSet<>();
        for (int i : lit(r, "halloweenSystem")) {
            assertTrue("light " + i + " within the count", i < LIGHTS);
            int[] b = base[i % 3], c = rgb(r, "halloweenSystem", i);
            int big = b[0] == 255 ? 0 : b[1] == 255 ? 1 : 2;
            for (int ch = 0; ch < 3; ch++) {
                // The same share of each channel, give or take rounding.
                assertEquals("light " + i + " " + Arrays.toString(c), c[big] * b[ch] / 255f, c[ch], 5f);
            }
            kinds.add(i % 3);
            xs.add(Host.buffer(r, "halloweenSystem")[i * Host.LIGHT_FLOATS]);
        }
        assertEquals(3, kinds.size());
        assertTrue("the lights are spread over the star field", xs.size() > 10);

        MainRenderer.needToHandleBtnHandleLightCountDown = true; // 256 -> 196
        Host.frames(r, 20);
        Set<Integer> lit = lit(r, "halloweenSystem");
        assertTrue("lit " + lit, !lit.isEmpty() && lit.stream().allMatch(i -> i < 196));
    }
}
