/*
 * Wraps the shared universal-image-loader instance for the app's image needs: showing a URL in an
 * ImageView, setting it as a view's background, loading bitmaps with callbacks, blurring, and
 * sized or synchronous loads. Most entry points reuse one default option set; a few build fresh
 * options from caching flags or add placeholder images. Every method goes through
 * ImageLoader.getInstance(), so the loader must already be initialized.
 */
package com.jalnovo.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jalnovo.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载(universal-image-loader)
 */
public class BitmapManager {
    /**
     * Default options for every call that passes no caching flags, with both memory and disk
     * caching on.
     */
    private static DisplayImageOptions options = getOptions(true, true);

    /**
     * 显示完成的回调
     */
    public interface BitmapCall {
        void onLoadCompleted(ImageView container, String uri, Bitmap bitmap);
    }

    /**
     * 加载完成的回调
     */
    public interface BitmapLoadCall {
        void onLoadCompleted(String uri, Bitmap bitmap);
    }

    private static DisplayImageOptions getOptions(boolean cacheInMemory, boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk).build();
    }

    /**
     * Adapts the library listener to BitmapLoadCall; only successful completion is forwarded, so
     * failures and cancels never reach the caller.
     */
    private static SimpleImageLoadingListener getListener(final BitmapLoadCall call) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                call.onLoadCompleted(imageUri, loadedImage);
            }
        };
    }

    /**
     * ImageView显示为图片, 其它View设为背景
     */
    public static void display(final View view, String url) {
        // An ImageView gets the image directly; any other view only receives the loaded bitmap as
        // its background, because a plain view has no image slot.
        if (view instanceof ImageView) {
            ImageLoader.getInstance().displayImage(url, (ImageView) view, options);
        } else {
            ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    // Passing the view's resources gives the drawable the screen density, so the
                    // bitmap scales like other resources.
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), loadedImage));
                }
            });
        }
    }

    /**
     * The helpers from here on are aliases of display and use the same default options; none of
     * them changes size, caching or placeholders.
     */
    public static void displayImage(View view, String url) {
        display(view, url);
    }

    public static void displayImageView(ImageView imageView, String url) {
        display(imageView, url);
    }

    public static void displayBig(ImageView imageView, String url) {
        display(imageView, url);
    }

    public static void loadIcon(ImageView imageView, String url) {
        display(imageView, url);
    }

    public static void loadThumbnail(ImageView imageView, String url) {
        display(imageView, url);
    }

    public static void loadImage(View view, String url) {
        display(view, url);
    }

    /**
     * The caching flags apply to this call only; the shared default options stay as they are.
     */
    public static void display(ImageView imageView, String url, boolean cacheInMemory, boolean cacheOnDisk) {
        ImageLoader.getInstance().displayImage(url, imageView, getOptions(cacheInMemory, cacheOnDisk));
    }

    /**
     * @param loadingRes 加载中显示的图片
     * @param emptyRes   地址为空时显示的图片
     * @param failRes    加载失败时显示的图片
     */
    public static void displayImageView(ImageView imageView, String url, int loadingRes, int emptyRes, int failRes) {
        // cloneFrom copies the defaults, so caching stays on while the three placeholder resources
        // are added to a new option set.
        ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder().cloneFrom(options)
                .showImageOnLoading(loadingRes).showImageForEmptyUri(emptyRes).showImageOnFail(failRes).build());
    }

    public static void displayImageView(ImageView imageView, String url, final BitmapCall call) {
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The callback runs only on successful completion and receives the target view
                // cast back to ImageView.
                call.onLoadCompleted((ImageView) view, imageUri, loadedImage);
            }
        });
    }

    public static void displayWithCallback(ImageView imageView, String url, BitmapCall call) {
        displayImageView(imageView, url, call);
    }

    public static void displayImageWithCallback(ImageView imageView, String url, BitmapCall call) {
        displayImageView(imageView, url, call);
    }

    /**
     * 模糊后显示
     */
    public static void displayBlurred(final ImageView imageView, String url) {
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Loads into memory instead of displaying, so the bitmap can be blurred at its
                // full loaded size before it is set on the view.
                imageView.setImageBitmap(MyUtils.blurBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight()));
            }
        });
    }

    public static void loadImage(String url, BitmapLoadCall call, boolean cacheInMemory, boolean cacheOnDisk) {
        ImageLoader.getInstance().loadImage(url, getOptions(cacheInMemory, cacheOnDisk), getListener(call));
    }

    /**
     * 按width*height大小加载
     */
    public static void loadImage(String url, int width, int height, BitmapLoadCall call) {
        // The target size lets the loader decode a smaller bitmap than the full image.
        ImageLoader.getInstance().loadImage(url, new ImageSize(width, height), options, getListener(call));
    }

    /**
     * 同步加载, 不能在主线程调用
     */
    public static Bitmap loadImageSync(String url, boolean cacheInMemory, boolean cacheOnDisk) {
        // Blocks the calling thread until loading finishes.
        return ImageLoader.getInstance().loadImageSync(url, getOptions(cacheInMemory, cacheOnDisk));
    }
}
