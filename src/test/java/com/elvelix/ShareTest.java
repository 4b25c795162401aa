/*
 * Robolectric tests of sharing. They cover the home screen's invite in two build modes, and
 * AccountManager.share with a SocialAccount whose fields carry the share's text, link and image
 * URL. Results are checked through the chooser intent, the file copied into the app cache and
 * exposed by FileProvider, and the progress dialog. Images are PNG bytes that the tests register
 * as files on the shared test server before sharing.
 */
package com.elvelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.elvelix.account.AccountManager;
import com.elvelix.base.BaseActivity;
import com.elvelix.progress.RoundProgressDialog;
import com.elvelix.social.entities.SocialAccount;
import com.elvelix.ui.base.MainActivity;
import com.elvelix.widget.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /** A plain BaseActivity, as the web page's host is. */
    public static class Host extends BaseActivity {
    }

    /** The app built with primary_mode false. */
    public static class OtherModeApp extends App {
        /**
         * Built on the first call and reused, so every lookup through the app sees the same
         * overridden Resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources r = super.getResources();
                // Shares the real assets, metrics and configuration, so only getBoolean behaves
                // differently.
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Forces primary_mode to false and passes every other boolean through
                        // unchanged.
                        return id != R.bool.primary_mode && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    /** FileProvider keeps the first app's directories in a static cache; each test has new ones. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field that is reachable only by reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void inviteInPrimaryModeSharesTextLinkAndRawImage() throws Exception {
        Intent send = invite();
        // Primary mode targets one fixed package and attaches the raw image, copied byte for byte
        // into the cache as share_invite.jpg.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Invite friends and earn coins\nhttps://www.app.example/gp/ElveLix/HomeInvite",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elvelix.fileprovider/cache/share_invite.jpg", image.toString());
        assertArrayEquals(read(App.getInstance().getResources().openRawResource(R.raw.pinned_raw)),
                cached("share_invite.jpg"));
    }

    @Test
    @Config(application = OtherModeApp.class)
    public void inviteInOtherModeSharesTextAndLinkOnly() throws Exception {
        Intent send = invite();
        assertEquals("Join me on ElveLix and earn coins\nhttps://www.app.example/gp/ElveLix/HomeInvite",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The other mode changes the text and attaches no stream.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void whatsAppLinkSharesThumbWithoutProgressAndRecordsOk() throws Exception {
        byte[] png = png("thumb.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SocialAccount account = new SocialAccount();
        // The fields act as share parameters: the avatar URL is the link, the email the text and
        // the nickname the image URL. Here the access token is the full URL, yet the file is still
        // cached as thumb.png.
        account.setAvatarUrl("https://www.app.example/offer");
        account.setEmail("Play with me");
        String thumb = TestSupport.server().baseUrl() + "files/thumb.png";
        account.setNickname(thumb);
        account.setAccessToken(thumb);
        account.setStatus(1);
        // With progress turned off, no dialog may appear right after share starts. Type 4 sends to
        // the fixed package; type 1 in the later tests leaves the package unset.
        host.setShowProgress(false);
        AccountManager.getInstance().share(host, 4, account);
        assertNull(ShadowDialog.getLatestDialog());
        // peek leaves the started intent in place for the get on the next line.
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Play with me\nhttps://www.app.example/offer", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elvelix.fileprovider/cache/thumb.png", image.toString());
        assertArrayEquals(png, cached("thumb.png"));
        assertFalse(host.isWhatsAppShareSuccess());
        // Delivering RESULT_OK from the chooser sets the host's success flag.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(host.isWhatsAppShareSuccess());
    }

    @Test
    public void progressRingFollowsDownloadAndClosesWhenShareStarts() throws Exception {
        png("big.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The progress dialog already exists when share returns, so it can be read straight away.
        AccountManager.getInstance().share(host, 1, imageShare("big.png"));
        RoundProgressDialog dialog = (RoundProgressDialog) ShadowDialog.getLatestDialog();
        RoundProgressBar ring = dialog.findViewById(R.id.round_progress);
        List<Integer> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // Runs main-looper tasks one at a time and samples the ring after each while the dialog
        // shows, until an activity starts or 10 s pass. Sleeping when idle gives background work
        // time to post more tasks.
        while (shadowOf(host).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (dialog.isShowing()) {
                    seen.add(ring.getProgress());
                }
            } else {
                Thread.sleep(5);
            }
        }
        assertFalse(dialog.isShowing());
        assertEquals(100, ring.getProgress());
        // A sample strictly between 5 and 100 shows the ring moved during the download instead of
        // jumping straight to the end.
        assertTrue(seen.toString(), seen.stream().anyMatch(p -> p > 5 && p < 100));
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Type 1 leaves the package unset, so any app may receive the share.
        assertNull(send.getPackage());
        assertEquals("content://com.elvelix.fileprovider/cache/big.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void backOnProgressCancelsShare() throws Exception {
        png("cancel.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AccountManager.getInstance().share(host, 1, imageShare("cancel.png"));
        RoundProgressDialog dialog = (RoundProgressDialog) ShadowDialog.getLatestDialog();
        // Back on the dialog cancels the share: after idling, the dialog is gone and no activity
        // was started.
        dialog.onBackPressed();
        TestSupport.idle(1000);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static Intent invite() {
        // Called only for its effect; the returned server is not used here.
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_invite_friends).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static SocialAccount imageShare(String name) {
        SocialAccount account = new SocialAccount();
        account.setNickname(TestSupport.server().baseUrl() + "files/" + name);
        account.setAccessToken(name);
        return account;
    }

    /** Serves a noisy 160x160 PNG (several network reads) under the name. */
    private static byte[] png(String name) {
        int[] pixels = new int[160 * 160];
        // The fixed seed 7 makes the image, and so the bytes compared later, the same on every
        // run. Random low 24 bits with full alpha give opaque noise that compresses poorly.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        TestSupport.server().files.put(name, out.toByteArray());
        // Returns the same bytes it registered, so tests can compare them with the cached copy.
        return out.toByteArray();
    }

    private static byte[] cached(String name) throws Exception {
        // Reads from directly under getCacheDir(), matching the cache segment in the content URIs.
        return read(new FileInputStream(new File(App.getInstance().getCacheDir(), name)));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream, and each pass copies just the n bytes read.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
