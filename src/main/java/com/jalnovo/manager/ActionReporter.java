/*
 * Queues user-action statistics by saving each event to the local database, with its parameters
 * stored as a JSON string. Every overload funnels into the three-argument report, and nothing is
 * sent to the network here.
 */
package com.jalnovo.manager;

import com.google.gson.Gson;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.StatisticsEvent;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录用户行为统计事件, 由StatisticsService批量上传
 */
public class ActionReporter {

    /**
     * @param actionCfgId 事件编号
     * @param pageCfgId   页面编号
     */
    public static void report(int actionCfgId, int pageCfgId) {
        report(actionCfgId, pageCfgId, new ArrayList<ParaBean>());
    }

    public static void report(int actionCfgId, int pageCfgId, List<ParaBean> params) {
        StatisticsEvent event = new StatisticsEvent();
        event.setActionCfgID(actionCfgId);
        event.setPageCfgID(pageCfgId);
        // An empty parameter list is stored as "[]", so the uploader can always parse it back into
        // a list.
        event.setParaListStr(new Gson().toJson(params));
        try {
            DBManager.getInstance().getDbUtils().save(event);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void reportPage(int actionCfgId, int pageCfgId) {
        report(actionCfgId, pageCfgId);
    }

    public static void reportWithParams(int actionCfgId, int pageCfgId, List<ParaBean> params) {
        report(actionCfgId, pageCfgId, params);
    }
}
