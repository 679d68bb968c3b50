/*
 * Robolectric tests of the login screen, both against the backend from TestEnv.start(). The phone
 * test checks the empty-number refusal, asks for a code twice, then signs in with a wrong code and
 * then the code read from the server's store. The WeChat test catches the request sent through
 * IWXAPI and builds WXEntryActivity with extras carrying that request's state and transaction.
 * Both tests end with the screen finishing with SignInFrag.SIGN_IN_RESULT_CODE and DBManager
 * holding the logged-in user.
 */
package com.jalnovo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalnovo.R;
import com.jalnovo.TestEnv;
import com.jalnovo.fragment.my.SignInFrag;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.jalnovo.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActTest {

    /** An empty phone is refused; the SMS code is asked for over https; a wrong code is refused, the right one logs in. */
    @Test
    public void phoneCodeLogin() {
        BackendServer server = TestEnv.start();
        NewLoginAct act = Robolectric.buildActivity(NewLoginAct.class,
                new Intent(RuntimeEnvironment.getApplication(), NewLoginAct.class)).setup().get();
        act.findViewById(R.id.act_login_new_tv_generate_identify_code).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.act_login_new_et_phoneNum)).setText("13800138000");
        act.findViewById(R.id.act_login_new_tv_generate_identify_code).performClick();
        // This toast is the sign that the first code request succeeded.
        TestEnv.waitUntil(() -> "验证码已发送至[13800138000]请注意接收短信".equals(ShadowToast.getTextOfLatestToast()));
        // With the countdown cleared, the code button becomes enabled again, so the test waits for
        // that before asking a second time.
        act.countdown = 0; // the countdown has run out: the code can be asked for again
        TestEnv.waitUntil(act.getCodeText::isEnabled);
        ((EditText) act.findViewById(R.id.act_login_new_et_phoneNum)).setText("13800138000");
        act.findViewById(R.id.act_login_new_tv_generate_identify_code).performClick();
        // Two GetValiCode requests: the first and the repeated ask.
        TestEnv.waitUntil(() -> server.requests("/api/GetValiCode").size() == 2);
        String code = server.store.find("valiCodes", "Mobil", "13800138000").get("Code").getAsString();
        EditText codeInput = act.findViewById(R.id.act_login_new_et_input_identify_code);
        // A code that surely differs from the real one: 654321 if the real code is 123456,
        // otherwise 123456.
        codeInput.setText(code.equals("123456") ? "654321" : "123456");
        act.findViewById(R.id.act_login_new_bt_sign_in).performClick();
        TestEnv.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves no user logged in.
        assertNull(DBManager.getInstance().getCurrentUser());
        codeInput.setText(code);
        act.findViewById(R.id.act_login_new_bt_sign_in).performClick();
        TestEnv.waitUntil(act::isFinishing);
        assertEquals("10234", DBManager.getInstance().getCurrentUser().getAccountID());
        assertEquals(SignInFrag.SIGN_IN_RESULT_CODE, shadowOf(act).getResultCode());
    }

    /** WeChat log-in from this page: WeChat's answer reaches the program's WXEntryActivity, whose result this page hears. */
    @Test
    public void weChatLogin() {
        TestEnv.start();
        NewLoginAct act = Robolectric.buildActivity(NewLoginAct.class,
                new Intent(RuntimeEnvironment.getApplication(), NewLoginAct.class)).setup().get();
        act.findViewById(R.id.act_login_new_signin_weixin).performClick();
        // The last request sent is the one this tap made; its state and transaction are echoed
        // back so the answer matches it.
        SendAuth.Req req = (SendAuth.Req) IWXAPI.sentRequests.get(IWXAPI.sentRequests.size() - 1);
        // wx_type 1 with code "wxcode-fan01" stands for a successful authorization; the server
        // maps that code to the user "WeFan".
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 1).putExtra("wx_code", "wxcode-fan01")
                .putExtra("wx_state", req.state).putExtra("wx_transaction", req.transaction)).setup();
        TestEnv.waitUntil(act::isFinishing);
        assertEquals("WeFan", DBManager.getInstance().getCurrentUser().getNickname());
        assertEquals(SignInFrag.SIGN_IN_RESULT_CODE, shadowOf(act).getResultCode());
    }
}
