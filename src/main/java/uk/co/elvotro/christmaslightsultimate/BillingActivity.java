/*
 * Runs a single in-app donation purchase through the IabHelper billing wrapper. onCreate wires the
 * buy button and starts billing setup, and the setup callback sets mBillingServiceReady only when
 * the helper reports success. A click then launches the purchase flow for
 * "christmas_lights_donation", whose result comes back through onActivityResult to mHelper and on
 * to mPurchaseFinishedListener. A successful purchase of that item stores the unlock in default
 * shared preferences and sets the static madePurchase flag. onDestroy disposes and nulls the
 * helper, and each callback checks for null first, so results that arrive after destruction are
 * dropped.
 */
package uk.co.elvotro.christmaslightsultimate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import uk.co.elvotro.christmaslightsultimate.billingutil.IabHelper;
import uk.co.elvotro.christmaslightsultimate.billingutil.IabResult;
import uk.co.elvotro.christmaslightsultimate.billingutil.Purchase;

public class BillingActivity extends Activity {
    /**
     * Static, so it outlives this activity. It is set true only after a successful donation
     * purchase and is never reset here.
     */
    public static boolean madePurchase = false;
    private IabHelper mHelper;
    /**
     * Stays false if setup fails, so a click shows a toast instead of calling launchPurchaseFlow
     * on a helper that is not ready.
     */
    private boolean mBillingServiceReady = false;
    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // mHelper is nulled in onDestroy, so a purchase result that arrives after destruction
            // is ignored here.
            if (BillingActivity.this.mHelper == null) {
                return;
            }
            // -1005: the user cancelled the purchase
            if (result.getResponse() != -1005) {
                if (!result.isSuccess()) {
                    // Duration 1 is Toast.LENGTH_LONG. A successful purchase of any other SKU
                    // falls through both branches and changes nothing.
                    Toast.makeText(BillingActivity.this, "Error purchasing: " + result.getMessage(), 1).show();
                } else if (purchase.getSku().equals("christmas_lights_donation")) {
                    // The unlock is saved as the boolean true under meoprefPurchasedFull, the same
                    // key and type that SettingsPreferenceActivity reads and writes.
                    SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(BillingActivity.this).edit();
                    sp.putBoolean("meoprefPurchasedFull", true);
                    Toast.makeText(BillingActivity.this, "Thank you for donating! Enjoy your lights!", 1).show();
                    // apply writes to disk in the background; the in-memory flag below is set at
                    // once.
                    sp.apply();
                    BillingActivity.madePurchase = true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);
        ImageButton buttonPurchase = (ImageButton) findViewById(R.id.button_buy);
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingActivity.this.onButtonUpgradeClicked();
            }
        });
        initialiseBilling();
    }

    private void initialiseBilling() {
        // Keeps a second call from creating another helper and starting setup again.
        if (this.mHelper != null) {
            return;
        }
        this.mHelper = new IabHelper(this, SettingsPreferenceActivity.helpme());
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Setup can finish after onDestroy has nulled the helper; in that case the ready
                // flag is not touched.
                if (BillingActivity.this.mHelper == null) {
                    return;
                }
                if (result.isSuccess()) {
                    BillingActivity.this.mBillingServiceReady = true;
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(BillingActivity.this, "Problem setting up in-app billing: " + result.getMessage(), 0).show();
                }
            }
        });
    }

    public void onButtonUpgradeClicked() {
        if (!this.mBillingServiceReady) {
            Toast.makeText(this, "Purchase requires Google Play Store (billing) on your Android.", 1).show();
        } else {
            // Request code 10002 comes back to onActivityResult, which passes it to mHelper.
            this.mHelper.launchPurchaseFlow(this, "christmas_lights_donation", 10002, this.mPurchaseFinishedListener, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper iabHelper = this.mHelper;
        if (iabHelper == null) {
            return;
        }
        // The default handling runs only when the helper does not claim the result.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IabHelper iabHelper = this.mHelper;
        if (iabHelper != null) {
            iabHelper.dispose();
            // Nulling after dispose is what the null checks in both listeners and in
            // onActivityResult rely on.
            this.mHelper = null;
        }
    }
}
