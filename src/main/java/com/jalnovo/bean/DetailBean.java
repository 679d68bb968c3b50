/*
 * User profile record whose contact fields are all strings, plus a boolean isNew flag.
 */
package com.jalnovo.bean;

public class DetailBean {

	public 	String AccountID;
	public 	String Address;
	public 	String BirthDay;
	public 	String Email;
	public 	String Gender;
	public 	String IconPath;
	public 	String Mobil;
	public 	String Nickname;
	public 	String QQ;
	public 	boolean isNew;
	
}
