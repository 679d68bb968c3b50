/*
 * An image URL with its width and height as ints.
 */
package com.jalnovo.bean;

public class ImageUrlsBean {
	public int Height;
	public int Width;
	public String ImgUrl;
}
