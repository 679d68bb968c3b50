/*
 * One site message entry, where CollectCount is a string while ClickCount is an int.
 */
package com.jalnovo.bean;

public class MessageDynamicStateBean {

	public String Title;
	public String SiteMessageInfoID;
	public String CreateTime;
	public String Content;
	public String ImagePath;
	public String CollectCount;
	public int ClickCount;
	
	
}
