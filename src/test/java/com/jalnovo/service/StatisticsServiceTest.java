/*
 * Checks, under Robolectric, that events recorded through ActionReporter reach the backend's
 * AddStatisticsData endpoint. The test logs a user in and records one event before
 * StatisticsService starts, then records a second between uploads. It advances the main looper
 * clock by the service's interval to trigger each periodic upload. allSent marks the end of each
 * upload and is polled after every step. The server's stored rows and request log are then checked
 * for exactly one send per event.
 */
package com.jalnovo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jalnovo.TestEnv;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.StatisticsEvent;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.server.BackendServer;
import com.lidroid.xutils.exception.DbException;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

    /** The events ActionReporter records are uploaded once each, then every 30 s the ones recorded since. */
    @Test
    public void recordedEventsAreUploaded() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // The asserts below show the first argument arriving as ActionCfgID and the second as
        // PageCfgID, and the ParaBean value "1" as ActionAttrVal.
        ActionReporter.report(32, 8, Arrays.asList(new ParaBean(6, "1")));
        // The service is created and started by hand with startId 1, so its first upload carries
        // the event recorded above.
        Robolectric.buildService(StatisticsService.class, new Intent(RuntimeEnvironment.getApplication(), StatisticsService.class))
                .create().startCommand(0, 1);
        TestEnv.waitUntil(StatisticsServiceTest::allSent);
        ActionReporter.report(83, 112);
        // Moving the main looper clock on by one interval fires the next periodic upload, which
        // must carry only event 83.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StatisticsService.intervalMillis));
        TestEnv.waitUntil(StatisticsServiceTest::allSent);
        List<JsonObject> events = server.store.table("statisticsEvents");
        // Two rows means each event went once. Resending the first event would make three.
        assertEquals(2, events.size());
        // "10234" is the user logged in above, so the upload tags events with the logged-in user.
        assertEquals("10234", events.get(0).get("UserID").getAsString());
        assertEquals(8, events.get(0).get("PageCfgID").getAsInt());
        assertEquals("1", events.get(0).getAsJsonArray("paraList").get(0).getAsJsonObject().get("ActionAttrVal").getAsString());
        assertEquals(83, events.get(1).get("ActionCfgID").getAsInt());
        // A third interval with an empty table: the request count below shows that no call is made
        // when there is nothing to send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StatisticsService.intervalMillis));
        TestEnv.waitUntil(StatisticsServiceTest::allSent);
        assertEquals(2, server.requests("/api/AddStatisticsData").size()); // nothing left to send
    }

    /** The app's events table is empty (the upload's answer has come back). */
    static boolean allSent() {
        try {
            return DBManager.getInstance().getDbUtils().findAll(StatisticsEvent.class).isEmpty();
        } catch (DbException e) {
            // DbException is checked and allSent declares no throws, so it is wrapped so that the
            // method reference can be polled and a database error still fails the test.
            throw new AssertionError(e);
        }
    }
}
