package uk.co.elvotro.christmaslightsultimate;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.elvotro.christmaslightsultimate.billingutil.IabHelper;
import uk.co.elvotro.christmaslightsultimate.billingutil.IabResult;
import uk.co.elvotro.christmaslightsultimate.billingutil.Inventory;
import uk.co.elvotro.christmaslightsultimate.billingutil.Purchase;

public class SettingsPreferenceActivity extends PreferenceActivity {

    /* Billing
     * ====================
     */

    protected static final int BUY_REQUEST_CODE_ULTIMATE = 10002;      // Ultimate pack donation upgrade request code.

    /**
     * Product id looked up in the inventory. If it does not match the store listing, no purchase
     * is found and the stored flag is cleared.
     */
    protected static final String SKU_ULTIMATE = "christmas_lights_donation";

    static final String ENCRYPTED_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public boolean madePurchase = false;
    private IabHelper mBillingHelper;

    /**
     * This preference key is written by the inventory listener and read in onBuildHeaders; both
     * places must use the same name.
     */
    public static final String KEY_PURCHASED_FULL = "meoprefPurchasedFull";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialiseBilling();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is nulled after dispose so that pending setup and inventory callbacks see
        // null and return early.
        if (mBillingHelper != null) {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target)
    {
        /* Check if full version is purchased */
        try {
            SharedPreferences returnSettings = PreferenceManager.getDefaultSharedPreferences(this);
            // Any one of the three flags unlocks the donated headers. madePurchase is only set
            // once the asynchronous inventory query returns, so the first build after launch
            // relies on the stored preference or on BillingActivity's flag.
            if(!(madePurchase || returnSettings.getBoolean(KEY_PURCHASED_FULL, false) || BillingActivity.madePurchase)) {
                this.loadHeadersFromResource(R.xml.preference_headers_not_donated_yet, target);
            } else {
                this.loadHeadersFromResource(R.xml.preference_headers_donated, target);
            }
        } catch (RuntimeException e) {
            // Any runtime failure while reading the preferences or loading the donated headers
            // falls back to the not-donated headers.
            this.loadHeadersFromResource(R.xml.preference_headers_not_donated_yet, target);
        }

        // Update the list
        fragments.clear();
        // The fragment whitelist is rebuilt from whichever header set was just loaded, so
        // isValidFragment only accepts fragments from the most recent build.
        for (Header header : target) {
            fragments.add(header.fragment);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only fragment class names listed in the current headers may be launched into this
        // activity; all others are refused.
        return fragments.contains(fragmentName);
    }

    /**
     * This list is static, so it is shared by every instance of the activity and holds the headers
     * from the last build.
     */
    private static final List<String> fragments = new ArrayList<String>();

    /**
     * Handles initialisation of billing system. Checks if premium has already been purchased.
     *
     */
    private void initialiseBilling() {
        // Setup runs at most once per instance; a second call is ignored while a helper exists.
        if ( mBillingHelper != null) return;

        mBillingHelper = new IabHelper(this, helpme());
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // The helper may have been disposed and nulled in onDestroy before setup finishes;
                // in that case the result is dropped.
                if (mBillingHelper == null) return;

                if (!result.isSuccess()) { // Oh noes, there was a problem.
                    Toast.makeText(SettingsPreferenceActivity.this, "Problem setting up in-app billing: " + result.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // The inventory is only queried after setup has succeeded.
                mBillingHelper.queryInventoryAsync(iabInventoryListener());
            }
        });
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     *
     */
    private IabHelper.QueryInventoryFinishedListener iabInventoryListener() {
        // Runs on completion of the inventory query; it only updates state, and headers that are
        // already built are not rebuilt here.
        return new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Have we been disposed of in the meantime? If so, quit.
                if (mBillingHelper == null) return;

                // Is it a failure?
                if (!result.isSuccess()) {
                    Toast.makeText(SettingsPreferenceActivity.this, "Problem setting up in-app billing: " + result.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Check for ultimate pack purchase
                Purchase ultimatePurchase = inventory.getPurchase(SKU_ULTIMATE);
                final SharedPreferences.Editor PREFERENCES = PreferenceManager.getDefaultSharedPreferences(SettingsPreferenceActivity.this).edit();

                if (ultimatePurchase != null) {
                    madePurchase = true;
                    // The result is kept in two places: the field for this instance and the
                    // preference for later launches and other components.
                    PREFERENCES.putBoolean(KEY_PURCHASED_FULL, true);
                } else {
                    // A successful query with no matching purchase clears the stored flag, so the
                    // preference always reflects the latest successful query, even if it was true
                    // before.
                    madePurchase = false;
                    PREFERENCES.putBoolean(KEY_PURCHASED_FULL, false);
                }
                // apply() writes asynchronously, so a read from another thread right after this
                // line may still see the old value.
                PREFERENCES.apply();
            }
        };
    }

    /**
     * Gets the billing public key
     *
     */
    protected static String helpme() {
        // The replacements run in this order on purpose: the first two turn "ZaXc" and "ByDw" into
        // "#$" and "$#", and the last four only match the tokens those create. For example
        // "ZaXcWByDw" becomes "#$W$#" and then "M". Reordering the calls changes the resulting
        // key.
        return ENCRYPTED_KEY.replace("ZaXc", "#$").replace("ByDw", "$#").replace("#$W$#", "M").replace("#$3$#", "E").replace("#$0$#", "O").replace("#$1$#","L");
    }






    /**
     * Appearance screen: rejects an empty pattern or layout selection by writing back a one-entry
     * fallback set.
     */
    public static class PrefsFragmentAppearance extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fpref_sub_appearance);
        }



        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered only while the fragment is resumed, so edits made
            // elsewhere while it is paused are not checked.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }



        @Override
        public void onPause() {
            super.onPause();
            // This unregister must pair with the register in onResume, so the preferences do not
            // keep a reference to a paused fragment.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }



        /* This Fragment will be checking the settings for invalid entries.
         * The first time any setting is change this will be called (ie. when a setting is changed at all)
         * We have to use flags to control execution on subsequent calls since we also have to modify the
         * settings in response to some of the invalid settings being changed.
         */
        private boolean editingPatterns = false;

        private boolean editingLayouts = false;




        /**
         * Each block handles one key. Its flag is set before it writes a correction, so a callback
         * for that same key that arrives while the flag is set is ignored.
         */
        public void onSharedPreferenceChanged(SharedPreferences returnSettings, String key) {
            Resources resources = getResources();




            /* Pattern Selection * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefPatternsList2") && !editingPatterns)
            {
                //This is the array of settings that will be in a cleanly installed system
                HashSet<String> presets = new HashSet<>();
                // These defaults are only used if the key has never been stored; in that case the
                // set is non-empty and no reset happens.
                Collections.addAll(presets, resources.getStringArray(R.array.pattern_default));

                //This is the backup array that will be used if the user chooses to deselect every pattern
                Set<String>  noneSelected = new HashSet<>();
                // Fallback set with the single entry "0", written when the user clears every
                // pattern.
                noneSelected.add("0");

                //First need to check if there's anything in the list.
                //The getStringSet function will return the defaults if the shared preferences haven't been set up.
                if(returnSettings.getStringSet("meoprefPatternsList2", presets).size() == 0)
                {
                    //Turn on editing so we do not run recursively
                    editingPatterns = true;

                    //Save the backup pattern list into the Settings file
                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putStringSet("meoprefPatternsList2", noneSelected);
                    PREFERENCES.apply();

                    //Display error message
                    Toast.makeText(getActivity(), "At least one pattern must be selected. Defaulted to 'Solid Color'.", Toast.LENGTH_SHORT).show();
                    // After a correction the activity is closed with RESULT_OK, so the user does
                    // not stay on a screen showing the rejected empty selection.
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                } else
                    {Toast.makeText(getActivity(), "Patterns selected", Toast.LENGTH_SHORT).show();}
                // The flag is cleared on both paths, so the next user edit is checked again.
                editingPatterns = false;
            }






            /* Layout Selection * * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefLayoutsList") && !editingLayouts)
            {
                //This is the array of settings that will be in a cleanly installed system. i.e. the defaults.
                HashSet<String> presets = new HashSet<>();
                // Defaults for a key that was never stored; they keep the empty check from firing
                // on a fresh install.
                Collections.addAll(presets, resources.getStringArray(R.array.layouts_default));

                //This is the backup array that will be used if the user chooses to deselect every layout
                Set<String>  noneSelected = new HashSet<>();
                // Fallback set with the single entry "6", written when every layout is deselected.
                noneSelected.add("6");

                //First need to check if there's anything in the layout list.
                //The getStringSet function will return the defaults if the shared preferences haven't been set up.
                if(returnSettings.getStringSet("meoprefLayoutsList", presets).size() == 0)
                {
                    //Turn on editing so we do not run recursively
                    editingLayouts = true;

                    //Save the backup layout list into the Settings file
                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putStringSet("meoprefLayoutsList", noneSelected);
                    PREFERENCES.apply();

                    //Display error message
                    Toast.makeText(getActivity(), "At least one layout must be selected. Defaulted to 'Tree (Animated)'.", Toast.LENGTH_LONG).show();
                    getActivity().setResult(RESULT_OK);
                    // The activity closes after the reset so the user does not keep editing from
                    // the stale empty selection.
                    getActivity().finish();
                } else
                    {Toast.makeText(getActivity(), "Layouts selected", Toast.LENGTH_LONG).show();}
                editingLayouts = false;
            }
        }
    }






    public static class PrefsFragmentColoring extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fpref_sub_coloring);
        }
    }






    public static class PrefsFragmentInformation extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fpref_sub_information);
        }
    }






    /**
     * The number in value, or the number in fallback when value is not one (such as an emptied
     * field), as the renderer reads a stored number.
     */
    private static int parseOrDefault(String value, String fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.parseInt(fallback);
        }
    }



    /**
     * Advanced screen: clamps the numeric timing values into fixed ranges and rejects an empty
     * crossfade selection.
     */
    public static class PrefsFragmentAdvanced extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fpref_sub_advanced);
        }



        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }



        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }



        /* This Fragment will be checking the settings for invalid entries.
         * The first time any setting is change this will be called (ie. when a setting is changed at all)
         * We have to use flags to control execution on subsequent calls since we also have to modify the
         * settings in response to some of the invalid settings being changed.
         */
        private boolean editingDisplayTime = false;

        private boolean editingCrossfades = false;

        private boolean editingFadeTime = false;

        private boolean editingLayoutTime = false;

        private boolean editingMorphTime = false;



        /**
         * Every numeric key is clamped to its own range: display time 1 to 20000, fade time 1 to
         * 600, layout time 50 to 20000, and layout speed 1 to 100. An out-of-range entry is
         * overwritten with the nearest bound.
         */
        public void onSharedPreferenceChanged(SharedPreferences returnSettings, String key) {
            Resources resources = getResources();



            /* Display Time * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefDisplaytime2") && !editingDisplayTime)
            {
                //Get the preference that has changed
                Preference changedPref = findPreference(key);

                //Get the actual data
                String newValue = returnSettings.getString("meoprefDisplaytime2", resources.getString(R.string.default_displaytime));

                // Text that does not parse, such as an emptied field, counts as the default, as
                // the renderer reads it.
                int changedAmount = parseOrDefault(newValue, resources.getString(R.string.default_displaytime));

                //Now check that none of the out-of-bounds values have been selected.

                if(changedAmount < 1) //Check lower bound
                {
                    editingDisplayTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefDisplaytime2", "1");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too small - Your value has been changed to '1'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();

                } else if (changedAmount > 20000) //Check upper bound
                {
                    editingDisplayTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefDisplaytime2", "20000");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too large - Your value has been changed to '20000'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }

                // The summary is read back after any correction, so it shows the clamped value
                // rather than the value that was typed.
                changedPref.setSummary(returnSettings.getString(key,""));

                // The flag is cleared only after the corrected value has been written, so the
                // write for this key is not validated a second time.
                editingDisplayTime = false;
            }






            /* Fade Time * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefFadetime") && !editingFadeTime)
            {
                //Get the preference that has changed
                Preference changedPref = findPreference(key);

                //Get the actual data
                String newValue = returnSettings.getString("meoprefFadetime", resources.getString(R.string.default_fadetime));

                int changedAmount = parseOrDefault(newValue, resources.getString(R.string.default_fadetime));

                //Now check that none of the out-of-bounds values have been selected.

                if(changedAmount < 1) //Check lower bound
                {
                    editingFadeTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefFadetime", "1");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too small - Your value has been changed to '1'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();

                } else if (changedAmount > 600) //Check upper bound
                {
                    editingFadeTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefFadetime", "600");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too large - Your value has been changed to '600'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }

                changedPref.setSummary(returnSettings.getString(key,""));

                editingFadeTime = false;
            }






            /* Crossfade Selection * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefCrossfadesList") && !editingCrossfades)
            {
                //This is the array of settings that will be in a cleanly installed system. i.e. the defaults.
                HashSet<String> presets = new HashSet<>();
                Collections.addAll(presets, resources.getStringArray(R.array.crossfade_default));

                //This is the backup array that will be used if the user chooses to deselect every crossfade
                Set<String>  noneSelected = new HashSet<>();
                // Fallback set with the single entry "0", written when every crossfade is
                // deselected.
                noneSelected.add("0");

                //First need to check if there's anything in the list.
                //The getStringSet function will return the defaults if the shared preferences haven't been set up.
                if(returnSettings.getStringSet("meoprefCrossfadesList", presets).size() == 0)
                {
                    //Turn on editing so we do not run recursively
                    editingCrossfades = true;

                    //Save the backup crossfade list into the Settings file
                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putStringSet("meoprefCrossfadesList", noneSelected);
                    PREFERENCES.apply();

                    //Display error message
                    Toast.makeText(getActivity(), "At least one crossfade must be selected. Defaulted to 'Simple Fade'.", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                } else {Toast.makeText(getActivity(), "Crossfades selected", Toast.LENGTH_SHORT).show();}

                editingCrossfades = false;
            }






            /* Layout Time * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefLayouttime") && !editingLayoutTime)
            {
                //Get the preference that has changed
                Preference changedPref = findPreference(key);

                //Get the actual data
                String newValue = returnSettings.getString("meoprefLayouttime", resources.getString(R.string.default_layouttime));

                int changedAmount = parseOrDefault(newValue, resources.getString(R.string.default_layouttime));

                //Now check that none of the out-of-bounds values have been selected.

                if(changedAmount < 50) //Check lower bound
                {
                    editingLayoutTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefLayouttime", "50");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too small - Your value has been changed to '50'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();

                } else if (changedAmount > 20000) //Check upper bound
                {
                    editingLayoutTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefLayouttime", "20000");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too large - Your value has been changed to '20000'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }

                changedPref.setSummary(returnSettings.getString(key,""));

                editingLayoutTime = false;
            }






            /* Morph Time * * * * * * * * * * * * * * * * * * * * * * * * */

            if (key.equals("meoprefLayoutSpeed") && !editingMorphTime)
            {
                //Get the preference that has changed
                Preference changedPref = findPreference(key);

                //Get the actual data
                String newValue = returnSettings.getString("meoprefLayoutSpeed", resources.getString(R.string.default_layoutspeed));

                int changedAmount = parseOrDefault(newValue, resources.getString(R.string.default_layoutspeed));

                //Now check that none of the out-of-bounds values have been selected.

                if(changedAmount < 1) //Check lower bound
                {
                    editingMorphTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefLayoutSpeed", "1");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too small - Your value has been changed to '1'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();

                } else if (changedAmount > 100) //Check upper bound
                {
                    editingMorphTime = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefLayoutSpeed", "100");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too large - Your value has been changed to '100'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }

                changedPref.setSummary(returnSettings.getString(key,""));

                editingMorphTime = false;
            }
        }
    }






    /**
     * Fireworks screen: clamps the colour and size values into their ranges.
     */
    public static class PrefsFragmentFireworks extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fpref_sub_fireworks);
        }



        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }



        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }



        /* This Fragment will be checking the settings for invalid entries.
         * The first time any setting is change this will be called (ie. when a setting is changed at all)
         * We have to use flags to control execution on subsequent calls since we also have to modify the
         * settings in response to some of the invalid settings being changed.
         */
        private boolean editingFireworkColour = false;

        private boolean editingFireworkSize = false;


        /**
         * Firework colour accepts 0 to 10, with 0 allowed, while firework size accepts 1 to 10.
         * Values outside a range are replaced with the nearest bound.
         */
        public void onSharedPreferenceChanged(SharedPreferences returnSettings, String key) {
            /* Firework Colour * * * * * * * * * * * * * * * * * * * * * * * * */
            if (key.equals("meoprefFireworkColour") && !editingFireworkColour)
            {
                //Get the preference that has changed
                Preference changedPref = findPreference(key);

                //Get the actual data
                //Try to read it for validity
                int changedAmount = parseOrDefault(returnSettings.getString("meoprefFireworkColour", getString(R.string.default_firework_colour)), getString(R.string.default_firework_colour));

                           // The value has to be an integer to get to here. So let's check for out of range.
                if (changedAmount < 0)  //First check minimum
                {
                    // The flag is raised before apply() so the change this write causes for the
                    // same key is not validated again.
                    editingFireworkColour = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefFireworkColour", "0");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too small - Your value has been changed to '0'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                } else if (changedAmount > 10)  //Now check maximum
                {
                    editingFireworkColour = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefFireworkColour", "10");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too large - Your value has been changed to '10'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }

                    //Update the view with correct summary
                changedPref.setSummary(returnSettings.getString(key,""));

                editingFireworkColour = false;
            }


            /* Firework Size * * * * * * * * * * * * * * * * * * * * * * * * */
            if (key.equals("meoprefFireworkSize") && !editingFireworkSize)
            {
                //Get the preference that has changed
                Preference changedPref = findPreference(key);

                //Get the actual data
                //Try to read it for validity
                int changedAmount = parseOrDefault(returnSettings.getString("meoprefFireworkSize", getString(R.string.default_firework_size)), getString(R.string.default_firework_size));

                // The value has to be an integer to get to here. So let's check for out of range.
                if (changedAmount < 1)  //First check minimum
                {
                    editingFireworkSize = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefFireworkSize", "1");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too small - Your value has been changed to '1'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                } else if (changedAmount > 10)  //Now check maximum
                {
                    editingFireworkSize = true;

                    SharedPreferences.Editor PREFERENCES = returnSettings.edit();
                    PREFERENCES.putString("meoprefFireworkSize", "10");
                    PREFERENCES.apply();

                    Toast.makeText(getActivity(), "Value too large - Your value has been changed to '10'", Toast.LENGTH_SHORT).show();
                    getActivity().setResult(RESULT_OK);
                    getActivity().finish();
                }

                //Update the view with correct summary
                changedPref.setSummary(returnSettings.getString(key,""));

                editingFireworkSize = false;
            }
        }
    }
}
