/*
 * Fills one card from either a saved-collection bean or a recommendation bean: a large cover
 * image, a count, a title, an optional introduction and a row of commodity previews. Both bind
 * methods take the same steps. They reload the cover only when its path changes, hide every
 * preview slot, then show and fill at most as many slots as the layout provides. The card and its
 * more button share one listener, which opens the web detail page for the id stored on the card.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.WebBrowserAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.MyCollectionBean;
import com.jalnovo.bean.MyCollectionBean.CommList;
import com.jalnovo.bean.RecommentListBean;
import com.jalnovo.bean.RecommentListBean.SmallImageList;
import com.jalnovo.manager.BitmapManager;

/**
 * 小编推荐列表项，用于我的收藏、小编推荐列表
 *
 */
public class XiaoBianRecommendItemView extends LinearLayout {
	public XiaoBianRecommendItemView(Context context) {
		super(context);
		init();
	}

	public XiaoBianRecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	View cardView;

	private View topImageLayout;

	private ImageView topImage;

	private TextView numberView;

	private TextView titleView;

	private TextView introView;

	private View moreButton;

	private View introLayout;

	private LinearLayout commodityLayout;

	private void init() {
		inflate(getContext(), R.layout.list_item_receommed, this);
		cardView = findViewById(R.id.list_item_receommed_card);
		topImageLayout = findViewById(R.id.list_item_receommed_top_item_iv_rl);
		topImage = (ImageView) findViewById(R.id.list_item_receommed_top_item_iv);
		commodityLayout = (LinearLayout) findViewById(R.id.list_item_receommed_top_item_ll);
		numberView = (TextView) findViewById(R.id.list_item_receommed_top_item_text_number);
		titleView = (TextView) findViewById(R.id.list_item_receommed_top_item_tv_title);
		introLayout = findViewById(R.id.list_item_receommed_top_item_tv_desc_ll);
		introView = (TextView) findViewById(R.id.list_item_receommed_top_item_tv_desc);
		moreButton = findViewById(R.id.list_item_receommed_top_item_more_data_btn);

		findViewById(R.id.list_item_receommed_top_item_tv_desc_ll);

		// The cover area is sized to the full window width at an 8:5 ratio, e.g. a width of 1080
		// gives 1080 × 5 / 8 = 675 high; the null check lets layouts without this container skip
		// the sizing.
		if (topImageLayout != null) {
			ViewGroup.LayoutParams params = topImageLayout.getLayoutParams();
			params.width = BaseActvity.windowWidth;
			params.height = BaseActvity.windowWidth*5/8;
			topImageLayout.setLayoutParams(params);
		}


		// clickListener is set by a field initializer, which Java runs before the constructor
		// body, so it is already set when init() uses it.
		cardView.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}

	
	/**
	 * 绑定我的收藏视图
	 * 
	 * @param myCollectionBean
	 */

	public void bindCollection(MyCollectionBean myCollectionBean) {
		if (myCollectionBean == null)
			return;

		// The cover's tag caches the last loaded path, so rebinding the same bean skips reloading
		// the big image; the tag must be a String or the cast fails.
		String tmpTag = (String) topImage.getTag();
		if (TextUtils.isEmpty(tmpTag) || !tmpTag.equals(myCollectionBean.BigImagePath)) {
			BitmapManager.displayBig(topImage, myCollectionBean.BigImagePath + "");
			topImage.setTag(myCollectionBean.BigImagePath);
		}

		numberView.setText(myCollectionBean.CommodityCount + "");
		titleView.setText(TextUtils.isEmpty(myCollectionBean.ObjectName) ? ""
				: myCollectionBean.ObjectName);

		if (TextUtils.isEmpty(myCollectionBean.Introduction)) {
			introLayout.setVisibility(View.GONE);
		} else {
			introLayout.setVisibility(View.VISIBLE);
			introView.setText(myCollectionBean.Introduction);
		}
		// RecommendClickListener later sends this ObjectID as detailID.
		cardView.setTag(myCollectionBean.ObjectID);
		// Every preview slot is hidden first, so a reused card shows only this bean's items; each
		// child must be a SingleCommodityView for the cast to succeed.
		for (int i = 0; i < commodityLayout.getChildCount(); i++) {
			((SingleCommodityView) commodityLayout.getChildAt(i)).setVisibility(View.GONE);
		}
		if (myCollectionBean.CommList != null
				&& myCollectionBean.CommList.size() > 0) {
			int length = myCollectionBean.CommList.size();
			int icontrol = 0;
			// Shows min(list size, child count) previews, e.g. 5 commodities with 3 slots shows 3;
			// a null entry leaves its slot hidden.
			if (length > commodityLayout.getChildCount()) {
				icontrol = commodityLayout.getChildCount();
			} else {
				icontrol = length;
			}
			for (int i = 0; i < icontrol; i++) {
				CommList temp = myCollectionBean.CommList.get(i);
				if (temp != null) {
					SingleCommodityView view = (SingleCommodityView) commodityLayout
							.getChildAt(i);
					view.setVisibility(View.VISIBLE);
					view.bindPrice(temp.CommodityInfoID,
							1,
							temp.CommodityName, temp.MarketPrice, temp.Price,temp.Currency, temp.CommodityImagePath);
				}

			}
		}
	}

