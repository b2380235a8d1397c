package uk.co.elvotro.christmaslightsultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The donation, through the settings' Donate header, BillingActivity and Play's billing service. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String KEY = SettingsTest.KEY;
    private static final String PLAY = "Purchase requires Google Play Store (billing) on your Android.";
    private SharedPreferences prefs;

    /** Play answering for a user who pays: the purchase goes through and the donation is owned. */
    static class Paid extends InAppBillingStandIn.Unpaid {
        /**
         * The same purchase JSON goes into both the buy result and the inventory lists, so a
         * purchase and a later inventory query name the same product.
         */
        static final String DATA = "{\"productId\":\"christmas_lights_donation\"}";
        /**
         * The test hands this intent back itself through callOnActivityResult, and RESPONSE_CODE 0
         * marks the purchase as successful.
         */
        final Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", "signature");

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(Host.app(), 0, result, PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // This relies on Unpaid's bundle already holding the three lists, and adds one entry
            // to each so their indices stay aligned.
            Bundle b = super.getPurchases(apiVersion, packageName, type, token);
            b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(DATA);
            b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("signature");
            b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("christmas_lights_donation");
            return b;
        }
    }

    @Before
    public void setUp() {
        // The flag is static, so setUp clears it to stop one test's purchase from leaking into the
        // next.
        BillingActivity.madePurchase = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void buy(Activity billing) {
        billing.findViewById(R.id.button_buy).performClick();
        idle();
    }

    /** Unpaid: the inventory clears a stale unlock, the headers offer Donate, and its purchase is refused. */
    @Test
    public void unpaidClearsUnlockAndPurchaseFails() {
        prefs.edit().putBoolean(KEY, true).commit();
        Host.registerBilling(new InAppBillingStandIn.Unpaid());
        SettingsPreferenceActivity settings = SettingsTest.settings();
        idle();
        assertFalse(prefs.getBoolean(KEY, true));
        // The headers are rebuilt after the inventory result, so Donate is offered.
        settings.invalidateHeaders();
        idle();
        assertEquals(SettingsTest.NOT_DONATED, SettingsTest.headers(settings));

        // Position 3 is the Donate header, which starts the intent used to build BillingActivity.
        settings.getListView().performItemClick(null, 3, 3);
        Intent donate = shadowOf(settings).getNextStartedActivity();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, donate).setup().get();
        buy(billing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
    }

    /** A tap before billing setup has succeeded, or with no billing service, shows the Play message. */
    @Test
    public void tapWithoutBillingShowsPlayMessage() {
        // No binder is registered in this test, so the tap can only show the Play message.
        BillingActivity noService = Robolectric.buildActivity(BillingActivity.class).setup().get();
        buy(noService);
        assertEquals(PLAY, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Host.registerBilling(new InAppBillingStandIn.Unpaid());
        // create() alone with no idle leaves billing setup unfinished, so the first tap still gets
        // the Play message. After the idle, the next tap reaches Unpaid and fails.
        BillingActivity early = Robolectric.buildActivity(BillingActivity.class).create().get();
        early.findViewById(R.id.button_buy).performClick();
        idle();
        assertEquals(PLAY, ShadowToast.getTextOfLatestToast());
        buy(early);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
    }

    /** Paid: a cancelled purchase shows and stores nothing; a paid one thanks, stores the unlock and unlocks the headers. */
    @Test
    public void paidPurchaseUnlocksHeaders() {
        Paid paid = new Paid();
        Host.registerBilling(paid);
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        buy(billing);
        assertEquals(10002, shadowOf(billing).getLastIntentSenderRequest().requestCode);
        // A cancelled result with the same request code must leave no toast, no KEY and
        // madePurchase false.
        shadowOf(billing).callOnActivityResult(10002, Activity.RESULT_CANCELED, paid.result);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(KEY) || BillingActivity.madePurchase);

        buy(billing);
        shadowOf(billing).callOnActivityResult(10002, Activity.RESULT_OK, paid.result);
        idle();
        assertEquals("Thank you for donating! Enjoy your lights!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean(KEY, false));
        // A fresh settings activity reads the stored unlock and shows the donated headers.
        assertEquals(SettingsTest.DONATED, SettingsTest.headers(
                Robolectric.buildActivity(SettingsPreferenceActivity.class).create().get()));

        // The settings' own inventory query restores the unlock from Play, e.g. after a reinstall.
        prefs.edit().putBoolean(KEY, false).commit();
        // Clearing both flags leaves Paid.getPurchases as the only source of the restored unlock.
        BillingActivity.madePurchase = false;
        SettingsTest.settings();
        idle();
        assertTrue(prefs.getBoolean(KEY, false));
    }
}
