/*
 * Robolectric tests that drive the account screens through their views against a BackendServer
 * started by TestEnv, then check toast texts, activity results and the fields the server's store
 * holds. Each test starts the server itself; LoginAct is opened with an intent extra choosing its
 * page, and small helpers tap, type, press the top bar's action and read stored user fields.
 * Server replies are awaited with TestEnv.waitUntil, and taps idle the main looper so work posted
 * by click handlers runs before the next step. Third-party SDK traffic is read from the requests
 * recorded on IWXAPI and Tencent.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;
import com.jalnovo.db.domain.User;
import com.jalnovo.fragment.my.FillInfoFrag;
import com.jalnovo.fragment.my.SignInFrag;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;
import com.jalnovo.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Log in, third-party log-in, register, password, profile and share, each from the screen the app opens for it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The app download link expected in both the QQ and the WeChat share payloads.
     */
    private static final String APP_LINK = "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalnovo&g_f=991653";

    /** What a login-gated action opens; an empty password and a wrong one are refused, the right one logs in. */
    @Test
    public void logIn() {
        BackendServer server = TestEnv.start();
        LoginAct login = open(new Intent());
        type(login, R.id.et_sign_in_account, "13800138000");
        // Only the account is filled, so this first tap must be refused locally with the
        // empty-password toast.
        tap(login, R.id.frag_sign_btn_sign_in);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_sign_in_pwd, "test12345");
        tap(login, R.id.frag_sign_btn_sign_in);
        // A wrong password is refused by the server, so its toast only appears after the reply and
        // has to be awaited.
        TestEnv.waitUntil(() -> "用户名或密码错误  (!-_-)".equals(ShadowToast.getTextOfLatestToast()));
        signIn(login, "13800138000", "test1234");
        // The nickname is read from the local database, which shows the successful log-in also
        // saved the user there.
        assertEquals("Tester", DBManager.newInstance().getCurrentUser().getNickname());
        // The server updates the score after the log-in reply, so 105 for account 10234 is awaited
        // rather than asserted at once.
        TestEnv.waitUntil(() -> "105".equals(stored(server, "AccountID", 10234, "Score")));
    }

    /** WeChat, QQ and Weibo answer into their entry activities; a first log-in opens an account with their profile. */
    @Test
    public void thirdPartyLogIn() {
        BackendServer server = TestEnv.start();
        // A controller is kept so the log-in screen can be paused and resumed around the WeChat
        // round trip.
        ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class, new Intent()).setup();
        tap(controller.get(), R.id.frg_signin_weixin);
        controller.pause(); // WeChat asks the user, then answers into WXEntryActivity
        // The state and transaction of the last recorded auth request are echoed back in the
        // extras, so the answer matches the request that was sent.
        SendAuth.Req req = (SendAuth.Req) last(IWXAPI.sentRequests);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 1)
                .putExtra("wx_code", "wxcode-fan01").putExtra("wx_state", req.state).putExtra("wx_transaction", req.transaction)).setup().get();
        // The entry activity finishes once it has handled the code; only then is the log-in screen
        // resumed and its result checked.
        TestEnv.waitUntil(wx::isFinishing);
        controller.resume();
        assertEquals(SignInFrag.SIGN_IN_RESULT_CODE, shadowOf(controller.get()).getResultCode());
        // The account stored under the WeChat openid must carry the profile's nickname and gender
        // "1".
        assertEquals("WeFan", stored(server, "WeChatOpenID", "oWx7Fan01", "Nickname"));
        assertEquals("1", stored(server, "WeChatOpenID", "oWx7Fan01", "Gender"));

        // The QQ answer arrives as a JSON string in the qq_response extra; its openid becomes the
        // stored account's key.
        answer(R.id.frg_signin_qq, 11101, new Intent().putExtra("qq_response",
                "{openid:'QQ77', access_token:'t7', nickname:'QQFan', gender:'女', figureurl_qq_2:'http://img.example/qq/77.png'}"),
                () -> "QQFan".equals(stored(server, "QQOpenID", "QQ77", "Nickname")));
        answer(R.id.frg_signin_weibo, 32973, new Intent().putExtra("uid", "5566").putExtra("access_token", "t5")
                .putExtra("screen_name", "WbFan").putExtra("gender", "m"), () -> "WbFan".equals(stored(server, "WeiboUID", "5566", "Nickname")));
    }

    /** The log-in page's icon opens the entry activity, the SDK answers it, and it hands its result back. */
    private static void answer(int icon, int requestCode, Intent sdkAnswer, BooleanSupplier stored) {
        LoginAct login = open(new Intent());
        tap(login, icon);
        // Peeking leaves the started intent queued, and the intent is kept so the entry activity's
        // result code can be delivered back as the answer to that launch.
        Intent started = shadowOf(login).peekNextStartedActivity();
        Activity entry = TestEnv.follow(login);
        // The entry activity receives the SDK's answer as an activity result with RESULT_OK.
        shadowOf(entry).callOnActivityResult(requestCode, Activity.RESULT_OK, sdkAnswer);
        TestEnv.waitUntil(stored);
        // No result data is passed; the log-in screen must finish on the result code alone.
        shadowOf(login).receiveResult(started, shadowOf(entry).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    /** Log-in page -> new user: the code sent to the phone, the account stored, then the profile page. */
    @Test
    public void register() {
        BackendServer server = TestEnv.start();
        LoginAct login = open(new Intent());
        tap(login, R.id.frag_sign_new_user);
        type(login, R.id.et_sign_up_account, "13500135000");
        type(login, R.id.et_sign_up_pwd, "abc12345");
        // Requesting the code makes the server store it; code() waits for the success toast and
        // reads the code from the store.
        tap(login, R.id.et_sign_up_get_yanzhengma);
        type(login, R.id.et_sign_up_yanzhengma, code(server, "13500135000"));
        // The top bar's action submits the sign-up form.
        action(login);
        // The profile page has replaced the sign-up form once its phone field exists.
        TestEnv.waitUntil(() -> login.findViewById(R.id.frag_fill_moblie) != null);
        assertEquals("13500135000", text(login, R.id.frag_fill_moblie));
        // The server must hold the MyUtils MD5 of the typed password, not the typed text.
        assertEquals(MyUtils.encodeByMD5("abc12345"), stored(server, "Mobil", "13500135000", "Password"));
    }

    /** Settings -> set password: the account checked, the code, the new password stored; it logs in. */
    @Test
    public void resetPassword() {
        BackendServer server = TestEnv.start();
        // KEY_GO2TAG opens LoginAct straight on the find-password page.
        LoginAct login = open(new Intent().putExtra(LoginAct.KEY_GO2TAG, LoginAct.FIND_PASSWORD_FRAG));
        type(login, R.id.et_find_pwd_account, "13800138000");
        tap(login, R.id.et_find_pwd_get_yanzhengma);
        type(login, R.id.et_find_pwd_yanzhengma, code(server, "13800138000"));
        // The first action checks the code; the second, after both new-password fields are filled
        // alike, stores the new password.
        action(login);
        type(login, R.id.et_find_pwd_new, "newpass99");
        type(login, R.id.et_find_pwd_renew, "newpass99");
        action(login);
        // The sign-in page coming back marks the reset as done, and logging in with the new
        // password proves it was stored.
        TestEnv.waitUntil(() -> login.findViewById(R.id.et_sign_in_account) != null);
        signIn(login, "13800138000", "newpass99");
    }

    /** Own user card -> avatar: photo, nickname, QQ, gender, birthday, phone and region stored by the server. */
    @Test
    public void editProfile() throws Exception {
        BackendServer server = TestEnv.start();
        // The profile page needs a logged-in user, so account 10234 is put in place first.
        TestEnv.login(server, "10234");
        LoginAct login = open(new Intent().putExtra(LoginAct.KEY_GO2TAG, LoginAct.FILL_INFO_FRAG));
        tap(login, R.id.fill_info_iv_icon);
        // The dialog's first button starts a pick activity; its content URI result leads to a
        // second started activity whose result carries the bitmap in the "data" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_btn_1).performClick();
        Intent pick = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        // The avatar upload finishes asynchronously, so its success toast is awaited.
        TestEnv.waitUntil(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));

        tap(login, R.id.frag_fill_nikename_rl);
        save(ShadowDialog.getLatestDialog(), "Neo");
        tap(login, R.id.frag_fill_qq_rl);
        save(ShadowDialog.getLatestDialog(), "12345678");
        tap(login, R.id.frag_fill_gender_rl);
        // The second button picks the gender that is later expected as "0" on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_btn_2).performClick();
        tap(login, R.id.frag_fill_birthday_rl);
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick(); // OK on today

        tap(login, R.id.frag_fill_moblie_rl);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.dialog_choose_phone_edit)).setText("13700137000");
        // Changing the phone needs a fresh code for the new number, read from the store as at
        // registration.
        phone.findViewById(R.id.dialog_choose_phone_get_yanzhengma_btn).performClick();
        ((EditText) phone.findViewById(R.id.dialog_choose_phone_yangzhengma_edit)).setText(code(server, "13700137000"));
        ((NormalTopBar) phone.findViewById(R.id.top_bar)).getActionText().performClick();
        TestEnv.waitUntil(() -> "13700137000".equals(text(login, R.id.frag_fill_moblie)));
        // The new number must also reach the user row in the local database.
        assertEquals("13700137000", DBManager.newInstance().getDbUtils().findFirst(User.class).getMobil());

        tap(login, R.id.frag_fill_area_rl);
        Intent region = shadowOf(login).getNextStartedActivity();
        assertEquals(LocationAct.class.getName(), region.getComponent().getClassName());
        // Result code 154 is the same one the area list in NewLocationAct sets when it returns a
        // region.
        shadowOf(login).receiveResult(region, 154, new Intent().putExtra(LocationAct.KEY_PROVICE, "广东").putExtra(LocationAct.KEY_CITY, "深圳"));
        // The top bar action saves the profile and closes the screen with FillInfoFrag's result
        // code.
        action(login);
        TestEnv.waitUntil(login::isFinishing);
        assertEquals(FillInfoFrag.resultCode, shadowOf(login).getResultCode());
        // Pairs of stored field name and expected value; the address joins province and city with
        // two spaces, and the birthday is whatever the page now shows.
        String[] stored = {"Nickname", "Neo", "QQ", "12345678", "Gender", "0", "BirthDay", text(login, R.id.frag_fill_birthday),
                "Address", "广东  深圳", "Mobil", "13700137000", "IconPath", "http://img.example/user/face/1.jpeg"};
        for (int i = 0; i < stored.length; i += 2) {
            // The field name serves as the assertion message, so a failure names the field that
            // differed.
            assertEquals(stored[i], stored[i + 1], stored(server, "AccountID", 10234, stored[i]));
        }
    }

    /** Settings -> share app: QQ and WeChat get the title, text, link and image; each share adds points. */
    @Test
    public void share() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity settings = Robolectric.buildActivity(AppInfoAct.class,
                new Intent().putExtra(AppInfoAct.GO2_KEY, AppInfoAct.GO2_SETTING)).setup().get();
        TestEnv.waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri("drawable://" + R.drawable.ic_launcher,
                ImageLoader.getInstance().getMemoryCache()).isEmpty()); // the app icon, shared as the image (other tests fill the cache too)
        TestEnv.tapRipple((RippleView) settings.findViewById(R.id.frag_setting_share_app));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The first chooser button shares to QQ; the bundle recorded last on Tencent holds its
        // title, image, link and summary.
        chooser.findViewById(R.id.dialog_bottom_btn_1).performClick();
        Bundle qq = last(Tencent.sentRequests);
        // Title, image URL and target URL are joined with spaces so one assertion checks all
        // three.
        assertEquals("影觅-发现影视明星同款 http://img.shareapp.example/images/logo.png " + APP_LINK,
                qq.getString("title") + " " + qq.getString("imageUrl") + " " + qq.getString("targetUrl"));
        assertTrue(qq.getString("summary").startsWith("你关心的才是热门"));
        // Each share is confirmed by its score: 110 after QQ, then 120 after WeChat.
        TestEnv.waitUntil(() -> "110".equals(stored(server, "AccountID", 10234, "Score")));

        // The third button shares to WeChat; the web page object carries the app link and
        // thumbData the image bytes.
        chooser.findViewById(R.id.dialog_bottom_btn_3).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) last(IWXAPI.sentRequests);
        assertEquals("影觅-发现影视明星同款 " + APP_LINK,
                req.message.title + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        // An entry activity started with wx_type 2 and the request's transaction stands for
        // WeChat's share answer, which leads to the second score rise.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 2)
                .putExtra("wx_transaction", req.transaction)).setup();
        TestEnv.waitUntil(() -> "120".equals(stored(server, "AccountID", 10234, "Score")));
    }

    private static LoginAct open(Intent intent) {
        return Robolectric.buildActivity(LoginAct.class, intent).setup().get();
    }

    private static void signIn(LoginAct login, String phone, String password) {
        type(login, R.id.et_sign_in_account, phone);
        type(login, R.id.et_sign_in_pwd, password);
        tap(login, R.id.frag_sign_btn_sign_in);
        // signIn waits for the screen to finish and checks SIGN_IN_RESULT_CODE, so it is both the
        // action and its assertion.
        TestEnv.waitUntil(login::isFinishing);
        assertEquals(SignInFrag.SIGN_IN_RESULT_CODE, shadowOf(login).getResultCode());
    }

    /** The code the server sent to the phone, once it has answered. */
    private static String code(BackendServer server, String phone) {
        TestEnv.waitUntil(() -> "获取验证码成功,注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // Codes are kept in the store's valiCodes collection, looked up by the Mobil field.
        return server.store.find("valiCodes", "Mobil", phone).get("Code").getAsString();
    }

    private static void save(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.diglog_choose_edit_edittext)).setText(text);
        ((NormalTopBar) dialog.findViewById(R.id.top_bar)).getActionText().performClick();
    }

    private static void action(Activity screen) {
        ((NormalTopBar) screen.findViewById(R.id.top_bar)).getActionText().performClick();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A field of the user whose key field has that value, as the server stores it (null: no such user). */
    private static String stored(BackendServer server, String key, Object value, String name) {
        JsonObject user = server.store.find("users", key, value);
        // A missing user gives null, so waitUntil conditions stay false until the server has
        // written the user.
        return user == null ? null : user.get(name).getAsString();
    }

    private static <T> T last(List<T> list) {
        // An empty list throws here, so a step that recorded no request fails at this point.
        return list.get(list.size() - 1);
    }
}
