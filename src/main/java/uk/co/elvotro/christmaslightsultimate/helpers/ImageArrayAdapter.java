/*
 * Builds the rows of an image list dialog: each row pairs a drawable from a parallel ID array with
 * the item's text, and checks the row whose position equals the given selected index.
 */
package uk.co.elvotro.christmaslightsultimate.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import uk.co.elvotro.christmaslightsultimate.R;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
	private final int index;
	private final int[] resourceIds;

	ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, int[] imagelist, int Index) {
		super(context, textViewResourceId, objects);
		index = Index;
		resourceIds = imagelist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, or this cast throws ClassCastException; resourceIds
		// needs at least as many entries as there are items.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		View rowView = inflater.inflate(R.layout.imagelistpref_listitem, parent, false);

		ImageView iconView = rowView.findViewById(R.id.image);
		iconView.setImageResource(resourceIds[position]);

		CheckedTextView textView = rowView.findViewById(R.id.check);
		textView.setText(getItem(position));

		// An index of -1 matches no row, so nothing is checked.
		if (position == index) {
			textView.setChecked(true);
		}

		return rowView;
	}
}
