/*
 * Holds the share targets at the bottom of the share page. initData copies the title, description,
 * image path, link and action type from the host activity's intent and starts loading a 120 by 120
 * bitmap. onClick passes those values to the matching NewSharePageAct method: the QQ and QZone
 * targets get the image path, while the Weibo and WeChat targets get the loaded bitmap. Cancel
 * finishes the host activity.
 */
package com.jalnovo.fragment.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnovo.R;
import com.jalnovo.activity.NewSharePageAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.manager.BitmapManager;

/**
 * 分享页底部的分享目标: QQ好友、新浪微博、微信好友、QQ空间、微信朋友圈; 取消或返回时关闭分享页
 */
public class BottomDialogFragment extends BaseFragment implements View.OnClickListener {
    private String title;
    private String desc;
    private String imagePath;
    private String actionUrl;
    private String actionType;
    /**
     * Stays null until the bitmap load completes, so a tap before then passes null to the
     * bitmap-based targets.
     */
    private Bitmap image;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_choose_bottom_share, null);
        view.findViewById(R.id.dialog_bottom_btn_1).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_btn_2).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_btn_3).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_btn_4).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_btn_5).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        Intent intent = activity.getIntent();
        title = intent.getStringExtra("k_share_title");
        desc = intent.getStringExtra("k_share_desc");
        imagePath = intent.getStringExtra("k_share_img_path");
        actionUrl = intent.getStringExtra("k_share_action_url");
        actionType = intent.getStringExtra("k_share_action_type");
        // The bitmap arrives through the callback; only the field is set, and no view is updated.
        BitmapManager.loadImage(imagePath, 120, 120, new BitmapManager.BitmapLoadCall() {
            @Override
            public void onLoadCompleted(String uri, Bitmap bitmap) {
                image = bitmap;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The host must be NewSharePageAct, or this cast throws ClassCastException.
        NewSharePageAct page = (NewSharePageAct) activity;
        switch (v.getId()) {
        case R.id.dialog_bottom_btn_1:
            page.shareToQQ(title, desc, actionUrl, imagePath);
            break;
        case R.id.dialog_bottom_btn_2:
            page.shareToWeibo(title, desc, actionUrl, image);
            break;
        case R.id.dialog_bottom_btn_3:
            page.shareToWechatFriend(actionType, title, desc, actionUrl, image);
            break;
        case R.id.dialog_bottom_btn_4:
            page.shareToQZone(title, desc, actionUrl, imagePath);
            break;
        case R.id.dialog_bottom_btn_5:
            // The timeline share takes no description, unlike the friend share above.
            page.shareToWechatTimeline(actionType, title, actionUrl, image);
            break;
        case R.id.dialog_bottom_btn_cancel:
            close();
            break;
        }
    }

    /**
     * 关闭分享页
     */
    public void close() {
        activity.finish();
    }
}
