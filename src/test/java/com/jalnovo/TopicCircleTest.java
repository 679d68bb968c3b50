/*
 * Robolectric tests that drive the topic screens against the backend returned by TestEnv.start()
 * and check both what the views show and what the server's store holds afterwards. Each test logs
 * in where it needs an account, opens a screen through an intent built the way the app's own
 * navigation builds it (circle, detail), waits for the asynchronous loads with TestEnv.waitUntil,
 * then taps views found by their shown text or id. Screens opened from another are reached with
 * TestEnv.follow, and results are handed back by hand. The store is read with find, where and
 * whereAll.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnovo.activity.SendTopicAct;
import com.jalnovo.multiimageselector.MultiImageSelectorActivity;
import com.jalnovo.server.BackendServer;
import com.jalnovo.service.TopicSendService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topic circles, topic detail and posting a topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: a topic's images and all its replies show at once
public class TopicCircleTest {

    /** All circles: the entertainment tab's "more" lists every circle; a tap opens that circle. */
    @Test
    public void allCircles() {
        TestEnv.start();
        NewMainAct main = Robolectric.buildActivity(NewMainAct.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_rg)).check(R.id.main_rb_entertainment);
        // The "更多" entry exists only once the tab's content has loaded, so the test waits for it
        // before tapping.
        TestEnv.waitUntil(() -> withText(main.getWindow().getDecorView(), "更多") != null);
        // withText returns the nearest clickable ancestor, so the tap reaches the row's listener
        // even when the label itself is not clickable.
        withText(main.getWindow().getDecorView(), "更多").performClick();
        TopicCircleListAct list = TestEnv.follow(main);
        View screen = list.getWindow().getDecorView();
        // The last circle's name is the signal that the whole list has loaded, so the full list
        // can be compared.
        TestEnv.waitUntil(() -> TestEnv.texts(screen).contains("Food on Screen"));
        // The expected order is the page title, then each circle's name followed by its
        // participant count.
        assertEquals(Arrays.asList("全部话题圈", "Film Talk", "1 人参与", "Street Style", "1 人参与", "Travel Spots", "1 人参与",
                "Food on Screen", "0 人参与"), TestEnv.texts(screen));
        withText(screen, "Food on Screen").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tap's animation
        TopicCircleAct circle = TestEnv.follow(list);
        // Waiting for the circle's description shows that the tapped row opened that circle and
        // not another.
        TestEnv.waitUntil(() -> texts(circle).contains("Cook what the characters eat."));
    }

    /** A circle shows its header and topics; follow, unfollow, like and unlike are stored and shown. */
    @Test
    public void circleFollowAndLike() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // Circle 2 is the one named "Street Style" in the seed data; before any follow it shows
        // one follower.
        TopicCircleAct circle = circle(2);
        TestEnv.waitUntil(() -> texts(circle).contains("Kite festival outfits, which one do you like?"));
        assertTrue(texts(circle).containsAll(Arrays.asList("Street Style", "1 人关注", "关注")));

        TextView follow = (TextView) circle.findViewById(R.id.list_item_topic_circle_top_btn_guangzhu);
        follow.performClick();
        TestEnv.waitUntil(() -> texts(circle).containsAll(Arrays.asList("已关注", "2 人关注")));
        // whereAll takes column/value pairs and returns the rows matching all of them, so exactly
        // one follow row for this user and circle must exist.
        assertEquals(1, server.store.whereAll("circleFollows", "AccountID", 10234, "ComCirID", 2).size());
        follow.performClick();
        // The second tap unfollows; the button label returning to "关注" is the sign that the
        // response has been applied.
        TestEnv.waitUntil(() -> "关注".contentEquals(follow.getText()));
        assertEquals(0, server.store.whereAll("circleFollows", "AccountID", 10234, "ComCirID", 2).size());

        TextView likes = (TextView) circle.findViewById(R.id.list_item_recreation_zan);
        circle.findViewById(R.id.list_item_recreation_zan_btn).performClick();
        // One like on topic 4 already exists, so the user's like raises the shown count from 1 to
        // 2, matching the two stored rows.
        TestEnv.waitUntil(() -> "2".contentEquals(likes.getText()));
        assertEquals(2, server.store.where("favourables", "CommentInfoID", 4).size());
        circle.findViewById(R.id.list_item_recreation_zan_btn).performClick();
        TestEnv.waitUntil(() -> "1".contentEquals(likes.getText()));
        assertEquals(1, server.store.where("favourables", "CommentInfoID", 4).size());
    }

    /** A topic with its replies, its click counted; unlike, like, a reply (counted) and deleting an own reply are stored. */
    @Test
    public void topicReplyAndLike() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        RecreationDetailAct detail = detail(1);
        // Only the user's own reply carries the "  删除" suffix, so this text appearing means both
        // the topic and the replies have loaded.
        TestEnv.waitUntil(() -> texts(detail).contains("Watching it again tonight.  删除"));
        assertTrue(texts(detail).containsAll(Arrays.asList("# Film Talk", "Who else cried at the end of Harbour Lights?",
                "3条回复", "回复Tester:The music did it.")));
        // Opening the detail increments the topic's ClickCount on the server; the test polls
        // because the count is stored asynchronously.
        TestEnv.waitUntil(() -> topic(server, 1).get("ClickCount").getAsInt() == 121);

        TextView likes = (TextView) detail.findViewById(R.id.list_item_recreation_zan);
        // Topic 1 is already liked by this user, so the first tap unlikes it (0 rows) and the
        // second likes it again.
        detail.findViewById(R.id.list_item_recreation_hui_dian_zan).performClick();
        TestEnv.waitUntil(() -> "0".contentEquals(likes.getText()));
        assertEquals(0, server.store.where("favourables", "CommentInfoID", 1).size());
        detail.findViewById(R.id.list_item_recreation_hui_dian_zan).performClick();
        TestEnv.waitUntil(() -> "1".contentEquals(likes.getText()));
        assertEquals(1, server.store.whereAll("favourables", "CommentInfoID", 1, "AccountID", 10234).size());

        ((EditText) detail.findViewById(R.id.list_item_recreation_hui_edit)).setText("Same ending for me.");
        detail.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
        TestEnv.waitUntil(() -> texts(detail).containsAll(Arrays.asList("Same ending for me.  删除", "4条回复")));
        // The reply is stored under the user's AccountID with ReplyAccountID 10235, and the shown
        // count rises from 3 to 4.
        assertEquals(1, server.store.whereAll("replies", "CommentInfoID", 1, "AccountID", 10234, "ReplyAccountID", 10235,
                "Content", "Same ending for me.").size());

        // withText matches the reply's whole text, including the "  删除" suffix, and returns the
        // clickable view that holds it.
        TextView reply = (TextView) withText(detail.getWindow().getDecorView(), "Same ending for me.  删除");
        Spanned text = (Spanned) reply.getText();
        // The delete action lives in a ClickableSpan inside the reply text, not in a separate
        // view, so the first span's onClick is called directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(reply);
        TestEnv.waitUntil(() -> server.store.where("replies", "Content", "Same ending for me.").isEmpty());
    }

    /** An own topic is deleted through the dialog (the screen closes, result 22 reloads the list); another's is reported. */
    @Test
    public void deleteOwnTopicAndReport() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // Topic 4 belongs to user 10234, so its detail shows the delete button; topic 1 belongs to
        // someone else and shows report instead.
        RecreationDetailAct own = detail(4);
        TestEnv.waitUntil(() -> own.findViewById(R.id.list_item_recreation_delete).isShown());
        own.findViewById(R.id.list_item_recreation_delete).performClick();
        // The confirmation dialog is fetched as the latest dialog shown; its text is checked
        // before confirming, so a different dialog would fail the wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestEnv.waitUntil(() -> TestEnv.texts(dialog.getWindow().getDecorView()).contains("你确定删除该话题?"));
        dialog.findViewById(R.id.dialog_bottom_btn_enter).performClick();
        TestEnv.waitUntil(own::isFinishing);
        assertEquals(22, shadowOf(own).getResultCode());
        // topic() returns null once the row is gone from the store.
        assertNull(topic(server, 4));

        RecreationDetailAct other = detail(1);
        TestEnv.waitUntil(() -> other.findViewById(R.id.list_item_recreation_jubao).isShown());
        other.findViewById(R.id.list_item_recreation_jubao).performClick();
        // The report dialog is confirmed straight away; the report is stored with the user's
        // AccountID and the topic's id as ObjectID.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_btn_enter).performClick();
        TestEnv.waitUntil(() -> server.store.whereAll("reports", "AccountID", 10234, "ObjectID", 1).size() == 1);
    }

    /** "post" in a circle; an empty text is refused; a text with a photo picked from the media store is stored and shows. */
    @Test
    public void postTopicWithImage() throws Exception {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        ContentValues row = new ContentValues(); // a 40x30 photo in the device's media store
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is queried back to learn the file path the media provider gave it in its DATA
        // column.
        Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        file.getParentFile().mkdirs();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

        TopicCircleAct circle = circle(2);
        TestEnv.waitUntil(() -> texts(circle).contains("Street Style"));
        circle.findViewById(R.id.top_bar_action_img).performClick();
        Intent post = shadowOf(circle).peekNextStartedActivity();
        SendTopicAct send = TestEnv.follow(circle);
        assertTrue(texts(send).contains("Street Style"));
        // The service is not started automatically, so the test builds the one SendTopicAct asked
        // to start and starts it (flags 0, start id 1).
        Robolectric.buildService(TopicSendService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1); // as Android starts the service SendTopicAct asks for
        send.findViewById(R.id.top_bar_action).performClick();
        assertEquals("话题内容不能为空", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.act_send_topic_img1).performClick();
        Intent pick = shadowOf(send).peekNextStartedActivity();
        MultiImageSelectorActivity picker = TestEnv.follow(send);
        GridView grid = (GridView) picker.findViewById(R.id.act_multi_image_selector_gv);
        // One grid cell means the media store holds just the photo inserted above.
        TestEnv.waitUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.top_bar_action).performClick();
        // The picker's result code and intent are delivered to SendTopicAct under the original
        // pick request, as Android would do when the picker finishes.
        shadowOf(send).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestEnv.waitUntil(() -> send.findViewById(R.id.act_send_topic_delete_img1).isShown());

        ((EditText) send.findViewById(R.id.act_send_topic_content_edit)).setText("Which coat suits autumn?");
        send.findViewById(R.id.top_bar_action).performClick();
        // The screen finishes right after the tap while the upload continues in the service, so
        // the stored topic is polled for.
        assertTrue(send.isFinishing());
        TestEnv.waitUntil(() -> server.store.find("topics", "Content", "Which coat suits autumn?") != null);
        JsonObject posted = server.store.find("topics", "Content", "Which coat suits autumn?");
        // The image list is filled after the topic row appears, so it needs its own wait.
        TestEnv.waitUntil(() -> posted.getAsJsonArray("ImageList").size() == 1);
        assertEquals("[10234, 2, 40]", Arrays.asList(posted.get("AccountID"), posted.get("ComCirID"),
                posted.getAsJsonArray("ImageList").get(0).getAsJsonObject().get("Width")).toString());
        // A single NewComment1 request shows that the refused empty send made no call.
        assertEquals(1, server.requests("/api/NewComment1").size());

        // Even a cancelled result makes the circle reload, and the new topic then appears in it.
        shadowOf(circle).receiveResult(post, Activity.RESULT_CANCELED, null);
        TestEnv.waitUntil(() -> texts(circle).contains("Which coat suits autumn?"));
    }

    /** A circle as SkipPageManager.toTopicCircleAct opens it. */
    static TopicCircleAct circle(int id) {
        // The circle id travels in the "detail_id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCircleAct.class).putExtra("detail_id", id);
        return Robolectric.buildActivity(TopicCircleAct.class, intent).setup().get();
    }

    /** A topic as a circle's topic row opens it. */
    static RecreationDetailAct detail(int id) {
        // The topic id travels in the "commentsid" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecreationDetailAct.class).putExtra("commentsid", id);
        return Robolectric.buildActivity(RecreationDetailAct.class, intent).setup().get();
    }

    static JsonObject topic(BackendServer server, int id) {
        return server.store.find("topics", "CommentInfoID", id);
    }

    /**
     * Returns the texts of every view under the activity's window, as gathered by TestEnv.texts.
     */
    static List<String> texts(Activity screen) {
        return TestEnv.texts(screen.getWindow().getDecorView());
    }

    /** The shown view with this text, or its nearest clickable parent. */
    static View withText(View view, String text) {
        // A match needs the exact text, compared with contentEquals so spanned text works too, on
        // a view that is currently shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        // Children are searched depth-first in order, so the first shown match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
