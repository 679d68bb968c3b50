/*
 * Serializable push payload carrying a type code and an object id.
 */
package com.jalnovo.bean;

import java.io.Serializable;

public class PushBean implements Serializable{
       public int type;
       public int id;
}
