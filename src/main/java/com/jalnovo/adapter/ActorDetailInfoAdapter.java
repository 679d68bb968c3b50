/*
 * Feeds a fixed four-row list for an actor detail screen: row 0 is a horizontal gallery of actor
 * pictures, row 1 the actor's description and works, row 2 a horizontal list of similar actors,
 * and row 3 the newest comments with their replies. Callers supply each row's data through
 * separate setters. The picture, comment and similar-actor setters redraw the list, but
 * setActorInfo does not, so the actor must be set before row 1 or the more button is used. Every
 * getView call inflates a new row and ignores convertView, so nested lists and comment views are
 * rebuilt on each bind. Taps on comments, replies and pictures go out through the two delegates,
 * and taps on works or the more button navigate through SkipPageManager.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.LifeTypeActorsInfo;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.listener.ReplyCommentInfoDelegate;
import com.jalnovo.listener.ShowPhotoViewDialogDelegate;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.UserIconInfoView;

import java.util.List;

public class ActorDetailInfoAdapter extends BaseAdapter implements View.OnClickListener{

	private BaseActvity act;
	private ActorsInfo actorInfo;
	private List<String> imgList;
	private List<NewCommenMovieBean> commenDatas;
	private List<LifeTypeActorsInfo> similarMovies;
	
	/**
	 * View type codes returned by getItemViewType: position 0 uses 3, position 1 uses 1, position
	 * 2 uses 2 and position 3 uses 4.
	 */
	private static final int MOVIE_SCREENSHOT_INFO=1;
	private static final int SIMILARITY_MOVIES=2;
	private static final int MOVIE_SCREENSHOT_INFO_IMAGES=3;

	private static final int  MOVIE_COMMENTS=4;
	
	/**
	 * Optional; reply taps do nothing while it is null.
	 */
	private ReplyCommentInfoDelegate delegate;
	/**
	 * Optional; image taps in comments do nothing while it is null. The picture gallery receives
	 * it when its adapter is built, so it should be set before row 0 is bound.
	 */
	private ShowPhotoViewDialogDelegate photoDelegate;

	public void setOnShowPhotoDelegate(ShowPhotoViewDialogDelegate photoDelegate){
		this.photoDelegate = photoDelegate;
	}
	
	public void setOnReplyCommentInfoListener(ReplyCommentInfoDelegate delegate){
		this.delegate = delegate;
	}
	
	public ActorDetailInfoAdapter(BaseActvity act){
		this.act = act;
	}
	
	/**
	 * Does not call notifyDataSetChanged. Row 1 and the more button read actorInfo.Detail, so a
	 * non-null actor with a Detail must be set before either is used.
	 */
	public void setActorInfo(ActorsInfo actorInfo){
		this.actorInfo = actorInfo;
	}
	
	public void setScreenshot(List<String> imgList){
		this.imgList = imgList;
		this.notifyDataSetChanged();
	}
	
	public void setCommenDatas(List<NewCommenMovieBean> commenDatas){
		this.commenDatas = commenDatas;
		this.notifyDataSetChanged();
	}
	
	public void setSimilarMovies(List<LifeTypeActorsInfo> similarMovies){
		this.similarMovies = similarMovies;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		int type;
		
		if (position==0) {
			type=MOVIE_SCREENSHOT_INFO_IMAGES;
		} else if (position==1) {
			type=MOVIE_SCREENSHOT_INFO;
		} else if (position==2) {
			type=SIMILARITY_MOVIES;
		} else {
			type=MOVIE_COMMENTS;
		}
		
		return type;
	}
	
	@Override
	public int getCount() {
		// Always four rows, whichever data has been set so far.
		return 4;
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
		int type = getItemViewType(position);
		
		if (type==MOVIE_SCREENSHOT_INFO_IMAGES) {
			convertView = View.inflate(act, R.layout.list_item_movie_detail_info_screenshot_imgs, null);
			final TextView tvMovieDetailImgsCount=(TextView) convertView.findViewById(R.id.act_movie_detail_imgs_tv);
			RecyclerView llMovieDetailImgs = (RecyclerView) convertView.findViewById(R.id.act_movie_detail_imgs__rv);
			LinearLayoutManager layoutManager = new LinearLayoutManager(act,LinearLayoutManager.HORIZONTAL,false);
			llMovieDetailImgs.setLayoutManager(layoutManager);
			llMovieDetailImgs.setHasFixedSize(true);
			// With no pictures, the title text and gallery adapter are left unset; with 6 URLs,
			// for example, the title shows a count of 6.
			if (imgList!=null && imgList.size()>0) {
				tvMovieDetailImgsCount.setText("演员图片("+imgList.size()+")");
				// The row was just inflated, so this check always finds no adapter, and the
				// gallery gets a new adapter holding the current imgList and photoDelegate on each
				// bind.
				if (llMovieDetailImgs.getAdapter()==null) {
					llMovieDetailImgs.setAdapter(new MovieActorScreenshortAdapter(imgList,photoDelegate));
				}
			}
		} else if (type==MOVIE_SCREENSHOT_INFO){
			// 1.演员描述
			convertView = View.inflate(act, R.layout.list_item_movie_detail_info_screenshot, null);
			TextView tvActrosDesc = (TextView) convertView.findViewById(R.id.act_movie_detail_desc);
			String desc = actorInfo.Detail.ActorDesc;
			if (!TextUtils.isEmpty(desc)) {
				tvActrosDesc.setText("个人介绍:  "+desc);
			}
			
			// 2.主演影视作品
			View tvacProtagonistLL = convertView.findViewById(R.id.act_movie_actor_protagonist_ll);
			LinearLayout tvacProtagonistHs = (LinearLayout) convertView.findViewById(R.id.act_movie_actor_protagonist_hs);
			final TextView tvtitle = (TextView) convertView.findViewById(R.id.act_movie_actor_protagonist_tv);
			tvtitle.setText("影视作品");
			List<ActorsInfo.Productions> movieList = actorInfo.Productions;
			// A null or empty works list hides the whole works section rather than showing an
			// empty strip.
			if (movieList==null || movieList.size()==0) {
				tvacProtagonistLL.setVisibility(View.GONE);
			} else {
				tvacProtagonistLL.setVisibility(View.VISIBLE);
				tvacProtagonistHs.removeAllViews();
				
				for (int i = 0; i < movieList.size(); i++) {
					ActorsInfo.Productions movie = movieList.get(i);
					View view = View.inflate(act, R.layout.similar_data_item, null);
					tvacProtagonistHs.addView(view);
					BitmapManager.displayImageView((ImageView)view.findViewById(R.id.similar_data_item_img), movie.ObjectImgPath);
					((TextView)view.findViewById(R.id.similar_data_item_name_cn)).setText(movie.ObjectName);
					// Copied into a final local so that each work's click listener opens its own
					// ID.
					final int movieId = movie.ObjectID;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SkipPageManager.toMovieAct(act, movieId);
						}
					});
				}
			}
		} else if (type==SIMILARITY_MOVIES) {
			convertView = View.inflate(act, R.layout.list_item_movie_detail_info_movie_similar, null);
			
			View recyclerLL = convertView.findViewById(R.id.act_movie_actor_recycler_ll);
			TextView tvSimilar=(TextView) convertView.findViewById(R.id.act_movie_actor_similar);
			tvSimilar.setText("同类演员");
			RecyclerView rvMovie=(RecyclerView) convertView.findViewById(R.id.act_movie_actor_recycler);
			LinearLayoutManager layoutManager = new LinearLayoutManager(act,LinearLayoutManager.HORIZONTAL,false);
			rvMovie.setLayoutManager(layoutManager);
			rvMovie.setHasFixedSize(true);
			// A null or empty similar list hides the section; otherwise a new SimilarActorAdapter
			// is attached to the freshly inflated RecyclerView.
			if (similarMovies!=null && similarMovies.size()>0) {
				recyclerLL.setVisibility(View.VISIBLE);
				if (rvMovie.getAdapter()==null) {
					rvMovie.setAdapter(new SimilarActorAdapter(act, similarMovies));
				}
			} else {
				recyclerLL.setVisibility(View.GONE);
			}
			
		} else if (type==MOVIE_COMMENTS){
			convertView = View.inflate(act, R.layout.list_item_movie_detail_info_movie_user_comment, null);
			LinearLayout commenLL = (LinearLayout) convertView.findViewById(R.id.act_movie_actor_comment_ll);
			View tvCommenNotData=convertView.findViewById(R.id.act_movie_actor_comment_ll_no_data);
			// For a null or empty comment list only the no-data view is shown, and the more button
			// keeps the visibility it has in the layout.
			if (commenDatas!=null && commenDatas.size()>0) {
				commenLL.removeAllViews();
				tvCommenNotData.setVisibility(View.GONE);
				int length=commenDatas.size();
				// Three or more comments show only the first two plus a more button. With 5
				// comments, length becomes 2 and the button shows; with 3 comments, only 2 are
				// shown; with 2 comments, both are shown and there is no button.
				if (commenDatas.size()>=3) {
					View btnMore = convertView.findViewById(R.id.act_movie_actor_comment_more_btn);
					btnMore.setVisibility(View.VISIBLE);
					btnMore.setOnClickListener(this);
					length=2;
				}
				for (int j = 0; j < length; j++) {
					NewCommenMovieBean r = commenDatas.get(j);
					View view = View.inflate(act, R.layout.list_item_commodity_recreation_detail_hui, null);
					// 头像
					UserIconInfoView userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
					userView.fillDataInfo(r.GetObjectCommentInfoList.AccountID, 
						r.GetObjectCommentInfoList.IconPath, 
						r.GetObjectCommentInfoList.AccountName, 
						r.GetObjectCommentInfoList.UserTime); 
					
					// 评论内容
					TextView tv=(TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui);
					tv.setText(r.GetObjectCommentInfoList.Content);
					
					// 点击评论 回复
					View tvFirstCommen=view.findViewById(R.id.list_item_recreation_first_comment_hui);
					 // Captured for the click handlers below. They use its CommentInfoID as the
					 // thread, and the reply lines use its AccountName to decide how each reply is
					 // worded.
					 final NewCommenMovieBean.GetObjectCommentInfoList detail=r.GetObjectCommentInfoList;
					tvFirstCommen.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Replying to the top-level comment passes that comment's own
							// ReplyInfoID and AccountID as the parent reply and the account being
							// answered.
							int plParentReplyInfoID=detail.ReplyInfoID;
							int plReplyAccountID=detail.AccountID;
							int plCommentInfoID=detail.CommentInfoID;
							if (delegate!=null) {
								delegate.notifyReplyCommentInfoChange(plCommentInfoID, plParentReplyInfoID, plReplyAccountID, detail.AccountName);
							}
						}
					});
					
					// 评论图片
					LinearLayout imgs=(LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
					// One 60 by 60 dp LayoutParams, with 5 dp top and bottom margins and a 10 dp
					// right margin, is shared by all the images of this comment.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyUtils.dip2px(60), MyUtils.dip2px(60));
					params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10), MyUtils.dip2px(5));
					// ImageList must not be null, because its size is read without a check.
					final List<ImageUrlsBean> imageList=r.ImageList;
					
					imgs.removeAllViews();
					for (int i = 0; i < imageList.size(); i++) {
						ImageUrlsBean iml = imageList.get(i);
						ImageView iv=new ImageView(act);
						iv.setScaleType(ImageView.ScaleType.CENTER);
						iv.setLayoutParams(params);
						imgs.addView(iv);
						BitmapManager.displayImageView(iv,iml.ImgUrl);
						// The index is fixed per image, so a tap opens the photo dialog at that
						// image within the comment's full image list.
						final int tempI=i;
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (photoDelegate!=null) {
									photoDelegate.notifyShowPhotoDialog(tempI,imageList);
								}
							}
						});
					}
					
					// 回复层
					List<NewCommenMovieBean.GetObjectReplyList> list=r.GetObjectReplyList;
					LinearLayout huihuiLL=(LinearLayout) view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
					huihuiLL.removeAllViews();
					if (list==null || list.size()<=0) {
						huihuiLL.setVisibility(View.GONE);
					} else {
						huihuiLL.setVisibility(View.VISIBLE);
						for (final NewCommenMovieBean.GetObjectReplyList rif : list) {
							TextView tvrrr=(TextView) View.inflate(act, R.layout.list_item_huihui_text_view, null).findViewById(R.id.list_item_huihui_text_view);
							String str;
							// A reply with no target name, or one aimed at the comment's author,
							// reads "A 回复: text". A reply to someone else names both people, as "A
							// 回复 B: text". In both forms the names are wrapped in a colored font
							// tag.
							if (TextUtils.isEmpty(rif.ReplyAccountName)||rif.ReplyAccountName.equals(detail.AccountName)) {
								str="<font color=\"#ff7550\">"+htmlText(rif.AccountName)+"</font> 回复: "+htmlText(rif.Content);
							} else {
								str="<font color=\"#ff7550\">"+htmlText(rif.AccountName)+"</font> 回复 <font color=\"#ff7550\">"+htmlText(rif.ReplyAccountName)+"</font>: "+htmlText(rif.Content);
							}
							tvrrr.setText(Html.fromHtml(str));
							huihuiLL.addView(tvrrr);
							
							tvrrr.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Toggles the keyboard before handing the reply target to the
									// delegate.
									MyUtils.showOrHiddenKeyboard();
									
									// Replying to a reply keeps the top-level CommentInfoID but
									// uses the tapped reply's ReplyInfoID and AccountID as the
									// parent and the account being answered.
									int plParentReplyInfoID=rif.ReplyInfoID;
									int plReplyAccountID=rif.AccountID;
									int plCommentInfoID=detail.CommentInfoID;
									if (delegate!=null) {
										delegate.notifyReplyCommentInfoChange(plCommentInfoID, plParentReplyInfoID, plReplyAccountID, rif.AccountName);
									}
								}
							});
						}
					}
					
					commenLL.addView(view);
				}
			} else {
				tvCommenNotData.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * HTML-escapes names and content before they are placed inside font tags, so characters such
	 * as < or & show as text instead of being read as markup by Html.fromHtml; null input gives
	 * null.
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	
	@Override
	public void onClick(View v) {
		// Only the comment row's more button is registered with this listener. It opens the full
		// comment list with type 3 and the actor's ID, which requires actorInfo.Detail to be set.
		switch (v.getId()) {
		
		case R.id.act_movie_actor_comment_more_btn:
			SkipPageManager.toCommentListAct(act, 3, actorInfo.Detail.ActorInfoID);
			break;
			
		default:
			break;
		}
	}
}
