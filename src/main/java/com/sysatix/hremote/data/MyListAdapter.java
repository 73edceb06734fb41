/*
 * Highlights one chosen row of a SimpleAdapter list with a fixed background color.
 */
package com.sysatix.hremote.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.sysatix.R;

import java.util.List;
import java.util.Map;

/** A SimpleAdapter that shows one row as chosen. */
public class MyListAdapter extends SimpleAdapter {
	/**
	 * -1 matches no position, so no row is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public MyListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Each row's background is set on every call, because a recycled convertView may still
		// carry the highlight from another position.
		if (position == selectedPosition) {
			v.setBackgroundColor(0xFF9FCBF2);
		} else {
			v.setBackgroundResource(R.drawable.btn_down);
		}
		return v;
	}
}
