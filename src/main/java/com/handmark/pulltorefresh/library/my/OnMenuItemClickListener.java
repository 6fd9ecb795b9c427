/*
 * Callback given the list position, the swipe menu and the clicked item index.
 */
package com.handmark.pulltorefresh.library.my;

public interface OnMenuItemClickListener {
    
    void onMenuItemClick(int position, SwipeMenu menu, int index);

}
