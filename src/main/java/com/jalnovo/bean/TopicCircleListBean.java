/*
 * Describes one topic circle in a list; it adds a comment count and an attention flag to the
 * circle's ID, name, image size and counters.
 */
package com.jalnovo.bean;

public class TopicCircleListBean {
	
	public int ComCirID;
	public String ComCirName;
	public String ComCirDesc;
	public String CircleImagePath;
	public int ParticipantCount;
	public int AttentionCount;
	public int SharedCount;
	
	public int Width;
	public int Height;
	public int CommentCount;
	public int IsAttent;
	
}
