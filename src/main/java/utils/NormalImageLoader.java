/*
 * Stores a default image resource id and a Context given to its constructor; it has no other
 * behaviour.
 */
package utils;

import android.content.Context;

/**
 * 图片加载器，保存默认图片资源
 */
public class NormalImageLoader {

    private int defaultResId;
    private Context context;

    public NormalImageLoader(int defaultResId, Context context) {
        this.defaultResId = defaultResId;
        this.context = context;
    }
}
