/*
 * Lists brands as large image cards with name and product count, and links to the full brand list.
 * reloadData fetches the brand configs, hides the loading state and rebuilds the layout in
 * showBrands, while a failure shows the retry state. onClick identifies the footer link by view ID
 * and otherwise reads the brand ID from the tapped card's tag.
 */
package com.jalnovo.fragment.mall.brand;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.activity.brand.BrandMoreListAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.BrandListEntity;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 品牌: 每个品牌的大图, 名称和商品数量, 点击进入品牌详情; 底部进入全部品牌列表
 */
public class BrandProductFragment extends BaseFragment implements DataLoadingWaiter.OnReloadingListener,
        View.OnClickListener {
    private DataLoadingWaiter loadingWaiter;
    private LinearLayout brandLayout;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_brand_product, null);
        loadingWaiter = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
        brandLayout = (LinearLayout) view.findViewById(R.id.frag_brand_product_ll);
        // The footer link shares this fragment's click handler, and onClick tells it apart by its
        // view ID.
        view.findViewById(R.id.frag_brand_product_more).setOnClickListener(this);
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
                        List<BrandListEntity> brands = new Gson().fromJson(responseInfo.result,
                                new TypeToken<List<BrandListEntity>>() {
                                }.getType());
                        // Loading is hidden before the cards are drawn, so a null reply leaves an
                        // empty page with no message.
                        loadingWaiter.hideLoading();
                        showBrands(brands);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingWaiter.showRetry();
                    }
                });
    }

    private void showBrands(List<BrandListEntity> brands) {
        // Old cards are removed first so that a retry does not duplicate them.
        brandLayout.removeAllViews();
        if (brands == null) {
            return;
        }
        for (BrandListEntity brand : brands) {
            View item = View.inflate(activity, R.layout.list_item_brand_product, null);
            BitmapManager.displayBig((ImageView) item.findViewById(R.id.list_item_brand_product_img), brand.BigImagePath);
            ((TextView) item.findViewById(R.id.list_item_brand_product_name)).setText(brand.Name);
            ((TextView) item.findViewById(R.id.list_item_brand_product_count)).setText(brand.Counts + "件商品");
            // The count is shown with a suffix, so 12 reads "12件商品"; the tag carries the brand ID
            // that onClick casts to Integer.
            item.setTag(brand.BrandConfigInfoID);
            item.setOnClickListener(this);
            brandLayout.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Anything other than the footer is treated as a card, so every other view using this
        // listener must carry an Integer tag.
        if (v.getId() == R.id.frag_brand_product_more) {
            startActivity(new Intent(activity, BrandMoreListAct.class));
        } else {
            SkipPageManager.toBrandStory(activity, (Integer) v.getTag());
        }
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
