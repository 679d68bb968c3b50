/*
 * System notice with id, time, title, content and an int IsReaded flag.
 */
package com.jalnovo.bean;

public class MessageNotificationBean {

	public String SystemNoticeInfoID;
	public String CreateTime;
	public String Title;
	public String Content;
	public int IsReaded;
	
}
