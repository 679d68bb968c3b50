package com.jalnovo.listener;

import com.jalnovo.bean.ImageUrlsBean;

import java.util.List;

/**
 * 显示图片的页面
 */
public interface ShowPhotoViewDialogDelegate {

    /**
     * 显示明星照片（明星那边的数据类型），data, index
     */
    void notifyShowPhotoDialog(int index, List<ImageUrlsBean> starImgData);

    /**
     * 显示图片
     */
    void notifyShowPhotoDialogListString(int index, List<String> imgData);
}
