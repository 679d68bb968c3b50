/*
 * Holds one entry of a special list: its ID, name, image path and description, two counters kept
 * as strings, and a layout style number.
 */
package com.jalnovo.bean;

public class SpecialListItemBean {
	
	/**
	 * 专题ID
	 */
	public String SpecialInfoID;
	/**
	 * 专题题目
	 */
	public String SpecialName;
	/**
	 * 专题图片
	 */
	public String SpecialImagePath;
	/**
	 * 专题描述
	 */
	public String Description;
	
	/**
	 * 专题收藏数
	 */
	public String CollectionCount;
	/**
	 * 专题点击数
	 */
	public String ClickCount;
	
	/**
	 * 专题排列类型
	 */
	public int SpecialStyleInfoID;
}
