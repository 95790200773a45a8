/*
 * Binds each saved entry to a place_list_item row, showing its title in a custom font and a fixed
 * colour. Rows are reused through a holder kept in the view tag. The list it reads is the same
 * object the fragment indexes when a row is tapped.
 */
package com.dorlezo.android.newswhip.mywhips;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.model.MyWhip;

import java.util.List;

public class MyWhipsAdapter extends ArrayAdapter<MyWhip>
{

	private final Context context;
	private final List<MyWhip> values;
	Typeface ej_rounded_demi;


	public MyWhipsAdapter(Context context, List<MyWhip> values)
	{
		super(context, R.layout.place_list_item, values);
		this.context = context;
		this.values = values;
		// Loads the font once here rather than once per row, because createFromAsset reads the
		// asset file on every call.
		ej_rounded_demi = Typeface.createFromAsset(context.getAssets(), "ej_rounded_demi-webfont.ttf");
	}


	static class MyWhipViewHolder
	{
		TextView titleText;
	}





	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;

		final MyWhipViewHolder holder;
		// A recycled view with no tag is treated like a fresh one and is inflated again.
		if (rowView != null && rowView.getTag() != null)
		{
			holder = (MyWhipViewHolder) rowView.getTag();
		} else
		{
			holder = new MyWhipViewHolder();

			rowView = inflater.inflate(R.layout.place_list_item, parent, false);
			holder.titleText = (TextView) rowView.findViewById(R.id.place);

			rowView.setTag(holder);
		}

		final MyWhip current_whip = values.get(position);
		holder.titleText.setText(current_whip.getTitle());
		holder.titleText.setTypeface(ej_rounded_demi);
        holder.titleText.setTextColor(0xFF405077);

		return rowView;


	}
}
