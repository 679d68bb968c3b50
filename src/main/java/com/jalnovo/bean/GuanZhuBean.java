/*
 * One followed-user entry with name, account id, count, time and avatar.
 */
package com.jalnovo.bean;

public class GuanZhuBean {

	public 	String UserName;
	public 	int AccountID;
	public 	int UserCount;
	public 	String CreateTime;
	public 	String IconPath;
	public 	String Userlist;
	
}
