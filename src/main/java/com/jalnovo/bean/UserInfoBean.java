package com.jalnovo.bean;

public class UserInfoBean {

	/**
	 * 用户ID
	 */
	public String AccountID;
	public String IconPath;
	/**
	 * 喜欢数
	 */
	public int UserAttented;
	public String UserName;
	/**
	 * 关注数
	 */
	public int FavourableCount;
	/**
	 * 是否已经关注  1 表示已经关注  0 表示未关注
	 */
	public int IsAttent;

}
