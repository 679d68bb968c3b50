/*
 * One reply under a comment, tied to it by CommentInfoID, with the replier's details, both times
 * and an IsOwner flag held as an int.
 */
package com.jalnovo.bean;

public class FirstReply {

	public int ReplyInfoID;
	public 	int AccountID;
	public 	String IconPath;
	public 	String UserName;
	public 	String UserTime;/*aaaaa留言用户授课时间*/
	public 	String ReplyTime;/*留言回复时间*/
	public 	int CommentInfoID;/*aaaaa动态信息ID*/
	public 	int IsOwner;/*留言是否属于发起人回复*/
	public 	String ReplyUserName;/*aaaaa回复人姓名，*/
	public 	String Content;
}
