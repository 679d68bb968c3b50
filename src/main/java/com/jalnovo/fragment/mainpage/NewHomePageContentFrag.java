/*
 * Hosts the home screen: a vertical pager inside a swipe-refresh layout, under a top bar holding
 * the user avatar, a title and a search icon. Page 0 is the latest items fragment and page 1 is
 * the subject fragment. DummyAdapter creates or reattaches both, stores them in fields and hands
 * each a reference back to this fragment. onPageSelected and onPageScrolled snap between the
 * pages, slide the top bar in or out and switch the title text. A pull to refresh asks both
 * children to reload. The avatar is reloaded from the local database in initData and on every
 * resume.
 */
package com.jalnovo.fragment.mainpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovo.NewMainAct;
import com.jalnovo.R;
import com.jalnovo.SearchAct;
import com.jalnovo.UserInfoCardAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.db.domain.User;
import com.jalnovo.fragment.mainpage.home.NewLastNewFrag;
import com.jalnovo.fragment.mainpage.home.SubjectFrag;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalnovo.widget.NewNormalTopBar;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import com.nineoldandroids.animation.ObjectAnimator;

/**app首页碎片*/
public class NewHomePageContentFrag extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Built in initData with the host activity's support FragmentManager, which is why the host
     * must be a NewMainAct for the cast to succeed.
     */
    private DummyAdapter dummyAdapter;

    /**最新单品内容页*/
    private NewLastNewFrag fragLastNew;

    /**主题内容页*/
    private SubjectFrag fragSubject;

    private VerticalViewPager vvp;

    /** 顶部按钮栏*/
    private NewNormalTopBar topBar;

    private TextView topBarTitle;

    /** 顶部显示用户的图标*/
    private CircleImageView topUserIcon;


    public int requestCode = 0x000c1;
    /**
     * topBarShowY is the bar's Y read in initData, and topBarHiddenY is 50dp above it; the two
     * animations move the bar between these values.
     */
    private float topBarShowY;
    private float topBarHiddenY;
    private ObjectAnimator hiddenAnima;
    private ObjectAnimator showAnima;
    private SwipeRefreshLayout swipeRefresh;


    @SuppressLint("InflateParams")
    @Override
    public View initView(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.frag_new_home_page_content, null);
        initTopBar(inflate);
        findViews(inflate);
        return inflate;

    }



    @Override
    public void initData() {
        dummyAdapter = new DummyAdapter(((NewMainAct) activity).getSupportFragmentManager());
        vvp.setAdapter(dummyAdapter);

        // For example, if the bar's Y reads 0 and dip2px(50) gives 150, the hidden position is
        // -150, which slides the bar fully up by that amount.
        topBarShowY = topBar.getY();
        topBarHiddenY = topBarShowY - MyUtils.dip2px(50);
        //本地获取用户头像
        fillUserIconForLocalDB();
    }

    public void showBackTopBtn(){
        // An animation that is still running is never interrupted or stacked. A call during the 88
        // ms slide is dropped, and a bar already at its target is left alone.
        if(isRunningAnimaByBackTopBtn()){
            return;
        }

        if(topBar.getY() == topBarShowY){
            return;
        }

        // Animates the "y" property to a single end value, so it starts from wherever the bar
        // currently is.
        showAnima = ObjectAnimator.ofFloat(topBar, "y", new float[]{topBarShowY});
        showAnima.setDuration(88);
        showAnima.start();

    }


    public void hiddenBackTopBtn(){
        if(isRunningAnimaByBackTopBtn()){
            return;
        }

        if(topBar.getY() == topBarHiddenY){
            return;
        }

        hiddenAnima = ObjectAnimator.ofFloat(topBar, "y", new float[]{topBarHiddenY});
        hiddenAnima.setDuration(88);
        hiddenAnima.start();
    }

    private boolean isRunningAnimaByBackTopBtn() {
        // Both animators stay null until first use, hence the null checks before isRunning.
        return (hiddenAnima != null && hiddenAnima.isRunning()) || (showAnima != null && showAnima.isRunning());
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_user_header_icon:

                go2UserInfoCard();
                break;
            case R.id.top_bar_title:
                doubleClickBackTop();
                break;

            case R.id.top_bar_action_img:
                // 跳转到搜索页面
                Intent intent = new Intent(activity, SearchAct.class);
                startActivity(intent);
                break;

        }
    }


    /**
     * Holds the times of the last two taps on the title, used by doubleClickBackTop.
     */
    long[] mHits = new long[2];

    /**
     * 双击返回顶部
     *
     */
    public void doubleClickBackTop(){
        // The array is shifted left and the newest tap time is stored last, so mHits[0] is the
        // previous tap. For example, taps at 1000 and 1300 ms give 1000 >= 1300 - 500, which
        // counts as a double tap; taps at 1000 and 1600 ms give 1000 < 1100, which does not.
        System.arraycopy(mHits, 1, mHits, 0,
                mHits.length - 1);// 循环移动数组中的数据 数值左移
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();// 数组最后一个数据赋值为系统开机到现在所经过的时间ms
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {// 双击时间检测
            // A double tap returns the pager to page 0 and scrolls whichever child fragments exist
            // to their top.
            vvp.setCurrentItem(0, true);

            if(fragLastNew != null)
                fragLastNew.scrollTop();

            if(fragSubject != null)
                fragSubject.scrollView2Top();
        }
    }


    @SuppressLint("ResourceAsColor")
    private void findViews(View inflate) {

        vvp = (VerticalViewPager) inflate.findViewById(R.id.frag_new_home_page_vvp);
        // This fragment receives the pager's scroll and selection events, which drive the snap
        // logic and the top bar.
        vvp.setOnPageChangeListener(this);

        swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_widget);

        swipeRefresh.setProgressBackgroundColor(R.color.white_f5);
        swipeRefresh.setColorSchemeResources(R.color.black_15, R.color.gray_b3);
        swipeRefresh.setOnRefreshListener(this);
    }

    public void setSwipeRefreshEnable(boolean isEnable){
        // Any spinner still showing is stopped before the gesture is enabled or disabled, so a
        // disabled layout is never left mid-refresh.
        changeRefreshingState();
        swipeRefresh.setEnabled(isEnable);
    }


    /**
     * 跳转到用户卡片页面
     */
    private void go2UserInfoCard() {
        // With no current user in the local database, the login page opens. Otherwise the user
        // card opens with the account id under "id_user".
        User currentUser = DBManager.newInstance().getCurrentUser();
        if (currentUser == null) {
            SkipPageManager.go2LoginActByUserSignInFrg(this);
        } else {
            // 跳转到用户信息界面
            Intent intent = new Intent(activity, UserInfoCardAct.class);
            // 传递用户id
            intent.putExtra("id_user", currentUser.getAccountID());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        //查询本地数据库获取用户头像
        fillUserIconForLocalDB();
        super.onResume();
    }

    /**
     * 查询本地数据库获取用户头像
     */
    @SuppressLint("ResourceAsColor")
    private void fillUserIconForLocalDB() {
        User currentUser = DBManager.newInstance().getCurrentUser();
        if (currentUser == null) {
            topUserIcon.setImageResource(R.drawable.home_pic_photo_logout);
            //设置边框色
            topUserIcon.setBorderColor(android.R.color.transparent);

            topUserIcon.setTag(null);

        } else {
            // 填充用户头像
            String iconPath = currentUser.getIconPath();
            if (!TextUtils.isEmpty(iconPath)) {
                // The tag holds the path last loaded into the icon. An unchanged path skips a
                // reload on resume, and clearing the tag in the other branches forces a load on
                // the next login.
                String tagUrl = (String) topUserIcon.getTag();
                if(TextUtils.isEmpty(tagUrl)  || !tagUrl.equals(iconPath)){
                    // The login picture serves as both placeholder and error image, so a failed
                    // download still shows a signed-in look.
                    BitmapManager.displayImageView(topUserIcon, iconPath,
                            android.R.color.transparent,
                            R.drawable.home_pic_photo_login,
                            R.drawable.home_pic_photo_login);

                    //设置边框色
                    topUserIcon.setBorderColor(MyUtils.getColor(R.color.white_a50));

                    topUserIcon.setTag(iconPath);
                }
            } else {
                topUserIcon.setImageResource(R.drawable.home_pic_photo_login);
                //设置边框色
                topUserIcon.setBorderColor(android.R.color.transparent);

                topUserIcon.setTag(null);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTopBar(View inflate) {
        topBar = (NewNormalTopBar) inflate.findViewById(R.id.top_bar);
        // The bar background is transparent when the SDK version is above 17 and a solid colour
        // otherwise.
        if(MyUtils.getBuildSdkVersion() > 17){
            topBar.setContentBackgroundColor(android.R.color.transparent);
        }else{
            topBar.setContentBackgroundColor(MyUtils.getColor(R.color.black_15));
        }
        topBar.setTitle(R.string.app_name);
        topBar.setBackVisibility(false);
        topBar.setIvActionVisibility(true);
        topBar.setIvActionImageResource(R.drawable.home_btn_search_selecter);
        topBar.setOnIvActionListener(this);

        // The avatar and title come from the top bar itself and share this fragment as their click
        // listener; onClick tells them apart by id.
        topUserIcon = topBar.getTopUserIcon();
        topUserIcon.setVisibility(View.VISIBLE);
        topUserIcon.setOnClickListener(this);

        topBarTitle = topBar.getTvTitle();
        topBarTitle.setOnClickListener(this);
    }


    public void setTopBarBgAlpha(float alpha){
        topBar.setBgAlpha(alpha);
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the bar and sets the home title and hint. Page 1 loads the subject data
        // lazily, hides the bar, and, when the latest items fragment exists, disables pull to
        // refresh and makes the bar fully opaque.
        if(position == 0){
            topBarTitle.setText("影觅");
            showBackTopBtn();
            if(fragLastNew != null) {
                fragLastNew.setDrawText(" · 继续拖动，查看最新单品 · ");
            }
        }else{
            fragSubject.loadLazyData();

            topBarTitle.setText("双击返回顶部");
            hiddenBackTopBtn();
            if(fragLastNew != null) {
                fragLastNew.setDrawText(" · 继续拖动，查看影觅 · ");
                setSwipeRefreshEnable(false);
                setTopBarBgAlpha(1.0f);
            }
        }
    }

    /**当前滚动状态*/
    private int currentScrollState = 0;
    /**上一个滚动位置*/
    private float oldOffset = -1;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the user drags on page 0, the pager snaps to page 1 once a growing offset reaches
        // 0.25, and back to page 0 once a shrinking offset drops to 0.7 or below. For example,
        // offsets 0.1 then 0.3 move to page 1.
        if(currentScrollState == ViewPager.SCROLL_STATE_DRAGGING){
                if(position == 0){
                    // -1 means no earlier sample, so the first callback only records a baseline.
                    // Resetting the value after a snap keeps the same movement from firing twice.
                    if(oldOffset != -1) {
                        if(oldOffset < positionOffset) {
                            if(positionOffset >= 0.25){
                                vvp.setCurrentItem(1, true);
                                oldOffset = -1;
                            }
                        }
                        if(oldOffset > positionOffset){
                            if(positionOffset <= 0.7){
                                vvp.setCurrentItem(0, true);
                                oldOffset = -1;
                            }
                        }
                    }
                }
        }

        // Recorded on every callback, not only while dragging, so the next comparison uses the
        // latest offset.
        oldOffset = positionOffset;

    }
    @Override
    public void onPageScrollStateChanged(int state) {
        currentScrollState = state;
    }


    @Override
    public void onRefresh() {
        // Either child may still be null before the adapter has created it, so each one is checked
        // separately.
        if(fragLastNew != null){
            fragLastNew.reloadDataByRefresh();
        }

        if(fragSubject!= null){
            fragSubject.reloadDataByRefresh();
        }
    }

    public void changeRefreshingState() {
        // Only turns the spinner off when it is running; nothing in this class turns it back on.
        if(swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }


    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for that position,
     * so the two fields are also set from restored fragments in instantiateItem. Callers check them.
     */
    public class DummyAdapter extends FragmentPagerAdapter {

        public DummyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the latest items fragment, and any other position gives the subject
            // fragment; getCount limits this to two pages.
            if(position == 0){
                fragLastNew = new NewLastNewFrag();
                fragLastNew.setHomeFrag(NewHomePageContentFrag.this);
                return fragLastNew;
            }else {
                fragSubject = new SubjectFrag();
                fragSubject.setHomeFrag(NewHomePageContentFrag.this);
                return fragSubject;
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the fragment the manager already holds or a new one
            // from getItem. Both kinds are captured here and relinked to this fragment.
            Object item = super.instantiateItem(container, position);
            if(item instanceof NewLastNewFrag){
                fragLastNew = (NewLastNewFrag) item;
                fragLastNew.setHomeFrag(NewHomePageContentFrag.this);
            }else if(item instanceof SubjectFrag){
                fragSubject = (SubjectFrag) item;
                fragSubject.setHomeFrag(NewHomePageContentFrag.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
