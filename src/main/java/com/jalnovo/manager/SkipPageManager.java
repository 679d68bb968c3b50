/*
 * Starts the app's screens, pairing nearly every target with a BaseActvity overload and a
 * BaseFragment overload. The fragment overloads build the Intent from frag.activity but start it
 * through the fragment, so any result returns to that fragment. Most detail routes do nothing for
 * an id of -1, or for a null or "-1" string id. Routes that need a signed-in user ask DBManager
 * for the current user and open the login screen when there is none. skipByActivity and
 * skipByFragment map a numeric content type onto these routes, and openLinkObject reuses that
 * mapping.
 */
package com.jalnovo.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnovo.CommentsListAct;
import com.jalnovo.CommodityDetailAct;
import com.jalnovo.LoginAct;
import com.jalnovo.MapDetailAct;
import com.jalnovo.NewActorDetailAct;
import com.jalnovo.NewCommodityDetailAct;
import com.jalnovo.NewMainAct;
import com.jalnovo.NewMovieDetailAct;
import com.jalnovo.activity.NewActorDetailAct20160113;
import com.jalnovo.activity.NewActorDetailInfo20160113;
import com.jalnovo.activity.NewMovieDetailAct20160118;
import com.jalnovo.activity.NewMovieDetailInfoAct20160118;
import com.jalnovo.activity.CommodityShoppingCarAct;
import com.jalnovo.activity.SendTopicAct;
import com.jalnovo.activity.WebBrowserAct;
import com.jalnovo.activity.brand.BrandDetailAct;
import com.jalnovo.SpecialDetailAct;
import com.jalnovo.SpecialDetailByWebViewAct;
import com.jalnovo.TopicCircleAct;
import com.jalnovo.UserInfoCardAct;
import com.jalnovo.WelcomeAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.common.constants.RequestResultCode;

/**
 * 跳转到各个页面
 */
public class SkipPageManager {

    /**
     * 公共跳转方法，跳转到相对应的详情页面，通过activity来进行
     */
    public static void skipByActivity(BaseActvity act, int type, int typeId, int specialStyleInfoID,
            String specialShareImageUrl) {
        // Type 1 commodity, 2 movie, 3 actor, 4 special, 5 location, 6 topic circle; other values
        // do nothing. specialStyleInfoID only matters for types 1 and 4, e.g. type 4, typeId 12,
        // style 2 opens the native special page with id "12", while any other style opens the web
        // page.
        switch (type) {
        case 1:// 商品
            toCommodityDetailAct(act, specialStyleInfoID, typeId);
            break;
        case 2:// 电影
            toMovieAct(act, typeId);
            break;
        case 3:// 明星
            toActorsAct(act, typeId);
            break;
        case 4:// 专辑
            // The special and map routes take string ids, so typeId is converted here; -1 becomes
            // "-1" and is rejected by the callee.
            toSpecialAct(act, specialStyleInfoID, typeId + "", specialShareImageUrl);
            break;
        case 5:// 拍摄地
            toMapDetailAct(act, typeId + "");
            break;
        case 6:// 话题
            toTopicCircleAct(act, typeId);
            break;
        default:
            break;
        }
    }

    /**
     * 公共跳转方法，跳转到相对应的详情页面，通过fragment来进行
     */
    public static void skipByFragment(BaseFragment frag, int type, int typeId, int specialStyleInfoID,
            String specialShareImageUrl) {
        // Same mapping as skipByActivity, with each case going to the fragment overload.
        switch (type) {
        case 1:// 商品
            toCommodityDetailAct(frag, specialStyleInfoID, typeId);
            break;
        case 2:// 电影
            toMovieAct(frag, typeId);
            break;
        case 3:// 明星
            toActorsAct(frag, typeId);
            break;
        case 4:// 专辑
            toSpecialAct(frag, specialStyleInfoID, typeId + "", specialShareImageUrl);
            break;
        case 5:// 拍摄地
            toMapDetailAct(frag, typeId + "");
            break;
        case 6:// 话题
            toTopicCircleAct(frag, typeId);
            break;
        default:
            break;
        }
    }

