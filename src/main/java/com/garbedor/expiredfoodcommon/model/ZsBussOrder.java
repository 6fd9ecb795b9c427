/*
 * Holds one expired-food order as flat fields for each party in its handling chain: the requesting
 * unit, its parent unit, the collector, the disposal unit and the supervising department. It also
 * holds on-site notes, list-row summaries and media lists. Every scalar value, status codes and
 * times included, is kept as a String, so callers convert when they need numbers or dates. Each
 * private field has only a plain getter and setter, and these pairs define the property names used
 * for JSON mapping and for moving the object between screens.
 */
package com.garbedor.expiredfoodcommon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 过期食品订单（fastjson 由服务器返回的 order 解析而来，在界面间以 Serializable 传递）
 */
public class ZsBussOrder implements Serializable {

	/**
	 * Java serialization checks this value when it reads an order back, and a mismatch fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 订单id
	/**
	 * The code is text, so compare it with strings such as "8", not with ints.
	 */
	private String status;// 状态：0未开始 1请求中 2已拒绝 3待收运 4待装车 5运输中 6待处置 7已取消 8已完成
	private String address;// 地址
	private String addressid;// 地址id
	private String groupname;// 请求单位
	private String username;// 请求单位负责人
	private String usertel;// 请求单位负责人电话
	private String pgroupname;// 上级单位
	private String pgroupuser;// 上级单位负责人
	private String pgrouptel;// 上级单位负责人电话
	/**
	 * The time fields hold epoch milliseconds as text. StringUtil.formatData parses them with
	 * Long.parseLong, so blank or non-numeric text throws there.
	 */
	private String planttime;// 收运日期（毫秒）
	private String confirmtime;// 收运时间（毫秒）
	private String cartime;// 装车时间（毫秒）
	private String signtime;// 签收时间（毫秒）
	private String colGroupName;// 收运单位
	private String colGroupUserName;// 收运单位负责人
	private String colGroupUserTel;// 收运单位负责人电话
	private String colperid;// 收运人id
	private String colpername;// 收运人
	private String colpertel;// 收运人电话
	private String packing;// 包装情况
	private String dealWay;// 处置方式
	private String remarks;// 现场备注
	private String disgroupname;// 处置单位
	private String disgroupuser;// 处置单位负责人
	private String disgrouptel;// 处置单位负责人电话
	private String supgroupname;// 监管部门
	private String supgroupuser;// 监管部门负责人
	private String supgrouptel;// 监管部门负责人电话
	private String supgroupusersign;// 签名图片
	private String czRemark;// 处置结果说明
	private String foodName;// 列表显示：第一件食品名称
	private String foodNum;// 列表显示：食品件数
	private String foodImage;// 列表显示：食品图片
	/**
	 * Each map is one image entry. Because the order is Serializable, every value put in these
	 * maps must also be Serializable, or writing the order throws NotSerializableException.
	 */
	private ArrayList<HashMap<String, Object>> imageResList;// 现场图片 {url, resId}
	/**
	 * No list is created by default, so both media lists are null until set.
	 */
	private ArrayList<HashMap<String, Object>> videoResList;// 现场视频 {url}

	/**
	 * The accessor names fix the bean property names, so renaming a getter or setter changes which
	 * JSON key fills or reads the field.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the raw code text, or null if it was never set.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsertel() {
		return usertel;
	}

	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}

	public String getPgroupname() {
		return pgroupname;
	}

	public void setPgroupname(String pgroupname) {
		this.pgroupname = pgroupname;
	}

	public String getPgroupuser() {
		return pgroupuser;
	}

	public void setPgroupuser(String pgroupuser) {
		this.pgroupuser = pgroupuser;
	}

	public String getPgrouptel() {
		return pgrouptel;
	}

	public void setPgrouptel(String pgrouptel) {
		this.pgrouptel = pgrouptel;
	}

	/**
	 * Raw millisecond text. Use StringUtil.formatData to turn it into a readable date.
	 */
	public String getPlanttime() {
		return planttime;
	}

	public void setPlanttime(String planttime) {
		this.planttime = planttime;
	}

	public String getConfirmtime() {
		return confirmtime;
	}

	public void setConfirmtime(String confirmtime) {
		this.confirmtime = confirmtime;
	}

	public String getCartime() {
		return cartime;
	}

	public void setCartime(String cartime) {
		this.cartime = cartime;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public String getColGroupName() {
		return colGroupName;
	}

	public void setColGroupName(String colGroupName) {
		this.colGroupName = colGroupName;
	}

	public String getColGroupUserName() {
		return colGroupUserName;
	}

	public void setColGroupUserName(String colGroupUserName) {
		this.colGroupUserName = colGroupUserName;
	}

	public String getColGroupUserTel() {
		return colGroupUserTel;
	}

	public void setColGroupUserTel(String colGroupUserTel) {
		this.colGroupUserTel = colGroupUserTel;
	}

	public String getColperid() {
		return colperid;
	}

	public void setColperid(String colperid) {
		this.colperid = colperid;
	}

	public String getColpername() {
		return colpername;
	}

	public void setColpername(String colpername) {
		this.colpername = colpername;
	}

	public String getColpertel() {
		return colpertel;
	}

	public void setColpertel(String colpertel) {
		this.colpertel = colpertel;
	}

	public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	public String getDealWay() {
		return dealWay;
	}

	public void setDealWay(String dealWay) {
		this.dealWay = dealWay;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDisgroupname() {
		return disgroupname;
	}

	public void setDisgroupname(String disgroupname) {
		this.disgroupname = disgroupname;
	}

	public String getDisgroupuser() {
		return disgroupuser;
	}

	public void setDisgroupuser(String disgroupuser) {
		this.disgroupuser = disgroupuser;
	}

	public String getDisgrouptel() {
		return disgrouptel;
	}

	public void setDisgrouptel(String disgrouptel) {
		this.disgrouptel = disgrouptel;
	}

	public String getSupgroupname() {
		return supgroupname;
	}

	public void setSupgroupname(String supgroupname) {
		this.supgroupname = supgroupname;
	}

	public String getSupgroupuser() {
		return supgroupuser;
	}

	public void setSupgroupuser(String supgroupuser) {
		this.supgroupuser = supgroupuser;
	}

	public String getSupgrouptel() {
		return supgrouptel;
	}

	public void setSupgrouptel(String supgrouptel) {
		this.supgrouptel = supgrouptel;
	}

	public String getSupgroupusersign() {
		return supgroupusersign;
	}

	public void setSupgroupusersign(String supgroupusersign) {
		this.supgroupusersign = supgroupusersign;
	}

	public String getCzRemark() {
		return czRemark;
	}

	public void setCzRemark(String czRemark) {
		this.czRemark = czRemark;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getFoodNum() {
		return foodNum;
	}

	public void setFoodNum(String foodNum) {
		this.foodNum = foodNum;
	}

	public String getFoodImage() {
		return foodImage;
	}

	public void setFoodImage(String foodImage) {
		this.foodImage = foodImage;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * order.
	 */
	public ArrayList<HashMap<String, Object>> getImageResList() {
		return imageResList;
	}

	/**
	 * Keeps the passed list by reference, so later edits to it by the caller change this order.
	 */
	public void setImageResList(ArrayList<HashMap<String, Object>> imageResList) {
		this.imageResList = imageResList;
	}

	public ArrayList<HashMap<String, Object>> getVideoResList() {
		return videoResList;
	}

	public void setVideoResList(ArrayList<HashMap<String, Object>> videoResList) {
		this.videoResList = videoResList;
	}
}
