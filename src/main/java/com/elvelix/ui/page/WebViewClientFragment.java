package com.elvelix.ui.page;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bumptech.glide.Priority;
import com.facebook.ads.InterstitialAd;
import com.fineclouds.fineadsdk.entities.FineAdEntity;
import com.fineclouds.fineadsdk.entities.FineAdError;
import com.fineclouds.fineadsdk.listener.FineAdListener;
import com.fineclouds.fineadsdk.ui.AdDialogListener;
import com.fineclouds.fineadsdk.ui.ImageAdDialogFragment;
import com.fineclouds.fineadsdk.ui.NativeAdDialog;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.elvelix.App;
import com.elvelix.account.AccountManager;
import com.elvelix.ad.AdIdProvider;
import com.elvelix.api.ApiClient;
import com.elvelix.base.BaseActivity;
import com.elvelix.data.network.entity.AppActiveVo;
import com.elvelix.data.network.entity.ServerResponse;
import com.elvelix.progress.ImageLoader;
import com.elvelix.social.entities.SocialAccount;
import com.elvelix.util.DeviceInfoUtils;
import com.elvelix.util.ScreenUtils;

import lib.logging.core.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebViewClientFragment extends WebViewFragment implements AdDialogListener {
    /**
     * Holds only the NativeAdDialog variant; it is cleared by its own dismiss listener, by the
     * next loadNativeAd call and in onDestroy, so at most one such dialog is referenced at a time.
     */
    private NativeAdDialog adDialog;
    /**
     * Read once in initView, so it must be set through setAdId before the view is built to have
     * any effect.
     */
    private String adId;
    /**
     * A loaded banner is attached only while this is false; both ad loaders reset it to false
     * before each request.
     */
    private boolean hideBanner = false;
    private boolean needRefresh = false;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The ad manager's type for the id picks the loader: type 8 goes to loadSplashAd, 5 to
        // loadBannerAd and 1 to a centered native dialog with no title, content or icon; any other
        // type loads nothing.
        if(!TextUtils.isEmpty(adId)) {
            int adType = App.getInstance().getAdManager().getAdType(adId);
            if(adType == 8) {
                loadSplashAd(adId);
            } else if (adType == 5) {
                loadBannerAd(adId);
            } else if (adType == 1) {
                loadNativeAd(adId, "center", null, null, 0,"0");
            }
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Returning true tells the WebView the URL was handled natively; only a URL matching none of
     * the prefixes below returns false and loads as a page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.debug("doShouldOverrideUrlLoading, url:"+url);

        if( url.startsWith("share://")) { //社交分享相关
            Uri uri = Uri.parse(url);
            share(uri);
            return true;
        } else if (url.startsWith("applogin://")) {
            if(getActivity() != null) {
                ((WordsWebViewActivity)getActivity()).login();
            }
            return true;
        } else if (url.startsWith("applogout://")) {
            AccountManager.getInstance().logout(getContext(), 2);
            return true;
        } else if (url.startsWith("webexit://")) {
            getActivity().finish();
            return true;
        } else if (url.startsWith("openweburl://")) {
            // jumpTo url
            Uri uri = Uri.parse(url);
            // The target address and title come from query parameters, and the new page opens with
            // request code 1001 so its result comes back to this fragment.
            String jumpToUrl = uri.getQueryParameter("url");
            String homeTitle = uri.getQueryParameter("title");
            WordsWebViewActivity.startForResult(this,
                    1001, jumpToUrl, homeTitle);
            return true;
        } else if (url.startsWith("lunchbackrefresh://")) {
            // jumpTo application
            Intent i = restrictExternalIntent(DeviceInfoUtils.parseIntent(url.substring("lunchbackrefresh://".length())));
            // View intents get new-task and bring-to-front flags so the target app opens in its
            // own task rather than on top of this activity.
            if (i != null && i.getAction() == Intent.ACTION_VIEW) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            AppLog.debug("launch intent: " + i);
            if (i != null) {
                DeviceInfoUtils.startActivitySafely(this, i);
            }
            // Set even when the intent was rejected, so the page still reloads on the next resume.
            needRefresh = true;
            return true;
        } else if (url.startsWith("lunchintent://")) {
            // jumpTo application
            Intent i = restrictExternalIntent(DeviceInfoUtils.parseIntent(url.substring("lunchintent://".length())));
            if (i != null && i.getAction() == Intent.ACTION_VIEW) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            AppLog.debug("launch intent: " + i);
            if (i != null) {
                DeviceInfoUtils.startActivitySafely(this, i);
            }

            return true;
        } else if (url.startsWith("launchoffer://")) {
            // jumpTo application
            Uri uri = Uri.parse(url);
            String pkgName = uri.getQueryParameter("pkgName");
            String activeId = uri.getQueryParameter("activeId");
            String intent = uri.getQueryParameter("intent");
            // Both pkgName and activeId are required; the link is still consumed so the WebView
            // does not try to load it.
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(activeId)) {
                AppLog.debug("launch offer bad param");
                return true;
            }
            AppLog.debug("launch offer intent: " + intent);
            // On success a report is posted as message 2003 after 100 ms with package and active
            // id joined by ___, the form reportLaunchOffer splits; removing pending 2003 first
            // keeps only the latest offer.
            if (launchOffer(pkgName, intent)) {
                handler.removeMessages(2003);
                Message msg = new Message();
                msg.what = 2003;
                msg.obj = pkgName + "___" + activeId;
                handler.sendMessageDelayed(msg, 100L);

            } else {
                AppLog.debug("launch offer intent: " + intent);
            }
            return true;
        } else if (url.startsWith("refresh://")) {
            refresh();
            return true;
        } else if (url.startsWith("refreshupperlayer://")) {
            if(getActivity() != null) {
                // Sets result -100 without finishing, so the caller receives it only when this
                // activity later closes.
                getActivity().setResult(-100);
            }
            return true;

        } else if (url.startsWith("appexecute://")) {
            Uri uri = Uri.parse(url);
            // The host part of the URI is evaluated as JavaScript in the current page.
            webView.loadUrl("javascript:" + uri.getHost());
            return true;
        } else if ( url.startsWith("preload://")) {
            String encodedImageUrl = url.substring("preload://".length());  //获取图片url
            AppLog.info("preload encodedImageUrl:" +encodedImageUrl );
            try {
                String imageUrl  = URLDecoder.decode(encodedImageUrl, "UTF-8");
                AppLog.info("preload imageUrl:" +imageUrl );
                // Warms the image cache at normal priority without showing anything.
                ImageLoader.preload(getContext(), imageUrl, null, Priority.NORMAL);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("homepage://")) { //关闭页面回到首页
            if(getActivity() != null) {
                getActivity().finish();
            }
            return true;
        } else if ( url.startsWith("tips://")) { //广告心得
            Uri uri = Uri.parse(url);
            String adId = uri.getQueryParameter("id");
            String title = uri.getQueryParameter("title");
            String content = uri.getQueryParameter("summary");
            String icon = uri.getQueryParameter("icon");
            String type = uri.getQueryParameter("type");
            String showAll = uri.getQueryParameter("all");
            // The icon parameter is a name that DeviceInfoUtils maps to a resource id, which is
            // passed to the ad dialog along with the other parameters.
            int iconId = DeviceInfoUtils.getIconResId(icon);
            loadNativeAd(adId, type, title, content, iconId, showAll);

            return true;
        } else if (url.startsWith("tipsbanner://")) {
            Uri uri = Uri.parse(url);
            String adId = uri.getQueryParameter("id");
            // An id the ad manager rejects becomes empty, which makes loadBannerAd return without
            // requesting anything.
            if(!App.getInstance().getAdManager().isAdIdValid(adId)) {
                adId = "";
            }
            loadBannerAd(adId);
            return true;
        } else if (url.startsWith("tipssplash://")) {
            Uri uri = Uri.parse(url);
            String adId = uri.getQueryParameter("id");
            // Same check as for banners: an invalid id becomes empty and loadSplashAd then does
            // nothing.
            if(!App.getInstance().getAdManager().isAdIdValid(adId)) {
                adId = "";
            }
            loadSplashAd(adId);
            return true;
        } else if(url.startsWith("qrshare://")) {
            Uri uri = Uri.parse(url);
            String shareUrl = uri.getQueryParameter("url"); //分享的url
            String icon = uri.getQueryParameter("icon");
            String title = uri.getQueryParameter("title");
            showQrCodeDialog(shareUrl, title, icon);

            return true;
        }

        return false;
    }

    /**
     * Returns null when there is no intent or context, or when the intent targets this app: an
     * explicit component in our package, or an implicit intent resolving to one of our
     * non-exported activities. Intents aimed at other apps are returned after being reduced.
     */
    private Intent restrictExternalIntent(Intent i) {
        Context context = getContext();
        if (i == null || context == null) {
            return null;
        }
        // Clearing the selector and the URI grant flags keeps an intent built from page text from
        // changing how it resolves or passing this app's URI permissions to the target.
        i.setSelector(null);
        i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        String ownPackage = context.getPackageName();
        ComponentName component = i.getComponent();
        if (component != null && ownPackage.equals(component.getPackageName())) {
            return null;
        }
        if (component == null) {
            // Resolution with no flags gives the activity Android would pick, so a hidden internal
            // screen reached through an implicit action is also refused.
            ResolveInfo info = context.getPackageManager().resolveActivity(i, 0);
            ActivityInfo activityInfo = info != null ? info.activityInfo : null;
            if (activityInfo != null && ownPackage.equals(activityInfo.packageName) && !activityInfo.exported) {
                return null;
            }
        }
        return i;
    }

    private void share(Uri uri) {
        String shareType = uri.getHost();
        String title = uri.getQueryParameter("title");
        String thumb = uri.getQueryParameter("thumb");
        String shareUrl = uri.getQueryParameter("url");
        String apk = uri.getQueryParameter("apk");
        // The host names the platform: google gives 2, facebook 1, whatsapp 4, and any other host
        // keeps the default 7.
        int shareTypeValue = 7;
        switch (shareType) {
            case "google":
                shareTypeValue = 2;
                break;
            case "facebook":
                shareTypeValue = 1;
                break;
            case "whatsapp":
                shareTypeValue = 4;
                break;
        }

        // The share data travels in a SocialAccount: url goes to avatarUrl, title to email, thumb
        // to both nickname and accessToken, and apk equal to true sets verified; the literal text
        // null counts as missing.
        SocialAccount socialAccount = new SocialAccount();

        if(!TextUtils.isEmpty(shareUrl) && !shareUrl.equals("null")) {
            socialAccount.setAvatarUrl(shareUrl);
        }
        if(!TextUtils.isEmpty(title) && !title.equals("null")) {
            socialAccount.setEmail(title); //email
        }
        if(!TextUtils.isEmpty(thumb) && !thumb.equals("null")) {
            socialAccount.setNickname(thumb); //nickname
            socialAccount.setAccessToken(thumb); //accessToken
        }
        if (!TextUtils.isEmpty(apk) && apk.equals("true")) {
            socialAccount.setVerified(true); //isVerified
        } else {
            socialAccount.setVerified(false); //isVerified
        }
        socialAccount.setStatus(1);
        // Turns off the activity's progress display before the share flow begins.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setShowProgress(false);
        }

        AppLog.debug("doShare, apk:" + apk + ", url:" + shareUrl + ", plat:" + shareTypeValue + ", " + title + ", type:" + socialAccount.getStatus());

        if(getActivity() != null) {
            AccountManager.getInstance().share(getActivity(), shareTypeValue, socialAccount);
        }
    }

    /* --------------------- Handler, msg, active offers, intent -------------------- */
    @Override
    void handleMessage(int what, Object obj) {
        // Codes not handled here fall through to the parent's handler logic.
        switch (what) {
            case 2003:
                reportLaunchOffer((String)obj);
                break;
            case 2004:
                refreshUserCoins();
                break;
            case 2001:
                if(needRefresh) {
                    refresh();
                }
                break;
            default:
                super.handleMessage(what, obj);
                break;
        }
    }

    /**
     * The report is sent only when an activity is attached, not finishing and the network is up,
     * and its response is only logged; in every case refreshUserCoins is scheduled 500 ms later as
     * message 2004.
     */
    private void reportLaunchOffer(String pkgNameActiveId) {
        handler.removeMessages(2003);
        if(getActivity() != null && DeviceInfoUtils.isNetworkAvailable(getActivity())
                && !getActivity().isFinishing()) {
            // The key is split on ___: for example com.app.x___42 yields package com.app.x and
            // active id 42.
            String pkgName = pkgNameActiveId.split("___")[0];
            String activeId = pkgNameActiveId.split("___")[1];
            // The report carries the current time in milliseconds since the epoch.
            AppActiveVo vo = new AppActiveVo(pkgName, activeId, new Date().getTime());
            ApiClient.requireInstance()
                    .reportAppActive(vo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>(){
                @Override
                public void onCompleted() {}
                @Override
                public void onError(Throwable e) {
                    AppLog.info("sendLaunchOfferResult, onError:"+e.getLocalizedMessage());
                }
                @Override
                public void onNext(ServerResponse serverResponse) {
                    AppLog.info("sendLaunchOfferResult onNext, serverResponse:"+serverResponse);
                }
            });
        }
        AppLog.debug("sendLaunchOfferResult, refreshUserCoins");
        handler.removeMessages(2004);
        handler.sendEmptyMessageDelayed(2004, 500L);
    }

    private void refreshUserCoins() {
        handler.removeMessages(2004);
        // The page is expected to define a global refreshUserCoins function; the call is skipped
        // when the WebView is gone.
        if(webView != null) {
            webView.loadUrl("javascript:refreshUserCoins()");
        }
    }

    public boolean launchOffer(String pkg, String intentInfo) {
        // This version reports no launch, so message 2003 is posted only when an override returns
        // true.
        return false;
    }

    /* ------------------------ Message handling end-------------------------- */

    /* ------------------------ load ads -------------------------- */
    //屏幕中间加载广告
    protected void loadNativeAd(String adId, String type, String title, String content, int iconId, String showAll) {
        // Skips work when the fragment is detached or its activity is destroyed, since either
        // dialog needs a live activity.
        if(!isAdded()) return;

        if(getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        // Dismissing here also fires the old dialog's dismiss listener, which clears the field
        // again.
        if(adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }

        if(TextUtils.isEmpty(adId)) {
            // An empty id falls back to the default native id from AdIdProvider.
            adId = AdIdProvider.getNativeAdId();
        }
        // Only the exact value 1 turns on the full image.
        boolean showFullImage = !TextUtils.isEmpty(showAll) && TextUtils.equals(showAll, "1");
        AppLog.info("loadNativeAd,  adId:"+adId);
        // Type center uses a dialog fragment that is not stored in adDialog, so later calls and
        // onDestroy do not dismiss it; any other type uses a NativeAdDialog tracked in the field.
        if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "center")) {
            ImageAdDialogFragment imageAdDialogFragment = ImageAdDialogFragment.newInstance(adId, title, content, iconId, showFullImage, this);
            imageAdDialogFragment.show(getFragmentManager(), "ads");
        } else {
            adDialog = new NativeAdDialog(getContext(), adId, title, content, iconId);
            adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    adDialog = null;
                }
            });
            adDialog.setAdListener(this);
            adDialog.show();
            // dismiss the dialog after 15 seconds if it allows it and is still showing
            Observable.just("").delay(15L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).subscribe(s -> {
                AppLog.trace("try dismiss adsDialog");
                if(adDialog != null && adDialog.canAutoDismiss()) {
                    if (adDialog.isShowing() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                        adDialog.dismiss();
                    }
                }
            }, e -> {
                AppLog.trace("onError :" + e);
            });
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info("onDestroy");
        // Dropping pending 2003 and 2004 messages stops a server report or page script from
        // running after the fragment is destroyed.
        if(adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }
        handler.removeMessages(2003);
        handler.removeMessages(2004);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.trace("onPause ");
        // Removing the pending reload keeps it from firing while the page is not visible; onResume
        // schedules it again.
        handler.removeMessages(2001);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.trace("onResume ");
        if(needRefresh) {
            handler.removeMessages(2000);
            // The reload is delayed 200 ms after resume and runs only if needRefresh is still true
            // when message 2001 is handled.
            handler.sendEmptyMessageDelayed(2001, 200L);
        }
    }

    @Override
    public void onAdLoad(FineAdEntity ad) {
        AppLog.info("onAdLoad");
        // Loads are reported with false and clicks with true, so the ad manager can tell the two
        // apart.
        App.getInstance().getAdManager().reportAd(ad, false);

    }

    @Override
    public void onAdClick(FineAdEntity ad) {
        AppLog.info("onAdClick");
        App.getInstance().getAdManager().reportAd(ad, true);
    }

    @Override
    public void onAdClosed(FineAdEntity ad) {
        // nothing todo
    }

    private void showQrCodeDialog(String url, String title, String icon) {
        if(getContext() != null) {
            if (!TextUtils.isEmpty(url)) {
                AppLog.info("showQRCodeDialog, shareUrl:"+url);
            }
        }
    }

    protected void loadBannerAd(String adId) {
        AppLog.info("loadBannerAd,  adId:"+adId);
        // An empty id returns at once without touching the banner.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        hideBanner = false;
        App.getInstance().getAdManager().loadAd(adId, new FineAdListener() {
            @Override
            public void onFineAdLoadError(FineAdEntity ad, FineAdError error) {
                AppLog.info("onFineAdLoadError:" + error);
            }

            @Override
            public void onFineAdLoaded(FineAdEntity ad) {
                AppLog.trace("onFineAdLoadSuccess: " + ad + ", hideBanner: " + hideBanner);
                // A loaded ad's view replaces whatever the container held, and the container
                // height is set to 50 dp, converted to pixels by ScreenUtils; nothing changes if
                // hideBanner is true or the ad has no view.
                if (bannerContainer != null && !hideBanner && ad != null && ad.adView != null) {
                    bannerContainer.removeAllViews();
                    ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
                    layoutParams.height = ScreenUtils.dp2px(50.0F);
                    bannerContainer.setLayoutParams(layoutParams);
                    bannerContainer.addView(ad.adView);
                }
            }

            @Override
            public void onFineAdsLoaded(List<FineAdEntity> list) {
                AppLog.trace("onFineAdLoadSuccess " + list);
            }

            @Override
            public void onFineAdClick(FineAdEntity ad) {
                // do nothing
            }
        });
    }

    protected void loadSplashAd(String adId) {
        AppLog.info("loadSplashAd,  adId:"+adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        hideBanner = false;
        App.getInstance().getAdManager().loadAd(adId, new FineAdListener() {
            @Override
            public void onFineAdLoadError(FineAdEntity ad, FineAdError loadError) {
                AppLog.info("onFineAdLoadError:" + loadError);
            }

            @Override
            public void onFineAdLoaded(FineAdEntity ad) {
                AppLog.trace("onFineAdLoadSuccess, splash: " + ad);
                // A Facebook interstitial is shown first if present, otherwise a Mintegral
                // interstitial video handler; any other ad kind is loaded but never shown.
                if (ad.interstitialAd != null && ad.interstitialAd instanceof InterstitialAd) {
                    ((InterstitialAd)ad.interstitialAd).show();
                } else if (ad.videoHandler != null && ad.videoHandler instanceof MTGInterstitialVideoHandler) {
                    ((MTGInterstitialVideoHandler)ad.videoHandler).show();
                }
            }

            @Override
            public void onFineAdsLoaded(List<FineAdEntity> list) {
                AppLog.trace("onFineAdLoadSuccess list,  splash" + list);
            }

            @Override
            public void onFineAdClick(FineAdEntity ad) {
                // do nothing
            }
        });
    }

}
