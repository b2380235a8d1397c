package uk.co.elvotro.christmaslightsultimate.billingutil;

/**
 * The outcome of an in-app billing operation: a response code (0 is success, Play's codes are
 * positive and the helper's own are negative) and a message for the user.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
