package uk.co.elvotro.christmaslightsultimate;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow for WallpaperManager: Robolectric 4.18.1's own one cannot load on SDK 35. It answers
 * the desired wallpaper size as a phone does: twice the screen wide for scrolling, the screen high.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {

    @Implementation
    protected int getDesiredMinimumWidth() {
        return 2 * metrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
