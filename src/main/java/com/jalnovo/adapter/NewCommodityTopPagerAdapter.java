/*
 * Pages through a list of images, one full-size ImageView per page, created on demand and removed
 * when the pager discards it. Each page stores its position in its tag so the single shared click
 * handler can report which image was tapped, together with the whole list, to an optional
 * listener.
 */
package com.jalnovo.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.manager.BitmapManager;

import java.util.List;

public class NewCommodityTopPagerAdapter extends PagerAdapter implements OnClickListener {
	private List<ImageUrlsBean> imgs;
	private ViewPager.LayoutParams params;

	public NewCommodityTopPagerAdapter(List<ImageUrlsBean> imgs) {
		this.imgs = imgs;
		// A single LayoutParams filling the pager in both directions is reused for every page.
		params = new ViewPager.LayoutParams();
		params.height = ViewPager.LayoutParams.MATCH_PARENT;
		params.width = ViewPager.LayoutParams.MATCH_PARENT;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(container.getContext());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(img, params);
		BitmapManager.displayImageView(img, imgs.get(position).ImgUrl);
		img.setTag(position);
		img.setOnClickListener(this);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}
	private OnItemClickListener onItemClicklistener;
	public void setOnItemClicklistener(OnItemClickListener onItemClicklistener) {
		this.onItemClicklistener = onItemClicklistener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, List<ImageUrlsBean> imgs);
	}
	@Override
	public void onClick(View v) {
		// The tag set in instantiateItem is the page index; with no listener set, taps do nothing.
		int position = (int) v.getTag();
		if (null != onItemClicklistener) {
			onItemClicklistener.onItemClick(position, imgs);
		}
	}
}
