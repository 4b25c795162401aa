package com.elvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.elvelix.account.AccountManager;
import com.elvelix.device.DeviceManager;
import com.elvelix.device.entity.AppVersionInfo;
import com.elvelix.ui.base.MainActivity;
import com.elvelix.util.PrefHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import appserver.AppVersion;
import appserver.User;
import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Shared with every other test class through TestSupport, so users, devices and files put here
     * persist after this test.
     */
    private AppServer server;
    private App app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = App.getInstance();
    }

    /** Leaves the server and the cached app-version record with no update to offer. */
    @After
    public void tearDown() {
        // The ad id and the SafetyNet refusal are reset first so the refresh done by serve runs
        // with the default fakes.
        AdvertisingIdClient.setId("ad-id");
        SafetyNetClient.setRefuse(false);
        serve(new AppVersion());
    }

    @Test
    public void startRefreshesDeviceAndOffersUpdate() {
        // 2000 bytes matches the size that version() declares, and the downloaded copy is checked
        // for that exact length.
        server.files.put("elvelix-109.apk", new byte[2000]);
        server.appVersion = version(109, "elvelix-109.apk");
        ActivityController<MainActivity> first = start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Device records are keyed by the app's advertising id; finding the package name there
        // shows startup sent a device refresh.
        assertEquals(app.getPackageName(), server.devices.get(app.getGaid()).get("packageName").getAsString());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Faster quizzes", ((TextView) update.findViewById(R.id.message)).getText().toString());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "elvelix-109.apk");
        assertEquals(2000, apk.length());
        // OK on the update dialog should start an installer for the downloaded file: APK MIME
        // type, and a URI ending in the file's name.
        Intent install = click(first);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        first.destroy();

        // Second start: no download URL and gpUpgrade set, so OK is expected to open the store
        // listing instead of an installer.
        AppVersion store = version(110, null);
        store.gpUpgrade = true;
        serve(store);
        ActivityController<MainActivity> second = start();
        // getLatestDialog still returns the first dialog until a new one shows, so the wait
        // compares identity with it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != update);
        assertEquals("market://details?id=com.elvelix", click(second).getDataString());
        second.destroy();

        // Third start: version 108 is served, and the test expects its APK to be fetched but no
        // new dialog to appear. The last dialog is kept to prove that.
        Dialog shown = ShadowDialog.getLatestDialog();
        server.files.put("elvelix-108.apk", new byte[2000]);
        serve(version(108, "elvelix-108.apk"));
        start();
        TestSupport.waitFor(() -> app.getUpdateApkPath() != null && app.getUpdateApkPath().endsWith("108.apk"));
        // Extra looper time after the download, so a dialog that was going to show would have done
        // so before the identity check.
        TestSupport.idle(300);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wholeUpdateFileIsNotDownloadedAgain() throws Exception {
        // A complete 2000-byte file is placed where the download would go. Because the server
        // cannot serve it, the dialog can only appear if the app reuses this file.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        Files.write(new File(dir, "elvelix-111.apk").toPath(), new byte[2000]);
        server.appVersion = version(111, "elvelix-111.apk"); // a file the server does not have
        start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void safetyNetFlagClearsOnlyOnAcceptedAttestation() {
        // With attestation accepted, the flag clears and the nonce count is back at this value.
        // Once refused, the count is one higher and the flag stays set.
        int issued = server.nonces.size();
        start();
        TestSupport.waitFor(() -> !safetyNetFlag());
        assertEquals(issued, server.nonces.size());
        // Forced back to true, because the first start already cleared it.
        PrefHelper.putBoolean(app, "common_config", "safety_net", true);
        SafetyNetClient.setRefuse(true);
        start();
        TestSupport.waitFor(() -> server.nonces.size() == issued + 1);
        TestSupport.idle(300);
        assertTrue(safetyNetFlag());
    }

    @Test
    public void pushTokenUnboundAtStartAndBoundAtSignIn() {
        // Read with an empty default. Putting it in the server's set first lets the wait below see
        // startup remove it.
        String token = PrefHelper.getString(app, "app_prefs", "push_token", "");
        server.pushTokens.add(token);
        ActivityController<MainActivity> main = start();
        TestSupport.waitFor(() -> !server.pushTokens.contains(token));
        // After the login button, the wait for the logged-in state comes first, and the server
        // user is looked up only after that, because the account id is only known then.
        SignInService.configure("Pat", "push@x");
        main.get().findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        User user = server.users.get(AccountManager.getInstance().getAccountId());
        TestSupport.waitFor(() -> token.equals(user.pushToken));

        // Second sign-in with the server's and the device's tokens both cleared: an empty stored
        // token must leave the server's field null.
        user.pushToken = null;
        PrefHelper.putString(app, "app_prefs", "push_token", "");
        AccountManager.getInstance().signIn(main.get(), 2);
        TestSupport.idle(500);
        assertNull(user.pushToken);
    }

    @Test
    public void homeKeyReportsAppLeave() {
        start();
        // The count taken here is the baseline. "recentapps" must add nothing, and "homekey" must
        // add exactly one event carrying use_seconds. putExtra on the reused intent replaces the
        // earlier reason.
        int leaves = Collections.frequency(FirebaseAnalytics.loggedEvents(), "app_leave");
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        app.sendBroadcast(close.putExtra("reason", "recentapps"));
        TestSupport.idle(50);
        assertEquals(leaves, Collections.frequency(FirebaseAnalytics.loggedEvents(), "app_leave"));
        app.sendBroadcast(close.putExtra("reason", "homekey"));
        TestSupport.idle(50);
        assertEquals(leaves + 1, Collections.frequency(FirebaseAnalytics.loggedEvents(), "app_leave"));
        assertNotNull(FirebaseAnalytics.lastParams("app_leave").get("use_seconds"));
    }

    /**
     * setup() runs create, start and resume, and the 2.3 seconds of looper time lets startup
     * requests complete. The controller is returned so callers can destroy the activity before
     * starting another.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(2300);
        return controller;
    }

    /**
     * Assumes a dialog with btn_ok is showing, otherwise this throws. getNextStartedActivity
     * removes the intent from the shadow's queue, and gives null if nothing was started.
     */
    private static Intent click(ActivityController<MainActivity> controller) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Puts the record on the server and has DeviceManager fetch it. */
    private void serve(AppVersion version) {
        server.appVersion = version;
        DeviceManager devices = DeviceManager.getInstance(app);
        AppVersionInfo cached = devices.getAppVersionInfo();
        devices.refresh(app);
        TestSupport.waitFor(() -> devices.getAppVersionInfo() != cached);
    }

    /**
     * A null file gives a null download URL, the store-upgrade case. Otherwise "elvelix-109.apk"
     * becomes the base URL followed by "files/elvelix-109.apk".
     */
    private AppVersion version(int code, String file) {
        AppVersion version = new AppVersion();
        version.latestVersionCode = code;
        version.downloadUrl = file == null ? null : server.baseUrl() + "files/" + file;
        version.size = 2000;
        version.versionDescription = "Faster quizzes";
        return version;
    }

    /**
     * A missing preference reads as true, so the flag counts as set until the app writes false.
     */
    private boolean safetyNetFlag() {
        return PrefHelper.getBoolean(app, "common_config", "safety_net", true);
    }
}
