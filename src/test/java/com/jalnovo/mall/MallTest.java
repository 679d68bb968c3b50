/*
 * Exercises the mall screens against the fake backend from TestEnv.start, finding views by their
 * visible text. Each test opens a screen with open(), waits with TestEnv.waitUntil until server
 * data is on screen, then taps by text. It then checks the started intent, the recorded requests,
 * or the rows in server.store. tap() depends on find(), a depth-first search over visible views
 * that returns the first TextView whose whole text matches. Because of that, tests that tap by
 * label rely on which matching view comes first in the view tree.
 */
package com.jalnovo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovo.NewCommodityDetailAct;
import com.jalnovo.NewMovieDetailAct;
import com.jalnovo.NewerContentTest;
import com.jalnovo.R;
import com.jalnovo.TestEnv;
import com.jalnovo.activity.ExpertUserListAct;
import com.jalnovo.activity.HotCommodityAct;
import com.jalnovo.activity.NewSharePageAct;
import com.jalnovo.activity.WebBrowserAct;
import com.jalnovo.activity.brand.BrandAct;
import com.jalnovo.activity.brand.BrandDetailAct;
import com.jalnovo.activity.brand.BrandMoreListAct;
import com.jalnovo.activity.recommond.RecommentListAct;
import com.jalnovo.activity.search.SearchResultDetailAct;
import com.jalnovo.server.BackendServer;
import com.jalnovo.server.Store;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mall of the newer screens: brands, hot commodities, editor's picks, popular users, mall search. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /** Brands tab, all brands by letter, a brand's page with its commodities; a commodity opens its page. */
    @Test
    public void brandsLeadToABrandAndItsCommodities() {
        BackendServer server = TestEnv.start();
        BrandAct act = open(BrandAct.class, new Intent());
        // All three texts must be on screen together because the brand list arrives
        // asynchronously; texts only sees laid-out, visible views.
        TestEnv.waitUntil(() -> texts(act).containsAll(Arrays.asList("Kiln House", "Seabreeze", "1件商品")));
        tap(act, "Skyline");
        // Tapping a brand starts its page with the brand id as the int extra "keyID"; Skyline is
        // id 3 in the fixture.
        assertEquals(3, shadowOf(act).getNextStartedActivity().getIntExtra("keyID", 0));

        // The new brand is inserted before the all-brands list is opened, so its name, which
        // starts with a lowercase m, is part of the loaded data the header grouping is checked on.
        server.store.insert("brands", "BrandConfigInfoID", Store.obj("Name", "mill Yard"));
        tap(act, "全部品牌");
        // TestEnv.follow takes the activity that the tap started and returns it as the expected
        // type.
        BrandMoreListAct more = TestEnv.follow(act);
        TestEnv.waitUntil(() -> texts(more).containsAll(Arrays.asList("Kiln House", "Little Wing", "Moon Bay Kitchen")));
        RecyclerView list = (RecyclerView) more.findViewById(R.id.recyclerview);
        List<Long> letters = new ArrayList<>(); // one header per letter: "mill Yard" among the other M's
        // The cast assumes the adapter implements StickyRecyclerHeadersAdapter; otherwise the loop
        // fails with a ClassCastException. getHeaderId gives the header key for each position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) letters.add(((StickyRecyclerHeadersAdapter<?>) list.getAdapter()).getHeaderId(i));
        // Comparing with a sorted copy requires the header ids to be non-decreasing. For example,
        // [1, 1, 2, 2] passes but [1, 2, 1] fails, so all brands of one letter, including "mill
        // Yard", must form a single block.
        assertEquals(letters.stream().sorted().collect(Collectors.toList()), letters);
        // Only laid-out rows are visible to texts, so the list is scrolled before waiting for a
        // brand further down.
        list.scrollToPosition(8);
        TestEnv.waitUntil(() -> texts(more).contains("Snowpeak Lodge"));
        tap(more, "Seabreeze");
        BrandDetailAct detail = TestEnv.follow(more);
        TestEnv.waitUntil(() -> texts(detail).containsAll(Arrays.asList("Seabreeze", "Linen Summer Dress", "1")));
        assertTrue(texts(detail).contains("Seabreeze makes linen clothes for summers by the sea."));
        tap(detail, "Linen Summer Dress");
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewCommodityDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("objectid", 0));
    }

    /** Hot commodities: the most clicked first; the price tab sorts by price, a second tap the other way; newest. */
    @Test
    public void hotCommoditiesSortByTab() {
        BackendServer server = TestEnv.start();
        HotCommodityAct act = open(HotCommodityAct.class, new Intent());
        TestEnv.waitUntil(() -> texts(act).contains("Linen Summer Dress"));
        // firstName reads the second child of the list, because the first child is the header.
        assertEquals("Linen Summer Dress", firstName(act));

        // The same price button is tapped twice. The first tap sends TypeID 3 and the second sends
        // TypeID 4, so the button toggles the sort direction.
        act.findViewById(R.id.act_hot_commondity_rb3).performClick(); // price: cheapest first
        TestEnv.waitUntil(() -> "Night Market Noodles".equals(firstName(act)));
        // last() takes the most recent call, so earlier requests made while the screen loaded
        // don't affect the check.
        assertEquals("3", last(server.requests("/api/AppShopping/GetHotCommList")).param("TypeID"));
        act.findViewById(R.id.act_hot_commondity_rb3).performClick(); // again: dearest first
        TestEnv.waitUntil(() -> "Vintage Road Bicycle".equals(firstName(act)));
        assertEquals("4", last(server.requests("/api/AppShopping/GetHotCommList")).param("TypeID"));
        act.findViewById(R.id.act_hot_commondity_rb1).performClick(); // newest
        TestEnv.waitUntil(() -> "Linen Summer Dress".equals(firstName(act)));
        assertEquals("2", last(server.requests("/api/AppShopping/GetHotCommList")).param("TypeID"));
    }

    /** Editor's picks with their commodities; a commodity opens its page, the pick its web page: its counts, like and share. */
    @Test
    public void editorsPicksShowTheirCommodities() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        RecommentListAct act = open(RecommentListAct.class, new Intent());
        // The texts come from the server asynchronously, so the wait covers the pick's title, its
        // count and a commodity with its price.
        TestEnv.waitUntil(() -> texts(act).containsAll(Arrays.asList("Summer by the Sea", "3", "Silk Scarf", "EUR59")));
        tap(act, "Silk Scarf");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(NewCommodityDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("objectid", 0));
        tap(act, "Summer by the Sea");
        next = shadowOf(act).getNextStartedActivity();
        assertEquals(WebBrowserAct.class.getName(), next.getComponent().getClassName());
        // The pick opens a generic web browser screen identified by the pair typeID 7 and detailID
        // 1.
        assertEquals(7, next.getIntExtra("typeID", 0));
        assertEquals(1, next.getIntExtra("detailID", 0));

        // The web page is opened with a like count of 9. One like therefore shows 10, and a second
        // click undoes it back to 9.
        WebBrowserAct web = NewerContentTest.webPage(next, "9");
        TextView likes = (TextView) web.findViewById(R.id.detail_collection_count);
        web.findViewById(R.id.detail_bottom_like).performClick();
        TestEnv.waitUntil(() -> "10".equals(likes.getText().toString()));
        // whereAll matches all three column/value pairs. Exactly one row shows the like was stored
        // once, under collect type 7, the same typeID the page was opened with.
        assertEquals(1, server.store.whereAll("collections", "AccountID", 10234, "CollectType", 7, "ObjectID", 1).size());
        web.findViewById(R.id.detail_bottom_like).performClick();
        TestEnv.waitUntil(() -> "9".equals(likes.getText().toString()));
        assertTrue(server.store.whereAll("collections", "AccountID", 10234, "CollectType", 7, "ObjectID", 1).isEmpty());
        web.findViewById(R.id.detail_bottom_share).performClick();
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(NewSharePageAct.class.getName(), share.getComponent().getClassName());
        assertEquals("【悦看】Summer by the Sea", share.getStringExtra("k_share_title"));
    }

    /** Popular users by followers with the user's own place; follow and unfollow are stored. */
    @Test
    public void popularUsersFollowAndUnfollow() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<ExpertUserListAct> screen = Robolectric.buildActivity(ExpertUserListAct.class).setup();
        ExpertUserListAct act = screen.get();
        TestEnv.waitUntil(() -> texts(act).contains("Fan"));
        List<String> texts = texts(act);
        // The user's own place is read as the text right after the label "我的排名 ", including its
        // trailing space, so the label must match exactly.
        assertEquals("1", texts.get(texts.indexOf("我的排名 ") + 1)); // the user's own place
        // The eleven texts starting one before "Tester" form three rows of rank, name and follower
        // count. Tester's own row has no button, and the other two each end in a follow label
        // ("已关注" for Viewer, "关注" for Fan).
        assertEquals(Arrays.asList("1", "Tester", "1", "2", "Viewer", "1", "已关注", "3", "Fan", "0", "关注"),
                texts.subList(texts.indexOf("Tester") - 1, texts.indexOf("Tester") + 10));

        // find() matches whole texts, so "关注" hits only Fan's button and not Viewer's "已关注".
        tap(act, "关注");
        // Once no view reads "关注", Fan's button has changed and the follow of account 10236 can be
        // checked in the store.
        TestEnv.waitUntil(() -> !texts(act).contains("关注"));
        assertEquals(1, server.store.whereAll("userFollows", "AccountID", 10234, "AttentedAccountID", 10236).size());
        // After unfollowing Viewer (10235), its button reads "关注", which ends the wait below.
        tap(act, "已关注"); // Viewer's
        TestEnv.waitUntil(() -> texts(act).contains("关注"));
        assertTrue(server.store.whereAll("userFollows", "AccountID", 10234, "AttentedAccountID", 10235).isEmpty());
        // The row view is fetched before destroy; after destroy it must no longer be registered as
        // a subscriber on the default EventBus.
        View row = act.findViewById(R.id.list_item_expert_user_item_eulit);
        screen.destroy(); // a closed list leaves the event bus
        assertFalse(EventBus.getDefault().isRegistered(row));
    }

    /** Mall search results of one kind for a keyword: brands, commodities and films, each opening its page. */
    @Test
    public void searchResultsByKind() {
        TestEnv.start();
        // Kind 8 returns brands for the key "s". Later calls use kind 16 for commodities and kind
        // 1 for films, and each result kind starts its page with a different extra.
        SearchResultDetailAct brands = open(SearchResultDetailAct.class, search("s", 8));
        TestEnv.waitUntil(() -> texts(brands).contains("Seabreeze"));
        assertTrue(texts(brands).containsAll(Arrays.asList("相关品牌", "6", "Kiln House", "1件商品")));
        tap(brands, "Maison Fil");
        assertEquals(2, shadowOf(brands).getNextStartedActivity().getIntExtra("keyID", 0));

        // The upper-case key "SILK" must still find "Silk Scarf".
        SearchResultDetailAct commodities = open(SearchResultDetailAct.class, search("SILK", 16));
        TestEnv.waitUntil(() -> texts(commodities).contains("Silk Scarf"));
        tap(commodities, "Silk Scarf");
        assertEquals(2, shadowOf(commodities).getNextStartedActivity().getIntExtra("objectid", 0));

        SearchResultDetailAct films = open(SearchResultDetailAct.class, search("kites", 1));
        TestEnv.waitUntil(() -> texts(films).contains("City of Kites"));
        tap(films, "City of Kites");
        Intent next = shadowOf(films).getNextStartedActivity();
        assertEquals(NewMovieDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
    }

    /**
     * Builds the extras the search result screen reads: "k" holds the keyword and "kt" holds the
     * result kind.
     */
    private static Intent search(String key, int kind) {
        return new Intent().putExtra("k", key).putExtra("kt", kind);
    }

    /**
     * Sets the component on the passed intent, changing it in place, and runs the activity through
     * create, start and resume with setup().
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> texts(Activity act) {
        return TestEnv.texts(act.getWindow().getDecorView());
    }

    /**
     * Throws IndexOutOfBoundsException when no request has been recorded, so callers use it only
     * after a wait that implies a request.
     */
    private static BackendServer.Request last(List<BackendServer.Request> requests) {
        return requests.get(requests.size() - 1);
    }

    /** The first commodity of the hot list (after its header). */
    private static String firstName(HotCommodityAct act) {
        // getChildAt counts laid-out views, not adapter positions. It returns null when fewer than
        // two rows are laid out, which keeps a waitUntil polling instead of failing.
        View cell = ((RecyclerView) act.findViewById(R.id.common__recycler_view)).getChildAt(1);
        return cell == null ? null : ((TextView) cell.findViewById(R.id.list_item_commodity_name)).getText().toString();
    }

    /** Clicks the view showing text, or the nearest clickable parent. */
    private static void tap(Activity act, String text) {
        // If no visible view shows the text, find returns null and the loop throws a
        // NullPointerException.
        View view = find(act.getWindow().getDecorView(), text);
        // Climbs from the matching TextView to the first clickable ancestor, because rows often
        // handle clicks on a parent layout.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so text inside GONE or INVISIBLE views is never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text and is case-sensitive.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order, so the first match in depth-first order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
