/*
 * One commodity category, where ParentTypeInfoID points to its parent category.
 */
package com.jalnovo.bean;

public class CommodityType{
  public int CommodityTypeInfoID;
  public String CommodityTypeName;
  public int ParentTypeInfoID;
}
