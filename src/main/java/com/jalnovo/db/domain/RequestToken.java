/*
 * Maps a verification token to a row of the requestToken table through xUtils DbUtils annotations.
 * Each row is keyed by verifyID and holds the server time, machine number, verify key, time
 * interval and the time the token was first fetched. Every column is private and read and written
 * through the getter and setter pairs.
 */
package com.jalnovo.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 拿到 验证码
 * 
 *
 */
@Table(name = "requestToken" )
public class RequestToken {
	@Column
	private long serviceTime;
	
	@Id
	private long verifyID;
	@Column
	private String machineNo;
	@Column
	private String verifyKey;
	@Column
	private int timeInterval;
	/**
	 * 初次获取验证码的时间
	 */
	@Column
	private long firstGetTime;
	
	
	
	public long getServiceTime() {
		return serviceTime;
	}
	public long getVerifyID() {
		return verifyID;
	}
	
	
	public String getMachineNo() {
		return machineNo;
	}
	
	public String getVerifyKey() {
		return verifyKey;
	}
	
	
	public int getTimeInterval() {
		return timeInterval;
	}


	public void setServiceTime(long serviceTime) {
		this.serviceTime = serviceTime;
	}
	public void setVerifyID(long verifyID) {
		this.verifyID = verifyID;
	}
	public void setMachineNo(String machineNo) {
		this.machineNo = machineNo;
	}
	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}
	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}
	/**
	 * The setter and getter for firstGetTime are named FirestGetTime, and callers must use that
	 * spelling.
	 */
	public void setFirestGetTime(long firstGetTime) {
		this.firstGetTime = firstGetTime;
	}
	public long getFirestGetTime(){
		return firstGetTime;
	}
	
	/**
	 * Prints all six columns, verifyKey among them, with the two string values in single quotes.
	 */
	@Override
	public String toString() {
		return "RequestToken{" +
				"verifyID=" + verifyID +
				", serviceTime=" + serviceTime +
				", machineNo='" + machineNo + '\'' +
				", verifyKey='" + verifyKey + '\'' +
				", timeInterval=" + timeInterval +
				", firstGetTime=" + firstGetTime +
				'}';
	}
}
