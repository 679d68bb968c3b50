/*
 * Carries the post response into a Runnable so TopicSendService.uploadImages can run with it on a
 * worker thread.
 */
package com.jalnovo.service;

import com.jalnovo.bean.ResponseBean;

/**
 * 在子线程上传话题图片
 */
class UploadImagesRunnable implements Runnable {
    private TopicSendService service;
    private ResponseBean data;

    UploadImagesRunnable(TopicSendService service, ResponseBean data) {
        this.service = service;
        this.data = data;
    }

    @Override
    public void run() {
        service.uploadImages(data);
    }
}
