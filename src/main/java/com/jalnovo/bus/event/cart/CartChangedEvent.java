/*
 * Mutable event with a success flag and the resulting count.
 */
package com.jalnovo.bus.event.cart;

/**
 * 购物车里的商品变化时发出的事件, count为变化后的数量
 */
public class CartChangedEvent {
    public boolean success;
    public int count;
}
