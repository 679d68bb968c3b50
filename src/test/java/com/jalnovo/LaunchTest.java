/*
 * Robolectric tests for WelcomeAct's routing: a launcher start and a start carrying a push.
 * launch() builds the activity and waits until it finishes, after which the activity it started is
 * read from its shadow; the first test also checks the key and daily points it obtains from the
 * server.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.jalnovo.bean.PushBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.jalnovo.utils.GlobalParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher intent on WelcomeAct, and a launch from a push. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static WelcomeAct launch(Intent intent) {
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class, intent).setup().get();
        TestEnv.waitUntil(() -> welcome.isFinishing());
        return welcome;
    }

    /**
     * An explicit MAIN/LAUNCHER intent, like the one the home screen sends.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.jalnovo", WelcomeAct.class.getName());
    }

    @Test
    public void firstLaunchStoresKeyAndDailyPointsThenGuideLaterMain() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        assertEquals(GuideAct.class.getName(), shadowOf(launch(launcher())).getNextStartedActivity().getComponent().getClassName());
        // The MachineNo sent with the first key request finds the server row whose VerifyKey must
        // match the one now held locally.
        String machine = server.requests("/api/GetUserKey").get(0).param("MachineNo");
        assertEquals(server.store.find("userKeys", "MachineNo", machine).get("VerifyKey").getAsString(),
                DBManager.newInstance().getRequestToken().getVerifyKey());
        // Points are awarded asynchronously, so the score is polled until it reaches 105.
        TestEnv.waitUntil(() -> server.store.find("users", "AccountID", 10234).get("Score").getAsInt() == 105);
        assertEquals("1", server.requests("/api/UpdateUserSorce").get(0).param("Type"));

        // the guide has been seen (StartApp walks it): the next launch opens the main screen, keeping the key
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean(GlobalParams.SP_KEY_GO_2_MAIN_ACT, true).commit();
        assertEquals(NewMainAct.class.getName(),
                shadowOf(launch(launcher())).getNextStartedActivity().getComponent().getClassName());
        // Still one GetUserKey request: the second launch reuses the stored key.
        assertEquals(1, server.requests("/api/GetUserKey").size());
    }

    @Test
    public void pushOpensTheDetailOfItsType() {
        TestEnv.start();
        // Each row holds the push type, the push id, the expected activity and the extra that must
        // carry the id.
        String[][] expect = {{"1", "2", CommodityDetailAct.class.getName(), "objectid"},
                {"6", "3", TopicCircleAct.class.getName(), "detail_id"}};
        for (String[] e : expect) {
            PushBean push = new PushBean();
            push.type = Integer.parseInt(e[0]);
            push.id = Integer.parseInt(e[1]);
            Intent opened = shadowOf(launch(new Intent().setClassName("com.jalnovo", WelcomeAct.class.getName())
                    .putExtra(WelcomeAct.KEY_PUSH_TYPE, push))).getNextStartedActivity();
            assertEquals(e[2], opened.getComponent().getClassName());
            assertEquals(push.id, opened.getIntExtra(e[3], -1));
            // Every started page is marked as opened from a push.
            assertTrue(opened.getBooleanExtra(WelcomeAct.KEY_IS_PUSH, false));
        }
    }
}
