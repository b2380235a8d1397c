package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;
import uk.co.elvotro.christmaslightsultimate.layouts.CreateLayouts;

/** The bauble (StarData), Boids and random-angle layouts as the renderer lays the lights out. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** Bauble radius: 25 units times the sphere scale 0.9. */
    private static final float BAUBLE = 22.5f;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    @Before
    public void setUp() throws Exception {
        Host.resetRendererStatics();
        Host.reportGlEs2();
        prefs.edit().putString("meoprefRotationY", "0").commit();
    }

    /** Layouts 14 to 16 put the lights on a spinning bauble; layout 17 puts 256 lights on moving boids. */
    @Test
    public void baublesSpinAndBoidsMove() {
        int[] baubleLights = {264, 252, 216}; // 4 snowflakes of 66, 6 spoked stars of 42, 6 outlined stars of 36
        for (int layout = 14; layout <= 16; layout++) {
            MainRenderer r = start(layout);
            float[] before = Host.buffer(r, "lightSystem").clone();
            Host.frames(r, 1);
            float[] after = Host.buffer(r, "lightSystem");
            int n = baubleLights[layout - 14];
            onBauble(after, n, "layout " + layout);
            assertTrue("layout " + layout + " spins", moved(before, after, n) > n / 2);
        }
        MainRenderer r = start(17);
        float[] before = Host.buffer(r, "lightSystem").clone();
        Host.frames(r, 1);
        float[] after = Host.buffer(r, "lightSystem");
        for (int i = 0; i < 256; i++) {
            int at = i * Host.LIGHT_FLOATS;
            // Boids fly in a 640 x 470 box (the wallpaper's size), drawn at x/20, y/10 and z 0.
            assertTrue("boid " + i, Math.abs(after[at]) <= 16f && Math.abs(after[at + 1]) <= 23.5f && after[at + 2] == 0f);
        }
        assertTrue("boids move", moved(before, after, 256) > 128);
    }

    /** A light-count change rebuilds the bauble shapes for the new count: 6 stars of 54 for 324 lights, 4 of 48 for 196 (a star of 49 slots). */
    @Test
    public void lightCountChangeRebuildsBaubleShapes() {
        MainRenderer r = start(15);
        assertEquals(48f, length(Host.buffer(r, "lightSystem"), 252), 0.1f); // past the 252 bauble lights: the start column
        MainRenderer.needToHandleBtnHandleLightCountUp = true; // 256 -> 324
        Host.frames(r, 2);
        onBauble(Host.buffer(r, "lightSystem"), 324, "324 lights");
        MainRenderer.needToHandleBtnHandleLightCountDown = true; // 324 -> 256
        Host.frames(r, 2);
        MainRenderer.needToHandleBtnHandleLightCountDown = true; // 256 -> 196
        Host.frames(r, 2);
        onBauble(Host.buffer(r, "lightSystem"), 192, "196 lights");
    }

    /** While two layouts blend, the lights stand between them, not snapped to whole units. */
    @Test
    public void layoutBlendKeepsFractionalPositions() {
        prefs.edit().putStringSet("meoprefLayoutsList", Set.of("2", "9")).putString("meoprefLayoutSpeed", "100").commit();
        MainRenderer r = new MainRenderer(Host.app());
        Host.surface(r);
        Host.frames(r, 20);
        assertTrue(Host.intField(r, "layoutCounter") > 0);
        float[] lights = Host.buffer(r, "lightSystem");
        int fractional = 0;
        for (int i = 0; i < 256 * Host.LIGHT_FLOATS; i += Host.LIGHT_FLOATS) {
            if (lights[i] % 1 != 0 || lights[i + 1] % 1 != 0 || lights[i + 2] % 1 != 0) fractional++;
        }
        assertTrue("fractional lights " + fractional, fractional > 200);
    }

    /** Layouts 3 and 10 pick a random angle per light; every light gets a finite position. */
    @Test
    public void randomAngleLayoutsAreFinite() {
        for (int layout : new int[] {3, 10}) {
            for (int k = 0; k < 20; k++) {
                for (Geometry.Point p : CreateLayouts.createTreeOrCylinder(layout, 2500, 50, 0.15f)) {
                    assertTrue("layout " + layout, Float.isFinite(p.x) && Float.isFinite(p.y) && Float.isFinite(p.z));
                }
            }
        }
    }

    /** A renderer started with only this layout enabled, after its first frames. */
    private MainRenderer start(int layout) {
        prefs.edit().putStringSet("meoprefLayoutsList", Collections.singleton(Integer.toString(layout))).commit();
        MainRenderer r = new MainRenderer(Host.app());
        Host.surface(r);
        Host.frames(r, 2);
        return r;
    }

    private static void onBauble(float[] lights, int n, String what) {
        for (int i = 0; i < n; i++) assertEquals(what + ", light " + i, BAUBLE, length(lights, i), 0.01f);
    }

    private static float length(float[] lights, int i) {
        int at = i * Host.LIGHT_FLOATS;
        return (float) Math.sqrt(lights[at] * lights[at] + lights[at + 1] * lights[at + 1] + lights[at + 2] * lights[at + 2]);
    }

    private static int moved(float[] before, float[] after, int n) {
        int moved = 0;
        for (int i = 0; i < n * Host.LIGHT_FLOATS; i += Host.LIGHT_FLOATS) {
            if (before[i] != after[i] || before[i + 1] != after[i + 1] || before[i + 2] != after[i + 2]) moved++;
        }
        return moved;
    }
}
