/*
 * Plain data holder for one ImageAdapter entry, with public fields read directly.
 */
package com.jalnovo.adapter;

/**
 * ImageAdapter的一项: 图片, 名称和所指对象的id
 */
public class ImageItem {
    public int id;
    public String imagePath;
    public String name;
}
