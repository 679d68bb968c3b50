// Stand-in for the app's backend: the shop of the newer screens: the cart, delivery addresses, orders (placed from
// the cart with their prices taken from the commodities, paid, cancelled, deleted, received, refunded, reminded),
// their logistics and the after-sale help page.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class ShopApi {

    /** The order states by number (orders.State), as the app shows them. */
    static final String[] STATE_NAMES = {"", "等待付款", "买家已付款", "卖家已发货", "交易成功", "交易成功", "已取消", "", "", "关闭", "过期关闭"};

    public static void register(BackendServer s) {
        Store db = s.store;

        // the account's cart by seller, each item joined with its commodity (price, stock, name, picture)
        s.on("/api/GetShoppingCartIDByAccountID", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject cart : db.where("carts", "AccountID", r.param("AccountID"))) {
                JsonObject c = db.find("commodities", "CommodityInfoID", cart.get("CommodityInfoID").getAsString());
                String seller = c.get("AccountID").getAsString();
                JsonObject group = null;
                for (JsonObject g : out) if (Store.is(g, "SaleAccountID", seller)) group = g;
                if (group == null) {
                    group = obj("SaleAccountID", seller, "CompanyName", db.find("users", "AccountID", seller).get("CompanyName"),
                            "castList", new JsonArray());
                    out.add(group);
                }
                group.getAsJsonArray("castList").add(set(cart.deepCopy(), "SaleAccountID", seller, "CommodityInfoName", c.get("CommodityName"),
                        "ImagePath", c.get("ImagePath"), "UnitPrice", c.get("Price"), "StockQuantity", c.get("StockQuantity"),
                        "PostCost", c.get("PostCost"), "CommodityState", c.has("CommodityState") ? c.get("CommodityState") : 1));
            }
            return out;
        });

        // the counts and choices of the listed items (the grouped cart as the app holds it, JSON in UpdateShopingCartList)
        s.on("/api/UpdateShopingCart", r -> {
            for (JsonElement g : new JsonParser().parse(r.param("UpdateShopingCartList")).getAsJsonArray()) {
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("castList")) {
                    JsonObject item = i.getAsJsonObject();
                    JsonObject cart = db.find("carts", "CartID", item.get("CartID").getAsString());
                    if (cart != null) set(cart, "Quantity", item.get("Quantity"), "isSelect", item.get("isSelect"));
                }
            }
            return obj("Flag", 1);
        });

        // removes the account's items CartIDList (JSON); Count: the quantities left in its cart
        s.on("/api/DeleteShopingCart", r -> {
            for (JsonElement id : new JsonParser().parse(r.param("CartIDList")).getAsJsonArray()) {
                db.table("carts").removeIf(c -> Store.is(c, "CartID", id.getAsString()) && Store.is(c, "AccountID", r.param("AccountID")));
            }
            int count = 0;
            for (JsonObject c : db.where("carts", "AccountID", r.param("AccountID"))) count += c.get("Quantity").getAsInt();
            return obj("Flag", 1, "Count", count);
        });

        s.on("/api/GetPostAddrInfoList", r -> db.where("postAddrs", "AccountID", r.param("AccountID")));

        s.on("/api/AddPostAddrInfo", r -> {
            JsonObject a = db.insert("postAddrs", "PostAddrID", address(new JsonObject(), r));
            return obj("Flag", 1, "Code", a.get("PostAddrID").getAsString());
        });

        s.on("/api/UpdatePostAddress", r -> {
            JsonObject a = db.find("postAddrs", "PostAddrID", r.param("PostAddrID"));
            if (a == null) return obj("Flag", 0);
            address(a, r);
            return obj("Flag", 1, "Code", a.get("PostAddrID").getAsString());
        });

        // one unpaid order per seller of the JSON body (UserOrderBean); unit prices from the commodities, the
        // ordered cart items leave the cart; the answer carries the payment of all of them (Path: their ids)
        s.on("/api/AddUserOrders", r -> {
            JsonObject bean = new JsonParser().parse(r.body).getAsJsonObject();
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement e : bean.getAsJsonArray("OrderInfoList")) {
                JsonObject info = e.getAsJsonObject();
                JsonObject order = db.insert("orders", "OrderID", obj("AccountID", info.get("AccountID"), "SaleAccountID", info.get("SaleAccountID"),
                        "State", 1, "PayType", bean.get("PayType"), "PostType", info.get("PostType"), "PostAddrInfo", info.get("PostAddrInfo"),
                        "OrderRemark", info.get("OrderRemark"), "PostCost", 0, "CreateTime", CircleApi.now(), "IsNotice", 0));
                set(order, "OrderNo", "SO" + CircleApi.now().substring(0, 10).replace("-", "") + String.format("%04d", order.get("OrderID").getAsInt()));
                double postCost = 0;
                for (JsonElement d : info.getAsJsonArray("OrderDetailInfoList")) {
                    JsonObject detail = d.getAsJsonObject();
                    JsonObject c = db.find("commodities", "CommodityInfoID", detail.get("CommodityInfoID").getAsString());
                    postCost += c.has("PostCost") ? c.get("PostCost").getAsDouble() : 0;
                    db.insert("orderDetails", "OrderDetailID", obj("OrderID", order.get("OrderID"), "CommodityInfoID", c.get("CommodityInfoID"),
                            "Quantity", detail.get("Quantity"), "UnitPrice", c.get("Price"), "Model", detail.get("Model"),
                            "AttrCombVal", detail.get("AttrCombVal"), "IsReturnFee", 1));
                    if (detail.has("CartID")) {
                        db.table("carts").removeIf(cart -> Store.is(cart, "CartID", detail.get("CartID").getAsString()));
                    }
                }
                set(order, "PostCost", postCost);
                orders.add(order);
            }
            return payment(db, orders);
        });

        // the payment of orders placed before (OrderIDList, JSON), paid now with PayType
        s.on("/api/GetOrderPayInfo", r -> {
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement id : new JsonParser().parse(r.param("OrderIDList")).getAsJsonArray()) {
                orders.add(set(db.find("orders", "OrderID", id.getAsString()), "PayType", r.param("PayType")));
            }
            return payment(db, orders);
        });

        // the orders OrderIDs ("1,2") paid, as the pay service confirms: state 2; Code: their order numbers
        s.on("/api/UpdateOrderPayState", r -> {
            List<String> numbers = new ArrayList<>();
            for (String id : r.param("OrderIDs").split(",")) {
                JsonObject order = db.find("orders", "OrderID", id);
                if (order == null || !paid(id)) return obj("Flag", 0);
                if (order.get("State").getAsInt() == 1) set(order, "State", 2, "PayTime", CircleApi.now());
                numbers.add(order.get("OrderNo").getAsString());
            }
            return obj("Flag", 1, "Code", String.join(",", numbers));
        });

        // the account's orders, newest first: State 0 all, else only that state
        s.on("/api/GetUserOrderList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : sort(db.filter("orders", o -> Store.is(o, "AccountID", r.param("AccountID")) && !o.has("Deleted")
                    && ("0".equals(r.param("State")) || Store.is(o, "State", r.param("State")))), "OrderID", true)) {
                out.add(detail(db, o));
            }
            return out;
        });

        s.on("/api/GetUserOrderTetailByOrderID", r -> detail(db, db.find("orders", "OrderID", r.param("OrderID"))));

        // OperateType C: an unpaid order cancelled; D: a closed order deleted; Q: a shipped order received
        s.on("/api/OrderOperater", r -> {
            String op = r.param("OperateType");
            int flag = 1;
            for (JsonElement id : new JsonParser().parse(r.param("OrderID")).getAsJsonArray()) {
                JsonObject order = db.find("orders", "OrderID", id.getAsString());
                int state = order.get("State").getAsInt();
                if ("C".equals(op) && state == 1) set(order, "State", 6);
                else if ("D".equals(op) && (state == 4 || state == 5 || state == 6 || state == 10)) set(order, "Deleted", true);
                else if ("Q".equals(op) && state == 3) set(order, "State", 5);
                else flag = 0;
            }
            return obj("Flag", flag);
        });

        // the seller reminded to ship a paid order of the account
        s.on("/api/AddOrderNotice", r -> {
            JsonObject order = db.find("orders", "OrderID", r.param("OrderID"));
            if (order == null || !Store.is(order, "AccountID", r.param("AccountID")) || order.get("State").getAsInt() != 2) return obj("Flag", 0);
            set(order, "IsNotice", 1);
            return obj("Flag", 1);
        });

        // a refund asked for one item of a finished order
        s.on("/api/AddRefundInfo", r -> {
            JsonObject detail = db.find("orderDetails", "OrderDetailID", r.param("OrderDetailID"));
            if (detail == null || detail.has("RefundState")) return obj("Flag", 0);
            set(detail, "RefundState", 1, "RefundRemark", r.param("RefundRemark"));
            return obj("Flag", 1);
        });

        // the shipment of an order and its steps, newest first
        s.on("/api/Express/OrderTracking", r -> {
            JsonObject order = db.find("orders", "OrderID", r.param("orderid"));
            int state = order.get("State").getAsInt();
            List<JsonObject> steps = new ArrayList<>();
            for (JsonObject step : sort(db.where("expressSteps", "OrderID", r.param("orderid")), "StartTime", true)) {
                steps.add(obj("WayofLine", step.get("WayofLine"), "Location", step.get("Location"), "StartTime", step.get("StartTime")));
            }
            return obj("CompanyName", order.get("ExpressCompany"), "ExpressNo", order.get("ExpressNo"), "State", STATE_NAMES[state],
                    "Status", steps.isEmpty() ? "" : steps.get(0).get("WayofLine").getAsString(), "IsReceived", state >= 4 ? "1" : "0",
                    "OrderState", String.valueOf(state), "DataList", steps);
        });

        s.on("/Share/ShopHelp", r -> {
            StringBuilder html = new StringBuilder("<html><body>");
            for (JsonObject h : db.table("shopHelps")) {
                html.append("<h3>").append(h.get("Title").getAsString()).append("</h3><p>").append(h.get("Content").getAsString()).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
    }

    /** The form fields of an address into its row. */
    private static JsonObject address(JsonObject a, BackendServer.Request r) {
        return set(a, "AccountID", r.intParam("AccountID", 0), "Addressee", r.param("Addressee"), "Mobil", r.param("Mobil"),
                "Tel", r.param("Tel"), "Area", r.param("Area"), "AddressDetail", r.param("AddressDetail"),
                "IsDefault", Boolean.parseBoolean(r.param("IsDefault")), "CreateTime", CircleApi.now());
    }

    /** Whether WeChat Pay (its stand-in; Alipay's never takes the money) took the money for the order: its id is in a paid prepay id. */
    private static boolean paid(String orderId) {
        for (String prepayId : IWXAPI.paidPrepayIds) {
            if (Arrays.asList(prepayId.substring("prepay-".length()).split(",")).contains(orderId)) return true;
        }
        return false;
    }

    /** What pays the orders: Path their ids, Code the Alipay order, the rest WeChat Pay's order (WXPayBean). */
    private static JsonObject payment(Store db, List<JsonObject> orders) {
        List<String> ids = new ArrayList<>();
        double total = 0;
        for (JsonObject o : orders) {
            ids.add(o.get("OrderID").getAsString());
            total += detail(db, o).get("SumPrice").getAsDouble();
        }
        String path = String.join(",", ids), now = String.valueOf(System.currentTimeMillis() / 1000);
        return obj("Flag", 1, "Path", path, "Code", "out_trade_no=\"" + path + "\"&total_fee=\"" + total + "\"",
                "appid", "wx-stand-in", "partnerid", orders.get(0).get("SaleAccountID").getAsString(), "prepayid", "prepay-" + path,
                "Package", "Sign=WXPay", "noncestr", orders.get(0).get("OrderNo").getAsString(), "timestamp", now,
                "sign", Integer.toHexString((path + total + now).hashCode()));
    }

    /** An order as the app reads it (OrderDetailByIDBean): its state, seller, items and sum computed from its rows. */
    static JsonObject detail(Store db, JsonObject order) {
        JsonObject out = order.deepCopy();
        int state = order.get("State").getAsInt();
        JsonArray items = new JsonArray();
        double sum = order.get("PostCost").getAsDouble();
        for (JsonObject d : db.where("orderDetails", "OrderID", order.get("OrderID").getAsString())) {
            JsonObject c = db.find("commodities", "CommodityInfoID", d.get("CommodityInfoID").getAsString());
            sum += d.get("UnitPrice").getAsDouble() * d.get("Quantity").getAsInt();
            items.add(set(d.deepCopy(), "CommodityName", c.get("CommodityName"), "ImagePath", c.get("ImagePath"),
                    "StockQuantity", c.get("StockQuantity"), "CommodityState", 1));
        }
        return set(out, "StateName", state + "," + STATE_NAMES[state], "SumPrice", sum, "ServerTime", CircleApi.now(),
                "CompanyName", db.find("users", "AccountID", order.get("SaleAccountID").getAsString()).get("CompanyName"),
                "OrderTetail", items);
    }
}
