/*
 * Posts user topics to a server one at a time, then uploads up to three bitmaps for each, and
 * shows progress in overlay windows added through the WindowManager. Topics arrive as EventBus
 * events. While one is in flight, the rest wait in topicQueue, and sendNext pops the next one when
 * the current topic ends. postTopic sends the text, and handleResponse treats the reply: it starts
 * a worker thread for uploadImages, whose outcome returns to the UI thread through
 * ImageResultRunnable. progress rises by 100 / progressCount per step. One step is the post, and
 * one is each uploaded image.
 */
package com.jalnovo.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.bean.RequestTopicBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.event.app.state.AppBackEvent;
import com.jalnovo.listener.ClickListener;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 按顺序发表话题并上传图片,通过悬浮窗显示发送进度
 */
public class TopicSendService extends Service {
    /**
     * Holds topics that wait while currentTopic is in flight, taken first-in first-out by
     * sendNext.
     */
    LinkedList<RequestTopicBean> topicQueue;
    private WindowManager windowManager;
    /**
     * The percentage shown in the overlay. It is reset to 0 by showSendView and raised by
     * advanceProgress.
     */
    private int progress;
    private View topicView;
    private View failedView;
    private ClickListener clickListener;
    /**
     * The topic now being posted. A null value means idle, which is how onEventUserSendTopic
     * chooses between posting at once and queueing.
     */
    private RequestTopicBean currentTopic;

    /**
     * 依次上传话题图片,前一张失败时不再上传后面的图片
     */
    void uploadImages(ResponseBean data) {
        // A missing Code means there is no comment id to attach images to. Nothing is uploaded and
        // no result is posted.
        if (currentTopic == null || TextUtils.isEmpty(data.Code)) {
            return;
        }
        Bitmap bitmap01 = currentTopic.getUploadImageUri1();
        Bitmap bitmap02 = currentTopic.getUploadImageUri2();
        Bitmap bitmap03 = currentTopic.getUploadImageUri3();

        // cp02 and cp03 start true, so an image skipped because an earlier upload failed is still
        // reported as true. The first false flag marks where the chain stopped.
        boolean cp01 = false;
        boolean cp02 = true;
        boolean cp03 = true;
        // All three images go to the same URL, which carries the id from the post reply. Example:
        // progressCount 3 gives ImgsCount=2.
        final String urlStr = "http://service.movieapp.example/UploadCommentImgs/Upload1?" +
                "CommentInfoID=" + data.Code + "&Type=.jpeg&ImgsCount=" + (currentTopic.getProgressCount() - 1);

        // 如果没有图片,则设为true,这样就不判断这个了
        if (bitmap01 == null) {
            cp01 = true;
        } else {
            LogUtils.debug("TopicSendService begin 上传图片一: " + bitmap01.getByteCount());
            cp01 = uploadImage(urlStr, bitmap01);
        }
        if (bitmap02 == null) {
            cp02 = true;
        } else if (cp01) {
            LogUtils.debug("TopicSendService begin 上传图片二: " + bitmap02.getByteCount());
            cp02 = uploadImage(urlStr, bitmap02);
        }
        if (bitmap03 == null) {
            cp03 = true;
        } else if (cp01 && cp02) {
            LogUtils.debug("TopicSendService begin 上传图片三: " + bitmap03.getByteCount());
            cp03 = uploadImage(urlStr, bitmap03);
        }
        // This runs on the worker thread, so the three flags are handed to the UI thread.
        MyUtils.runOnUiThread(new ImageResultRunnable(this, cp01, cp02, cp03));
    }

    /**
     * 处理发布后获取到的返回结果
     */
    void handleResponse(String result) {
        Gson parser = new Gson();
        ResponseBean data = parser.fromJson(result, ResponseBean.class);
        // 返回-1时表示含有敏感词
        if (data == null || "-1".equals(data.Code)) {
            Toast.makeText(MyUtils.getContext(), R.string.setting_sensitive_words, Toast.LENGTH_SHORT).show();
            sendNext();
            return;
        }
        // This step counts the post itself. With progressCount 1, progress becomes 100 and the
        // topic finishes at once. With progressCount 3 it becomes 33, and the image uploads
        // follow.
        advanceProgress();
        if (progress < 100) {
            AppInitializer.initialize();
            // The uploads do blocking network I/O, so they run on their own thread rather than the
            // caller's.
            new Thread(new UploadImagesRunnable(this, data)).start();
        } else {
            sendNext();
        }
    }

