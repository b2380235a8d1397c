package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;

/** The preview screen: its buttons, through the renderer they drive. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private PreviewActivity activity;
    private MainRenderer renderer;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.resetRendererStatics();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // The fade runs on the wall clock, not the looper: a day-long fade keeps a slow host from fading the buttons.
        Constants.BUTTON_FADE_TIME = 86_400_000;
    }

    @After
    public void tearDown() {
        Constants.BUTTON_FADE_TIME = 12000;
    }

    /** Mode cycles Christmas, Celebration, Halloween, Text Message, stored; Celebration's pattern and layout buttons store their choice, wrapping. */
    @Test
    public void modeButtonCyclesModesAndCelebrationChoices() {
        launch();
        step(R.id.btnMode, "meoprefMode", "1", "Mode: Celebration");
        step(R.id.btnTopPlus, "meoprefExpPattern", "1", "Pattern: Random");
        step(R.id.btnTopPlus, "meoprefExpPattern", "0", "Pattern: Rainbow");
        step(R.id.btnTopMinus, "meoprefExpPattern", "1", "Pattern: Random");
        step(R.id.btnMiddleMinus, "meoprefExpLayout", "4", "Layout: Cylinder");
        step(R.id.btnMiddlePlus, "meoprefExpLayout", "0", "Layout: Tree");
        step(R.id.btnMode, "meoprefMode", "2", "Mode: Halloween");
        step(R.id.btnMode, "meoprefMode", "3", "Mode: Text Message");
        step(R.id.btnMode, "meoprefMode", "0", "Mode: Christmas");
    }

    /** Top row: pattern +/- bring the next enabled pattern up/down with its name, wrapping; the label cycles Shape, My Colours, Quality, each stored, toasted and wrapping; My Colours On brings an enabled pattern in the stored colour. */
    @Test
    public void topRowWalksPatternShapeColoursQuality() {
        launch("meoprefStarburst", "104", "meoprefPerformance", "128");
        int[] up = change(R.id.btnTopPlus, "patternNo", "currentPatternIndex", R.array.pattern_entries, "Pattern: ");
        assertEquals((up[0] + 1) % 31, up[1]);
        int[] down = change(R.id.btnTopMinus, "patternNo", "currentPatternIndex", R.array.pattern_entries, "Pattern: ");
        assertEquals((down[0] + 30) % 31, down[1]);
        prefs.edit().putStringSet("meoprefPatternsList2", new HashSet<>(Arrays.asList("6", "8", "9"))).commit();
        for (int k = 0; k < 3 && down[1] != 8; k++) down = change(R.id.btnTopPlus, "patternNo", "currentPatternIndex", R.array.pattern_entries, "Pattern: ");
        assertEquals(6, change(R.id.btnTopMinus, "patternNo", "currentPatternIndex", R.array.pattern_entries, "Pattern: ")[1]);
        assertEquals(9, change(R.id.btnTopMinus, "patternNo", "currentPatternIndex", R.array.pattern_entries, "Pattern: ")[1]);
        label(R.id.btnTopLable, "Shape");
        step(R.id.btnTopPlus, "meoprefStarburst", "0", "Light Shape: Sunburst");
        tap(R.id.btnTopMinus, 1);
        assertEquals("below shape 0 wraps to the last shape", "104", prefs.getString("meoprefStarburst", null));
        step(R.id.btnTopMinus, "meoprefStarburst", "96", "Light Shape: Six Star (Yellow)");
        label(R.id.btnTopLable, "My Colours");
        assertEquals("On", text(R.id.btnTopPlus));
        assertEquals("Off", text(R.id.btnTopMinus));
        prefs.edit().putStringSet("meoprefPatternsList2", new HashSet<>(Arrays.asList("0")))
                .putInt("meoprefColor", Color.rgb(0, 192, 0)).commit();
        tap(R.id.btnTopPlus, 20);
        assertTrue(prefs.getBoolean("meoprefUseColor", false) && prefs.getBoolean("meoprefUseColor2", false));
        assertEquals("the only enabled pattern comes next", 0, ((int[]) Host.field(renderer, "patternNo"))[Host.intField(renderer, "currentPatternIndex")]);
        assertArrayEquals(new int[] {0, 192, 0}, PatternsTest.rgb(renderer, "lightSystem", 0));
        tap(R.id.btnTopMinus, 1);
        assertFalse(prefs.getBoolean("meoprefUseColor", true) || prefs.getBoolean("meoprefUseColor2", true));
        label(R.id.btnTopLable, "Quality");
        step(R.id.btnTopPlus, "meoprefPerformance", "32", "Low Quality / High Performance");
        step(R.id.btnTopMinus, "meoprefPerformance", "128", "High Quality / Low Performance");
        label(R.id.btnTopLable, "Pattern");
        assertEquals("+", text(R.id.btnTopPlus));
    }

    /** Middle row: layout + brings the next layout with its name; the label cycles Camera, Background, Rotation, each stored, toasted and wrapping. */
    @Test
    public void middleRowWalksLayoutCameraBackgroundRotation() {
        launch("meoprefCamera", "6", "meoprefBackground", "3", "meoprefRotationY", "10");
        int[] next = change(R.id.btnMiddlePlus, "layoutNo", "currentLayoutIndex", R.array.layout_entries, "Layout: ");
        assertEquals((next[0] + 1) % 18, next[1]);
        next = change(R.id.btnMiddleMinus, "layoutNo", "currentLayoutIndex", R.array.layout_entries, "Layout: ");
        assertTrue(next[0] != next[1]);
        label(R.id.btnMiddleLable, "Camera");
        step(R.id.btnMiddlePlus, "meoprefCamera", "0", "Camera: Fly by (Animated)");
        step(R.id.btnMiddleMinus, "meoprefCamera", "6", "Camera: Top view / Far (Animated)");
        label(R.id.btnMiddleLable, "Background");
        step(R.id.btnMiddlePlus, "meoprefBackground", "0", "Background: Charcoal Trees");
        step(R.id.btnMiddleMinus, "meoprefBackground", "3", "Background: Santa Moon");
        label(R.id.btnMiddleLable, "Rotation");
        step(R.id.btnMiddlePlus, "meoprefRotationY", "-10", "-10");
        step(R.id.btnMiddleMinus, "meoprefRotationY", "10", "10");
        label(R.id.btnMiddleLable, "Layout");
    }

    /**
     * Bottom row: after the fade a tap only brings the buttons back; light count, size and core size are stored, toasted
     * and wrap. A new light count keeps the pattern showing and lights only that many lights.
     */
    @Test
    public void bottomRowWalksCountSizeCoreAfterFade() {
        launch("meoprefNumPixels", "2500", "meoprefSize", "500", "meoprefCoreSize", "5");
        Button plus = activity.findViewById(R.id.btnBottomPlus);
        activity.buttonStartTime -= Constants.BUTTON_FADE_TIME / 20 * 19;
        Host.frames(renderer, 1);
        assertTrue(plus.getAlpha() < 0.1f);
        activity.buttonStartTime -= Constants.BUTTON_FADE_TIME / 10;
        Host.frames(renderer, 1);
        assertNull(tap(R.id.btnBottomPlus, 1));
        assertEquals("2500", prefs.getString("meoprefNumPixels", null));
        assertTrue(plus.getAlpha() > 0.9f);
        int[] patternNo = (int[]) Host.field(renderer, "patternNo");
        int pattern = patternNo[Host.intField(renderer, "currentPatternIndex")];
        step(R.id.btnBottomPlus, "meoprefNumPixels", "100", "100");
        Host.frames(renderer, 20);
        assertEquals(pattern, patternNo[Host.intField(renderer, "currentPatternIndex")]);
        Set<Integer> lit = PatternsTest.lit(renderer, "lightSystem");
        assertTrue("lit " + lit, lit.stream().allMatch(i -> i < 100));
        step(R.id.btnBottomMinus, "meoprefNumPixels", "2500", "2500");
        label(R.id.btnBottomLable, "Light Size");
        step(R.id.btnBottomPlus, "meoprefSize", "50", "50");
        step(R.id.btnBottomMinus, "meoprefSize", "500", "500");
        label(R.id.btnBottomLable, "Core Size");
        step(R.id.btnBottomPlus, "meoprefCoreSize", "1", "1");
        step(R.id.btnBottomMinus, "meoprefCoreSize", "5", "5");
        label(R.id.btnBottomLable, "Light Count");
    }

    /** Settings opens the settings screen. */
    @Test
    public void settingsButtonOpensSettings() {
        Host.reportGlEs2();
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        activity.findViewById(R.id.btnSettings).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, SettingsPreferenceActivity.class), next.getComponent());
    }

    /** Set Wallpaper asks the live-wallpaper chooser for this app's service; its result stores meoprefPreview "W" and closes the preview. */
    @Test
    public void setWallpaperOpensChooserAndClosesOnResult() {
        Host.reportGlEs2();
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        activity.findViewById(R.id.btnSetWallpaper).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", chooser.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                chooser.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("W", prefs.getString("meoprefPreview", null));
        assertTrue(activity.isFinishing());
    }

    /** Without OpenGL ES 2.0 the screen says so and sets no renderer. */
    @Test
    public void withoutGlEs2SaysSoAndSetsNoRenderer() {
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(Host.rendererOf((GLSurfaceView) activity.findViewById(R.id.glSurfaceView)));
    }

    /** Launches the preview, hands its renderer a surface, stores the given string preferences (all patterns on, short blends) and runs past the first changes. */
    private void launch(String... keyValues) {
        Host.reportGlEs2();
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        renderer = Host.rendererOf((GLSurfaceView) activity.findViewById(R.id.glSurfaceView));
        Host.surface(renderer);
        Set<String> patterns = new HashSet<>();
        for (int p = 0; p <= 30; p++) patterns.add(Integer.toString(p));
        SharedPreferences.Editor edit = prefs.edit().putStringSet("meoprefPatternsList2", patterns)
                .putString("meoprefFadetime", "10").putString("meoprefLayoutSpeed", "10");
        for (int i = 0; i < keyValues.length; i += 2) edit.putString(keyValues[i], keyValues[i + 1]);
        edit.commit();
        Host.frames(renderer, 20);
    }

    /** Taps a button, runs n frames and returns the latest toast since the tap (null if none). */
    private String tap(int id, int frames) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        Host.frames(renderer, frames);
        return ShadowToast.getTextOfLatestToast();
    }

    private void step(int id, String key, String stored, String toast) {
        assertEquals(toast, tap(id, 1));
        assertEquals(stored, prefs.getString(key, null));
    }

    private void label(int id, String expected) {
        tap(id, 1);
        assertEquals(expected, text(id));
    }

    private String text(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /** Taps a pattern/layout button and runs until the next one blends in; checks its name toast; returns {shown before, next}. */
    private int[] change(int id, String numbers, String index, int names, String prefix) {
        int[] no = (int[]) Host.field(renderer, numbers);
        int shown = no[Host.intField(renderer, index)];
        String toast = tap(id, 9);
        int next = no[1 - Host.intField(renderer, index)];
        assertEquals(prefix + activity.getResources().getStringArray(names)[next], toast);
        Host.frames(renderer, 10);
        return new int[] {shown, next};
    }
}
