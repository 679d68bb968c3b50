/*
 * Groups brands under category headings and opens a brand's story when one is tapped. reloadData
 * posts the brand config request, and on success showCategories rebuilds the LinearLayout. For
 * each category name not yet shown, it adds a heading tagged with that name, followed by every
 * brand with the same name. A failed request shows the retry state, whose reload calls reloadData
 * again.
 */
package com.jalnovo.fragment.mall.brand;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.brand.BrandMoreListitemBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 类别: 品牌按其商品的类别分组, 点击品牌进入品牌详情
 */
public class BrandCategoryFragment extends BaseFragment implements DataLoadingWaiter.OnReloadingListener,
        View.OnClickListener {
    private DataLoadingWaiter loadingWaiter;
    private LinearLayout categoryLayout;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_brand_category, null);
        loadingWaiter = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
        categoryLayout = (LinearLayout) view.findViewById(R.id.frag_brand_category_ll);
        return view;
    }

    @Override
    public void initData() {
        reloadData();
    }

    @Override
    public void reloadData() {
        loadingWaiter.showLoading();
        HttpManager.post("http://service.mall.example/api/AppShopping/GetBrandConfigInfoList", null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        List<BrandMoreListitemBean> brands = new Gson().fromJson(responseInfo.result,
                                new TypeToken<List<BrandMoreListitemBean>>() {
                                }.getType());
                        loadingWaiter.hideLoading();
                        showCategories(brands);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingWaiter.showRetry();
                    }
                });
    }

    /**
     * 每个类别一个标题, 其下是该类别的品牌
     */
    private void showCategories(List<BrandMoreListitemBean> brands) {
        // Cleared first so that a reload does not stack a second copy of the groups.
        categoryLayout.removeAllViews();
        if (brands == null) {
            return;
        }
        for (BrandMoreListitemBean category : brands) {
            // A heading's tag marks a category that is already shown, so later brands of that
            // category are skipped here; types A, B, A give two headings.
            if (categoryLayout.findViewWithTag(category.TypeName) != null) {
                continue;
            }
            TextView title = (TextView) View.inflate(activity, R.layout.list_item_brand_category_title, null);
            title.setText(category.TypeName);
            title.setTag(category.TypeName);
            categoryLayout.addView(title);
            // Scans the whole list for each new category, so all brands of a category sit under
            // its heading in reply order, even when they are scattered in the reply.
            for (BrandMoreListitemBean brand : brands) {
                if (category.TypeName.equals(brand.TypeName)) {
                    TextView item = (TextView) View.inflate(activity, R.layout.list_item_brand_category_brand, null);
                    item.setText(brand.Name);
                    // onClick casts this tag to Integer, so the ID must box to Integer.
                    item.setTag(brand.BrandConfigInfoID);
                    item.setOnClickListener(this);
                    categoryLayout.addView(item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only brand rows get this listener; headings carry a String tag and have no click
        // handler.
        SkipPageManager.toBrandStory(activity, (Integer) v.getTag());
    }

    @Override
    public void onLoadingData() {
    }

    @Override
    public void onLoadindSuccess() {
    }

    @Override
    public void onLoadindFailed() {
    }
}
