/*
 * Inflates a reusable title bar and exposes its parts through setters and getters: back button,
 * title, left text, right action text, two action images, a circular user icon, a background alpha
 * overlay, a cart icon with a count badge, and a radio-group tab strip that can replace the title.
 * All child views are looked up once in the constructor and kept in fields, so every method acts
 * on those same instances. The tab methods share state: setViewTabCheckedListener stores the
 * listener so initTabs can detach it, check the first tab silently, and reattach it.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class NewNormalTopBar extends RelativeLayout {
    private TextView tvTitle;
    private TextView tvAction;
    private ImageView ivAction2;
    private ImageView ivAction;
    //第一条文本
    private TextView tvFirst;
    private ImageView ivBack;
    private View contentLL;
    private CircleImageView topUserIcon;
    private View bgAlpha;
    private View cartRl;
    private ImageView cartIcon;
    private TextView cartNum;
    private RadioGroup tabGroup;
    /**
     * Kept so initTabs can restore the same listener after muting it.
     */
    private RadioGroup.OnCheckedChangeListener tabListener;
    /**
     * Every id looked up here must exist in the inflated layout, because the fields are never
     * resolved again and the setters call straight into them.
     */
    public NewNormalTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.new_top_bar_normal, this);
        this.contentLL = findViewById(R.id.top_bar_content_ll);
        this.tvTitle = (TextView) findViewById(R.id.top_bar_title);
        this.ivBack = (ImageView) findViewById(R.id.top_bar_back);
        this.tvAction = (TextView) findViewById(R.id.top_bar_action);
        this.tvFirst = (TextView) findViewById(R.id.top_bar_Text_first);
        this.ivAction = (ImageView) findViewById(R.id.top_bar_action_img);
        this.ivAction2 = (ImageView) findViewById(R.id.top_bar_action_img_2);
        this.bgAlpha = findViewById(R.id.top_bg_alpha);
        this.topUserIcon = (CircleImageView) findViewById(R.id.top_bar_user_header_icon);
        this.cartRl = findViewById(R.id.top_bar_cart_rl);
        this.cartIcon = (ImageView) findViewById(R.id.top_bar_cart_iv);
        this.cartNum = (TextView) findViewById(R.id.top_bar_cart_num);
        this.tabGroup = (RadioGroup) findViewById(R.id.top_bar_tab_rg);
    }

    public void setContentBackgroundResource(int resid) {
        this.contentLL.setBackgroundResource(resid);
    }

    public CircleImageView getTopUserIcon() {
        return topUserIcon;
    }

    /**
     * Expects a color value (an ARGB int), because it is passed to setBackgroundColor rather than
     * resolved as a resource.
     */
    public void setContentBackgroundColor(int resid) {
        this.contentLL.setBackgroundColor(resid);
    }

    /**
     * Sets the alpha of the separate overlay view only, from 0 (transparent) to 1 (opaque); the
     * other children keep their own alpha.
     */
    public void setBgAlpha(float alpha) {
        bgAlpha.setAlpha(alpha);
    }
    /**
     * Hidden images use INVISIBLE, so they keep their space and the rest of the bar does not
     * shift. The text visibility setters use GONE instead.
     */
    public void setIvActionVisibility(boolean show) {
        ivAction.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setOnIvActionListener(OnClickListener listener) {
        ivAction.setOnClickListener(listener);
    }

    public void setIvAction2Visibility(boolean show) {
        ivAction2.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Toggles the selected state, which a state-list drawable on the image can use to switch
     * pictures.
     */
    public void setIvAction2Selected(boolean show) {
        ivAction2.setSelected(show);
    }
    public void setOnIvAction2Listener(OnClickListener listener) {
        ivAction2.setOnClickListener(listener);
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
     * 设置右侧ImageView的显示状态
     *
     * @param show
     */
    public void setActionImgVisibility(boolean show) {
        // Same effect as setIvActionVisibility; both act on the single ivAction view.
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

    /**
     * 设置右侧ImageView的Resource
     *
     * @param resId
     */
    public void setIvActionImageResource(int resId) {
        ivAction.setImageResource(resId);
    }
    public ImageView getIvAction() {
        return ivAction;
    }
    public ImageView getIvAction2() {
        return ivAction2;
    }
    public void setIvActionImageResource2(int resId) {
        ivAction2.setImageResource(resId);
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
     * @param drawableId back图片
     */
    public void setIvBackBackgroundResource(int drawableId) {
        // Sets the back button's image source, not its background drawable.
        ivBack.setImageResource(drawableId);

    }
    /**
     * 设置右侧文字参数颜色
     *
     * @param colorValue
     */
    public void setActionTextColor(int colorValue) {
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

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setOnTitleListener(OnClickListener listener) {
        tvTitle.setOnClickListener(listener);
    }

    /**
     * 显示右侧文字并设置其Listener
     */
    public void setAction(String text, OnClickListener listener) {
        // Fills, shows and wires the right-hand text in one call, instead of three separate setter
        // calls.
        setActionText(text);
        setActionTextVisibility(true);
        setOnActionListener(listener);
    }

    /**
     * 购物车图标(id为top_bar_cart_rl)
     */
    public void setViewCartVisible(boolean show) {
        cartRl.setVisibility(show ? VISIBLE : GONE);
    }

    public void showCartView() {
        setViewCartVisible(true);
    }

    /**
     * Changing the icon also shows the cart area, so a separate showCartView call is not needed.
     */
    public void setViewCartIconImage(int resId) {
        cartIcon.setImageResource(resId);
        setViewCartVisible(true);
    }

    public void setViewCarRlListener(OnClickListener listener) {
        cartRl.setOnClickListener(listener);
    }

    public View getView_cart_rl() {
        return cartRl;
    }

    /**
     * 购物车中商品的数量, 0时不显示
     */
    public void setViewCartNumtxMessage(int count) {
        // The text is always updated, but the badge shows only for a positive count. For example,
        // 3 shows "3", while 0 or a negative count hides it.
        cartNum.setText(count + "");
        cartNum.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * 用两个tab代替标题
     */
    public void setViewTabVisible(boolean show) {
        // Tabs and title are mutually exclusive: showing the tabs hides the title, and hiding the
        // tabs brings the title back.
        tabGroup.setVisibility(show ? VISIBLE : GONE);
        setTitleVisibility(!show);
    }

    /**
     * Sets labels by child index, so texts[i] goes to the i-th child, which must be a RadioButton.
     * Children beyond the number of texts keep their current labels.
     */
    public void setTabTexts(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((RadioButton) tabGroup.getChildAt(i)).setText(texts[i]);
        }
    }

    public void setViewTabCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        tabListener = listener;
        tabGroup.setOnCheckedChangeListener(listener);
    }

    /**
     * 选中第一个tab, 不通知监听器: 调用时页面可能还没有建好
     */
    public void initTabs() {
        // Muting the listener means checking tab 0 fires no callback. The stored tabListener,
        // possibly null, is then reattached.
        tabGroup.setOnCheckedChangeListener(null);
        setViewTabSelected(0);
        tabGroup.setOnCheckedChangeListener(tabListener);
    }

    public void setViewTabSelected(int position) {
        // RadioGroup.check selects by view id, so the child at this position needs an id.
        // Selecting a tab this way notifies any attached listener.
        tabGroup.check(tabGroup.getChildAt(position).getId());
    }
}
