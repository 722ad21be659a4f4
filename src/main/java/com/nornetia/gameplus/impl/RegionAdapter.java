/*
 * Shows a list of CountryCodeModel entries as plain TextView rows built with the given activity,
 * one row per element, and colours the row whose code equals the code chosen at construction.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetia.gameplus.model.CountryCodeModel;

import java.util.ArrayList;

/**
 * 区号列表：每行 国家名 + 区号，当前区号高亮
 */
public class RegionAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList countryObjs;
	private final String selectedCode;

	public RegionAdapter(Activity activity, ArrayList countryObjs, String selectedCode) {
		this.activity = activity;
		this.countryObjs = countryObjs;
		this.selectedCode = selectedCode;
	}

	public int getCount() {
		return countryObjs.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < countryObjs.size() ? countryObjs.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row; the cast holds because getView only returns TextViews.
		TextView row = convertView == null ? new TextView(activity) : (TextView) convertView;
		CountryCodeModel model = (CountryCodeModel) countryObjs.get(position);
		row.setText(model.getCountry() + "  " + model.getCode());
		row.setPadding(24, 16, 24, 16);
		// Exact string match, so "+86" highlights only an entry whose code is "+86"; a model with
		// a null code throws here.
		row.setTextColor(model.getCode().equals(selectedCode) ? Color.rgb(0xdd, 0x20, 0x26) : Color.DKGRAY);
		return row;
	}
}
