/*
 * Image strip for stars or movies built on the screenshot adapter: taps arrive through the
 * photo-dialog delegate, whose string-list callback forwards the tapped index and URL list to the
 * dialog listener, while the bean-list callback does nothing.
 */
package com.jalnovo.adapter;

import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.listener.ListDialogListener;
import com.jalnovo.listener.ShowPhotoViewDialogDelegate;

import java.util.List;

/**
 * 明星/影视图片的横向列表, 点击一张图片交给listener显示图片浏览框
 */
public class ActorImageAdapter extends MovieActorScreenshortAdapter {

    public ActorImageAdapter(List<String> imageUrls, final ListDialogListener listener) {
        super(imageUrls, new ShowPhotoViewDialogDelegate() {
            @Override
            public void notifyShowPhotoDialog(int index, List<ImageUrlsBean> starImgData) {
            }

            @Override
            public void notifyShowPhotoDialogListString(int index, List<String> imgData) {
                listener.showImageDialog(index, imgData);
            }
        });
    }
}
