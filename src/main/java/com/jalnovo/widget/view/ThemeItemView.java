/*
 * Shows a theme card whose image area spans the window width minus rlPadding, with a title and a
 * description; bindItem stores the theme id as the view's own tag.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.BitmapManager;

public class ThemeItemView extends RelativeLayout {
	Context context;
	private ImageView bgImage;
	private View tagView;
	private View rlView;

	private TextView titleView, descView;

	private int rlPadding = 0;

	/**
	 * Must be called before bindItem to affect the width, and affects the height only if none has
	 * been cached yet.
	 */
	public void setRlPadding(int rlPadding) {
		this.rlPadding = rlPadding;
	}

	private static int rlHeight;

	/**
	 * rlHeight is static but uses this instance's rlPadding, so the first nonzero result fixes the
	 * height for all instances; e.g. a 750 px window with padding 30 gives 720 × 46 / 75 = 441
	 * after integer division.
	 */
	public int getRlHeight() {
		if (rlHeight == 0) {
			rlHeight = (BaseActvity.windowWidth - rlPadding) * 46 / 75;
		}
		return rlHeight;
	}

	public ThemeItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ThemeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		inflate(context, R.layout.widget_item_theme_item, this);
		rlView = findViewById(R.id.list_item_movie_actor_smae_recommend_item_rl);
		bgImage = (ImageView) findViewById(R.id.list_item_movie_actor_smae_recommend_item_img_bg);
		tagView = findViewById(R.id.list_item_movie_actor_smae_recommend_item_tag);
		titleView = (TextView) findViewById(R.id.list_item_movie_actor_smae_recommend_item_title);
		descView = (TextView) findViewById(R.id.list_item_movie_actor_smae_recommend_item_desc);
		setOnClickListener(new ThemeItemClickListener(this));
	}

	public void bindItem(int id, String imagePath, String title, String desc) {
		{
			ViewGroup.LayoutParams lp = rlView.getLayoutParams();
			lp.width = BaseActvity.windowWidth - rlPadding;
			lp.height = getRlHeight();
			rlView.setLayoutParams(lp);
			BitmapManager.loadImage(bgImage, imagePath + "");
		}
		titleView.setText(TextUtils.isEmpty(title) ? "" : title);
		descView.setText(TextUtils.isEmpty(desc) ? "" : desc);
		// The id goes on the view itself, the same view the click listener is attached to.
		setTag(id);
	}

}
