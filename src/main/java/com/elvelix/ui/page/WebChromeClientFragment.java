/*
 * Hosts the app's web page and gives its JavaScript a bridge of @JavascriptInterface methods.
 * Through the bridge the page loads and shows reward splash and video ads, downloads, installs and
 * launches offered apps, toggles screen capture and back handling, and logs events. Bridge calls
 * that touch the window or views post message codes 2002, 2005 and 2006 to the inherited handler,
 * and handleMessage runs them. The lucky task goes showLuckyTask, then checkLuckyTask, then the
 * server, then showLuckyTaskDialog, with a retry or error dialog on failure. Shared flags let
 * later ad click and dismiss callbacks match the ad that was shown.
 */
package com.elvelix.ui.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lib.logging.core.AppLog;

import com.facebook.ads.InterstitialAd;
import com.fineclouds.fineadsdk.entities.FineADInfoVo;
import com.fineclouds.fineadsdk.entities.FineAdEntity;
import com.fineclouds.fineadsdk.entities.FineAdError;
import com.fineclouds.fineadsdk.listener.FineAdListener;
import com.fineclouds.fineadsdk.listener.FineInterstitialAdListener;
import com.fineclouds.fineadsdk.ui.ImageAdDialogFragment;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.account.AccountManager;
import com.elvelix.base.BaseActivity;
import com.elvelix.data.network.entity.LuckyTask;
import com.elvelix.data.network.entity.LuckyTaskVo;
import com.elvelix.data.network.entity.RewardAdInfoVo;
import com.elvelix.data.network.entity.ServerResponse;
import com.elvelix.download.DownloadManager;
import com.elvelix.firebase.FirebaseEvents;
import com.elvelix.progress.ImageLoader;
import com.elvelix.util.DeviceInfoUtils;
import com.elvelix.util.PackageUtils;
import com.elvelix.view.dialog.UpdateDialog;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebChromeClientFragment extends WebViewClientFragment {
    /**
     * 视频状态
     */
    private boolean rewardVideoPlaying = false;
    /**
     * Set true only when showRewardSplash shows pendingAd; the splash listener clears it on load
     * error, dismissal or click, and the page reads it through isRewardSplashShow.
     */
    private boolean rewardSplashShowing = false;

    /**
     * Filled by loadRewardVideo's onFineAdLoaded and dropped on a clearCache load or onDestroy;
     * showRewardVideo needs it non-null and ready.
     */
    private MTGRewardVideoHandler rewardVideoHandler;
    /**
     * Holds either an InterstitialAd or an MTGInterstitialVideoHandler from loadRewardSplash, so
     * every use tests its type before casting.
     */
    private Object pendingAd;

    /**
     * The lucky-task loading dialog; its dismiss listener sets this back to null.
     */
    private Dialog luckyTaskDialog;
    /**
     * When true, checkLuckyTask and showLuckyTaskDialog drop the result in flight once and reset
     * the flag to false, so a cancelled task never shows an ad.
     */
    private boolean luckyTaskCancelled = false;
    /**
     * Set when an ad from the lucky task is clicked; onAdDismiss calls onLuckyTaskFinished only if
     * this is true and the event ids match.
     */
    private boolean adClicked = false;
    /**
     * The retry or error dialog now on screen; while it is non-null, neither of them builds a
     * second dialog.
     */
    private Dialog tryAgainDialog;

    /**
     * Grows by one with each retry dialog; once it reaches 2, a bad server answer goes to the
     * error dialog instead.
     */
    private int luckyTaskFailCount = 0;
    /**
     * True while a click-type lucky task is shown; onAdClick reports only the first click that
     * arrives with no currentAdEventId, then clears it.
     */
    private boolean luckyClickPending = false;

    /**
     * Event id of the offer ad shown for the lucky task, compared with the dismissed ad's id in
     * onAdDismiss.
     */
    private String currentAdEventId;
    /**
     * Last value applied by updateScreenCapture, returned to the page as "1" or "0".
     */
    private boolean screenCaptureAllowed = true;
    /**
     * When false, handleBackPressed asks the page before letting native back handling run.
     */
    private boolean backAllowed = true;


    /**
     * Puts the page URL in the arguments under "content_url"; no extra is set, unlike
     * newInstanceWithExtra.
     */
    public static WebChromeClientFragment newInstance(String url) {
        WebChromeClientFragment f = new WebChromeClientFragment();
        Bundle args = new Bundle();
        args.putString("content_url", url);
        f.setArguments(args);
        return f;
    }

    /**
     * Runs from message 2002. An empty value, or no activity or window, leaves both the flag and
     * the window unchanged.
     */
    private void updateScreenCapture(String screenCaptureStr) {
        AppLog.debug("updateScreenCapture: " + screenCaptureStr);
        if (!TextUtils.isEmpty(screenCaptureStr) && getActivity() != null && getActivity().getWindow() != null) {
            AppLog.debug("updateScreenCapture: ");
            // "1" allows screen capture, "0" forbids it through the window's secure flag.
            screenCaptureAllowed = "1".equals(screenCaptureStr);
            if (screenCaptureAllowed) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            AppLog.debug("updateScreenCapture null");
        }
    }

    /** Tells the page that the lucky task's ad was clicked and closed. */
    private void onLuckyTaskFinished() {
        AppLog.info("onLuckyTaskFinished");
        if (webView != null) {
            webView.loadUrl("javascript:onLuckyTaskFinished()");
        }
    }

    /**
     * Each MTGBannerView child is released before the views are removed. A failing release is only
     * logged, so the remaining banners are still released.
     */
    private void removeBanners() {
        if (bannerContainer != null) {
            AppLog.info("doRemoveBanner, size:" + bannerContainer.getChildCount());
            for (int i = 0; i < bannerContainer.getChildCount(); i++) {
                View v = bannerContainer.getChildAt(i);
                if (v instanceof MTGBannerView) {
                    try {
                        ((MTGBannerView) v).release();
                        AppLog.info("removeBanner release");
                    } catch (Exception e) {
                        AppLog.info("removeBanner error! " + e.getLocalizedMessage());
                    }
                }
            }
            // The views are removed after the loop, because removing them inside it would shift
            // the indices being walked.
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Frees the stored splash ad in the way its type needs, then clears the reference even when
     * the type matched neither case.
     */
    private void releaseAd() {
        if (pendingAd != null) {
            if (pendingAd instanceof MTGInterstitialVideoHandler) {
                ((MTGInterstitialVideoHandler) pendingAd).clearVideoCache();
            } else if (pendingAd instanceof InterstitialAd) {
                ((InterstitialAd) pendingAd).destroy();
            }
        }
        pendingAd = null;
    }

    @JavascriptInterface
    public void canBack(boolean b) {
        AppLog.debug("canBack " + b);
        backAllowed = b;
    }

    /**
     * Reports the value last applied, not the last one requested: setScreenCapture("0") followed
     * by this call within 100 ms still returns "1" from the default.
     */
    @JavascriptInterface
    public String canScreenCapture() {
        AppLog.debug("canScreenCapture: " + screenCaptureAllowed);
        return screenCaptureAllowed ? "1" : "0";
    }

    /**
     * Dismissing the loading dialog also sets the flag through its listener; the flag is set here
     * as well so a cancel with no dialog still stops the task.
     */
    @JavascriptInterface
    public void cancelLuckyTask() {
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
        }
        luckyTaskCancelled = true;
    }

    /**
     * Builds one object per package with app, status and versionCode, where status is true only
     * for a positive version code. For example, a package reported as version 0 gives
     * {"app":"x","status":false,"versionCode":0}. A JSONException ends the loop and returns only
     * the entries built so far.
     */
    @JavascriptInterface
    public String checkInstall(String[] pkgs) {
        JSONArray jsonArray = new JSONArray();

        try {
            for (String pkg : pkgs) {
                int installedVersion = PackageUtils.getInstalledVersionCode(getContext(), pkg);
                JSONObject installJsonObj = new JSONObject();
                installJsonObj.put("app", pkg);
                installJsonObj.put("status", installedVersion > 0);
                installJsonObj.put("versionCode", installedVersion);
                jsonArray.put(installJsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.info("checkInstall: " + jsonArray.toString());
        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getGaid() {
        String gaid = App.getInstance().getGaid();
        if (!TextUtils.isEmpty(gaid)) {
            AppLog.debug("getGaid " + gaid);
            return gaid;
        } else {
            AppLog.debug("getGaid ");
            return "";
        }
    }

    /**
     * Runs from message 2006, posted by showLuckyTask. Every dismissal of this dialog marks the
     * task cancelled, including the ones made by showLuckyTaskError, showLuckyTaskDialog and
     * showLuckyTaskRetryDialog.
     */
    void showLuckyTaskLoading() {
        AppLog.info("showLuckyTaskLoading");
        Dialog dialog = new Dialog(getContext(), 2131755213);
        dialog.setContentView(2131427381);
        ImageView imageView = dialog.findViewById(R.id.ad_loading_img);
        ImageLoader.load(getContext(), imageView, 2131165491);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskDialog = null;
                luckyTaskCancelled = true;
            }
        });
        luckyTaskDialog = dialog;
    }

    @JavascriptInterface
    public boolean installOffer(final String sourceUrl, String saveName, boolean isWifiRequired) {
        AppLog.trace("installOffer, saveName:" + saveName + ", isWifiRequired:" + isWifiRequired + ", url:"
                + sourceUrl);
        DownloadManager downloadManager = App.getInstance().getDownloadManager();
        if (downloadManager.isDownloaded(sourceUrl, saveName)) {
            File saveFile = downloadManager.getSaveFile(saveName);

            if (DeviceInfoUtils.installApk(getContext(), saveFile)) {
                traceEvent("APK_Install", saveName);
                return true;
            }
        } else {
            downloadManager.startDownload(sourceUrl, saveName, isWifiRequired);
            Toast.makeText(getContext(), getString(2131689573), Toast.LENGTH_SHORT).show();
            traceEvent("APK_SYS_Download", saveName);
        }
        return false;
    }

    @JavascriptInterface
    public boolean isDownload(String sourceUrl, String saveName) {

        AppLog.trace("isDownload, saveName:" + saveName + ", url:"
                + sourceUrl);
        DownloadManager downloadManager = App.getInstance().getDownloadManager();
        if (downloadManager.isDownloaded(sourceUrl, saveName)) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean isRewardSplashShow() {
        AppLog.info("isRewardSplashShow, Show:" + rewardSplashShowing);
        return rewardSplashShowing;
    }

    @JavascriptInterface
    public boolean isRewardVideoPlay() {
        AppLog.info("isRewardVideoPlay,  play:" + rewardVideoPlaying);
        return rewardVideoPlaying;
    }

    @JavascriptInterface
    public boolean isShareToWhatsAppSuccess() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            // The share result lives on BaseActivity, so any other host activity gives false.
            boolean result = ((BaseActivity) getActivity()).isWhatsAppShareSuccess();
            AppLog.debug("isShareToWhatsAppSuccess, " + result);
            return result;
        } else {
            AppLog.debug("isShareToWhatsAppSuccess 2, false");
            return false;
        }
    }

    @JavascriptInterface
    @Override
    public boolean launchOffer(String pkgName, String action) {
        boolean result = false;

        if (!TextUtils.isEmpty(action)) {
            Intent intent = DeviceInfoUtils.parseIntent(action);
            if (intent != null && intent.getAction() == Intent.ACTION_VIEW) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            AppLog.trace("launchOffer intent: " + intent);
            if (intent != null) {
                result = DeviceInfoUtils.startActivitySafely(this, intent);
            }
        }

        if (!result) {
            Intent intent = PackageUtils.getLaunchIntent(getContext(), pkgName);
            AppLog.trace("launchOffer pkgName, get intent: " + intent);
            if (intent != null) {
                result = DeviceInfoUtils.startActivitySafely(this, intent);
            }
        }
        AppLog.debug("launchOffer, launchResult:" + result);
        return result;
    }

    @JavascriptInterface
    public void loadRewardSplash(String adId, boolean clearCache) {
        AppLog.info("loadRewardSplash,  adId:" + adId);
        if (!TextUtils.isEmpty(adId) && isAdded()) {
            if (clearCache) {
                releaseAd();
            }
            App.getInstance().getAdManager().loadAd(adId, new FineInterstitialAdListener() {
                @Override
                public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError error) {
                    AppLog.info("onFineAdLoadError:" + error);
                    rewardSplashShowing = false;
                }

                @Override
                public void onInterstitialDismissed() {
                    AppLog.info("onInterstitialDismissed");
                    rewardSplashShowing = false;
                    // Only an InterstitialAd dismissal reports a completed reward, and it passes
                    // type 2 with that ad's placement id.
                    if (pendingAd != null && pendingAd instanceof InterstitialAd) {
                        reportRewardCompleted(((InterstitialAd) pendingAd).getPlacementId(), 2);
                    }
                }

                @Override
                public void onFineAdClick(FineAdEntity fineAdEntity) {
                    AppLog.info("onFineAdClick");
                    rewardSplashShowing = false;
                }

                @Override
                public void onFineAdsLoaded(List<FineAdEntity> list) {
                    AppLog.debug("onFineAdLoadSuccess " + list);
                }
                @Override
                public void onFineAdLoaded(FineAdEntity fineAdEntity) {
                    AppLog.debug("onFineAdLoadSuccess" + fineAdEntity);
                    // The facebookAd field wins if it holds an InterstitialAd; otherwise
                    // mintegralAd is used if it is an MTGInterstitialVideoHandler. Any other
                    // result leaves pendingAd as it was.
                    Object object = fineAdEntity.facebookAd;

                    if (object != null && object instanceof InterstitialAd) {
                        pendingAd = object;
                    } else {
                        object = fineAdEntity.mintegralAd;
                        if (object != null && object instanceof MTGInterstitialVideoHandler) {
                            pendingAd = object;
                        }
                    }
                }

                @Override
                public void onInterstitialShown() {
                }

                @Override
                public void onRewardedVideoClosed() {
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        }
    }


    @JavascriptInterface
    public void loadRewardVideo(String adId, boolean clearCache) {
        AppLog.info("loadRewardVideo,  adId:" + adId);
        if (!TextUtils.isEmpty(adId) && isAdded()) {
            if (clearCache) {
                if (rewardVideoHandler != null) {
                    AppLog.info("loadRewardVideo,  clearVideoCache");
                    rewardVideoHandler.clearVideoCache();
                    rewardVideoHandler = null;
                }
            }
            App.getInstance().getAdManager().loadAd(adId, new FineAdListener() {
                @Override
                public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError) {
                    AppLog.info("onFineAdLoadError:" + fineAdError);
                    rewardVideoPlaying = false;
                }

                @Override
                public void onFineAdClick(FineAdEntity fineAdEntity) {
                    AppLog.info("onFineAdClick");
                    rewardVideoPlaying = false;
                }

                @Override
                public void onFineAdsLoaded(List<FineAdEntity> list) {
                    AppLog.debug("onFineAdLoadSuccess " + list);
                }

                @Override
                public void onFineAdLoaded(FineAdEntity fineAdEntity) {
                    AppLog.debug("onFineAdLoadSuccess" + fineAdEntity);
                    rewardVideoHandler = (MTGRewardVideoHandler) fineAdEntity.mintegralAd;

                }
            });
            // Logged as soon as the request starts, whether or not the load later succeeds.
            traceEvent("V_REQUEST_N", adId);
        }
    }


    @JavascriptInterface
    public String loginSuccessful() {
        AppLog.info("loginSuccessful");
        if (getActivity() != null && getActivity() instanceof WordsWebViewActivity) {
            ((WordsWebViewActivity) getActivity()).onLoginSuccess();
        }
        return "login";
    }

    @Override
    void handleMessage(int what, Object obj) {

        if (what == 2002) {
            updateScreenCapture((String) obj);
        } else if (what == 2005) {
            removeBanners();
        } else if (what == 2006) {
            showLuckyTaskLoading();
        } else {
            super.handleMessage(what, obj);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardVideoHandler != null) {
            rewardVideoHandler = null;
        }
        releaseAd();
        handler.removeMessages(2002);
        handler.removeMessages(2005);
        handler.removeMessages(2006);
    }

    @JavascriptInterface
    public void openUrlByBroswer(String url) {
        AppLog.debug("openUrlByBroswer :" + url);

        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public boolean preDownload(String sourceUrl, String saveName, boolean isWifiRequired) {
        AppLog.trace("preDownload, saveName:" + saveName + ", url:" + sourceUrl);
        DownloadManager downloadManager = App.getInstance().getDownloadManager();
        if (downloadManager.isDownloaded(sourceUrl, saveName)) {
            return true;
        } else {
            downloadManager.preDownload(sourceUrl, saveName, isWifiRequired);
            traceEvent("APK_PRE_Download", saveName);
            return false;
        }
    }

    @JavascriptInterface
    public void removeBanner() {
        AppLog.info("removeBanner");
        // Any queued 2005 is removed first, so several quick calls lead to a single removal pass.
        handler.removeMessages(2005);
        handler.sendEmptyMessage(2005);
    }

    @JavascriptInterface
    public void removeDownload(String sourceUrl, String saveName) {
        AppLog.trace("removeDownload, saveName:" + saveName);
        App.getInstance().getDownloadManager().removeDownload(sourceUrl);
    }

    @JavascriptInterface
    public void setScreenCapture(String screenCapture) {
        AppLog.debug("setScreenCapture: " + screenCapture);
        if (TextUtils.isEmpty(screenCapture)) {
            return;
        }
        handler.removeMessages(2002);
        Message msg = new Message();
        msg.what = 2002;
        msg.obj = screenCapture;
        handler.sendMessageDelayed(msg, 100);
    }

    @JavascriptInterface
    public void setUserCoinUpdate() {
        AppLog.info("setUserCoinUpdate");
        if (getActivity() != null) {
            getActivity().setResult(-100);
        }
    }

    @JavascriptInterface
    public void showLuckyTask(String rewardId, int rewardCount, int rewardType) {
        AppLog.info("showLuckyTask, id:" + rewardId);
        App.getInstance().getAdManager().loadAds(rewardId, rewardCount, new FineAdListener() {
            @Override
            public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError error) {
                AppLog.info("onFineAdLoadError, showLuckyTask error!");
                showLuckyTaskError();
            }

            @Override
            public void onFineAdClick(FineAdEntity fineAdEntity) {
                AppLog.info("onFineAdClick showLuckyTask");
                // The clicked entity is stamped with the id of the shown offer before it reaches
                // onAdClick.
                fineAdEntity.eventId = currentAdEventId;
                onAdClick(fineAdEntity);
                adClicked = true;
            }

            @Override
            public void onFineAdsLoaded(List<FineAdEntity> list) {
                AppLog.info("onFineAdLoadSuccess");
                checkLuckyTask(rewardId, rewardCount, list);
            }

            @Override
            public void onFineAdLoaded(FineAdEntity fineAdEntity) {

            }
        });

        adClicked = false;
        luckyTaskCancelled = false;
        currentAdEventId = null;
        tryAgainDialog = null;
        luckyClickPending = false;
        handler.removeMessages(2006);
        handler.sendEmptyMessage(2006);
    }

    @JavascriptInterface
    public void showLuckyTaskNew(String rewardId, int rewardCount) {
        showLuckyTask(rewardId, rewardCount, 0);
    }

    @JavascriptInterface
    public boolean showRewardSplash(String accountId, String adId) {
        AppLog.info("showRewardSplash,  adId:" + adId + ", accountId: " + accountId);
        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(accountId)
                && isAdded()) {
            if (pendingAd != null) {
                if (pendingAd instanceof InterstitialAd) {
                    if (((InterstitialAd) pendingAd).isAdLoaded()) {
                        ((InterstitialAd) pendingAd).show();
                        rewardSplashShowing = true;
                        return true;
                    }
                } else if (pendingAd instanceof MTGInterstitialVideoHandler) {
                    if (((MTGInterstitialVideoHandler) pendingAd).isReady()) {
                        ((MTGInterstitialVideoHandler) pendingAd).show();
                        rewardSplashShowing = true;
                        return true;
                    }
                }
            }
        }
        return false;


    }

    @JavascriptInterface
    public boolean showRewardVideo(String accountId, String adId) {
        AppLog.info("showRewardVideo,  adId:" + adId + ", accountId: " + accountId);
        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(accountId) &&
                isAdded() && rewardVideoHandler != null && rewardVideoHandler.isReady()) {
            rewardVideoHandler.show("1", accountId);
            traceEvent("V_Play_S", adId);
            rewardVideoPlaying = true;
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void traceEvent(String eventName, String eventData) {
        AppLog.debug("traceEvent " + eventName + " " + eventData);
        if (!TextUtils.isEmpty(eventData)) {
            Bundle bundle = new Bundle();
            bundle.putString("event_data", eventData);
            FirebaseEvents.logEvent(getContext(), eventName, bundle);
        } else {
            FirebaseEvents.logEvent(getContext(), eventName, null);
        }
    }


    @JavascriptInterface
    public boolean updateApp(String updateMessage, final boolean forceClose) {
        final String savePath = App.getInstance().getUpdateApkPath();
        if (TextUtils.isEmpty(savePath) || !new File(savePath).exists()) {
            return false;
        }

        Dialog updateDialog = new UpdateDialog(getContext(), updateMessage, savePath);
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (forceClose) {
                    getActivity().finish();
                }
            }
        });
        updateDialog.show();
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        AppLog.debug("onBackPressed : canBack " + backAllowed);
        if (!backAllowed && webView != null) {
            // Let the page decide; it answers "true" when native back handling may proceed.
            webView.evaluateJavascript("javascript: onBackPressed()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    AppLog.debug("onReceiveValue  " + value);
                    if (!TextUtils.isEmpty(value) && Boolean.parseBoolean(value)) {
                        // The flag is restored before pressing back again, so the repeated call
                        // reaches super.handleBackPressed instead of asking the page again.
                        backAllowed = true;
                        getActivity().onBackPressed();
                    }
                }
            });
            return true;
        } else {
            return super.handleBackPressed();
        }

    }

    @Override
    public void onAdClick(FineAdEntity fineAdEntity) {
        super.onAdClick(fineAdEntity);
        AppLog.trace("onAdClick, adEventId:" + fineAdEntity.eventId + ", isLuckyTaskClick:"
                + luckyClickPending + ", " + currentAdEventId);
        if (luckyClickPending) {
            if (currentAdEventId == null) {
                FineADInfoVo adInfoVo = App.getInstance().getAdManager().getAdInfo(fineAdEntity, false);
                if (adInfoVo == null) {
                    return;
                }
                LuckyTaskVo.LuckyItemInfo luckyItemInfo = new LuckyTaskVo.LuckyItemInfo(
                        adInfoVo.getId(),
                        adInfoVo.getPackageName(), adInfoVo.getAdvertiserName(),
                        adInfoVo.getAdHeadline(), adInfoVo.getSource());
                // Cleared before posting so further clicks in the same task are not reported
                // again.
                luckyClickPending = false;
                AppLog.trace("onAdClick, postLuckyClickTask: " + luckyItemInfo);
                App.getInstance().getApiService().postLuckyClickTask(luckyItemInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ServerResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                AppLog.info("postLuckyClickTask, onError:" + throwable.getLocalizedMessage());
                            }

                            @Override
                            public void onNext(ServerResponse serverResponse) {
                                AppLog.info("postLuckyClickTask onNext, serverResponse:" + serverResponse);
                            }
                        });
            }

        }
    }

    @Override
    public void onAdDismiss(FineAdEntity fineAdEntity) {
        String adEventId = fineAdEntity.eventId;
        AppLog.trace("onAdDismiss, " + adEventId);
        if (!TextUtils.isEmpty(currentAdEventId) && !TextUtils.isEmpty(adEventId)) {
            if (adClicked && currentAdEventId.equals(adEventId)) {
                onLuckyTaskFinished();
            }
            adClicked = false;
            currentAdEventId = null;
        }
    }

    /**
     * Gives up if the host is gone. Otherwise it removes any queued 2006 so the loading dialog
     * cannot appear after the error, and closes the loading dialog if it is showing.
     */
    void showLuckyTaskError() {
        AppLog.info("showLuckyTaskError");
        if (getContext() == null || getActivity() == null || getActivity().isDestroyed()
                || getActivity().isFinishing()) {
            AppLog.info("showLuckyTaskError bad activity!");
            return;
        }

        handler.removeMessages(2006);
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
            luckyTaskDialog = null;
        }

        // Only one retry or error dialog is shown at a time.
        if (tryAgainDialog != null) {
            return;
        }
        String errorString = getString(2131689606);
        Dialog dialog = new Dialog(getContext(), 2131755213);
        dialog.setContentView(2131427386);
        TextView textView = dialog.findViewById(R.id.ad_txt_error_desc);
        textView.setText(errorString);
        dialog.findViewById(R.id.ad_btn_ok).setBackgroundResource(2131165283);
        // OK clears the cancel flag, but the dismiss listener below does not, so closing the
        // dialog another way leaves the task marked as cancelled.
        dialog.findViewById(R.id.ad_btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            tryAgainDialog = null;
            luckyTaskCancelled = false;
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tryAgainDialog = null;
            }
        });
        dialog.show();
        tryAgainDialog = dialog;
        // Marks the task cancelled so any server answer still in flight is dropped.
        luckyTaskCancelled = true;
        currentAdEventId = null;
        luckyClickPending = false;
    }

    /**
     * Like newInstance, but also passes extra to setExtra on the new fragment.
     */
    public static WebChromeClientFragment newInstanceWithExtra(String url, String extra) {
        WebChromeClientFragment f = new WebChromeClientFragment();
        Bundle args = new Bundle();
        args.putString("content_url", url);
        f.setArguments(args);
        f.setExtra(extra);
        return f;
    }

    /**
     * Gives each loaded ad a fresh UUID event id and maps its ad info to the entity, so
     * showLuckyTaskDialog can find the ad the server picks. Ads without info are skipped. An empty
     * result shows the error dialog. A cancel is checked only after the list is built and before
     * the server call.
     */
    void checkLuckyTask(final String rewardId, final int rewardCount, List<FineAdEntity> adEntityList) {
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        AppLog.info("checkLuckyTask, adId:" + rewardId);

        List<LuckyTaskVo.LuckyItemInfo> luckyItems = new ArrayList<>();

        final Map<FineADInfoVo, FineAdEntity> fineAdMap = new HashMap<>();

        for (FineAdEntity fineAdEntity : adEntityList) {
            fineAdEntity.eventId = UUID.randomUUID().toString();
            FineADInfoVo adInfoVo = App.getInstance().getAdManager().getAdInfo(fineAdEntity, false);
            if (adInfoVo != null) {
                LuckyTaskVo.LuckyItemInfo luckyItemInfo = new LuckyTaskVo.LuckyItemInfo(
                        adInfoVo.getId(),
                        adInfoVo.getPackageName(), adInfoVo.getAdvertiserName(),
                        adInfoVo.getAdHeadline(), adInfoVo.getSource());
                fineAdMap.put(adInfoVo, fineAdEntity);
                luckyItems.add(luckyItemInfo);
            }
        }

        if (luckyItems.size() == 0) {
            showLuckyTaskError();
            return;
        }
        if (luckyTaskCancelled) {
            AppLog.info("doShowLuckyTask, cancel by user");
            luckyTaskCancelled = false;
            return;
        }
        LuckyTaskVo luckyAd = new LuckyTaskVo(luckyItems);
        App.getInstance().getApiService().postLuckyTask(luckyAd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LuckyTask>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLog.info("postLuckyTask, onError:" + throwable.getLocalizedMessage());
                        showLuckyTaskError();
                    }

                    @Override
                    public void onNext(LuckyTask serverResponse) {
                        AppLog.info("postLuckyTask onNext, serverResponse:" + serverResponse);
                        showLuckyTaskDialog(rewardId, rewardCount, serverResponse, fineAdMap);
                    }
                });
    }


    /**
     * Needs a context and a non-empty account id. Placement ids longer than 50 characters keep
     * only their last 49: a 60-character id becomes substring(11). The report id is
     * accountId_packageName_placementID passed through PackageUtils.hash, and if the hash
     * algorithm is missing nothing is sent.
     */
    private void reportRewardCompleted(String placementID, int type) {
        AppLog.info("onRewardedVideoCompleted, placementID:" + placementID);

        String accountId = AccountManager.getInstance().getAccountId();
        if (getContext() != null && !TextUtils.isEmpty(accountId)) {

            if (placementID.length() > 50) {
                placementID = placementID.substring(placementID.length() - 49);
            }

            String packageName = getContext().getPackageName();
            String id = accountId + "_" + packageName + "_" + placementID;
            try {
                id = PackageUtils.hash(id);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            }

            RewardAdInfoVo adInfoVo = new RewardAdInfoVo(id, placementID, packageName, type);

            AppLog.trace("postRewordInterstitialComplete: " + adInfoVo +
                    ", accountId:" + accountId);
            App.getInstance().getApiService().postRewardAdInfo(adInfoVo)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            AppLog.info("postRewordInterstitialComplete, onError:" + throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            AppLog.info("postRewordInterstitialComplete onNext, serverResponse:" + serverResponse);
                        }
                    });
        }

    }


    /**
     * A null answer, or one with neither an offer nor a click task, counts as a failure. With
     * luckyTaskFailCount 0 or 1 it shows the retry dialog, which raises the count, and at 2 it
     * shows the error dialog, so at most two retries are offered.
     */
    void showLuckyTaskDialog(String rewardId, int rewardCount, LuckyTask luckyOffer,
                             Map<FineADInfoVo, FineAdEntity> fineAdMap) {
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        if (luckyOffer == null || (luckyOffer.luckyOffer == null && !luckyOffer.getClickTask())) {
            AppLog.info("doShowLuckyTask, luckyOffer bad! luckyTaskFailCount:" + luckyTaskFailCount +
                    ", " + luckyOffer);
            if (luckyTaskFailCount < 2) {
                showLuckyTaskRetryDialog(rewardId, rewardCount);
            } else {
                showLuckyTaskError();
            }
            return;
        }

        if (luckyTaskCancelled) {
            AppLog.info("doShowLuckyTask, cancel by user");
            luckyTaskCancelled = false;
            return;
        }

        AppLog.info("doShowLuckyTask, luckyOffer:" + luckyOffer.luckyOffer +
                " clickCoins:" + luckyOffer.clickCoins + ", money:" + luckyOffer.money);
        // An offer takes precedence over a click task when the answer holds both.
        if (luckyOffer.luckyOffer != null) {

            String adTitle = getString(2131689609, luckyOffer.money);
            String retryDesc = getString(2131689608, luckyOffer.money);
            luckyClickPending = false;

            FineAdEntity matchAdEntity = null;
            for (Map.Entry<FineADInfoVo, FineAdEntity> entry : fineAdMap.entrySet()) {
                FineADInfoVo key = entry.getKey();

                // The server's offer is compared by equals with each ad info from checkLuckyTask;
                // if none matches, the error dialog is shown.
                if (luckyOffer.luckyOffer.equals(key)) {
                    matchAdEntity = entry.getValue();
                    break;
                }
            }
            if (matchAdEntity == null) {
                AppLog.info("doShowLuckyTask, not fineAdEntity");
                showLuckyTaskError();
                return;
            }

            if (luckyTaskDialog != null) {
                luckyTaskDialog.dismiss();
                luckyTaskDialog = null;
            }
            // Stored so onAdDismiss can tell this ad's dismissal from others.
            currentAdEventId = matchAdEntity.eventId;
            luckyClickPending = false;
            ImageAdDialogFragment.newInstance(matchAdEntity, adTitle, retryDesc, this)
                    .show(getFragmentManager(), "ads");
        } else if (luckyOffer.getClickTask()) {
            String adTitle = getString(2131689605);
            String retryDesc = getString(2131689604, luckyOffer.getClickCoins());
            // A click task has no single chosen ad; onAdClick reports whichever ad from rewardId
            // is clicked first.
            currentAdEventId = null;
            luckyClickPending = true;
            if (luckyTaskDialog != null) {
                luckyTaskDialog.dismiss();
                luckyTaskDialog = null;
            }
            ImageAdDialogFragment.newInstanceForAdUnit(rewardId, adTitle, retryDesc, this)
                    .show(getFragmentManager(), "ads");
        }

        // Reached only after a dialog was shown, clearing the flag for the next run.
        luckyTaskCancelled = false;
    }


    /**
     * Closes the loading dialog. If a retry or error dialog is already up, it returns without
     * raising the fail count.
     */
    void showLuckyTaskRetryDialog(final String rewardId, final int rewardCount) {
        AppLog.info("showLuckyTaskTryAgain, luckyTaskFailCount:" + luckyTaskFailCount);
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
            luckyTaskDialog = null;
        }

        if (tryAgainDialog != null) {
            return;
        }


        Dialog dialog = new Dialog(getContext(), 2131755213);
        dialog.setContentView(2131427382);
        TextView textView = dialog.findViewById(R.id.ad_txt_adlucky_desc);
        textView.setText(getString(2131689610));
        // OK restarts the whole task with the same rewardId and rewardCount.
        dialog.findViewById(R.id.ad_btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            tryAgainDialog = null;
            luckyTaskCancelled = false;
            showLuckyTask(rewardId, rewardCount, 0);
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tryAgainDialog = null;
            }
        });
        dialog.show();
        tryAgainDialog = dialog;
        // Drops any answer still in flight and counts this failure toward the limit of 2 checked
        // in showLuckyTaskDialog.
        luckyTaskCancelled = true;
        currentAdEventId = null;
        luckyTaskFailCount++;
    }

}
