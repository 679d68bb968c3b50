/*
 * Plain holder of one prize configuration entry: level, prize, score, quantity and the object it
 * refers to, with no behaviour.
 */
package com.jalnovo.bean;

public class GetUserPrizeCfgInfoList {

    public int LevelConfigID;
    public int PrizeInfoID;
    public int ObjectID;
    public String LevelName;
    public int ObjectType;
    public int Score;
    public String PrizeName;
    public String PrizeImagePath;
    public String TypeName;
    public int Quantity;
}
