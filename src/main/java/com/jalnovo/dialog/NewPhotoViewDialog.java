/*
 * Shows a swipeable full-screen gallery of images loaded from a list of URLs, starting at a given
 * index, with a "current / total" counter. onCreate sizes the panel, reads the total, writes the
 * first label and attaches the pager adapter. onAttachedToWindow then moves the pager to the
 * starting page, and each page change rewrites the label. Every page loads its image through the
 * universal image loader with a progress wheel, and any tap on a page closes the dialog.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.jalnovo.utils.MyUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器
 * 
 * 
 */
public class NewPhotoViewDialog extends Dialog implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener, PhotoViewAttacher.OnPhotoTapListener {

	private TextView tv;
	// 默认值：0
	private int currentPosition = 0;
	private int count = 0;
	private ViewPager vp;
	private List<String> imgUrls;
	/**
	 * Shared by every page: memory cache only, a 250 ms fade-in, and RGB_565 bitmaps, which use
	 * two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;
	public NewPhotoViewDialog(Context context,List<String> imgUrls,int currentPosition) {
		super(context, R.style.dialog_logout);
		this.imgUrls = imgUrls;
		this.currentPosition = currentPosition;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false).displayer(new FadeInBitmapDisplayer(250))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		
		// The total is read once here, so later changes to the list do not reach the label,
		// although the adapter's count reads the list live.
		count = imgUrls.size();
		tv = (TextView) findViewById(R.id.dig_photo_view_tv);
		// Positions are zero-based, so index 2 in a list of 10 shows "3 / 10".
		tv.setText((currentPosition + 1) + " / " + count);
		vp = (ViewPager) findViewById(R.id.dig_photo_view_pager);
		vp.setOnPageChangeListener(this);
		vp.setAdapter(new PhotoViewsAdapter());
	}
	@Override
	public void onAttachedToWindow() {
		// Runs after onCreate has set the adapter, so the pager can move to the requested page.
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
	 * Taps on the photo and taps elsewhere on the page both close the viewer.
	 */
	@Override
	public void onViewTap(View view, float x, float y) {
		dismiss();

	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		dismiss();
	}

	class PhotoViewsAdapter extends PagerAdapter {

		
		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			
			// Each page is inflated fresh and added to the container, and destroyItem removes that
			// same view. This is why isViewFromObject can compare by identity.
			View view = View.inflate(container.getContext(), R.layout.page_item_photo, null);
			
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.dialog_photo_pv);
			photoView.setOnPhotoTapListener(NewPhotoViewDialog.this);
			photoView.setOnViewTapListener(NewPhotoViewDialog.this);
			final ProgressWheel pr = (ProgressWheel) view.findViewById(R.id.dialog_photo_progress_wheel);
			
			ImageLoader.getInstance().displayImage(imgUrls.get(position), photoView,options, new SimpleImageLoadingListener(){
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The wheel shown when loading starts is hidden here once the bitmap arrives,
					// and the bitmap is then set on the photo view directly.
					pr.setVisibility(View.GONE);
					photoView.setImageBitmap(loadedImage);
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					pr.setVisibility(View.VISIBLE);
					super.onLoadingStarted(imageUri, view);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
