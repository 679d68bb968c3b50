/*
 * Shows a swipeable full-screen gallery of hotel attraction images, starting from a chosen index,
 * with a "current / total" counter. The total is fixed when the dialog is constructed, and the
 * start index comes from the constructor or from setCurrentPosition. onCreate writes the first
 * label and sets the adapter, then onAttachedToWindow moves the pager to the start page. Each page
 * is a PhotoView that BitmapManager fills from the attraction's ImagePath.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.HotelAttraction;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.utils.MyUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器
 * 
 * 
 */
public class PhotoViewDialog extends Dialog implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener, PhotoViewAttacher.OnPhotoTapListener {

	private TextView tv;
	// 默认值：0
	private int currentPosition = 0;
	private int count = 0;
	private ViewPager vp;
	private List<HotelAttraction> hotelAttractions;

	public PhotoViewDialog(Context context, List<HotelAttraction> hotelAttractions) {
		super(context, R.style.dialog_logout);
		this.hotelAttractions = hotelAttractions;
		// Counted once here. The label keeps this total even if the list changes later, while the
		// adapter reads the live size.
		count = hotelAttractions.size();
	}

	public PhotoViewDialog(Context context, List<HotelAttraction> hotelAttractions, int currentPosition) {
		this(context, hotelAttractions);
		this.currentPosition = currentPosition;
	}

	/**
	 * Must be called before the dialog is first shown: onCreate uses it for the label and
	 * onAttachedToWindow for the pager position.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_photo_view);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.diglog_choose_edit_ll);
		ViewGroup.LayoutParams mparams = rl.getLayoutParams();
		mparams.height = BaseActvity.windowHeight - MyUtils.dip2px(25);
		mparams.width = BaseActvity.windowWidth;
		rl.setLayoutParams(mparams);

		tv = (TextView) findViewById(R.id.dig_photo_view_tv);
		tv.setText((currentPosition + 1) + " / " + count);
		vp = (ViewPager) findViewById(R.id.dig_photo_view_pager);
		vp.setOnPageChangeListener(this);
		vp.setAdapter(new PhotoViewsAdapter());
	}

	@Override
	public void onAttachedToWindow() {
		vp.setCurrentItem(currentPosition);
		super.onAttachedToWindow();
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		tv.setText((currentPosition + 1) + " / " + count);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Only the view-tap callback closes the viewer; photo taps are received but do nothing.
	 */
	@Override
	public void onViewTap(View view, float x, float y) {
		dismiss();

	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
	}

	class PhotoViewsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return hotelAttractions.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Pages are built in code with no layout, so each page is just the photo view itself.
			PhotoView imageView = new PhotoView(container.getContext());
			BitmapManager.displayImageView(imageView, hotelAttractions.get(position).ImagePath);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The tap listeners are attached here, each time the pager matches a page to its
			// object, not in instantiateItem. The cast holds because instantiateItem always
			// returns a PhotoView.
			PhotoView p = (PhotoView) object;
			p.setOnPhotoTapListener(PhotoViewDialog.this);
			p.setOnViewTapListener(PhotoViewDialog.this);
			return view == object;
		}
	}

}
