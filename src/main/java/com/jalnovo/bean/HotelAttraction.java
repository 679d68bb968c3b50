/*
 * An attraction's id and image path, both held as strings.
 */
package com.jalnovo.bean;

public class HotelAttraction {

	public 	String ImagePath;/*景点图片地址*/
	public 	String HotelAttractionInfoID;
	
	
}
