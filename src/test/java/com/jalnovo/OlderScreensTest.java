/*
 * Robolectric tests of the older catalogue, detail and collection screens, each built by open with
 * one int extra and held until the listed texts show. Rows are tapped through tap and opened from
 * DetailPagesTest. send fills the reply box and presses its button, after which the test checks
 * the record the BackendServer stored. adapterSize reads a RecyclerView's item count.
 */
package com.jalnovo;

import static com.jalnovo.DetailPagesTest.opened;
import static com.jalnovo.DetailPagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalnovo.server.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older generation's screens, started by explicit intents as their host starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OlderScreensTest {

    /**
     * Catalogue id 0 lists movies and actors together; a tapped movie opens MovieAct and a tapped
     * actor opens ActorsAct, each with its id.
     */
    @Test
    public void catalogue() {
        TestEnv.start();
        Activity act = open(CatalogueAct.class, "id", 0, "Harbour Lights", "City of Kites", "Lin Qiu", "Zhou Ming");
        tap(act.getWindow().getDecorView(), "City of Kites");
        assertEquals(2, opened(act, MovieAct.class).getIntExtra("id", 0));
        tap(act.getWindow().getDecorView(), "Lin Qiu");
        assertEquals(1, opened(act, ActorsAct.class).getIntExtra("id", 0));
    }

    /** Detail, stills, commodities and comments of movie 1; a new comment is stored and shown. */
    @Test
    public void movie() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity act = open(MovieAct.class, "id", 1, "Harbour Lights", "类型:  Drama", "48人喜欢", "Lin Qiu",
                "The pier scenes are beautiful.", "Viewer 回复 Tester: Where is that pier?");
        // The collect button starts selected because the logged-in seed user has collected movie
        // 1.
        assertTrue(act.findViewById(R.id.act_movie_actor_collect_btn).isSelected());
        // Movie 1 has three stills with one indicator point each in ll_point; movie 3 below has
        // none.
        assertEquals(3, ((ViewGroup) act.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(1, adapterSize(act, R.id.act_movie_actor_similar_commoditys));
        act.findViewById(R.id.act_actors_movie_commen_btn).performClick();
        send(act, "Saw it at the pier.");
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains("Saw it at the pier."));
        JsonObject stored = server.store.find("topics", "Content", "Saw it at the pier.");
        // The new comment must be stored for account 10234 as object type 2 and movie 1.
        assertEquals(Arrays.asList(10234, 2, 1), Arrays.asList(stored.get("AccountID").getAsInt(),
                stored.get("ObjectType").getAsInt(), stored.get("ObjectID").getAsInt()));
        // a movie without stills opens with an empty banner
        Activity noStills = open(MovieAct.class, "id", 3, "Night Market");
        assertEquals(0, ((ViewGroup) noStills.findViewById(R.id.ll_point)).getChildCount());
    }

    /** Detail, photos, commodities and comments of actor 1; a reply to a comment is stored under it and shown. */
    @Test
    public void actor() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity act = open(ActorsAct.class, "id", 1, "Lin Qiu", "出生地:  Shanghai", "70人喜欢", "Harbour Lights",
                "Lin Qiu is wonderful in every role.");
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(2, adapterSize(act, R.id.act_movie_actor_similar_commoditys));
        ((View) DetailPagesTest.find(act.getWindow().getDecorView(), "Lin Qiu is wonderful in every role.").getParent())
                .findViewById(R.id.list_item_recreation_first_comment_hui).performClick();
        // Pressing that comment's reply button first makes send post a reply, stored under comment
        // 10 and shown as "Tester 回复 Viewer".
        send(act, "Agreed.");
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains("Tester 回复 Viewer: Agreed."));
        assertEquals(10, server.store.find("replies", "Content", "Agreed.").get("CommentInfoID").getAsInt());
    }

    /** A series item shows in place with its own comments, and a comment written there is stored on it. */
    @Test
    public void commodity() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity act = open(ProductsDetailAct.class, "objectid", 2, "Silk Scarf", "City of Kites", "Zhou Ming",
                "Bought this scarf, it looks just like the film.");
        tap(act.getWindow().getDecorView(), "City of Kites");
        assertEquals(2, opened(act, MovieAct.class).getIntExtra("id", 0));
        ((ViewGroup) act.findViewById(R.id.product_approximate)).getChildAt(1).performClick(); // commodity 3
        // Commodity 3's own comments replace the first item's in place, without a new screen.
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains("Does the jacket run large?"));
        act.findViewById(R.id.act_product_detail_comment_btn).performClick();
        send(act, "Is there a brown one?");
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains("Is there a brown one?"));
        // The comment is stored on commodity 3, the item in view, not on commodity 2 that the
        // screen was opened for.
        assertEquals(3, server.store.find("topics", "Content", "Is there a brown one?").get("ObjectID").getAsInt());
    }

    /** Each tab lists the logged-in user's collections of its type; a row opens the object. */
    @Test
    public void myCollection() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity act = open(MyCollectAct.class, "id", 0, "电影");
        act.findViewById(R.id.act_my_collect_rb_2).performClick();
        // Both names are shown somewhere in the window, so the row's own list is checked next.
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).containsAll(Arrays.asList("Harbour Lights", "Kite Hill Park")));
        View row = DetailPagesTest.find(act.getWindow().getDecorView(), "Harbour Lights");
        ListView list = (ListView) row.getParent();
        assertEquals(Arrays.asList("Harbour Lights"), TestEnv.texts(list)); // the park is under 景点
        // performItemClick with the row's position is what a tap delivers to the list's listener.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(1, opened(act, NewMovieDetailAct.class).getIntExtra("id", 0));
    }

    /**
     * The extra's key differs by screen ("id", "objectid"); the wait also needs HTTP to be quiet,
     * and it fails after about ten seconds if a text never shows.
     */
    static Activity open(Class<? extends Activity> type, String key, int id, String... shown) {
        Intent intent = new Intent(RuntimeEnvironment.application, type).putExtra(key, id);
        Activity act = Robolectric.buildActivity(type, intent).setup().get();
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).containsAll(Arrays.asList(shown)));
        return act;
    }

    /**
     * Returns 0 when the RecyclerView has no adapter, so an unset list reads the same as an empty
     * one.
     */
    static int adapterSize(Activity act, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) act.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Whether this posts a comment or a reply depends on which button was pressed before it.
     */
    static void send(Activity act, String text) {
        ((EditText) act.findViewById(R.id.list_item_recreation_hui_edit)).setText(text);
        act.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
    }
}
