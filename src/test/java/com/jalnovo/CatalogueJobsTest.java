/*
 * Robolectric tests for the catalogue screens and for search, each started against TestEnv's
 * server and its seed data. Helpers open a screen with the intent the catalogue builds, collect
 * every text shown under the window's decor view, wait until one text appears and another is gone,
 * click tabs in a RadioGroup, and check which activity a tap started together with one of its
 * extras. Waiting on visible texts lets each test follow the loads after a tab, filter or search
 * without knowing when a request ends.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnovo.server.BackendServer;
import com.jalnovo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The screens of the catalogue tab (movie, actor, theme and scenery lists) and of the search icon. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    /** Opens the screen with the intent CatalogueFrag builds (theme > 0: a theme picture's "type"). */
    static <A extends Activity> A open(Class<A> type, int theme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (theme > 0) intent.putExtra("type", theme);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<String> shown(Activity a) {
        return TestEnv.texts(a.getWindow().getDecorView());
    }

    static void waitShown(Activity a, String shown, String gone) {
        TestEnv.waitUntil(() -> shown(a).contains(shown) && !shown(a).contains(gone));
    }

    static void tab(Activity a, int group, int index) {
        ((RadioGroup) a.findViewById(group)).getChildAt(index).performClick();
    }

    /**
     * Only rows already laid out can be tapped; findViewHolderForAdapterPosition returns null for
     * positions without a bound holder.
     */
    static void tap(RecyclerView rv, int position, int id) {
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static void assertOpened(Activity a, Class<?> screen, String key, Object value) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The extra is compared with equals, so its type matters: an Integer 3 and the String "2"
        // are checked exactly as given.
        assertEquals(value, next.getExtras().get(key));
    }

    @Test
    public void movieListByTabFilterAndPage() {
        BackendServer server = TestEnv.start();
        for (int i = 0; i < 12; i++) { // 17 movies: two pages
            server.store.insert("movies", "ProductionInfoID", Store.set(server.store.find("movies", "ProductionInfoID", 5).deepCopy(),
                    "ProductionName", "Extra " + i, "ClickCount", 10));
        }
        MovieCatalogAct act = open(MovieCatalogAct.class, 0);
        waitShown(act, "Harbour Lights", "");
        assertTrue(shown(act).containsAll(Arrays.asList("All", "Drama", "Romance", "Comedy", "City of Kites")));
        RecyclerView rv = (RecyclerView) act.findViewById(R.id.act_movie_catalogue_rv);
        // Scrolling past the first page is what makes the list load the second one.
        for (int i = 0; i < 5; i++) rv.scrollBy(0, 300);
        TestEnv.waitUntil(() -> rv.getAdapter().getItemCount() == 17 + 1); // and the footer

        // Index 0 is the All tab, so index 2 is the second genre.
        tab(act, R.id.act_movie_catalogue_top_sliding_rg, 2); // Romance
        waitShown(act, "City of Kites", "Harbour Lights");
        act.findViewById(R.id.act_movie_more_catalogue_btn).performClick();
        View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioGroup) filters.findViewById(R.id.widget_catalogue_screen_out_rg_area)).getChildAt(2).performClick(); // Hong Kong
        // The area filter narrows the Romance list further, so the earlier title must disappear.
        waitShown(act, "Night Market", "City of Kites");
        // Position 0 is the first movie left after both filters; its image opens movie detail for
        // id 3.
        tap(rv, 0, R.id.list_item_catalogue_actor_movie_img);
        assertOpened(act, NewMovieDetailAct.class, "id", 3);
    }

    @Test
    public void actorListByArea() {
        TestEnv.start();
        ActorsCatalogAct act = open(ActorsCatalogAct.class, 0);
        waitShown(act, "Lin Qiu", "");
        assertTrue(shown(act).containsAll(Arrays.asList("Mainland", "Hong Kong", "Ho Wing")));
        tab(act, R.id.act_actors_catalogue_top_sliding_rg, 2); // Hong Kong
        waitShown(act, "Ho Wing", "Lin Qiu");
        tap((RecyclerView) act.findViewById(R.id.act_actors_catalogue_rv), 0, R.id.list_item_catalogue_actor_movie_img);
        assertOpened(act, NewActorDetailAct.class, "id", 4);
    }

    @Test
    public void themeCommoditiesBySubType() {
        TestEnv.start();
        ThemeCatalogAct act = open(ThemeCatalogAct.class, 1); // women
        waitShown(act, "Linen Summer Dress", "");
        assertTrue(shown(act).containsAll(Arrays.asList("全部", "Dresses", "Scarves", "Silk Scarf")));
        tab(act, R.id.act_theme_catalogue_top_sliding_rg, 2); // Scarves
        waitShown(act, "Silk Scarf", "Linen Summer Dress");
        AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.subject_grid_view);
        // performItemClick with the child view, position and id stands in for a touch on the first
        // grid cell.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Commodity detail takes its id under the "objectid" key.
        assertOpened(act, CommodityDetailAct.class, "objectid", 2);
    }

    @Test
    public void sceneryPlaces() {
        TestEnv.start();
        ThemelandscapeCatalogAct act = open(ThemelandscapeCatalogAct.class, 37);
        waitShown(act, "Old Harbour Pier", "");
        assertTrue(shown(act).containsAll(Arrays.asList("Seaside", "Mountains", "Kite Hill Park", "Snowpeak Pass")));
        tab(act, R.id.act_theme_catalogue_top_sliding_rg, 2); // Mountains
        waitShown(act, "Snowpeak Pass", "Old Harbour Pier");
        tap((RecyclerView) act.findViewById(R.id.frag_map_recycler), 0, R.id.map_list_item_rl); // newest: Kite Hill Park
        // Map detail ids are passed as a String, unlike the Integer ids of the other screens.
        assertOpened(act, MapDetailAct.class, "key_mapdetail_id", "2");
    }

    @Test
    public void searchHotKeysHistoryAndKeyword() {
        BackendServer server = TestEnv.start();
        // The history is preset with numbered keys and a count; a higher number is newer, so
        // search_recent4 is the newest entry.
        SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("Search_Recently", Context.MODE_PRIVATE);
        history.edit().putString("search_recent1", "Snow").putString("search_recent2", "Dress")
                .putString("search_recent3", "Lin").putString("search_recent4", "Tea").putInt("search_count", 4).commit();
        SearchAct act = open(SearchAct.class, 0);
        waitShown(act, "Chen Yu", "");
        assertTrue(shown(act).containsAll(Arrays.asList("Tea", "Lin", "Dress", "全部搜索记录", "Harbour", "Scarf", "Kite")));
        assertTrue(!shown(act).contains("Snow")); // three newest first

        // With nothing typed, the clear button must leave the history page as the only back-stack
        // entry.
        act.findViewById(R.id.act_search_clear).performClick(); // nothing typed
        TestEnv.waitUntil(() -> true);
        assertEquals(1, act.getSupportFragmentManager().getBackStackEntryCount());
        textView(act.findViewById(R.id.act_search_hot), "Kite").performClick();
        // The header quotes the keyword with the hit count, four here across commodities, movies,
        // street style and places.
        waitShown(act, "搜索\"Kite\"结果如下(4)", "");
        assertTrue(shown(act).containsAll(Arrays.asList("Kids Kite Backpack", "City of Kites", "Street Style of City of Kites", "Kite Hill Park")));
        // Searching a hot key adds it to the stored history.
        assertTrue(history.getAll().containsValue("Kite"));
        AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.act_search_grid_view);
        // Position 1 is the second result cell; it opens movie detail for id 2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertOpened(act, NewMovieDetailAct.class, "id", 2);
        // a word that matches nothing is searched once, however often the grid is laid out again
        ((EditText) act.findViewById(R.id.act_search_edit)).setText("Xyzzy");
        act.findViewById(R.id.act_search_clear).performClick();
        waitShown(act, "搜索\"Xyzzy\"结果如下(0)", "");
        assertTrue(shown(act).contains("没有更多数据..."));
        act.findViewById(R.id.act_search_grid_view).requestLayout();
        TestEnv.waitUntil(() -> true);
        assertEquals(1, server.store.find("hotKeys", "Keyword", "Xyzzy").get("SearchCount").getAsInt());

        // Back returns to the history page, which now also lists Kite.
        act.onBackPressed();
        View recent = act.findViewById(R.id.act_search_recently);
        textView(recent, "全部搜索记录").performClick();
        assertTrue(shown(act).containsAll(Arrays.asList("Kite", "Tea", "Lin", "Dress", "Snow")));
        // Clearing removes every preference, the count included, and hides the whole history
        // section.
        textView(recent, "清空全部记录").performClick();
        assertEquals(0, history.getAll().size());
        assertEquals(View.GONE, recent.getVisibility());
        // the screen made again (turned): the restored history page is not added twice
        SearchAct turned = Robolectric.buildActivity(SearchAct.class).setup().recreate().get();
        TestEnv.waitUntil(() -> true);
        assertEquals(1, turned.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given one,
     * checking a node before its children; null when none matches.
     */
    static View textView(View in, String text) {
        if (in instanceof TextView && text.equals(((TextView) in).getText().toString())) return in;
        for (int i = 0; in instanceof ViewGroup && i < ((ViewGroup) in).getChildCount(); i++) {
            View v = textView(((ViewGroup) in).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }
}
