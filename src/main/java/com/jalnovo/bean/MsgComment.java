/*
 * A message about a comment reply: the comment and its source object, the replying account, and
 * the reply content and time.
 */
package com.jalnovo.bean;

public class MsgComment {

	public String Title;
	public int AccountID;
	public String AccountName;
	public String IconPath;
	public String Content;
	public String ReplyTime;
	public int CommentInfoID;
	public String ImagePath;
	public String ReplyContent;
	public int ObjectID;
	public int ObjectType;
	public String ReplyAccountName;
	
}
