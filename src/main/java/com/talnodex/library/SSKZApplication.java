/*
 * Application subclass that stores itself in a static field when the process starts and sets up
 * the xUtils library, so other code can reach the application object and one shared set of
 * image-loading options.
 */
package com.talnodex.library;

import android.app.Application;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SSKZApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the system has called onCreate.
     */
    protected static SSKZApplication instance;

    /**
     * Shared xUtils image options: the image and placeholder stretch to fill the view, and the
     * same banner drawable shows while loading and on failure.
     */
    public static ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.drawable.icon_default_banner)
            .setFailureDrawableId(R.drawable.icon_default_banner).build();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initXUtils();
    }

    public static SSKZApplication getInstance() {
        return instance;
    }

    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false); // 不输出debug日志
    }

}
