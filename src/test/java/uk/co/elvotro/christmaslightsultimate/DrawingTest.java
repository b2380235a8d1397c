package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;
import uk.co.elvotro.christmaslightsultimate.layouts.CreateLayouts;

/** The drawing paths, light textures and backgrounds, read back from what GL is given. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    @Before
    public void setUp() throws Exception {
        Host.resetRendererStatics();
        Host.reportGlEs2();
    }

    /** Christmas mode: each light gets its grid position and its pattern colour; lights past the count stay dark. */
    @Test
    public void christmasLightsTakeLayoutPositionsAndPatternColours() {
        prefs.edit().putStringSet("meoprefLayoutsList", Collections.singleton("5")).putString("meoprefRotationY", "0").commit();
        MainRenderer r = start(Host.app());
        Host.frames(r, 80); // past the first pattern blend, into a display phase
        float[] gl = gl(r, "lightSystem");
        int[] colours = ((int[][]) Host.field(Host.field(r, "patterns"), "pixelState"))[Host.intField(r, "currentPatternIndex")];
        Geometry.Point[] grid = CreateLayouts.createGrid(256, 16, "PORTRAIT");
        for (int i = 0; i < 2500; i++) {
            int at = i * Host.LIGHT_FLOATS;
            if (i < 256) {
                assertArrayEquals("light " + i, new float[] {grid[i].x, grid[i].y, grid[i].z}, new float[] {gl[at], gl[at + 1], gl[at + 2]}, 0f);
                assertEquals(250f, gl[at + 8], 0f);
            }
            for (int c = 0; c < 3; c++) {
                assertEquals("light " + i, i < 256 ? colours[i * 3 + c] / 255f : 0f, gl[at + 3 + c], 1e-6f);
            }
        }
    }

    /** Celebration mode: one 144-particle explosion per frame at its layout point, with its colour, direction, start time and size. */
    @Test
    public void celebrationAddsOneExplosionPerFrameAtItsPoint() {
        prefs.edit().putString("meoprefMode", "1").putString("meoprefExpLayout", "3").commit();
        MainRenderer r = start(Host.app());
        Host.frames(r, 3);
        float[] p = gl(r, "particleSystem");
        assertEquals(0f, p[3 * 144 * 11 + 10], 0f); // nothing past three explosions
        for (int j = 0; j < 3 * 144; j++) {
            int at = j * 11, frame = j / 144 + 1;
            // Layout 3: a sphere wound around the y axis at height 150, x and z swapped, y mapped to -y/3 + 48.
            float angle = frame * (3.1415927f / 256) - 1.5707964f;
            float z = (float) Math.cos(100f * angle) * (float) Math.cos(angle) * 25f;
            float y = 150f + (float) Math.sin(angle) * 25f;
            float x = (float) Math.sin(100f * angle) * (float) Math.cos(angle) * 25f;
            assertArrayEquals("particle " + j, new float[] {z, -y / 3f + 48f, x}, new float[] {p[at], p[at + 1], p[at + 2]}, 1e-4f);
            int ray = at - (j % 12) * 11; // first particle of this ray
            if (j % 12 == 0) {
                int rgb = Color.HSVToColor(new float[] {frame, 1f, 1f}); // rainbow hue steps a degree per frame
                assertArrayEquals(new float[] {Color.red(rgb) / 255f, Color.green(rgb) / 255f, Color.blue(rgb) / 255f},
                        new float[] {p[at + 3], p[at + 4], p[at + 5]}, 0.01f);
                // Random rays: each ray of an explosion points its own way.
                assertTrue(j == 0 || p[at + 6] != p[at - 12 * 11 + 6] || p[at + 8] != p[at - 12 * 11 + 8]);
                assertTrue("start time", p[at + 9] >= (j < 144 ? 0f : p[at - 144 * 11 + 9])); // later explosions start later
            } else {
                assertArrayEquals(new float[] {p[ray + 6], p[ray + 7], p[ray + 8]}, new float[] {p[at + 6], p[at + 7], p[at + 8]}, 0f);
                assertEquals(p[ray + 9] + 0.05f * (j % 12), p[at + 9], 1e-4f);
            }
            assertEquals(25f, p[at + 10], 0f);
        }
    }

    /** Halloween mode: the Halloween buffer holds the star field's lights, in their own base hue, at size 400. */
    @Test
    public void halloweenLightsTakeStarFieldAndHalloweenColours() {
        prefs.edit().putString("meoprefMode", "2").commit();
        MainRenderer r = start(Host.app());
        Host.frames(r, 110); // past the first layout and pattern blends
        float[] h = gl(r, "halloweenSystem"), l = gl(r, "lightSystem");
        boolean lit = false;
        for (int i = 0; i < 256; i++) {
            int at = i * Host.LIGHT_FLOATS;
            assertArrayEquals(new float[] {l[at], l[at + 1], l[at + 2]}, new float[] {h[at], h[at + 1], h[at + 2]}, 0f);
            assertEquals("row of light " + i, (8 - i / 16) * 6f, h[at + 1], 1e-4f); // star field rows; it turns about y only
            assertEquals(400f, h[at + 8], 0f);
            // Bases: orange (255,100,0), purple (128,0,255), green (0,255,0); only their own channels light.
            float[] zero = {h[at + 5], h[at + 4], h[at + 3] + h[at + 5]};
            assertEquals("light " + i, 0f, zero[i % 3], 0f);
            lit |= h[at + 3] + h[at + 4] + h[at + 5] > 0;
        }
        assertTrue(lit);
    }

    /** Halloween mode turns its star field by one frame's step a frame (speed 1: a second's frame turns 0.05), whatever the layout number. */
    @Test
    public void halloweenStarFieldTurnsOneStepAFrame() throws Exception {
        prefs.edit().putString("meoprefMode", "2").putString("meoprefRotationY", "1").putStringSet("meoprefLayoutsList", Set.of("13", "14"))
                .putString("meoprefLayoutSpeed", "2").putString("meoprefLayouttime", "20000").commit();
        MainRenderer r = start(Host.app());
        Host.frames(r, 12); // past the first layout change: an animated layout number is showing
        for (int f = 0; f < 3; f++) {
            float[] before = gl(r, "halloweenSystem");
            Host.setField(r, "currentMilliTime", System.currentTimeMillis() - 1000);
            Host.frames(r, 1);
            float[] after = gl(r, "halloweenSystem");
            int at = 0; // the light farthest from the axis
            for (int i = 0; i < 256 * Host.LIGHT_FLOATS; i += Host.LIGHT_FLOATS) {
                if (Math.hypot(before[i], before[i + 2]) > Math.hypot(before[at], before[at + 2])) at = i;
            }
            double turn = Math.atan2(after[at + 2], after[at]) - Math.atan2(before[at + 2], before[at]);
            turn = Math.abs(Math.IEEEremainder(turn, 2 * Math.PI));
            assertTrue("frame " + f + " turns " + turn, turn >= 0.0499 && turn < 0.06);
        }
    }

    /** The light texture is the loaded one for the quality, shape and animation frame; Halloween uses slot 128. */
    @Test
    public void lightTextureFollowsQualityShapeAndFrame() {
        prefs.edit().putString("meoprefPerformance", "32").putString("meoprefStarburst", "56").commit();
        MainRenderer r = start(Host.app());
        int[] t32 = (int[]) Host.field(r, "textureHandle032"), t64 = (int[]) Host.field(r, "textureHandle064"),
                t128 = (int[]) Host.field(r, "textureHandle128");
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 130; i++) {
            ids.add(t32[i]);
            ids.add(t64[i]);
            ids.add(t128[i]);
        }
        ids.remove(0);
        assertEquals("every texture decoded and loaded", 390, ids.size());

        Host.frames(r, 4); // the six-star shape (56) steps one frame every 4 frames
        assertEquals(t32[57], Host.intField(r, "currentTexture"));
        prefs.edit().putString("meoprefPerformance", "128").commit();
        Host.frames(r, 4);
        assertEquals(t128[58], Host.intField(r, "currentTexture"));
        prefs.edit().putString("meoprefStarburst", "8").commit();
        Host.frames(r, 5);
        assertEquals(t128[8 + Host.intField(r, "textureAnimOffset")], Host.intField(r, "currentTexture"));
        prefs.edit().putString("meoprefMode", "2").commit();
        Host.frames(r, 2);
        assertEquals(t128[128], Host.intField(r, "currentTexture"));
    }

    /**
     * The background and quality buttons and the stored background load that background's cube map at that quality; a
     * turn of the screen reloads it. Each new cube map deletes the one it replaces.
     */
    @Test
    @Config(shadows = HostGles20.class)
    public void backgroundChangesLoadThatBackgroundsSet() {
        List<Integer> opened = new ArrayList<>();
        Context app = Host.app();
        Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                opened.add(id);
                return super.openRawResource(id, value);
            }
        };
        MainRenderer r = start(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
        Host.frames(r, 1);
        int cubeMap = replaced(r, -1);
        opened.clear();
        MainRenderer.needToHandleBtnHandleBackgroundDown = true; // Charcoal Trees -> Santa Moon, mid quality
        Host.frames(r, 1);
        assertEquals(Collections.nCopies(6, R.drawable.background0512santa), opened);
        cubeMap = replaced(r, cubeMap);
        opened.clear();
        MainRenderer.needToHandleBtnHandleQualityUp = true;
        Host.frames(r, 1);
        assertEquals(Collections.nCopies(6, R.drawable.background1024santa), opened);
        cubeMap = replaced(r, cubeMap);
        opened.clear();
        prefs.edit().putString("meoprefBackground", "2").commit();
        Host.frames(r, 1);
        assertEquals(Collections.nCopies(6, R.drawable.background1024clouds), opened);
        cubeMap = replaced(r, cubeMap);
        r.onSurfaceChanged(null, Host.HEIGHT, Host.WIDTH);
        replaced(r, cubeMap);
    }

    /** The renderer's cube map, checked to be live while the one it replaced (unless -1) is deleted. */
    private static int replaced(MainRenderer r, int old) {
        int cubeMap = Host.intField(r, "backgroundTexture");
        assertTrue("cube map " + cubeMap + " live", cubeMap != old && !HostGles20.deletedTextures.contains(cubeMap));
        assertTrue("cube map " + old + " deleted", old == -1 || HostGles20.deletedTextures.contains(old));
        return cubeMap;
    }

    private static MainRenderer start(Context context) {
        MainRenderer r = new MainRenderer(context);
        Host.surface(r);
        return r;
    }

    /** The floats GL reads: the system's VertexArray buffer. */
    private static float[] gl(MainRenderer r, String system) {
        FloatBuffer b = ((FloatBuffer) Host.field(Host.field(Host.field(r, system), "vertexArray"), "floatBuffer")).duplicate();
        b.position(0);
        float[] out = new float[b.remaining()];
        b.get(out);
        return out;
    }
}
