package com.elvelix.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images with Glide.
 */
public class ImageLoader {
    /**
     * Loads the URL into the view; the placeholder shows meanwhile and when the load fails. It is
     * handed over as a drawable: Glide's own resource loading needs appcompat on a JVM.
     */
    public static void load(Context context, ImageView view, String url, RequestListener<Drawable> listener, int placeholder) {
        Drawable image = context.getDrawable(placeholder);
        Glide.with(context).load(url).listener(listener)
                .apply(new RequestOptions().placeholder(image).error(image))
                .into(view);
    }

    public static void load(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    public static void preload(Context context, String url, RequestListener<Drawable> listener, Priority priority) {
        Glide.with(context).load(url).listener(listener).apply(new RequestOptions().priority(priority)).preload();
    }
}
