/*
 * Inflates a product item layout into itself and fills it through bindCommodity: thumbnail, name,
 * formatted price and an optional struck-through market price. A click opens the product detail
 * page for the last bound id through SkipPageManager.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;

/**
 * 商城中的一个商品: 图片, 名称, 价格(原价高于现价时划线显示原价), 点击进入商品详情
 */
public class CommodityShopItemView extends LinearLayout implements View.OnClickListener {
    private ImageView imageView;
    private TextView nameView;
    private TextView priceView;
    private TextView marketPriceView;
    private int commodityId;

    public CommodityShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_commodity_shop_item, this);
        imageView = (ImageView) findViewById(R.id.view_commodity_shop_item_img);
        nameView = (TextView) findViewById(R.id.view_commodity_shop_item_name);
        priceView = (TextView) findViewById(R.id.view_commodity_shop_item_price);
        marketPriceView = (TextView) findViewById(R.id.view_commodity_shop_item_market_price);
        // Strike-through is set once here and stays on for every later bind.
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        setOnClickListener(this);
    }

    public void bindCommodity(int commodityId, String name, String currency, double marketPrice, double price,
            String imagePath, int position) {
        // Stored for the click handler; until the first bind the id is 0.
        this.commodityId = commodityId;
        BitmapManager.loadThumbnail(imageView, imagePath);
        nameView.setText(name);
        priceView.setText(MyUtils.formatPrice(price, currency));
        // The market price is shown only when it is strictly higher: a market price of 99 with a
        // price of 79 shows both, while equal prices hide it with GONE so it takes no space.
        if (marketPrice > price) {
            marketPriceView.setVisibility(View.VISIBLE);
            marketPriceView.setText(MyUtils.formatPrice(marketPrice, currency));
        } else {
            marketPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * The context is cast to BaseActvity, so this view must be inflated with such an activity; any
     * other context makes the click throw ClassCastException.
     */
    @Override
    public void onClick(View v) {
        // 商城的商品都用新版的商品详情
        SkipPageManager.toCommodityDetailAct((BaseActvity) getContext(), 1, commodityId);
    }
}
