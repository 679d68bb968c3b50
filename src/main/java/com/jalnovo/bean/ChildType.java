/*
 * One filter option, with its id and display name both held as strings.
 */
package com.jalnovo.bean;

public class  ChildType{
    public String TypeID;
    public String TypeName;
}
