/*
 * Holds one address as plain strings: the parts from country down to county, the street, extra
 * detail, a name, an owning user id and a firstidx value. It is Serializable so it can be passed
 * between screens in an intent. id, country, street, userid and firstidx are set only through the
 * full constructor.
 */
package com.garbedor.expiredfoodcommon.model;

import java.io.Serializable;

/**
 * 地址：地址列表的一行，选择地址时回传给下单界面
 */
public class AddressModel implements Serializable {

	/**
	 * A fixed version id, so serialized copies stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String country;
	private String province;
	private String city;
	private String county;
	private String street;
	private String others;
	private String name;
	private String userid;
	private String firstidx;

	public AddressModel() {
	}

	public AddressModel(String id, String country, String province, String city, String county,
			String street, String others, String name, String userid, String firstidx) {
		this.id = id;
		this.country = country;
		this.province = province;
		this.city = city;
		this.county = county;
		this.street = street;
		this.others = others;
		this.name = name;
		this.userid = userid;
		this.firstidx = firstidx;
	}

	public String getId() {
		return id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStreet() {
		return street;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
