/*
 * Adapts a fixed array to a list by showing each item's String.valueOf text in a TextView inflated
 * from the given layout. Filtering leaves allObjects untouched and swaps objects for a new list of
 * the items whose lowercase text contains the lowercase input. getCount, getItem and getView read
 * the current objects list.
 */
package com.garbedor.expiredfoodcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自动补全的数据源：只显示包含输入文字的项（不区分大小写）
 */
public class ArrayAdapter<T> extends BaseAdapter implements Filterable {

	private Context context;
	private int resource;
	private List<T> allObjects;
	private List<T> objects;
	private Filter filter;

	public ArrayAdapter(Context context, int resource, T[] objects) {
		this.context = context;
		this.resource = resource;
		// Arrays.asList wraps the caller's array without copying, so later changes to that array
		// show through; the list has a fixed size.
		this.allObjects = Arrays.asList(objects);
		this.objects = allObjects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout resource must have a TextView as its root, because the row view is cast
		// straight to TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(getItem(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> list = new ArrayList<T>();
					// A null input becomes the empty string, which every item contains, so
					// clearing the input restores the full list. Example: "Ap" matches "apple" and
					// "GRAPE".
					String key = constraint == null ? "" : constraint.toString().toLowerCase();
					for (T item : allObjects) {
						if (String.valueOf(item).toLowerCase().contains(key)) {
							list.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The result list replaces objects when the filter publishes; with zero
					// matches the adapter sends notifyDataSetInvalidated instead of a change
					// notice.
					objects = (List<T>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
