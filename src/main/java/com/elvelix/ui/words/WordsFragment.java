/*
 * Runs the daily word quiz: a pager of question pages driven by a presenter and by EventBus
 * messages. A question page posts a choice (type 20); this class submits it, updates the counts
 * and coins from the result, and after a delay posts a type 22 message that it handles itself to
 * turn the page. The counters maxCount, answeredCount, correctCount and wrongCount come first from
 * the status load and are then updated from each result; when they meet, a sticky type 21 result
 * is posted for the result page. The paused, backPressed and autoPagePaused flags hold back page
 * turns while the screen is hidden or the quit dialog is open.
 */
package com.elvelix.ui.words;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lib.logging.core.AppLog;

import com.elvelix.R;
import com.elvelix.account.AccountManager;
import com.elvelix.base.BaseFragment;
import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.data.network.entity.WordsResult;
import com.elvelix.data.network.entity.WordsStatus;
import com.elvelix.event.EventMessage;
import com.elvelix.ui.page.WordsWebViewActivity;
import com.elvelix.util.DeviceInfoUtils;
import com.elvelix.util.PrefHelper;
import com.elvelix.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WordsFragment extends BaseFragment implements WordsView
{

    private ProgressBar progressBar;
    private NoScrollViewPager viewPager;
    private TextView statusView;
    private TextView coinView;

    /**
     * The daily limit of answered questions, taken from the status and then from the first
     * question of each batch.
     */
    int maxCount = 0;
    int answeredCount = 0;
    int coins = 0;
    /**
     * Coins at creation; if the count differs when the user leaves, handleBackPress sets result
     * code -100.
     */
    int initialCoins = 0;
    int correctCount = 0;
    int wrongCount = 0;
    boolean paused = false;
    boolean backPressed = false;
    /**
     * Set when a page turn was due while paused; onResume then sends it unless the quit dialog is
     * open.
     */
    boolean autoPagePaused = false;
    /**
     * Passed to the pager adapter with each batch; cleared after a batch and set again on level
     * up.
     */
    boolean firstLoad = true;
    private WordsPresenter presenter;
    private WordsPagerAdapter pagerAdapter;

    /**
     * Stays -1 without a user; a question page keeps its own total when it gets a negative limit.
     */
    int questionLimit = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        coins = AccountManager.getInstance().getUser().getCoins();
        initialCoins = coins;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_words, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppLog.info("onPause");
        paused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppLog.info("onResume");
        paused = false;
        // A page turn held back while paused is sent now, but not while the quit dialog is up,
        // because the dialog's continue button sends its own.
        if (autoPagePaused && ! backPressed)
        {
            autoPagePaused = false;
            requestNextQuestion("pauseAutoPage");
        }
    }

    private void initViews(View view)
    {

        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new WordsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        progressBar = view.findViewById(R.id.progressbar);
        statusView = view.findViewById(R.id.status_view);
        // Tapping the status text after an error or an empty batch loads questions again.
        statusView.setOnClickListener(v -> {
            if (presenter == null)
            {
                presenter = new WordsPresenterImpl(this, ApiProvider.getInstance());
            }
            presenter.loadQuestions();
        });

        coinView = view.findViewById(R.id.coin_view);
        coinView.setText(String.valueOf(coins) + " ");
        view.findViewById(R.id.title_back).setOnClickListener(v -> handleBackPress());
        coinView.setOnClickListener(v -> {
            if (AccountManager.getInstance().isLoggedIn())
            {
                WordsWebViewActivity.start(getContext(), "https://www.wordgame.example/events", null);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                refreshQuestionIndex();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        if (AccountManager.getInstance().getUser() != null)
        {
            questionLimit = AccountManager.getInstance().getUser().getQuestionLimit();
        }
        if (presenter == null)
        {
            presenter = new WordsPresenterImpl(this, ApiProvider.getInstance());
        }
        // Status and questions load together; onStatusLoaded and onQuestionsLoaded each set
        // maxCount, so whichever runs last decides it.
        presenter.loadStatus();
        presenter.loadQuestions();
    }

    private void refreshQuestionIndex()
    {
        // Shows the next question number, answeredCount + 1, and the daily limit on the visible
        // question page; any other kind of page is left alone.
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof WordsQuestionFragment)
        {
            ((WordsQuestionFragment) fragment).updateCounters(questionLimit, answeredCount + 1);
        }
    }

    public boolean handleBackPress()
    {
        if (coins != initialCoins)
        {
            getActivity().setResult(-100);
        }
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof WordsQuestionFragment)
        {
            // Cancelling the timer also marks the page answered, so a countdown cannot post a
            // timeout while the dialog is open; backPressed holds back the delayed page turn from
            // onQuestionResult.
            backPressed = true;
            ((WordsQuestionFragment) fragment).cancelTimer();
            showConfirmDialog(getActivity(), getString(R.string.words_quit_confirm), dialog -> {
                backPressed = false;
                // Continuing advances now, so an advance deferred while the dialog was open is dropped.
                autoPagePaused = false;
                dialog.dismiss();
                requestNextQuestion("back pressed");
            }, dialog -> {
                getActivity().finish();
            }).show();
            // false tells the caller that a dialog was shown instead of finishing; true follows an
            // immediate finish.
            return false;
        }
        getActivity().finish();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventMessage event)
    {
        if (event == null)
            return;
        // 20: a choice was posted for a question
        if (event.getType() == 20)
        {
            WordsItem.WordsChoice choice = (WordsItem.WordsChoice) event.data;
            AppLog.info("MSG_POST_QUIZ_CHOICE, " + choice);
            // Acts only while hosted by the quiz activity, and creates the presenter if it is
            // still missing.
            if (getActivity() instanceof WordsActivity)
            {
                if (presenter == null)
                {
                    presenter = new WordsPresenterImpl(this, ApiProvider.getInstance());
                }
                presenter.submitChoice(choice.getQuestionId(), choice.getId());
                // -100 marks a choice sent because the countdown ran out
                if (choice.getId() == -100)
                {
                    // answeredCount > maxCount - 1 means the limit is reached, so the result
                    // counts the timed-out question as one more wrong answer: with 50 of 50
                    // answered and 12 wrong, 13 wrong are posted.
                    if (answeredCount > (maxCount - 1))
                    {
                        AppLog.warn("----timeout to result page!");
                        postQuizResult(new QuizResult(correctCount, wrongCount + 1, coins));
                    }
                    // The page turns at once, or the turn is deferred to onResume while the screen
                    // is paused.
                    if (paused)
                    {
                        autoPagePaused = true;
                        AppLog.info("QUIZ_CHOICE_TIMEOUT ----pauseAutoPage ");
                    }
                    else
                    {
                        requestNextQuestion("TimeOut:" + choice.getQuestionId());
                    }
                }
            }
        }
        // 22: move on to the next question
        else if (event.getType() == 22)
        {
            AppLog.info("MSG_QUIZ_NEXT_QUESTION, reason:  " + event.getMessage());
            AppLog.warn("MSG_QUIZ_NEXT_QUESTION, page size:" + pagerAdapter.getCount() + " current:" + viewPager.getCurrentItem());
            AppLog.warn("MSG_QUIZ_NEXT_QUESTION, maxCount:" + maxCount + ", choiceCount:" + answeredCount);
            // Preloads the next batch when exactly four pages remain after the current one and
            // more than four questions are left today, e.g. 10 pages, current 5 (10 - 5 - 1 = 4),
            // and 30 of 50 answered (20 left).
            if ((pagerAdapter.getCount() - viewPager.getCurrentItem() - 1) == 4 && ((maxCount - answeredCount) > 4))
            {
                presenter.loadQuestions();
            }
            // Once the limit is reached, the coin count is hidden and the pager jumps to its last
            // page; otherwise it moves one page on.
            if (maxCount == answeredCount && maxCount > 1)
            {
                coinView.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            }
            else
            {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
        // 23: the result page asks for the current result
        else if (event.getType() == 23)
        {
            AppLog.info("MSG_UPDATE_QUIZ_RESULT");
            postQuizResult(new QuizResult(correctCount, wrongCount, coins));
        }
    }

    /**
     * Posts a type 22 message carrying the reason for logging; handleEvent receives it on the main
     * thread and turns the page.
     */
    void requestNextQuestion(String reason)
    {
        EventMessage event = new EventMessage("");
        event.setType(22);
        event.setMessage(reason);
        EventBus.getDefault().post(event);
    }

    private void postQuizResult(QuizResult quizResult)
    {
        EventMessage event = new EventMessage("");
        event.setType(21);
        event.data = quizResult;
        // Sticky, so a result page that registers later still receives the last result.
        EventBus.getDefault().postSticky(event);
        AppLog.info("postWordsResult, " + quizResult);
    }

    @Override
    public boolean isNetworkAvailable()
    {
        return DeviceInfoUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onStatusLoaded(WordsStatus status)
    {
        // A missing status or daily limit leaves the counters unchanged.
        if (status == null || status.getWordDayMax() == null)
        {
            AppLog.info("putUserWordsStatus, empty result! " + status);
            return;
        }
        maxCount = status.getWordDayMax();
        correctCount = status.getTodayWordCorrectCount();
        answeredCount = status.getTodayWordCount();
        // Wrong answers are derived, e.g. 12 answered today with 9 correct gives 3 wrong.
        wrongCount = answeredCount - correctCount;
        refreshQuestionIndex();
        // A limit already reached when the status arrives ends the quiz at once.
        if (answeredCount >= maxCount && getActivity() != null)
        {
            onQuizFinished();
        }
        // Stores the total days value under quiz_day in the app_prefs preferences.
        PrefHelper.putInt(getContext(), "app_prefs", "quiz_day", status.getTotalWordDay().intValue());
    }

    @Override
    public void onQuizFinished()
    {
        if (getActivity() == null || pagerAdapter == null)
        {
            return;
        }
        statusView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // With only one page, a question with no choices is appended before the result is posted
        // and a page turn is requested.
        if (pagerAdapter.getCount() == 1)
        {
            List<WordsItem> questions = new ArrayList<>();
            WordsItem wordsItem = new WordsItem();
            wordsItem.setChoices(new ArrayList<>());
            questions.add(wordsItem);
            pagerAdapter.addQuestions(questions, answeredCount, questionLimit, firstLoad);
        }
        postQuizResult(new QuizResult(correctCount, wrongCount, coins));
        requestNextQuestion("QuizFinish");
    }

    @Override
    public void showNetworkError()
    {
        if (getContext() != null)
        {
            Toast.makeText(getContext(), R.string.error_network_off, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onQuestionsLoaded(List<WordsItem> questions)
    {
        if (getActivity() == null || viewPager == null)
        {
            AppLog.debug("putQuizQuestions bad status !");
            return;
        }
        // An empty or null batch shows the retry text; tapping it calls loadQuestions again.
        if (questions == null || questions.isEmpty())
        {
            statusView.setText("No found Suitable questions for you, tip to try again.");
            statusView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // A batch that arrives after the limit is reached is dropped and the pager is left as it
        // is.
        if (answeredCount == maxCount && maxCount > 1)
        {
            AppLog.debug("putWordsQuestions ignore. finish quiz");
            return;
        }
        AppLog.debug("putWordsQuestions:" + questions.size());
        coinView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        if (questions != null && questions.size() > 0)
        {
            // The daily limit carried by the first question replaces the one from the status.
            maxCount = questions.get(0).getWordsDayMax();
        }
        else
        {
            maxCount = 50;
        }
        // answeredCount and questionLimit go to the adapter with the new pages; firstLoad is true
        // only for the first batch and for the one after a level up.
        pagerAdapter.addQuestions(questions, answeredCount, questionLimit, firstLoad);
        firstLoad = false;
    }

    @Override
    public void onQuestionResult(WordsResult result)
    {
        if (result.isCorrect())
        {
            correctCount++;
        }
        else
        {
            wrongCount++;
        }
        // The server's count of today's answers replaces the local one instead of adding one to
        // it.
        answeredCount = result.getTodayWordCount();
        coins += result.getRewardCoin();
        coinView.setText(String.valueOf(coins) + " ");
        // Placeholder kept when the current page is not a question page, so no delayed page turn
        // is scheduled in that case.
        int currentQuestionId = -1000;
        Fragment fragment = pagerAdapter.getCurrentFragment();
        AppLog.debug("putWordsItemResult, result:" + result + ", fragment: " + fragment);
        if (fragment != null && fragment instanceof WordsQuestionFragment)
        {
            WordsQuestionFragment questionFragment = (WordsQuestionFragment) fragment;
            questionFragment.markAnswer(result.getAnswerId());
            currentQuestionId = questionFragment.getQuestionId();
        }
        // On level up, the page turns only when the level-up dialog is dismissed; questions
        // reload, and firstLoad marks the new batch as a first load.
        if (result.isLevelUp())
        {
            presenter.loadQuestions();
            firstLoad = true;
            showLevelUpDialog(result);
        }
        else if (currentQuestionId == result.getQuestionId())
        {
            // A result for the page on screen turns the page after 3 seconds; a result for a page
            // already left is only logged.
            Observable.just("").delay(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // If the delay ends while paused, the turn is deferred to onResume; with
                        // the quit dialog open it is dropped, because the dialog's continue button
                        // sends its own.
                        if (paused)
                        {
                            autoPagePaused = true;
                            AppLog.info("putWordsItemResult ----pauseAutoPage ");
                        }
                        else if (backPressed)
                        {
                            AppLog.info("putWordsItemResult" + " ---backPress--pauseAutoPage ");
                        }
                        else
                        {
                            requestNextQuestion("Result:" + result.getQuestionId());
                        }
                    });
        }
        else
        {
            AppLog.info("putWordsItemResult not same id , " + currentQuestionId + "--- result:" + result.getQuestionId());
        }
        // Reaching the limit posts the final counts for the result page.
        if (answeredCount == maxCount)
        {
            postQuizResult(new QuizResult(correctCount, wrongCount, coins));
        }
    }

    /**
     * Builds and shows a confirm dialog; each button only calls its callback with the dialog, so
     * callbacks must dismiss it themselves, and a null callback makes that button do nothing.
     */
    public static Dialog showConfirmDialog(Context context, String message, final Action1<DialogInterface> onPositive, final Action1<DialogInterface> onNegative)
    {
        Dialog dialog = new Dialog(context, R.style.AppDialog);
        dialog.setContentView(R.layout.dialog_words_confirm);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_tips)).setText(message);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(v -> {
            if (onPositive != null)
            {
                onPositive.call(dialog);
            }
        });
        dialog.findViewById(R.id.btn_negative).setOnClickListener(v -> {
            if (onNegative != null)
            {
                onNegative.call(dialog);
            }
        });
        return dialog;
    }

    private void setAdId(String adTag)
    {
    }

    public static WordsFragment newInstance(int enterMode, String adIds)
    {
        WordsFragment fragment = new WordsFragment();
        fragment.setAdId(adIds);
        return fragment;
    }

    void showLevelUpDialog(WordsResult result)
    {
        Dialog dialog = new Dialog(getContext(), R.style.AppDialog);
        dialog.setContentView(R.layout.dialog_levelup_new);
        TextView msgView = dialog.findViewById(R.id.dialog_message);
        // The level is formatted into the message, and the server's level-up rule is shown as the
        // tips text.
        msgView.setText(getString(R.string.quiz_levelup_msg, result.getQuizLevel()));
        TextView tipsView = dialog.findViewById(R.id.dialog_tips);
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(result.getLevelUpRule());
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
        // The dismiss listener is set after show but still fires when the OK button dismisses,
        // posting a type 22 message with no reason to turn the page.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                EventMessage event = new EventMessage("");
                event.setType(22);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void showLoadError()
    {
        // Shows the retry text in place of the pager; tapping it reloads questions.
        statusView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusView.setText(R.string.error_net_retry);
    }
}
