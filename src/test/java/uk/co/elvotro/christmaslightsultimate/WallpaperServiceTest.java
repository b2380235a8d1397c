package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live wallpaper service and its engine, driven as the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
    private WallpaperService.Engine engine;
    private MainRenderer renderer;

    @Before
    public void setUp() throws Exception {
        Host.resetRendererStatics();
    }

    /** Creates the engine as the system does, shows it and gives its renderer a surface. */
    private void start() {
        WallpaperService service = Robolectric.setupService(GLWallpaperService.class);
        engine = service.onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        renderer = (MainRenderer) Host.field(engine, "renderer");
        Host.surface(renderer);
    }

    /** The engine hands its surface view a MainRenderer whose frames place and light the lights. */
    @Test
    public void engineRunsRendererFrames() {
        start();
        assertSame(renderer, Host.rendererOf((GLSurfaceView) Host.field(engine, "glSurfaceView")));
        Host.frames(renderer, 30);
        float[] lights = Host.buffer(renderer, "lightSystem");
        boolean placed = false, lit = false;
        for (int at = 0; at < 256 * Host.LIGHT_FLOATS; at += Host.LIGHT_FLOATS) {
            placed |= lights[at] != 0f || lights[at + 2] != 0f;
            lit |= lights[at + 3] + lights[at + 4] + lights[at + 5] > 0f;
        }
        assertTrue("lights leave the start column", placed);
        assertTrue("lights have colour", lit);
    }

    /** Hiding the wallpaper sets the pause flag (no frames once the preview is paused too); showing clears it and frames run again. */
    @Test
    public void visibilityPausesAndResumes() {
        start();
        MainRenderer.previewPaused = true;
        engine.onVisibilityChanged(false);
        assertTrue(MainRenderer.gLWallpaperPaused);
        int before = Host.intField(renderer, "frameCount");
        Host.frames(renderer, 3);
        assertEquals(before, Host.intField(renderer, "frameCount"));
        engine.onVisibilityChanged(true);
        assertFalse(MainRenderer.gLWallpaperPaused);
        assertTrue(MainRenderer.mainRendererResumed);
        Host.frames(renderer, 3);
        assertEquals(before + 3, Host.intField(renderer, "frameCount"));
    }

    /** Scrolling the home screen moves the background sideways: offsets 0..1 translate it by +1.25/6..-1.25/6. */
    @Test
    public void offsetMovesBackground() {
        start();
        float[] camera = (float[]) Host.field(renderer, "cameraMatrixBackground");
        engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);
        Host.frames(renderer, 1);
        assertEquals(1.25f / 6f, camera[12], 1e-5f);
        engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        Host.frames(renderer, 1);
        assertEquals(-1.25f / 6f, camera[12], 1e-5f);
    }

    /** The manifest offers the service for the wallpaper action behind BIND_WALLPAPER, with wallpaper.xml naming the settings. */
    @Test
    public void manifestDeclaresLiveWallpaper() throws Exception {
        Intent action = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(Host.app().getPackageName());
        List<ResolveInfo> found = Host.app().getPackageManager().queryIntentServices(action, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(GLWallpaperService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        WallpaperInfo info = new WallpaperInfo(Host.app(), found.get(0));
        assertEquals(SettingsPreferenceActivity.class.getName(), info.getSettingsActivity());
    }
}
