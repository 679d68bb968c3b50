package com.jalnovo.activity.recommond;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseListAct;
import com.jalnovo.bean.CacheInfo;
import com.jalnovo.bean.PageInfoBean;
import com.jalnovo.bean.RecommentListBean;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.view.XiaoBianRecommendItemView;

import java.util.List;

public class RecommentListAct extends BaseListAct<RecommentListBean> {

	@Override
	protected List<RecommentListBean> parseList(Gson gson, String resp,
			int page, boolean isRefresh) {
		return gson.fromJson(resp,
				new RecommendListType(this).getType());
	}

	@Override
	protected void bindItem(RecommentListBean bean, int position, View view) {
		XiaoBianRecommendItemView item = (XiaoBianRecommendItemView) view
				.findViewById(R.id.list_item_rececommed_ll_xiao);
		item.bindRecommend(bean);
	}

	private boolean isPush = false;

	@Override
	protected PageInfoBean getPageInfo(Intent intent) {
		if (intent != null) {
			isPush = intent.getBooleanExtra("is_push", false);
		}
		return new PageInfoBean(
				"http://service.shop.example/api/AppShopping/GetEditorRecommendInfoList", MyUtils
						.getString(R.string.top_title_recomment_list),
				new CacheInfo(
						"http://service.shop.example/api/AppShopping/GetEditorRecommendInfoList"));
	}

	@Override
	public void finish() {
		if (this.isTaskRoot() && isPush) {
			SkipPageManager.toMain(this);
		}
		super.finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_item_receommed_ll;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionReporter.report(30, 7);
	}

	class RecommendListType extends TypeToken<List<RecommentListBean>> {
		RecommendListType(RecommentListAct act) {
		}
	}
}
