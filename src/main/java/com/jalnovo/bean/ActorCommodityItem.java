/*
 * Holds a commodity response for an actor: one commodity summary with its poster, counters and
 * version, plus a list of commodities, each with price, currency and image.
 */
package com.jalnovo.bean;

import java.util.List;

public class ActorCommodityItem {
  /**
   * Each field has the same name as its inner class; Java reads the name as the field where a
   * value is expected and as the class where a type is expected.
   */
  public   GetActorRelCommodityList GetActorRelCommodityList;
  public  List<CommodityList> CommodityList;

  public class GetActorRelCommodityList{
    public int CommodityInfoID;          //3,
    public int AccountID;               //1,
    public String Nickname;
    public String IconPath;          //xxxxxxxx/xxx.png,
    public String ImagePath;         //xxxxxxxx/xxx.png,
    public String CollectionCount;   //收藏数,
    public String ClickCount;        //查看数,
    public int CommodityVersion;        //1,
    public String CommodityName;     //连衣裙
  }

  public class CommodityList
  {
    public int CommodityInfoID;        //5,
    public double Price;                 //结算价格,
    public String Currency;            //USD,
    public String CommodityImagePath;  //图片
    public int CommodityVersion;      // 1,
  }

}
