// Stand-in for the Baidu map SDK's map view (a renderer that can't be had): a plain view holding one
// BaiduMap; it counts as loaded once it is attached to a window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The SDK's lifecycle calls, which pause, resume and free its renderer; this view has none. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (map.loadedCallback != null) {
			map.loadedCallback.onMapLoaded();
		}
	}
}
