/*
 * A user's score, level and online totals with name and icon; Score and OnLineSumTime are longs.
 */
package com.jalnovo.bean;

/**
 * Label:积分和等级（个人所得的积分和等级）
 */
public class UserScoreAndLevel {
    public long Score;          //积分
    public String LevelName;    //等级名称
    public int ContDays;        //连续时间
    public long OnLineSumTime;  //总共在线时间
    public String UserName;     //用户名称
    public String IconPath;     //头像地址
    public String AccountID;
    public int LevelConfigID;
}
