/*
 * A page of waterfall commodity entries with its update time as a string.
 */
package com.jalnovo.bean;

import java.util.List;

public class SBWaterFall {
   public List<WaterfallCommodityInfo> CommodityList;
   public String UpdateTime;
}
