/*
 * Film entry shown by SimilarMovieAdapter, where ProductionInfoID picks the page opened on tap.
 */
package com.jalnovo.bean;

/**
 * 生活类型对应的影视剧
 */
public class LifeTypeProductionInfo {
    public int ProductionInfoID;         //1,
    public String FilmImagePath;           // 剧照路径,
    public String FilmName;                //影视剧名称,
}
