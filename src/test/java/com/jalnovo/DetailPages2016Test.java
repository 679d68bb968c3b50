/*
 * Robolectric tests for the 2016 movie and actor pages and for the web-link splash screen. Both
 * detail pages are first made to fail loading by pointing http.proxyPort at port 1. Once the
 * DataLoadingWaiter reports STATE_FAILED, the previous value is restored in a finally block and
 * the page is reloaded with a tap on its ripple view, so each test covers the error and retry path
 * before the content checks. Navigation is followed through TestEnv.follow, and tap and opened are
 * shared from DetailPagesTest.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static com.jalnovo.DetailPagesTest.opened;
import static com.jalnovo.DetailPagesTest.tap;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andexert.library.RippleView;

import com.jalnovo.activity.NewActorDetailAct20160113;
import com.jalnovo.activity.NewActorDetailInfo20160113;
import com.jalnovo.activity.NewMovieDetailAct20160118;
import com.jalnovo.activity.NewMovieDetailInfoAct20160118;
import com.jalnovo.activity.WelcomeByWebPageAct;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.jalnovo.widget.DataLoadingWaiter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 360dp by 2000dp screen lets the long pages lay out all the rows checked below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DetailPages2016Test {

    /** The movie page with its commodities, its info page (images, actors, similar movies, comment), an actor from it, and the actor's info page. */
    @Test
    public void movieAndActorPages() {
        TestEnv.start();
        Bundle args = new Bundle();
        // These pages take their id inside a Bundle passed as the "ARGUMENTS" extra, not as a
        // plain extra.
        args.putInt("id", 1);
        // the first load fails (backend out of reach); the reload shows the page
        String port = System.getProperty("http.proxyPort");
        // With port 1 the requests cannot reach the server, so the first load fails.
        System.setProperty("http.proxyPort", "1");
        NewMovieDetailAct20160118 movie = Robolectric.buildActivity(NewMovieDetailAct20160118.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMovieDetailAct20160118.class).putExtra("ARGUMENTS", args)).setup().get();
        DataLoadingWaiter waiter = (DataLoadingWaiter) movie.findViewById(R.id.data_loading_wait);
        try {
            // The finally block restores the port even if the wait times out, so later requests
            // and tests are not affected.
            TestEnv.waitUntil(() -> waiter.getCurrentState() == DataLoadingWaiter.STATE_FAILED);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Tapping the waiter's ripple view asks the page to load again, now with the port
        // restored.
        TestEnv.tapRipple((RippleView) waiter.findViewById(R.id.widget_data_loading_state_ripple_view));
        View root = movie.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(root).containsAll(Arrays.asList("Harbour Lights", "48", "3", "影视资料", "Linen Summer Dress", "Tester")));
        tap(root, "Linen Summer Dress");
        // Tapping the commodity's title opens the new-style commodity page with objectid 1.
        assertEquals(1, opened(movie, NewCommodityDetailAct.class).getIntExtra("objectid", 0));

        movie.findViewById(R.id.top_bar_next).performClick();
        NewMovieDetailInfoAct20160118 info = TestEnv.follow(movie);
        View infoRoot = info.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(infoRoot).containsAll(Arrays.asList("Harbour Lights", "语言：Mandarin", "类型：Drama",
                "影视图片", "A quiet drama by the sea.", "Lin Qiu", "Zhou Ming", "City of Kites", "The harbour cafe looks so cosy.")));
        // The adapter holds one item per movie image, three here.
        assertEquals(3, ((RecyclerView) info.findViewById(R.id.movie_or_actor_imgs)).getAdapter().getItemCount());
        tap(infoRoot, "Lin Qiu");

        // Set before follow, so the actor page, created by follow, makes its first request with
        // the unreachable port.
        System.setProperty("http.proxyPort", "1"); // the actor page fails to load first too
        NewActorDetailAct20160113 actor = TestEnv.follow(info);
        DataLoadingWaiter actorWaiter = (DataLoadingWaiter) actor.findViewById(R.id.data_loading_wait);
        try {
            TestEnv.waitUntil(() -> actorWaiter.getCurrentState() == DataLoadingWaiter.STATE_FAILED);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        TestEnv.tapRipple((RippleView) actorWaiter.findViewById(R.id.widget_data_loading_state_ripple_view));
        View actorRoot = actor.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(actorRoot).containsAll(Arrays.asList("Lin Qiu", "明星资料", "Linen Summer Dress")));
        actor.findViewById(R.id.top_bar_next).performClick();
        NewActorDetailInfo20160113 actorInfo = TestEnv.follow(actor);
        View actorInfoRoot = actorInfo.getWindow().getDecorView();
        TestEnv.waitUntil(() -> TestEnv.texts(actorInfoRoot).containsAll(Arrays.asList("生日：1988/06/27", "出生地：Shanghai",
                "Harbour Lights", "Zhou Ming", "Lin Qiu is wonderful in every role.")));
    }

    /** A movieseek link opens the web splash, which fetches the key and opens the linked actor's page. */
    @Test
    public void webSplashOpensTheLinkedObject() {
        BackendServer server = TestEnv.start();
        // A link in the app's custom scheme naming type 3 and id 1, which must end on actor 1's
        // page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("movieseek://action.openApp?type=3&id=1"));
        // Resolving through the package manager checks that the manifest's intent filter routes
        // the link to the splash.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(WelcomeByWebPageAct.class.getName(), target.activityInfo.name);
        WelcomeByWebPageAct splash = Robolectric.buildActivity(WelcomeByWebPageAct.class,
                link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name)).setup().get();
        // The splash finishes itself after fetching a key and starting the target page.
        TestEnv.waitUntil(splash::isFinishing);
        // The key saved locally must equal the first row of the server's userKeys table.
        assertEquals(server.store.table("userKeys").get(0).get("VerifyKey").getAsString(),
                DBManager.getInstance().getRequestToken().getVerifyKey());
        NewActorDetailAct20160113 actor = TestEnv.follow(splash);
        TestEnv.waitUntil(() -> TestEnv.texts(actor.getWindow().getDecorView()).containsAll(Arrays.asList("Lin Qiu", "Linen Summer Dress")));
    }
}
