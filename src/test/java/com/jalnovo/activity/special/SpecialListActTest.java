/*
 * Drives the specials list screen under Robolectric against the fake backend returned by
 * TestEnv.start. The flow is: wait for the first page of eight specials, scroll to the end so the
 * screen requests page 2, then tap the first two rows. For each tap it checks which detail screen
 * would start and which id extra it carries. Each step reads the list's adapter and laid-out rows,
 * so it must wait for asynchronous loads before asserting.
 */
package com.jalnovo.activity.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jalnovo.R;
import com.jalnovo.SpecialDetailAct;
import com.jalnovo.SpecialDetailByWebViewAct;
import com.jalnovo.TestEnv;
import com.jalnovo.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialListActTest {

    /** The specials list shows the server's specials a page at a time; a tap opens the special. */
    @Test
    public void listsSpecialsPageByPageAndOpensOne() {
        BackendServer server = TestEnv.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialListAct.class);
        SpecialListAct act = Robolectric.buildActivity(SpecialListAct.class, intent).setup().get();
        RecyclerView list = (RecyclerView) act.findViewById(R.id.act_base_list_rv);
        // waitUntil polls until the adapter holds exactly 8 items, the size of the first page
        // served by the fixture; a different page size or fixture changes this number.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        assertTrue(TestEnv.texts(list).contains("230"));

        // the ninth, oldest special comes with the second page, when the list is scrolled to its end
        list.scrollBy(0, 100000);
        // Nine items means the second page added exactly one special to the eight already shown.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 9);
        // Index 1 is the second recorded call to this endpoint, so the first call must be page 1.
        // The parameter is compared as the string "2".
        assertEquals("2", server.requests("/api/GetSpecialInfoList2").get(1).param("PageIndex"));

        // special 1 is shown natively, special 2 (style 4) as a web page
        list.scrollToPosition(0);
        // Idling the main looper lets the layout after scrollToPosition(0) run;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_new_theme_bgimg_rl).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second tap
        // sees only that tap's intent.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(SpecialDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("special_detail_id"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item_new_theme_bgimg_rl).performClick();
        next = shadowOf(act).getNextStartedActivity();
        assertEquals(SpecialDetailByWebViewAct.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("special_wv_id"));
    }
}
