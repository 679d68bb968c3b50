/*
 * Describes one topic circle with its ID, name, description and image path, its counters, a more
 * flag and the image's width and height.
 */
package com.jalnovo.bean;

public class TopicCircleBean {
	
	public int ComCirID;
	public String ComCirName;
	public String ComCirDesc;
	public String CircleImagePath;
	public int IsMore;
	public int ParticipantCount;
	public int AttentionCount;
	public int SharedCount;
	
	public int Width;
	public int Height;
	
}
