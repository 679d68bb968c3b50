/*
 * One collected item with its type, counters, images and owner, plus CommList, the commodities
 * attached to it.
 */
package com.jalnovo.bean;

import java.util.List;

public class MyCollectionBean {
	public int CollectType;/*收藏类型*/
	public int ClickCount;/*点击数量*/
	public int CollectionCount;/*收藏数量*/
	public int ObjectID;/*对象ID*/
	public String ObjectName;/*对象名称*/
	public String SmallImagePath;/*小对象图片路径*/
	public String BigImagePath;/*大对象图片路径*/
	public String CollectTime;
	public int SpecialStyleInfoID;
	public int AccountID;/*收藏此对象用户ID*/
	public int CommodityCount;
	public String Introduction;
	public List<CommList> CommList;

	/**
	 * Static nested, unlike the inner classes of the other beans here, so it can be created
	 * without a MyCollectionBean; each entry holds both a market price and a price.
	 */
	public static class CommList {
		public int CommodityInfoID;
		public String CommodityName;
		public double MarketPrice;
		public double Price;
		public String Currency;
		public String CommodityImagePath;
	}
}
