/*
 * One prize record of a user: prize and level fields, score, and times as strings, with IsGet held
 * as a String rather than a boolean.
 */
package com.jalnovo.bean;

public class GetUserPrizeInfoBean {
    public int PrizeInfoID;
    public String AccountID;
    public String PrizeImagePath;
    public int UserPrizeInfoID;
    public String LevelName;
    public String CreateTime;
    public String TypeName;
    public String PrizeName;
    public int Score;
    public String UpdateTime;
    public String Mobil;
    public int LevelConfigID;
    public String IsGet;
}
