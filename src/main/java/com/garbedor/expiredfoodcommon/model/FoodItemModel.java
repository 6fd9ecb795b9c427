/*
 * Holds one food entry of an order as strings: weight in two fields, the expiry time, the units, a
 * remark and two image lists meant to stay index-aligned. Values are kept as entered text, with no
 * parsing or checks here.
 */
package com.garbedor.expiredfoodcommon.model;

import java.util.ArrayList;

/**
 * 订单中的一条过期食品：名称、形态、数量、重量、过期日期、备注及其图片（地址与资源id一一对应）
 */
public class FoodItemModel {
	private String name;
	private String state;
	private String num;
	private String weight;
	private String weightKG;
	private String time;
	/**
	 * Both lists start empty so callers can add without null checks. The constructor keeps the
	 * default images list when passed null, but setImages and setImageIds store whatever they
	 * receive, null included.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * The full constructor does not set this, so an entry built with it starts with no image ids
	 * even when images is non-empty; callers keep the two lists aligned themselves.
	 */
	private ArrayList<String> imageIds = new ArrayList<String>();
	private String weiUnit;
	private String numUnit;
	private String remark;

	public FoodItemModel() {
	}

	public FoodItemModel(String name, String state, String num, String weight, String weightKG,
			String time, ArrayList<String> images, String weiUnit, String numUnit, String remark) {
		this.name = name;
		this.state = state;
		this.num = num;
		this.weight = weight;
		this.weightKG = weightKG;
		this.time = time;
		if (images != null) {
			// The passed list is stored by reference, so later changes by the caller show up here.
			this.images = images;
		}
		this.weiUnit = weiUnit;
		this.numUnit = numUnit;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeightKG() {
		return weightKG;
	}

	public void setWeightKG(String weightKG) {
		this.weightKG = weightKG;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public ArrayList<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(ArrayList<String> imageIds) {
		this.imageIds = imageIds;
	}

	public String getWeiUnit() {
		return weiUnit;
	}

	public void setWeiUnit(String weiUnit) {
		this.weiUnit = weiUnit;
	}

	public String getNumUnit() {
		return numUnit;
	}

	public void setNumUnit(String numUnit) {
		this.numUnit = numUnit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
