/*
 * Three int flags about the app version, each 0 unless set.
 */
package com.jalnovo.bean;

public class VersionIsEnable {
    public int IsAlert;
    public int IsLastUpdate;
    public int IsEnable;
}
