/*
 * Serializable holder for one account address record, with public fields and no behaviour;
 * IsDefault is false unless set.
 */
package com.jalnovo.bean;

import java.io.Serializable;

public class AccountLocationBean implements Serializable{
    public int AccountID;
    public String Addressee;
    public String Mobil;
    public String Area;
    public String AddressDetail;
    public int PostAddrID;
    public String CreateTime;
    public String Tel;
    public boolean IsDefault;
}
