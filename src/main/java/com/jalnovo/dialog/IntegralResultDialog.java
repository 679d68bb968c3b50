/*
 * Shows the outcome of a points draw in a centred, non-cancelable dialog that only its cancel
 * button closes. The outcome code comes from the constructor or from setCurrentType.
 * onAttachedToWindow applies it after onCreate has bound the views, showing either a winning panel
 * or a no-result panel with a message.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;

/**
 * 我的积分抽奖结果
 * 
 */
public class IntegralResultDialog extends Dialog {

	public static final int INTERGRAL_RESULT_INSUFFICIENT = -1;

	public static final int INTERGRAL_RESULT_NONE = 0;

	public static final int INTERGRAL_RESULT_WINNING = 1;

	private View winningResult;
	private ImageView winningImg;
	private TextView winningImgTv;
	private View noneResult;
	private TextView noneTv;

	/**
	 * Keeps this value only if nothing overwrites it. Any code other than the three constants
	 * leaves both panels as the layout defines them.
	 */
	private int currentType = -193;
	
	public IntegralResultDialog(Context context, int type) {
		super(context, R.style.dialog_logout);
		// The back key and outside touches are ignored, so the cancel button is the only way out.
		setCancelable(false);
		currentType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = BaseActvity.windowWidth;
		setContentView(R.layout.dialog_integral_result);

		winningResult = findViewById(R.id.dialog_intergral_result_winning);
		winningImg = (ImageView) findViewById(R.id.dialog_intergral_result_img_w);
		winningImgTv = (TextView) findViewById(R.id.dialog_intergral_result_img_text__w);
		noneResult = findViewById(R.id.dialog_intergral_result_none);
		noneTv = (TextView) findViewById(R.id.dialog_intergral_result_text_n);

		findViewById(R.id.dialog_bottom_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		switch (currentType) {
		case INTERGRAL_RESULT_INSUFFICIENT:
			winningResult.setVisibility(View.GONE);
			noneResult.setVisibility(View.VISIBLE);
			noneTv.setText("积分不足");
			break;
		case INTERGRAL_RESULT_NONE:
			winningResult.setVisibility(View.GONE);
			noneResult.setVisibility(View.VISIBLE);
			noneTv.setText("很遗憾,什么都没抽到");
			break;
		// The winning panel is shown as it is; its image and text views are not filled here.
		case INTERGRAL_RESULT_WINNING:
			winningResult.setVisibility(View.VISIBLE);
			noneResult.setVisibility(View.GONE);

			break;
		default:
			break;
		}
		super.onAttachedToWindow();
	}

	
	/**
	 * Takes effect the next time the dialog attaches to a window, not on one already showing.
	 */
	public void setCurrentType(int type) {
		currentType = type;
	}
}
