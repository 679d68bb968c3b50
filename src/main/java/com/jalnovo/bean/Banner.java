/*
 * Serializable banner entry, where ObjectID and TypeID point to what it refers to, next to its
 * image, text and creation time.
 */
package com.jalnovo.bean;

import java.io.Serializable;

public class Banner implements Serializable{
	private static final long serialVersionUID = -2465493396052097151L;
	public int CommodityVersion;
	public String CommodityDesc;
	public String CommodityName;
	public String CreateTime;
	public String ImagePath;
	public int ObjectID;
	public int TypeID;
	public String Introduction;
	
}
