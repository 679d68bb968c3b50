/*
 * Walks through the logged-in member's pages under Robolectric against the fake backend. Most
 * tests log in as 10234 through ownCard and wait until the card shows a follower label. They then
 * open screens from it with open(), which clicks a view and follows the activity that click
 * started. The checks compare visible texts, started intents and result codes, and rows in
 * server.store; the shared helpers are package-visible static methods.
 */
package com.jalnovo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.andexert.library.RippleView;

import com.jalnovo.AppInfoAct;
import com.jalnovo.IntegralChouJiangAct;
import com.jalnovo.IntegralDuiHuanAct;
import com.jalnovo.LoginAct;
import com.jalnovo.MapDetailAct;
import com.jalnovo.MyIntegralAct;
import com.jalnovo.MyJiangPinAct;
import com.jalnovo.NewMainAct;
import com.jalnovo.MyMessageAct;
import com.jalnovo.R;
import com.jalnovo.RecreationDetailAct;
import com.jalnovo.TestEnv;
import com.jalnovo.UserInfoCardAct;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.jalnovo.server.Store;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's own pages: the user card with its topics and favourites, messages, settings, feedback, about and points. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /** The card of user id as the home avatar (own card) or a topic's avatar opens it, once it shows the user. */
    static UserInfoCardAct card(String id) {
        // The user id travels as a String extra "id_user".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoCardAct.class).putExtra("id_user", id);
        UserInfoCardAct act = Robolectric.buildActivity(UserInfoCardAct.class, intent).setup().get();
        // The card counts as loaded once any text starts with "粉丝", the follower label, which only
        // appears after the user data arrives.
        TestEnv.waitUntil(() -> texts(act).stream().anyMatch(t -> t.startsWith("粉丝")));
        return act;
    }

    /** User 10234 logged in, on the own card. */
    static UserInfoCardAct ownCard(BackendServer server) {
        // Logs in before opening the card, so the card is opened as the user's own card.
        TestEnv.login(server, "10234");
        return card("10234");
    }

    /** Taps the button, then opens the screen it started. */
    static <A extends Activity> A open(Activity from, int button) {
        // The click must start an activity, because TestEnv.follow builds the activity from the
        // intent that was started.
        from.findViewById(button).performClick();
        return TestEnv.follow(from);
    }

    static List<String> texts(Activity act) {
        return TestEnv.texts(act.getWindow().getDecorView());
    }

    static void tap(Activity act, int ripple) {
        // The view must be a RippleView; TestEnv.tapRipple performs the tap on it.
        TestEnv.tapRipple((RippleView) act.findViewById(ripple));
    }

    static int score(BackendServer server) {
        // Reads the stored Score of account 10234 directly from the fake backend, bypassing the
        // app.
        return server.store.find("users", "AccountID", 10234).get("Score").getAsInt();
    }

    @Test
    public void userCardFollowAndUnfollow() {
        BackendServer server = TestEnv.start();
        UserInfoCardAct own = ownCard(server);
        assertTrue(texts(own).containsAll(Arrays.asList("Tester", "粉丝 1", "被赞 2")));
        // The own-card controls are visible only on the logged-in user's card.
        assertEquals(View.VISIBLE, own.findViewById(R.id.act_user_info_card_my_controller).getVisibility());

        // Viewer (10235) is already followed by 10234, so the button first reads "已关注" and the
        // first click unfollows.
        UserInfoCardAct other = card("10235");
        TextView follow = (TextView) other.findViewById(R.id.act_user_info_card_guanzhu_bt);
        assertTrue(texts(other).containsAll(Arrays.asList("Viewer", "粉丝 1", "已关注")));
        follow.performClick();
        // The label change is awaited before checking the count, because the server request
        // completes asynchronously.
        TestEnv.waitUntil(() -> "关注".equals(follow.getText().toString()));
        assertTrue(texts(other).contains("粉丝 0"));
        assertTrue(server.store.whereAll("userFollows", "AccountID", 10234, "AttentedAccountID", 10235).isEmpty());
        follow.performClick();
        TestEnv.waitUntil(() -> "已关注".equals(follow.getText().toString()));
        // A freshly opened card shows follower count 1 again, which proves the re-follow reached
        // the server and is not just the local label.
        assertTrue(texts(card("10235")).contains("粉丝 1"));
    }

    @Test
    public void myTopics() {
        BackendServer server = TestEnv.start();
        UserInfoCardAct own = ownCard(server);
        TestEnv.waitUntil(() -> texts(own).contains("#Harbour Lights#The pier scenes are beautiful.")); // the newest
        RecyclerView list = (RecyclerView) own.findViewById(R.id.frag_recreation_recycler);
        // The list holds one item per topic of account 10234 plus one extra item.
        assertEquals(server.store.where("topics", "AccountID", 10234).size() + 1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.list_item_recreation_view).performClick();
        // The first row is the newest topic, which has id 2 and is passed as the int extra
        // "commentsid".
        assertEquals(2, TestEnv.<RecreationDetailAct>follow(own).getIntent().getIntExtra("commentsid", -1));
    }

    @Test
    public void myFavourites() {
        UserInfoCardAct own = ownCard(TestEnv.start());
        ((TabLayout) own.findViewById(R.id.tabs)).getTabAt(1).select();
        TestEnv.waitUntil(() -> texts(own).contains("Kite Hill Park")); // the newest of 2
        // Fragment index 1 belongs to the second tab, the one selected above.
        View tab = own.getSupportFragmentManager().getFragments().get(1).getView();
        // There are two favourites plus one extra item, the same layout as the topics list.
        assertEquals(2 + 1, ((RecyclerView) tab.findViewById(R.id.frag_recreation_recycler)).getAdapter().getItemCount());
        // findViewById returns the first favourite row, which is the newest and has place id 2.
        MapDetailAct place = open(own, R.id.list_item_my_like);
        assertEquals("2", place.getIntent().getStringExtra("key_mapdetail_id"));
    }

    @Test
    public void messages() {
        BackendServer server = TestEnv.start();
        MyMessageAct messages = open(ownCard(server), R.id.act_user_info_card_msg_btn);
        // others' replies on my topics, the newest first: Viewer's on topic 2
        String reply = server.store.find("replies", "ReplyInfoID", 4).get("Content").getAsString();
        // The newest reply on the user's topics is reply 4, whose text is read from the store
        // instead of repeated here.
        TestEnv.waitUntil(() -> texts(messages).contains(reply));
        // Tapping the reply opens the topic it belongs to, topic 2.
        RecreationDetailAct topic = open(messages, R.id.list_item_recreation_comment_ll);
        assertEquals(2, topic.getIntent().getIntExtra("commentsid", -1));

        messages.findViewById(R.id.act_my_message_rb_2).performClick(); // a new follower and the likes on my topics
        TestEnv.waitUntil(() -> texts(messages).containsAll(Arrays.asList("Fan关注了你", "Viewer赞了你")));

        messages.findViewById(R.id.act_my_message_rb_3).performClick(); // system notices, the newest first
        TestEnv.waitUntil(() -> texts(messages).contains("Points raffle"));
        View notice = ((RecyclerView) messages.findViewById(R.id.frag_my_message_system_notification_recycler)).getChildAt(0);
        // The activated icon marks the notice as unread.
        assertTrue(notice.findViewById(R.id.my_message_notification_item_img).isActivated()); // unread
        notice.performClick();
        // Opening the notice shows its full text in a dialog.
        assertTrue(TestEnv.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Draw prizes with your points every day."));
        // Opening a notice is expected to store a read row for notice 2 and account 10234,
        // asynchronously.
        TestEnv.waitUntil(() -> !server.store.whereAll("noticeReads", "SystemNoticeInfoID", 2, "AccountID", 10234).isEmpty());
    }

    @Test
    public void settings() throws Exception {
        // Resuming push first gives the toggle a known starting state: on.
        JPushInterface.resumePush(RuntimeEnvironment.getApplication());
        UserInfoCardAct own = ownCard(TestEnv.start());
        AppInfoAct settings = open(own, R.id.top_bar_action_img); // the gear
        tap(settings, R.id.frag_setting_push_setting);
        // The first tap stops push and deselects the toggle's button; the second tap resumes push.
        assertTrue(JPushInterface.isPushStopped(settings));
        assertFalse(settings.findViewById(R.id.frag_setting_push_setting_btn).isSelected());
        tap(settings, R.id.frag_setting_push_setting);
        assertFalse(JPushInterface.isPushStopped(settings));

        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "poster");
        // Writes a 1024-byte file into the image loader's disk cache so that clearing the cache
        // has something to delete.
        Files.write(cached.toPath(), new byte[1024]);
        tap(settings, R.id.frag_setting_clear_cache);
        assertFalse(cached.exists());
        tap(settings, R.id.frag_setting_version_update);
        // The version check answers with a toast instead of a dialog.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        tap(settings, R.id.frag_setting_exit_account);
        // Logging out clears the current user in the local database.
        assertNull(DBManager.newInstance().getCurrentUser());
        // The settings result is delivered to the card the way the system would deliver it when
        // settings finishes; both screens are then expected to close.
        shadowOf(own).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        assertTrue(settings.isFinishing() && own.isFinishing());
        // A new home screen, with no one logged in, makes its avatar open the login screen.
        NewMainAct main = Robolectric.buildActivity(NewMainAct.class).setup().get(); // the home avatar now asks to log in
        // The avatar view appears asynchronously, so this waits for it before clicking.
        TestEnv.waitUntil(() -> main.findViewById(R.id.top_bar_user_header_icon) != null);
        LoginAct login = open(main, R.id.top_bar_user_header_icon);
        assertNotNull(login);
    }

    @Test
    public void feedback() {
        BackendServer server = TestEnv.start();
        AppInfoAct settings = open(ownCard(server), R.id.top_bar_action_img);
        tap(settings, R.id.frag_setting_user_fang_kui);
        // The feedback form is a dialog, not an activity, so it is taken from ShadowDialog.
        Dialog feedback = ShadowDialog.getLatestDialog();
        TestEnv.waitUntil(() -> TestEnv.texts(feedback.getWindow().getDecorView()).containsAll( // my thread, its reply
                Arrays.asList("Please add more places to the map.", "Thanks, more places come next month.")));
        // Sending with empty input only shows a toast; the count below shows that no request was
        // made for it.
        feedback.findViewById(R.id.dialog_send_feedback_btn).performClick();
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.dialog_input_feedback_edit)).setText("Please add a dark theme.");
        feedback.findViewById(R.id.dialog_send_feedback_btn).performClick();
        TestEnv.waitUntil(() -> "提交成功...".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one submit request was recorded, the one with text.
        assertEquals(1, server.requests("/api/SubmitUserSuggestInfo").size());
        assertEquals(1, server.store.whereAll("suggestions", "AccountID", 10234, "Content", "Please add a dark theme.").size());
        // The new entry appears in the dialog's thread with the time label "刚刚".
        TestEnv.waitUntil(() -> TestEnv.texts(feedback.getWindow().getDecorView()).containsAll(Arrays.asList("Please add a dark theme.", "刚刚")));
    }

    @Test
    public void about() {
        AppInfoAct about = open(ownCard(TestEnv.start()), R.id.act_user_info_card_about_btn);
        assertTrue(texts(about).contains("关于我们"));
        int[] buttons = {R.id.act_about_starlife_help_center, R.id.act_about_starlife_yinshi_shengming,
                R.id.act_about_starlife_user_xieyi, R.id.act_about_starlife_lianxi_shengming};
        String[] titles = {"帮助中心", "隐私声明", "用户协议", "联系我们"};
        // The buttons and titles arrays are paired by index, so each button must open a dialog
        // with the title at the same position.
        for (int i = 0; i < buttons.length; i++) {
            tap(about, buttons[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(titles[i], ((TextView) dialog.findViewById(R.id.top_bar_title)).getText().toString());
            // Each dialog is dismissed so that getLatestDialog returns the next one.
            dialog.dismiss();
        }
    }

    @Test
    public void points() {
        BackendServer server = TestEnv.start();
        MyIntegralAct integral = open(ownCard(server), R.id.act_user_info_card_jifen_btn);
        // The page shows 100 points at the start.
        TestEnv.waitUntil(() -> texts(integral).contains("100"));

        IntegralChouJiangAct raffle = open(integral, R.id.act_my_integral_chou_jiang); // 20 points a draw
        TestEnv.waitUntil(() -> texts(raffle).contains("Film poster"));
        raffle.findViewById(R.id.act_integral_my_chou_jiang).performClick();
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, result.findViewById(R.id.dialog_intergral_result_winning).getVisibility());
        // The raffle's result is passed back to the points page, which then shows 100 − 20 = 80.
        shadowOf(integral).receiveResult(raffle.getIntent(), shadowOf(raffle).getResultCode(), null);
        TestEnv.waitUntil(() -> texts(integral).contains("80"));

        IntegralDuiHuanAct exchange = open(integral, R.id.act_my_integral_dui_huan);
        TestEnv.waitUntil(() -> texts(exchange).contains("500积分"));
        RecyclerView prizes = (RecyclerView) exchange.findViewById(R.id.act_integral_my_dui_huan_recycler);
        // The first prize costs 50, so 80 − 50 = 30 points remain.
        prizes.getChildAt(0).findViewById(R.id.list_item_jiang_pin_btn_duihuan).performClick(); // the phone case for 50
        TestEnv.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second prize costs more than the 30 points left, so it is refused and the score
        // stays at 30.
        prizes.getChildAt(1).findViewById(R.id.list_item_jiang_pin_btn_duihuan).performClick();
        TestEnv.waitUntil(() -> "积分不够".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, score(server));

        // Setting the score to 10 goes below the 20 a draw costs, so the next draw must be
        // refused.
        Store.set(server.store.find("users", "AccountID", 10234), "Score", 10); // too few for a draw
        // The same result dialog is closed and reused; the wait below expects it to show again.
        result.findViewById(R.id.dialog_bottom_btn_cancel).performClick();
        raffle.findViewById(R.id.act_integral_my_chou_jiang).performClick();
        TestEnv.waitUntil(() -> result.isShowing());
        // This time the dialog shows the insufficient-points text instead of a prize.
        assertTrue(TestEnv.texts(result.getWindow().getDecorView()).contains("积分不足"));

        MyJiangPinAct mine = open(integral, R.id.act_my_integral_jiang_pin); // the draw and the phone case
        TestEnv.waitUntil(() -> texts(mine).contains("Phone case"));
        // The prize list holds the draw and the phone case plus one extra item; the refused prize
        // and draw are not in it.
        assertEquals(2 + 1, ((RecyclerView) mine.findViewById(R.id.act_integral_my_jiang_pin_recycler)).getAdapter().getItemCount());
    }
}
