/*
 * Wraps a plain ListView as the refreshable view of PullToRefreshBase and forwards the adapter and
 * item-click listener to it. It also decides when a pull may start at either edge. Both edge
 * checks treat an empty or not yet laid out list as ready. Otherwise the first or last adapter row
 * must be visible and lie fully inside the list's padding.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。列表不加头尾行，点击回调的 position 即数据下标。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// Gives the list the platform list id, so a lookup of android.R.id.list finds this view.
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// No adapter rows or no child views yet counts as ready, so a pull can start before the
		// first layout.
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		// The top edge is reached only when row 0 is showing and its top is not above the top
		// padding; a row scrolled up by even one pixel blocks the pull.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
