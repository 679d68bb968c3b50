/*
 * Mutable event whose single field reports whether sharing succeeded.
 */
package com.jalnovo.bus.event.share;

/**
 * 分享结束时发出的事件
 */
public class ShareEvent {
    public boolean success;
}
