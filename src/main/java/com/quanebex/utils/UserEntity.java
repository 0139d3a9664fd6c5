/*
 * Plain holder for a user's ID, name and type, all strings without checks, set and read only
 * through the accessors.
 */
package com.quanebex.utils;

/**
 * 用户信息
 */
public class UserEntity {
	private String userId;
	private String userName;
	private String userType;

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
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
}
