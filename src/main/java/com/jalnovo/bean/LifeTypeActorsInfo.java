/*
 * Actor entry shown by SimilarActorAdapter, where ActorInfoID picks the page opened on tap.
 */
package com.jalnovo.bean;

/**
 * 人物
 */
public class LifeTypeActorsInfo {
    public String ActorImagePath ;      //路径,
    public String ActorName ;           //演员名称,
    public int ActorInfoID ;            //2,
}
