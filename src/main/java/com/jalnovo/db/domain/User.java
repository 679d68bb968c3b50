/*
 * Stores the signed-in user's profile as one table row through xUtils DB annotations. Every
 * column, including the ID, birthday and last-use time, is a string. Plain getters and setters are
 * the only behavior; email and sleepdate have setters but no getters.
 */
package com.jalnovo.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 当前登录的用户
 */
@Table(name = "User")
public class User {
	@Id
	private String accountID;
	@Column
	private String address;
	@Column
	private String email;
	@Column
	private String birthDay;
	@Column
	private String gender;
	@Column
	private String iconPath;
	@Column
	private String mobil;
	@Column
	private String nickname;
	@Column
	private String qq;
	/**
	 * 登陆方式
	 */
	@Column
	private String loginType;
	/**
	 * 最近一次使用的时间(毫秒)
	 */
	@Column
	private String sleepdate;

	/**
	 * The account ID is a string here, and other code passes it as-is in request parameters.
	 */
	public String getAccountID() {
		return accountID;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getMobil() {
		return mobil;
	}
	public void setMobil(String mobil) {
		this.mobil = mobil;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public void setSleepdate(String sleepdate) {
		this.sleepdate = sleepdate;
	}
}
