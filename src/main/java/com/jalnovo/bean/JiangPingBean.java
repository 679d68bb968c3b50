/*
 * A prize with its image, name, id and an int Score.
 */
package com.jalnovo.bean;

public class JiangPingBean {

	public String PrizeImagePath;
	public int Score;
	public String PrizeName;
	public String PrizeInfoID;
	
}
