/*
 * Drives the periodic statistics upload. Each message reads every saved event, restores its
 * parameter list from JSON, and posts them all in one batch; on success, exactly that batch is
 * deleted. The handler then schedules the next message after StatisticsService.intervalMillis, so
 * the loop keeps itself going.
 */
package com.jalnovo.service;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.StaticicsDateBean;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.StatisticsEvent;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.lidroid.xutils.exception.DbException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 每隔StatisticsService.intervalMillis上传一次记录下的统计事件, 上传成功后删除已上传的事件
 */
class StatisticsHandler extends Handler {
    /**
     * Weak, so a pending delayed message does not keep the service alive; once the service is
     * collected, the loop stops.
     */
    private WeakReference<StatisticsService> service;

    StatisticsHandler(StatisticsService service) {
        this.service = new WeakReference<StatisticsService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        if (service.get() == null) {
            return;
        }
        upload();
        // Rescheduling from inside handleMessage is what keeps the cycle going; nothing in this
        // class posts the next message any other way.
        sendEmptyMessageDelayed(0, StatisticsService.intervalMillis);
    }

    private void upload() {
        final List<StatisticsEvent> events;
        try {
            events = DBManager.getInstance().getDbUtils().findAll(StatisticsEvent.class);
        } catch (DbException e) {
            e.printStackTrace();
            return;
        }
        if (events.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        for (StatisticsEvent event : events) {
            event.paraList = gson.fromJson(event.getParaListStr(), new TypeToken<List<ParaBean>>() {
            }.getType());
        }
        HttpManager.postJson("http://service.example/api/AddStatisticsData", new StaticicsDateBean(events),
                new HttpManager.JsonResult() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Deletes only the events read for this upload, so events saved during
                            // the request stay for the next round.
                            DBManager.getInstance().getDbUtils().deleteAll(events);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
