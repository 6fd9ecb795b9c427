// Stand-in for the Baidu map SDK's overlay description (the map is a renderer that can't be had): it
// makes the overlay that the map keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
