package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.elvotro.christmaslightsultimate.patterns.Crossfades;
import uk.co.elvotro.christmaslightsultimate.patterns.Patterns;

/** The crossfades (patterns/Crossfades) that MainRenderer runs at each pattern change. */
@RunWith(RobolectricTestRunner.class)
public class CrossfadesTest {
    @Before
    public void setUp() throws Exception {
        Host.resetRendererStatics();
        Host.reportGlEs2();
    }

    /** Crossfade 7 (dither, whose table overflowed at 2500 lights) runs through a pattern change and blends every light between the two patterns. */
    @Test
    public void ditherRunsAndBlendsThroughPatternChange() {
        MainRenderer r = PatternsTest.renderer();
        PatternsTest.prefs().putStringSet("meoprefCrossfadesList", new HashSet<>(Arrays.asList("7")))
                .putString("meoprefFadetime", "10").putString("meoprefDisplaytime2", "20000").commit();
        int[][] pixels = ((Patterns) Host.field(r, "patterns")).pixelState;
        int blends = 0;
        for (int f = 0; f < 30; f++) {
            Host.frames(r, 1);
            if (Host.intField(r, "patternCounter") < 2) continue;
            // This frame blended the old slot with the new one through crossfade 7.
            blends++;
            assertEquals(7, Host.intField(r, "crossfadeNo"));
            int old = Host.intField(r, "currentPatternIndex");
            for (int i = 0; i < 256; i++) {
                int[] c = PatternsTest.rgb(r, "lightSystem", i);
                for (int ch = 0; ch < 3; ch++) {
                    int a = pixels[old][i * 3 + ch], b = pixels[1 - old][i * 3 + ch];
                    assertTrue("frame " + f + " light " + i + " " + Arrays.toString(c) + " between " + a + " and " + b,
                            c[ch] >= Math.min(a, b) - 1 && c[ch] <= Math.max(a, b));
                }
            }
        }
        assertTrue("blend frames " + blends, blends >= 5);
    }

    /** Each wipe ends with every pixel faded in: an odd count (361 lights), a count not the shutters' square, 2^3 + 1 pixels. */
    @Test
    public void wipesEndWithEveryPixelFadedIn() {
        Crossfades centre = ended(2500), interlaced = ended(2500), shutter = ended(2500), dither = ended(9);
        centre.centreWipe(361);
        interlaced.interlacedWipe(361);
        shutter.shutterWipe(50, 5);
        dither.dither();
        Object[][] wipes = {{"centre", centre, 361}, {"interlaced", interlaced, 361}, {"shutter", shutter, 50}, {"dither", dither, 9}};
        for (Object[] w : wipes) {
            for (int i = 0; i < (Integer) w[2]; i++) assertEquals(w[0] + " pixel " + i, 1f, ((Crossfades) w[1]).fadeMask[i], 0f);
        }
    }

    /** A crossfade for pixels pixels at the last frame of its transition. */
    private static Crossfades ended(int pixels) {
        Crossfades fades = new Crossfades(pixels);
        fades.transitionTime = 10;
        fades.patternCounter = 10;
        return fades;
    }

    /**
     * At each change the renderer steps on to the next enabled pattern and the next enabled crossfade. A start keeps the
     * stored crossfades whatever the patterns are, and resets them when they hold crossfade 7.
     */
    @Test
    public void changesStepThroughEnabledPatternsAndCrossfades() {
        PatternsTest.prefs().putStringSet("meoprefPatternsList2", new HashSet<>(Arrays.asList("7", "9")))
                .putStringSet("meoprefCrossfadesList", new HashSet<>(Arrays.asList("2", "5")))
                .putString("meoprefFadetime", "2").putString("meoprefDisplaytime2", "1").commit();
        MainRenderer r = PatternsTest.renderer();
        int lastPattern = -1, lastFade = -1;
        for (int k = 0; k < 6; k++) {
            PatternsTest.nextSetup(r);
            int pattern = ((int[]) Host.field(r, "patternNo"))[Host.intField(r, "currentPatternIndex")];
            int fade = Host.intField(r, "crossfadeNo");
            assertTrue("pattern " + pattern, pattern == 7 || pattern == 9);
            assertTrue("crossfade " + fade, fade == 2 || fade == 5);
            assertNotEquals(lastPattern, pattern);
            assertNotEquals(lastFade, fade);
            lastPattern = pattern;
            lastFade = fade;
        }

        PatternsTest.prefs().putStringSet("meoprefCrossfadesList", new HashSet<>(Arrays.asList("3", "7"))).commit();
        Host.surface(r);
        assertEquals(new HashSet<>(Arrays.asList(Host.app().getResources().getStringArray(R.array.crossfade_default))),
                PreferenceManager.getDefaultSharedPreferences(Host.app()).getStringSet("meoprefCrossfadesList", null));
    }
}
