/*
 * Lets a user sign in with a phone number and password, or start QQ, Weibo or WeChat
 * authorization, and closes the hosting activity with SIGN_IN_RESULT_CODE once sign-in succeeds.
 * initView inflates the layout, binds the views and routes every click through onClick. Phone
 * sign-in posts the credentials, and processSignInData then stores the returned user, fires a
 * score update and an analytics event, and calls go2HomePage. QQ and Weibo run in separate
 * activities whose result codes reach onActivityResult, while WeChat is tracked through the static
 * current_auth flag, which onResume reads and then clears. One loading dialog is shown while any
 * of these flows is pending.
 */
package com.jalnovo.fragment.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.LoginAct;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.DetailBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.qqapi.QQEntryActivity;
import com.jalnovo.utils.LoadingDialog;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.wbapi.WBEntryActivity;
import com.jalnovo.AuthSignInAct;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class SignInFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Result code the host activity is given when go2HomePage finishes it after a successful
     * sign-in, so the caller can tell success from a plain close.
     */
    public static final int SIGN_IN_RESULT_CODE = 45;
    private ImageButton btnClose;
    private EditText etAccount, etPwd;
    private Button btnSignIn;
    private TextView btnNewUser;
    private View btnForgetPwd;
    private ImageView btnQQ, btnWeiXin, btnWeiBo;
    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoadingDialog, so each
     * wait gets a new dialog built on the current activity.
     */
    private LoadingDialog loadingDialog;

    private IWXAPI api;// IWXAPI 是第三方app和微信通信的openapi接口
    /**
     * Request code shared by the QQ and Weibo entry activities; onActivityResult ignores it and
     * switches on the result code alone.
     */
    private int authRequestCode = 4566;
    private View signInBg;

    /**
     * 授权 平台标记：3-微博，4-微信
     */
    public static String current_auth;

    @SuppressLint("InflateParams")
    @Override
    public View initView(LayoutInflater inflater) {
        // Inflated without a parent; findView must run before setListener because the listeners
        // are attached to the fields it assigns.
        View view = inflater.inflate(R.layout.fra_signin,null);
        findView(view);
        setListener();

        return view;
    }

    @Override
    public void initData() {

    }

    /**
     * 完成登录后
     */
    public void go2HomePage(){
        // The result is set before finish so that it is delivered to whoever started the activity
        // for a result.
        activity.setResult(SIGN_IN_RESULT_CODE);
        activity.finish();
    }



    /**
     * 手机登录
     */
    private void doSignIn() {
        String account = etAccount.getText().toString().trim();
        // The account must be non-empty and pass the phone-number check; otherwise only the format
        // toast is shown and no request is sent.
        if (!TextUtils.isEmpty(account) && MyUtils.matcherPhoneNumber(account)) {

            String password = etPwd.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                showLoadingDialog();

                try {
                    //提交登录
                    Map<String, Object> params = new HashMap<>();
                    params.put("AccountName", account);
                    // The password is sent as its MD5 hash rather than as typed; LoginType 1 goes
                    // with this phone-number login.
                    params.put("Password", MyUtils.encodeByMD5(password));
                    params.put("LoginType", "1");


                    HttpManager.sendPostRequestByCallBack("http://service.example/api/LoginUser", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            LogUtils.d("" + result);
                            dismissLoadingDialog();

                            // A blank body or an empty JSON array skips processing; the dialog is
                            // already dismissed and no toast follows.
                            if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
                                processSignInData(result);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtils.d(s);
                            dismissLoadingDialog();
                            Toast.makeText(activity, "网络状况异常!登陆失败,请重试", Toast.LENGTH_SHORT).show();

                        }
                    });

                } catch (Exception e) {
                    // Only exceptions thrown while building or sending the request land here; the
                    // network outcome arrives later through the callback.
                    e.printStackTrace();
                }

            }

        }else{
            Toast.makeText(activity, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 处理登录返回数据
     */
    private void processSignInData(String JsonStr) {
        try {
            JSONObject jo = new JSONObject(JsonStr);
            // getInt and getString throw JSONException when Flag or Detail is missing, which leads
            // to the generic failure toast below.
            int flag = jo.getInt("Flag");
            String detail = jo.getString("Detail");
            // Only Flag 1 with a non-empty Detail counts as success; any other flag is reported as
            // a wrong account or password.
            if (flag == 1 && !TextUtils.isEmpty(detail)) {
                //处理用户数据
                Gson g = new Gson();
                DetailBean detailBean = g.fromJson(detail, DetailBean.class);
                // The parsed user is saved through DBManager under the phone login type before the
                // score update and navigation.
                DBManager.newInstance().userSignIn(detailBean, "phone");

                //更新用户积分
                updateUserIntegralForNet(detailBean.AccountID);
                //友盟统计登陆
                Map<String, String> map = new HashMap<String, String>();
                // Login time is formatted to the minute in the device's default time zone.
                map.put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
                map.put("userName", "" + detailBean.Nickname);
                map.put("AccountID", "" + detailBean.AccountID);
                map.put("loginType", "phone");
                MobclickAgent.onEventValue(activity, "LoginIn", map, 1);

                go2HomePage();
            } else {
                Toast.makeText(activity, "用户名或密码错误  (!-_-)", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "登陆失败,请重试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 用户积分更新
     */
    private void updateUserIntegralForNet(String athoutid) {
        Map<String, Object> params = new HashMap<>();
        params.put("AccountID", athoutid);
        params.put("Type", "1");

        // No callback is passed, so the outcome is not reported and sign-in goes straight on to
        // go2HomePage.
        HttpManager.sendPostRequest("http://service.example/api/UpdateUserSorce", params, null);
    }


    /**
     * 微信授权
     */
    public void doSignIn4WeiXin() {
        // Marks a WeChat flow so that onResume, which runs when the user comes back from WeChat,
        // closes the sign-in screen; nothing in this class reads the WeChat auth response itself.
        current_auth = "4";
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else {
            showLoadingDialog();

            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks WeChat for access to the user's profile; the request is sent
            // only when the WeChat app is installed.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_xingshang";
            req.transaction = "login";
            api.sendReq(req);

        }
    }

    /**
     * 腾讯QQ授权
     */
    public void doSignIn4QQ() {
        // QQ leaves current_auth untouched; its outcome arrives only through onActivityResult.
        showLoadingDialog();
        Intent intent = new Intent(activity, QQEntryActivity.class);
        startActivityForResult(intent, authRequestCode);
    }

    /**
     * 新浪微博授权
     */
    public void doSignIn4WeiBo() {
        showLoadingDialog();
        current_auth = "3";
        Intent intent = new Intent(activity, WBEntryActivity.class);
        intent.putExtra(WBEntryActivity.KEY_TYPE, WBEntryActivity.TYPE_LOGIN);
        startActivityForResult(intent, authRequestCode);
    }


    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // Checking isShowing keeps repeated taps from showing the same dialog twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Dropping the reference makes the next showLoadingDialog build a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {

        // Any dialog left over from an auth flow is closed whenever the fragment returns to the
        // front, including returns from QQ, Weibo or WeChat.
        dismissLoadingDialog();

        if ("4".equals(current_auth)) {
            go2HomePage();
        }
        // Cleared on every resume so a flag from one return cannot trigger go2HomePage on a later
        // resume; for Weibo and QQ, onActivityResult has already run by now because Android
        // delivers results before onResume.
        current_auth = null;

        super.onResume();
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code not listed here is ignored; the loading dialog is closed by onResume in
        // every case.
        switch (resultCode) {
            case AuthSignInAct.CODE_RESULT_COMPLETE:
                go2HomePage();
                break;
            case AuthSignInAct.CODE_RESULT_CANCEL:
                Toast.makeText(activity, "登陆已取消", Toast.LENGTH_SHORT).show();
                break;
            case AuthSignInAct.CODE_RESULT_ERROR:
                Toast.makeText(activity, "网络状况异常!登陆失败,请重试", Toast.LENGTH_SHORT).show();
                break;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_sign_in_close://关闭登录界面
                activity.finish();
                break;
            // The forgot-password and register branches cast the host to LoginAct, so these
            // buttons need that activity as host.
            case R.id.frag_sign_forget_pwd:
                ((LoginAct) activity).go2FindPassword();
                break;
            case R.id.frag_sign_btn_sign_in:
                doSignIn();
                break;
            case R.id.frag_sign_new_user:
                ((LoginAct) activity).go2Register();
                break;

            case R.id.frg_signin_qq:

                doSignIn4QQ();//qq登录
                break;
            case R.id.frg_signin_weibo:
                doSignIn4WeiBo();//微博登录
                break;

            case R.id.frg_signin_weixin:
                doSignIn4WeiXin();//微信登录
                break;


        }
    }


    private void findView(View v) {
        signInBg = v.findViewById(R.id.frg_sign_in_bg);
        btnClose = (ImageButton) v.findViewById(R.id.frg_sign_in_close);
        etAccount = (EditText) v.findViewById(R.id.et_sign_in_account);
        etPwd = (EditText) v.findViewById(R.id.et_sign_in_pwd);
        btnSignIn = (Button) v.findViewById(R.id.frag_sign_btn_sign_in);
        btnNewUser = (TextView) v.findViewById(R.id.frag_sign_new_user);
        // Html.fromHtml renders the register word underlined so it reads as a link.
        Spanned txt = Html.fromHtml("没有账号?  <u>注册</u>");
        btnNewUser.setText(txt);

        btnForgetPwd = v.findViewById(R.id.frag_sign_forget_pwd);

        btnQQ = (ImageView) v.findViewById(R.id.frg_signin_qq);
        btnWeiXin = (ImageView) v.findViewById(R.id.frg_signin_weixin);
        btnWeiBo = (ImageView) v.findViewById(R.id.frg_signin_weibo);
    }


    private void setListener() {

        btnClose.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnNewUser.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);

        btnQQ.setOnClickListener(this);
        btnWeiXin.setOnClickListener(this);
        btnWeiBo.setOnClickListener(this);



    }


}
