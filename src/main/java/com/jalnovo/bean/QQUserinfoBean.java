/*
 * User info record with nickname, gender, location, vip, level and several avatar URLs, every
 * field held as a string.
 */
package com.jalnovo.bean;

public class QQUserinfoBean {

	public String msg;
	public String is_lost;
	public String nickname;
	public String gender;
	public String province;
	public String city;
	public String vip;
	public String level;
	public String figureurl_qq_2;
	public String figureurl_qq_1;
	public String figureurl_1;
	public String figureurl_2;
	public String figureurl;
	
}
