/*
 * Wraps TopicSendService.showProgress as a Runnable so it can be posted to the main thread.
 */
package com.jalnovo.service;

/**
 * 在主线程显示进度
 */
class ShowProgressRunnable implements Runnable {
    private TopicSendService service;

    ShowProgressRunnable(TopicSendService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.showProgress();
    }
}
