// Stand-in for Google Play's in-app billing service (a host, not part of this app). It is used by
// the start and the tests, which register it for the billing bind intent; the app's manifest does
// not declare it. It answers as for a user who has not paid.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingStandIn extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Unpaid();
	}

	/**
	 * Answers unpaid: billing is supported, nothing is owned and a purchase request is refused
	 * (response 5, developer error, with no BUY_INTENT). Subclass it to answer otherwise.
	 */
	public static class Unpaid extends IInAppBillingService.Stub {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 5);
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return b;
		}
	}
}
