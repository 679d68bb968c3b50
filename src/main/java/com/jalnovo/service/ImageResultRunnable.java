/*
 * Picks the next topic-sending step from three image upload outcomes.
 */
package com.jalnovo.service;

/**
 * 图片上传结束后在主线程处理结果
 */
class ImageResultRunnable implements Runnable {
    private TopicSendService service;
    private boolean cp01;
    private boolean cp02;
    private boolean cp03;

    ImageResultRunnable(TopicSendService service, boolean cp01, boolean cp02, boolean cp03) {
        this.service = service;
        this.cp01 = cp01;
        this.cp02 = cp02;
        this.cp03 = cp03;
    }

    @Override
    public void run() {
        // All three flags must be true to move on to the next topic; any single failure shows the
        // failure dialog instead.
        if (cp01 && cp02 && cp03) {
            service.sendNext();
        } else {
            service.showFailedDialog();
        }
    }
}
