/*
 * Provides the shared server-side steps of a third-party login, while subclasses supply the
 * platform API, the auth type code and profile completion. A subclass obtains an open id and calls
 * doSignInFor3Auth. On a Flag of 1 the returned user is stored locally, a point update and an
 * analytics event are sent, and the activity either asks the subclass to fetch the missing profile
 * data or finishes. bindUserInfo2Server pushes the completed profile and then finishes. Every exit
 * goes through finishForResultCode, which sets the activity result and posts a LoginResultEvent.
 */
package com.jalnovo;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.DetailBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bus.events.login.LoginResultEvent;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用第三方登录界面的父类
 */
public abstract class AuthSignInAct extends BaseActvity {
    /**
     * Result codes passed to setResult. Only COMPLETE makes the posted event report success.
     */
    public static final int CODE_RESULT_COMPLETE = 101;
    public static final int CODE_RESULT_CANCEL = 102;
    public static final int CODE_RESULT_ERROR = 103;

    /**
     * LoginType values that subclasses return from getAuthType.
     */
    public static final String QQ_AUTH = "2";
    public static final String WEIBO_AUTH = "3";
    public static final String WEIXIN_AUTH = "4";

    /**
     * Filled from the local database after a successful sign-in, and read by the point update and
     * bindUserInfo2Server.
     */
    protected User currentUser;
    /**
     * Passed to userSignIn and to the analytics map, so a subclass should set it before a login
     * reply is processed.
     */
    protected String currentLoginType;

    @Override
    protected void initView() {
        //nothing to do
    }

    @Override
    protected void initData() {
        //初始化第三方认证平台
        initApi();
    }

    //初始化第三方用户认证平台API
    protected abstract void initApi();

    /**
     * 获取第三方用户信息
     */
    protected abstract void getUserInfoForThirdparty();

    /**
     * 获取认证类型
     *
     * @return
     */
    protected abstract String getAuthType();

    /**
     * 使用第三方登录认证信息进行登录
     */
    protected void doSignInFor3Auth(String openId) {
        // The open id is sent as AccountName, together with the subclass's auth type.
        Map<String, Object> params = new HashMap<>();
        params.put("AccountName", openId);
        params.put("LoginType", getAuthType());
        HttpManager.sendPostRequestByCallBack("http://service.jalnovo.com/api/LoginUser", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.d("" + result);
                        // Empty and "[]" responses end the activity with an error result.
                        if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
                            processSignInDataFor3Auth(result);
                        } else {
                            finishForResultCode(CODE_RESULT_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        finishForResultCode(CODE_RESULT_ERROR);
                    }
                });
    }


    /**
     * 处理使用第三方认证登录之后的结果
     *
     * @param JsonStr
     */
    protected void processSignInDataFor3Auth(String JsonStr) {
        JSONObject jo;
        try {
            jo = new JSONObject(JsonStr);
            // getInt and getString throw JSONException when a key is missing. That is caught
            // below, and the activity finishes with an error result.
            int flag = jo.getInt("Flag");
            String detail = jo.getString("Detail");
            // Success requires Flag 1 and a non-empty Detail string, which holds the user data as
            // nested JSON.
            if (flag == 1 && !TextUtils.isEmpty(detail)) {
                Gson g = new Gson();
                DetailBean detailBean = g.fromJson(detail, DetailBean.class);
                //登陆成功之后存储用户登录数据
                DBManager.newInstance().userSignIn(detailBean, currentLoginType);
                currentUser = DBManager.newInstance().getCurrentUser();

                //更新用户积分
                updateUserIntegralForNet();

                //统计用户登陆信息
                Map<String, String> map = new HashMap<String, String>();
                // Records the login minute in local time, along with the nickname, account id and
                // login type.
                map.put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
                map.put("userName", "" + detailBean.Nickname);
                map.put("AccountID", "" + detailBean.AccountID);
                map.put("loginType", currentLoginType);
                // A missing nickname or icon path sends control to the subclass to fill them in.
                // Otherwise the login ends as complete.
                MobclickAgent.onEventValue(this, "LoginIn", map, 1);
                //判断第三方返回的用户信息完整?直接退出:完善用户个人信息
                if (TextUtils.isEmpty(currentUser.getNickname()) || TextUtils.isEmpty(currentUser.getIconPath())) {
                    getUserInfoForThirdparty();
                } else {
                    finishForResultCode(CODE_RESULT_COMPLETE);
                }
            } else {
                finishForResultCode(CODE_RESULT_ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishForResultCode(CODE_RESULT_ERROR);
        }
    }

    /**
     * 更新用户积分
     */
    private void updateUserIntegralForNet() {
        Map<String, Object> params = new HashMap<>();
        params.put("AccountID", currentUser.getAccountID());
        params.put("Type", "1");
        // Sent without a callback, so its outcome does not affect the login flow.
        HttpManager.sendPostRequest("http://service.jalnovo.com/api/UpdateUserSorce", params, null);
    }


    /**
     * 将用户信息更新到服务器并更新到本地
     */
    protected void bindUserInfo2Server() {
        Map<String, Object> map = new HashMap<String, Object>();

        //请求参数
        String accountID = currentUser.getAccountID();
        // Empty fields are left out of the request, except Gender, which is always sent.
        if (!TextUtils.isEmpty(accountID))
            map.put("AccountID", accountID);

        String strNickname = currentUser.getNickname();
        if (!TextUtils.isEmpty(strNickname))
            map.put("Nickname", strNickname);

        String strGender = currentUser.getGender();
        // Maps the stored gender text to "0" or "1". Any other value, including null, is sent as
        // null.
        if ("女".equals(strGender))
            map.put("Gender", "0");
        else if ("男".equals(strGender))
            map.put("Gender", "1");
        else
            map.put("Gender", null);

        String strArea = currentUser.getAddress();
        if (!TextUtils.isEmpty(strArea))
            map.put("Address", "" + strArea);
        String strIconImg = currentUser.getIconPath();
        if (!TextUtils.isEmpty(strIconImg))
            map.put("IconPath", "" + strIconImg);

        HttpManager.sendPostRequest("http://service.jalnovo.com/api/BindUserInfo", map, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String jsonStr) {
                final Gson g = new Gson();
                ResponseBean responseBean = g.fromJson(jsonStr, ResponseBean.class);
                // For this endpoint a Flag of 0 means saved, and only then is the local record
                // updated.
                if (responseBean.Flag == 0) {
                    try {
                        DBManager.newInstance().getDbUtils().saveOrUpdate(currentUser);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    finishForResultCode(CODE_RESULT_COMPLETE);
                } else {
                    Toast.makeText(MyUtils.getContext(), "网络异常,保存数据失败 (!-_-)", Toast.LENGTH_SHORT).show();
                    // A failed save shows a toast but still finishes as complete, because the
                    // login itself already succeeded.
                    finishForResultCode(CODE_RESULT_COMPLETE);
                }
            }
        });
    }

    /**
     * 以某种调用结果code退出Activity
     */
    protected void finishForResultCode(int code) {
        // setResult serves callers waiting on an activity result, and the event serves listeners
        // on the default EventBus.
        setResult(code);
        // 通知等待第三方登录结果的页面(NewLoginAct)
        LoginResultEvent event = new LoginResultEvent();
        // Only CODE_RESULT_COMPLETE reports success. Cancel and error both report failure.
        event.success = code == CODE_RESULT_COMPLETE;
        EventBus.getDefault().post(event);
        finish();
    }
}
