/*
 * Home screen built on BaseMainActivity, showing coins, points, task goal, ad widgets and cards
 * for a signed-in or signed-out user. onCreate sets the layout, loads two persisted flags from
 * app_prefs and calls initUserView. initUserView binds the views, configures the ads and then lets
 * the base class pick the login or logout view. Clicks lead to sign-in, the words screen (request
 * 1003), the earn center, invite sharing, the level dialog or dismissing the tip card. The
 * firstEarnOpen flag decides whether the earn center first shows a one-time dialog. It is cleared
 * and persisted either when a user update shows no gift available or when the earn dialog's button
 * is pressed.
 */
package com.elvelix.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fineclouds.fineadsdk.ui.FineFloatButton;
import com.fineclouds.fineadsdk.ui.FineIcon;
import com.fineclouds.fineadsdk.ui.FineLargeCard;
import com.elvelix.R;
import com.elvelix.ad.AdIdProvider;
import com.elvelix.b.UserInfo;
import com.elvelix.progress.ImageLoader;
import com.elvelix.account.AccountManager;
import com.elvelix.util.PrefHelper;
import com.elvelix.util.ScreenUtils;
import com.elvelix.social.entities.SocialAccount;
import com.elvelix.ui.page.WordsWebViewActivity;
import com.elvelix.ui.words.WordsActivity;
import com.elvelix.widget.ElveLixAdCardLayout;

import lib.logging.core.AppLog;

import java.util.List;
import java.util.Random;

public class MainActivity extends BaseMainActivity implements View.OnClickListener {

    private View tipCard;
    private TextView earnButton;
    private View newUserGiftCard;
    private View loginButton;
    private View rewardsView;
    private ImageView avatarView;
    private TextView coinsText;
    private TextView pointsText;
    private TextView progressText;
    private TextView goalText;

    /**
     * Loaded with default true and, in this class, only ever changed from true to false, both in
     * memory and in app_prefs.
     */
    private boolean firstEarnOpen;
    /**
     * Persisted under show_tip_card. Once the close icon sets it false, the tip card stays hidden
     * on later launches too.
     */
    private boolean showTipCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUserView, since that method looks up every view with
        // findViewById.
        setContentView(R.layout.activity_main);

        firstEarnOpen = PrefHelper.getBoolean(this, "app_prefs",
                "first_open_earn_center", true);
        showTipCard = PrefHelper.getBoolean(this, "app_prefs",
                "show_tip_card", true);

