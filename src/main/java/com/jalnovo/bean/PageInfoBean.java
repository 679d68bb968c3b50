/*
 * Configuration for one paged list screen: request URL, optional title, a JSON-request flag, an
 * optional RecyclerView layout manager, an optional CacheInfo and a lazy-load flag. Every shorter
 * constructor chains into the five-argument one and fills omitted values with null or false.
 * getRequestParams builds the paging map for a request. isCache reports whether the attached
 * CacheInfo has both a cache and a key.
 */
package com.jalnovo.bean;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PageInfoBean {

    private String requestUrl = null;
    private String pageTitleName = null;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Fixed at 8; nothing in this class changes it.
     */
    private int defaultPageSize = 8;

    private CacheInfo cacheInfo;


    /**
     * 是否需要懒加载，默认是不需要
     */
    private boolean isLoadLazy = false;

    /**是否是通过Json来进行请求*/
    private boolean isJsonRequest;


    /**
     * URL only: no title, a plain request, no layout manager and no cache.
     */
    public PageInfoBean(String URL) {
        this(URL, null, false);
    }

    public PageInfoBean(String URL, String titleName) {
        this(URL, titleName, false);
    }

    public PageInfoBean(String URL, String titleName, boolean isJsonRequest) {
        this(URL, titleName, isJsonRequest, null);
    }

    public PageInfoBean(String URL, String titleName, boolean isJsonRequest, RecyclerView.LayoutManager layoutManager) {
        this(URL, titleName, isJsonRequest, layoutManager, null);
    }

    /**
     * Attaches a cache while leaving JSON requests off and the layout manager null.
     */
    public PageInfoBean(String URL, String titleName, CacheInfo cacheInfo) {
        this(URL, titleName, false, null, cacheInfo);
    }

    public PageInfoBean(String URL, String titleName, boolean isJsonRequest, RecyclerView.LayoutManager layoutManager, CacheInfo cacheInfo) {
        this.requestUrl = URL;
        this.pageTitleName = titleName;
        this.isJsonRequest = isJsonRequest;
        this.layoutManager = layoutManager;
        this.cacheInfo = cacheInfo;
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public String getPageTitleName() {
        return pageTitleName;
    }

    /**
     * @param pageIndex 当前的page
     * @param pageSize 每页的条数
     * @return 当前分页参数
     */
    public Map<String, Object> getRequestParams(int pageIndex, int pageSize) {
        // Builds a new map on each call. Example: getRequestParams(2, 8) gives {PageIndex=2,
        // PageSize=8}. The size comes from the caller, not from defaultPageSize.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        return params;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * 判空之类的操作
     *
     * @return 是否需要缓存
     */
    public boolean isCache() {
        // The checks run left to right, so a null cacheInfo stops the test before its fields are
        // read. A null or zero-length key also gives false.
        return cacheInfo != null && cacheInfo.aCache != null && !TextUtils.isEmpty(cacheInfo.cacheKeyName);
    }

    public boolean isJsonRequest() {
        return isJsonRequest;
    }

    public boolean isLoadLazy() {
        return isLoadLazy;
    }

    /**
     * 设置是否需要进行懒加载
     */
    public void setIsLoadLazy(boolean isLoadLazy) {
        this.isLoadLazy = isLoadLazy;
    }
}
