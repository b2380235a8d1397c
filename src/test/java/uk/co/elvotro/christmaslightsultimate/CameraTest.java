package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.Matrix;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera animation behind the lights' view matrix. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * A fixed camera moves from where the camera is to its end point in 3 s and stays; an animated
     * one keeps moving and turns back at the end of its 80 s path (the view is a frame behind).
     * Fly by, stored before the start, flies from the start.
     */
    @Test
    public void viewFollowsTheChosenCameraPath() throws Exception {
        Host.resetRendererStatics();
        Host.reportGlEs2();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("meoprefCamera", "2").commit(); // top, fixed
        MainRenderer r = new MainRenderer(Host.app());
        Host.surface(r);
        frame(r, 0); // reads the camera and starts its path from (0, 0, 130)
        assertArrayEquals(lookFrom(0, 0, 130), frame(r, 1500), 1e-4f);
        assertArrayEquals(lookFrom(0.5f, 65, 65.5f), frame(r, 1500), 1e-3f); // half-way at half time
        assertArrayEquals(lookFrom(1, 130, 1), frame(r, 1500), 1e-4f);
        assertArrayEquals(lookFrom(1, 130, 1), frame(r, 20000), 1e-4f);

        MainRenderer.needToHandleBtnHandleCameraUp = true; // camera 3: side view, animated
        frame(r, 16);
        float[][] view = new float[8][];
        for (int i = 0; i < 8; i++) view[i] = frame(r, 20000); // 0, 20, 40, 60, 80 (the end), then 100, 120, 140 s
        for (int i = 1; i < 4; i++) {
            assertFalse("still moving at " + i, Arrays.equals(view[i], view[i + 1]));
            assertArrayEquals("back where it was at " + i, view[i], view[8 - i], 1e-5f);
        }

        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("meoprefCamera", "0").commit();
        r = new MainRenderer(Host.app());
        Host.surface(r);
        frame(r, 0);
        float[] start = frame(r, 16);
        assertFalse("Fly by moves", Arrays.equals(start, frame(r, 20000)));
    }

    /** Lets time pass, draws a frame and returns the lights' view matrix. */
    private static float[] frame(MainRenderer r, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        r.onDrawFrame(null);
        return ((float[]) Host.field(r, "cameraMatrixLights")).clone();
    }

    private static float[] lookFrom(float x, float y, float z) {
        float[] m = new float[16];
        Matrix.setLookAtM(m, 0, x, y, z, 0, 0, 0, 0, 1, 0);
        return m;
    }
}
