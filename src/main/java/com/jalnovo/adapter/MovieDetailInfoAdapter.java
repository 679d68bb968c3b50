/*
 * Renders a movie detail screen as a list of exactly four rows: a screenshot gallery, the plot
 * description with a strip of lead actors, a horizontal list of similar titles, and a block of
 * user comments with their images and replies. getItemViewType maps positions 0 to 3 onto these
 * sections, and getView inflates a fresh layout on each call, reading whatever the setters last
 * stored. setMovieInfo must be called before the description row or the more button is used, since
 * both read movieInfo without a null check. Clicks on actors, comments, replies and images go to
 * SkipPageManager or to the reply and photo delegates.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.LifeTypeProductionInfo;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.listener.ReplyCommentInfoDelegate;
import com.jalnovo.listener.ShowPhotoViewDialogDelegate;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.UserIconInfoView;

import java.util.List;

public class MovieDetailInfoAdapter extends BaseAdapter implements OnClickListener {
    private BaseActvity act;
	/**
	 * Section codes returned by getItemViewType: position 0 is the image gallery, 1 the
	 * description and actors, 2 similar titles, and any other position the comments.
	 */
	private static final int MOVIE_SCREENSHOT_INFO = 1;
	private static final int SIMILARITY_MOVIES = 2;
	private static final int MOVIE_SCREENSHOT_INFO_IMAGES = 3;
	private static final int MOVIE_COMMENTS = 4;

	private ProductionInfo movieInfo;
	private List<String> imgList;
	private List<NewCommenMovieBean> commenDatas;
	private List<LifeTypeProductionInfo> similarMovies;


	/**
	 * Optional; when unset, taps on comment images do nothing, and the screenshot gallery adapter
	 * receives whatever value this held when the row was drawn.
	 */
	private ShowPhotoViewDialogDelegate photoDelegate;
	public void setOnShowPhotoDelegate(ShowPhotoViewDialogDelegate photoDelegate) {
		this.photoDelegate = photoDelegate;
	}

    /**
     * Optional; when unset, taps on comments and replies start no reply, though a reply tap still
     * toggles the keyboard.
     */
    private ReplyCommentInfoDelegate delegate;
	public void setOnReplyCommentInfoListener(ReplyCommentInfoDelegate delegate){
		this.delegate = delegate;
	}

	public MovieDetailInfoAdapter(BaseActvity act) {
		this.act = act;
	}

	/**
	 * Stores the movie without refreshing, so it takes effect on the next redraw, such as one
	 * triggered by another setter.
	 */
	public void setMovieInfo(ProductionInfo movieInfo) {
		this.movieInfo = movieInfo;
	}

	public void setScreenshot(List<String> imgList) {
		this.imgList = imgList;
		notifyDataSetChanged();
	}

	public void setCommenDatas(List<NewCommenMovieBean> datas) {
		this.commenDatas = datas;
		notifyDataSetChanged();
	}

	public void setSimilarMovies(List<LifeTypeProductionInfo> similarMovies) {
		this.similarMovies = similarMovies;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		int type = MOVIE_COMMENTS;
		if (position == 0) {
			type = MOVIE_SCREENSHOT_INFO_IMAGES;
		} else if (position == 1) {
			type = MOVIE_SCREENSHOT_INFO;
		} else if (position == 2) {
			type = SIMILARITY_MOVIES;
		}
		return type;
	}

	@Override
	public int getCount() {
		// Always four sections, whatever data has arrived; a section whose data is missing is
		// drawn empty, hidden or with a placeholder.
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
	public View getView(int position, View v, ViewGroup parent) {
		// The passed-in view is never reused; each call inflates a new layout, so nothing from an
		// earlier bind carries over.
		int type = getItemViewType(position);
		if (type == MOVIE_SCREENSHOT_INFO_IMAGES) {
			v = View.inflate(act, R.layout.list_item_movie_detail_info_screenshot_imgs, null);
			TextView tvMovieDetailImgsCount = (TextView) v.findViewById(R.id.act_movie_detail_imgs_tv);
			RecyclerView llMovieDetailImgs = (RecyclerView) v.findViewById(R.id.act_movie_detail_imgs__rv);


			LinearLayoutManager layoutManager = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
			llMovieDetailImgs.setLayoutManager(layoutManager);
			llMovieDetailImgs.setHasFixedSize(true);

			// With no screenshots the count text and adapter are left unset. The RecyclerView
			// comes from a fresh inflation, so a new adapter is attached on every draw.
			if (null != imgList && imgList.size() > 0) {
				tvMovieDetailImgsCount.setText("电影图片(" + imgList.size() + ")");
				if (llMovieDetailImgs.getAdapter() == null) {
					llMovieDetailImgs.setAdapter(new MovieActorScreenshortAdapter(imgList,photoDelegate));
				}
			}
		} else if (type == MOVIE_SCREENSHOT_INFO) {
			v = View.inflate(act, R.layout.list_item_movie_detail_info_screenshot, null);
			TextView tvMovieDetailDesc = (TextView) v.findViewById(R.id.act_movie_detail_desc);
			// Requires movieInfo and its Detail to be set; an empty description leaves the
			// layout's own text.
			String desc = movieInfo.Detail.ProductionDesc;
			if (!TextUtils.isEmpty(desc)) {
				tvMovieDetailDesc.setText("剧情描述:  " + desc);
			}

			//主演
			View tvacProtagonistLL = v.findViewById(R.id.act_movie_actor_protagonist_ll);
			LinearLayout tvacProtagonistHs = (LinearLayout) v.findViewById(R.id.act_movie_actor_protagonist_hs);
			TextView tvtitle = (TextView) v.findViewById(R.id.act_movie_actor_protagonist_tv);
			tvtitle.setText("主演");

			final List<ProductionInfo.Actor> actors = movieInfo.Actors;
			// Each actor gets its own inflated tile whose click opens that actor's page by
			// ObjectID; with no actors the whole section is hidden.
			if (null != actors && actors.size() != 0) {
				tvacProtagonistLL.setVisibility(View.VISIBLE);
				tvacProtagonistHs.removeAllViews();
				for (int i = 0; i < actors.size(); i++) {
					final ProductionInfo.Actor actor = actors.get(i);
					View view = View.inflate(act, R.layout.similar_data_item, null);
					tvacProtagonistHs.addView(view);
					BitmapManager.displayImageView((ImageView) view.findViewById(R.id.similar_data_item_img), actor.ObjectImgPath);
					((TextView) view.findViewById(R.id.similar_data_item_name_cn)).setText(actor.ObjectName);

					final int actorId = actor.ObjectID;
					view.setOnClickListener(new OnClickListener() {
                        @Override
						public void onClick(View v) {
							SkipPageManager.toActorsAct(act, actorId);
						}
					});
				}

			} else {
				tvacProtagonistLL.setVisibility(View.GONE);
			}

		} else if (type == SIMILARITY_MOVIES) {
			v = View.inflate(act, R.layout.list_item_movie_detail_info_movie_similar, null);

			View recyclerLL = v.findViewById(R.id.act_movie_actor_recycler_ll);

			TextView tvSimilar = (TextView) v.findViewById(R.id.act_movie_actor_similar);
			tvSimilar.setText("同类影视");

			RecyclerView rvMovie = (RecyclerView) v.findViewById(R.id.act_movie_actor_recycler);
			LinearLayoutManager layoutManager = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
			rvMovie.setLayoutManager(layoutManager);
			rvMovie.setHasFixedSize(true);

			// The similar-titles section is shown only when the list is non-empty, and then gets a
			// new adapter over that list.
			if (null != similarMovies && similarMovies.size() > 0) {
				recyclerLL.setVisibility(View.VISIBLE);
				if (rvMovie.getAdapter() == null) {
					rvMovie.setAdapter(new SimilarMovieAdapter(act, similarMovies));
				}
			} else {
				recyclerLL.setVisibility(View.GONE);
			}
		} else if (type == MOVIE_COMMENTS) {
			v = View.inflate(act, R.layout.list_item_movie_detail_info_movie_user_comment, null);
			LinearLayout commenLL = (LinearLayout) v.findViewById(R.id.act_movie_actor_comment_ll);
			View tvCommenNotData = v.findViewById(R.id.act_movie_actor_comment_ll_no_data);


			if (null != commenDatas && commenDatas.size() > 0) {
				commenLL.removeAllViews();
				tvCommenNotData.setVisibility(View.GONE);

				int length = commenDatas.size();
				// At most two comments are shown inline; from three comments on, the rest sit
				// behind the more button. Example: 5 comments show 2 plus the button, 2 comments
				// show both without it.
				if (commenDatas.size() >=3){
					length = 2;
                    v.findViewById(R.id.act_movie_actor_comment_more_btn).setVisibility(View.VISIBLE);
					v.findViewById(R.id.act_movie_actor_comment_more_btn).setOnClickListener(this);
				}
				for (int j = 0; j < length; j++) {
					final NewCommenMovieBean r = commenDatas.get(j);

					View view = View.inflate(act, R.layout.list_item_commodity_recreation_detail_hui, null);

					UserIconInfoView userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
					// Requires every comment to carry its GetObjectCommentInfoList.
					userView.fillDataInfo(r.GetObjectCommentInfoList.AccountID, r.GetObjectCommentInfoList.IconPath, r.GetObjectCommentInfoList.AccountName, r.GetObjectCommentInfoList.UserTime);

					((TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui)).setText(r.GetObjectCommentInfoList.Content);

					View firstComment = view.findViewById(R.id.list_item_recreation_first_comment_hui);
					final NewCommenMovieBean.GetObjectCommentInfoList detail = r.GetObjectCommentInfoList;

					// Tapping the comment itself starts a reply to it, passing the comment's own
					// ReplyInfoID and AccountID as parent and target.
					firstComment.setOnClickListener(new OnClickListener() {
                        @Override
						public void onClick(View v) {
								int plParentReplyInfoID = detail.ReplyInfoID;
								int plReplyAccountID = detail.AccountID;
								int plCommentInfoID = detail.CommentInfoID;

								if (null != delegate) {
									delegate.notifyReplyCommentInfoChange(plCommentInfoID, plParentReplyInfoID, plReplyAccountID, detail.AccountName);
								}
						}
					});

					LinearLayout imgs = (LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
					// One 60dp square LayoutParams with 5dp top and bottom and 10dp right margins
					// is shared by all image views of this comment.
					LayoutParams params = new LayoutParams(MyUtils.dip2px(60), MyUtils.dip2px(60));
					params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10), MyUtils.dip2px(5));

					final List<ImageUrlsBean> imageList = r.ImageList;

					imgs.removeAllViews();
					// Requires ImageList to be non-null; each thumbnail keeps its index so the
					// photo dialog opens at the tapped image within the full list.
					for (int i = 0; i < imageList.size(); i++) {
						final int tempI = i;
						final ImageUrlsBean iml = imageList.get(i);
						ImageView iv = new ImageView(act);

						iv.setScaleType(ImageView.ScaleType.CENTER);
						iv.setLayoutParams(params);
						imgs.addView(iv);
						BitmapManager.displayImageView(iv, iml.ImgUrl);
						iv.setOnClickListener(new OnClickListener() {
                            @Override
							public void onClick(View v) {
								if (null != photoDelegate) {
									photoDelegate.notifyShowPhotoDialog(tempI, imageList);
								}
							}
						});
					}

					final List<NewCommenMovieBean.GetObjectReplyList> list = r.GetObjectReplyList;
					LinearLayout huihuiLL = (LinearLayout) view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
					huihuiLL.removeAllViews();

					if (null != list && list.size() > 0) {
						huihuiLL.setVisibility(View.VISIBLE);

						for (final NewCommenMovieBean.GetObjectReplyList rif : list) {
							View inflate = View.inflate(act, R.layout.list_item_huihui_text_view, null);
							TextView tv = (TextView) inflate.findViewById(R.id.list_item_huihui_text_view);
							String str;
							// When the reply names a target other than the comment author, the
							// line shows both replier and target; otherwise only the replier.
							// Names are wrapped in font tags that Html.fromHtml renders in colour.
							if (!TextUtils.isEmpty(rif.ReplyAccountName) && !rif.ReplyAccountName.equals(detail.AccountName)) {
								str = "<font color=\"#ff7550\">"+rif.AccountName+"</font> 回复 <font color=\"#ff7550\">"+rif.ReplyAccountName+"</font>: " + rif.Content;
							} else {
								str =  "<font color=\"#ff7550\">" + rif.AccountName+"</font> 回复: " + rif.Content;
							}

							tv.setText(Html.fromHtml(str));
							huihuiLL.addView(tv);


							tv.setOnClickListener(new OnClickListener() {
                                @Override
								public void onClick(View v) {
									// A reply to a reply keeps the top comment's CommentInfoID but
									// takes this reply's ReplyInfoID and AccountID as parent and
									// target.
									MyUtils.showOrHiddenKeyboard();

										int plParentReplyInfoID = rif.ReplyInfoID;
										int plReplyAccountID = rif.AccountID;
										int plCommentInfoID = detail.CommentInfoID;
										if (delegate != null) {
											delegate.notifyReplyCommentInfoChange(plCommentInfoID, plParentReplyInfoID, plReplyAccountID, rif.AccountName);
										}
								}
							});
						}
					} else {
						huihuiLL.setVisibility(View.GONE);
					}

					commenLL.addView(view);
				}
			} else {
				tvCommenNotData.setVisibility(View.VISIBLE);
			}
		}
		return v;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_movie_actor_comment_more_btn:
				// Opens the full comment list with a type argument of 2 and this movie's
				// ProductionInfoID; only this button is routed through the adapter's own listener.
				SkipPageManager.toCommentListAct(act, 2, movieInfo.Detail.ProductionInfoID);
                break;
		}
	}
}
