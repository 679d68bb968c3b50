package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.andexert.library.RippleView;
import com.jalnovo.fragment.mainpage.FragmentFactory;
import com.jalnovo.fragment.mainpage.NewHomePageContentFrag;
import com.jalnovo.server.BackendServer;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.jazzyvp.JazzyViewPager;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four tabs of NewMainAct, filled from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static NewMainAct main() {
        return Robolectric.buildActivity(NewMainAct.class, new Intent()).setup().get();
    }

    private static View tab(NewMainAct main, int rb, int index) {
        ((RadioButton) main.findViewById(rb)).setChecked(true);
        return FragmentFactory.createFragment(index).getView();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Featured movies with their commodities, ad carousel, two newest specials; banner taps; the waterfall. */
    @Test
    public void homeFeed() {
        BackendServer server = TestEnv.start();
        NewMainAct main = main();
        ViewPager covers = (ViewPager) main.findViewById(R.id.frag_lase_new_jazzy_vp);
        ViewGroup carouselPoints = (ViewGroup) main.findViewById(R.id.ll_point);
        TestEnv.waitUntil(() -> covers.getAdapter() != null && carouselPoints.getChildCount() > 0
                && TestEnv.texts(main.findViewById(R.id.special_list_item_rl_2)).size() == 2);
        assertEquals(server.store.where("banners", "Position", 1).size(), covers.getAdapter().getCount());
        assertEquals(5, carouselPoints.getChildCount()); // the app asks for 5 of the 6 ads
        // the commodities seen in the first featured movie (banner Sort 1: movie 2), and the specials 1 and 2
        RecyclerView items = (RecyclerView) main.findViewById(R.id.frag_last_new_rv);
        assertEquals(server.store.where("commodities", "ProductionInfoID", 2).size(), items.getAdapter().getItemCount());
        List<String> shown = TestEnv.texts(main.findViewById(R.id.frag_last_new_scroll_view));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("EUR59", "230", "31", "180", "12")));
        covers.setCurrentItem(1); // movie 3 and its commodities
        assertEquals(server.store.where("commodities", "ProductionInfoID", 3).size(), items.getAdapter().getItemCount());
        covers.setCurrentItem(0);

        // a tap on the carousel: the first ad (banner 4: commodity 2, page style 1) is counted and opened
        tap(main.findViewById(R.id.frag_new_last_new_roll_vp));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCommodityDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("objectid", -1));
        TestEnv.waitUntil(() -> server.store.find("banners", "BannerID", 4).get("ClickCount").getAsInt() == 1);

        // a tap on the first featured movie (banner 1: movie 2) is counted too and opens the movie
        ((View) ((JazzyViewPager) covers).getmObjs().get(0)).findViewById(R.id.lll_image).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMovieDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("id", -1));
        TestEnv.waitUntil(() -> server.store.find("banners", "BannerID", 1).get("ClickCount").getAsInt() == 1);

        // the second page of the vertical pager: the commodity waterfall, newest first; its first load fails
        // (backend out of reach), and the reload asks for page 1 once
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        ((VerticalViewPager) main.findViewById(R.id.frag_new_home_page_vvp)).setCurrentItem(1);
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.subject_grid_view);
        DataLoadingWaiter waiter = (DataLoadingWaiter) ((View) grid.getParent()).findViewById(R.id.data_loading_wait);
        try {
            TestEnv.waitUntil(() -> waiter.getCurrentState() == DataLoadingWaiter.STATE_FAILED);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        TestEnv.tapRipple((RippleView) waiter.findViewById(R.id.widget_data_loading_state_ripple_view));
        TestEnv.waitUntil(() -> grid.getAdapter().getCount() > 1);
        assertEquals(server.store.table("commodities").size() + 1, grid.getAdapter().getCount()); // one page, the footer
        assertEquals(1, server.requests("/api/GetFirstCommodityInfoList").stream().filter(r -> "1".equals(r.param("PageIndex"))).count());
        assertTrue(TestEnv.texts(grid).contains("Linen Summer Dress"));
        ((NewHomePageContentFrag) FragmentFactory.createFragment(FragmentFactory.FRAGMENT_HOMEPAGE)).onRefresh(); // pull to refresh
        TestEnv.waitUntil(() -> grid.getAdapter().getCount() > 1);
        assertEquals(server.store.table("commodities").size() + 1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCommodityDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("objectid", -1));
    }

    /** Hot movies and hot actors, most viewed first; a tap opens the detail. */
    @Test
    public void catalogue() {
        TestEnv.start();
        NewMainAct main = main();
        View tab = tab(main, R.id.main_rb_catalogue, FragmentFactory.FRAGMENT_CATALOGUE);
        ViewGroup movies = (ViewGroup) tab.findViewById(R.id.frag_catalogue_movie_rhs);
        ViewGroup actors = (ViewGroup) tab.findViewById(R.id.frag_catalogue_actors_rhs);
        TestEnv.waitUntil(() -> movies.getChildCount() > 0 && actors.getChildCount() > 0);
        assertEquals("Harbour Lights", TestEnv.texts(movies).get(0));
        assertEquals(5, movies.getChildCount());
        assertEquals("[Lin Qiu, Zhou Ming, Chen Yu, Ho Wing]", TestEnv.texts(actors).toString());

        movies.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMovieDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("id", -1));
        actors.getChildAt(1).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewActorDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("id", -1));
    }

    /** The catalogue's error path: with the backend out of reach the hot movies offer a reload, which fills them once it answers. */
    @Test
    public void catalogueReloadsAfterANetworkError() {
        TestEnv.start();
        NewMainAct main = main();
        TestEnv.waitUntil(() -> true); // the home tab's requests answered
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the requests fail
        View tab = tab(main, R.id.main_rb_catalogue, FragmentFactory.FRAGMENT_CATALOGUE);
        View reload = tab.findViewById(R.id.frag_catalogue_movie_load_err);
        try {
            TestEnv.waitUntil(reload::isShown);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        reload.performClick();
        ViewGroup movies = (ViewGroup) tab.findViewById(R.id.frag_catalogue_movie_rhs);
        TestEnv.waitUntil(() -> movies.getChildCount() > 0);
        assertEquals("Harbour Lights", TestEnv.texts(movies).get(0));
        assertEquals(View.GONE, reload.getVisibility());
    }

    /** Tab 2 lists the specials; tab 3 shows the top circles and the topic feed. */
    @Test
    public void specialsAndEntertainment() {
        BackendServer server = TestEnv.start();
        while (server.store.table("specials").size() < 12) { // a page of 10, then 2 more when scrolled to the end
            server.store.insert("specials", "SpecialInfoID", server.store.table("specials").get(3).deepCopy());
        }
        NewMainAct main = main();
        RecyclerView specials = (RecyclerView) tab(main, R.id.main_rb_special, FragmentFactory.FRAGMENT_SPECIAL).findViewById(R.id.frag_special_rv);
        TestEnv.waitUntil(() -> specials.getAdapter().getItemCount() > 0);
        assertEquals(10, specials.getAdapter().getItemCount());
        assertTrue(TestEnv.texts(specials).containsAll(Arrays.asList("230", "180"))); // the newest two fill the screen
        specials.scrollBy(0, 100000);
        TestEnv.waitUntil(() -> specials.getAdapter().getItemCount() == 12);

        View tab = tab(main, R.id.main_rb_entertainment, FragmentFactory.FRAGMENT_ENTERTAINMENT);
        RecyclerView circles = (RecyclerView) tab.findViewById(R.id.list_item_recreation_top_rv);
        RecyclerView topics = (RecyclerView) tab.findViewById(R.id.frag_recreation_recycler);
        TestEnv.waitUntil(() -> circles.getAdapter() != null && topics.getAdapter() != null);
        assertEquals(server.store.where("circles", "IsTop", 1).size() + 1, circles.getAdapter().getItemCount()); // and "more"
        // a page of 7 topics, the circles row and the footer
        assertEquals(Math.min(7, server.store.table("topics").size()) + 2, topics.getAdapter().getItemCount());
        assertTrue(TestEnv.texts(tab).contains("# Film Talk"));
        // signed in after the tab loaded: a topic is liked and the like cancelled
        TestEnv.login(server, "10234");
        View zan = topics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item_recreation_zan_btn);
        zan.performClick();
        TestEnv.waitUntil(zan::isSelected);
        zan.performClick();
        TestEnv.waitUntil(() -> !zan.isSelected());
    }
}