    /**
     * 商品详情,通过activity来进行
     */
    public static void toCommodityDetailAct(BaseActvity act, int styleId, int id) {
        // styleId 1 opens NewCommodityDetailAct and 0 opens CommodityDetailAct, both with the id
        // under "objectid"; any other style, or id -1, starts nothing.
        if (id != -1) {
            if (styleId == 1) {
                Intent intent = new Intent(act, NewCommodityDetailAct.class);
                intent.putExtra("objectid", id);
                act.startActivity(intent);
            } else if (styleId == 0) {
                Intent intent = new Intent(act, CommodityDetailAct.class);
                intent.putExtra("objectid", id);
                act.startActivity(intent);
            }
        }
    }

    /**
     * 商品详情,通过fragment来进行
     */
    public static void toCommodityDetailAct(BaseFragment frag, int styleId, int id) {
        // Mirrors the activity version, but the fragment starts the screen.
        if (id != -1) {
            if (styleId == 1) {
                Intent intent = new Intent(frag.activity, NewCommodityDetailAct.class);
                intent.putExtra("objectid", id);
                frag.startActivity(intent);
            } else if (styleId == 0) {
                Intent intent = new Intent(frag.activity, CommodityDetailAct.class);
                intent.putExtra("objectid", id);
                frag.startActivity(intent);
            }
        }
    }

    /**
     * 电影详情
     */
    public static void toMovieAct(BaseActvity act, int id) {
        if (id != -1) {
            // Both movie overloads send the numeric id under "id" to NewMovieDetailAct.
            Intent intent = new Intent(act, NewMovieDetailAct.class);
            intent.putExtra("id", id);
            act.startActivity(intent);
        }
    }

    /**
     * 电影详情
     */
    public static void toMovieAct(BaseFragment frag, int id) {
        if (id != -1) {
            Intent intent = new Intent(frag.activity, NewMovieDetailAct.class);
            intent.putExtra("id", id);
            frag.startActivity(intent);
        }
    }

    /**
     * 明星详情
     */
    public static void toActorsAct(BaseActvity act, int id) {
        if (id != -1) {
            // The actor id goes under "id", the same key as the movie route.
            Intent intent = new Intent(act, NewActorDetailAct.class);
            intent.putExtra("id", id);
            act.startActivity(intent);
        }
    }

    /**
     * 明星详情
     */
    public static void toActorsAct(BaseFragment frag, int id) {
        if (id != -1) {
            Intent intent = new Intent(frag.activity, NewActorDetailAct.class);
            intent.putExtra("id", id);
            frag.startActivity(intent);
        }
    }

    /**
     * mapDetail详情通过act跳转
     */
    public static void toMapDetailAct(BaseActvity act, String id) {
        // The id stays a string under "key_mapdetail_id".
        if (id != null && !"-1".equals(id)) {
            Intent intent = new Intent(act, MapDetailAct.class);
            intent.putExtra("key_mapdetail_id", id);
            act.startActivity(intent);
        }
    }

    /**
     * mapDetail详情通过fragment跳转
     */
    public static void toMapDetailAct(BaseFragment frag, String id) {
        if (id != null && !"-1".equals(id)) {
            Intent intent = new Intent(frag.activity, MapDetailAct.class);
            intent.putExtra("key_mapdetail_id", id);
            frag.startActivity(intent);
        }
    }

    /**
     * 专辑(原生，H5页面)通过Activity跳转
     */
    public static void toSpecialAct(BaseActvity act, int specialStyleInfoID, String id, String imgPath) {
        if (id != null && !"-1".equals(id)) {
            // Only style 2 chooses the native page, which also receives imgPath; every other
            // value, including 0 from openLinkObject, chooses the web page, which gets only the
            // id.
            if (specialStyleInfoID == 2) {
                toSpecialDetailAct(act, id, imgPath);// 原生
            } else {
                toSpecialDetailWebViewActById(act, id);// H5
            }
        }
    }

    /**
     * 专辑(原生，H5页面)通过Frament跳转
     */
    public static void toSpecialAct(BaseFragment frag, int specialStyleInfoID, String id, String imgPath) {
        if (id != null && !"-1".equals(id)) {
            if (specialStyleInfoID == 2) {
                toSpecialDetailAct(frag, id, imgPath);// 原生
            } else {
                toSpecialDetailWebViewActById(frag, id);// H5
            }
        }
    }

