/*
 * Holds a special's detail: a list of floors, each with a description, film image paths and a list
 * of objects, plus one header record with counts, names, texts and a style number.
 */
package com.jalnovo.bean;

import java.util.List;

public class SpecialDetailBean {
	
	public class FloorObject{
		public int ObjectID;
		public String ObjectImagePath;
		public String ObjectName;
	}
	
	public class FloorDetail{
		public String FloorDescription;
		public List<String> FloorFilmImagePaths;
		public List<FloorObject> FloorObjects;
	}
	
	/**
	 * The outer class has just two fields, this list and the header record; the nested classes are
	 * non-static, so their instances belong to an outer instance.
	 */
	public List<FloorDetail> FloorDetails;
	
	public class GetSpecialInfoDetail{
		public int ClickCount;
		public int CollectionCount;
		public int CommodityVersion;
		public String CreateTime;
		public String Description;
		public String SpecialInfoID;
		public String SpecialName;
		public int SpecialStyleInfoID;
		public String TailDescription;
	}
	
	public GetSpecialInfoDetail GetSpecialInfoDetail;
}
