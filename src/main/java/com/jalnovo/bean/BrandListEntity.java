/*
 * One brand entry with name, description, images, enable flag and count; its commodities are held
 * both as a CommodityInfo list and as a string.
 */
package com.jalnovo.bean;

import java.util.List;

public class BrandListEntity {
    public int Counts;
    public boolean IsEnable;
    public String CreateTime;
    public String Name;
    public String BrandDesc;
    public List<CommodityInfo> CommList;
    public String CommodityList;
    public String BigImagePath;
    public String SmallImagePath;
    public int BrandConfigInfoID;
}
