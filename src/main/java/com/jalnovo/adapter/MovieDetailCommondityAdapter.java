/*
 * Fills a list with commodity rows, each showing a main image, title, collection and click counts,
 * a user avatar and name, plus a horizontal strip of related commodities built from the item's
 * CommodityList. getView recycles rows through a CommodityViewHolder kept in the view tag. It also
 * uses the image views' own tags to remember which URL they last showed, so images and the strip
 * are only reloaded when the bound item changes. Taps on the main image or on a strip entry open
 * the commodity detail page through SkipPageManager.
 */
package com.jalnovo.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.MovieCommodityItem;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;

import java.util.List;

public class MovieDetailCommondityAdapter extends BaseAdapter {
	private BaseActvity act;
    /**
     * Scratch reference overwritten on every getView call with the item being bound; it carries
     * nothing between calls.
     */
    private MovieCommodityItem commentsItem;

	private List<MovieCommodityItem> datas;

	public MovieDetailCommondityAdapter(BaseActvity act, List<MovieCommodityItem> datas) {
		this.act = act;
		this.datas = datas;
	}

	public List<MovieCommodityItem> getDatas() {
		return datas;
	}

	/**
	 * Appends to the same list object handed to the constructor, so the caller's list grows too,
	 * then refreshes the list view.
	 */
	public void addDatas(List<MovieCommodityItem> tempDatas) {
		datas.addAll(tempDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class CommodityViewHolder {
		ImageView img;
		TextView tvTitle;
		TextView like;
		TextView eye;
		LinearLayout ll;
		ImageView userImg;
		TextView userName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommodityViewHolder vh;
		// Only a recycled view that is a RelativeLayout is reused with its holder; any other view
		// is replaced by a freshly inflated row whose holder is attached as its tag.
		if (convertView == null || !(convertView instanceof RelativeLayout)) {
			convertView = View.inflate(act, R.layout.list_item_last_new_list, null);
			vh = new CommodityViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.list_item_last_new_item_img);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.list_item_last_new_item_title);
			vh.like = (TextView) convertView.findViewById(R.id.home_icon_themelike);
			vh.eye = (TextView) convertView.findViewById(R.id.home_icon_themeeye);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.list_item_last_new_item_ll);
			vh.userImg = (ImageView) convertView.findViewById(R.id.home_icon_user_img);
			vh.userName = (TextView) convertView.findViewById(R.id.home_icon_user_tv);
			convertView.setTag(vh);
		} else {
			vh = (CommodityViewHolder) convertView.getTag();
		}

		commentsItem = datas.get(position);

		vh.tvTitle.setText(commentsItem.CommodityName);

		vh.like.setText(commentsItem.CollectionCount);
		vh.eye.setText(commentsItem.ClickCount);


        String iconPath = commentsItem.IconPath;
		// An empty icon path shows the default avatar and clears the tag, so a later non-empty
		// path on this view always triggers a load.
		if (TextUtils.isEmpty(iconPath)) {
			vh.userImg.setImageResource(R.drawable.comment_user_default);
			vh.userImg.setTag(null);
		} else {
			String tagIconImgUrl = (String) vh.userImg.getTag();
			// The tag holds the URL last requested for this view, so a recycled row showing the
			// same avatar skips the reload.
			if (TextUtils.isEmpty(tagIconImgUrl) || !tagIconImgUrl.equals(iconPath)) {
				BitmapManager.displayImageView(vh.userImg, iconPath);
			}
			vh.userImg.setTag(iconPath);
		}

        vh.userName.setText(commentsItem.NickName);

        final int itemImgId = commentsItem.CommodityInfoID;
        final int pageStype = commentsItem.CommodityVersion;
        // Listeners are reassigned on every bind so a recycled row opens the item it currently
        // shows, not the one it was first built for.
        vh.img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipPageManager.toCommodityDetailAct(act, pageStype, itemImgId);
			}
		});

        String tagImgUrl = (String) vh.img.getTag();
        String imgUrl = commentsItem.ImagePath;
        // The related-commodity strip is rebuilt only together with the main image, when the
        // cached URL differs; rebinding a row to the same item, for example after
        // notifyDataSetChanged, keeps both as they are.
        if (TextUtils.isEmpty(tagImgUrl) || !tagImgUrl.equals(imgUrl)) {
			BitmapManager.displayImageView(vh.img, imgUrl);
			vh.ll.removeAllViews();
			for (MovieCommodityItem.CommodityList cl : commentsItem.CommodityList) {
				View inflate = View.inflate(act,R.layout.llllll_ite, null);
				ImageView iv = (ImageView) inflate.findViewById(R.id.llll_img);
				TextView tv = (TextView) inflate.findViewById(R.id.lllll_text);
				tv.setText(MyUtils.getCommodityPriceAndCurrency(cl.Price, cl.Currency));
				BitmapManager.displayImageView(iv, cl.CommodityImagePath);
				vh.ll.addView(inflate);

				final int id = cl.CommodityInfoID;
				final int pageStyle = cl.CommodityVersion;
				inflate.setOnClickListener(new OnClickListener() {
                    @Override
					public void onClick(View v) {
						SkipPageManager.toCommodityDetailAct(act, pageStyle, id);
					}
				});
			}
		}
		vh.img.setTag(imgUrl);
		return convertView;
	}
}
