/*
 * Sends one order action to the server and reports whether it succeeded. setRequest must come
 * before execute, because execute writes into the stored map and posts it. confirmAndExecute wraps
 * execute in an OK/Cancel dialog, so the request is sent only after the user confirms.
 */
package com.jalnovo.manager.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;

import java.util.Map;

/**
 * 订单的一次操作请求: 直接执行, 或确认后执行(取消C、删除D、确认收货Q, 操作放入参数OperateType)
 */
public class OrderOperator {

    /**
     * 操作结果
     */
    public interface Callback {
        void onResult(boolean success);
    }

    private Activity activity;
    private Callback callback;
    private String url;
    private Map<String, Object> params;

    public OrderOperator(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRequest(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public void execute(String operation) {
        if (operation != null) {
            // The operation code is written into the caller's own map, so it stays there for any
            // later request that reuses the map; a null operation leaves the map unchanged.
            params.put("OperateType", operation);
        }
        HttpManager.post(url, params, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String result) {
                ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
                if (callback != null) {
                    // Success means the response Flag equals 1; with no callback set, the result
                    // is dropped.
                    callback.onResult(bean.Flag == 1);
                }
            }
        });
    }

    public void confirmAndExecute(String tip, final String operation) {
        new AlertDialog.Builder(activity).setMessage(tip)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        execute(operation);
                    }
                })
                .create()
                .show();
    }
}
