/*
 * Detail for one map location: names, description, address, phone and images, plus latitude and
 * longitude as doubles.
 */
package com.jalnovo.bean;

public class MapDetailBean {
	public 	String ActorName;/*演员姓名,*/
	public 	String Description;
	public 	String DetailAddress;
	public 	String FilmName;
	public 	String HotelAttractionImagePath;/*景点图片,*/
	public 	String HotelAttractionInfoID;
	public 	String HotelAttractionName;
	public 	double Latitude;/*纬度*/
	public 	double Longitude;/*经度*/
	public 	String ShootPlaceImagePath;/*图片地址*/
	public 	String Tel;
}
