/*
 * Wraps a subclass-built content view between a hidden header tip and a hidden footer tip. While
 * the content sits at its top or bottom, a vertical drag beyond the touch slop is taken from the
 * child. Releasing beyond pullDistance calls the matching listener method and ignores all touches
 * until onRefreshComplete. The tips show the drag direction and state; a short release or a cancel
 * just hides them.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载容器：内容视图在顶端时下拉松手回调 onPullDownToRefresh，
 * 在底端时上拉松手回调 onPullUpToRefresh；提示条放在内容视图之外，不改变列表的行号。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉、上拉两种刷新的回调 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private TextView headerTv, footerTv;
	private OnRefreshListener2<T> onRefreshListener;
	/**
	 * touchSlop decides when a drag counts as a pull. pullDistance (60dp, which is 120px at
	 * density 2) decides whether release starts a refresh.
	 */
	private int touchSlop, pullDistance;
	private float downY;
	/**
	 * pulling makes onInterceptTouchEvent take the gesture. refreshing blocks all touch handling
	 * until onRefreshComplete.
	 */
	private boolean pulling = false, refreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Children are added as header, content, footer. The content gets height 0 with weight 1
		// so it fills whatever space the tips leave.
		headerTv = createTip(context);
		refreshableView = createRefreshableView(context);
		footerTv = createTip(context);
		addView(headerTv);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerTv);
	}

	private TextView createTip(Context context) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		tv.setTextColor(0xFF666666);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** 创建被包裹的内容视图 */
	protected abstract T createRefreshableView(Context context);

	/** 内容是否已滚到顶端 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已滚到底端 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	/** 数据加载完成，收起提示 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		headerTv.setVisibility(View.GONE);
		footerTv.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, touches go straight to the content view.
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The pull starts only past the slop and only in a direction where the content is at
			// its edge. dy > 0 is a downward drag.
			if ((dy > touchSlop && isReadyForPullStart()) || (dy < -touchSlop && isReadyForPullEnd())) {
				pulling = true;
			}
			break;
		}
		// Once true, pulling stays set until the next ACTION_DOWN or release, so the rest of the
		// gesture comes to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		// Measured from the downY taken at ACTION_DOWN, in onInterceptTouchEvent or in this
		// method.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Past pullDistance the tip switches to the release prompt; short of it the default
			// prompt shows.
			showTip(dy, Math.abs(dy) >= pullDistance ? "松开" : "");
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			// Releasing 130px down with pullDistance 120px starts a pull-down refresh. Without a
			// listener the release only hides the tips.
			if (Math.abs(dy) >= pullDistance && onRefreshListener != null) {
				// Set before calling out, so touches during the callback are already ignored.
				refreshing = true;
				showTip(dy, "正在");
				if (dy > 0) {
					onRefreshListener.onPullDownToRefresh(this);
				} else {
					onRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				// A release short of pullDistance hides the tips and resets the state.
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉在顶部提示“刷新”，上拉在底部提示“加载” */
	private void showTip(float dy, String prefix) {
		// The sign of dy picks the tip: positive uses the header, and zero or negative uses the
		// footer.
		if (dy > 0) {
			headerTv.setText(prefix.length() == 0 ? "下拉刷新" : prefix + "刷新");
			headerTv.setVisibility(View.VISIBLE);
		} else {
			footerTv.setText(prefix.length() == 0 ? "上拉加载更多" : prefix + "加载");
			footerTv.setVisibility(View.VISIBLE);
		}
	}
}
