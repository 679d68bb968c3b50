/*
 * Shows the help-centre text as a near-full-screen sheet pinned to the top, closed by the top
 * bar's back button. onCreate builds the view and highlights part of one help string in red
 * through a clickable span. It then sets up the top bar, whose back clicks arrive in onClick.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;

/**
 * @ 帮助中心
 * 
 */
public class HelpContentDialog extends Dialog implements View.OnClickListener {

	private TextView qqContext;
	private NormalTopBar topbar;
	private Context context;

	public HelpContentDialog(Context context) {
		super(context, R.style.dialog_logout);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_haf_helpcontent);

		// Full window width, and window height less 25 dp, which leaves a strip at the top
		// uncovered.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth, BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);

		qqContext = (TextView) findViewById(R.id.diaglog_qq_number);
		// A link movement method is needed for the ClickableSpan below to receive taps.
		qqContext.setMovementMethod(LinkMovementMethod.getInstance());
		
		String string = MyUtils.getString(R.string.help_content_title_5_content_1);
		SpannableString span =new SpannableString(string);
		// The span is counted back from the end of the string. In a 100-character string it covers
		// indices 73 to 85, which is thirteen characters. A string shorter than 27 characters
		// makes setSpan throw.
		span.setSpan(new QqNumberSpan(), string.length()-27, string.length()-14, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		qqContext.setText(span);

		initTopTitleBar();
	}

	@Override
	public void onClick(View v) {
		if (v == topbar.getBackImageView()) {
			dismiss();
		}

	}

	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle(R.string.top_title_about_starlfe_help_center);
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}

	
	class QqNumberSpan extends ClickableSpan{
		
		public QqNumberSpan() {
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(MyUtils.getColor(R.color.red_f5));
		}
		
		@Override
		public void onClick(View widget) {
			
		}
	}
}
