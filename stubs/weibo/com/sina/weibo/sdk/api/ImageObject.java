// Stand-in for the Sina Weibo SDK (share through the Weibo app, not rebuilt): a shared image, accepted
// (no Weibo app here takes it).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public void setImageObject(Bitmap bitmap) {
    }
}
