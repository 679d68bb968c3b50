/*
 * Lists the current user's points records. initData posts the account ID, appends the parsed
 * records to the shared list and refreshes RecordAdapter. It then shows a no-data text if the list
 * is still empty. Each row shows the record's type name, its time and the signed change in points.
 */
package com.jalnovo.fragment.integral;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.IntegralHistoryBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分记录: 当前用户每次获得或消耗的积分, 最新的在前
 */
public class IntegralRecordFragment extends BaseFragment {
    private ListView listView;
    private TextView noDataView;
    private List<IntegralHistoryBean> records = new ArrayList<IntegralHistoryBean>();

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = (ListView) view.findViewById(R.id.listView);
        noDataView = (TextView) view.findViewById(R.id.listview_no_data);
        listView.setAdapter(new RecordAdapter());
        return view;
    }

    @Override
    public void initData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Needs a signed-in user, since the account ID is read straight from getCurrentUser.
        params.put("AccountID", DBManager.getInstance().getCurrentUser().getAccountID());
        HttpManager.post("http://service.shop.example/api/GetUserScoreRecordList", params, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String result) {
                List<IntegralHistoryBean> list = new Gson().fromJson(result, new TypeToken<List<IntegralHistoryBean>>() {
                }.getType());
                if (list != null) {
                    records.addAll(list);
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                // Checked after merging, so a null reply and an empty one both lead to the no-data
                // text.
                if (records.isEmpty()) {
                    noDataView.setText(R.string.list_nothing);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused, which is why every field is rewritten on each
                // call.
                convertView = View.inflate(activity, R.layout.list_item_integral_record, null);
            }
            // The time has its "T" separator replaced by a space. The score gets a leading plus
            // only when positive, so 5 shows "+5", -3 keeps its own minus as "-3", and 0 shows
            // "0".
            IntegralHistoryBean record = records.get(position);
            ((TextView) convertView.findViewById(R.id.list_item_integral_record_name)).setText(record.ScoreTypeName);
            ((TextView) convertView.findViewById(R.id.list_item_integral_record_time)).setText(record.CreateTime.replace("T", " "));
            ((TextView) convertView.findViewById(R.id.list_item_integral_record_score))
                    .setText((record.ConsumeScore > 0 ? "+" : "") + record.ConsumeScore);
            return convertView;
        }
    }
}
