/*
 * Shows one commodity with its image, name and price, plus the struck-through market price when
 * discounted, and opens the commodity detail page on tap. bindPrice is bindDetail with an empty
 * yuankuan value. bindDetail sets every widget and reloads the image only when the path differs
 * from the one kept in the image view's tag.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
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
 * 单个商品展示
 */
public class SingleCommodityView extends LinearLayout {
	
	private View rootView = null;
	Context context;
	private ImageView imageView;
	private TextView nameView;
	private TextView priceView; // 价格
	private TextView discountView; // 折扣
	private TextView yuankuanView;

	public SingleCommodityView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SingleCommodityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SingleCommodityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	private void initView(){
		rootView = View.inflate(context, R.layout.llllll_ite, this);
		yuankuanView = (TextView) rootView.findViewById(R.id.isYuankuan); // 是否是原款
		imageView = (ImageView) rootView.findViewById(R.id.llll_img); // 图片
		nameView = (TextView) rootView.findViewById(R.id.lllll_text_commodityName); // 商品名称
		priceView = (TextView) rootView.findViewById(R.id.lllll_text); // 价格
		discountView = (TextView) rootView.findViewById(R.id.lllll_text_discount); // 折扣
	}

	public void bindPrice(final int commentID, final int position,
			String nameText, double marketPrice, double price, String currencyScript,
			final String imagePath) {
		// Passing "" here makes yuankuanView visible, by the check in bindDetail.
		bindDetail(commentID, position, "", nameText, marketPrice, price,currencyScript,
				imagePath);
	}

	public void bindDetail(final int commentID, final int position,
			String yuankuan, String nameText, double marketPrice, double price, String currencyScript,
			final String imagePath) {
		// position is handed to the listener as the detail page style, not used as a list index.
		rootView.setOnClickListener(new CommodityClickListener(this, position, commentID));

		// Visible only when yuankuan is exactly ""; null or any other text hides it.
		if (TextUtils.equals(yuankuan, "")) {
			yuankuanView.setVisibility(View.VISIBLE);
		} else {
			yuankuanView.setVisibility(View.GONE);
		}

		final String commodityName = TextUtils.isEmpty(nameText) ? ""
				: nameText;
		nameView.setText(commodityName);

		// The market price shows, struck through, only when it is above the selling price; an
		// equal or lower one is hidden.
		if (marketPrice > price) {
			discountView.setVisibility(View.VISIBLE);
			discountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Both prices are formatted with the same currency script.
			discountView.setText(MyUtils.formatPrice(marketPrice,currencyScript));
		} else {
			discountView.setVisibility(View.GONE);
		}

		priceView.setText(MyUtils.formatPrice(price,currencyScript));

		final String tag = (String) imageView.getTag();
		// Skips reloading when the tag already holds this path, e.g. on a rebind with the same
		// item; a null or empty tag always reloads.
		if (TextUtils.isEmpty(tag) || !tag.equals(imagePath)) {
			BitmapManager.loadThumbnail(imageView, imagePath + "");
			imageView.setTag(imagePath);
		}

	}

	/**
	 * 打开商品详情, position为详情页的样式
	 */
	static class CommodityClickListener implements View.OnClickListener {
		private SingleCommodityView view;
		private int style;
		private int commodityId;

		CommodityClickListener(SingleCommodityView view, int style, int commodityId) {
			this.view = view;
			this.style = style;
			this.commodityId = commodityId;
		}

		@Override
		public void onClick(View v) {
			// The view's context must be a BaseActvity for this cast.
			SkipPageManager.toCommodityDetailAct((BaseActvity) view.context, style, commodityId);
		}
	}
}
