/*
 * Covers a shooting place's map page and the home-region picker under Robolectric. The device's
 * location and the geocoder results are stubbed through Robolectric shadows before the screens
 * open, because the screens read them while loading. openPlace opens place 1 and waits for its
 * known comment. From there the tests check the marker, the photos, favourites, replies,
 * navigation and calling, and finally the region picker's result intent.
 */
package com.jalnovo.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.andexert.library.RippleView;
import com.jalnovo.LocationAct;
import com.jalnovo.MapDetailAct;
import com.jalnovo.R;
import com.jalnovo.TestEnv;
import com.jalnovo.activity.NaviCustomActivity;
import com.jalnovo.activity.NaviRouteActivity;
import com.jalnovo.activity.NaviStartActivity;
import com.jalnovo.server.BackendServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shooting places: a place's map page, navigating and calling there; and picking a home region. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    /**
     * The text of a comment on place 1, used as the sign that the page has loaded.
     */
    private static final String COMMENT = "Stood on the pier at sunset, just like the last scene.";

    /** Place 1 opened as SkipPageManager.toMapDetailAct opens it, once its comments show. */
    private static MapDetailAct openPlace() {
        // The place id is passed as a String extra, not an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetailAct.class).putExtra("key_mapdetail_id", "1");
        MapDetailAct act = Robolectric.buildActivity(MapDetailAct.class, intent).setup().get();
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains(COMMENT));
        return act;
    }

    private static Address address(String line, String province, String city, String district) {
        // Any field not set stays null; mapOfPlace passes null for province, city and district.
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        return a;
    }

    /** The device's network fix: Qingdao station. */
    private static void locate() {
        // A network-provider fix is set as the last known location, so a screen that reads it gets
        // this position at once.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(36.0644);
        fix.setLongitude(120.3126);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @Test
    public void mapOfPlace() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // The geocoder stub is set before the page opens, so the marker title comes from this
        // address.
        shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication()))
                .setFromLocation(Collections.singletonList(address("Pier Road 1, Shinan", null, null, null)));
        MapDetailAct act = openPlace();
        assertTrue(TestEnv.texts(act.getWindow().getDecorView()).containsAll(Arrays.asList("Old Harbour Pier", "Harbour Lights",
                "Lin Qiu", "The pier where the cafe scenes were shot.", "1 Pier Road, Qingdao")));
        Marker marker = ((MapView) act.findViewById(R.id.act_map_detail_map_view)).getMap().getMapScreenMarkers().get(0);
        // The title is the stubbed address line with "附近" appended.
        assertEquals("Pier Road 1, Shinan附近", marker.getTitle());
        // The marker sits at the place's longitude 120.3826, 0.07 degrees east of the stubbed
        // device fix at 120.3126.
        assertEquals(120.3826, marker.getPosition().longitude, 1e-9);

        // the second hotel photo opens the viewer there
        RecyclerView photos = (RecyclerView) act.findViewById(R.id.act_map_detail_recycler);
        // Child 1 is the second photo, so the viewer opens at "2 / 2".
        photos.getChildAt(1).findViewById(R.id.list_item_map_detail_hotel_attra).performClick();
        assertEquals(Arrays.asList("2 / 2"), TestEnv.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        act.findViewById(R.id.act_map_detail_collect).performClick();
        TestEnv.waitUntil(() -> act.findViewById(R.id.act_map_detail_collect).isSelected());
        // Type 5 with object 1 is the favourite row for this place.
        assertEquals(1, server.store.whereAll("collections", "AccountID", 10234, "CollectType", 5, "ObjectID", 1).size());

        act.findViewById(R.id.list_item_recreation_first_comment_hui).performClick();
        ((EditText) act.findViewById(R.id.list_item_recreation_hui_edit)).setText("Went there too");
        act.findViewById(R.id.list_item_recreation_hui_send_btn).performClick();
        TestEnv.waitUntil(() -> TestEnv.texts(act.getWindow().getDecorView()).contains("Tester 回复: Went there too"));
        // The reply is attached to comment 7, the comment whose reply button was tapped.
        assertEquals(7, server.store.find("replies", "Content", "Went there too").get("CommentInfoID").getAsInt());

        act.findViewById(R.id.act_map_detail_movie_tv).performClick();
        // The film link starts its page with int extra "id" set to 1.
        assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void navigate() {
        TestEnv.start();
        // The fix must exist before the place opens, because the route starts from it.
        locate();
        MapDetailAct place = openPlace();
        TestEnv.tapRipple((RippleView) place.findViewById(R.id.act_map_detail_location_des_btn));
        NaviStartActivity start = TestEnv.follow(place);
        // The destination field shows the place's address as its hint.
        assertEquals("1 Pier Road, Qingdao", ((TextView) start.findViewById(R.id.navi_end_edit)).getHint().toString());
        start.findViewById(R.id.navi_route_button).performClick();
        // The route is calculated asynchronously, so this waits until the route screen has been
        // started.
        TestEnv.waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        NaviRouteActivity route = TestEnv.follow(start);
        // from the device's fix to the place: 6.3 km, 10 minutes at 40 km/h
        assertEquals("6.3", ((TextView) route.findViewById(R.id.navi_route_distance)).getText().toString());
        // The path's second coordinate has the place's longitude, the same value as the marker.
        assertEquals(120.3826, AMapNavi.getInstance(route).getNaviPath().getCoordList().get(1).getLongitude(), 1e-9);
        route.findViewById(R.id.routestartnavi).performClick();
        NaviCustomActivity navi = TestEnv.follow(route);
        assertNotNull(navi.findViewById(R.id.customnavimap));
    }

    @Test
    public void call() {
        TestEnv.start();
        MapDetailAct place = openPlace();
        TestEnv.tapRipple((RippleView) place.findViewById(R.id.act_map_detail_phone_call));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The phone number arrives in the dialog asynchronously.
        TestEnv.waitUntil(() -> TestEnv.texts(dialog.getWindow().getDecorView()).contains("0532-80000001"));
        dialog.findViewById(R.id.dialog_bottom_btn_call).performClick();
        Intent call = shadowOf(place).getNextStartedActivity();
        // ACTION_CALL dials directly instead of opening the dialer, with the number as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0532-80000001", call.getDataString());
    }

    @Test
    public void pickHomeRegion() {
        TestEnv.start();
        locate();
        // This reverse-geocode result has an empty address line; only province, city and district
        // are used for the current region.
        shadowOf(LocationManagerProxy.getGeocoder(RuntimeEnvironment.getApplication()))
                .setFromLocation(Collections.singletonList(address("", "山东省", "青岛市", "市北区")));
        // as the profile editor (FillInfoFrag) opens it
        LocationAct act = Robolectric.buildActivity(LocationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationAct.class)).setup().get();
        RecyclerView list = (RecyclerView) act.findViewById(R.id.act_edit_location_recycler);
        TestEnv.waitUntil(() -> TestEnv.texts(list).contains("山东省  青岛市  市北区"));
        // The first text is the current-location label, then the located region, then the province
        // list.
        assertEquals(Arrays.asList("当前定位", "山东省  青岛市  市北区", "北京市", "上海市", "山东省", "云南省"), TestEnv.texts(list));
        // Child 3 is "山东省", and tapping it replaces the list with that province's cities.
        list.getChildAt(3).performClick();
        TestEnv.waitUntil(() -> TestEnv.texts(list).equals(Arrays.asList("青岛市", "潍坊市")));
        // Choosing a city finishes the picker with the province and city in the result intent.
        list.getChildAt(0).performClick();
        assertTrue(act.isFinishing());
        assertEquals(154, shadowOf(act).getResultCode());
        assertEquals("山东省", shadowOf(act).getResultIntent().getStringExtra(LocationAct.KEY_PROVICE));
        assertEquals("青岛市", shadowOf(act).getResultIntent().getStringExtra(LocationAct.KEY_CITY));
    }
}
