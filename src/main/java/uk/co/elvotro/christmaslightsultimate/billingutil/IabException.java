package uk.co.elvotro.christmaslightsultimate.billingutil;

/**
 * Exception thrown when something goes wrong with in-app billing. An IabException has an
 * associated IabResult (an error). To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		// The cause defaults to null.
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		// The message is taken from the result, so r must not be null; a null result throws before
		// mResult is set.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/**
	 * Returns the IAB result (error) that this exception signals.
	 */
	public IabResult getResult() {
		return mResult;
	}
}
