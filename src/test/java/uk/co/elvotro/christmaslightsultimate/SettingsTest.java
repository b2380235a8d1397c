/*
 * Drives the settings screens under Robolectric and checks what they store in the default shared
 * preferences. setUp clears the static purchase flag and the renderer statics before each test.
 * settings(), headers() and open() build the activity, read its header titles and tap one to reach
 * its fragment. The tests commit KEY before building the activity, because the header list, and so
 * which screens open, follows it. checkSet and checkRange then set values through a screen's own
 * preferences and read the stored result back.
 */
package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, through SettingsPreferenceActivity, its headers and fragments. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set true or false before an activity is built to pick between the DONATED and NOT_DONATED
     * header lists.
     */
    static final String KEY = "meoprefPurchasedFull";
    /**
     * Expected titles in order; assertEquals on lists compares order as well as contents.
     */
    static final List<String> DONATED = List.of("Appearance", "Coloring", "Advanced", "Fireworks", "Information");
    static final List<String> NOT_DONATED = List.of("Appearance", "Coloring", "Information", "Donate");
    /**
     * Binary name of the nested PrefsFragment class; a screen's name is appended to it, as with
     * "Advanced" below.
     */
    private static final String FRAGMENT = SettingsPreferenceActivity.class.getName() + "$PrefsFragment";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A static field outlives a single test, so it is cleared here to keep one test's purchase
        // from changing the next test's headers.
        BillingActivity.madePurchase = false;
        Host.resetRendererStatics();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /** The titles of the headers the activity lists. */
    static List<String> headers(SettingsPreferenceActivity settings) {
        List<String> titles = new ArrayList<>();
        ListAdapter list = settings.getListAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is a Header; its title is resolved against the activity's
            // resources, and String.valueOf turns a missing title into "null".
            titles.add(String.valueOf(((PreferenceActivity.Header) list.getItem(i)).getTitle(settings.getResources())));
        }
        return titles;
    }

    /** The settings as the Settings button opens them, resumed. */
    static SettingsPreferenceActivity settings() {
        return Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
    }

    /** Opens the settings and taps the titled header; returns the screen it shows, resumed. */
    static PreferenceFragment open(String title) {
        SettingsPreferenceActivity settings = settings();
        // The title's position is passed as both the position and the id of the click.
        int at = headers(settings).indexOf(title);
        settings.getListView().performItemClick(null, at, at);
        // Idling the main looper lets the fragment change the click posts run before the fragment
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen shown is taken to be the first fragment the manager holds.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Headers follow the purchase state; a screen the latest headers lack is refused. */
    @Test
    public void headersFollowPurchaseAndGuardFragments() {
        prefs.edit().putBoolean(KEY, true).commit();
        SettingsPreferenceActivity donated = settings();
        assertEquals(DONATED, headers(donated));
        // The intent is built while Advanced is listed and reused unchanged after the purchase is
        // cleared.
        Intent advanced = donated.onBuildStartFragmentIntent(FRAGMENT + "Advanced", null, 0, 0);
        Robolectric.buildActivity(SettingsPreferenceActivity.class, advanced).setup(); // accepted while donated

        prefs.edit().putBoolean(KEY, false).commit();
        assertEquals(NOT_DONATED, headers(settings()));
        // With KEY false the same intent makes setup throw, since Advanced is no longer among the
        // headers.
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(SettingsPreferenceActivity.class, advanced).setup());
    }

    /** Each donated header opens its own screen. */
    @Test
    public void eachScreenOpens() {
        prefs.edit().putBoolean(KEY, true).commit();
        // Each pair holds a header title and a preference key expected on the screen that header
        // opens.
        String[][] screens = {{"Appearance", "meoprefStarburst"}, {"Coloring", "meoprefUseColor"},
                {"Advanced", "meoprefCrossfadesList"}, {"Fireworks", "meoprefFireworkSize"}, {"Information", "meoprefAbout"}};
        for (String[] screen : screens) assertNotNull(screen[0], open(screen[0]).findPreference(screen[1]));
    }

    /** The light-shape chooser shows each shape's image and checks the stored shape's row. */
    @Test
    public void lightShapeChooserShowsImagesAndStoredShape() {
        // Shape "16" is expected to select row 2 of the chooser, whose image is tex128sheet116.
        prefs.edit().putString("meoprefStarburst", "16").commit();
        PreferenceFragment appearance = open("Appearance");
        PreferenceScreen screen = appearance.getPreferenceScreen();
        int at = 0;
        while (screen.getRootAdapter().getItem(at) != appearance.findPreference("meoprefStarburst")) at++;
        // Clicking that position with the fragment's list as parent opens the shape chooser
        // dialog.
        screen.onItemClick(appearance.getView().findViewById(android.R.id.list), null, at, at);

        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(13, rows.getAdapter().getCount());
        for (int i = 0; i < 13; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
            // Only row 2, the stored shape, is checked; every other row must be unchecked.
            assertEquals("row " + i, i == 2, ((CheckedTextView) row.findViewById(R.id.check)).isChecked());
        }
        ImageView third = rows.getAdapter().getView(2, null, rows).findViewById(R.id.image);
        assertEquals(R.drawable.tex128sheet116, shadowOf(third.getDrawable()).getCreatedFromResId());
    }

    /** Appearance: emptied pattern / layout choices fall back to {"0"} / {"6"}; a real choice stays. */
    @Test
    public void appearanceResetsEmptySelections() {
        PreferenceFragment appearance = open("Appearance");
        // The layout list is given a different fallback, {"6"}, on the next line.
        checkSet(appearance, "meoprefPatternsList2", "0");
        checkSet(appearance, "meoprefLayoutsList", "6");
    }

    /** Advanced: emptied crossfades fall back to {"0"}; each time is kept in range or clamped to it. */
    @Test
    public void advancedResetsAndClamps() {
        // Advanced is listed only when KEY is true, so it is set before the screen is opened;
        // Fireworks below needs the same.
        prefs.edit().putBoolean(KEY, true).commit();
        PreferenceFragment advanced = open("Advanced");
        checkSet(advanced, "meoprefCrossfadesList", "0");
        checkRange(advanced, "meoprefDisplaytime2", 1, 20000);
        checkRange(advanced, "meoprefFadetime", 1, 600);
        checkRange(advanced, "meoprefLayouttime", 50, 20000);
        checkRange(advanced, "meoprefLayoutSpeed", 1, 100);
    }

    /** Fireworks: colour spread 0..10 and size 1..10 are kept in range or clamped to it. */
    @Test
    public void fireworksClamp() {
        prefs.edit().putBoolean(KEY, true).commit();
        PreferenceFragment fireworks = open("Fireworks");
        checkRange(fireworks, "meoprefFireworkColour", 0, 10);
        checkRange(fireworks, "meoprefFireworkSize", 1, 10);
    }

    /** Light count and size chosen on the Appearance screen reach the renderer's lights. */
    @Test
    public void rendererReadsStoredSettings() {
        Host.reportGlEs2();
        PreferenceFragment appearance = open("Appearance");
        // The preview's renderer reads the same default preferences the Appearance screen writes.
        MainRenderer renderer = Host.rendererOf((GLSurfaceView) Robolectric.buildActivity(PreviewActivity.class)
                .setup().get().findViewById(R.id.glSurfaceView));
        Host.surface(renderer);
        ((ListPreference) appearance.findPreference("meoprefNumPixels")).setValue("100");
        ((ListPreference) appearance.findPreference("meoprefSize")).setValue("350");
        // Two frames let the renderer pick up the new count and size.
        Host.frames(renderer, 2);
        float[] lights = Host.buffer(renderer, "lightSystem");
        // Offset 8 is read as a light's size: light 99, the last of 100, has 350, while light 100
        // lies past the count and does not.
        assertEquals(350f, lights[99 * Host.LIGHT_FLOATS + 8], 0f);
        assertNotEquals(350f, lights[100 * Host.LIGHT_FLOATS + 8], 0f);
    }

    private void checkSet(PreferenceFragment screen, String key, String fallback) {
        MultiSelectListPreference choice = (MultiSelectListPreference) screen.findPreference(key);
        // A non-empty choice is stored exactly as given.
        choice.setValues(Set.of("2", "4"));
        assertEquals(Set.of("2", "4"), prefs.getStringSet(key, null));
        // An emptied choice is stored as the one-element fallback set, never as an empty set.
        choice.setValues(Set.of());
        assertEquals(Set.of(fallback), prefs.getStringSet(key, null));
    }

    /** An emptied field is kept (the renderer reads its default); both bounds stay; one below and one above are clamped to the nearer bound. */
    private void checkRange(PreferenceFragment screen, String key, int low, int high) {
        EditTextPreference field = (EditTextPreference) screen.findPreference(key);
        // Emptying the field stores "" rather than a bound.
        field.setText("");
        assertEquals(key, "", prefs.getString(key, null));
        // Each case is {typed, stored}: for meoprefFadetime (1..600), typing 0 stores "1" and 601
        // stores "600", while 1 and 600 stay as typed.
        int[][] cases = {{low, low}, {high, high}, {low - 1, low}, {high + 1, high}};
        for (int[] c : cases) {
            field.setText(String.valueOf(c[0]));
            assertEquals(key + " " + c[0], String.valueOf(c[1]), prefs.getString(key, null));
        }
    }
}
