/*
 * One commodity summary with its poster's account, name and avatar, counters and version, plus a
 * CommodityList of related items, each carrying image, price and currency.
 */
package com.jalnovo.bean;

import java.util.List;

public class MovieCommodityItem {

   public List<CommodityList> CommodityList;
   public int AccountID;
   public String ImagePath;
   public String CollectionCount;
   public String NickName;
   public String ClickCount;
   public String IconPath;
   public int CommodityInfoID;
   public String CommodityName;
   public int CommodityVersion;

  public  class CommodityList{
    public int CommodityInfoID;
    public String CommodityImagePath;
    public double Price;
    public String Currency;
    public int CommodityVersion;
  }

}
