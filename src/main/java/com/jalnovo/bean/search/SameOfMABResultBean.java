/*
 * Nested public-field holders for one search result page: a total count and a list of items. One
 * item class carries the fields for films, actors, brands and commodities together, so each item
 * fills only the group that matches its category and leaves the others at their defaults (0, null
 * or 0.0). Prices are doubles, with a separate currency string.
 */
package com.jalnovo.bean.search;

import java.util.List;

/**
 * 商城搜索某一类(影视, 明星, 品牌, 商品)的结果: 总数和一页数据
 */
public class SameOfMABResultBean {
    public DataEntity Data;

    public static class DataEntity {
        public int Counts;
        public List<DatasEntity> Datas;

        /**
         * 各类结果的字段都在这里, 每一类只填自己的
         */
        public static class DatasEntity {
            // 影视
            public int ProductionInfoID;
            public String FilmName;
            public String FilmImagePath;
            public String ActorNameList;
            public String ReleaseDay;
            // 明星
            public int ActorInfoID;
            public String ActorName;
            public String ActorImagePath;
            public String ProductionList;
            public String ActorArea;
            // 品牌
            public int BrandConfigInfoID;
            public String Name;
            public String BrandImagePath;
            // 商品
            public int CommodityInfoID;
            public String CommodityName;
            public String ImagePath;
            public String Currency;
            public double MarketPrice;
            public double Price;

            public int CommodityCount;
        }
    }
}
