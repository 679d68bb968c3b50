/*
 * Shows one site message in a dialog that fills the width and reloads its content each time the
 * dialog starts. The caller must pass a bean through setMessageDynamicStateBean before show,
 * because onStart reads its SiteMessageInfoID. The click count and creation time are taken from
 * that bean, not from the reply. While loading, the body is hidden behind a scaling animation, and
 * a non-empty reply is parsed by processContentDataForNet. Inline HTML images are fetched
 * asynchronously by URLImageParser and drawn by URLDrawable once loaded.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.MessageDynamicStateBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyAnimationUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class DynamicStateContentDialog extends Dialog implements
		View.OnClickListener {

	private TextView tvContent;
	private TextView tvTitle;
	private TextView tvClickCount;
	private TextView tvDate;
	private ImageView img;
	private NormalTopBar topbar;
	private MessageDynamicStateBean bean;

	private RelativeLayout loadRl;
	private ImageView loadImg;
	private TextView loadingState;
	private View rs;

	public DynamicStateContentDialog(Context context) {
		super(context, R.style.dialog_logout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		setContentView(R.layout.dialog_dinamic_state_content);
		// The panel is anchored at the top, full window width, and 25 dp shorter than
		// BaseActvity.windowHeight.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth,
				BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);
		// Both init methods look up views in the layout just set, so they must run after
		// setContentView.
		initTopTitleBar();

		initContentView();

	}

	@Override
	public void onClick(View v) {
		// Dismisses only when the click comes from the top bar's back image; any other view is
		// ignored.
		if (v == this.topbar.getBackImageView()) {
			dismiss();
		}
	}

	/**
	 * Must be called before the dialog starts; getContentDataForNet and processContentDataForNet
	 * both read this bean and would fail on null.
	 */
	public void setMessageDynamicStateBean(MessageDynamicStateBean bean) {
		this.bean = bean;
	}

	/**
	 * 初始化 正文视图
	 */
	private void initContentView() {
		rs = findViewById(R.id.dialog_dinamic_state_rs);
		tvContent = (TextView) findViewById(R.id.dialog_dinamic_state_content_tv);
		tvTitle = (TextView) findViewById(R.id.dialog_dinamic_state_title_tv);
		tvClickCount = (TextView) findViewById(R.id.dialog_dinamic_state_click_count_tv);
		tvDate = (TextView) findViewById(R.id.dialog_dinamic_state_date_tv);
		img = (ImageView) findViewById(R.id.dialog_dinamic_state_img);
		// Image height is width times this factor; if dip2px(16) is 48, a 1080 px window gives w =
		// 984 and h = 602 after truncation.
		float hrw = 0.6119403f;
		int w = BaseActvity.windowWidth - MyUtils.dip2px(16) * 2;
		int h = (int) (w * hrw);
		// The cast requires the image's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img
				.getLayoutParams();
		params.width = w;
		params.height = h;
		img.setLayoutParams(params);

		// 加载动画
		loadRl = (RelativeLayout) findViewById(R.id.subject_grid_load);
		loadImg = (ImageView) findViewById(R.id.subject_grid_loading_img);
		loadingState = (TextView) findViewById(R.id.subject_grid_loading_state);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so reopening the same dialog fetches the message again.
		getContentDataForNet();
		super.onStart();
	}

	private void getContentDataForNet() {
		// 隐藏正文视图,显示动画视图
		rs.scrollTo(0, 0);
		rs.setVisibility(View.INVISIBLE);
		loadRl.setVisibility(View.VISIBLE);
		loadingState.setText("正在加载中...");
		
		// 开启动画
		ScaleAnimation s = MyAnimationUtils.createScaleAnimation();
		loadImg.startAnimation(s);
		
		Map<String, Object> params = new HashMap<>();
		params.put("SiteMessageInfoID", bean.SiteMessageInfoID);
		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetSiteMessageInfo",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d(""+result);
						// An empty body counts as a failure: the animation stops, the body stays
						// hidden and the state text changes.
						if (!TextUtils.isEmpty(result)) {
							// 显示正文视图,隐藏动画视图
							rs.setVisibility(View.VISIBLE);
							loadImg.clearAnimation();
							loadRl.setVisibility(View.GONE);
							processContentDataForNet(result);
						} else {
							// 停止动画,显示加载失败
							loadImg.clearAnimation();
							loadingState.setText("加载失败...");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 停止动画,显示加载失败
						loadImg.clearAnimation();
						loadingState.setText("加载失败...");
					}
				});
	}
	
	private void processContentDataForNet(String jsonStr){
		Gson g = new Gson();
		MessageDynamicStateBean mdsb = g.fromJson(jsonStr, MessageDynamicStateBean.class);
		if(mdsb!=null){
			
			BitmapManager.display(img, mdsb.ImagePath);
			
			// Html.fromHtml asks URLImageParser for each img tag, and the drawables it gets back
			// are empty until their bitmaps arrive.
			Spanned html = Html.fromHtml(mdsb.Content, new URLImageParser(tvContent), null);
			tvContent.setText(html);
			
			String clickCount;
			// Counts above 10000 are shown in units of 10000 with two decimals and a w suffix,
			// e.g. 123456 becomes 12.35w; 10000 itself prints as 10000.
			if(bean.ClickCount>10000){
				clickCount = String.format("%.2f", bean.ClickCount/10000d)+"w";
			}else{
				clickCount = bean.ClickCount+"";
			}
			tvClickCount.setText("阅读 "+clickCount+" 次");
			// CreateTime must contain a T followed by a time with at least one colon, or the array
			// reads throw ArrayIndexOutOfBoundsException. The date part is shown with the hours
			// and minutes, and seconds are dropped.
			String[] strs1 = bean.CreateTime.split("T");
			String[] strs2 = strs1[1].split(":");
			tvDate.setText(strs1[0]+"  "+strs2[0]+":"+strs2[1]);
			tvTitle.setText(mdsb.Title);
		}
		
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle("影觅动态");
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}

	/**
	 * Returns an empty placeholder at once and fills it when BitmapManager finishes loading the
	 * source at 400 by 400.
	 */
	private class URLImageParser implements Html.ImageGetter {
		private TextView htmlTextView;

		public URLImageParser(TextView htmlTextView) {
			this.htmlTextView = htmlTextView;
		}

		@Override
		public Drawable getDrawable(String source) {
			final URLDrawable urlDrawable = new URLDrawable();

			BitmapManager.loadImage(source, 400, 400,
					new BitmapManager.BitmapLoadCall() {
						@Override
						   public void onLoadCompleted(String uri,Bitmap bitmap) {
							urlDrawable.bitmap = bitmap;
							// Bounds are set to the bitmap's size, and the text is set again so
							// the TextView lays out the span with its new size.
							urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							htmlTextView.invalidate();
							htmlTextView.setText(htmlTextView.getText());
						}
					});

			return urlDrawable;
		}
	}

	/**
	 * Draws the loaded bitmap at the canvas origin, and draws nothing until the bitmap has been
	 * loaded.
	 */
	private class URLDrawable extends BitmapDrawable {
		protected Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}
}
