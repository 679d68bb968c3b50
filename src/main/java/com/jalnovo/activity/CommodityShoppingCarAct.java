/*
 * Shows the signed-in user's shopping cart, grouped by seller, and lets the user select items. The
 * selection can then be turned into per-seller orders or deleted. loadShoppingCart posts the
 * account ID, and parseShoppingCart turns the returned JSON into shopCarList. It then sets the
 * mode texts, filters out items that cannot be shown (refreshTotalCount), resets the selection for
 * the current mode (updateBottomBar) and hands both lists to the adapter. editMode switches the
 * bottom button between checkout (2) and delete (1), and leaving delete mode posts the whole list
 * back through syncCartToServer. shopCarList is the shared state read by price totals, selection,
 * ordering and deletion.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.adapter.cart.ShoppingCarAdapter;
import com.jalnovo.bus.event.cart.CartChangedEvent;
import com.jalnovo.bean.CommodityOrderBean;
import com.jalnovo.bean.ShoppingCarBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.engine.cart.CartCountLoader;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.util.SpaceItemDecoration;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class CommodityShoppingCarAct extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, DataLoadingWaiter.OnReloadingListener {

    DataLoadingWaiter loadingWaiter;
    SwipeRefreshLayout swipeRefresh;

    NewNormalTopBar topBar;  //标题栏

    /**
     * Read once when the activity is built; onRefresh and reloadData read it again, so a login
     * made after creation is picked up there.
     */
    private User user = DBManager.getInstance().getUser();
    private RelativeLayout selectAllLayout = null;  //全选区布局
    RelativeLayout bottomLayout = null; //底部信息区布局
    ImageView selectAllImage = null; //是否选择显示图片
    private TextView makeSureText = null;  //结算及删除
    private TextView priceSumText = null;  //总计
    private RecyclerView recyclerView = null;
    ShoppingCarAdapter adapter = null;

    private LinearLayoutManager layoutManager = null;
    private int editMode = 2;//2：结算模式，1：编辑（删除）模式
    /**
     * Set before the cart request goes out, so a second loadShoppingCart call returns early while
     * it is true.
     */
    boolean requesting = false;
    int totalCount = 0;
    int deleteCount = 0;
    /**
     * Groups by seller; after refreshTotalCount it holds only items with CommodityState 1, and
     * parseShoppingCart replaces the whole list object.
     */
    List<ShoppingCarBean> shopCarList = new ArrayList<>();
    /**
     * Items whose CommodityState is not 1, kept apart so the adapter can show them separately from
     * the selectable groups.
     */
    List<ShoppingCarBean.CastListEntity> invalidList = new ArrayList<>();
    /**
     * deleteSelected points this at the same list object as shopCarList, so removals through it
     * change shopCarList too.
     */
    List<ShoppingCarBean> deleteList = new ArrayList<>();

    private CartCountLoader cartDeleteHelper = null;

    /**
     * One entry per seller with at least one qualifying item, filled by buildOrders and passed to
     * the next screen under the extra key "ORDER".
     */
    ArrayList<CommodityOrderBean> orderList = new ArrayList<>();

    /** 更新购物车的总价 */
    final void updateTotalPrice(){
        // Only selected items count: each adds UnitPrice times Quantity plus its PostCost, with a
        // null PostCost taken as 0. For example, 10.0 x 2 with postage 5.0 plus 3.0 x 1 with no
        // postage gives 28.0, shown through MyUtils.formatPrice as the "总计" text.
        Double sumPrice = 0.0;
        Double sumPost = 0.0;
        boolean isAllselect = shopCarList.size() == 0 ? false : true;
        int count = 0;
        for (int i = 0; i < shopCarList.size(); i++) {
            ShoppingCarBean bean = shopCarList.get(i);
            // The bean != null test stops the inner loop for a null group, but castList itself
            // must not be null.
            for (int j = 0; bean != null && j < bean.castList.size(); j++) {
                ShoppingCarBean.CastListEntity item = bean.castList.get(j);
                isAllselect = isAllselect & item.isSelect;
                if (item.isSelect){
                    count ++;
                    double perPost = item.PostCost == null ? 0.0: item.PostCost.doubleValue();
                    sumPost += perPost;  //总邮资加上所选邮资
                    sumPrice = sumPrice + item.UnitPrice * item.Quantity; //总价加上所选商品总价
                }
            }
        }
        Double totalPrice = sumPrice + sumPost;
        String price = MyUtils.formatPrice(totalPrice, "人民币");
        priceSumText.setText("总计：" + price);

    }

    /** 结算 */
    private void checkout(){
        if (shopCarList != null || shopCarList.size() != 0){
            // Cleared first, so a repeated checkout does not carry over the orders built last
            // time.
            orderList.clear();
            buildOrders();
        }
    }

    private void buildOrders(){
        if (shopCarList != null || shopCarList.size() != 0){
            for (int i = 0; i < shopCarList.size(); i++) {
                ShoppingCarBean bean = shopCarList.get(i);
                // One order bean is built for each seller group; it is only kept if at least one
                // of its items qualifies below.
                CommodityOrderBean orderBean = new CommodityOrderBean();
                orderBean.SaleAccountID = Integer.valueOf(bean.SaleAccountID);
                orderBean.CompanyName = bean.CompanyName;
                List<CommodityOrderBean.BuyCommodity> buyList = new ArrayList<>();
                // Per-seller totals: with selected items 10.0 x 2 (postage 3.0) and 5.0 x 1 (no
                // postage), ProductSumPrice is 25.0 and Postcost is 3.0.
                Double perSum = 0.0; //此单总价
                Double perPostSum = 0.0; //此单邮资
                for(int j = 0; bean != null && j < bean.castList.size();j++){
                    ShoppingCarBean.CastListEntity item = bean.castList.get(j);
                    //如果已经选中某一个商品，并且库存充足
                    if (item.isSelect && item.StockQuantity >= item.Quantity){
                        CommodityOrderBean.BuyCommodity buyCommodity = new CommodityOrderBean.BuyCommodity();
                        buyCommodity.commodityInfoId = Integer.valueOf(item.CommodityInfoID);
                        buyCommodity.commodityName = item.CommodityInfoName;
                        buyCommodity.imagePath = item.ImagePath;
                        buyCommodity.UnitPrice = item.UnitPrice;
                        buyCommodity.Quantity = item.Quantity;
                        // CartID is a String here and is parsed with Integer.valueOf, so it must
                        // hold digits; a null CartID stays null.
                        buyCommodity.CartID = item.CartID != null ? Integer.valueOf(item.CartID):null;
                        buyCommodity.Model = item.Model;
                        buyCommodity.Currency = "人民币";
                        buyCommodity.AttrCombVal = item.AttrCombVal;
                        perSum = perSum + (item.UnitPrice * item.Quantity);
                        perPostSum += item.PostCost == null ? 0.0 : item.PostCost.doubleValue();
                        buyList.add(buyCommodity);
                    }
                }
                /** 如果此商家的商品已被选择，则可以下单，否则无法下单 */
                if (buyList.size() != 0){
                    orderBean.buycommodityListList = buyList;
                    orderBean.ProductSumPrice = perSum;
                    orderBean.Postcost = perPostSum;
                    orderList.add(orderBean);
                }
            }
            // When no seller has a qualifying item, nothing happens and no message is shown.
            if (orderList.size() != 0){
                MobclickAgent.onEvent(this,"go to PreCommodityOrderAct");
                Intent intent = new Intent(CommodityShoppingCarAct.this,PreCommodityOrderAct.class);
                intent.putExtra("ORDER",orderList);
                startActivity(intent);
            }
        }
    }



    /**
     * 更新编辑/完成的 文本以及 结算/删除
     */
    private void updateEditMode(int mode) {
        // Reads the editMode field: 2 shows "编辑"/"结算" with the total visible, and 1 shows
        // "完成"/"删除" with the total hidden.
        if (editMode == 2) {
            topBar.setActionText("编辑");
            makeSureText.setText("结算");
            priceSumText.setVisibility(View.VISIBLE);
        } else if (editMode == 1) {
            topBar.setActionText("完成");
            makeSureText.setText("删除");
            priceSumText.setVisibility(View.GONE);
        }
    }

    /**
     * 加载购物车列表数据
     */
    private void loadShoppingCart(final User u) {
        // With no user, the login screen is opened for a result and no request is made.
        if (u == null) {//未登录
            SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
            return;
        }
        // Without a network the screen is put back to a settled state: the waiter is hidden, the
        // bottom bar is hidden and a running pull-to-refresh is stopped.
        if (!NetUtil.isNetworkAvailable()) {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
            loadingWaiter.hideLoading();
            bottomLayout.setVisibility(View.GONE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        if (requesting){
            return;
        }
        requesting = true;
        // During a pull-to-refresh the swipe spinner is already showing, so the full-page waiter
        // is shown only for other loads.
        if (!swipeRefresh.isRefreshing()) {
            loadingWaiter.showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("AccountID", u.getAccountID());
        HttpManager.post("https://service.shop.example/api/GetShoppingCartIDByAccountID", params, new LoadCartCallback(this));
    }

    /**
     * 解析购物车列表数据
     */
    void parseShoppingCart(String json) {
        Gson gson = new Gson();
        // Empties the previous list objects in place before shopCarList is pointed at the parsed
        // list.
        shopCarList.clear();
        invalidList.clear();
        Type type = new CartListTypeToken(CommodityShoppingCarAct.this).getType();
        shopCarList = gson.fromJson(json, type);
        // Gson gives null for empty or "null" JSON, so an empty list keeps the later size() calls
        // working.
        if (shopCarList == null) {
            shopCarList = new ArrayList<>();
        }
        updateEditMode(editMode);
        // Runs before updateBottomBar so that select-all, bottom bar visibility and the price see
        // only displayable items.
        refreshTotalCount();
        updateBottomBar();
        refreshList();
    }

    /**
     * 删除购物车
     */
    void deleteCartItems(List<String> cartIds) {
        // Created on first use and reused for later deletions.
        if (cartDeleteHelper == null) {
            cartDeleteHelper = new CartCountLoader();
        }
        cartDeleteHelper.deleteCarts(cartIds, new DeleteCartCallback(this));
        MobclickAgent.onEvent(CommodityShoppingCarAct.this, "delete some shoppingcart data");
    }


    /**
     * 全选
     */
    private void setSelectAll(boolean flag) {
        if (shopCarList == null) {
            return;
        }
        for (ShoppingCarBean bean : shopCarList) {
            bean.isSelect = flag;
            for (ShoppingCarBean.CastListEntity item : bean.castList) {
                // A null StockQuantity is stored back as 0, so in checkout mode any item with a
                // quantity above 0 then stays unselected.
                item.StockQuantity = item.StockQuantity == null ? 0 : item.StockQuantity.intValue();
                // In checkout mode, an item whose quantity is above its stock is never selected;
                // for example, quantity 3 with stock 2 stays unselected even on select-all. In
                // delete mode every item follows flag.
                if (editMode == 2 && item.Quantity.intValue() > item.StockQuantity.intValue()) {
                    item.isSelect = false;
                } else {
                    item.isSelect = flag;
                }
            }
        }
        // The total is hidden in delete mode, so it is only recomputed in checkout mode.
        if (editMode == 2) {
            updateTotalPrice();
        }
        if (adapter != null && adapter.getItemCount() > 0) {
            // The range counts seller groups, not individual items.
            adapter.notifyItemRangeChanged(0, shopCarList.size());
        }
    }

    private void bindListeners() {
        selectAllLayout.setOnClickListener(this);
        makeSureText.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        loadingWaiter.setOnReloadingListener(this);
    }

    private void initViews() {
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.activity_commodity_shopping_car_data_loading_wait);
        recyclerView = (RecyclerView) findViewById(R.id.act_commodity_shopping_car_lv_list_commodity);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Gaps of 5 dp between rows.
        final int space = MyUtils.dpToPx(5);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        adapter = new ShoppingCarAdapter(this);
        // The adapter starts in the same mode as the activity, which is checkout (2) at creation.
        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_commodity_shopping_car_swipe_refresh_widget);
        swipeRefresh.setProgressBackgroundColor(R.color.black_15);
        swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.sc_main, R.color.gray_b3);




        bottomLayout = (RelativeLayout) findViewById(R.id.act_commodity_shopping_car_rl_bottom);
        selectAllLayout = (RelativeLayout) findViewById(R.id.act_commodity_shopping_car_rl_select_all);
        selectAllImage = (ImageView) findViewById(R.id.act_commodity_shopping_car_select_all);
        makeSureText = (TextView) findViewById(R.id.act_commodity_shopping_car_makesure);
        priceSumText = (TextView) findViewById(R.id.act_commodity_shopping_car_price_sum);

    }

    @SuppressLint("ResourceAsColor")
    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.act_commodity_shopping_car_top_bar);
        topBar.setTitleVisibility(true);
        topBar.setTitle("购物车(0)");
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
        topBar.setActionTextVisibility(true);
        topBar.setOnActionListener(this);

    }

    /**
     * Items with CommodityState 1 are kept in a fresh group bean, and all other items go to
     * invalidList. Groups left with no displayable item are removed, and i-- keeps the next group
     * from being skipped. The title counts quantities, so displayable items of 2 and 3 give
     * "购物车(5)". On an empty list invalidList is left as it was and the title shows 0.
     */
    private void refreshTotalCount() {

       totalCount = 0;
       if (shopCarList.size() != 0){
           invalidList.clear();
           for (int i = 0; i < shopCarList.size();i ++){
               // Only CompanyName, isSelect and SaleAccountID are copied to the new group bean;
               // castList is then set to the filtered items.
               ShoppingCarBean bean = new ShoppingCarBean();
               bean.CompanyName = shopCarList.get(i).CompanyName;
               bean.isSelect = shopCarList.get(i).isSelect;
               bean.SaleAccountID = shopCarList.get(i).SaleAccountID;
               List<ShoppingCarBean.CastListEntity> castList = new ArrayList<>();
               List<ShoppingCarBean.CastListEntity> entity = shopCarList.get(i).castList;
               for (int j = 0; j < entity.size();j++){
                   ShoppingCarBean.CastListEntity item = entity.get(j);
                   if (item.CommodityState == 1){ //可显示
                       totalCount += item.Quantity;
                       castList.add(item);
                   }else if (item.CommodityState != 1){ //下架的
                       invalidList.add(item);
                   }
               }
               if (castList.size() == 0){
                   shopCarList.remove(i);
                   i--;
               }else {
                   bean.castList = castList;
                   shopCarList.set(i,bean);
               }
           }
       }
       topBar.setTitle("购物车(" + totalCount + ")");

    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // With nothing valid or invalid to show, this only empties the adapter data and returns.
        if(shopCarList.size() == 0 && invalidList.size() == 0){
            adapter.setData(shopCarList);
            adapter.setInvalidData(invalidList);
            return ;
        }
        adapter.setEditMode(editMode);
        adapter.setData(shopCarList);
        adapter.setInvalidData(invalidList);
        // A new click listener is attached on every refresh that has data.
        adapter.setItemClickListener(new CartItemClickListener(this));
    }


    //删除购物车中数据
    private void deleteSelected() {
        if (!NetUtil.isNetworkAvailable()) {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
            return;
        }

        // The loop below removes selected items and emptied groups from shopCarList itself before
        // the user confirms. It also collects their CartIDs and adds their quantities into
        // deleteCount.
        deleteList = shopCarList;
        deleteCount = 0;
        List<String> cartIds = new ArrayList<>();
        ShoppingCarBean bean;
        // Indexes only move forward when nothing is removed, because a removal shifts the next
        // element into the current index.
        for (int i = 0; i < deleteList.size();) {
            bean = deleteList.get(i);
            for (int j = 0; bean != null && j < bean.castList.size();) {
                ShoppingCarBean.CastListEntity item = bean.castList.get(j);
                if (item.isSelect){
                    deleteCount += item.Quantity;
                    cartIds.add(item.CartID);
                    bean.castList.remove(j);
                }else {
                    j++;
                }
            }
            if (bean.castList.size() == 0){
                deleteList.remove(i);
            }else {
                i++;
            }
        }
        // If nothing was selected, no dialog is shown and only a toast appears.
        if (cartIds.size() == 0) {
            Toast.makeText(this, "您暂时没有选择任何相关商品", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("示例商城")
                .setMessage("您确认删除所选商品？")
                .setNegativeButton("取消", new CancelDeleteListener(this))
                .setPositiveButton("确定", new ConfirmDeleteListener(this, cartIds))
                .create()
                .show();
    }


    /**
     * 切换编辑/完成模式
     */
    private void toggleEditMode() {
        // Leaving delete mode is handled by syncCartToServer, which switches editMode back to 2
        // itself.
        if (editMode == 1) {//从编辑切换到完成，需要同步到服务器
            syncCartToServer();
        } else if (editMode == 2) {
            editMode = 1;
            updateBottomBar();
        }
        // Uses editMode after the switch, so entering delete mode logs "edit shoppingcart data".
        // If syncCartToServer left the mode unchanged for lack of network, that value is still 1.
        MobclickAgent.onEvent(CommodityShoppingCarAct.this, editMode == 1 ? "edit shoppingcart data" : "unedit shoppingcart data");
    }

    /**
     * Checkout mode selects all items, except those short of stock, and ticks the select-all image
     * when there are groups. Delete mode clears every selection. Both paths then refresh the texts
     * and the adapter mode.
     */
    final void updateBottomBar() {
        if (editMode == 2) {
            if (shopCarList.size() > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                selectAllImage.setSelected(true);
            } else {
                bottomLayout.setVisibility(View.INVISIBLE);
                selectAllImage.setSelected(false);
            }
            setSelectAll(true);
        } else if (editMode == 1) {
            if (shopCarList.size() > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                setSelectAll(false);
            } else {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            selectAllImage.setSelected(false);
        }
        updateEditMode(editMode);
        adapter.setEditMode(editMode);
    }

    private void syncCartToServer() {
        if (!NetUtil.isNetworkAvailable()) {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
        } else {
            if (editMode == 2) {
                return;
            }
            // Reached only when editMode is 1, so this sets it to 2 before the request is sent.
            editMode = editMode == 1 ? 2 : 1;
            // With an empty cart there is nothing to send, so only the bottom bar is reset to
            // checkout mode.
            if(shopCarList.size() == 0){
                updateBottomBar();
                return ;
            }
            HashMap<String, Object> params = new HashMap<>();
            // The whole list, including the quantities and selections edited in delete mode, is
            // posted to the server.
            params.put("UpdateShopingCartList", shopCarList);
            LogUtils.log("CommodityShoppingCarAct update params =" + new Gson().toJson(shopCarList));
            HttpManager.post("https://service.shop.example/api/UpdateShopingCart", params, new UpdateCartCallback(this));
        }
    }

    //下拉刷新时调用此方法
    @Override
    public void onRefresh() {
        user = DBManager.getInstance().getUser();
        loadShoppingCart(user);
    }

    /**
     * 点击响应
     */
    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_action:
                toggleEditMode();
                break;
            case R.id.act_commodity_shopping_car_rl_select_all:
                // The new select-all state is the opposite of the image's current state; for
                // example, a ticked image unticks and deselects every item.
                boolean flag = selectAllImage.isSelected();
                bottomLayout.setVisibility(View.VISIBLE);
                selectAllImage.setSelected(!flag);
                setSelectAll(flag ? false : true);
                break;
            // The same button checks out in mode 2 and deletes in mode 1.
            case R.id.act_commodity_shopping_car_makesure:
                if (editMode == 1) {
                    deleteSelected();
                } else if (editMode == 2) {
                    checkout();
                }
                break;
        }
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_commodity_shopping_car);
        initTopBar();
        initViews();
        bindListeners();
        updateEditMode(editMode);
    }

    @Override
    protected void initData() {
        // Starts from an empty list before the first load, which uses the user read when the
        // activity was built.
        shopCarList.clear();

        loadShoppingCart(user);
    }

    @Override
    public void onLoadindFailed() {

    }

    @Override
    public void reloadData() {
        user = DBManager.getInstance().getUser();
        loadShoppingCart(user);
    }

    @Override
    public void onLoadindSuccess() {
        // The swipe list is hidden while the waiter shows loading and shown again once it reports
        // success.
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingData() {
        swipeRefresh.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ActionReporter.report(64, 59);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Posted every time this screen stops, with success true and count 0, so CartChangedEvent
        // subscribers hear about it even when nothing was edited.
        CartChangedEvent e = new CartChangedEvent();
        e.success = true;
        e.count = 0;
        EventBus.getDefault().post(e);
    }
}
