/*
 * Robolectric tests of the shop flow against the backend from TestEnv.start(), with user 10234
 * logged in. They cover the cart, the order screen, WeChat payment and the order list. Screens are
 * opened with open(), and screens launched from them are reached with TestEnv.follow. Results are
 * handed back with returnResult because nothing finishes screens for real. Views are located by
 * their exact shown text through find, row and tap, and each of these idles the main looper first
 * so posted list updates are laid out. Assertions read both the shown texts and the rows and
 * requests recorded by the server.
 */
package com.jalnovo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnovo.R;
import com.jalnovo.TestEnv;
import com.jalnovo.bean.CommodityOrderBean;
import com.jalnovo.server.BackendServer;
import com.jalnovo.server.Store;
import com.jalnovo.wxapi.NewLocationAct;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop of the newer screens: cart, order, pay, orders, each for the logged-in user 10234 of the seed data. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** The cart by seller; a count changed and an item removed in edit mode are stored; checkout takes the chosen items with their postage. */
    @Test
    public void cartChangesRemovesChoosesAndConfirms() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // Commodity 2 (the scarf) gets a postage of 6, which reappears in the total of 124 and in
        // the posted order.
        server.store.find("commodities", "CommodityInfoID", 2).addProperty("PostCost", 6);
        // A saved address under this account's preferences key lets the order screen open with an
        // address already filled in.
        RuntimeEnvironment.getApplication().getSharedPreferences("10234account_location", Context.MODE_PRIVATE).edit().putInt("PostAddrID", 1)
                .putString("Addressee", "Tester").putString("Mobil", "13800138000").putString("Area", "山东省青岛市").commit();
        Activity act = open(CommodityShoppingCarAct.class, new Intent());
        // The scarf's row appearing means the cart has loaded.
        TestEnv.waitUntil(() -> shows(act, "Silk Scarf"));
        assertTrue(TestEnv.texts(root(act)).containsAll(Arrays.asList("购物车(4)", "Viewer Goods", "Tester Studio", "总计：¥1682")));

        act.findViewById(R.id.top_bar_action).performClick(); // edit
        row(act, "Silk Scarf").findViewById(R.id.list_item_shopping_car_detail_tv_plus).performClick();
        tap(act, "Kids Kite Backpack");
        act.findViewById(R.id.act_commodity_shopping_car_makesure).performClick(); // delete the chosen
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitUntil(() -> server.store.find("carts", "CartID", 2) == null);
        act.findViewById(R.id.top_bar_action).performClick(); // done: stored
        TestEnv.waitUntil(() -> server.requests("/api/UpdateShopingCart").size() == 1);
        // Exactly one UpdateShopingCart request carried the new quantity.
        assertEquals(2, server.store.find("carts", "CartID", 1).get("Quantity").getAsInt());

        tap(act, "Pilot Leather Jacket"); // left out
        // The jacket is left out, so the total is 2 × 59 = 118 for the scarf plus postage 6 = 124.
        assertTrue(shows(act, "总计：¥124")); // 2 x 59 and the postage
        act.findViewById(R.id.act_commodity_shopping_car_makesure).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PreCommodityOrderAct.class.getName(), next.getComponent().getClassName());
        // The "ORDER" extra is a list with one CommodityOrderBean per seller; only the scarf's
        // seller remains, holding one item.
        List<?> orders = (List<?>) next.getSerializableExtra("ORDER");
        CommodityOrderBean.BuyCommodity only = ((CommodityOrderBean) orders.get(0)).buycommodityListList.get(0);
        assertEquals(1, orders.size());
        assertEquals("Silk Scarf x2", only.commodityName + " x" + only.Quantity);
        Activity pre = open(PreCommodityOrderAct.class, next);
        assertTrue(TestEnv.texts(root(pre)).containsAll(Arrays.asList("总计：¥124", "运费：¥6")));
        pre.findViewById(R.id.act_commodity_order_pre_price_sum_makesure).performClick();
        TestEnv.waitUntil(() -> !server.requests("/api/AddUserOrders").isEmpty());
        // The first AddUserOrders request body is parsed to check the postage sent to the server.
        JsonObject sent = new JsonParser().parse(server.requests("/api/AddUserOrders").get(0).body).getAsJsonObject();
        assertEquals(6, sent.getAsJsonArray("OrderInfoList").get(0).getAsJsonObject().get("PostCost").getAsDouble(), 0);

        // the cart emptied elsewhere: a pull shows it empty
        server.store.table("carts").removeIf(c -> Store.is(c, "AccountID", 10234));
        CommodityShoppingCarAct cart = (CommodityShoppingCarAct) act;
        // No pull gesture is simulated, so the refreshing state is set and onRefresh is called
        // directly; the wait ends when the screen clears that state.
        cart.swipeRefresh.setRefreshing(true);
        cart.onRefresh();
        TestEnv.waitUntil(() -> !cart.swipeRefresh.isRefreshing());
        assertTrue(shows(act, "购物车(0)"));
        assertFalse(shows(act, "Silk Scarf"));
    }

    /** The address edited through the list and the region picker is stored and used; the order is stored priced by the server. */
    @Test
    @Config(qualifiers = "h2000dp") // every row of the order screen laid out, the pay types too
    public void orderWithAnEditedAddressIsStoredWithItsPrices() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        CommodityOrderBean order = new CommodityOrderBean();
        order.SaleAccountID = 10235;
        order.CompanyName = "Viewer Goods";
        order.ProductSumPrice = 2.0;
        CommodityOrderBean.BuyCommodity scarf = new CommodityOrderBean.BuyCommodity();
        scarf.commodityInfoId = 2;
        scarf.commodityName = "Silk Scarf";
        scarf.UnitPrice = 1.0; // the server prices it: 59
        scarf.Quantity = 2;
        scarf.CartID = 1;
        order.buycommodityListList = new ArrayList<>(Arrays.asList(scarf));
        Activity pre = open(PreCommodityOrderAct.class, new Intent().putExtra("ORDER", new ArrayList<>(Arrays.asList(order))));
        // With no address chosen, the confirm only shows the toast.
        pre.findViewById(R.id.act_commodity_order_pre_price_sum_makesure).performClick(); // no address yet
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        tap(pre, "请添加收货地址");

        // Tapping the address line opens the address list.
        Activity list = TestEnv.follow(pre);
        TestEnv.waitUntil(() -> shows(list, "山东省青岛市 1 Harbour Road"));
        row(list, "山东省青岛市 1 Harbour Road").findViewById(R.id.list_item_account_location_tv_edit).performClick();
        Activity edit = TestEnv.follow(list);
        edit.findViewById(R.id.act_edit_account_location_rl_Area).performClick();
        NewLocationAct region = TestEnv.follow(edit);
        TestEnv.waitUntil(() -> shows(region, "山东省"));
        tap(region, "山东省");
        TestEnv.waitUntil(() -> shows(region, "潍坊市"));
        tap(region, "潍坊市");
        // The region picker's result goes to the edit screen under request code 1; returnResult
        // does not check the code, so it must match the one the receiving screen uses.
        returnResult(region, edit, 1);
        ((EditText) edit.findViewById(R.id.act_edit_account_location_et_detailAddress)).setText("8 Kite Street");
        edit.findViewById(R.id.top_bar_action).performClick(); // use
        TestEnv.waitUntil(edit::isFinishing);
        // Saving stores the new area on address 1 before the edit screen closes.
        assertEquals("山东省潍坊市", server.store.find("postAddrs", "PostAddrID", 1).get("Area").getAsString());
        // The edited address goes back to the list (request 2), and the list hands the chosen
        // address to the order screen (request 1).
        returnResult(edit, list, 2);
        returnResult(list, pre, 1);
        assertTrue(shows(pre, "收件地址:山东省潍坊市 8 Kite Street"));

        ((RadioButton) pre.findViewById(R.id.list_item_order_pre_paytype_weixin)).setChecked(true);
        pre.findViewById(R.id.act_commodity_order_pre_price_sum_makesure).performClick();
        // Four orders exist in the seed data, so the new one is the fifth, with OrderID 5.
        TestEnv.waitUntil(() -> server.store.table("orders").size() == 5);
        assertEquals(1, server.requests("/api/AddUserOrders").size());
        // back from a cancelled WeChat payment, the screen submits the result: the order stays unpaid
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pre);
        TestEnv.waitUntil(() -> !server.requests("/api/UpdateOrderPayState").isEmpty());
        JsonObject stored = server.store.find("orders", "OrderID", 5);
        // State 1 is unpaid; the stored address text is the edited one.
        assertEquals(1, stored.get("State").getAsInt());
        assertTrue(stored.get("PostAddrInfo").getAsString().contains("山东省潍坊市 8 Kite Street"));
        assertEquals(59.0, server.store.find("orderDetails", "OrderID", 5).get("UnitPrice").getAsDouble(), 0);
    }

    /** Pay type chosen for an unpaid order: unpaid leaves it unpaid; paid leads through the result screen to the paid order. */
    @Test
    public void orderPaidByWeChatOnlyWhenThePayServiceSaysSo() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        // Order 1 is unpaid in the seed data, and its id travels as a string in "ORDERDID".
        Activity detail = open(OrderPayDetailByIDAct.class, new Intent().putExtra("ORDERDID", "1"));
        TestEnv.waitUntil(() -> shows(detail, "正在等待您付款"));

        Activity cancelled = payByWeChat(detail);
        // After a cancelled payment the result screen sends the user back to the order's detail,
        // and the state stays 1.
        assertEquals(OrderPayDetailByIDAct.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.store.find("orders", "OrderID", 1).get("State").getAsInt());

        // The next WeChat payment reports 0, which the result screen treats as paid.
        IWXAPI.setNextPayResult(0);
        Activity paid = payByWeChat(detail);
        TestEnv.waitUntil(() -> paid.isFinishing());
        // The paid result screen shows the order number and offers a way back to the order detail,
        // which then shows the order as paid with state 2.
        Activity result = TestEnv.follow(paid);
        assertTrue(shows(result, "SO201509100001"));
        result.findViewById(R.id.act_order_pay_result_tv_back_to_orderDetail).performClick();
        Activity again = TestEnv.follow(result);
        TestEnv.waitUntil(() -> shows(again, "买家已付款"));
        assertEquals(2, server.store.find("orders", "OrderID", 1).get("State").getAsInt());
    }

    /** The orders by state; a shipped order tracked, received and an item refunded; an unpaid one cancelled and deleted; a paid one reminded. */
    @Test
    public void ordersListedTrackedAndOperated() {
        BackendServer server = TestEnv.start();
        TestEnv.login(server, "10234");
        Activity orders = open(PayOrderListAct.class, new Intent());
        TestEnv.waitUntil(() -> shows(orders, "卖家已发货"));
        // The top bar action on the order list opens the after-sale screen.
        orders.findViewById(R.id.top_bar_action).performClick();
        assertEquals(AfterSaleDirectionAct.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        // Tapping the shipped order's state opens its detail.
        tap(orders, "卖家已发货");
        Activity shipped = TestEnv.follow(orders);
        TestEnv.waitUntil(() -> shows(shipped, "确认收货"));
        // This button on the shipped order opens the tracking screen.
        shipped.findViewById(R.id.list_item_shopping_car_paystate_goto_apply_refund).performClick();
        Activity tracking = TestEnv.follow(shipped);
        TestEnv.waitUntil(() -> shows(tracking, "济南  运输中"));
        assertTrue(shows(tracking, "Swift Express  运单号：SE1000000003"));

        // Confirming receipt sets order 3 to state 5 and brings up the refund option.
        operate(shipped, R.id.list_item_shopping_car_paystate_goto_delete_or_send_order);
        TestEnv.waitUntil(() -> shows(shipped, "申请退款"));
        assertEquals(5, server.store.find("orders", "OrderID", 3).get("State").getAsInt());
        tap(shipped, "申请退款");
        // Confirming the refund dialog with no reason chosen stores "其他原因" as the remark on detail
        // 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_message_tv_sure).performClick();
        TestEnv.waitUntil(() -> server.store.find("orderDetails", "OrderDetailID", 3).has("RefundState"));
        assertEquals("其他原因", server.store.find("orderDetails", "OrderDetailID", 3).get("RefundRemark").getAsString());

        Activity unpaid = open(OrderPayDetailByIDAct.class, new Intent().putExtra("ORDERDID", "1"));
        TestEnv.waitUntil(() -> shows(unpaid, "取消订单"));
        // Cancel and then delete on the same button slot; the delete marks the order Deleted and
        // closes the screen.
        operate(unpaid, R.id.list_item_shopping_car_paystate_goto_cancel_order);
        TestEnv.waitUntil(() -> shows(unpaid, "订单已取消"));
        operate(unpaid, R.id.list_item_shopping_car_paystate_goto_delete_or_send_order);
        TestEnv.waitUntil(unpaid::isFinishing);
        assertTrue(server.store.find("orders", "OrderID", 1).has("Deleted"));

        Activity paid = open(OrderPayDetailByIDAct.class, new Intent().putExtra("ORDERDID", "2"));
        TestEnv.waitUntil(() -> shows(paid, "提醒发货"));
        // Order 2 is paid but not shipped; the reminder sets IsNotice to 1 and changes the label.
        paid.findViewById(R.id.list_item_shopping_car_paystate_goto_delete_or_send_order).performClick();
        TestEnv.waitUntil(() -> shows(paid, "已提醒发货"));
        assertEquals(1, server.store.find("orders", "OrderID", 2).get("IsNotice").getAsInt());
    }

    private static Activity payByWeChat(Activity detail) {
        // Tapping pay opens the pay-type dialog, and WeChat is chosen from it.
        detail.findViewById(R.id.list_item_shopping_car_paystate_goto_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_paytype_list_tv_weixin).performClick();
        // The screen starts the next activity only after the payment call returns, so the test
        // polls until an activity has been started.
        TestEnv.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return TestEnv.follow(detail);
    }

    /** Taps an order operation and confirms it. */
    private static void operate(Activity act, int button) {
        act.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // The intent is retargeted at the given class, so callers may pass an empty Intent that
        // carries only extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Hands what "from" set as its result to "to" (which asked with requestCode), as Android does when "from" finishes. */
    private static void returnResult(Activity from, Activity to, int requestCode) {
        // Robolectric does not deliver results when an activity finishes, so the result code and
        // intent are copied over explicitly.
        shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static View root(Activity act) {
        return act.getWindow().getDecorView();
    }

    private static boolean shows(Activity act, String text) {
        // Idling first lets posted adapter and view updates land before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return TestEnv.texts(root(act)).contains(text);
    }

    /** Taps the text shown where it is tappable (itself or the row holding it). */
    private static void tap(Activity act, String text) {
        // row() is called here so that the main looper idles before the search; the view it
        // returns is then replaced by the loop.
        View view = row(act, text);
        // Climbs from the text to the first view with a click listener; such a view must exist on
        // that path.
        for (view = find(root(act), text); !view.hasOnClickListeners(); view = (View) view.getParent()) {
        }
        view.performClick();
    }

    /** The row (the parent) of the text shown, after the lists are laid out. */
    private static View row(Activity act, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The text must be on screen; the parent of the first exact match is taken as its row.
        return (View) find(root(act), text).getParent();
    }

    private static View find(View view, String text) {
        // Unlike withText, this matches text compared as a plain String and does not check
        // visibility; the first depth-first match is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
