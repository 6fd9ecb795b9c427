/*
 * Describes an organization: id, number, name, licence and organization codes, a person's id, name
 * and phone, and an optional parent of the same type that forms a chain upward. It is Serializable
 * so it can be stored and restored together with User.
 */
package com.garbedor.expiredfoodcommon.model;

import java.io.Serializable;

/**
 * 用户所属企业（机构），parentGroup 为上级机构
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String no;
	private String name;
	private String licenceNo;
	private String orgCode;
	private String perId;
	private String perName;
	private String perTel;
	/**
	 * This is serialized along with the object, so the whole parent chain is written; a null
	 * parent ends the chain.
	 */
	private Group parentGroup;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLicenceNo() {
		return licenceNo;
	}

	public void setLicenceNo(String licenceNo) {
		this.licenceNo = licenceNo;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setPerId(String perId) {
		this.perId = perId;
	}

	public String getPerName() {
		return perName;
	}

	public void setPerName(String perName) {
		this.perName = perName;
	}

	public String getPerTel() {
		return perTel;
	}

	public void setPerTel(String perTel) {
		this.perTel = perTel;
	}

	public Group getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(Group parentGroup) {
		this.parentGroup = parentGroup;
	}
}
