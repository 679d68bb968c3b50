/*
 * Shows the detail screen for one shop order or a group of orders whose ids arrive in the
 * launching Intent, and lets the user pay, cancel, delete, confirm receipt, request shipping,
 * apply for a refund or open logistics. initView binds the views. initData collects the ids into
 * orderIds, and loadOrders clears the page and posts one detail request per id. Each JSON reply
 * passed to parseOrderDetail becomes a bean appended to orderBeans and rendered at its index. Only
 * the bean at index 0 fills the header and sets stateCode, which item rows and the bottom buttons
 * read afterwards, so refund rows and button actions follow the first order's state.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.OrderDetailByIDBean;
import com.jalnovo.dialog.PayTypeDialog;
import com.jalnovo.dialog.RefundMessageDialog;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.request.OrderOperator;
import com.jalnovo.utils.DeviceInfo;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderPayDetailByIDAct extends BaseActvity implements
        DataLoadingWaiter.OnReloadingListener {
    /**
     * Used for the no-data message and for the offline retry prompt; this activity is registered
     * as its reload listener.
     */
    DataLoadingWaiter loadingWaiter;// 数据加载等待控件

    /** Handler */
    Handler handler = new ReloadHandler(this);// 用于消息发送

    /** 数据布局 */
    private NewNormalTopBar topBar;

    private ScrollView scrollView = null;
    private RelativeLayout payStateLayout = null;
    private RelativeLayout closeStateLayout = null;

    private TextView stateMessage = null;// 订单状态
    TextView leavingHours = null;// 离开始自动关闭还剩多少小时
    private ImageView stateIcon = null;// 状态相关的图标
    private TextView closeText = null;// 关闭的状态
    private ImageView closeStateIcon = null;// 关闭的状态图标

    private TextView addresseeText = null;// 收件人
    private TextView mobileText = null;// 电话
    private TextView addressText = null;// 地址

    private LinearLayout detailContainer = null;
    private RelativeLayout itemLayout = null;
    private TextView companyNameText = null;// 商家名称

    private TextView commodityNameText = null;// 商品名称
    private TextView unitPriceText = null;// 商品的单价
    private TextView quantityText = null;// 商品数量
    private TextView refundStateText = null;// 商品的退款状态
    private TextView refundActionText = null;// 商品的退款操作
    private ImageView commodityIcon = null;// 商品图标
    private TextView buyerMessageText = null;// 买家留言
    private TextView postCostText = null;// 邮费
    private TextView sumPriceText = null;// 总价

    private TextView orderIdText = null;// 订单号
    private TextView orderTimeText = null;// 订单创建时间或付款时间

    // 底部按钮布局
    private FrameLayout bottomFrame = null;
    private RelativeLayout payButtonsLayout = null;
    private RelativeLayout actionButtonsLayout = null;

    private TextView gotoPayText = null;// 去付款
    private TextView cancelOrderText = null;// 取消订单
    private TextView deleteOrSendText = null;// 删除订单、提醒发货或确认收货
    private TextView applyRefundText = null;// 订单跟踪
    private View divider1 = null;
    private View divider2 = null;

    /**
     * Set when the Intent carries a single id; in the list case it ends up holding the last listed
     * id.
     */
    Integer orderDetailId = null;// 订单ID
    /**
     * Ids of every order on this page; detail requests, order operations, payment and logistics
     * all read this list.
     */
    List<Integer> orderIds = new ArrayList<Integer>();// 订单组ID
    /**
     * Numeric state of the first order kept as text, taken from the part of its StateName before
     * the first comma; stays null until that order is rendered.
     */
    private String stateCode = null;
    /**
     * Caller marker read from the "MYFLAG" extra; onBackPressed decides where to go from it.
     */
    private String flag = null;
    /**
     * Set when a detail request is posted; while it is set, requestOrderDetail posts nothing.
     */
    boolean loading = false;// 是否在加载
    /**
     * Cancelled before each replacement and in onDestroy, so at most one countdown timer is live
     * at a time.
     */
    private Timer autoCloseTimer = null;// 自动关闭倒计时

    /**
     * Parsed beans in arrival order; index 0 fills the header and every index gets its own block
     * in detailContainer.
     */
    List<OrderDetailByIDBean> orderBeans = new ArrayList<OrderDetailByIDBean>();

    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private RelativeLayout shopItemLayout = null; // 商家信息

    /**
     * Countdown parts written by computeCountdown; they start at zero and keep their last values
     * when the remaining time is not positive.
     */
    long hours = 0, minutes = 0, remainingMillis = 0;

    RefundMessageDialog refundDialog = null;
    String defaultRefundReason = "其他原因";
    private PayTypeDialog payTypeDialog = null;// 选择支付方式

    /**
     * Rebuilds the whole page from the server, the same way a reload does.
     */
    final void refresh() {
        loadOrders();
    }

    /**
     * Renders the bean at index i, or shows the no-data message for -1; index 0 also fills the
     * state header, address, order number and time before its block is appended.
     */
    private void showOrderState(int i) {
        if (i == -1) {
            loadingWaiter.showMessage("您暂时没有相关数据");
        } else {
            OrderDetailByIDBean orderBean = orderBeans.get(i);
            if (i == 0) {// 第一笔订单用于更新头部信息
                String stateName = orderBean.StateName;
                if (stateName != null) {
                    // A StateName such as "3,..." gives stateCode "3"; only the first element is
                    // used, and the loop body runs once because it ends with break.
                    String[] stateArray = stateName.split(",");
                    stateCode = stateArray[0];
                    for (int j = 0; j < stateArray.length; j++) {
                        if (stateArray.length > 0) {
                            // The first element must be numeric, since Integer.valueOf throws
                            // NumberFormatException otherwise.
                            showStateLayout(Integer.valueOf(stateArray[0]),
                                    orderBean);
                            logStateEvent(Integer.valueOf(stateArray[0]));
                        }
                        break;
                    }
                }
                // PostAddrInfo is a JSON object with keys name, tel and ad; all three are read
                // before any view is written, so a missing key raises JSONException, which is
                // logged and leaves all three address views unchanged.
                String postAddrInfo = orderBean.PostAddrInfo;
                if (postAddrInfo != null) {
                    try {
                        JSONObject json = new JSONObject(postAddrInfo);
                        String addressee = json.getString("name");
                        String mobile = json.getString("tel");
                        String address = json.getString("ad");
                        addresseeText.setText("收件人:" + addressee);
                        mobileText.setText(mobile);
                        addressText.setText("收件地址:" + address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.error(e.toString());
                    }
                }
                // Order number and time come from the first order only, even when several orders
                // are shown.
                orderIdText.setText("交易号：" + orderBean.OrderNo);
                // States 2 to 5 are past payment, so the payment time is shown; 1 and 6 or above
                // show the creation time. The 'T' date-time separator becomes a space. With
                // stateCode null neither line is written.
                int state = stateCode != null ? Integer.valueOf(stateCode) : -1;
                if (state != -1 && (state > 1 && state < 6)) {
                    orderTimeText.setText("支付时间："
                            + orderBean.PayTime.replace("T", " "));
                } else if (state != -1 && (state <= 1 || state >= 6)) {
                    orderTimeText.setText("订单创建时间："
                            + orderBean.CreateTime.replace("T", " "));
                }
            }
            // Runs for every index, so each bean adds its own shop header, item rows and message
            // block.
            addOrderItem(orderBean, i);
        }
    }

    /**
     * 显示订单列表状态布局，状态、底部按钮操作等
     *
     * @param state
     * @param orderBean
     */
    private void showStateLayout(int state, OrderDetailByIDBean orderBean) {
        // States 1 to 3 use the paying header, 4, 5, 6 and 10 the closed header; 9 and any other
        // value leave both headers as they were.
        switch (state) {
            case 1:// 等待付款
            case 2:// 买家已付款
            case 3:// 卖家已发货
                payStateLayout.setVisibility(View.VISIBLE);
                closeStateLayout.setVisibility(View.GONE);
                showPayingState(state, orderBean);
                break;
            case 4:// 成功
            case 5:// 成功
            case 6:// 已取消
            case 10:// 过期关闭
                payStateLayout.setVisibility(View.GONE);
                closeStateLayout.setVisibility(View.VISIBLE);
                showClosedState(state, orderBean);
                break;
            case 9:// 关闭
                break;
        }

    }

    /**
     * @param time 毫秒数
     */
    void computeCountdown(long time) {
        hours = time / 1000 / 60 / 60;
        minutes = (time / 1000 / 60) % 60;
    }

    /**
     * 开始自动关闭倒计时
     */
    private void startAutoCloseCountdown(OrderDetailByIDBean bean) {
        // Without a server time no countdown text is set and no timer is scheduled.
        if (bean.ServerTime != null) {// 服务器的当前时间
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(bean.CreateTime.replace("T", " "));
                Date date3 = sdf.parse(bean.ServerTime.replace("T", " "));
                // The order closes two days (172,800,000 ms) after creation, measured against the
                // server clock rather than the device clock; e.g. 27.5 hours since creation leaves
                // 20.5 hours, shown as 20时30分.
                remainingMillis = 2 * 24 * 3600 * 1000L
                        - (date3.getTime() - date1.getTime());
                // Once the deadline has passed, hours and minutes are not recomputed, so the text
                // shows their previous values (zero on a first run).
                if (remainingMillis > 0) {
                    computeCountdown(remainingMillis);
                }
                leavingHours.setText("剩余" + hours + "时" + minutes + "分自动关闭");
                // Cancelling first keeps repeated renders from stacking timers.
                if (autoCloseTimer != null) {
                    autoCloseTimer.cancel();
                }
                autoCloseTimer = new Timer();
                // First tick after one minute and then every minute, matching the minute
                // resolution of the text.
                autoCloseTimer.schedule(new CountdownTask(this), 1000 * 60,
                        1000 * 60);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加列表元素 需要添加商家信息，商品，买家留言
     *
     * @param bean
     * @param position
     */
    private void addOrderItem(OrderDetailByIDBean bean, int position) {
        // Each call inflates fresh views; the item fields only point at the most recently inflated
        // row.
        shopItemLayout = (RelativeLayout) View.inflate(this,
                R.layout.list_item_shopping_car, null);
        companyNameText = (TextView) shopItemLayout
                .findViewById(R.id.list_item_shopping_car_tv_sale_name);

        companyNameText.setText(bean.CompanyName);

        // The shop header is 40dp tall, and every block after the first gets a 10dp top gap to
        // separate the orders.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                MyUtils.dp2px(40));
        if (position > 0) {
            layoutParams.topMargin = MyUtils.dp2px(10);
        }
        detailContainer.addView(shopItemLayout, layoutParams);

        String priceInCurrency = "";
        // One row per OrderTetail entry, appended below the shop header in list order.
        for (int i = 0; i < bean.OrderTetail.size(); i++) {
            itemLayout = (RelativeLayout) View.inflate(this,
                    R.layout.list_item_shopping_car_detail, null);

            commodityNameText = (TextView) itemLayout
                    .findViewById(R.id.list_item_shopping_car_detail_tv_commodity_name);
            unitPriceText = (TextView) itemLayout
                    .findViewById(R.id.list_item_shopping_car_detail_tv_commodity_unitprice);
            quantityText = (TextView) itemLayout
                    .findViewById(R.id.list_item_shopping_car_detail_tv_commodity_quantity);
            commodityIcon = (ImageView) itemLayout
                    .findViewById(R.id.list_item_shopping_car_detail_iv_commodity_icon);
            refundStateText = (TextView) itemLayout
                    .findViewById(R.id.list_item_shopping_car_detail_tv_commodity_refundstate);
            refundActionText = (TextView) itemLayout
                    .findViewById(R.id.list_item_shopping_car_detail_tv_commodity_refundstate1);

            OrderDetailByIDBean.OrderTetailEntity entity = bean.OrderTetail.get(i);
            BitmapManager.display(commodityIcon, entity.ImagePath);
            commodityNameText.setText(entity.CommodityName);
            String model = entity.Model;
            String props = "";
            // Model holds a JSON object of chosen options. Each value is quoted and followed by "
            // , ", so {"color":"red","size":"L"} with quantity 2 reads "red" , "L" , x2. Gson
            // reads numeric values into an Object map as doubles, so 2 would print as 2.0.
            if (!TextUtils.isEmpty(model)) {// 解析"Model"类型字段
                Gson gson = new Gson();
                Map<String, Object> modelMap = gson.fromJson(model,
                        new ModelTypeToken(this).getType());
                for (String key : modelMap.keySet()) {
                    Object value = modelMap.get(key);
                    props += "\"" + value + "\" , ";
                }
                quantityText.setText(props + "x" + entity.Quantity);
            } else {
                quantityText.setText("x" + entity.Quantity);
            }

            priceInCurrency = MyUtils.formatPrice(entity.UnitPrice, "人民币");
            unitPriceText.setTextColor(MyUtils
                    .getColor(R.color.black_15));
            unitPriceText.setText(priceInCurrency);

            // Refund labels appear only when the first order is in state 5. A non-zero RefundState
            // of 1 to 4 sets its label; other values keep the layout's default text.
            if (entity.RefundState != null
                    && entity.RefundState != 0 && stateCode != null
                    && TextUtils.equals(stateCode, "5")) {// 完成状态有退款字段
                refundStateText.setVisibility(View.VISIBLE);
                refundActionText.setVisibility(View.GONE);
                switch (entity.RefundState) {
                    case 1: {
                        refundStateText.setText("待退款");
                    }
                    break;
                    case 2: {
                        refundStateText.setText("已退款");
                    }
                    break;
                    case 3: {
                        refundStateText.setText("拒退款");
                    }
                    break;
                    case 4: {
                        refundStateText.setText("退款中");
                    }
                    break;
                    default:
                        break;
                }
            } else if (entity.RefundState == null && stateCode != null
                    && TextUtils.equals(stateCode, "5")) {// 完成状态有申请退款字段
                refundStateText.setVisibility(View.GONE);
                if (entity.IsReturnFee == 1) {// 是否可以退款
                    refundActionText.setVisibility(View.VISIBLE);
                    refundActionText.setText("申请退款");
                    int orderDetailId = entity.OrderDetailID;
                    refundActionText.setOnClickListener(new ApplyRefundClickListener(
                            this, orderDetailId));
                } else {
                    refundActionText.setVisibility(View.GONE);
                }
            } else {
                // Reached for every state other than 5, and also in state 5 when RefundState is 0,
                // so both refund views are hidden.
                refundActionText.setVisibility(View.GONE);
                refundStateText.setVisibility(View.GONE);
            }
            detailContainer.addView(itemLayout);
        }

        // 买家留言
        View fourthView = View.inflate(this,
                R.layout.list_item_order_detail_message, null);
        buyerMessageText = (TextView) fourthView
                .findViewById(R.id.list_item_order_detail_message_tv_buyermessage);
        postCostText = (TextView) fourthView
                .findViewById(R.id.list_item_order_detail_message_tv_postcost_inCurrency);

        sumPriceText = (TextView) fourthView
                .findViewById(R.id.list_item_order_detail_message_tv_sumprice_inCurrency);

        String orderRemark = TextUtils.isEmpty(bean.OrderRemark) ? "无"
                : bean.OrderRemark;
        buyerMessageText.setText(orderRemark);
        priceInCurrency = MyUtils.formatPrice(bean.PostCost, "人民币");
        postCostText.setText(priceInCurrency);
        priceInCurrency = MyUtils.formatPrice(bean.SumPrice, "人民币");
        sumPriceText.setText(priceInCurrency);
        detailContainer.addView(fourthView);
    }

    /**
     * Reports a fixed pair of codes per state; 4 and 5 share one pair, 6 and 10 share another, and
     * any other state reports nothing.
     */
    private void logStateEvent(Integer state) {
        switch (state) {
            case 1:
                ActionReporter.report(74, 69);
                break;
            case 2:
                ActionReporter.report(75, 70);
                break;
            case 3:
                ActionReporter.report(76, 71);
                break;
            case 4:
            case 5:
                ActionReporter.report(77, 72);
                break;
            case 6:
            case 10:
                ActionReporter.report(78, 73);
                break;
        }
    }

    /**
     * When offline, only a toast is shown and nothing is posted; the reply goes to
     * ApplyRefundCallback.
     */
    void applyRefund(Integer OrderId, String refundReason) {
        if (!NetUtil.isConnected()) {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net),
                    Toast.LENGTH_SHORT).show();
        } else {
            String reason = null;
            // A null or empty reason falls back to the same text as defaultRefundReason.
            if (TextUtils.isEmpty(refundReason)) {
                reason = "其他原因";
            } else {
                reason = refundReason;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("OrderDetailID", OrderId);
            params.put("RefundRemark", reason);
            HttpManager.post("http://service.shop.example/api/AddRefundInfo", params, new ApplyRefundCallback(this));
            // 友盟统计
            Map<String, String> map = new HashMap<String, String>();
            // The analytics event carries the request parameters serialized as JSON.
            map.put("refundmessage", new Gson().toJson(params));
            MobclickAgent.onEventValue(this, "order refund", map, 1);
        }
    }

    /**
     * When offline, shows a toast and switches the waiter to its retry state, from which
     * reloadData restarts loading.
     */
    void requestOrderDetail(String orderid) {
        if (!NetUtil.isConnected()) {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net),
                    Toast.LENGTH_SHORT).show();
            loadingWaiter.showRetry();
        } else {
            // loading is set before posting; until it is cleared elsewhere, later calls return
            // without making a request.
            if(!loading) {
                loading = true;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("OrderID", orderid);
                // 打印获取订单详情
                LogUtils.debug("OrderPayDetailByIdAct params =" + new Gson().toJson(params));
                HttpManager.post("http://service.shop.example/api/GetUserOrderTetailByOrderID", params, new OrderDetailCallback(
                        this));
            }
        }
    }

    /**
     * 向服务器发送其他订单的操作
     *
     * @param operation
     * @param tip
     */
    private void sendOrderOperation(String operation, String tip) {
        // With no ids, nothing is sent.
        if (orderIds == null || orderIds.size() == 0) {
            return;
        }
        OrderOperator operater = new OrderOperator(this);
        operater.setCallback(new OrderOperationCallback(this,
                operation));
        Map<String, Object> params = new HashMap<String, Object>();
        // Works on a copy of orderIds.
        List<Integer> orderIdList = new ArrayList<Integer>();
        for (Integer orderid : orderIds) {
            orderIdList.add(orderid);
        }
        // A null operation means a shipping reminder: one request per order id, each with the
        // current account's id, sent without a confirmation prompt.
        if (operation == null) {// 发送发货提醒
            for (int i = 0; i < orderIdList.size(); i++) {
                params.clear();
                params.put("OrderID", orderIdList.get(i));
                params.put("AccountID", DBManager.getInstance().getCurrentUser()
                        .getAccountID());
                operater.setRequest("http://service.shop.example/api/AddOrderNotice", params);
                operater.execute((String) null);
            }
        } else {
            // Other operations send the whole id list in one request; confirmAndExecute receives
            // the prompt text and the operation code.
            params.clear();
            params.put("OrderID", orderIdList);
            operater.setRequest("http://service.shop.example/api/OrderOperater", params);
            operater.confirmAndExecute(tip, operation);
        }
    }

    /**
     * 显示等待支付和已支付布局，状态相关信息、操作按钮、状态布局背景等
     *
     * @param state
     * @param orderBean
     */
    private void showPayingState(int state, OrderDetailByIDBean orderBean) {
        // Sets the header text, icon, background colour and which bottom buttons show for states 1
        // to 3.
        switch (state) {
            case 1:// 正在等待付款
                // Only the unpaid state runs the auto-close countdown.
                startAutoCloseCountdown(orderBean);
                stateMessage.setText("正在等待您付款");
                stateIcon.setImageResource(R.drawable.mall_pic_detail1);

                payButtonsLayout.setVisibility(View.VISIBLE);
                actionButtonsLayout.setVisibility(View.GONE);
                cancelOrderText.setText("取消订单");

                gotoPayText.setText("去付款");
                payStateLayout.setBackgroundColor(getResources().getColor(
                        R.color.red_ff));
                break;
            case 2:// 买家已付款，正在等待卖家确认
                stateMessage.setText("买家已付款");
                leavingHours.setText("商家正在确认，请您耐心等待");

                stateIcon.setImageResource(R.drawable.mall_pic_detail2);
                payButtonsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteOrSendText.setVisibility(View.VISIBLE);
                applyRefundText.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date3 = sdf.parse(orderBean.ServerTime.replace("T", " "));
                    Date date1 = sdf.parse(orderBean.PayTime.replace("T", " "));
                    // The reminder is enabled only once 24 hours have passed since payment on the
                    // server clock and no reminder was sent (IsNotice 0); e.g. paid 30 hours ago
                    // with IsNotice 0 enables "提醒发货", while paid 10 hours ago shows it disabled.
                    if (date3.getTime() - date1.getTime() >= 24 * 3600 * 1000L) {// 付款满一天后可以提醒发货
                        if (orderBean.IsNotice == 0) {
                            deleteOrSendText.setEnabled(true);
                            deleteOrSendText.setText("提醒发货");
                        } else {
                            deleteOrSendText.setEnabled(false);
                            deleteOrSendText.setText("已提醒发货");
                        }
                    } else {
                        deleteOrSendText.setEnabled(false);
                        deleteOrSendText.setText("提醒发货");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    LogUtils.error(e.toString());
                }
                payStateLayout.setBackgroundColor(getResources().getColor(
                        R.color.blue_86));
                break;
            case 3:// 卖家已发货，正在等待买家收货
                stateMessage.setText("卖家已发货");
                leavingHours.setText("宝贝正在路上，请您耐心等待");
                stateIcon.setImageResource(R.drawable.mall_pic_detail3);
                payButtonsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteOrSendText.setVisibility(View.VISIBLE);
                applyRefundText.setVisibility(View.VISIBLE);
                deleteOrSendText.setEnabled(true);
                deleteOrSendText.setText("确认收货");
                // In this state the second button opens logistics through onViewClick.
                applyRefundText.setText("订单跟踪");
                payStateLayout.setBackgroundColor(getResources().getColor(
                        R.color.yellow_ff_b8));
                break;
        }

    }

    /**
     * Needs at least one loaded order; each call builds a new dialog whose RefundDialogCallback
     * carries the given order id.
     */
    void showRefundDialog(Integer orderId) {
        if (orderBeans.size() != 0) {
            refundDialog = new RefundMessageDialog(this, R.layout.dialog_refund_message,
                    new RefundDialogCallback(this,
                            orderId));
            if (!refundDialog.isShowing()) {
                refundDialog.show();
            }
        }
    }

    /**
     * Takes one order's detail JSON; the bean is appended before rendering, so its index equals
     * its arrival position.
     */
    void parseOrderDetail(String data) {
        OrderDetailByIDBean orderBean = new Gson().fromJson(data,
                OrderDetailByIDBean.class);
        orderBeans.add(orderBean);
        showOrderState(orderBeans.size() - 1);
    }

    /**
     * 显示关闭布局，关闭后根据退款状态显示，是否可以申请退款等状态
     *
     * @param state
     * @param orderBean
     */
    private void showClosedState(int state, OrderDetailByIDBean orderBean) {
        // States 4 and 5 differ only in background colour; both offer delete and tracking.
        switch (state) {
            case 4:
                closeStateLayout.setBackgroundColor(MyUtils.getColor(R.color.yellow_ff_b8));
                closeText.setText("交易成功");
                closeStateIcon.setBackgroundResource(R.drawable.mall_pic_detail4);

                payButtonsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteOrSendText.setVisibility(View.VISIBLE);
                deleteOrSendText.setEnabled(true);
                deleteOrSendText.setText("删除订单");
                applyRefundText.setVisibility(View.VISIBLE);
                applyRefundText.setText("订单跟踪");
                break;
            case 5:
                closeStateLayout.setBackgroundColor(MyUtils.getColor(R.color.yellow_ff_a8));
                closeText.setText("交易成功");
                closeStateIcon.setBackgroundResource(R.drawable.mall_pic_detail4);

                payButtonsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteOrSendText.setVisibility(View.VISIBLE);
                deleteOrSendText.setEnabled(true);
                deleteOrSendText.setText("删除订单");
                applyRefundText.setVisibility(View.VISIBLE);
                applyRefundText.setText("订单跟踪");

                break;
            case 6:
            // Cancelled and expired orders can only be deleted; the tracking button is hidden.
            case 10:
                closeStateLayout.setBackgroundColor(getResources().getColor(
                        R.color.gray_b3));
                closeStateIcon.setBackgroundResource(R.drawable.mall_pic_detail5);

                payButtonsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteOrSendText.setVisibility(View.VISIBLE);
                deleteOrSendText.setEnabled(true);
                deleteOrSendText.setText("删除订单");
                applyRefundText.setVisibility(View.GONE);

                // State 6 reads as cancelled, and 10 as no longer valid.
                if (state == 6) {
                    closeText.setText("订单已取消");
                } else if (state == 10 || state == 1) {
                    closeText.setText("订单已失效");
                }
                break;
            case 9:
                payButtonsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteOrSendText.setVisibility(View.GONE);
                applyRefundText.setVisibility(View.GONE);
                closeText.setText("订单已关闭");
                closeStateLayout.setBackgroundColor(getResources().getColor(
                        R.color.gray_b3));
                break;
        }
    }

    /** UI相关 */
    private void bindViews() {
        // Must run after setContentView; item-row views are not bound here because addOrderItem
        // binds them per inflated row.
        scrollView = (ScrollView) findViewById(R.id.act_order_pay_detail_byid_scrollview);
        // 支付状态
        payStateLayout = (RelativeLayout) findViewById(R.id.list_item_order_detail_head_paystate_rl_1);
        stateMessage = (TextView) findViewById(R.id.list_item_order_detail_head_paystate_tv_stateMessage);
        leavingHours = (TextView) findViewById(R.id.list_item_order_detail_head_paystate_tv_leaving_hours);
        stateIcon = (ImageView) findViewById(R.id.list_item_order_detail_head_paystate_iv_state_icon);

        closeStateLayout = (RelativeLayout) findViewById(R.id.list_item_order_detail_head_paystate_rl_2);
        closeText = (TextView) findViewById(R.id.list_item_order_detail_head_paystate_tv_close);
        closeStateIcon = (ImageView) findViewById(R.id.list_item_order_detail_head_paystate_iv_state_icon1);

        // 底部的布局
        bottomFrame = (FrameLayout) findViewById(R.id.list_item_shopping_car_paystate_fl);
        payButtonsLayout = (RelativeLayout) findViewById(R.id.list_item_shopping_car_paystate_rl_1);
        actionButtonsLayout = (RelativeLayout) findViewById(R.id.list_item_shopping_car_paystate_rl_2);
        gotoPayText = (TextView) findViewById(R.id.list_item_shopping_car_paystate_goto_pay);
        cancelOrderText = (TextView) findViewById(R.id.list_item_shopping_car_paystate_goto_cancel_order);
        deleteOrSendText = (TextView) findViewById(R.id.list_item_shopping_car_paystate_goto_delete_or_send_order);
        applyRefundText = (TextView) findViewById(R.id.list_item_shopping_car_paystate_goto_apply_refund);

        divider1 = findViewById(R.id.list_item_shopping_car_paystate_line1);
        divider2 = findViewById(R.id.list_item_shopping_car_paystate_line2);

        // 默认无间隔线
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        // 收件信息
        addresseeText = (TextView) findViewById(R.id.layout_order_location_for_detail_tv_addressee);
        mobileText = (TextView) findViewById(R.id.layout_order_location_for_detail_tv_mobil);
        addressText = (TextView) findViewById(R.id.layout_order_location_for_detail_tv_address);
        // 订单详情列表
        detailContainer = (LinearLayout) findViewById(R.id.act_order_pay_detail_byid_ll);
        orderIdText = (TextView) findViewById(R.id.list_item_order_detail_idandtime_tv_id);
        orderTimeText = (TextView) findViewById(R.id.list_item_order_detail_idandtime_tv_time);

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.act_order_pay_detail_byid_data_loading_wait);

    }

    /** 监听设置 */
    private void bindClickListeners() {
        // The four bottom buttons use this activity as click listener, and onViewClick tells them
        // apart by view id.
        gotoPayText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        deleteOrSendText.setOnClickListener(this);
        applyRefundText.setOnClickListener(this);
        loadingWaiter.setOnReloadingListener(this);

    }

    /**
     * An empty id list shows the no-data message; otherwise the page is cleared and one request is
     * made per id, in list order.
     */
    final void loadOrders() {
        if (orderIds.size() == 0) {
            loadingWaiter.showMessage("暂时无相关数据");
        } else {
            clearOrders();
            for (int i = 0; i < orderIds.size(); i++) {
                requestOrderDetail(orderIds.get(i) + "");
            }
        }
    }

    /**
     * Hides the content and bottom bar and drops old rows, so a reload does not duplicate blocks;
     * showContent makes them visible again.
     */
    private void clearOrders() {
        orderBeans.clear();
        scrollView.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.GONE);
        detailContainer.removeAllViews();
    }

    final void showContent() {
        scrollView.setVisibility(View.VISIBLE);
        bottomFrame.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceAsColor")
    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.act_order_pay_detail_byid_top_bar);
        topBar.setTitleVisibility(true);
        topBar.setTitle("订单详情");
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    final void goBack() {
        onBackPressed();
    }

    /**
     * Only the first order's logistics can be opened; its id is passed as the "ORDERID" extra.
     */
    private void openLogistics() {
        if (orderIds.size() > 0) {
            Intent intent = new Intent(this, LogisticsOfOrderAct.class);
            intent.putExtra("ORDERID", Integer.valueOf(orderIds.get(0)));
            startActivity(intent);
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", orderIds.get(0) + "");
            MobclickAgent.onEventValue(this, "to LogisticsOfOrderAct", map, 1);// 只对第一个订单查看物流
        }
    }

    /**
     * The total is the sum of SumPrice over all loaded beans, e.g. 12.5 and 30 give 42.5; the pay
     * type comes from the last bean.
     */
    private void payAgain() {
        // 支付
        double price = 0;
        OrderDetailByIDBean orderBean = null;
        for (int i = 0; i < orderBeans.size(); i++) {
            orderBean = orderBeans.get(i);
            price += orderBean.SumPrice;
        }

        DeviceInfo.setPayType(orderBean.PayType);// 支付类型

        // The dialog is built on first use with the ids and total at that moment, then reused
        // afterwards.
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this, orderIds, price,
                    R.layout.dialog_paytype_list);

        }

        if (!payTypeDialog.isShowing()) {
            payTypeDialog.show();
        }

        //友盟统计
        Map<String, String> payAgain =new HashMap<String, String>();
        payAgain.put("id", new Gson().toJson(orderIds));
        MobclickAgent.onEventValue(this, "pay again", payAgain, 1);
    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                goBack();
                break;
            case R.id.list_item_shopping_car_paystate_goto_pay:
                payAgain();
                break;
            case R.id.list_item_shopping_car_paystate_goto_cancel_order:
                sendOrderOperation("C", "您确定要取消该订单吗？");
                break;
            // The shared button's action follows stateCode: 2 sends a reminder, 3 confirms
            // receipt, and 4, 5, 6 and 10 delete; any other state does nothing.
            case R.id.list_item_shopping_car_paystate_goto_delete_or_send_order:
                if (TextUtils.equals(stateCode, "2")) {
                    sendOrderOperation(null, "提醒发货");
                } else if (TextUtils.equals(stateCode, "6")
                        || TextUtils.equals(stateCode, "10")
                        || TextUtils.equals(stateCode, "4")
                        || TextUtils.equals(stateCode, "5")) {
                    sendOrderOperation("D", "您确定要删除该订单吗？删除后将无法恢复！");
                } else if (TextUtils.equals(stateCode, "3")) {
                    sendOrderOperation("Q", "您确定已经收到货物了吗？");
                }
                break;
            // This button opens logistics, and only in states 3 to 5.
            case R.id.list_item_shopping_car_paystate_goto_apply_refund:
                if (TextUtils.equals(stateCode, "3")
                        || TextUtils.equals(stateCode, "4")
                        || TextUtils.equals(stateCode, "5")) {
                    openLogistics();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        // Order matters: the layout must be set before initTopBar and bindViews look up their
        // views.
        setContentView(R.layout.activity_order_pay_detail_byid);
        initTopBar();
        bindViews();
        bindClickListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // "ORDERDID" carries a single id as a string; when it is absent, the "ORDERDID_List" extra
        // supplies a list, and a missing list becomes empty so loadOrders shows the no-data
        // message.
        String orderId = intent.getStringExtra("ORDERDID");
        orderDetailId = orderId == null ? null : Integer.valueOf(orderId);
        flag = intent.getStringExtra("MYFLAG");
        if (orderDetailId != null) {
            orderIds.add(orderDetailId);
        } else {
            orderIds = (List<Integer>) intent
                    .getSerializableExtra("ORDERDID_List");
            if (orderIds == null) {
                orderIds = new ArrayList<Integer>();
            }
            // After the loop, orderDetailId holds the last listed id, or stays null for an empty
            // list.
            for (int i = 0; orderIds != null && i < orderIds.size(); i++) {
                orderDetailId = orderIds.get(i);
            }
        }
        loadOrders();
    }

    @Override
    public void reloadData() {
        loadOrders();
    }

    @Override
    public void onLoadindSuccess() {

    }

    @Override
    public void onLoadingData() {

    }

    @Override
    public void onBackPressed() {
        // A non-empty flag equal to "MYFLAG" opens the order list and finishes; any other
        // non-empty flag makes back do nothing. Without a flag, result code 1 is set before the
        // normal back handling.
        if (flag != null && !TextUtils.isEmpty(flag)) {
            if (TextUtils.equals(flag, "MYFLAG")) {
                startActivity(new Intent(this, PayOrderListAct.class));
                finish();
            }
        } else {
            setResult(1, new Intent());
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadindFailed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are paired with the analytics agent's session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel drops all scheduled tasks, so the countdown stops once the activity is
        // destroyed.
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
        super.onDestroy();
    }

}
