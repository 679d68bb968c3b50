/*
 * Shows a centered dialog that confirms either deleting or reporting an item. The caller picks the
 * mode with showDeleDialog or showReportDialog; each sets isDelete before show(), and
 * onAttachedToWindow then writes the matching question. The confirm button branches on the same
 * flag. Deleting posts the id, and on a reply whose Code is "1" it closes the dialog and finishes
 * the host activity with result 22. Reporting posts the account and object IDs without waiting for
 * a reply.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class DeleteCommentChooseDialog extends Dialog implements View.OnClickListener{

	private View btnCancel;
	
	private TextView btnEnter;
	private TextView tvDesc;
	
	/**
	 * Set only by the two show methods and false by default, so a plain show() gives the report
	 * text and the report action.
	 */
	private boolean isDelete;
	/**
	 * 删除或举报的对象id
	 */
	private int currentId;
	/**
	 * Only the report request sends this account ID; the delete request sends just currentId.
	 */
	private String accountId;
	
	private BaseActvity mAct;
	
	/**
	 * act is typed as BaseActvity because a successful delete sets its result and finishes it.
	 */
	public DeleteCommentChooseDialog(BaseActvity act,int currentId,String id) {
		super(act, R.style.dialog_logout);
		mAct = act;
		this.currentId = currentId;
		this.accountId = id;
		setCanceledOnTouchOutside(false);
	}

	public void showDeleDialog(){
		isDelete = true;
		show();
	}
	
	public void showReportDialog(){
		isDelete = false;
		show();
	}
	
	@Override
	public void onAttachedToWindow() {
		// Runs each time the dialog is attached, after onCreate has bound tvDesc, so the text
		// always follows the latest show call.
		if(isDelete){
			tvDesc.setText("你确定删除该话题?");
		}else{
			tvDesc.setText("你确定举报该话题?");
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.gravity = Gravity.CENTER;
	    params.width = BaseActvity.windowWidth;
	    setContentView(R.layout.dialog_choose_center_delete_comment);
	    FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(
	    		MyUtils.dip2px(300),
	    		MyUtils.dip2px(175));
	    RelativeLayout ll = (RelativeLayout) findViewById(R.id.diglog_choose_bottom);
	    ll.setLayoutParams(mparams);
	    
	    tvDesc = (TextView) findViewById(R.id.dialog_bottom_btn_location_tv);
	    btnCancel = findViewById(R.id.dialog_bottom_btn_cancel);
	    btnEnter = (TextView) findViewById(R.id.dialog_bottom_btn_enter);

	    btnCancel.setOnClickListener(this);
	    btnEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == btnCancel){
			this.dismiss();
		}else if(v == btnEnter){
			if(isDelete){
				deleteCommentForNet();
			}else{
				//举报
				sendUserReport2Server();
			}
		}
	}
	
	/**
	 * The dialog stays open while the request runs; on failure or an unexpected Code it only shows
	 * a toast, so the user can press confirm again.
	 */
	private void deleteCommentForNet(){
		Map<String,Object> params = new HashMap<>();
		params.put("id", currentId);
		
		HttpManager.sendPostRequestByCallBack("http://service.example/api/DeleteCommentInfo", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				LogUtils.d(jsonStr);
				Gson g = new Gson();
				ResponseBean rb = g.fromJson(jsonStr, ResponseBean.class);
				// A null parse result or any Code other than "1" is handled the same way as a
				// network failure.
				if(rb != null && "1".equals(rb.Code)){
					DeleteCommentChooseDialog.this.dismiss();
					// Result code 22 goes back to the activity that started mAct, and then mAct is
					// closed.
					mAct.setResult(22);
					mAct.finish();
				}else{
					Toast.makeText(mAct, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mAct, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	// 举报用户 to 服务器
	private void sendUserReport2Server() {
		// Passes no callback, so the success toast and dismiss happen as soon as the request is
		// sent, whatever the server answers; with no network nothing is sent and the dialog stays
		// open.
		if (NetUtil.checkNet()) {
			
			Map<String, Object> params = new HashMap<>();
			params.put("AccountID", accountId);
			params.put("ObjectID", currentId);
			HttpManager.sendPostRequest("http://service.example/api/UserReport", params, null);
			
			Toast.makeText(mAct, "举报成功", Toast.LENGTH_SHORT).show();
			dismiss();
		} else {
			Toast.makeText(mAct, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
		}

	}

}
