/*
 * Supplies the pages of a cover-flow pager, one fixed-size image page per FirstPageItemBean. Each
 * page's view is itself the pager's key object, so instantiateItem, destroyItem and
 * isViewFromObject all work on that view directly. Tapping an image opens the movie page for that
 * item and posts a click report to the server.
 */
package com.jalnovo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.FirstPageItemBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.jazzyvp.JazzyViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FancyCoverFlowSampleAdapter extends PagerAdapter {

	private Context context;
	private List<FirstPageItemBean> datas;
	private ViewPager.LayoutParams itemLayoutParam;

	public FancyCoverFlowSampleAdapter(Context context,
			List<FirstPageItemBean> datas) {
		this.context = context;
		this.datas = datas;
		// This LayoutParams instance holds the page size; each page gets its own copy of it.
		itemLayoutParam = new ViewPager.LayoutParams();
		itemLayoutParam.height = MyUtils.dip2px(306);
		itemLayoutParam.width = MyUtils.dip2px(223);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View inflate = View.inflate(context, R.layout.llll, null);
		ImageView imageView = (ImageView) inflate.findViewById(R.id.lll_image);
		// A fresh LayoutParams for each page, copied from the template's width and height.
		ViewPager.LayoutParams pageLayoutParam = new ViewPager.LayoutParams();
		pageLayoutParam.width = itemLayoutParam.width;
		pageLayoutParam.height = itemLayoutParam.height;
		inflate.setLayoutParams(pageLayoutParam);
		// The container must be a JazzyViewPager, which is told which view belongs to this
		// position; any other container type makes the cast throw.
		container.addView(inflate);
		((JazzyViewPager) container).setObjectForPosition(inflate, position);

		FirstPageItemBean bean = datas.get(position);
		// Copied to a final local so that the listener opens the item bound when the page was
		// created, even if datas is replaced later.
		final int id = bean.ProductionInfoID;

		String newUrl = bean.ProductImagePath;
		BitmapManager.displayImageView(imageView, newUrl);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMovieAct(id);
			}
		});
		return inflate;
	}

	// opens the movie page and reports the banner click
	private void toMovieAct(int id){
		// The context passed to the constructor must be a BaseActvity, because it is cast here for
		// navigation.
		SkipPageManager.toMovieAct((BaseActvity)context, id);
		
		// The report sends the item's ID with a fixed TypeID of 5.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ObjectID", id);
		params.put("TypeID", 5);
		HttpManager.sendPostRequest("http://service.app.example/api/UpdateBannerClick", params, null);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public List<FirstPageItemBean> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list without notifying the pager; the caller must call notifyDataSetChanged for
	 * the new count to take effect.
	 */
	public void setDatas(List<FirstPageItemBean> datas) {
		this.datas = datas;
	}
}
