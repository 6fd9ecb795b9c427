package com.handmark.pulltorefresh.library.my;

/**
 * 侧滑菜单：SwipeMenuCreator 与 OnMenuItemClickListener 以它为参数类型，本身无其他调用。
 */
public class SwipeMenu {
}
