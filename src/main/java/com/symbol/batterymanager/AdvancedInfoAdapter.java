/*
 * Binds each AdvancedInfoModel in the list to one advanced_info_row view, putting its title and
 * value into the row's two text views, and inflates a new row only when the list view has none to
 * recycle.
 */
package com.symbol.batterymanager;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each AdvancedInfoModel as a row with its title and value. The list is held, not copied, so
 * refilling it and calling notifyDataSetChanged shows the new rows.
 */
public class AdvancedInfoAdapter extends ArrayAdapter<AdvancedInfoModel> {

	public AdvancedInfoAdapter(Context context, ArrayList<AdvancedInfoModel> list, Resources res) {
		super(context, R.layout.advanced_info_row, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row already has the layout, so only its texts change; inflating with
		// attachToRoot false leaves it to the list view to add the row.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.advanced_info_row, parent, false);
		}
		AdvancedInfoModel item = getItem(position);
		((TextView) row.findViewById(R.id.tv_advanced_info_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.tv_advanced_info_value)).setText(item.getValue());
		return row;
	}
}
