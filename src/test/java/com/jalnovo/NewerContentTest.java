/*
 * Robolectric tests of the newer content screens, run against the BackendServer that TestEnv
 * starts. Each test logs in a seed user, clicks through the screen, and then checks both what it
 * shows and what the server stored or received. TestEnv.waitUntil runs the main looper until the
 * app's HTTP work has been quiet twice, so every click that reaches the server is followed by one
 * before asserting. specialPage and webPage build a web detail screen and finish its page load by
 * hand; the points-record and share tests start from it and reach the next screen with
 * TestEnv.follow.
 */
package com.jalnovo;

import static com.jalnovo.TopicCircleTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalnovo.activity.NewSharePageAct;
import com.jalnovo.activity.WebBrowserAct;
import com.jalnovo.activity.message.MessageCenterAct;
import com.jalnovo.activity.message.MessageSimpleAct;
import com.jalnovo.activity.topic.TopicCircleAllListAct;
import com.jalnovo.activity.topic.TopicDetailAct;
import com.jalnovo.bean.TokenKeyBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The newer generation's content screens: message centre, circles and topics, web pages, share page, points record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewerContentTest {

    /**
     * Collects the texts of the whole window through TestEnv.texts, so only visible, non-empty
     * TextViews count, in layout order; a text under a hidden parent is missed.
     */
    private static List<String> texts(Activity activity) {
        return TestEnv.texts(activity.getWindow().getDecorView());
    }

    /** The centre marks the kinds with unread messages; opening one lists it and marks it read. */
    @Test
    public void messageCentre() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        MessageCenterAct centre = Robolectric.buildActivity(MessageCenterAct.class).setup().get();
        View replyPoint = centre.findViewById(R.id.message_center_home_item_head_comment_point);
        // The unread point turns visible only once the unread-count answer has arrived, so the
        // test waits for it instead of asserting straight after setup.
        TestEnv.waitUntil(() -> replyPoint.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) centre.findViewById(R.id.message_center_home_item_head_importance_count)).getText().toString());

        centre.findViewById(R.id.message_center_home_item_head_comment_ll).performClick();
        MessageSimpleAct replies = TestEnv.follow(centre);
        TestEnv.waitUntil(() -> texts(replies).contains("The red one."));
        // Opening the reply list tells the server which kind was read; the first UpdateUserReaded
        // request must carry Type "8" for this item.
        assertEquals("8", server.requests("/api/AppMessage/UpdateUserReaded").get(0).param("Type"));
        MessageCenterAct again = Robolectric.buildActivity(MessageCenterAct.class).setup().get();
        // A second centre is built to see the refreshed state; its count request is the second one
        // recorded, so waiting for two ensures its answer is applied before the point is checked.
        TestEnv.waitUntil(() -> server.requests("/api/AppMessage/GetUserNotReadCount").size() == 2);
        // The read kind's point is expected as INVISIBLE, not GONE, so the exact constant is
        // compared.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.message_center_home_item_head_comment_point).getVisibility());
    }

    /** The circles of a kind per tab; one is followed from the list, a tap opens it. */
    @Test
    public void circlesByKind() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        ActivityController<TopicCircleAllListAct> screen = Robolectric.buildActivity(TopicCircleAllListAct.class).setup();
        TopicCircleAllListAct all = screen.get();
        TestEnv.waitUntil(() -> texts(all).contains("Food on Screen"));
        assertTrue(texts(all).contains("Film Talk"));
        // "Travel Spots" belongs to another kind and only appears after the second tab is chosen.
        assertFalse(texts(all).contains("Travel Spots"));

        // withText gives the row holding the name, so the follow button is looked up inside that
        // row rather than anywhere in the list.
        View follow = withText(all.getWindow().getDecorView(), "Food on Screen").findViewById(R.id.list_item_top_recreation_item_attent_btn);
        follow.performClick();
        TestEnv.waitUntil(follow::isSelected);
        // The follow must be stored as exactly one circleFollows record for account 10234 and
        // circle 4, the seed id of "Food on Screen".
        assertEquals(1, server.store.whereAll("circleFollows", "AccountID", 10234, "ComCirID", 4).size());
        ((BaseAdapter) ((ListView) follow.getRootView().findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged(); // the rows bound again
        // An always-true condition still makes waitUntil idle the looper until HTTP is quiet
        // twice, letting the rebinding finish.
        TestEnv.waitUntil(() -> true);
        // The selected state must survive the rows being bound again, not just follow from the
        // earlier click.
        assertTrue(follow.isSelected());
        follow.performClick(); // and unfollowed
        TestEnv.waitUntil(() -> !follow.isSelected());
        assertTrue(server.store.whereAll("circleFollows", "AccountID", 10234, "ComCirID", 4).isEmpty());

        ((RadioButton) all.findViewById(R.id.act_all_topic_circle_list_rb2)).setChecked(true);
        TestEnv.waitUntil(() -> texts(all).contains("Travel Spots"));
        View row = withText(all.getWindow().getDecorView(), "Film Talk");
        row.performClick();
        // The tapped row starts the circle's detail with "detail_id" 1 for "Film Talk"; 0 would
        // mean the extra was missing.
        assertEquals(1, shadowOf(all).getNextStartedActivity().getIntExtra("detail_id", 0));
        screen.destroy(); // a closed list leaves the event bus
        assertFalse(EventBus.getDefault().isRegistered(row));
    }

    /** A topic with its replies; a reply is sent and shown; the like and the follow of its poster are cancelled. */
    @Test
    public void topicDetail() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailAct.class).putExtra("commentsid", 1);
        TopicDetailAct topic = Robolectric.buildActivity(TopicDetailAct.class, intent).setup().get();
        TestEnv.waitUntil(() -> texts(topic).contains("Watching it again tonight."));
        // "已关注" is present because the seed user already follows the topic's poster, which the end
        // of the test reverses.
        assertTrue(texts(topic).containsAll(Arrays.asList("Viewer", "Who else cried at the end of Harbour Lights?", "# Film Talk", "已关注")));

        ((EditText) topic.findViewById(R.id.list_item_recreation_hui_edit)).setText("So did I.");
        topic.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
        TestEnv.waitUntil(() -> texts(topic).contains("So did I."));
        assertEquals("10234", server.store.find("replies", "Content", "So did I.").get("AccountID").getAsString());

        View like = topic.findViewById(R.id.list_item_recreation_hui_dian_zan);
        // The like starts selected because the seed data holds a favourable of account 10234 on
        // topic 1; the click must remove that record.
        assertTrue(like.isSelected());
        like.performClick();
        TestEnv.waitUntil(() -> !like.isSelected());
        assertTrue(server.store.whereAll("favourables", "CommentInfoID", 1, "AccountID", 10234).isEmpty());
        withText(topic.getWindow().getDecorView(), "已关注").performClick();
        // Once the unfollow is answered the label reads "关注", and no userFollows record from 10234
        // to poster 10235 may remain.
        TestEnv.waitUntil(() -> texts(topic).contains("关注"));
        assertTrue(server.store.whereAll("userFollows", "AccountID", 10234, "AttentedAccountID", 10235).isEmpty());
    }

    /** A special's web page, as loaded when the page has finished: its like, comment and share bar. */
    private static WebBrowserAct specialPage() {
        // typeID 4 with detailID 1 opens special 1; its seed collection count "31" is the sign
        // that the bar has loaded.
        return webPage(new Intent(RuntimeEnvironment.getApplication(), WebBrowserAct.class).putExtra("typeID", 4).putExtra("detailID", 1), "31");
    }

    /** The web page of an object (typeID, detailID), as loaded when the page has finished, once its bar shows the collections. */
    public static WebBrowserAct webPage(Intent intent, String collections) {
        WebBrowserAct web = Robolectric.buildActivity(WebBrowserAct.class, intent).setup().get();
        BridgeWebView page = (BridgeWebView) web.findViewById(R.id.act_product_detail_wv);
        // The shadow WebView only records the loaded URL and runs no page, so the client's
        // onPageFinished is called by hand with that URL, which is when the screen loads its bar.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        TextView likes = (TextView) web.findViewById(R.id.detail_collection_count);
        // Waiting on the exact expected count ensures the bar's request has been answered before
        // callers use the screen.
        TestEnv.waitUntil(() -> collections.equals(likes.getText().toString()));
        return web;
    }

    /** The points record: the bar's like is stored and counted; the page's bridge sets the top bar, whose
     *  action in the points mall opens the points record. */
    @Test
    public void webPageAndPointsRecord() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        TokenKeyBean key = new TokenKeyBean(); // the request key, as the app keeps it after start
        key.MachineNo = "M1";
        key.VerifyKey = "12345678";
        key.TimeInterval = 5;
        // Saving the key before the page opens lets its URL carry a key and the machine number
        // "M1".
        DBManager.getInstance().saveRequestToken2Server(key);
        WebBrowserAct web = specialPage();
        BridgeWebView page = (BridgeWebView) web.findViewById(R.id.act_product_detail_wv);
        String url = shadowOf(page).getLastLoadedUrl();
        // The special id, logged-in uid and machine number are matched exactly, the key only as
        // word characters; the URL is the failure message.
        assertTrue(url, url.matches("http://m.mobileapp.example/share/SpecialWebDetail\\?SpecialInfoID=1&uid=10234&key=\\w+&mno=M1"));
        web.findViewById(R.id.detail_bottom_like).performClick();
        // The like raises the shown count from 31 to 32.
        TestEnv.waitUntil(() -> texts(web).contains("32"));
        assertEquals(1, server.store.whereAll("collections", "AccountID", 10234, "CollectType", 4, "ObjectID", 1).size());

        // Calls the bridge's "jsHandler" directly with the JSON a page would send and no callback,
        // setting the top bar that then offers "记录".
        page.getHandler("jsHandler").handler("{\"name\":\"setTopBarInfo\",\"data\":{\"titleName\":\"积分商城\",\"isShowCloseBtn\":true}}", null);
        withText(web.getWindow().getDecorView(), "记录").performClick();
        MessageSimpleAct record = TestEnv.follow(web);
        TestEnv.waitUntil(() -> texts(record).contains("分享"));
        // The whole screen is compared: the title, then each record's kind, time and points, with
        // the later record first.
        assertEquals(Arrays.asList("积分记录", "分享", "2015-08-11 09:30:00", "+10", "登录", "2015-08-10 08:00:00", "+5"), texts(record));
    }

    /** The page's share opens the share page; a WeChat share is sent, a QQ share that succeeds earns share points. */
    @Test
    public void sharePage() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        WebBrowserAct web = specialPage();
        web.findViewById(R.id.detail_bottom_share).performClick();
        NewSharePageAct share = TestEnv.follow(web);
        // These request lists are static and keep entries from earlier tests, so they are cleared
        // for index 0 to be this test's request.
        IWXAPI.sentRequests.clear();
        Tencent.sentRequests.clear();
        withText(share.getWindow().getDecorView(), "微信好友").performClick();
        SendMessageToWX.Req wechat = (SendMessageToWX.Req) IWXAPI.sentRequests.get(0);
        assertEquals("【悦看】Summer by the Sea", wechat.message.title);
        // The shared link drops uid and key and carries isShare=1 instead.
        assertEquals("http://m.mobileapp.example/share/SpecialWebDetail?SpecialInfoID=1&isShare=1",
                ((WXWebpageObject) wechat.message.mediaObject).webpageUrl);

        withText(share.getWindow().getDecorView(), "QQ好友").performClick();
        assertEquals("shareToQQ", Tencent.sentRequests.get(0).getString("qq_action"));
        // Delivers the QQ result as an activity result with an empty JSON response, which the
        // screen must treat as a successful share.
        shadowOf(share).callOnActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("qq_response", "{}"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        // The share points reach the server after the screen closes, so the test waits until the
        // stored Score is 110.
        TestEnv.waitUntil(() -> server.store.find("users", "AccountID", 10234).get("Score").getAsInt() == 110);
    }
}
