/*
 * Single-method hook that is handed a SwipeMenu instance to fill in.
 */
package com.handmark.pulltorefresh.library.my;

public interface SwipeMenuCreator {
    
    void create(SwipeMenu menu);
}
