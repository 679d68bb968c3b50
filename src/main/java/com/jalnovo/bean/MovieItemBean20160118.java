/*
 * Serializable paged list: a row count and an ID, plus ListEntity items. Each item has account,
 * commodity, image and count fields and its own list of CommodityListEntity entries. All nested
 * types implement Serializable, which Java serialization needs of every object in the graph.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Label:热门视频列表
 */
public class MovieItemBean20160118 implements Serializable {

    public int RowCount;
    public int ProductionInfoID;
    public List<ListEntity> list;

    public static class ListEntity implements Serializable {
        public int AccountID;
        public int CommodityInfoID;
        public String IconPath;
        public String ImagePath;
        public String NickName;
        public String CommodityName;
        public int ClickCount;
        public int CommodityVersion;
        public int CollectionCount;

        public List<CommodityListEntity> CommodityList;

        public static class CommodityListEntity implements Serializable {

            public String Discount;
            public String CommodityImagePath;
            public int CommodityInfoID;
            public String CommodityName;
            public double Price;
            /**
             * A String here, while ListEntity holds CommodityVersion as an int.
             */
            public String CommodityVersion;

            public String IsSimilar;
            public double MarketPrice;
            public String Currency;
        }
    }

}