    /**
     * 专辑详情，通过act来进行   原生页面
     */
    public static void toSpecialDetailAct(BaseActvity act, String id, String imgPath) {
        if (id != null && !"-1".equals(id)) {
            // The id goes under "special_detail_id" and the image path under "special_detail_img";
            // a null imgPath is passed through as is.
            Intent intent = new Intent(act, SpecialDetailAct.class);
            intent.putExtra("special_detail_id", id);
            intent.putExtra("special_detail_img", imgPath);
            act.startActivity(intent);
        }
    }

    /**
     * 专辑详情，通过act来进行  网页页面
     */
    public static void toSpecialDetailWebViewActById(BaseActvity act, String id) {
        if (id != null && !"-1".equals(id)) {
            // The web page gets only "special_wv_id"; toSpecialDetailWebViewActByInfo adds the
            // image, name and description.
            Intent intent = new Intent(act, SpecialDetailByWebViewAct.class);
            intent.putExtra("special_wv_id", id);
            act.startActivity(intent);
        }
    }

    /**
     * 专辑详情，通过act来进行  网页页面，传入页面详情要显示的 SpecialName 和 Description
     */
    public static void toSpecialDetailWebViewActByInfo(BaseActvity act, String id, String imgPath, String specialName,
            String description) {
        if (id != null && !"-1".equals(id)) {
            // Same page and id key as the ById version, plus "special_detail_img", "SpecialName"
            // and "Description".
            Intent intent = new Intent(act, SpecialDetailByWebViewAct.class);
            intent.putExtra("special_wv_id", id);
            intent.putExtra("special_detail_img", imgPath);
            intent.putExtra("SpecialName", specialName);
            intent.putExtra("Description", description);
            act.startActivity(intent);
        }
    }

    /**
     * 专辑详情，通过Fragment来进行  原生页面
     */
    public static void toSpecialDetailAct(BaseFragment frag, String id, String imgPath) {
        if (id != null && !"-1".equals(id)) {
            Intent intent = new Intent(frag.activity, SpecialDetailAct.class);
            intent.putExtra("special_detail_id", id);
            intent.putExtra("special_detail_img", imgPath);
            frag.startActivity(intent);
        }
    }

    /**
     * 专辑详情，通过Fragment来进行  网页页面
     */
    public static void toSpecialDetailWebViewActById(BaseFragment frag, String id) {
        if (id != null && !"-1".equals(id)) {
            Intent intent = new Intent(frag.activity, SpecialDetailByWebViewAct.class);
            intent.putExtra("special_wv_id", id);
            frag.startActivity(intent);
        }
    }

    /**
     * 专辑详情，通过Fragment来进行  网页页面
     */
    public static void toSpecialDetailWebViewActByInfo(BaseFragment frag, String id, String imgPath,
            String specialName, String description) {
        if (id != null && !"-1".equals(id)) {
            Intent intent = new Intent(frag.activity, SpecialDetailByWebViewAct.class);
            intent.putExtra("special_wv_id", id);
            intent.putExtra("special_detail_img", imgPath);
            intent.putExtra("SpecialName", specialName);
            intent.putExtra("Description", description);
            frag.startActivity(intent);
        }
    }

    /**
     * 跳转到个人卡片页面,未登录时跳转到登录页面，通过Act来进行
     */
    public static void toUserInfoCard(BaseActvity act, int id) {
        // Checks for a signed-in user, not for the given id; the target user's id is sent as a
        // string under "id_user".
        if (DBManager.newInstance().getCurrentUser() == null) {
            // 跳转到登录页面
            go2LoginActByUserSignInFrg(act);
        } else {
            Intent intent = new Intent(act, UserInfoCardAct.class);
            intent.putExtra("id_user", id + "");
            act.startActivity(intent);
        }
    }

    /**
     * 登陆页面,通过Activity方式进行跳转
     */
    public static void go2LoginActByUserSignInFrg(BaseActvity act) {
        // Plain start with no request code, so the caller gets no result back.
        Intent intent = new Intent(act, LoginAct.class);
        act.startActivity(intent);
    }

