/*
 * Binds a list of actor-related commodity entries into reusable rows. Each row shows the main
 * commodity's image, title, two counters and the poster's icon and name, plus a horizontal strip
 * of the entry's sub-commodities with prices. getView reuses rows through a CommodityViewHolder
 * stored in the view tag. It also keeps the last URL in each of the two image views' tags so that
 * unchanged images are not reloaded. Tapping the main image or any strip entry opens the commodity
 * detail page through SkipPageManager, using that commodity's version and ID.
 */
package com.jalnovo.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorCommodityItem;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;

import java.util.List;

public class ActorDetailCommondityAdapter extends BaseAdapter{

	private BaseActvity act;
	private List<ActorCommodityItem> datas;
	/**
	 * Scratch reference to the item being bound; it is reassigned on each getView call and read
	 * only within that call.
	 */
	private ActorCommodityItem commentsItem;
	
	public ActorDetailCommondityAdapter(BaseActvity act,List<ActorCommodityItem> datas){
		this.act = act;
		this.datas = datas;
	}
	
	/**
	 * Appends to the same list object the constructor received, since the adapter keeps that
	 * reference rather than a copy, and then redraws the list; tempDatas must not be null.
	 */
	public void addDatas(List<ActorCommodityItem> tempDatas){
		datas.addAll(tempDatas);
		this.notifyDataSetChanged();
	}
	
	public List<ActorCommodityItem> getDatas(){
		return datas;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommodityViewHolder vh;
		
		// A recycled view that is not a RelativeLayout is not reused and a fresh row is inflated,
		// so only views that already carry a CommodityViewHolder tag reach the else branch.
		if (convertView==null || (!(convertView instanceof RelativeLayout))) {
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
		vh.tvTitle.setText(commentsItem.GetActorRelCommodityList.CommodityName);
		vh.like.setText(commentsItem.GetActorRelCommodityList.CollectionCount);
		vh.eye.setText(commentsItem.GetActorRelCommodityList.ClickCount);
		
		String iconPath = commentsItem.GetActorRelCommodityList.IconPath;
		if (TextUtils.isEmpty(iconPath)) {
			vh.userImg.setImageResource(R.drawable.comment_user_default);
			// Clearing the tag makes the next non-empty icon URL load even if it matches the icon
			// shown before the default image.
			vh.userImg.setTag(null);
		} else {
			// the tag holds the last loaded URL, so an unchanged icon is not reloaded
			String tagIconImgUrl = (String) vh.userImg.getTag();
			if (TextUtils.isEmpty(tagIconImgUrl) || (!tagIconImgUrl.equals(iconPath))) {
				BitmapManager.displayImageView(vh.userImg, iconPath);
			}			
			vh.userImg.setTag(iconPath);
		}
		
		vh.userName.setText(commentsItem.GetActorRelCommodityList.Nickname);
		final int itemImgId = commentsItem.GetActorRelCommodityList.CommodityInfoID;
		final int pageStyle = commentsItem.GetActorRelCommodityList.CommodityVersion;
		// Set on every bind so that a recycled row opens the commodity it now shows, not the one
		// it showed before.
		vh.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipPageManager.toCommodityDetailAct(act, pageStyle, itemImgId);
			}
		});
		
		String tagImgUrl = (String) vh.img.getTag();
		String imgUrl = commentsItem.GetActorRelCommodityList.ImagePath;
		
		// the commodity row is only rebuilt when the main image changed
		if (TextUtils.isEmpty(tagImgUrl) || (!tagImgUrl.equals(imgUrl))) {
			BitmapManager.displayImageView(vh.img, imgUrl);
			
			ImageView ivClothesIcon;
			TextView tvClothesContent;
			// Drops strip entries left from the row's earlier item, then adds one inflated view
			// per entry of CommodityList; an empty list leaves the strip empty.
			vh.ll.removeAllViews();
			
			for (ActorCommodityItem.CommodityList clothesItem : commentsItem.CommodityList ) {
				View inflate2 = View.inflate(act, R.layout.llllll_ite, null);
				ivClothesIcon = (ImageView) inflate2.findViewById(R.id.llll_img);
				tvClothesContent = (TextView) inflate2.findViewById(R.id.lllll_text);
				tvClothesContent.setText(MyUtils.getCommodityPriceAndCurrency(clothesItem.Price, clothesItem.Currency));
				BitmapManager.displayImageView(ivClothesIcon, clothesItem.CommodityImagePath);
				vh.ll.addView(inflate2);
				final int id = clothesItem.CommodityInfoID;
				final int pageStylec = clothesItem.CommodityVersion;
				
				inflate2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SkipPageManager.toCommodityDetailAct(act, pageStylec, id);
					}
				});
			}
		}
		// Stored even when unchanged, so the next bind of this row compares against the URL just
		// shown.
		vh.img.setTag(imgUrl);
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	static class CommodityViewHolder{
		ImageView img;
		TextView tvTitle;
		TextView like;
		TextView eye;
		ImageView userImg;
		TextView userName;
		LinearLayout ll;
	}
}
