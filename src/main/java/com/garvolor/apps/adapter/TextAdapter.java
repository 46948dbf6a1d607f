/*
 * Adapts a list of strings to a list view with one platform simple_list_item_1 row per entry,
 * inflating a row only when no recycled view is passed in and otherwise just replacing its text.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 文字列表适配器，每行显示一个字符串；持有调用方的列表，列表内容改变后调用notifyDataSetChanged刷新
 */
public class TextAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public TextAdapter(Context context, List<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
