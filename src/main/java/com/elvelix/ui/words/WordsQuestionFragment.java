/*
 * Shows one quiz question with its choices, a countdown and the quiz counters. When the page
 * becomes visible to the user a countdown starts. Whichever comes first, a tapped choice or an
 * expired countdown, sets answered and posts a type 20 EventBus message carrying the choice, with
 * id -100 on timeout. The quiz page later calls markAnswer to reveal the correct choice,
 * updateCounters to refresh the numbers, and cancelTimer to stop the countdown.
 */
package com.elvelix.ui.words;

import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import lib.logging.core.AppLog;

import com.elvelix.R;
import com.elvelix.base.BaseContentFragment;
import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.event.EventMessage;
import com.elvelix.widget.ElveLixAdCardLayout;

import org.greenrobot.eventbus.EventBus;

public class WordsQuestionFragment extends BaseContentFragment
{
    private WordsChoiceAdapter choiceAdapter;
    private TextView limitView;
    private TextView positionView;
    private TextView countdownView;
    private TextView questionView;
    private ViewPager choicePager;
    private WordsItem question;
    private int totalCount;
    private int currentCount;
    private String adId;
    /**
     * Shared by the tap handler, the countdown finish and cancelTimer, so the page posts at most
     * one choice.
     */
    private boolean answered = false;

    private void sendTimeoutResult()
    {
        AppLog.debug("sendTimeoutResult, id:" + question.getId());
        WordsItem.WordsChoice choice = new WordsItem.WordsChoice();
        // -100 marks a choice sent because the countdown ran out
        choice.setId(-100);
        choice.setQuestionId(question.getId());
        EventMessage event = new EventMessage("");
        event.setType(20);
        event.setData(choice);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void initViews()
    {
        countdownView = rootView.findViewById(R.id.countdown_view);
        questionView = rootView.findViewById(R.id.question_view);
        choicePager = rootView.findViewById(R.id.choice_viewpager);
        limitView = rootView.findViewById(R.id.count_view);
        positionView = rootView.findViewById(R.id.cur_view);
        choiceAdapter = new WordsChoiceAdapter();
        choicePager.setAdapter(choiceAdapter);
        ElveLixAdCardLayout adLayout = rootView.findViewById(R.id.discoun_layout);
        adLayout.setFineAdId(adId);
        // The counters given to newInstance are shown first; updateCounters may overwrite them
        // later.
        positionView.setText(String.valueOf(currentCount));
        limitView.setText(String.valueOf(totalCount));

        if (question != null)
        {
            questionView.setText(question.getQuestion());
            choiceAdapter.setQuestion(question);
        }

        choiceAdapter.setListener((view, choiceItem) -> {
            AppLog.debug("onQuizChoiceClick:" + choiceItem.getId() + ", mQuestionItem:" + question.getId());
            // A tap after a timeout or a cancelled timer is ignored here, though the choice
            // adapter has already marked that choice as chosen.
            if (answered)
            {
                return;
            }
            answered = true;
            // The question id is stamped on the choice so the quiz page can submit it.
            choiceItem.setQuestionId(question.getId());
            EventMessage event = new EventMessage("");
            event.setType(20);
            event.setData(choiceItem);
            EventBus.getDefault().post(event);
        });
    }

    public int getQuestionId()
    {
        return question.getId();
    }

    CountDownTimer countDownTimer;

    public void cancelTimer()
    {
        // Only an active timer is cancelled; cancelling also sets answered, so later taps on this
        // page post nothing.
        if (countDownTimer != null)
        {
            answered = true;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppLog.warn("onDestroy");
        cancelTimer();
    }

    private void startCountdown(int timeout)
    {
        // A running timer is kept, so the page becoming visible again does not restart the
        // countdown.
        if (countDownTimer != null)
        {
            return;
        }
        countDownTimer = new CountDownTimer(timeout, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // The cast applies before the division, giving whole seconds left, e.g. 7420 ms
                // shows 7.
                countdownView.setText(String.valueOf((int) millisUntilFinished / 1000));
            }

            @Override
            public void onFinish()
            {
                countdownView.setText(String.valueOf(0));
                // A countdown that ends without an answer posts the timeout choice once.
                if (!answered)
                {
                    answered = true;
                    sendTimeoutResult();
                }
            }
        }.start();
    }

    /**
     * The fields are set directly on the new instance instead of through arguments.
     */
    public static WordsQuestionFragment newInstance(WordsItem item, int total, int current, String adId)
    {
        WordsQuestionFragment fragment = new WordsQuestionFragment();
        fragment.question = item;
        fragment.totalCount = total;
        fragment.currentCount = current;
        fragment.adId = adId;
        return fragment;
    }

    public void markAnswer(int answerId)
    {
        // Flags only the choice whose id equals answerId and clears every other; the adapter then
        // redraws all pages with answers shown.
        for (WordsItem.WordsChoice choice : question.getChoices())
        {
            if (choice.getId() == answerId)
            {
                choice.setAnswer(true);
            }
            else
            {
                choice.setAnswer(false);
            }
        }
        choiceAdapter.setShowAnswer(true);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_words_question;
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser)
    {
        super.onUserVisibleChanged(isVisibleToUser);
        if (isVisibleToUser && question != null)
        {
            // The extra 900 ms makes the first tick show the full limit, e.g. a 10 second limit
            // runs 10900 ms and starts at 10.
            startCountdown(question.getTimeLimit() * 1000 + 900);
        }
    }

    public void updateCounters(int total, int current)
    {
        // A negative total, such as the quiz page's default -1 limit, keeps the total from
        // newInstance.
        if (total >= 0 && limitView != null)
        {
            limitView.setText(String.valueOf(total));
        }
        if (positionView != null)
        {
            positionView.setText(String.valueOf(current));
        }
    }
}
