/*
 * Base for request beans; DesKey and MachineNo are untyped Object fields, null until set.
 */
package com.jalnovo.bean;

public class NewJsonBean {
    public Object DesKey;
    public Object MachineNo;
}
