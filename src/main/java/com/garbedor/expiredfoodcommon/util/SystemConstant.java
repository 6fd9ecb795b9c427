package com.garbedor.expiredfoodcommon.util;

/**
 * 全局常量与标志
 */
public class SystemConstant {

	/**
	 * 主页（HomePageActivity）是否正在显示；推送接收器据此决定是否打开主页
	 */
	public static boolean JUDGEMHOME = false;
}
