/*
 * Robolectric tests that drive MainActivity through its views and check what the home screen shows
 * to signed-out and signed-in users, with account data taken from an AppServer whose users map the
 * tests edit directly. Every test launches through launch(), which destroys any earlier screen, so
 * a relaunch has to rebuild from persisted state. signIn() configures the sign-in service and
 * waits on AccountManager. A UserStateListener counts account refreshes for the activity-result
 * test, and close() removes it and destroys the last screen.
 */
package com.elvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.elvelix.account.AccountManager;
import com.elvelix.account.UserStateListener;
import com.elvelix.b.UserInfo;
import com.elvelix.social.entities.SocialError;
import com.elvelix.ui.base.MainActivity;
import com.elvelix.ui.page.WordsWebViewActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.User;
import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Tests seed server.users before launching and change entries afterwards to alter what the
     * next fetch returns.
     */
    private final AppServer server = TestSupport.server();
    private final AtomicInteger refreshes = new AtomicInteger();
    /**
     * Only onUpdateUserInfo does anything: each call bumps refreshes, which the results test polls
     * to learn that a refresh has finished.
     */
    private final UserStateListener counter = new UserStateListener() {
        public void onSocialError(SocialError error) {
        }

        public void onSocialSuccess(UserInfo user) {
        }

        public void onUpdateUserInfo(UserInfo user) {
            refreshes.incrementAndGet();
        }

        public void onUpdateGaid() {
        }
    };
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // AccountManager.getInstance() is shared across tests, so the listener has to come off
        // before the next test runs; most tests never add it.
        AccountManager.getInstance().removeListener(counter);
        controller.pause().stop().destroy();
    }

    /** Launches (or relaunches) the home screen. */
    private MainActivity launch(Intent intent) {
        // Destroying the previous screen first keeps only one MainActivity live, and a relaunch
        // then has to read back whatever was persisted.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() runs the activity through create, start and resume, and visible() shows its
        // window before the views are read.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        return controller.get();
    }

    /** Taps the view with this identity ready at the sign-in service; waits until signed in. */
    private static void signIn(View tap, String email) {
        SignInService.configure("Ann", email);
        tap.performClick();
        // Returns only once AccountManager reports signed in, so callers can assert account state
        // straight away.
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launcherShowsSignedOutHome() {
        // Resolves the launcher entry from the manifest, checks that it names MainActivity, and
        // then launches with that same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvelix");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = launch(launch);
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_login));
        assertEquals(View.GONE, visibility(activity, R.id.btn_open_rewards));
        // A signed-out user sees the goal 50 formatted into msg_earn_task_goal.
        assertEquals(activity.getString(R.string.msg_earn_task_goal, 50), text(activity.findViewById(R.id.tv_finish_goal)));
    }

    @Test
    public void signInShowsServerAccountAndSurvivesRelaunch() {
        AtomicBoolean avatarLoaded = new AtomicBoolean();
        // Records that the screen requested the user's avatar URL, so the test waits for that
        // before asserting. The route answers with an empty body.
        server.route("/avatar", (exchange, body) -> {
            avatarLoaded.set(true);
            return new byte[0];
        });
        User user = new User();
        user.id = "signin-user";
        user.email = "signin@x";
        // This URL reaches the /avatar route above only if baseUrl() ends with a slash.
        user.avatar = server.baseUrl() + "avatar";
        // These seeded values are what assertAccountShown reads back from the screen.
        user.quizLevel = 3;
        user.quizExp = 120;
        user.todayCoins = 2500;
        user.coins = 700;
        server.users.put(user.id, user);
        MainActivity activity = launch(null);
        signIn(activity.findViewById(R.id.btn_login), "signin@x");
        TestSupport.waitFor(avatarLoaded::get);
        assertAccountShown(activity);
        // A fresh MainActivity must show the same account without signing in again.
        assertAccountShown(launch(null));
    }

    private static void assertAccountShown(MainActivity shown) {
        assertEquals(View.GONE, visibility(shown, R.id.btn_login));
        assertEquals(View.VISIBLE, visibility(shown, R.id.btn_open_rewards));
        // coins 700, quizExp 120 and todayCoins 2500 from the seeded User show in tv_coins,
        // tv_points and tv_finish_process. The goal argument becomes 2 here, against 50 when
        // signed out.
        assertEquals("700", text(shown.findViewById(R.id.tv_coins)));
        assertEquals("120", text(shown.findViewById(R.id.tv_points)));
        assertEquals("2500", text(shown.findViewById(R.id.tv_finish_process)));
        assertEquals(shown.getString(R.string.msg_earn_task_goal, 2), text(shown.findViewById(R.id.tv_finish_goal)));
    }

    @Test
    public void cancelledSignInShowsSignedOutView() {
        MainActivity activity = launch(null);
        // A null email makes the sign-in attempt end without an account, as in a cancelled
        // sign-in.
        SignInService.configure("Ann", null);
        activity.findViewById(R.id.btn_login).performClick();
        // A failed sign-in has no state to wait for, so the test idles briefly instead of polling
        // and then checks that the screen stayed signed out.
        TestSupport.idle(50);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_login));
        assertEquals(View.GONE, visibility(activity, R.id.btn_open_rewards));
    }

    @Test
    public void levelDialogBoldsTheLevelAndEmptyDescriptionShowsNone() {
        MainActivity activity = launch(null);
        // While signed out, tv_level itself starts sign-in; the second click below opens the level
        // dialog.
        signIn(activity.findViewById(R.id.tv_level), "level@x");
        activity.findViewById(R.id.tv_level).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned desc = (Spanned) ((TextView) dialog.findViewById(R.id.title)).getText();
        StyleSpan[] bold = desc.getSpans(0, desc.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // Exactly one bold span must cover the level label, which is Level 1 for this new user.
        assertEquals("Level 1", desc.subSequence(desc.getSpanStart(bold[0]), desc.getSpanEnd(bold[0])).toString());
        dialog.dismiss();

        // The server's level description is cleared and the screen relaunched. Once the app has
        // fetched the empty description, clicking the level must open no new dialog, so the latest
        // dialog is still the one dismissed above.
        server.users.get(AccountManager.getInstance().getAccountId()).quizLevelDesc = "";
        MainActivity relaunched = launch(null);
        TestSupport.waitFor(() -> AccountManager.getInstance().getUser().getLevelDesc().isEmpty());
        relaunched.findViewById(R.id.tv_level).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tipCardStaysClosedAfterRelaunch() {
        MainActivity activity = launch(null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.card_tip));
        // Closing the tip must be remembered, so a relaunched screen starts with the card gone.
        activity.findViewById(R.id.iv_tip_close).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.card_tip));
        assertEquals(View.GONE, visibility(launch(null), R.id.card_tip));
    }

    @Test
    public void earnCentreAsksToSignInThenOffersTheGift() {
        MainActivity activity = launch(null);
        // While signed out, the earn-centre button shows a login dialog; its OK button runs
        // sign-in and the dialog then closes.
        activity.findViewById(R.id.btn_earn_center).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_login_fb_first), text(login.findViewById(R.id.message)));
        signIn(login.findViewById(R.id.btn_ok), "earn@x");
        assertFalse(login.isShowing());

        activity.findViewById(R.id.btn_earn_center).performClick();
        Dialog earn = ShadowDialog.getLatestDialog();
        assertTrue(earn.isShowing());
        assertEquals(activity.getString(R.string.msg_complete_new_user_task), text(earn.findViewById(R.id.message)));
        // Accepting the new-user task starts the words page for result with request code 1004, and
        // the gift is then credited on the server.
        earn.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WordsWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(1004, page.requestCode);
        // Waits for the gift flag to drop, then checks the server balance of 500 and the success
        // toast.
        TestSupport.waitFor(() -> !AccountManager.getInstance().getUser().isNewUserGiftAvailable());
        assertEquals(500, server.users.get(AccountManager.getInstance().getAccountId()).coins);
        assertEquals(activity.getString(R.string.msg_new_user_gift_success), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_earn_center).performClick();
        // Once the gift is used, the button skips the dialog and opens the words page directly.
        assertSame(earn, ShadowDialog.getLatestDialog());
        assertEquals(WordsWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void resultsRefreshTheAccountOrShowTheWordsError() {
        MainActivity activity = launch(null);
        AccountManager.getInstance().addListener(counter);
        signIn(activity.findViewById(R.id.btn_login), "results@x");
        // Sign-in causes at least one refresh. The 300 idle lets any further startup refreshes
        // settle, so the loop starts from a steady count.
        TestSupport.waitFor(() -> refreshes.get() >= 1);
        TestSupport.idle(300);
        User user = server.users.get(AccountManager.getInstance().getAccountId());
        for (int requestCode : new int[] {1003, 1004}) {
            // Setting quizExp to the request code makes each refresh show a distinct points value:
            // 1003, then 1004.
            user.quizExp = requestCode;
            // Read before the result is delivered, so the wait needs one refresh beyond the
            // current count.
            int refreshed = refreshes.get() + 1;
            // Result code -100 for either the quiz (1003) or the words page (1004) must trigger an
            // account refresh.
            shadowOf(activity).callOnActivityResult(requestCode, -100, null);
            TestSupport.waitFor(() -> refreshes.get() >= refreshed);
            assertEquals(String.valueOf(requestCode), text(activity.findViewById(R.id.tv_points)));
        }
        // Result code -101 for 1003 instead opens a dialog titled with the words error.
        shadowOf(activity).callOnActivityResult(1003, -101, null);
        assertEquals(activity.getString(R.string.msg_show_words_error), text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
    }
}
