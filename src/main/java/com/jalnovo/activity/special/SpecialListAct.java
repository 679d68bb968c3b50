/*
 * Lists topics using the paging and caching of BaseListAct, supplying the endpoint, title, cache
 * key, JSON parsing, row binding and row image height. getPageInfo does the setup: it computes the
 * image height from the window width and records whether the screen was opened from a push.
 * Tapping a row's image opens either the web-view detail (style 4) or the native detail screen
 * with the row's image path. Finishing a push-opened root screen starts the main screen first.
 */
package com.jalnovo.activity.special;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.bean.CacheInfo;
import com.jalnovo.bean.PageInfoBean;
import com.jalnovo.bean.SpecialListItemBean;
import com.jalnovo.base.BaseListAct;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;

import java.util.List;

public class SpecialListAct extends BaseListAct<SpecialListItemBean> {

    private int itemImageHeight;
    private boolean isPush = false;

    @Override
    protected List<SpecialListItemBean> parseList(Gson gson, String jsonStr, int currentPage, boolean useCache) {
        // The whole response is parsed as one list; the page number and cache flag are not used
        // here.
        return gson.fromJson(jsonStr, new SpecialListTypeHelper(this).getType());
    }

    @Override
    protected void adjustItemHeight(View item) {

        // Rows without the image container are left unchanged.
        final View bgView = item.findViewById(R.id.list_item_new_theme_bgimg_rl);
        if (bgView != null) {
            ViewGroup.LayoutParams lp = bgView.getLayoutParams();
            lp.height = itemImageHeight;
            bgView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onViewClick(View v, boolean isFastDoubleClick) {

        if (v.getId() == R.id.list_item_new_theme_bgimg_rl) {
            final SpecialListItemBean item = (SpecialListItemBean) v.getTag();
            // SpecialInfoID arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException.
            int specialID=Integer.parseInt(item.SpecialInfoID);
            if (specialID > 0) {
                if(item.SpecialStyleInfoID ==4 ){ //走宫格
                    SkipPageManager.toSpecialDetailWebViewActById(this,specialID + "");
                }else{
                  SkipPageManager.toSpecialDetailAct(this, specialID + "", item.SpecialImagePath);
                }
            }
        }
    }

    @Override
    protected void bindItem(SpecialListItemBean item, int index, View listItem) {

        if (item == null) {
            return;
        }

        final View bgView = listItem.findViewById(R.id.list_item_new_theme_bgimg_rl);
        final ImageView bgImg = (ImageView) listItem.findViewById(R.id.list_item_new_theme_bgimg);
        final TextView eyeCount = (TextView) listItem.findViewById(R.id.list_item_new_theme_themeeye);

        BitmapManager.displayImage(bgImg, item.SpecialImagePath + "");
        eyeCount.setText(item.ClickCount);
        // The row item is stored as the tag so onViewClick can read it back from the clicked view.
        bgView.setTag(item);
        bgView.setOnClickListener(this);
    }

    @Override
    protected PageInfoBean getPageInfo(Intent intent) {

        // Integer math multiplies first: a 1080px window gives 1080 × 460 / 750 = 662.
        itemImageHeight = windowWidth  * 460 /750 ;
        if (intent != null) {
            isPush = intent.getBooleanExtra("is_push", false);
        }

        return new PageInfoBean(
                "http://service.example/api/GetSpecialInfoList2",
                MyUtils.getString(R.string.top_title_special),
                new CacheInfo("http://service.example/api/GetSpecialInfoList2"));
    }

    @Override
    public void finish() {

        // When a push-opened screen is the only one in its task, the main screen is started before
        // finishing, so leaving does not exit the app.
        if (isTaskRoot() && isPush) {
            SkipPageManager.toMain(this);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_new_theme2;

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionReporter.reportPage(12, 6);
    }
}
