/*
 * Holds the logged-in user's ids, name, password, real name, phone, face value, role and
 * organization Group as plain fields. It is Serializable, and its group is written with it, so the
 * whole object graph can be stored and restored.
 */
package com.garbedor.expiredfoodcommon.model;

import java.io.Serializable;

/**
 * 登录用户，保存在偏好设置中用于自动登录
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userPsd;
	private String realName;
	private String uPhone;
	private String uFace;
	private Group group;
	private String roleId;
	private String roleName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPsd() {
		return userPsd;
	}

	public void setUserPsd(String userPsd) {
		this.userPsd = userPsd;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

	/**
	 * uFace, roleId and roleName can be set but have no getter in this class.
	 */
	public void setuFace(String uFace) {
		this.uFace = uFace;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
