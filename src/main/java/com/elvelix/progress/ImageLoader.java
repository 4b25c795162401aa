package com.elvelix.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images with Glide.
 */
public class ImageLoader {
    /** Loads the URL into the view; the placeholder shows meanwhile and when the load fails. */
    public static void load(Context context, ImageView view, String url, RequestListener<Drawable> listener, int placeholder) {
        // A Drawable, not an id: Glide's id path links appcompat, which is absent and fails on the JVM.
        Drawable drawable = ContextCompat.getDrawable(context, placeholder);
        Glide.with(context).load(url).listener(listener)
                .apply(new RequestOptions().placeholder(drawable).error(drawable))
                .into(view);
    }

    public static void load(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    public static void preload(Context context, String url, RequestListener<Drawable> listener, Priority priority) {
        Glide.with(context).load(url).listener(listener).apply(new RequestOptions().priority(priority)).preload();
    }
}
