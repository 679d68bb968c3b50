/*
 * One score history entry: account, time, score amount and type name.
 */
package com.jalnovo.bean;

public class IntegralHistoryBean {

	public String AccountID;
	public String CreateTime;
	public int ConsumeScore;
	public String ScoreTypeName;
}
