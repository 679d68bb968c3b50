/*
 * Describes one commodity item for a waterfall list: ID, name, image path, introduction, counters
 * kept as strings, version and film name.
 */
package com.jalnovo.bean;

public class WaterfallCommodityInfo {

    public int CommodityInfoID;
    public String CommodityName;
    public String ImagePath;
    public String Introduction;
    public String CollectionCount;
    public String ClickCount;
    public int CommodityVersion;
    public String FilmName;
    //网路请求返回，item 中的图片的宽高由网络返回。
    public int Width;
    public int Height;
}
