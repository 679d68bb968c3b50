/*
 * Flat record for one commodity that links it to an actor and a production by id and name, with
 * price, currency, images and link; IsTrue starts as true on each new instance.
 */
package com.jalnovo.bean;

public class CommodityInfo {
	public 	int ActorInfoID;
	public 	String ActorName;
	public 	String BigImagePath;
	public 	String CommodityDesc;
	public 	int CommodityInfoID;
	public 	String CommodityName;
	public 	int CommodityVersion;
	public 	String Currency;
	public 	String ImagePath;
	public 	String LinkPath;
	public 	String Model;
	public 	String Name;
	public 	double Price;
	public 	int ProductionInfoID;
	public 	String ProductionName;
	public boolean IsTrue=true;
}
