/*
 * Robolectric tests of the two special screens: the native one with floors and a grid, and the
 * WebView one whose page load the test drives by hand. Both wait with TestEnv.waitUntil and read
 * texts and the next started screen through CommodityDetailTest helpers. They also check the
 * BackendServer's records for the counted view and the stored reply.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import com.jalnovo.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tall screen qualifier lets lists lay out more rows, so that their texts exist as views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SpecialDetailTest {

    /** A native special (style 2, as SkipPageManager opens it): its floors, the view counted; a floor item opens its commodity. */
    @Test
    public void nativeSpecial() {
        BackendServer server = TestEnv.start();
        // The special id is passed as a string extra, with its image URL alongside.
        SpecialDetailAct act = Robolectric.buildActivity(SpecialDetailAct.class, new Intent(RuntimeEnvironment.getApplication(),
                SpecialDetailAct.class).putExtra("special_detail_id", "1").putExtra("special_detail_img", "http://img.example/special/1.jpg")).setup().get();
        TestEnv.waitUntil(() -> CommodityDetailTest.texts(act).contains("A scarf for the sea wind."));
        assertTrue(CommodityDetailTest.texts(act).containsAll(Arrays.asList("Summer by the Sea", "The linen dress of the pier scenes.", "See you by the sea.")));
        // The view counts once the server's ClickCount for special 1 reaches 231.
        TestEnv.waitUntil(() -> server.store.find("specials", "SpecialInfoID", 1).get("ClickCount").getAsInt() == 231);
        GridView grid = (GridView) act.findViewById(R.id.list_item_special_deatail_gv);
        // Clicking the grid's first child at position 0 must open commodity 1, reported as short
        // class name and id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(".NewCommodityDetailAct 1", CommodityDetailTest.next(act));
    }

    /** A web special: its page from the stand-in, its comments and share info; a reply is stored and shows; a link opens its object. */
    @Test
    public void webSpecial() throws Exception {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10235");
        SpecialDetailByWebViewAct act = Robolectric.buildActivity(SpecialDetailByWebViewAct.class, new Intent(RuntimeEnvironment.getApplication(),
                SpecialDetailByWebViewAct.class).putExtra("special_wv_id", "2")).setup().get();
        // the WebView's part: it fetches the page and tells its client of the start and end
        WebView web = (WebView) act.findViewById(R.id.act_special_detail_by_webview);
        ShadowWebView shadow = org.robolectric.Shadows.shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // The shadow runs no page, so the client hears of start and finish by hand, and the page
        // is fetched separately to find its links.
        client.onPageStarted(web, shadow.getLastLoadedUrl(), null);
        // The "\\A" delimiter makes the Scanner return the whole stream as one token.
        String html = new Scanner(new URL(shadow.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        client.onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(html.contains("<h1>Street Style of City of Kites</h1>"));
        TestEnv.waitUntil(() -> CommodityDetailTest.texts(act).contains("Love these kite festival looks."));
        TestEnv.waitUntil(() -> act.findViewById(R.id.top_bar_action_img).getVisibility() == View.VISIBLE); // share info loaded

        act.findViewById(R.id.list_item_recreation_first_comment_hui).performClick();
        ((EditText) act.findViewById(R.id.list_item_recreation_hui_edit)).setText("Me too");
        act.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
        TestEnv.waitUntil(() -> CommodityDetailTest.texts(act).contains("Viewer 回复: Me too"));
        // The reply goes under comment 14, the first one shown, and the logged-in account 10235
        // appears as "Viewer".
        assertEquals(14, server.store.find("replies", "Content", "Me too").get("CommentInfoID").getAsInt());

        Matcher link = Pattern.compile("href=\"(movieseek://openobject\\?type=1[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // The page's first type=1 link is handed to shouldOverrideUrlLoading as a tap on it would
        // be, and must open CommodityDetailAct for object 3.
        client.shouldOverrideUrlLoading(web, link.group(1));
        assertEquals(".CommodityDetailAct 3", CommodityDetailTest.next(act));
    }
}
