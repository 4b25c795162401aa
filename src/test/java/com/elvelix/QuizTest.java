/*
 * Robolectric tests of the word quiz as reached from the home screen. Each test signs a user in,
 * edits that user's server record, builds WordsActivity from the intent the rewards button
 * started, and then drives and reads the current pager page. The helpers share the home and quiz
 * controllers and the started intent as fields: openQuiz needs signIn first, and the page,
 * question and text helpers need openQuiz. The right choice is recognised because its id is ten
 * times the question id, and close() destroys the quiz before the home screen.
 */
package com.elvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelix.account.AccountManager;
import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.ui.base.MainActivity;
import com.elvelix.ui.words.WordsActivity;
import com.elvelix.ui.words.WordsPagerAdapter;
import com.elvelix.ui.words.WordsQuestionFragment;
import com.elvelix.ui.words.WordsResultFragment;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.User;
import signin.SignInService;

/** The word quiz, opened from the home screen's rewards button against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Tests change fields of the user in server.users directly, so the app's next request sees the
     * new counts, level or day.
     */
    private final AppServer server = TestSupport.server();
    private ActivityController<MainActivity> home;
    private ActivityController<WordsActivity> quiz;
    private ShadowActivity.IntentForResult started;

    /** Signs in a new user on today's quiz day; tests set up the user before openQuiz. */
    private User signIn(String email) {
        // Sets the account that the login button below will obtain.
        SignInService.configure("Quiz", email);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        User user = server.users.get(AccountManager.getInstance().getAccountId());
        // LocalDate.toString gives the ISO year-month-day form stored in quizDay.
        user.quizDay = LocalDate.now().toString();
        return user;
    }

    private WordsActivity openQuiz(boolean question) {
        home.get().findViewById(R.id.btn_open_rewards).performClick();
        // The rewards button must start the quiz for result with request code 1003. The intent is
        // kept so backDuringAQuestionAsksToQuit can hand a result back to the home screen.
        started = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        // Robolectric only records the started intent, so the quiz controller is built from it
        // here.
        quiz = Robolectric.buildActivity(WordsActivity.class, started.intent).setup();
        if (question) {
            // Tests that expect an error or the result page pass false and wait for their own
            // condition.
            TestSupport.waitFor(() -> page() instanceof WordsQuestionFragment);
        }
        return quiz.get();
    }

    private WordsPagerAdapter pager() {
        return (WordsPagerAdapter) ((ViewPager) quiz.get().findViewById(R.id.view_pager)).getAdapter();
    }

    private Object page() {
        // Read again and again inside waitFor conditions, so it has to reflect whichever page the
        // adapter currently shows.
        return pager().getCurrentFragment();
    }

    private WordsQuestionFragment question() {
        return (WordsQuestionFragment) page();
    }

    private static String text(View root, int id) {
        // Trimmed, so surrounding spaces in labels do not affect the comparisons.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** A text of the current page, or with -id of the quiz screen. */
    private String text(int id) {
        // Resource ids are positive, so the sign alone can carry the choice between window and
        // page.
        return id < 0 ? text(quiz.get().getWindow().getDecorView(), -id) : text(((Fragment) page()).getView(), id);
    }

    /** The current question's right choice, or a wrong one. */
    private View choice(boolean right) {
        ViewGroup choices = question().getView().findViewById(R.id.choice_viewpager);
        for (int i = 0; ; i++) {
            View view = choices.getChildAt(i);
            // With question id 3, the child whose tag has id 30 is the right choice and any other
            // child counts as wrong. The loop ends only at a match.
            if ((((WordsItem.WordsChoice) view.getTag()).getId() == question().getQuestionId() * 10) == right) {
                return view;
            }
        }
    }

    private static int icon(View choice) {
        // Reads back which drawable resource the icon was created from, for comparison with
        // words_ic_correct or words_ic_wrong.
        return shadowOf(((ImageView) choice.findViewById(R.id.choice_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the right or a wrong choice and waits for the server's result on the page. */
    private void answer(boolean right) {
        choice(right).performClick();
        // Whichever choice was tapped, the right choice gets its icon once the server's verdict
        // arrives, so the wait watches that icon.
        TestSupport.waitFor(() -> ((ImageView) choice(true).findViewById(R.id.choice_icon)).getDrawable() != null);
    }

    private void next(String current) {
        // Waits until the pager has moved to a question page whose counter reads current, for
        // example "2" after the first answer.
        TestSupport.waitFor(() -> page() instanceof WordsQuestionFragment && text(R.id.cur_view).equals(current));
    }

    @After
    public void close() {
        // Destroys the quiz first, then home, the reverse of creation; either can still be null if
        // a test failed before creating it.
        for (ActivityController<?> screen : new ActivityController<?>[] {quiz, home}) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void opensWithCoinsCountersQuestionAndCountdown() {
        signIn("open@quiz");
        openQuiz(true);
        // A new user starts at 0 coins on the quiz screen, on question 1 of 10.
        assertEquals("0", text(-R.id.coin_view));
        assertEquals("1", text(R.id.cur_view));
        assertEquals("10", text(R.id.count_view));
        assertEquals("c_t: a small pet that says meow", text(R.id.question_view));
        assertEquals(4, ((ViewGroup) question().getView().findViewById(R.id.choice_viewpager)).getChildCount());
        View letter = choice(true).findViewById(R.id.choice_name);
        assertEquals(R.drawable.words_symbol_a, shadowOf(letter.getBackground()).getCreatedFromResId());
        assertEquals("10", text(R.id.countdown_view));
        // Moving the main looper on one second must tick the countdown from 10 to 9, while the
        // next preloaded page shows no countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9", text(R.id.countdown_view));
        assertEquals("", text(pager().getItem(1).getView(), R.id.countdown_view));
        // The coin counter opens an events page, with its URL passed in the url extra.
        quiz.get().findViewById(R.id.coin_view).performClick();
        assertEquals("https://www.wordgame.example/events",
                shadowOf(quiz.get()).getNextStartedActivityForResult().intent.getStringExtra("url"));
        // After recreation the fragment manager must hold exactly one fragment.
        quiz.recreate();
        assertEquals(1, quiz.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void choiceIsMarkedPaidAndFollowedByTheNextQuestion() {
        signIn("answer@quiz");
        openQuiz(true);
        answer(true);
        assertEquals(R.drawable.words_ic_correct, icon(choice(true)));
        // A right answer pays 5 coins. The wrong answer that follows leaves the total at 5 and
        // marks both the right choice and the tapped wrong one.
        assertEquals("5", text(-R.id.coin_view));
        next("2");
        answer(false);
        assertEquals(R.drawable.words_ic_correct, icon(choice(true)));
        assertEquals(R.drawable.words_ic_wrong, icon(choice(false)));
        assertEquals("5", text(-R.id.coin_view));
    }

    @Test
    public void timeoutIsSentAndTheQuizMovesOn() {
        User user = signIn("timeout@quiz");
        openQuiz(true);
        int first = question().getQuestionId();
        // Eleven seconds run past the ten-second countdown, so the question times out; the server
        // counts it as answered but not as correct.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestSupport.waitFor(() -> question().getQuestionId() != first && user.todayWordCount == 1);
        assertEquals(0, user.todayWordCorrectCount);
    }

    @Test
    public void lastAnswerOfTheDayShowsTheResultPage() {
        User user = signIn("last@quiz");
        // Nine answered with four right puts the user on question 10, the day's last.
        user.todayWordCount = 9;
        user.todayWordCorrectCount = 4;
        openQuiz(true);
        assertEquals("10", text(R.id.cur_view));
        answer(true);
        TestSupport.waitFor(() -> page() instanceof WordsResultFragment);
        // The right final answer makes 5 correct and 5 wrong out of 10, and the result page
        // reports 5 coins.
        assertEquals("5", text(R.id.correct_view));
        assertEquals("5", text(R.id.wrong_view));
        assertEquals("5", text(R.id.coins_view));
        ((Fragment) page()).getView().findViewById(R.id.exitQuiz).performClick();
        assertTrue(quiz.get().isFinishing());
        // Leaving the result page finishes the quiz with result code -100, the code the home
        // screen answers with a refresh.
        assertEquals(-100, shadowOf(quiz.get()).getResultCode());
    }

    @Test
    public void levelUpDialogThenQuestionsOfTheNewLevel() {
        // Starting from quizExp 2, one right answer brings the level-up dialog for level 2.
        signIn("level@quiz").quizExp = 2;
        openQuiz(true);
        answer(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(quiz.get().getString(R.string.quiz_levelup_msg, 2), text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // Question ids carry the level in their hundreds, so 201 belongs to level 2. The preloaded
        // next page must switch to level 2 before the dialog is dismissed.
        TestSupport.waitFor(() -> ((WordsQuestionFragment) pager().getItem(1)).getQuestionId() / 100 == 2);
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle(100);
        assertEquals(2, question().getQuestionId() / 100);
    }

    @Test
    public void backDuringAQuestionAsksToQuit() {
        signIn("back@quiz");
        WordsActivity activity = openQuiz(true);
        answer(true);
        activity.onBackPressed();
        // A pause and a 3200 idle between back and the dialog check that the quiz holds while
        // away. The positive button then carries on to question 2.
        quiz.pause();
        TestSupport.idle(3200);
        quiz.resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        next("2");
        int second = question().getQuestionId();
        // A pause and resume alone must not skip the current question.
        quiz.pause().resume();
        TestSupport.idle(100);
        assertEquals(second, question().getQuestionId());
        activity.onBackPressed();
        // The negative button quits with -100. Handing that result to the home screen must refresh
        // its points to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(-100, shadowOf(activity).getResultCode());
        shadowOf(home.get()).receiveResult(started.intent, -100, null);
        TestSupport.waitFor(() -> text(home.get().getWindow().getDecorView(), R.id.tv_points).equals("1"));
    }

    @Test
    public void quotaUsedGoesStraightToTheResultPage() {
        User user = signIn("used@quiz");
        // Ten answered uses up the day's quota, so the quiz opens on the result page with 4
        // correct and 6 wrong.
        user.todayWordCount = 10;
        user.todayWordCorrectCount = 4;
        openQuiz(false);
        TestSupport.waitFor(() -> page() instanceof WordsResultFragment && !text(R.id.wrong_view).isEmpty());
        // Two more seconds of idling check that the result page stays rather than moving on to a
        // question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page() instanceof WordsResultFragment);
        assertEquals("4", text(R.id.correct_view));
        assertEquals("6", text(R.id.wrong_view));
    }

    @Test
    public void noNetworkFailedLoadAndEmptyBatch() {
        User user = signIn("fail@quiz");
        // Without a user record the load fails, and the status view offers a retry.
        server.users.remove(user.id);
        WordsActivity activity = openQuiz(false);
        View status = activity.findViewById(R.id.status_view);
        TestSupport.waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_net_retry), text(-R.id.status_view));
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the retry is refused with a toast; the saved NetworkInfo is then
        // restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        status.performClick();
        assertEquals(activity.getString(R.string.error_network_off), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        server.users.put(user.id, user);
        // Level 99 yields no questions, so the retry shows the no-questions message; level 1 then
        // loads a question page.
        user.quizLevel = 99;
        status.performClick();
        TestSupport.waitFor(() -> text(-R.id.status_view).startsWith("No found Suitable questions"));
        user.quizLevel = 1;
        status.performClick();
        TestSupport.waitFor(() -> page() instanceof WordsQuestionFragment);
    }
}
