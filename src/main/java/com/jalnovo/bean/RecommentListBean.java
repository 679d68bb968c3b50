/*
 * A recommendation entry with counts, image size and texts, plus a list of SmallImageList items,
 * each an image with commodity name, prices and currency.
 */
package com.jalnovo.bean;

import java.util.List;

public class RecommentListBean {

    public String AccountName;
    public int ClickCount;
    public String CreateTime;
    public int Height;
    public String ImagePath;
    public String RecommendDesc;
    public int RecommendID;
    public int Width;
    public int ShareCount;
    public int ReplyCount;
    public String RecommendName;
    public int CollectCount;
    public int CommodityCount;

    public List<SmallImageList> SmallImageList;

    /**
     * Declared non-static, so each instance belongs to an enclosing RecommentListBean and cannot
     * be created without one.
     */
    public class SmallImageList {
        public String ImageUrl;
        public int ImageID;
        public double Price;
        public String CommodityName;
        public double MarketPrice;
        public String Currency;
        public int CopyRight;

    }
}
