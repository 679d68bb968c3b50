/*
 * Sends HTTP requests through one shared xUtils client and adds a time-based signature to them.
 * Form posts collect a map into body parameters, then addRequestTokenInfo appends DesKey and
 * MachineNo. JSON posts put the same two values into the body object before serializing it with
 * Gson. The signature comes from the token cached by DBManager, and DesKey changes once per token
 * interval, so it is computed at send time instead of being stored. Success bodies reach a
 * JsonResult only when non-empty, and failures are only logged.
 */
package com.jalnovo.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnovo.bean.NewJsonBean;
import com.jalnovo.db.domain.RequestToken;
import com.jalnovo.utils.DesEncryption;
import com.jalnovo.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 发送http请求的管理类
 */
public class HttpManager {
    /**
     * Static but set in the constructor; the eager manager field below runs that constructor at
     * class load, so the static senders work without calling newInstance first.
     */
    private static HttpUtils httpUtils;
    private static HttpManager manager = new HttpManager();
    /**
     * Passed to configTimeout in milliseconds, so requests give up after five seconds.
     */
    private static final int connTimeout = 5000;

    private HttpManager() {
        httpUtils = new HttpUtils();
        httpUtils.configTimeout(connTimeout);
    }

    /**
     * 返回唯一manager
     */
    public static HttpManager newInstance() {
        return manager;
    }

    /**
     * get请求,返回String
     */
    public static HttpHandler<String> sendGetRequest(String url, RequestCallBack<String> callback) {
        return httpUtils.send(HttpRequest.HttpMethod.GET, url, callback);
    }

