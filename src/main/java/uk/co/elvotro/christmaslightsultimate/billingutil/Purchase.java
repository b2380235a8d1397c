package uk.co.elvotro.christmaslightsultimate.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: the INAPP_PURCHASE_DATA JSON and its signature. Only the
 * product id is read from the JSON; the signature is kept but not checked.
 */
public class Purchase {
	final String mOriginalJson;
	final String mSignature;
	private final String mSku;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
