/*
 * A smaller title bar with a back button, title, left and right texts and two action images,
 * exposed through setters and getters. Child views are resolved once in the constructor, and each
 * setter then acts directly on one of those fields.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;

/**
 * 头部控件
 */
public class NormalTopBar extends RelativeLayout {
    private TextView tvTitle;
    private TextView tvAction;
    private ImageView ivAction2;
    private ImageView ivAction;
    //第一条文本
    private TextView tvFirst;
    private ImageView ivBack;
    private View contentLL;

    /**
     * All seven ids must exist in the inflated layout. A missing one would leave its field null
     * for every later call that uses it.
     */
    public NormalTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.top_bar_normal, this);
        this.contentLL = findViewById(R.id.top_bar_content_ll);
        this.tvTitle = (TextView) findViewById(R.id.top_bar_title);
        this.ivBack = (ImageView) findViewById(R.id.top_bar_back);
        this.tvAction = (TextView) findViewById(R.id.top_bar_action);
        this.tvFirst = (TextView) findViewById(R.id.top_bar_Text_first);
        this.ivAction = (ImageView) findViewById(R.id.top_bar_action_img);
        this.ivAction2 = (ImageView) findViewById(R.id.top_bar_action_img_2);
    }

    /**
     * Takes a drawable or color resource id and applies it to the content container, not to this
     * RelativeLayout itself.
     */
    public void setContentBackgroundResource(int resid) {
        this.contentLL.setBackgroundResource(resid);
    }

    /**
     * 设置右侧ImageView的显示状态
     *
     * @param show
     */
    public void setActionImgVisibility(boolean show) {
        // Image and back-button visibility use INVISIBLE, which keeps their slot in the layout.
        // The text visibility setters use GONE, which frees the space.
        ivAction.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置右侧ImageView的Listener
     *
     * @param listener
     */
    public void setOnActionImgListener(OnClickListener listener) {
        ivAction.setOnClickListener(listener);
    }

    public void setBackVisibility(boolean show) {
        ivBack.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setOnBackListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setOnActionListener(OnClickListener listener) {
        tvAction.setOnClickListener(listener);
    }

    /**
     * There is no setter for the second image, so callers change it through the returned view.
     */
    public ImageView getIvAction2() {
        return ivAction2;
    }

    /**
     * Only replaces the field. The new ImageView is not added to this layout, and later image
     * setters and getIvAction act on it instead of the inflated image.
     */
    public void setIvAction(ImageView ivAction) {
        this.ivAction = ivAction;
    }

    public ImageView getIvAction() {
        return ivAction;
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置标题文字
     *
     * @param titleId
     */
    public void setTitle(int titleId) {
        // Takes a string resource id; the String overload sets literal text.
        tvTitle.setText(titleId);
    }

    /**
     * 设置第右侧文字
     *
     * @param text
     */
    public void setActionText(String text) {
        tvAction.setText(text);
    }

    public TextView getActionText() {
        return tvAction;
    }

    public ImageView getBackImageView() {
        return ivBack;
    }

    /**
     * 设置第右侧文字
     *
     * @param textId
     */
    public void setActionText(int textId) {
        tvAction.setText(textId);
    }

    /**
     * 设置左侧文字
     *
     * @param text
     */
    public void setFirstText(String text) {
        tvFirst.setText(text);
    }

    /**
     * 设置左侧文字
     *
     * @param textId
     */
    public void setFirstText(int textId) {
        tvFirst.setText(textId);
    }

    /**
     * 设置右侧文字可见性
     *
     * @param visibility
     */
    public void setActionTextVisibility(boolean visibility) {
        tvAction.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * 设置右侧文字背景
     *
     * @param drawableId
     */
    public void setActionTextBackgroundResource(int drawableId) {
        tvAction.setBackgroundResource(drawableId);

    }

    /**
     * 设置右侧文字参数颜色
     *
     * @param colorValue
     */
    public void setActionTextColor(int colorValue) {
        // The int overload takes a resolved color value. The ColorStateList overload lets the
        // color follow view states, such as the enabled state set by setActionTextEnabled.
        tvAction.setTextColor(colorValue);
    }

    /**
     * 设置右侧文字color颜色
     *
     * @param colorValues
     */
    public void setActionTextColor(ColorStateList colorValues) {
        tvAction.setTextColor(colorValues);
    }

    /**
     * 设置右侧文字背景颜色
     *
     * @param colorValue
     */
    public void setActionTextBackgroundColor(int colorValue) {
        tvAction.setBackgroundColor(colorValue);
    }

    /**
     * 设置右侧文字能否点击
     *
     * @param enabled
     */
    public void setActionTextEnabled(boolean enabled) {
        tvAction.setEnabled(enabled);
    }

    /**
     * 设置左面那个TextView是否可见
     *
     * @param visibility
     */
    public void setFirstTextVisibility(boolean visibility) {
        tvFirst.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * @param visibility
     */
    public void setTitleVisibility(boolean visibility) {
        tvTitle.setVisibility(visibility ? VISIBLE : GONE);
    }

}
