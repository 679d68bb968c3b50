/*
 * Robolectric tests for the two commodity detail screens, each run against a BackendServer
 * returned by TestEnv.start. Every test opens a page through open(), which passes the commodity id
 * as the "objectid" extra and blocks until an expected text is rendered. The test then checks the
 * rendered texts, rows in server.store, and the next activity the page starts, as read by next().
 * Some tests log in through TestEnv.login first, since collecting and replying depend on the
 * session.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalnovo.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The 1600dp height lets the long detail layouts place their lower rows, such as comments and
 * series items, so their texts and views can be found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommodityDetailTest {

    /** The commodity page as SkipPageManager opens it (old style for version 0, new for 1), once it shows text shown. */
    static <A extends Activity> A open(Class<A> type, int id, String shown) {
        // setup() drives the activity through create, start and resume; the id goes in the
        // "objectid" extra, the key both commodity pages are opened with here.
        A act = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("objectid", id)).setup().get();
        // Page data arrives asynchronously, so assertions made before this text appears would race
        // the load.
        TestEnv.waitUntil(() -> texts(act).contains(shown));
        return act;
    }

    static List<String> texts(Activity act) {
        return TestEnv.texts(act.getWindow().getDecorView());
    }

    static String next(Activity act) {
        Intent next = shadowOf(act).getNextStartedActivity();
        // getNextStartedActivity consumes the recorded intent, so each call checks the next
        // launch. The id is read from "objectid", else "id", else -1, giving for example
        // ".LoginAct -1" for an intent carrying neither.
        return next.getComponent().getShortClassName() + " " + next.getIntExtra("objectid", next.getIntExtra("id", -1));
    }

    /** Its series, film, actor, comments with replies; the view counted; series item and film open their pages. */
    @Test
    public void oldStyle() {
        BackendServer server = TestEnv.start();
        CommodityDetailAct act = open(CommodityDetailAct.class, 3, "The same one the pilot wears.");
        assertTrue(texts(act).containsAll(Arrays.asList("Pilot Leather Jacket", "City of Kites", "Chen Yu", "Skyline", "RMB1299",
                "Does the jacket run large?", "Tester 回复: It runs true to size.")));
        // The empty-comments placeholder must be absent because the seeded comment was listed.
        assertFalse(texts(act).contains("暂无评论"));
        // ClickCount of commodity 3 must read 71 once the page has opened, showing the visit was
        // reported to the server.
        assertEquals(71, server.store.find("commodities", "CommodityInfoID", 3).get("ClickCount").getAsInt());
        LinearLayout series = (LinearLayout) act.findViewById(R.id.product_approximate);
        assertEquals(2, series.getChildCount());
        series.getChildAt(0).performClick();
        // The first series item opens the new-style page for commodity 2.
        assertEquals(".NewCommodityDetailAct 2", next(act));
        act.findViewById(R.id.act_product_detail_movie_name).performClick();
        assertEquals(".NewMovieDetailAct 2", next(act));
    }

    /** The picture pager, brand block, spec and model images; of three comments two show, and "more". */
    @Test
    public void newStyle() {
        TestEnv.start();
        NewCommodityDetailAct act = open(NewCommodityDetailAct.class, 1, "Perfect for the beach.");
        assertTrue(texts(act).containsAll(Arrays.asList("Linen Summer Dress", "品牌: Seabreeze", "Harbour Lights", "Lin Qiu",
                "Seabreeze makes linen clothes for summers by the sea.", "The colour is lighter than on screen.", "更多评论")));
        // Three comments exist but only two are listed, so the third one's text must not appear.
        assertFalse(texts(act).contains("Arrived in three days."));
        // One pager page for each of the three pictures.
        assertEquals(3, ((ViewPager) act.findViewById(R.id.act_new_commodity_banner_vp)).getAdapter().getCount());
        // Two spec images and one model image, each a child view of its row.
        assertEquals(2, ((LinearLayout) act.findViewById(R.id.act_new_commodity_screenshort_ll)).getChildCount());
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.act_new_commodity_gushi_screenshort_ll)).getChildCount());
    }

    /** Buy -> the confirm dialog -> BuyProductAct loads the commodity's LinkPath. */
    @Test
    public void buy() {
        TestEnv.start();
        CommodityDetailAct act = open(CommodityDetailAct.class, 3, "Pilot Leather Jacket");
        act.findViewById(R.id.act_product_detail_buy).performClick();
        // The purchase page is followed only after the confirm button of the most recently shown
        // dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_btn_enter).performClick();
        BuyProductAct buy = TestEnv.follow(act);
        // Robolectric's WebView shadow records the last URL passed to it, which must be the
        // commodity's link.
        assertEquals("http://shop.example/item/3.html", shadowOf((WebView) buy.findViewById(R.id.act_product_detail_wv)).getLastLoadedUrl());
        assertTrue(texts(buy).contains("Pilot Leather Jacket"));
    }

    /** Logged out, collect asks to log in; collect and un-collect are stored, and shown when the page opens again. */
    @Test
    public void collect() {
        BackendServer server = TestEnv.start();
        CommodityDetailAct act = open(CommodityDetailAct.class, 3, "Pilot Leather Jacket");
        View collect = act.findViewById(R.id.act_product_detail_collect);
        collect.performClick();
        // Logged out, the tap opens LoginAct with no id extra, hence -1.
        assertEquals(".LoginAct -1", next(act));
        TestEnv.login(server, "10234");
        collect.performClick();
        TestEnv.waitUntil(collect::isSelected);
        // Column and value pairs that identify this account's collection of commodity 3.
        Object[] row = {"AccountID", 10234, "CollectType", 1, "ObjectID", 3};
        assertEquals(1, server.store.whereAll("collections", row).size());
        // A second instance of the page, opened afresh, must show the collected state it reads
        // back from the server.
        View again = open(CommodityDetailAct.class, 3, "Pilot Leather Jacket").findViewById(R.id.act_product_detail_collect);
        TestEnv.waitUntil(again::isSelected);
        again.performClick();
        TestEnv.waitUntil(() -> !again.isSelected());
        // Un-collecting removes the stored row rather than leaving a flagged one.
        assertTrue(server.store.whereAll("collections", row).isEmpty());
    }

    /** A reply to a comment (logged in) is stored and shows under it. */
    @Test
    public void inlineReply() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        CommodityDetailAct act = open(CommodityDetailAct.class, 3, "Does the jacket run large?");
        act.findViewById(R.id.list_item_recreation_first_comment_hui).performClick();
        EditText edit = (EditText) act.findViewById(R.id.list_item_recreation_hui_edit);
        // The hint names the author of the comment being replied to.
        assertEquals("回复 Viewer:", edit.getHint().toString());
        edit.setText("Thanks!");
        act.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
        TestEnv.waitUntil(() -> texts(act).contains("Tester 回复: Thanks!"));
        // The stored reply points at comment 11, the one owning the first reply button in the view
        // tree.
        assertEquals(11, server.store.find("replies", "Content", "Thanks!").get("CommentInfoID").getAsInt());
    }
}
