/*
 * Checks, under Robolectric, that a notified push message reaches the screen it names. The message
 * is broadcast with the push receiver's action and the main looper is drained so the receiver
 * runs. WelcomeAct is then built from the intent the receiver started. Once it finishes, the
 * intent it started next must name the movie from the message content.
 */
package com.jalnovo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnovo.NewMovieDetailAct;
import com.jalnovo.TestEnv;
import com.jalnovo.WelcomeAct;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /** A tapped push notification, as the push stand-in delivers it, opens the welcome screen, which opens the pushed movie. */
    @Test
    public void tappedNotificationOpensThePushedObject() {
        TestEnv.start();
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"type\":2,\"id\":1}");
        message.setNotified(true);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        // Robolectric delivers broadcasts on the main looper, so without idling nothing would have
        // started yet and getNextStartedActivity would return null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeAct.class.getName(), welcome.getComponent().getClassName());
        // setup() runs create, start and resume, so WelcomeAct sees the push intent as it would on
        // a real launch.
        WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class, welcome).setup().get();
        TestEnv.waitUntil(act::isFinishing);
        // This is read only after isFinishing turns true, so it is the activity WelcomeAct started
        // before closing.
        Intent movie = shadowOf(act).getNextStartedActivity();
        assertEquals(NewMovieDetailAct.class.getName(), movie.getComponent().getClassName());
        // The 1 is the "id" of the message content built above; the default 0 makes a missing
        // extra fail.
        assertEquals(1, movie.getIntExtra("id", 0));
        assertTrue(movie.getBooleanExtra(WelcomeAct.KEY_IS_PUSH, false));
    }
}
