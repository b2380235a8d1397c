/*
 * Lets a list preference show an icon beside each choice by resolving drawable IDs once from a
 * string array attribute, then passing them with the stored selection to ImageArrayAdapter.
 */
package uk.co.elvotro.christmaslightsultimate.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import uk.co.elvotro.christmaslightsultimate.R;

public class ImageListPreference extends ListPreference {
	private int[] resourceIds;

	//Constructor to read out the imagelist from attribute
	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
		// Reads the last attribute present as a string array; an entry such as
		// res/drawable/icon.png is cut after the first slash and before the last dot into
		// drawable/icon for getIdentifier, and an entry with no dot throws.
		String [] resources = context.getResources().getStringArray(a.getResourceId(a.getIndexCount() -1, -1));
		resourceIds = new int[resources.length];
		for(int i=0;i < resources.length;i++)
		{
			resourceIds[i] = context.getResources().getIdentifier(resources[i].substring(
					resources[i].indexOf('/') + 1,resources[i].lastIndexOf('.')),null,
					context.getPackageName());		
		}
		
		a.recycle();
	
	
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		//Get the current index from sharedpreferences
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
		//Set a new adapter to the Alertdialog builder
		builder.setAdapter(new ImageArrayAdapter(getContext(),
				R.layout.imagelistpref_listitem, getEntries(), resourceIds, index), this);
		
		super.onPrepareDialogBuilder(builder);
	}
}
