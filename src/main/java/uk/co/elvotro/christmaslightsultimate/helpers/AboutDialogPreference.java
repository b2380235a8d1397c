/*
 * A dialog-backed preference that adds no behaviour of its own to DialogPreference.
 */
package uk.co.elvotro.christmaslightsultimate.helpers;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class AboutDialogPreference extends DialogPreference {
	
	/**
	 * Preference XML inflation needs this two-argument constructor.
	 */
	public AboutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);        
	}
}
