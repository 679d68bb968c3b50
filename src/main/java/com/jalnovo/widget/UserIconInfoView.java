/*
 * Shows a user's avatar, name and post time in one row and opens that user's info card when
 * tapped. fillDataInfo stores the user id used by onClick and fills the three views; bindUser does
 * the same and adds a verification mark after the name.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.GlobalParams;
import com.jalnovo.utils.MyUtils;

public class UserIconInfoView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private ImageView imgHead;
    private TextView tvName;
    private TextView tvTime;
    /**
     * Stays -1 until fillDataInfo runs. That method also attaches the click listener, so this
     * view's own click handler does not run before data is bound.
     */
    private int userID = -1;

    public UserIconInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.widget_user_icon_info, this);
        imgHead = (ImageView) findViewById(R.id.list_item_recreation_img_head);
        tvName = (TextView) findViewById(R.id.list_item_recreation_name);
        tvTime = (TextView) findViewById(R.id.list_item_recreation_time);
    }

    public void fillDataInfo(int userId, String iconPath, String name, String time) {
        this.userID = userId;
        if (TextUtils.isEmpty(iconPath)) {
            imgHead.setImageResource(R.drawable.comment_user_default);
        } else {
            BitmapManager.displayImageView(imgHead, iconPath);
        }
        tvName.setText(name);
        // An empty time leaves the previous text in place, which matters when the view is reused
        // for another item.
        if (!TextUtils.isEmpty(time)) {
            //处理时间
            String showTime = time.replace("T", " ").replace(GlobalParams.getCurrentYear() + "-", " ");
            tvTime.setText(showTime);
        }
        setOnClickListener(this);
    }

    /**
     * 同fillDataInfo, 名字后加认证标记: 1橙色, 2蓝色
     */
    public void bindUser(int userId, String iconPath, String name, String time, int isVerify) {
        fillDataInfo(userId, iconPath, name, time);
        Drawable mark = null;
        if (isVerify == 1) {
            mark = MyUtils.getDrawable(R.drawable.social_icon_orange);
        } else if (isVerify == 2) {
            mark = MyUtils.getDrawable(R.drawable.social_icon_blue);
        }
        // Any value other than 1 or 2 leaves mark null, which clears a mark left from an earlier
        // bind.
        tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, mark, null);
    }

    @Override
    public void onClick(View v) {
        // The cast requires that the view was inflated with a BaseActvity context.
        SkipPageManager.toUserInfoCard((BaseActvity) mContext, userID);
    }

    public void setTvNameColorWithBlack() {
        tvName.setTextColor(MyUtils.getColor(R.color.black_15));
    }
}