        initUserView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info("onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.debug("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Request 1003 is the words screen. Result -101 shows an error dialog, -100 refetches the
        // account, and other result codes are ignored. Results for 1003 never reach the base class
        // or AccountManager. The base class handles request 1004.
        if (requestCode == 1003) {
            if (resultCode == -101) {
                showWordsErrorDialog();
            } else if (resultCode == -100) {
                fetchUserAccount();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void initUserView() {
        setSystemBarColors("statusbar_bg", "navigationbar_bg");
        // These view fields must be filled before the super.initUserView call at the end, which
        // triggers showUserLogin or showUserLogout.
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        coinsText = (TextView) findViewById(R.id.tv_coins);
        pointsText = (TextView) findViewById(R.id.tv_points);
        progressText = (TextView) findViewById(R.id.tv_finish_process);
        goalText = (TextView) findViewById(R.id.tv_finish_goal);
        rewardsView = findViewById(R.id.btn_open_rewards);
        loginButton = findViewById(R.id.btn_login);
        earnButton = (TextView) findViewById(R.id.btn_earn_center);
        newUserGiftCard = findViewById(R.id.card_new_user_gift);
        tipCard = findViewById(R.id.card_tip);

        rewardsView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        earnButton.setOnClickListener(this);
        findViewById(R.id.btn_invite_friends).setOnClickListener(this);
        findViewById(R.id.tv_level).setOnClickListener(this);
        findViewById(R.id.iv_tip_close).setOnClickListener(this);

        // Picks one ad id uniformly at random. A null or empty list leaves adId null, and null
        // is passed to the layout.
        List<String> adIds = AdIdProvider.getAdIds();
        String adId = null;
        if (adIds != null && adIds.size() > 0) {
            Random random = new Random();
            adId = adIds.get(random.nextInt(adIds.size()));
        }
        ElveLixAdCardLayout adLayout = (ElveLixAdCardLayout) findViewById(R.id.ad_card_layout);
        adLayout.setFineAdId(adId);


        FineIcon fineIcon = (FineIcon) findViewById(R.id.fineicon);
        FineLargeCard fineLargeCard = (FineLargeCard) findViewById(R.id.fine_large_card);
        FineFloatButton fineFloatButton = (FineFloatButton) findViewById(R.id.fine_float_button);
        // Primary mode selects one set of three ad ids, and other modes select another.
        // findViewById returns null when the layout lacks a view, so each widget is optional.
        if (AccountManager.getInstance().isPrimaryMode()) {
            if (fineIcon != null) {
                fineIcon.setCosId("9001");
            }
            if (fineLargeCard != null) {
                fineLargeCard.setCosId("9002");
            }
            if (fineFloatButton != null) {
                fineFloatButton.setCosId("9003");
            }
        } else {
            if (fineIcon != null) {
                fineIcon.setCosId("9011");
            }
            if (fineLargeCard != null) {
                fineLargeCard.setCosId("9012");
            }

            if (fineFloatButton != null) {
                fineFloatButton.setCosId("9013");
            }
        }

        // lift the float button above the navigation bar
        if (fineFloatButton != null && ScreenUtils.getNavigationBarHeight() > 0) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) fineFloatButton.getLayoutParams();
            // The navigation bar height is added to the current bottom margin rather than
            // replacing it.
            rl.bottomMargin += ScreenUtils.getNavigationBarHeight();
            fineFloatButton.setLayoutParams(rl);
        }

        super.initUserView();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Rewards and level both require sign-in; a signed-out user gets signIn with type 2
        // instead.
        if (id == R.id.btn_open_rewards) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                AccountManager.getInstance().signIn(this, 2);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, WordsActivity.class);
                startActivityForResult(intent, 1003);
            }
        } else if (id == R.id.btn_login) {
            AccountManager.getInstance().signIn(this, 2);
        } else if (id == R.id.btn_earn_center) {
            openEarnCenter();
        } else if (id == R.id.btn_invite_friends) {
            shareInvite();
        } else if (id == R.id.tv_level) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                AccountManager.getInstance().signIn(this, 2);
            } else {
                showLevelDialog(AccountManager.getInstance().getUser());
            }
        } else if (id == R.id.iv_tip_close) {
            // The field, the stored preference and the view are all updated, so later
            // setCardLayoutVisible calls also keep the card hidden.
            showTipCard = false;
            PrefHelper.putBoolean(this, "app_prefs", "show_tip_card", false);
            tipCard.setVisibility(View.GONE);
        }
    }

    /**
     * There are four cases. Signed out and first open shows the login dialog, and signed out
     * otherwise starts sign-in. Signed in and first open shows the earn dialog, which claims the
     * gift, and signed in otherwise opens the events page directly.
     */
    public void openEarnCenter() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            if (firstEarnOpen) {
                showLoginDialog();
            } else {
                AccountManager.getInstance().signIn(this, 2);
            }
        } else {
            if (firstEarnOpen) {
                showEarnDialog();
            } else {
                WordsWebViewActivity.start(this, "https://www.app.example/events", null);
            }
        }
    }

    /**
     * Reuses the simple message layout and sets only its title. The OK button just dismisses the
     * dialog.
     */
    void showWordsErrorDialog() {
        final Dialog dialog = new Dialog(this, R.style.customChoiceDialog);
        dialog.setContentView(R.layout.dialog_simple_msg);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.msg_show_words_error);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }


    @Override
    public void showUserLogin(UserInfo baseUser) {
        loginButton.setVisibility(View.GONE);
        rewardsView.setVisibility(View.VISIBLE);

        AppLog.info("showUserLogin, user:" + baseUser);
        // 2131558400 is the placeholder image resource
        ImageLoader.load(this, avatarView, baseUser.getAvatarUrl(), null, 2131558400);
        coinsText.setText(String.valueOf(baseUser.getCoins()));
        pointsText.setText(String.valueOf(baseUser.getPoints()));
        // A positive progress is shown as is, with the goal set to progress / 1000 by integer
        // division. For example, 2500 shows 2500 with goal 2, and 999 gives goal 0. Otherwise the
        // goal shows 50 and the progress text keeps its previous value.
        if (baseUser.getTaskProgress() > 0) {
            progressText.setText(String.valueOf(baseUser.getTaskProgress()));
            goalText.setText(getString(R.string.msg_earn_task_goal, baseUser.getTaskProgress() / 1000));
        } else {
            goalText.setText(getString(R.string.msg_earn_task_goal, 50));
        }
        setCardLayoutVisible(baseUser.isMotivateUser(), baseUser.isNewUserGiftAvailable());
    }

    @Override
    public void showUserLogout(UserInfo baseUser) {
        loginButton.setVisibility(View.VISIBLE);
        rewardsView.setVisibility(View.GONE);
        // Only the goal is reset to 50; the coin, point and progress texts keep their values.
        goalText.setText(getString(R.string.msg_earn_task_goal, 50));
        // A null user gives motivate false, and then the gift card is hidden whatever the gift flag
        // says.
        setCardLayoutVisible(baseUser != null && baseUser.isMotivateUser(), baseUser != null && baseUser.isNewUserGiftAvailable());
    }

    /**
     * newUserGift only matters for motivated users. Only the non-motivated branch shows the tip
     * card, and only while showTipCard is set.
     */
    void setCardLayoutVisible(boolean motivate, boolean newUserGift) {
        AppLog.info("setCardLayoutVisible, isMotivateUser:" + motivate + ", isNewUserGiftAvailable:" +
                newUserGift + ", firstEarnOpen:" + firstEarnOpen + ", showTipCard:" + showTipCard);
        if (motivate) {
            tipCard.setVisibility(View.GONE);
            newUserGiftCard.setVisibility(View.VISIBLE);
            // For a motivated user the gift card is shown even when newUserGift is false; the flag
            // only picks the earn button label. The non-motivated branch leaves the label
            // unchanged.
            if (firstEarnOpen && newUserGift) {
                earnButton.setText(R.string.btn_earn_center_start);
            } else {
                earnButton.setText(R.string.act_earn_center);
            }
        } else {
            newUserGiftCard.setVisibility(View.GONE);
            tipCard.setVisibility(showTipCard ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onUpdateUserInfo(UserInfo user) {
        // Cleared before super.onUpdateUserInfo so that the showUserLogin it triggers sees the new
        // flag when choosing the earn button label. A null user would throw here.
        if (firstEarnOpen && !user.isNewUserGiftAvailable()) {
            firstEarnOpen = false;
            PrefHelper.putBoolean(this, "app_prefs", "first_open_earn_center",
                    false);
        }
        AppLog.info("onUpdateUserInfo, firstEarnOpen:" + firstEarnOpen);
        super.onUpdateUserInfo(user);
    }

    private void showEarnDialog() {
        final Dialog dialog = new Dialog(this, R.style.customChoiceDialog);
        dialog.setContentView(R.layout.dialog_simple_msg);

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_earn_l);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.title_earn_coins);

        TextView tv = (TextView) dialog.findViewById(R.id.message);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.msg_complete_new_user_task);
        TextView confirm = (TextView) dialog.findViewById(R.id.btn_ok);
        confirm.setText(R.string.act_do_now);
        // The flag is cleared and persisted before the gift claim. A failed claim is only logged,
        // so later opens still go straight to the events page.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            PrefHelper.putBoolean(MainActivity.this, "app_prefs",
                    "first_open_earn_center", false);
            firstEarnOpen = false;
            earnButton.setText(R.string.act_earn_center);
            WordsWebViewActivity.start(MainActivity.this, "https://www.app.example/events", null);
            claimNewUserGift();
            dialog.dismiss();
        });

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void showLevelDialog(UserInfo user) {
        String levelDesc = user.getLevelDesc();
        int level = user.getLevel();
        // A null or empty description shows no dialog.
        if (TextUtils.isEmpty(levelDesc)) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.customChoiceDialog);
        dialog.setContentView(R.layout.dialog_simple_msg);

        TextView tv = (TextView) dialog.findViewById(R.id.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.sts_size_normal));
        tv.setGravity(Gravity.LEFT);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // bold the "Level N" part of the description
        SpannableString content = new SpannableString(levelDesc);
        // Bolds only the first match. For example, level 3 with the description "You are Level 3
        // now" gives start 8 and a span from 8 to 15. Level 1 would also match the start of "Level
        // 12".
        String levelStr = "Level " + level;
        if (levelDesc.contains(levelStr)) {
            int start = levelDesc.indexOf(levelStr);
            content.setSpan(new StyleSpan(Typeface.BOLD), start, start + levelStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(content);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * A SocialAccount is used as a share payload: avatarUrl carries a link and email carries the
     * invite text. Primary mode also puts a resource string in nickname and an image file name in
     * accessToken. The result goes to AccountManager.share with type 4.
     */
    private void shareInvite() {
        final SocialAccount socialAccount = new SocialAccount();
        socialAccount.setAvatarUrl("https://www.app.example/gp/ElveLix/HomeInvite");
        if (!AccountManager.getInstance().isPrimaryMode()) {
            socialAccount.setEmail(getString(R.string.msg_share_invites2));
        } else {
            socialAccount.setEmail(getString(R.string.msg_share_invites));
            socialAccount.setNickname("android.resource://2131623936");
            socialAccount.setAccessToken("share_invite.jpg");
        }
        AccountManager.getInstance().share(MainActivity.this, 4, socialAccount);
    }
}
