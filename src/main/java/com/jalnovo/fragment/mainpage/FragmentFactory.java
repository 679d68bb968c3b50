/*
 * Hands out one fragment per main page index. Each fragment is built on the first request and the
 * same instance is returned from a static cache afterwards.
 */
package com.jalnovo.fragment.mainpage;

import android.util.SparseArray;

import com.jalnovo.base.BaseFragment;

/**
 * Fragment 工厂模式
 */
public class FragmentFactory {

    /**
     * Static, so instances outlive any single caller and are shared by all of them; getCache
     * returns this same array.
     */
    private static SparseArray<BaseFragment> cache = new SparseArray<BaseFragment>();

    public static final int FRAGMENT_HOMEPAGE = 0;
    public static final int FRAGMENT_CATALOGUE = 1;
    public static final int FRAGMENT_SPECIAL = 2;
    public static final int FRAGMENT_ENTERTAINMENT = 3;

    //碎片数量
    public static final int FRAG_COUNT = 4;


    /**
     * 根据位置返回fragment 类的实例（已创建的从缓存中取）
     */
    public static BaseFragment createFragment(int index) {
        // For example, the first call with 1 builds a CatalogueFrag and stores it, and later calls
        // with 1 return that object. An index outside 0 to 3 leaves frag null, and that null is
        // stored and returned.
        BaseFragment frag = cache.get(index);
        if (frag == null) {
            switch (index) {
                case 0:
                    frag = new NewHomePageContentFrag();
                    break;
                case 1:
                    frag = new CatalogueFrag();
                    break;
                case 2:
                    frag = new SpecialFrag();
                    break;
                case 3:
                    frag = new com.jalnovo.fragment.RecreationFrag();
                    break;
            }
            cache.put(index, frag);
        }
        return frag;
    }

    public static SparseArray<BaseFragment> getCache() {
        return cache;
    }


}
