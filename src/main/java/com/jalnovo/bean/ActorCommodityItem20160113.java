/*
 * Serializable data holder for a paged result: a row count plus a list of entries, each pairing
 * one GetActorRelCommodityListEntity record with a list of CommodityListEntity items. Every nested
 * class also implements Serializable, because Java serialization needs every object in the graph
 * to be serializable.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Label:红人堂商品详情
 */
public class ActorCommodityItem20160113 implements Serializable{
    public int RowCount;
    public List<ObjActorCommodityListEntity> ObjActorCommodityList;
    public static class ObjActorCommodityListEntity implements Serializable{
        public GetActorRelCommodityListEntity GetActorRelCommodityList;
        public List<CommodityListEntity> CommodityList;
        public static class GetActorRelCommodityListEntity implements Serializable{

            public int ClickCount;
            public int ActorInfoID;
            public String IconPath;
            public int AccountID;
            public int CollectionCount;
            public int CommodityInfoID;
            public int CommodityVersion;
            /**
             * A plain String, separate from the typed CommodityList list held by the enclosing
             * entry.
             */
            public String CommodityList;
            public String Nickname;
            public String ImagePath;
            public String CommodityName;
        }

        public static class CommodityListEntity implements Serializable{

            public int CommodityInfoID;
            public String CommodityName;
            public String IsSimilar;
            /**
             * A String here, while GetActorRelCommodityListEntity holds CommodityVersion as an
             * int.
             */
            public String CommodityVersion;
            public double MarketPrice;
            public String Discount;
            public String Currency;
            public double Price;
            public String CommodityImagePath;
        }
    }

}
