/*
 * Binds a DiskCache to a single key, so callers read and write one string entry. relat2User is
 * separate and appends the current user's account ID to a URL.
 */
package com.jalnovo.bean;

import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.DiskCache;
import com.jalnovo.utils.MyUtils;

public class CacheInfo {
    public DiskCache aCache;
    public String cacheKeyName;


    public CacheInfo(String cache){
        // The one-argument form uses the cache named MSPageDataCache and treats its argument as
        // the key.
        this("MSPageDataCache", cache);
    }

    public CacheInfo(String cacheName, String cacheKeyName) {
        this.aCache = DiskCache.get(MyUtils.getContext(), cacheName);
        this.cacheKeyName = cacheKeyName;
    }

    /**
     * 把当前用户的ID拼接到最后
     */
    public static String relat2User(String url){
        User user = DBManager.getInstance().getCurrentUser();
        if(user != null){
            // Example: "list?p=1" for account 42 becomes "list?p=1&ai=42". With no current user,
            // the URL comes back unchanged.
            url += "&ai="+user.getAccountID();
        }
        return url;
    }

    public String getAsString() {
        return aCache.getAsString(cacheKeyName);
    }

    public void put(String value) {
        aCache.put(cacheKeyName, value);
    }
}
