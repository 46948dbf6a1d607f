/*
 * Adapts a list of strings to a spinner, drawing the closed view and the drop-down rows with the
 * platform's simple spinner layouts. Both view methods go through bindView, which inflates only
 * when no recycled view is given and then sets the row text. The list passed in is kept by
 * reference, so updateAdapter clears the caller's list as well.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉框适配器，每项显示一个字符串
 */
public class SpinnerAdapter extends BaseAdapter implements android.widget.SpinnerAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public SpinnerAdapter(Context context, List<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public SpinnerAdapter(Context context, String[] items) {
		// The array is copied into an ArrayList because the list from Arrays.asList is fixed-size,
		// and the clear in updateAdapter would throw UnsupportedOperationException on it.
		this(context, new ArrayList<String>(Arrays.asList(items)));
	}

	/**
	 * 上级选择改变时清空本级选项，等待重新加载
	 */
	public void updateAdapter() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View bindView(int layout, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