    /**
     * get请求, 参数放在url的查询串中
     */
    public static HttpHandler<String> get(String url, Map<String, ?> params, RequestCallBack<String> callback) {
        // params must be non-null here, unlike the post variants; each value is turned into a
        // string by concatenation, so null becomes "null", and Uri.Builder encodes it into the
        // query.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() + "");
        }
        return sendGetRequest(builder.build().toString(), callback);
    }

    /**
     * post请求,返回String
     */
    public static HttpHandler<String> sendPostRequest(String url, JsonResult jr) {
        return sendPostRequest(url, null, jr);
    }

    /**
     * post请求,返回String
     */
    public static HttpHandler<String> sendPostRequest(String url, RequestCallBack<String> callBack) {
        // Same as the callback form with no caller parameters, so the body carries only DesKey and
        // MachineNo when a token exists.
        return sendPostRequestByCallBack(url, null, callBack);
    }

    /**
     * post请求
     */
    public static HttpHandler<String> sendPostRequestByCallBack(String url, Map<String, Object> params,
            RequestCallBack<String> callback) {
        RequestParams reparams = new RequestParams();
        if (params != null) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                // Collections become JSON, e.g. a List of 1 and 2 is sent as "[1,2]"; other
                // values, including maps, use their string form.
                reparams.addBodyParameter(entry.getKey(), entry.getValue() instanceof Collection ? new Gson().toJson(entry.getValue()) : entry.getValue() + "");
            }
        }
        // Runs on every form post, so requests made before a token is saved go out without DesKey
        // and MachineNo.
        reparams = addRequestTokenInfo(reparams);
        HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.POST, url, reparams, callback);
        return handler;
    }

    // 请求JSON数据
    public interface JsonResult {
        void onSuccess(String result);
    }

    public static HttpHandler<String> sendPostRequest(String url, Map<String, Object> params, final JsonResult jr) {
        RequestParams reparams = new RequestParams();
        if (params != null) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                reparams.addBodyParameter(entry.getKey(), entry.getValue() instanceof Collection ? new Gson().toJson(entry.getValue()) : entry.getValue() + "");
            }
        }
        reparams = addRequestTokenInfo(reparams);
        HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.POST, url, reparams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.d(result);
                // Empty or null bodies are dropped silently, and onFailure only logs, so jr hears
                // nothing in either case; callers that need error handling should use the
                // RequestCallBack overloads.
                if (jr != null && !TextUtils.isEmpty(result) && result != null) {
                    jr.onSuccess(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
            }
        });
        return handler;
    }

    /**
     * post请求, body为JSON(请求实体), DesKey和MachineNo填入实体
     */
    public static HttpHandler<String> postJson(String url, NewJsonBean body, JsonResult jr) {
        // Without a stored token or with an empty VerifyKey the body is sent unchanged, so DesKey
        // and MachineNo keep whatever the caller set.
        RequestToken requestToken = DBManager.newInstance().getRequestToken();
        if (requestToken != null && !TextUtils.isEmpty(requestToken.getVerifyKey())) {
            body.DesKey = getRequestKey(requestToken);
            body.MachineNo = requestToken.getMachineNo();
        }
        RequestParams reparams = new RequestParams();
        // The whole bean is sent as a raw JSON body, not as form fields.
        reparams.setBodyContent(new Gson().toJson(body));
        return httpUtils.send(HttpRequest.HttpMethod.POST, url, reparams, jsonCallback(jr));
    }

    /**
     * post请求, body为JSON(由params组成), DesKey和MachineNo一并放入
     */
    public static HttpHandler<String> postJson(String url, Map<String, Object> params, RequestCallBack<String> callback) {
        RequestToken requestToken = DBManager.newInstance().getRequestToken();
        if (requestToken != null && !TextUtils.isEmpty(requestToken.getVerifyKey())) {
            // Writes into the caller's map, so it must be mutable and keeps these two entries
            // after the call; a null params fails here when a token exists.
            params.put("DesKey", getRequestKey(requestToken));
            params.put("MachineNo", requestToken.getMachineNo());
        }
        RequestParams reparams = new RequestParams();
        reparams.setBodyContent(new Gson().toJson(params));
        return httpUtils.send(HttpRequest.HttpMethod.POST, url, reparams, callback);
    }

    private static RequestCallBack<String> jsonCallback(final JsonResult jr) {
        return new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.d(result);
                if (jr != null && !TextUtils.isEmpty(result) && result != null) {
                    jr.onSuccess(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
            }
        };
    }

    /**
     * post请求, params可以是任意值类型的Map或null, 回调可以是JsonResult或RequestCallBack
     */
    @SuppressWarnings("unchecked")
    public static HttpHandler<String> post(String url, Map<String, ?> params, JsonResult jr) {
        // The unchecked cast only relabels the type; values are still read as Object when the body
        // is built.
        return sendPostRequest(url, (Map<String, Object>) params, jr);
    }

    @SuppressWarnings("unchecked")
    public static HttpHandler<String> post(String url, Map<String, ?> params, RequestCallBack<String> callback) {
        return sendPostRequestByCallBack(url, (Map<String, Object>) params, callback);
    }

    /**
     * 往params中添加DesKey和MachineNo所需字段
     */
    public static RequestParams addRequestTokenInfo(RequestParams reparams) {
        RequestToken requestToken = DBManager.newInstance().getRequestToken();
        if (requestToken != null && !TextUtils.isEmpty(requestToken.getVerifyKey())) {
            try {
                // Estimates current server time as stored server time plus local time elapsed
                // since the token was saved, then counts whole intervals of TimeInterval minutes.
                // E.g. server time 600000 ms, 300000 ms elapsed, interval 5 minutes: 900000 /
                // 300000 = 3, so the encrypted text is VerifyKey + ";3".
                long time = (requestToken.getServiceTime() + (System.currentTimeMillis() - requestToken
                        .getFirestGetTime())) / (requestToken.getTimeInterval() * 60 * 1000);
                // The text is encrypted with VerifyKey as the key and hex encoded; a zero interval
                // or an encryption error is caught, leaving the params without either DesKey or
                // MachineNo.
                reparams.addBodyParameter(
                        "DesKey",
                        DesEncryption.toHexString(DesEncryption.encrypt(requestToken.getVerifyKey() + ";" + time,
                                requestToken.getVerifyKey())));
                reparams.addBodyParameter("MachineNo", requestToken.getMachineNo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reparams;
    }

    /**
     * 按服务器时间算出当前时段的DesKey
     */
    public static String getRequestKey(RequestToken requestToken) {
        try {
            // Same formula as addRequestTokenInfo, so form and JSON requests produce the same
            // DesKey within one interval.
            long time = (requestToken.getServiceTime() + (System.currentTimeMillis() - requestToken
                    .getFirestGetTime())) / (requestToken.getTimeInterval() * 60 * 1000);
            return DesEncryption.toHexString(DesEncryption.encrypt(requestToken.getVerifyKey() + ";" + time,
                    requestToken.getVerifyKey()));
        } catch (Exception e) {
            e.printStackTrace();
            // postJson puts this null into the body as is.
            return null;
        }
    }
}
