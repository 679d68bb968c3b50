/*
 * A collected object's id, name, image path and description.
 */
package com.jalnovo.bean;

public class MyCollectBean {

	public 	int OBJ_ID;/*对象ID*/
	public 	String OBJ_NAME;/*对象名称*/
	public 	String OBJ_IMAGEPATH;/*对象图片路径*/
	public 	String OBJ_DESC;
	
}