	/**
	 * 绑定小编推荐 视图
	 * 
	 * @param recommentListBean
	 */
	public void bindRecommend(RecommentListBean recommentListBean) {
		if (recommentListBean == null)
			return;

		String tmpTag = (String) topImage.getTag();
		if (TextUtils.isEmpty(tmpTag) || !tmpTag.equals(recommentListBean.ImagePath)) {
			BitmapManager.displayBig(topImage, recommentListBean.ImagePath + "");
			topImage.setTag(recommentListBean.ImagePath);
		}

		numberView.setText(recommentListBean.CommodityCount + "");
		titleView
				.setText(TextUtils.isEmpty(recommentListBean.RecommendName) ? ""
						: recommentListBean.RecommendName);

		if (TextUtils.isEmpty(recommentListBean.RecommendDesc)) {
			introLayout.setVisibility(View.GONE);
		} else {
			introLayout.setVisibility(View.VISIBLE);
			introView.setText(recommentListBean.RecommendDesc);
		}
		// Here RecommendID is the card tag, which the click sends as detailID.
		cardView.setTag(recommentListBean.RecommendID);

		for (int i = 0; i < commodityLayout.getChildCount(); i++) {
			((SingleCommodityView) commodityLayout.getChildAt(i)).setVisibility(View.GONE);
		}
		if (recommentListBean.SmallImageList != null
				&& recommentListBean.SmallImageList.size() > 0) {
			int length = recommentListBean.SmallImageList.size();
			int icontrol = 0;
			if (length > commodityLayout.getChildCount()) {
				icontrol = commodityLayout.getChildCount();
			} else {
				icontrol = length;
			}
			// Same slot logic as bindCollection, filled from the image list.
			for (int i = 0; i < icontrol; i++) {
				SmallImageList temp = recommentListBean.SmallImageList.get(i);
				if (temp != null) {
					SingleCommodityView view = (SingleCommodityView) commodityLayout
							.getChildAt(i);
					view.setVisibility(View.VISIBLE);
					view.bindPrice(temp.ImageID, temp.CopyRight,
							temp.CommodityName, temp.MarketPrice, temp.Price,temp.Currency,
							temp.ImageUrl);
				}

			}
		}
	}
	
	private View.OnClickListener clickListener = new RecommendClickListener(
			this);

	/**
	 * 打开推荐的详情网页(类型7, 卡片上记录的id)
	 */
	static class RecommendClickListener implements View.OnClickListener {
		private XiaoBianRecommendItemView itemView;

		RecommendClickListener(XiaoBianRecommendItemView itemView) {
			this.itemView = itemView;
		}

		@Override
		public void onClick(View v) {
			// Reads the card's tag whichever view was tapped, so the card and the more button open
			// the same page. The tag must hold an Integer, which a bind call sets.
			Intent intent = new Intent(itemView.getContext(), WebBrowserAct.class);
			intent.putExtra("typeID", 7);
			intent.putExtra("detailID", (Integer) itemView.cardView.getTag());
			itemView.getContext().startActivity(intent);
		}
	}
}
