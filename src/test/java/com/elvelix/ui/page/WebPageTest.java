package com.elvelix.ui.page;

import static com.elvelix.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.*;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvelix.*;
import com.elvelix.account.AccountManager;
import com.elvelix.ui.base.MainActivity;
import com.elvelix.ui.words.WordsActivity;
import com.elvelix.util.PrefHelper;
import com.fineclouds.fineadsdk.ui.ImageAdDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import appserver.*;
import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppServer server = TestSupport.server();
    private ActivityController<WordsWebViewActivity> ctrl;
    private WordsWebViewActivity page;
    private WebView web;
    private ShadowWebView sw;
    private WebChromeClientFragment js;

    /**
     * Overwrites every page field, so after a second page opens the first one's fields are gone.
     * Tests that go back to the first page keep their own reference.
     */
    private void open(Intent intent) {
        ctrl = Robolectric.buildActivity(WordsWebViewActivity.class, intent).setup();
        page = ctrl.get();
        web = page.findViewById(R.id.web_view);
        sw = shadowOf(web);
        js = (WebChromeClientFragment) sw.getJavascriptInterface("android");
    }

    /**
     * True means the client consumed the URL itself; false leaves loading to the WebView, as for a
     * plain https link.
     */
    private boolean go(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * AccountManager.signIn completes asynchronously, so the method waits until the server has a
     * user for the current account id with the requested email.
     */
    private User signIn(Activity activity, String email) {
        SignInService.configure("Page", email);
        AccountManager.getInstance().signIn(activity, 2);
        waitFor(() -> user() != null && email.equals(user().email));
        return user();
    }

    private User user() {
        // The "" + turns the account id into the string key the server's map uses.
        return server.users.get("" + AccountManager.getInstance().getAccountId());
    }

    /**
     * Advances the main looper's clock by the given time and runs tasks that fall due, without
     * waiting in real time.
     */
    private static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A link followed inside an embedded frame of the page. */
    private static WebResourceRequest frameLink(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /**
     * Takes the next started intent off the queue. It returns the target package for an explicit
     * intent, otherwise the MIME type (an installer intent gives the APK type), or null if nothing
     * started.
     */
    private String started() {
        Intent i = shadowOf(page).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getType() : i.getComponent().getPackageName();
    }

    /**
     * Registers the package with versionCode 7 and a launcher activity "<pkg>.Main", so launch
     * intents for it resolve. checkInstall reports that same 7.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 7;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void opensFromEarnCentreAndBackAsksThePage() {
        PrefHelper.putBoolean(app, "app_prefs", "first_open_earn_center", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "open@x");
        main.findViewById(R.id.btn_earn_center).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 1004 is the request code the earn-centre button is expected to use when it starts the
        // page.
        assertEquals(1004, started.requestCode);
        open(started.intent);
        assertEquals("https://www.app.example/events", sw.getLastLoadedUrl());

        // While the WebView has history, back moves within it. Without history, the title back
        // button asks the page's own onBackPressed, and the reply "true" finishes the activity.
        sw.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        sw.setCanGoBack(false);
        js.canBack(false);
        page.findViewById(R.id.title_back).performClick();
        assertEquals("javascript: onBackPressed()", sw.getLastEvaluatedJavascript());
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksDoWhatTheirSchemesSay() {
        open(null);
        WordsWebViewActivity first = page;
        SignInService.configure("Page", "links@x");
        go("applogin://");
        // applogin signs in and then reloads once. The reload is waited for because the sign-in
        // runs asynchronously.
        waitFor(() -> sw.getReloadInvocations() == 1);

        install("com.offer.a");
        go("launchoffer://o?pkgName=com.offer.a&activeId=a1");
        assertEquals("com.offer.a", started());
        later(100);
        waitFor(() -> user().coins == 100);
        later(500);
        assertEquals("javascript:refreshUserCoins()", sw.getLastLoadedUrl());
        go("lunchbackrefresh://intent:#Intent;component=com.offer.a/.Main;end");
        ctrl.pause().resume();
        later(200);
        go("refresh://");
        // Three reloads by now: the one after applogin, one from resuming after lunchbackrefresh,
        // and one from refresh.
        assertEquals(3, sw.getReloadInvocations());
        go("appexecute://run()");
        assertEquals("javascript:run()", sw.getLastLoadedUrl());
        // A frame link is consumed but not run: the last loaded URL is still the main frame's
        // run().
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, frameLink("appexecute://frame()")));
        assertEquals("javascript:run()", sw.getLastLoadedUrl());

        // tips shows the ad dialog fragment tagged "ads"; tipsbanner adds one child to
        // banner_container, which removeBanner takes away.
        go("tips://t?id=ad_tip&type=center");
        later(10);
        assertNotNull(ads());
        go("tipsbanner://t?id=ad_banner");
        later(10);
        ViewGroup banner = first.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        js.removeBanner();
        later(10);
        assertEquals(0, banner.getChildCount());
        assertFalse(go("https://o/"));

        // openweburl starts a second page for result. After homepage finishes it and its result is
        // delivered, the first page is expected to set result code -100.
        go("openweburl://o?url=https%3A%2F%2Fp2");
        ShadowActivity.IntentForResult second = shadowOf(first).getNextStartedActivityForResult();
        open(second.intent);
        go("refreshupperlayer://");
        go("homepage://");
        assertTrue(page.isFinishing());
        shadowOf(first).receiveResult(second.intent, shadowOf(page).getResultCode(), null);
        assertEquals(-100, shadowOf(first).getResultCode());
        // go reads its shadow from web, so re-pointing web here sends the remaining links to the
        // first page.
        web = first.findViewById(R.id.web_view);
        go("share://whatsapp?title=Hi&url=https%3A%2F%2Fs");
        // The share intent is carried in EXTRA_INTENT of the intent started for result, and its
        // text is the title, a newline, then the decoded URL.
        Intent share = shadowOf(first).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Hi\nhttps://s", share.getStringExtra(Intent.EXTRA_TEXT));
        go("applogout://");
        assertFalse(AccountManager.getInstance().isLoggedIn());
        go("webexit://");
        assertTrue(first.isFinishing());
    }

    @Test
    public void bridgeServesOffersAdsAndRewards() {
        open(null);
        User user = signIn(page, "bridge@x");
        install("com.offer.b");
        // checkInstall answers with JSON text, and the test expects status true with the
        // versionCode 7 that install set.
        assertTrue(js.checkInstall(new String[]{"com.offer.b"}).contains("\"status\":true,\"versionCode\":7"));
        server.files.put("b.apk", new byte[1]);
        String url = server.baseUrl() + "files/b.apk";
        // false is expected here because the file is not downloaded yet; the download itself runs
        // in the background until isDownload turns true.
        assertFalse(js.preDownload(url, "b.apk", false));
        waitFor(() -> js.isDownload(url, "b.apk"));
        assertTrue(js.installOffer(url, "b.apk", false));
        assertEquals("application/vnd.android.package-archive", started());
        js.removeDownload(url, "b.apk");
        assertFalse(js.isDownload(url, "b.apk"));
        assertTrue(js.launchOffer("com.offer.b", null));
        assertEquals("com.offer.b", started());

        // The first shown splash credits 30 coins and then stops showing. Showing it again must
        // not credit more, checked after 300 ms.
        js.loadRewardSplash("ad_splash", true);
        later(10);
        assertTrue(js.showRewardSplash(user.id, "ad_splash") && js.isRewardSplashShow());
        waitFor(() -> user.coins == 30);
        assertFalse(js.isRewardSplashShow());
        js.showRewardSplash(user.id, "ad_splash");
        TestSupport.idle(300);
        assertEquals(30, user.coins);

        // "0" is expected to read back as "0" and to set FLAG_SECURE on the page's window.
        js.setScreenCapture("0");
        later(100);
        assertEquals("0", js.canScreenCapture());
        assertNotEquals(0, page.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals("login", js.loginSuccessful());
        assertEquals(1, sw.getReloadInvocations());
    }

    @Test
    public void externalIntentsNeverReachOwnUnexported() {
        open(null);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(app, WordsActivity.class), new IntentFilter("x.OPEN"));
        go("lunchintent://intent:#Intent;action=x.OPEN;end");
        go("lunchintent://intent:#Intent;component=com.elvelix/.ui.words.WordsActivity;end");
        assertNull(started());
        go("lunchintent://intent:#Intent;component=com.other/.Main;launchFlags=0x1;SEL;action=x.OPEN;end");
        Intent i = shadowOf(page).getNextStartedActivity();
        assertEquals("com.other", i.getComponent().getPackageName());
        assertNull(i.getSelector());
        assertEquals(0, i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private ImageAdDialogFragment ads() {
        return (ImageAdDialogFragment) page.getSupportFragmentManager().findFragmentByTag("ads");
    }

    /**
     * Compares identity with before, so it waits for a new fragment rather than the one already
     * checked.
     */
    private ImageAdDialogFragment adDialog(Object before) {
        waitFor(() -> ads() != null && ads() != before);
        return ads();
    }

    /**
     * Child i of the first child of the dialog's content view. The tests treat children 0 and 1 as
     * reward texts and child 2 as the click target.
     */
    private static TextView view(ImageAdDialogFragment ad, int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) ad.getDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    /**
     * Waits for the latest dialog to be showing and to contain the id, telling apart the loading,
     * lucky and error dialogs.
     */
    private static Dialog dialogWith(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void luckyTaskShowsMatchingAdThenClickTaskThenRetries() {
        open(null);
        User user = signIn(page, "lucky@x");
        // Cancelling right after the request leaves only the loading dialog, and no ads fragment
        // is ever added.
        js.showLuckyTask("lucky", 2, 0);
        js.cancelLuckyTask();
        dialogWith(R.id.ad_loading_img);
        assertNull(ads());
        js.showLuckyTask("lucky", 1, 0);
        ImageAdDialogFragment ad = adDialog(null);
        ad.dismiss();
        js.showLuckyTask("lucky", 2, 0);
        ad = adDialog(ad);
        assertEquals("lucky-2", ad.getAdEntity().info.getId());
        // The second ad is lucky-2, showing "20". Clicking child 2 and dismissing should call
        // onLuckyTaskFinished on the page.
        assertEquals("20", view(ad, 0).getText());
        view(ad, 2).performClick();
        ad.dismiss();
        later(10);
        assertEquals("javascript:onLuckyTaskFinished()", sw.getLastLoadedUrl());

        js.showLuckyTask("lucky", 2, 0);
        ad = adDialog(ad);
        // Next round shows "50" in child 1, and clicking child 2 credits 50 coins on the server.
        assertEquals("50", view(ad, 1).getText());
        view(ad, 2).performClick();
        waitFor(() -> user.coins == 50);

        js.showLuckyTask("lucky", 2, 0);
        // Two presses of OK on the lucky-description dialog in a row lead to the error dialog.
        dialogWith(R.id.ad_txt_adlucky_desc).findViewById(R.id.ad_btn_ok).performClick();
        dialogWith(R.id.ad_txt_adlucky_desc).findViewById(R.id.ad_btn_ok).performClick();
        dialogWith(R.id.ad_txt_error_desc);
    }

    /**
     * Sets a connected active network of the given type and broadcasts CONNECTIVITY_ACTION so
     * receivers re-check the connection.
     */
    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void downloadWaitsForWifiAndIsRemoved() {
        server.files.put("w.apk", new byte[]{4, 5});
        String url = server.baseUrl() + "files/w.apk";
        var downloads = App.getInstance().getDownloadManager();
        network(ConnectivityManager.TYPE_MOBILE);
        // true makes the download wait for Wi-Fi. On mobile nothing is fetched within 300 ms, and
        // switching to Wi-Fi starts it.
        downloads.preDownload(url, "w.apk", true);
        TestSupport.idle(300);
        assertFalse(downloads.isDownloaded(url, "w.apk"));
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> downloads.isDownloaded(url, "w.apk"));
        // Removal is keyed by URL alone, but it still clears the check by URL and name.
        downloads.removeDownload(url);
        assertFalse(downloads.isDownloaded(url, "w.apk"));
    }
}
