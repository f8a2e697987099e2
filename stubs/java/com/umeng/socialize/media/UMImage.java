// Stand-in for the Umeng share SDK's image: an image URL or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    private final String image;

    public UMImage(Context context, String url) {
        image = url;
    }

    public UMImage(Context context, int resId) {
        image = context.getResources().getResourceName(resId);
    }

    @Override
    public String toString() {
        return image;
    }
}
