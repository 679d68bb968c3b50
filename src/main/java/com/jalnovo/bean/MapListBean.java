/*
 * Map list response split into Hot and Spe lists of shoot-place entries and a Top list of image
 * entries that point to an object and type id; ids and counts are strings.
 */
package com.jalnovo.bean;

import java.util.List;

public class MapListBean {

	public List<MapItem> Hot;
	public List<MapItem> Spe;
	public List<Top> Top;


	public class MapItem{
		public 	String ClickCount;
		public 	String CollectionCount;
		public 	String CreateTime;
		public 	String HotelAttractionInfoID;
		public 	String ShootPalceName;
		public 	String ShootPlaceImagePath;
	}

	public class Top{
		public 	String ImagePath;
		public 	String ObjectID;
		public 	String TypeID;
	}

}
