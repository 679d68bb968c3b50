/*
 * A reusable single-field edit dialog pinned to the top of the window, sized like the other
 * dialogs here; the caller supplies the layout and the title. The layout must contain the
 * container, top bar, delete view and edit box that onCreate looks up by id. The caller reads the
 * text through getEditText and handles saving through the listener passed to onSaveButtonClick,
 * while the dialog itself only clears the box and dismisses.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;

/**
 * 编辑QQ和昵称公用Dialog
 *
 */
public class EditQQAndNikenameChooseDialog extends Dialog implements OnClickListener, TextWatcher {
	private NormalTopBar topbar;
	private int layoutId;
	private String titleName;
	private LinearLayout ll;
	private EditText edit;
	private View deleteImg;
	public EditQQAndNikenameChooseDialog(Context context, int layoutId, String titleName) {
		super(context, R.style.dialog_logout);
		this.layoutId = layoutId;
		this.titleName = titleName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(layoutId);
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(
				BaseActvity.windowWidth, BaseActvity.windowHeight
						- MyUtils.dip2px(25));
		ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);
		this.topbar = (NormalTopBar) findViewById(R.id.top_bar);
		this.topbar.setTitle(titleName);
		this.topbar.setBackVisibility(true);
		//返回键监听
		this.topbar.setOnBackListener(this);
		this.topbar.setActionTextVisibility(true);
		this.topbar.setActionText("保存");
		this.topbar.setActionTextColor(MyUtils.getColor(R.color.red_b4));
		deleteImg = findViewById(R.id.diglog_choose_edit_delete);
		deleteImg.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.diglog_choose_edit_edittext);
		edit.addTextChangedListener(this);
	}

	/**
	 * The delete view clears the box; any other click that reaches this listener, which here is
	 * the top bar's back action, dismisses.
	 */
	@Override
	public void onClick(View v) {
		if (v == deleteImg) {
			edit.setText("");
		} else {
			dismiss();
		}
	}
	/**
	 * 保存按钮响应
	 */
	public void onSaveButtonClick(View.OnClickListener l) {
		topbar.setOnActionListener(l);
	}
	/**
	 * 获得输入框控件
	 */
	public EditText getEditText(){
		return edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The delete view is shown only while the box holds text, and it is hidden with INVISIBLE
		// so it keeps its layout space; a view that is GONE is left as it is.
		String str = s.toString();
		if(TextUtils.isEmpty(str)){
			if(deleteImg.getVisibility() == View.VISIBLE){
				deleteImg.setVisibility(View.INVISIBLE);
			}
		} else {
			if(deleteImg.getVisibility() == View.INVISIBLE){
				deleteImg.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
