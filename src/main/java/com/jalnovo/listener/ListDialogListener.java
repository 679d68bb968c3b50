/*
 * Asks the host to open an image viewer at the given position of a list.
 */
package com.jalnovo.listener;

import java.util.List;

/**
 * 点击图片列表中的一张图片时, 显示图片浏览框
 */
public interface ListDialogListener {
    void showImageDialog(int index, List<String> imgList);
}
