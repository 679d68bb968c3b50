/*
 * Shows one card of an actor's or a movie's related commodities: a full-width background image, a
 * brand icon and name, a title and a thumbnail of the first commodity. bindActor and bindMovie
 * fill the same widgets from two bean types and record the item's position, the list count and
 * which kind was bound.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorCommodityItem20160113;
import com.jalnovo.bean.MovieItemBean20160118;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.listener.ClickListener;

public class MovieOrActorsSameCommodityView extends RelativeLayout {
	Context context;
	int position;
	int total;
	boolean isMovie;
	private ImageView bgImage, iconImage, commodityImage;
	private TextView brandName, titleView;
	/**
	 * Card height shared by all instances as windowWidth × 46 / 75, e.g. a 750 px window gives 460
	 * px; a result of 0 is computed again on the next call.
	 */
	private static int rlHeight;

	public static int getRlHeight() {
		if (rlHeight == 0) {
			rlHeight = BaseActvity.windowWidth * 46 / 75;
		}
		return rlHeight;
	}

	public MovieOrActorsSameCommodityView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MovieOrActorsSameCommodityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		inflate(context, R.layout.list_item_movie_actor_same_commodity, this);
		bgImage = (ImageView) findViewById(R.id.list_item_movie_actor_smae_commodity_img_bg);
		iconImage = (ImageView) findViewById(R.id.list_item_movie_actor_smae_commodity_majia_icon);
		brandName = (TextView) findViewById(R.id.list_item_movie_actor_smae_commodity_majia_name);
		titleView = (TextView) findViewById(R.id.list_item_movie_actor_smae_commodity_tv_title);
		commodityImage = (ImageView) findViewById(R.id.list_item_movie_actor_smae_commodity_img_commodity);
		// clickListener is already non-null here because field initializers run before the
		// constructor body calls initView.
		setOnClickListener(clickListener);

	}

	private ClickListener clickListener = new SameCommodityClickListener(this);

	public void bindActor(ActorCommodityItem20160113.ObjActorCommodityListEntity item, int position, int count) {
		this.position = position;
		this.total = count;
		this.isMovie = false;
		{
			// Sizes the background to the full window width and the cached height before its image
			// is loaded.
			ViewGroup.LayoutParams lp = bgImage.getLayoutParams();
			lp.width = BaseActvity.windowWidth;
			lp.height = getRlHeight();
			bgImage.setLayoutParams(lp);
			// Concatenating "" passes the text "null" rather than null when the path is missing.
			BitmapManager.loadImage(bgImage, item.GetActorRelCommodityList.ImagePath + "");
		}
		{
			BitmapManager.loadImage(iconImage, item.GetActorRelCommodityList.IconPath);
			brandName.setText(item.GetActorRelCommodityList.Nickname);
		}
		{
			titleView.setText(item.GetActorRelCommodityList.CommodityName);
			// With no commodities the thumbnail is not loaded, so commodityImage keeps whatever it
			// showed before.
			if (null != item.CommodityList && item.CommodityList.size() >= 1) {
				ActorCommodityItem20160113.ObjActorCommodityListEntity.CommodityListEntity first = item.CommodityList
						.get(0);
				BitmapManager.loadThumbnail(commodityImage, first.CommodityImagePath + "");
			}
		}
	}

	/**
	 * Same layout as bindActor, but the fields come straight from the movie item and isMovie is
	 * set.
	 */
	public void bindMovie(MovieItemBean20160118.ListEntity item, int position,
			int count) {
		this.position = position;
		this.total = count;
		this.isMovie = true;
		{
			ViewGroup.LayoutParams lp = bgImage.getLayoutParams();
			lp.width = BaseActvity.windowWidth;
			lp.height = getRlHeight();
			bgImage.setLayoutParams(lp);
			BitmapManager.loadImage(bgImage, item.ImagePath + "");
		}
		{
			BitmapManager.loadImage(iconImage, item.IconPath);
			brandName.setText(item.NickName);
		}
		{
			titleView.setText(item.CommodityName);
			if (null != item.CommodityList && item.CommodityList.size() >= 1) {
				MovieItemBean20160118.ListEntity.CommodityListEntity first = item.CommodityList
						.get(0);
				BitmapManager.loadThumbnail(commodityImage, first.CommodityImagePath + "");
			}

		}

	}
}
