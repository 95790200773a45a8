/*
 * Binds each PlacesResponse to a place_list_item row that shows its cat text in a fixed font and
 * color. Rows are reused through a holder kept in the view's tag, so lookups and inflation happen
 * once per row view.
 */
package com.dorlezo.android.newswhip.places;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.model.PlacesResponse;

import java.util.List;

public class PlacesListAdapter extends ArrayAdapter<PlacesResponse> {
	private final Context context;
	private final List<PlacesResponse> values;

	Typeface ej_rounded_demi;
	boolean isVisible = false;

	public PlacesListAdapter(Context context, List<PlacesResponse> values) {
		// getView inflates place_list_item itself, so rows from this class don't use the layout
		// passed here.
		super(context, R.layout.story_list_item, values);
		this.context = context;
		this.values = values;
		// The typeface is loaded once per adapter, not once per row.
		ej_rounded_demi = Typeface.createFromAsset(context.getAssets(),
				"ej_rounded_demi-webfont.ttf");
	}

	static class PlaceViewHolder {
		TextView placeText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		PlaceViewHolder holder;
		// A recycled view without a tag is treated as new and inflated again, so the cast to
		// PlaceViewHolder only runs on tagged views.
		if (rowView == null || rowView.getTag() == null) {
			holder = new PlaceViewHolder();
			rowView = inflater
					.inflate(R.layout.place_list_item, parent, false);
			holder.placeText = (TextView) rowView.findViewById(R.id.place);

			rowView.setTag(holder);
		} else {
			holder = (PlaceViewHolder) rowView.getTag();
		}

		PlacesResponse current_place = values.get(position);

		holder.placeText.setText(current_place.cat);
		holder.placeText.setTypeface(ej_rounded_demi);
		// The ARGB value has alpha ff, so the text color is fully opaque.
		holder.placeText.setTextColor(0xff405077);

		return rowView;
	}
}
