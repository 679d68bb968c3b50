/*
 * A popular search keyword with its id and search count, all held as strings.
 */
package com.jalnovo.bean;

public class HotSearchKey{
	public String ID;
	public String Keyword;
	public String SearchCount;
}
