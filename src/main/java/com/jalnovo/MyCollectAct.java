/*
 * Shows the current user's collections in five swipeable pages, one page per collect type, with a
 * radio group of tabs kept in step with the pager. initView finds and wires the views, and
 * initData then depends on them: it attaches a CollectPagerAdapter and checks the first tab.
 * Checking a tab moves the pager, and selecting a page checks the matching tab, so each control
 * drives the other. Each page is a CollectListFrag that posts the account ID and its type to a
 * collection-list service and lists the returned object names. Tapping a row hands that entry's
 * type, IDs and image path to SkipPageManager.
 */
package com.jalnovo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.MyCollectionBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectAct extends BaseActvity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private NormalTopBar topBar;

    private ViewPager viewPager;
    RadioGroup radioGroup;

    private CollectPagerAdapter adapter;

    /**
     * Looks up the top bar, tab group and pager. The top bar's action label and colour are set
     * here, but the label is left hidden by the last setter call.
     */
    private void initViews() {
        topBar = (NormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_my_collect);
        topBar.setActionText("编辑");
        topBar.setActionTextColor(MyUtils.getColor(R.color.black_15));
        topBar.setTitleVisibility(true);
        topBar.setBackVisibility(true);
        topBar.setActionTextVisibility(false);

        radioGroup = (RadioGroup) findViewById(R.id.act_my_collect_rg);
        viewPager = (ViewPager) findViewById(R.id.act_my_collect_vp);
        // An offscreen limit of 4 with five pages lets every page stay attached on both sides of
        // the current one, so a page's view is not torn down when the user moves to another tab.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Must run after initViews, because it uses the fields that method fills. The activity itself
     * receives back, action, tab and page events.
     */
    private void bindListeners() {
        topBar.setOnBackListener(this);
        topBar.setOnActionListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is used directly as a child index, so the radio group's children must be
        // exactly the five buttons, in page order. Checking the button calls onCheckedChanged,
        // which sets the pager to the page it is already on.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
        rb.setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_collect);
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {
        // The adapter is created only once. Later loads call notifyDataSetChanged() on it rather than replacing it.
        if (adapter == null) {
            adapter = new CollectPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Checking the first button goes through onCheckedChanged and moves the pager to page 0,
        // so a repeated load also returns the user to the first page.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
        rb.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to a page index. For example, act_my_collect_rb_3 gives 2, which
        // is the page that getItem creates with type 3.
        int current = -1;
        switch (checkedId) {
            case R.id.act_my_collect_rb_1:
                current = 0;
                break;
            case R.id.act_my_collect_rb_2:
                current = 1;
                break;
            case R.id.act_my_collect_rb_3:
                current = 2;
                break;
            case R.id.act_my_collect_rb_4:
                current = 3;
                break;
            case R.id.act_my_collect_rb_5:
                current = 4;
                break;
        }
        viewPager.setCurrentItem(current, true);
    }

    @Override
    public void onClick(View v) {
        // Back leaves through onBackPressed. The action button only shows a toast.
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_action:
                Toast.makeText(this, "编....辑", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * 五个分页依次列出单品、电影、演员、专题、景点的收藏(CollectType 1到5)
     */
    static class CollectPagerAdapter extends FragmentPagerAdapter {

        CollectPagerAdapter(MyCollectAct act, FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh page fragment carrying its collect type as position + 1, so position
            // 0 lists type 1 and position 4 lists type 5. FragmentPagerAdapter only asks for an
            // item when the fragment manager holds none for that position yet.
            CollectListFrag frag = new CollectListFrag();
            Bundle args = new Bundle();
            args.putInt("type", position + 1);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of radio buttons and to the five IDs handled in
            // onCheckedChanged.
            return 5;
        }
    }

    /**
     * 当前用户收藏的一类条目, 点击打开该条目
     */
    public static class CollectListFrag extends BaseFragment implements AdapterView.OnItemClickListener {
        private ListView listView;
        private TextView noData;
        /**
         * Holds the parsed beans in the same order as the list rows, so a row position can index
         * straight into it.
         */
        private List<MyCollectionBean> collects;

        @Override
        public View initView(LayoutInflater inflater) {
            // Inflated without a parent view, so the layout's root layout parameters are not
            // applied until BaseFragment places the view.
            View view = inflater.inflate(R.layout.fragment_list, null);
            listView = (ListView) view.findViewById(R.id.listView);
            noData = (TextView) view.findViewById(R.id.listview_no_data);
            listView.setOnItemClickListener(this);
            return view;
        }

        @Override
        public void initData() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("AccountID", DBManager.getInstance().getAccountId());
            // The collect type comes from the arguments set in getItem, so this fragment must be
            // created through the adapter or given a "type" argument.
            params.put("CollectType", getArguments().getInt("type"));
            HttpManager.post("http://service.example/api/GetUserCollectListNew", params, new HttpManager.JsonResult() {
                @Override
                public void onSuccess(String result) {
                    // Gson reads the whole response as a JSON array of MyCollectionBean.
                    collects = new Gson().fromJson(result, new TypeToken<List<MyCollectionBean>>() {
                    }.getType());
                    // Each name is added in bean order, so row i of the adapter shows
                    // collects.get(i).
                    List<String> names = new ArrayList<String>();
                    for (MyCollectionBean bean : collects) {
                        names.add(bean.ObjectName);
                    }
                    listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
                    // The no-data text is only shown, never hidden again inside this fragment.
                    if (names.isEmpty()) {
                        noData.setText("暂无收藏");
                        noData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Valid only after onSuccess has filled collects. Rows exist only from that point, so
            // a click cannot come earlier.
            MyCollectionBean bean = collects.get(position);
            SkipPageManager.skipByFragment(this, bean.CollectType, bean.ObjectID, bean.SpecialStyleInfoID, bean.BigImagePath);
        }
    }
}
