package com.jalnovo.widget.view;

/**
 * 商品列表中加入购物车时通知页面
 */
public interface CartViewListener {
    /**
     * 播放加入购物车的动画, 从(x, y)飞到购物车图标; 都为-1时从屏幕底部中间开始
     */
    void onAddToCart(int x, int y);

    void onCartChanged();
}