    /**
     * 登陆页面,通过Fragment方式进行跳转
     */
    public static void go2LoginActByUserSignInFrg(BaseFragment frag) {
        Intent intent = new Intent(frag.activity, LoginAct.class);
        frag.startActivity(intent);
    }

    /**
     * 登陆页面,等待返回结果,通过Activity方式进行跳转
     */
    public static void go2LoginActByUserSignInFrgForResult(BaseActvity act) {
        Intent intent = new Intent(act, LoginAct.class);
        // Request code 193 lets the caller's onActivityResult pick out the return from login.
        act.startActivityForResult(intent, 193);
    }

    /**
     * 登陆页面,等待返回结果,通过Fragment方式进行跳转
     */
    public static void go2LoginActByUserSignInFrgForResult(BaseFragment frag) {
        Intent intent = new Intent(frag.activity, LoginAct.class);
        // Started through the fragment, so the result arrives at the fragment's onActivityResult
        // with 193.
        frag.startActivityForResult(intent, 193);
    }

    /**
     * 从登录页面回来的
     */
    public static boolean isLoginActByUserSignInFrgForResultByResultCode(int resultCode) {
        // Checks only the result code; the caller must match request code 193 itself.
        return resultCode == RequestResultCode.LOGIN_SUCCESS;
    }

    /**
     * 回到主页, 用于推送打开的页面是任务中唯一的页面时
     */
    public static void toMain(BaseActvity act) {
        // Starts NewMainAct with no extras or flags; toMall opens the same screen.
        Intent intent = new Intent(act, NewMainAct.class);
        act.startActivity(intent);
    }

    /**
     * 购物车, 未登录时跳转到登录页面
     */
    public static void toCart(BaseActvity act) {
        // Without a signed-in user the login screen opens instead of the cart, with no result
        // returned.
        if (DBManager.newInstance().getCurrentUser() == null) {
            go2LoginActByUserSignInFrg(act);
        } else {
            Intent intent = new Intent(act, CommodityShoppingCarAct.class);
            act.startActivity(intent);
        }
    }

    /**
     * 品牌详情
     */
    public static void toBrandStory(BaseActvity act, int brandConfigInfoId) {
        Intent intent = new Intent(act, BrandDetailAct.class);
        // The brand config id travels under "keyID".
        intent.putExtra("keyID", brandConfigInfoId);
        act.startActivity(intent);
    }

    /**
     * 回到商城: 本程序的商品都在主页中
     */
    public static void toMall(BaseActvity act) {
        Intent intent = new Intent(act, NewMainAct.class);
        act.startActivity(intent);
    }

    /**
     * 欢迎页面
     */
    public static void toWelcome(BaseActvity act) {
        // Plain start of the welcome screen; the current activity is not finished here.
        Intent intent = new Intent(act, WelcomeAct.class);
        act.startActivity(intent);
    }

    /**
     * 进入发表页面
     */
    public static void toSendTopicActForResult(BaseActvity act, int typeID, int detailID) {
        // When no user is signed in, login opens without a request code, so the caller never gets
        // a 102 result for this attempt.
        if (DBManager.newInstance().getCurrentUser() == null) {
            // 跳转到登录页面
            go2LoginActByUserSignInFrg(act);
        } else {
            // 跳转到发表页面
            Intent intent = new Intent(act, SendTopicAct.class);
            // The composer reads the content type under "typeId" and the object under "objectId",
            // different keys from the comment list's "type_id" and "detail_id".
            intent.putExtra("typeId", typeID);
            intent.putExtra("objectId", detailID);
            // Request code 102 is what isSendTopicActForResultByRequestCode matches.
            act.startActivityForResult(intent, 102);
        }
    }

    /**
     * 跳转进评论列表页面
     */
    public static void toCommentListAct(BaseActvity act, int typeID, int detailID) {
        // 跳转到评论列表页面
        Intent intent = new Intent(act, CommentsListAct.class);
        // No login check, so the list opens for signed-out users as well.
        intent.putExtra("type_id", typeID);
        intent.putExtra("detail_id", detailID);
        act.startActivity(intent);
    }

