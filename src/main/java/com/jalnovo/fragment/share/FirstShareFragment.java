package com.jalnovo.fragment.share;

/**
 * 首次分享: 同样的分享目标
 */
public class FirstShareFragment extends BottomDialogFragment {
}
