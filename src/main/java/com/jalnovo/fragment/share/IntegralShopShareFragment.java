package com.jalnovo.fragment.share;

/**
 * 积分商城的分享: 同样的分享目标
 */
public class IntegralShopShareFragment extends BottomDialogFragment {
}