    /**
     * 跳转进评论列表页面
     */
    public static void toCommentListAct(BaseFragment frag, int typeID, int detailID) {
        // 跳转到评论列表页面
        Intent intent = new Intent(frag.activity, CommentsListAct.class);
        intent.putExtra("type_id", typeID);
        intent.putExtra("detail_id", detailID);
        frag.startActivity(intent);
    }

    /**
     * 跳转进话题圈页面
     */
    public static void toTopicCircleAct(BaseActvity act, int detailID) {
        // Topic circle takes only the detail id, under "detail_id"; there is no -1 check here, so
        // -1 is passed through.
        Intent intent = new Intent(act, TopicCircleAct.class);
        intent.putExtra("detail_id", detailID);
        act.startActivity(intent);
    }

    /**
     * 跳转进话题圈页面
     */
    public static void toTopicCircleAct(BaseFragment frag, int detailID) {
        Intent intent = new Intent(frag.activity, TopicCircleAct.class);
        intent.putExtra("detail_id", detailID);
        frag.startActivity(intent);
    }

    /**
     * 进入发表页面
     */
    public static void toSendTopicActForResult(BaseFragment frag, int typeID, int detailID) {
        // Fragment version: login is started through the fragment, and the composer result with
        // 102 returns to the fragment.
        if (DBManager.newInstance().getCurrentUser() == null) {
            // 跳转到登录页面
            go2LoginActByUserSignInFrg(frag);
        } else {
            // 跳转到发表页面
            Intent intent = new Intent(frag.activity, SendTopicAct.class);
            intent.putExtra("typeId", typeID);
            intent.putExtra("objectId", detailID);
            frag.startActivityForResult(intent, 102);
        }
    }

    /**
     * 判断是否发表消息返回
     */
    public static boolean isSendTopicActForResultByRequestCode(int requestCode) {
        // Compares the request code, unlike the login check, which compares the result code.
        return requestCode == 102;
    }

    /**
     * 在应用内打开网页
     */
    public static void openWebPage(Activity act, String url, String title) {
        Intent intent = new Intent(act, WebBrowserAct.class);
        // The url goes under "url" and the title under "commondityName", the key the browser
        // screen is given.
        intent.putExtra("url", url);
        intent.putExtra("commondityName", title);
        act.startActivity(intent);
    }

    /**
     * 在应用内打开链接(如影视的视频网址)
     */
    public static void openLink(Activity act, String url, String title) {
        // Same as openWebPage, so a video link opens in the in-app browser.
        openWebPage(act, url, title);
    }

    /**
     * 打开链接的对象(商品、电影、明星、专辑、拍摄地、话题圈)的详情页面
     */
    public static void openLinkObject(Activity act, int type, int id) {
        // act must be a BaseActvity or the cast throws ClassCastException; style 0 and a null
        // image are passed, so commodities open CommodityDetailAct and specials open the web page.
        skipByActivity((BaseActvity) act, type, id, 0, null);
    }

    /**
     * 影视详情(竖向翻页), bundle中有id, 可有position, is_push
     */
    public static void toMovieDetail(Activity act, Bundle bundle) {
        // start wraps the bundle under "ARGUMENTS", so the target reads the caller's keys from
        // that nested bundle.
        start(act, NewMovieDetailAct20160118.class, bundle);
    }

    /**
     * 明星详情(竖向翻页), bundle中有id, 可有position, is_push
     */
    public static void toActorDetail(Activity act, Bundle bundle) {
        start(act, NewActorDetailAct20160113.class, bundle);
    }

    /**
     * 影视资料, bundle中有key_movie_info
     */
    public static void startMovieInfo(Activity act, Bundle bundle) {
        // Same wrapping as toMovieDetail.
        start(act, NewMovieDetailInfoAct20160118.class, bundle);
    }

    /**
     * 明星资料, bundle中有key_actor_info
     */
    public static void openActorInfo(Activity act, Bundle bundle) {
        start(act, NewActorDetailInfo20160113.class, bundle);
    }

    private static void start(Activity act, Class<?> cls, Bundle bundle) {
        // Nests the whole bundle as one extra instead of copying its keys into the Intent, so
        // targets must unwrap "ARGUMENTS" first.
        Intent intent = new Intent(act, cls);
        intent.putExtra("ARGUMENTS", bundle);
        act.startActivity(intent);
    }

}
