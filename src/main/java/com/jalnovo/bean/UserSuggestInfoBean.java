/*
 * Holds one user suggestion: its title, content and creation time, end and reply flags kept as
 * strings, the reply text, its ID and its time.
 */
package com.jalnovo.bean;

public class UserSuggestInfoBean {
	public String UserSuggestInfoID;
	public String AccountID;
	public String Title;
	public String Content;
	public String CreateTime;
	public String IsEnd;
	public String IsReply;
	public String ReplyContent;
	public String SystemReplyInfoID;
	public String ReplyTime;
	
	//自定义变量,是否是自己的留言
	public boolean isSelfCreate;

}
