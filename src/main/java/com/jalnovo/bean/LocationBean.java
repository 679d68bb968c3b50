/*
 * A map entry id paired with its display name.
 */
package com.jalnovo.bean;

public class LocationBean{
    public  int MapInfoID;
    public  String OBJ_NAME;

}
