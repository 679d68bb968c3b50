/*
 * Starts the app as a launcher would and walks through the welcome, guide and main screens,
 * printing each screen's texts. Each screen is built from the intent its predecessor started, so
 * the order is fixed: welcome must finish first, and the guide's last page is shown before its
 * button is tapped.
 */
package com.jalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.andexert.library.RippleView;
import com.jalnovo.utils.GlobalParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (and the guide of a first run): the launcher opens the app with the backend stand-in running; prints each screen and its texts. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestEnv.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.jalnovo", WelcomeAct.class.getName());
        Activity welcome = Robolectric.buildActivity(WelcomeAct.class, launch).setup().get();
        print(welcome);
        // Following the welcome screen only once it is finishing means the guide's intent has been
        // started.
        TestEnv.waitUntil(() -> welcome.isFinishing());
        GuideAct guide = TestEnv.follow(welcome);
        print(guide);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.act_guide_vp);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2); // the last page shows the button that enters the app
        RippleView enter = (RippleView) guide.findViewById(R.id.act_guide_rv);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // The flag for going to the main screen is already saved before the button is tapped.
        assertTrue(guide.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(GlobalParams.SP_KEY_GO_2_MAIN_ACT, false));
        // RippleView reports a click only after its ripple is drawn to the end, which tapRipple
        // does frame by frame.
        TestEnv.tapRipple(enter);
        NewMainAct main = TestEnv.follow(guide);
        // More than eight texts shows the main screen's content has loaded.
        TestEnv.waitUntil(() -> TestEnv.texts(main.getWindow().getDecorView()).size() > 8);
        print(main);
        assertTrue(main.getSupportFragmentManager().getFragments().size() > 0);
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("  shows: " + TestEnv.texts(screen.getWindow().getDecorView()));
    }
}
