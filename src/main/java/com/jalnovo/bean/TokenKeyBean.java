/*
 * Holds a verification token reply: current time, machine number, time interval, verify ID and
 * key.
 */
package com.jalnovo.bean;

public class TokenKeyBean {
	
	public long CurTime;
	public String MachineNo;
	public int TimeInterval;
	public long VerifyID;
	public String VerifyKey;
}
