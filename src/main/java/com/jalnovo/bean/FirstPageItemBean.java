package com.jalnovo.bean;

import java.util.List;

public class FirstPageItemBean {
  public  List<Commoditys> Commoditys;
  public  String ProductImagePath;//    剧照图片路径  ,
  public  int ProductionInfoID;//则商品id 8,
  public  String ProductionName;  // 电影名
/**
 * A non-static inner class, so it needs an enclosing FirstPageItemBean.
 */
public class Commoditys{
  public  String CommodityImagePath;//    商品图片路径,
  public  int CommodityInfoID;// 商品id  4,
  public  int CommodityVersion;// 0  有活动 1没活动,
  public  String Currency;// RMB (通用货币，欧元 EUR  人名币 RMB)
  public  double Price ;//  价格
  }
}
