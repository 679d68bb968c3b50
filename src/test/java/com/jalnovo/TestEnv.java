package com.jalnovo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import com.jalnovo.bean.DetailBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.fragment.mainpage.FragmentFactory;
import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;
import com.lidroid.xutils.HttpUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** For every test: the backend stand-in with its seed data, a fresh app database, and waiting for the app. */
public final class TestEnv {
    private TestEnv() {
    }

    /** Starts the backend stand-in (once per JVM), restores its seed data and gives the app a fresh database. */
    public static BackendServer start() {
        dalvik.system.CloseGuard.setEnabled(false); // the replaced DBManager's database is not closed
        BackendServer server = BackendServer.start();
        server.reset();
        IWXAPI.paidPrepayIds.clear(); // the WeChat Pay stand-in forgets what was paid
        try {
            // DBManager is a singleton made with the first test's application; each test has its own
            Constructor<DBManager> create = DBManager.class.getDeclaredConstructor();
            create.setAccessible(true);
            Field manager = DBManager.class.getDeclaredField("manager");
            manager.setAccessible(true);
            manager.set(null, create.newInstance());
            FragmentFactory.getCache().clear(); // the tabs' fragments belong to one NewMainAct
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Stores a user of the seed data as the app does when that user logs in. */
    public static User login(BackendServer server, String accountId) {
        DetailBean detail = BackendServer.GSON.fromJson(server.store.find("users", "AccountID", accountId), DetailBean.class);
        DBManager.newInstance().userSignIn(detail, "phone");
        return DBManager.newInstance().getCurrentUser();
    }

    /** Opens the screen that "from" started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that a screen shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps a RippleView: its listener hears of it when the ripple has been drawn to its end. */
    public static void tapRipple(RippleView ripple) {
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame * ripple.getFrameRate() <= ripple.getRippleDuration() + ripple.getFrameRate(); frame++) {
            ripple.draw(canvas);
        }
    }

    /** Runs the main looper until done holds and the app's HTTP requests have all been answered. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean quietBefore = false;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean quiet = httpIdle();
            if (quiet && quietBefore && done.getAsBoolean()) {
                return;
            }
            quietBefore = quiet; // a round more once quiet, to deliver the last answers
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean httpIdle() {
        try {
            Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
