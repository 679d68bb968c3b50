/*
 * General server reply with a count, code, detail text, flag, path and score.
 */
package com.jalnovo.bean;

public class ResponseBean {
	public int Count;
	public String Code;
	public String Detail;
	public int Flag;
	public String Path;
	public String Score;
	
}
