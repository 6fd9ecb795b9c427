/*
 * Stores the latest location fix in static fields shared across the whole process.
 */
package com.garbedor.expiredfoodcommon.model;

public class CurrentLocation {

	public static long locTime;

	public static double latitude;// 纬度

	public static double longitude;// 经度

	public CurrentLocation() {
		super();
	}
}