    /**
     * 上传图片到服务器
     */
    private boolean uploadImage(String urlStr, Bitmap bitmap) {
        boolean result;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置超时,允许输入、输出，不使用缓存
            conn.setReadTimeout(66666);
            conn.setConnectTimeout(66666);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 设置传送的method=POST
            conn.setRequestMethod("POST");
            // 设置维持长连接
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 设置文件字符集:
            conn.setRequestProperty("Charset", "UTF-8");

            String resultValue;
            try {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                try {
                    // 写入图片数据
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dos);
                    dos.writeBytes("/r/n");
                    String twoHyphens = "--";
                    String end = "/r/n";
                    String boundary = "*****";
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    dos.flush();
                } finally {
                    dos.close();
                }
                // Only whether the response body is empty is used. Its content is logged.
                InputStream is = conn.getInputStream();
                try {
                    resultValue = MyUtils.streamToString(is, "utf-8");
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }

            LogUtils.debug("TopicSendService sendTopicImages2Server图片路径: " + resultValue);
            // An empty reply counts as a failure. A non-empty one counts as success and adds one
            // progress step, which advanceProgress moves to the UI thread.
            if (TextUtils.isEmpty(resultValue)) {
                result = false;
            } else {
                result = true;
                advanceProgress();
            }
        } catch (Exception e) {
            LogUtils.debug("TopicSendService sendTopicImages2Server失败: " + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 发布话题
     */
    final void postTopic() {
        if (currentTopic == null) {
            return;
        }
        // Any earlier overlay is replaced, and progress is reset to 0 before the request goes out.
        showSendView();
        String desc = currentTopic.getContent();
        String userId = currentTopic.getAccountId();
        int type = currentTopic.getObjectType();
        int objectId = currentTopic.getObjectId();
        int circleId = currentTopic.getTopicCircleID();

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("Content", desc);
        param.put("AccountID", userId);
        param.put("ImgsCount", currentTopic.getProgressCount() - 1);
        // A value of -1 marks an unset field, and that field is left out of the request.
        if (circleId != -1) {
            param.put("ComCirID", circleId);
        }
        if (type != -1) {
            param.put("ObjectType", type);
        }
        if (objectId != -1) {
            param.put("ObjectID", objectId);
        }
        HttpManager.sendPostRequestByCallBack("http://service.movieapp.example/api/NewComment1", param, new PostTopicCallback(this));
    }

    final void clearCurrent() {
        currentTopic = null;
        hideSendView();
    }

    /**
     * If the queue is empty, the service stays idle with currentTopic null, so the next event
     * posts at once.
     */
    final void sendNext() {
        clearCurrent();
        if (topicQueue.size() > 0) {
            currentTopic = topicQueue.pop();
            postTopic();
        }
    }

    /**
     * 显示网络异常信息
     */
    final void showNetworkError() {
        Toast.makeText(MyUtils.getContext(), "网络异常,发表话题失败...", Toast.LENGTH_SHORT).show();
        // The overlay may already be gone, so the failed label is shown only when the overlay
        // exists.
        if (topicView != null) {
            View failedTv = topicView.findViewById(R.id.toast_show_topic_send_tv_failed);
            failedTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 推进进度,不在主线程时切换到主线程执行
     */
    private void advanceProgress() {
        // showProgress touches views, so it must run on the main thread. uploadImage reaches this
        // method from the worker thread.
        if (MyUtils.isMainThread()) {
            showProgress();
        } else {
            MyUtils.runOnUiThread(new ShowProgressRunnable(this));
        }
    }

    /**
     * 显示进度
     */
    final void showProgress() {
        // The step uses integer division: with progressCount 3, each step adds 33, so a fully sent
        // topic reads 99. This needs currentTopic to be non-null.
        progress += 100 / currentTopic.getProgressCount();
        if (topicView != null) {
            View failedTv = topicView.findViewById(R.id.toast_show_topic_send_tv_failed);
            failedTv.setVisibility(View.GONE);

            String desc = "正在发表话题 " + progress + "%";
            TextView tv = (TextView) topicView.findViewById(R.id.toast_show_topic_send_tv);
            tv.setText(desc);
        }
    }

    /**
     * 显示话题发送进度界面
     */
    private void showSendView() {
        // Removing the old overlay first keeps at most one progress overlay attached.
        hideSendView();
        progress = 0;
        topicView = View.inflate(MyUtils.getContext(), R.layout.toast_show_topic_send, null);
        View failedTv = topicView.findViewById(R.id.toast_show_topic_send_tv_failed);
        failedTv.setOnClickListener(getClickListener());
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = MyUtils.dip2px(48);
        params.gravity = Gravity.TOP;
        // The overlay sits 48 dp below the top and is not focusable, so key input stays with the
        // app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowManager.addView(topicView, params);
    }

    private void hideSendView() {
        if (topicView != null) {
            windowManager.removeView(topicView);
            topicView = null;
        }
    }

    /**
     * 显示发送失败提示框
     */
    final void showFailedDialog() {
        // Both overlays are cleared first, so this dialog is the only one shown.
        hideSendView();
        hideFailedDialog();
        failedView = View.inflate(MyUtils.getContext(), R.layout.toast_show_topic_send_failed_dialog, null);
        View cancelBtn = failedView.findViewById(R.id.toast_show_topic_failed_btn_cancel);
        // Both buttons and the progress overlay's failed label share the one lazily created
        // listener.
        cancelBtn.setOnClickListener(getClickListener());
        View enterBtn = failedView.findViewById(R.id.toast_show_topic_failed_btn_enter);
        enterBtn.setOnClickListener(getClickListener());
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowManager.addView(failedView, params);
    }

    final void hideFailedDialog() {
        if (failedView != null) {
            windowManager.removeView(failedView);
            failedView = null;
        }
    }

    /**
     * The listener is created once and reused by every overlay view. It is given this service.
     */
    public ClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new TopicClickListener(this);
        }
        return clickListener;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The check is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The WindowManager is needed by every overlay add and remove. It is fetched here, before
        // any topic event can arrive.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The overlays are attached to the window manager and not to an activity, so they must be
        // removed here or they outlive the service.
        hideSendView();
        hideFailedDialog();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The queue is created only here, so the service must get a start command before any topic
        // has to be queued.
        if (topicQueue == null) {
            topicQueue = new LinkedList<>();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe
    public void onEventAppBack(AppBackEvent event) {
        // Only the progress overlay follows the app going to the background and returning. The
        // failed dialog stays as it is.
        if (topicView != null) {
            if (event.isBackground) {
                topicView.setVisibility(View.GONE);
            } else {
                topicView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onEventUserSendTopic(RequestTopicBean requestTopicBean) {
        // Only one topic is in flight at a time. Later ones are appended and picked up by
        // sendNext.
        if (currentTopic == null) {
            currentTopic = requestTopicBean;
            postTopic();
        } else {
            topicQueue.addLast(requestTopicBean);
        }
        LogUtils.debug("TopicSendService onEventUserSendTopic:upload=" + topicQueue);
    }

}
