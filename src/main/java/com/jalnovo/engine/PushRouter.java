/*
 * Maps a numeric type and ID to a detail screen, starts it with an is_push marker, and finishes
 * the calling activity. Types 2 and 3 go through SkipPageManager with a bundle, and the other
 * known types build an Intent directly. An unknown type returns false and leaves the activity
 * open.
 */
package com.jalnovo.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnovo.CommodityDetailAct;
import com.jalnovo.MapDetailAct;
import com.jalnovo.SpecialDetailByWebViewAct;
import com.jalnovo.TopicCircleAct;
import com.jalnovo.manager.SkipPageManager;

/**
 * 推送或网页链接打开的对象: 1商品, 2影视, 3明星, 4专题, 5地图, 6话题圈; 打开对象的页面并关闭当前页面
 */
public class PushRouter {

    /**
     * @return 是否打开了对象的页面(类型未知时为false)
     */
    public static boolean route(Activity act, int type, int id) {
        Intent intent;
        switch (type) {
            case 1:
                // The commodity and topic-circle pages receive the ID as an int, while the special
                // and map pages receive it as a string.
                intent = new Intent(act, CommodityDetailAct.class).putExtra("objectid", id);
                break;
            case 2:
            case 3:
                // Film and actor pages take the ID and push flag in a Bundle through
                // SkipPageManager. They return early, so they skip the shared Intent code below.
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putBoolean("is_push", true);
                if (type == 2) {
                    SkipPageManager.toMovieDetail(act, bundle);
                } else {
                    SkipPageManager.toActorDetail(act, bundle);
                }
                act.finish();
                return true;
            case 4:
                intent = new Intent(act, SpecialDetailByWebViewAct.class).putExtra("special_wv_id", id + "");
                break;
            case 5:
                intent = new Intent(act, MapDetailAct.class).putExtra("key_mapdetail_id", id + "");
                break;
            case 6:
                intent = new Intent(act, TopicCircleAct.class).putExtra("detail_id", id);
                break;
            default:
                // An unknown type starts nothing and does not finish the activity, leaving the
                // caller to decide what to do.
                return false;
        }
        intent.putExtra("is_push", true);
        act.startActivity(intent);
        act.finish();
        return true;
    }
}
