/*
 * Shows the search screen's recent and hot keywords and runs a search in SearchAct when one is
 * tapped. Recent keywords live in the Search_Recently preferences under search_recent plus an
 * index, up to the index stored as search_count, and getRecentlySearchForLocal rebuilds their list
 * from the highest index down, three at a time or up to six after the footer is tapped. Hot
 * keywords are drawn first from JSON cached in the setting preferences, then redrawn and re-cached
 * when the network reply arrives. initData fills the layouts that initView looks up.
 */
package com.jalnovo.fragment.search;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.SearchAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.HotSearchKey;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Preferences file for recent searches: each keyword sits under RECENT_TAG plus its index, and
     * the highest index sits under RECENT_COUNT.
     */
    public static final String FLAG_RECENT_SEARCH = "Search_Recently";
    public static final String RECENT_TAG = "search_recent";
    public static final String RECENT_COUNT = "search_count";
    private static final String SP_KEY_SEARCH_HOT = "hot_search";

    //UI
    private View recentlyTv;
    private LinearLayout recentlyLl, hotLl;
    private SharedPreferences spRecently, spSetting;
    private SearchAct searchAct;
    private List<HotSearchKey> hotKeys;

    @SuppressLint("InflateParams")
    @Override
    public View initView(LayoutInflater inflater) {
        // The host must be SearchAct, since both recent and hot keyword taps call its
        // setText2EditText and searchKeyWord.
        searchAct = (SearchAct) activity;

        View view = inflater.inflate(R.layout.frag_search_history, null);
        //控件
        recentlyTv = view.findViewById(R.id.act_search_recently_tv);
        recentlyLl = (LinearLayout) view.findViewById(R.id.act_search_recently);
        hotLl = (LinearLayout) view.findViewById(R.id.act_search_hot);

        return view;
    }


    /**
     * Cached hot keys are drawn before the network request so the list is filled before the reply,
     * which then redraws it; mode 0 opens both files as private.
     */
    @Override
    public void initData() {

        //最近搜索数据
        spRecently = activity.getSharedPreferences(FLAG_RECENT_SEARCH, 0);
        //热搜数据
        spSetting = activity.getSharedPreferences("setting", 0);

        //最近搜索显示3个
        getRecentlySearchForLocal(3);
        //热门搜索数据
        getHotKeysForLocal();
        //从网络获取热门搜索
        getHotKeysForNet();

    }


    /***
     * 获取历史搜索
     *
     */
    public void getRecentlySearchForLocal(int count) {
        // Highest index written so far; the loop walks from it down to 1, so the largest indexes
        // are listed first.
        int maxCount = spRecently.getInt(RECENT_COUNT, 0);

        Map<String, String> map = (Map<String, String>) spRecently.getAll();
        // The count entry sits in the same file, so the section shows only when something besides
        // it is stored; after clear() the file is empty and the section hides.
        if (map != null && map.size() > 1) {

            recentlyTv.setVisibility(View.VISIBLE);
            recentlyLl.setVisibility(View.VISIBLE);

            recentlyLl.removeAllViews();
            //获取历史搜索，最前的显示count个
            for (int i = maxCount; i > 0; i--) {
                // Example with count 3 and entries 1 to 5: indexes 5, 4 and 3 are added, then at
                // index 2 the row already holds three children, so the footer is appended and the
                // loop stops. With only three entries the loop ends first and no footer appears. A
                // deleted index adds nothing and takes no slot.
                if (recentlyLl.getChildCount() != count) {
                    //显示历史搜索
                    addRecentkey2RecentkeyLinearLayout(i);

                } else {

                    // Count 6 is the expanded view, which gets its clear button from the footer's
                    // click handler instead of here.
                    if (count != 6) {
                        //添加控件
                        TextView tv = new TextView(activity);
                        tv.setText("全部搜索记录");
                        tv.setTextSize(15f);
                        tv.setTextColor(MyUtils.getColor(R.color.gray_80));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyUtils.dip2px(50));
                        tv.setLayoutParams(params);
                        tv.setGravity(Gravity.CENTER);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //显示全部历史搜索，或清除历史记录
                                TextView mtv = (TextView) v;
                                if ("全部搜索记录".equals(mtv.getText())) {
                                    // The same TextView is detached, the list is rebuilt with up
                                    // to six entries, and the view is added back at the end
                                    // relabeled as the clear-all button.
                                    recentlyLl.removeView(v);
                                    getRecentlySearchForLocal(6);
                                    mtv.setText("清空全部记录");
                                    recentlyLl.addView(mtv);

                                } else {
                                    // The second tap wipes every recent entry, the count included.
                                    spRecently.edit().clear().commit();
                                    getRecentlySearchForLocal(0);
                                }
                            }
                        });

                        recentlyLl.addView(tv);
                    }

                    break;
                }

            }

        } else {
            recentlyTv.setVisibility(View.GONE);
            recentlyLl.setVisibility(View.GONE);
        }
    }

    /**
     * 将历史搜索，添加到LinearLayout
     * @param index
     */
    private void addRecentkey2RecentkeyLinearLayout(final int index) {

        // Null for an index whose entry was deleted, in which case no row is added.
        final String recentKey = spRecently.getString(RECENT_TAG + index, null);
        //历史搜索...
        if (recentKey != null) {
            View view = View.inflate(activity, R.layout.recent_search_key_item, null);
            TextView text = (TextView) view.findViewById(R.id.recent_search_text);
            text.setText(recentKey);
            view.findViewById(R.id.recent_search_clear_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the keyword is removed and search_count stays, so other indexes keep
                    // their place and the gap is skipped on redraw. A successful delete redraws at
                    // three entries, even from the expanded view.
                    boolean commit = spRecently.edit().remove(RECENT_TAG + index).commit();
                    if (commit) {
                        getRecentlySearchForLocal(3);
                    }

                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchAct.setText2EditText(recentKey);
                    searchAct.searchKeyWord();
                }
            });

            recentlyLl.addView(view);

        }
    }

    /**
     * 热门搜索词 本地获取
     */
    private void getHotKeysForLocal() {
        //本地数据
        String jsonStr = spSetting.getString(SP_KEY_SEARCH_HOT, null);

        // Nothing is drawn when no cache exists yet; the network reply fills the list later.
        if (!TextUtils.isEmpty(jsonStr)) {
            processData(jsonStr);
        }
    }

    /**
     * 热门搜索词 网络获取
     */
    private void getHotKeysForNet() {
        Map<String, Object> map = new HashMap<>();
        // Asks the server for eight hot keywords.
        map.put("PageSize", "8");

        HttpManager.sendPostRequest("http://service.example/api/GetHotKeys", map, new HttpManager.JsonResult() {
            // The reply is drawn and then cached as received, so the next opening of the screen
            // shows it before its own request returns.
            @Override
            public void onSuccess(String jsonStr) {

                //处理数据
                processData(jsonStr);

                //保存到本地
                spSetting.edit().putString(SP_KEY_SEARCH_HOT, jsonStr).commit();
            }
        });

    }

    /***
     * 处理数据，获得keys数组
     * @param jsonStr
     */
    private void processData(String jsonStr) {
        Gson g = new Gson();
        // The JSON must be an array of HotSearchKey objects; a malformed string makes Gson throw
        // before the old views are removed.
        hotKeys = g.fromJson(jsonStr, new TypeToken<List<HotSearchKey>>() {
        }.getType());

        hotLl.removeAllViews();
        if (hotKeys != null && hotKeys.size() > 0) {

            for (int i = 0; i < hotKeys.size(); i++) {
                HotSearchKey k = hotKeys.get(i);
                View view = View.inflate(activity, R.layout.hot_search_key_item, null);
                TextView tv = (TextView) view.findViewById(R.id.hot_search_text);
                tv.setText(k.Keyword);

                // The fragment's own onClick handles these taps; it casts the view to TextView, so
                // only these keyword views use it as listener.
                tv.setOnClickListener(this);

                hotLl.addView(view);
            }
        }
    }


    @Override
    public void onClick(View v) {

        // An empty keyword does nothing; otherwise it fills the search box and starts the search.
        String keyword = ((TextView) v).getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchAct.setText2EditText(keyword);
            searchAct.searchKeyWord();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name goes to onPageStart here and onPageEnd in onPause so Umeng can pair
        // the visit.
        MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_frag_search_history));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_frag_search_history));
    }

}
