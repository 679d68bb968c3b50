/*
 * Carries what sharing a special needs: a numeric ID, a title, a subtitle and an image path.
 */
package com.jalnovo.bean;

public class SpecialShareBean {
	
	public int SpecialInfoID;
	
	/**
	 * 专题小标题
	 */
	public String Description;
	
	/**
	 * 专题题目
	 */
	public String Title;
	
	/**
	 * 分享的图片路径
	 */
	public String ImgPath;
	
}
