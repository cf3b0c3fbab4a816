/*
 * Account name and password are set once in the constructor. There are no setters and no null
 * checks.
 */
package com.net.sordy.bean;

/**
 * The saved account (DBUtils.getUserInfo). pwd is the plain password; callers send MD5Util.MD5(pwd)
 * where the server wants the hash.
 */
public class UserInfo {
	private String username;
	private String pwd;

	public UserInfo(String username, String pwd) {
		this.username = username;
		this.pwd = pwd;
	}

	public String getUsername() {
		return username;
	}

	public String getPwd() {
		return pwd;
	}
}
