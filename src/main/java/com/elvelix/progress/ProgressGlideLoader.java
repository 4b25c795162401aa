package com.elvelix.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 使用 Glide 加载图片 监听图片加载进度
 */
public class ProgressGlideLoader {
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    private static ProgressGlideLoader instance;
    private Context context;

    private ProgressGlideLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static ProgressGlideLoader getInstance(Context context){
        if(instance == null) {
            instance = new ProgressGlideLoader(context);
        }
        return instance;
    }

    // 注册网络请求进度拦截器,以显示图片下载进度
    public void registerProgressHandler(final Handler handler) {
        // This one listener serves every request made through this client.
        ProgressListener listener = new ProgressListener() {
            long totalBytes = 0;
            @Override
            public void onProgress(long progressBytes, long totalBytes, boolean done) {
                if (handler == null) return;
                // The first reported total fixes which download is followed. Callbacks with any
                // other total are dropped, so an image of a different size never moves the
                // progress.
                if (this.totalBytes == 0) this.totalBytes = totalBytes;
                if (this.totalBytes != totalBytes) return;
                Message message = handler.obtainMessage();
                // Receivers pick out progress messages by what == 1, with bytes read in arg1 and
                // the total in arg2.
                message.what = 1;
                message.arg1 = (int) progressBytes;
                message.arg2 = (int) totalBytes;
                handler.sendMessage(message);
            }
        };
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every response body is wrapped so bytes are counted as they are read.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
        // The factory passed here carries the client holding the progress interceptor.
        Glide.get(context).getRegistry()
                .replace(GlideUrl.class, InputStream.class,
                        new OkHttpUrlLoader.Factory(client));
    }
}
