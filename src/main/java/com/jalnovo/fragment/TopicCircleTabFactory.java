/*
 * Builds one tab of the topic-circle screen: a fragment listing the circles of one type. create
 * stores the type as its ordinal plus one, along with a lazy flag, in the arguments. The fragment
 * then loads either right away in initData or when its tab is selected. initDataForLazy posts the
 * type, plus the account ID when someone is signed in, and appends the parsed circles to the list
 * that the adapter reads.
 */
package com.jalnovo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.TopicCircleListBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.widget.view.TopicCircleListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "全部话题圈"界面的标签页: 一类话题圈的列表
 */
public class TopicCircleTabFactory {

    /**
     * @param lazy 为true时等到标签页被选中(loadLazyData)才加载
     */
    public static BaseFragment create(TopicCircleType type, boolean lazy) {
        BaseFragment fragment = new TopicCircleListFragment();
        Bundle args = new Bundle();
        // Stored as ordinal plus one, so TOPIC_CIRCLE_TYPE_LIVE (ordinal 0) is sent as 1 and
        // TOPIC_CIRCLE_TYPE_DISCUSS (ordinal 3) as 4.
        args.putInt("type", type.ordinal() + 1);
        args.putBoolean("lazy", lazy);
        fragment.setArguments(args);
        return fragment;
    }

    public static class TopicCircleListFragment extends BaseFragment {
        private ListView listView;
        private List<TopicCircleListBean> circles = new ArrayList<TopicCircleListBean>();

        @Override
        public View initView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.fragment_list, null);
            listView = (ListView) view.findViewById(R.id.listView);
            listView.setAdapter(new CircleAdapter());
            return view;
        }

        @Override
        public void initData() {
            // A tab that is not lazy calls loadLazyData at once instead of waiting to be selected.
            if (!getArguments().getBoolean("lazy")) {
                loadLazyData();
            }
        }

        @Override
        protected void initDataForLazy() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Type", getArguments().getInt("type"));
            User user = DBManager.getInstance().getCurrentUser();
            // AccountID is added only when a user is signed in; otherwise the request carries Type
            // alone.
            if (user != null) {
                params.put("AccountID", user.getAccountID());
            }
            HttpManager.post("http://service.shop.example/api/Page_GetComCirInfoList", params, new HttpManager.JsonResult() {
                @Override
                public void onSuccess(String result) {
                    List<TopicCircleListBean> list = new Gson().fromJson(result, new TypeToken<List<TopicCircleListBean>>() {
                    }.getType());
                    if (list != null) {
                        // Results are appended to circles; a null reply leaves the list unchanged,
                        // but the adapter is still notified.
                        circles.addAll(list);
                    }
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            });
        }

        private class CircleAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return circles.size();
            }

            @Override
            public Object getItem(int position) {
                return circles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Each row is a TopicCircleListItemView, created once and rebound with a new
                    // circle when reused.
                    convertView = new TopicCircleListItemView(activity);
                }
                ((TopicCircleListItemView) convertView).bindTopic(circles.get(position));
                return convertView;
            }
        }
    }
}
