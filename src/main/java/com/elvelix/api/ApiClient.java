/*
 * Declares the server endpoints as a Retrofit interface and builds the client in requireInstance.
 * Each requireInstance call reads the base URL from prefs and rebuilds the client only when that
 * URL differs from the cached one. Every request passes through an OkHttp interceptor that adds
 * the account header when someone is signed in, and responses are parsed by Gson into Observables.
 */
package com.elvelix.api;

import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.account.AccountManager;
import com.elvelix.data.network.entity.AppActiveVo;
import com.elvelix.data.network.entity.LuckyTask;
import com.elvelix.data.network.entity.LuckyTaskVo;
import com.elvelix.data.network.entity.RewardAdInfoVo;
import com.elvelix.data.network.entity.SafetyNetInfo;
import com.elvelix.data.network.entity.SafetyNetVo;
import com.elvelix.data.network.entity.SafetyServerNonce;
import com.elvelix.data.network.entity.ServerResponse;
import com.elvelix.data.network.entity.UserAccount;
import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.data.network.entity.WordsResult;
import com.elvelix.data.network.entity.WordsStatus;
import com.elvelix.device.entity.AppVersionInfo;
import com.elvelix.social.entities.SocialAccount;
import com.elvelix.util.PrefHelper;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app server's API. Calls run on the io scheduler and carry the signed-in account id. The
 * base URL is the "api_base_url" setting in app_prefs, by default the api_base_url resource.
 */
public interface ApiClient {

    /**
     * Sends the platform's SocialAccount as JSON; AccountManager.signIn copies the returned
     * account into the stored user.
     */
    @POST("user/login")
    Observable<UserAccount> signIn(@Body SocialAccount account);

    @GET("user/account")
    Observable<UserAccount> getUserAccount();

    @POST("user/gift")
    Observable<ServerResponse> postNewUserGift();

    @GET("words/status")
    Observable<WordsStatus> getWordsStatus();

    @GET("words/questions")
    Observable<List<WordsItem>> getWordsQuestions();

    /**
     * Form-encoded: wordId and choiceId go as form fields, not a JSON body.
     */
    @FormUrlEncoded
    @POST("words/answer")
    Observable<WordsResult> postWordsAnswer(@Field("wordId") int wordId, @Field("choiceId") int choiceId);

    @POST("device/refresh")
    Observable<ServerResponse> refreshDevice(@Body Map<String, Object> device);

    @GET("app/version")
    Observable<AppVersionInfo> getAppVersionInfo();

    @POST("safety/nonce")
    Observable<SafetyServerNonce> getServerNonce(@Body SafetyNetInfo info);

    @POST("safety/attest")
    Observable<ServerResponse> attestDevice(@Body SafetyNetVo vo);

    @POST("push/token")
    Observable<ServerResponse> registerToken(@Body Map<String, Object> token);

    @POST("offer/active")
    Observable<ServerResponse> reportAppActive(@Body AppActiveVo vo);

    @POST("lucky/task")
    Observable<LuckyTask> postLuckyTask(@Body LuckyTaskVo vo);

    @POST("lucky/click")
    Observable<ServerResponse> postLuckyClickTask(@Body LuckyTaskVo.LuckyItemInfo info);

    @POST("reward/ad")
    Observable<ServerResponse> postRewardAdInfo(@Body RewardAdInfoVo vo);

    /**
     * Called for every request, so a changed api_base_url pref takes effect on the next call;
     * Retrofit rejects a base URL that does not end in '/'.
     */
    static ApiClient requireInstance() {
        String baseUrl = PrefHelper.getString(App.getInstance(), "app_prefs", "api_base_url",
                App.getInstance().getString(R.string.api_base_url));
        // The pref is read outside the lock; the compare and rebuild happen under it, so
        // concurrent callers with the same URL share one client.
        synchronized (Holder.class) {
            if (Holder.client == null || !baseUrl.equals(Holder.baseUrl)) {
                OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // Read on each request, so sign-in and logout change the header without
                    // rebuilding the client.
                    String accountId = AccountManager.getInstance().getAccountId();
                    if (accountId != null) {
                        request.header("X-Account-Id", accountId);
                    }
                    return chain.proceed(request.build());
                }).build();
                // Calls are subscribed on io, so callers must observe on the main thread before
                // touching views, as AccountManager does.
                Holder.client = new Retrofit.Builder().baseUrl(baseUrl).client(http)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .build().create(ApiClient.class);
                Holder.baseUrl = baseUrl;
            }
            return Holder.client;
        }
    }

    /**
     * Interface fields would be implicitly final, so the mutable cache lives in this nested class;
     * both fields are guarded by the Holder.class lock.
     */
    final class Holder {
        static ApiClient client;
        static String baseUrl;
    }
}
