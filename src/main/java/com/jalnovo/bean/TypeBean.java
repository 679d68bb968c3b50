/*
 * Holds one commodity type with a list of child types, where each child also carries a parent type
 * ID in ParentTypeInfoID.
 */
package com.jalnovo.bean;

import java.util.List;

public class TypeBean {
	
	public class Parent{
		public String CommodityTypeInfoID;
		public String CommodityTypeName;
	}
	
	public class Childs{
		public String CommodityTypeInfoID;
		public String CommodityTypeName;
		public String ParentTypeInfoID;
	}
	
	public Parent Parent;
	
	public List<Childs> Childs;
	

}
