package uk.co.elvotro.christmaslightsultimate;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on the Robolectric host as a phone would (see README). It launches the
 * preview and the live wallpaper, does the GL thread's part for their renderers and prints what
 * the lights show. Its name keeps the plain test run from picking it up.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
    private static final int FRAMES = 600;
    private static final int PRINT_EVERY = 100;

    @Test
    public void start() throws Exception {
        Host.reportGlEs2();
        Host.registerBilling(new InAppBillingStandIn().onBind(null));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        MainRenderer renderer = Host.rendererOf((GLSurfaceView) preview.findViewById(R.id.glSurfaceView));
        run("preview", renderer);

        WallpaperService service = Robolectric.setupService(GLWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        run("wallpaper", (MainRenderer) Host.field(engine, "renderer"));
    }

    private static void run(String what, MainRenderer renderer) {
        Host.surface(renderer);
        for (int frame = PRINT_EVERY; frame <= FRAMES; frame += PRINT_EVERY) {
            Host.frames(renderer, PRINT_EVERY);
            int slot = Host.intField(renderer, "currentPatternIndex");
            int layoutSlot = Host.intField(renderer, "currentLayoutIndex");
            System.out.printf("%s frame %d: mode %d, pattern %d, layout %d%n", what, frame, MainRenderer.meoprefMode,
                    ((int[]) Host.field(renderer, "patternNo"))[slot], ((int[]) Host.field(renderer, "layoutNo"))[layoutSlot]);
            float[] lights = Host.buffer(renderer, "lightSystem");
            for (int light = 0; light < 4; light++) {
                int at = light * Host.LIGHT_FLOATS;
                System.out.printf("  light %d at (%.1f, %.1f, %.1f) colour (%d, %d, %d)%n", light,
                        lights[at], lights[at + 1], lights[at + 2],
                        Math.round(lights[at + 3] * 255), Math.round(lights[at + 4] * 255), Math.round(lights[at + 5] * 255));
            }
        }
    }
}
