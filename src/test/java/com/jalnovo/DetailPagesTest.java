/*
 * Robolectric tests for the movie and actor detail pages, their comment lists and replies, the
 * photo viewer and the watch link, plus helpers that DetailPages2016Test imports. open() passes
 * the id as the "id" extra, waits for the page's ViewPager to get an adapter, switches to its
 * second tab and waits for an expected text. The tests then locate views by their text with find()
 * and tap(), check the intent a tap started with opened(), and post replies with reply(). Replies
 * and collected state are checked against server.store and the recorded requests of the
 * BackendServer returned by TestEnv.start.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovo.server.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Movie and actor pages, their comments, the photo viewer and the watch link (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DetailPagesTest {

    /** A movie opened as SkipPageManager.toMovieAct opens it; its actors and commodities open their screens. */
    @Test
    public void movieDetail() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity movie = open(NewMovieDetailAct.class, 1, "The harbour cafe looks so cosy.");
        View root = movie.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(root).containsAll(Arrays.asList("Harbour Lights", "类型:  Drama", "48人喜欢",
                "Linen Summer Dress", "RMB399", "EUR59", "电影图片(3)", "Lin Qiu", "Zhou Ming", "City of Kites", "Night Market",
                "The pier scenes are beautiful.", "Viewer 回复: Where is that pier?", "更多评论")));
        // Movie 1 is already collected by the logged-in account, so the collect icon starts
        // selected.
        assertTrue(movie.findViewById(R.id.top_bar_action_img_2).isSelected()); // collected in the seed
        tap(root, "Zhou Ming");
        // Tapping an actor's name opens the actor page with that actor's id, 2 for Zhou Ming.
        assertEquals(2, opened(movie, NewActorDetailAct.class).getIntExtra("id", 0));
        tap(root, "EUR59");
        // Tapping a price opens the commodity that carries it, commodity 2 for the EUR59 one.
        assertEquals(2, opened(movie, NewCommodityDetailAct.class).getIntExtra("objectid", 0));
    }

    /** "see video", confirmed, loads the movie's link. */
    @Test
    public void watchFilm() {
        TestEnv.start();
        Activity movie = open(NewMovieDetailAct.class, 1, "观看视频");
        movie.findViewById(R.id.act_movie_detail_see_video_btn).performClick();
        // The video page is followed only after the confirm button of the latest dialog is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_btn_enter).performClick();
        BuyProductAct buy = TestEnv.follow(movie);
        // The movie's link must be the last URL loaded into the WebView of BuyProductAct.
        assertEquals("http://video.example/movie/1.html", shadowOf((WebView) buy.findViewById(R.id.act_product_detail_wv)).getLastLoadedUrl());
        assertTrue(TestEnv.texts(buy.getWindow().getDecorView()).contains("Harbour Lights"));
    }

    /** An actor's page; a movie of the actor opens its page. */
    @Test
    public void actorDetail() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity actor = open(NewActorDetailAct.class, 1, "Lin Qiu is wonderful in every role.");
        View root = actor.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(root).containsAll(Arrays.asList("Lin Qiu", "生日:  1988年06月27日", "出生地:  Shanghai",
                "70人喜欢", "Linen Summer Dress", "RMB159", "演员图片(2)", "Harbour Lights", "Night Market", "Zhou Ming", "Ho Wing")));
        // Actor 1 is not collected by this account, so the icon starts unselected.
        assertFalse(actor.findViewById(R.id.top_bar_action_img_2).isSelected());
        tap(root, "Night Market");
        assertEquals(3, opened(actor, NewMovieDetailAct.class).getIntExtra("id", 0));
        // turned while the second tab shows: the page loads again and its tabs still switch
        ActivityController<NewActorDetailAct> turned = Robolectric.buildActivity(NewActorDetailAct.class, actor.getIntent()).setup();
        // The tabs can only be switched once the pager has an adapter, which is not set at once.
        TestEnv.waitUntil(() -> ((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter() != null);
        ((ViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(1);
        // recreate() destroys and rebuilds the activity as a configuration change would, while the
        // second tab is current.
        turned.recreate();
        // The rebuilt page loads again, so the new pager's adapter is awaited before switching
        // back to the first tab.
        TestEnv.waitUntil(() -> ((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter() != null);
        ((ViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(0);
        TestEnv.waitUntil(() -> TestEnv.texts(turned.get().getWindow().getDecorView()).contains("Linen Summer Dress"));
    }

    /** "more comments" lists the movie's comments; a reply is stored and shown. */
    @Test
    public void allComments() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity movie = open(NewMovieDetailAct.class, 1, "更多评论");
        // The "more comments" text is tapped through its nearest clickable ancestor.
        tap(movie.getWindow().getDecorView(), "更多评论");
        CommentsListAct list = TestEnv.follow(movie);
        View root = list.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(root).contains("Watched it twice."));
        reply(list, root, "The harbour cafe looks so cosy.", "Right by the lighthouse.");
        TestEnv.waitUntil(() -> TestEnv.texts(root).contains("Tester 回复: Right by the lighthouse."));
        // The stored reply is attached to comment 8, the comment whose text was used to find the
        // reply button.
        assertEquals(8, server.store.find("replies", "Content", "Right by the lighthouse.").get("CommentInfoID").getAsInt());
    }

    /** A reply on a movie or actor page asks for log-in first; logged in, it is stored and shown. */
    @Test
    public void inlineReply() {
        BackendServer server = TestEnv.start();
        Activity movie = open(NewMovieDetailAct.class, 1, "The harbour cafe looks so cosy.");
        View root = movie.getWindow().getDecorView();
        // Logged out, the reply attempt opens LoginAct instead of sending.
        reply(movie, root, "The harbour cafe looks so cosy.", "So cosy.");
        opened(movie, LoginAct.class);
        TestEnv.login(server, "10234");
        reply(movie, root, "The harbour cafe looks so cosy.", "So cosy.");
        TestEnv.waitUntil(() -> TestEnv.texts(root).contains("Tester 回复: So cosy."));
        Activity actor = open(NewActorDetailAct.class, 1, "Lin Qiu is wonderful in every role.");
        reply(actor, actor.getWindow().getDecorView(), "Lin Qiu is wonderful in every role.", "She is.");
        TestEnv.waitUntil(() -> TestEnv.texts(actor.getWindow().getDecorView()).contains("Tester 回复: She is."));
        // Replies land on comment 8 for the movie and comment 10 for the actor.
        assertEquals(8, server.store.find("replies", "Content", "So cosy.").get("CommentInfoID").getAsInt());
        assertEquals(10, server.store.find("replies", "Content", "She is.").get("CommentInfoID").getAsInt());
        // Only the two logged-in replies reached /api/ReplyComment, so the logged-out attempt sent
        // nothing.
        assertEquals(2, server.requests("/api/ReplyComment").size()); // none while logged out
    }

    /** A still, or a comment's image, opens the photo viewer at the tapped image. */
    @Test
    public void photosFullScreen() {
        TestEnv.start();
        Activity movie = open(NewMovieDetailAct.class, 1, "更多评论");
        ((RecyclerView) movie.findViewById(R.id.act_movie_detail_imgs__rv)).getChildAt(1).performClick();
        // The second still, index 1, opens the viewer labelled 2 of 3.
        assertViewer("2 / 3");
        tap(movie.getWindow().getDecorView(), "更多评论");
        CommentsListAct list = TestEnv.follow(movie);
        View root = list.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(root).contains("The harbour cafe looks so cosy."));
        ((ViewGroup) ((View) find(root, "The harbour cafe looks so cosy.").getParent()).findViewById(R.id.list_item_recreation_imgs))
                .getChildAt(1).performClick();
        // The comment's second image opens the viewer labelled 2 of 2.
        assertViewer("2 / 2");
    }

    /**
     * Checks that the latest dialog is showing with a label such as "2 / 3", and that its pager
     * reaches item 1, the second image, which is the image both callers tap.
     */
    static void assertViewer(String label) {
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(label, ((TextView) viewer.findViewById(R.id.dig_photo_view_tv)).getText().toString());
        TestEnv.waitUntil(() -> ((ViewPager) viewer.findViewById(R.id.dig_photo_view_pager)).getCurrentItem() == 1);
    }

    /**
     * Uses the "id" extra, unlike CommodityDetailTest.open, which uses "objectid".
     */
    static <A extends Activity> A open(Class<A> type, int id, String shown) {
        Intent intent = new Intent(RuntimeEnvironment.application, type).putExtra("id", id);
        A act = Robolectric.buildActivity(type, intent).setup().get();
        // The pager and its adapter appear asynchronously, and switching tabs before that would
        // fail, so both are checked.
        TestEnv.waitUntil(() -> act.findViewById(R.id.pager) != null && ((ViewPager) act.findViewById(R.id.pager)).getAdapter() != null);
        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(1);
        // The second tab has just been made current; the expected text is looked for only after
        // that switch.
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains(shown));
        return act;
    }

    /** Taps the view that shows text, or its nearest parent that listens for taps. */
    static void tap(View root, String text) {
        // The text must be on screen exactly as given, since find() returns null for no match.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Climbing parents reaches the row that handles the tap when the text view itself has no
        // listener, such as a price inside a clickable item.
        v.performClick();
    }

    /** Taps "reply" on the comment showing content, writes text and sends it. */
    static void reply(Activity act, View root, String content, String text) {
        ((View) find(root, content).getParent()).findViewById(R.id.list_item_recreation_first_comment_hui).performClick();
        ((EditText) act.findViewById(R.id.list_item_recreation_hui_edit)).setText(text);
        // The reply button is taken from the parent of the comment's text view, but the edit box
        // and send button come from the whole activity, so the first ones in the view tree are
        // used.
        act.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
    }

    /**
     * Depth-first search in child order for a TextView whose full text equals text; the first
     * match wins, and null means there is none in the tree.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Consumes the next recorded launch from the activity, asserts its full class name and returns
     * the intent so callers can check extras.
     */
    static Intent opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
