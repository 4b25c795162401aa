/*
 * Shows the quiz's correct, wrong and coin totals and an exit button. The totals arrive as a
 * sticky type 21 EventBus message from the quiz page. When no result is held at setup, the page
 * posts a type 23 message asking the quiz page to send one.
 */
package com.elvelix.ui.words;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import lib.logging.core.AppLog;

import com.elvelix.R;
import com.elvelix.account.AccountManager;
import com.elvelix.base.BaseContentFragment;
import com.elvelix.event.EventMessage;
import com.elvelix.ui.page.WordsWebViewActivity;
import com.elvelix.widget.ElveLixAdCardLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordsResultFragment extends BaseContentFragment
{
    private QuizResult result;
    private TextView wrongView;
    private TextView coinsView;
    private TextView correctView;
    private TextView exitButton;
    private String adId;

    public static WordsResultFragment newInstance(String adId)
    {
        WordsResultFragment fragment = new WordsResultFragment();
        fragment.adId = adId;
        return fragment;
    }

    @Override
    protected void initViews()
    {
        coinsView = rootView.findViewById(R.id.coins_view);
        TextView titleView = rootView.findViewById(R.id.result_top_tittle);
        correctView = rootView.findViewById(R.id.correct_view);
        wrongView = rootView.findViewById(R.id.wrong_view);
        exitButton = rootView.findViewById(R.id.exitQuiz);

        ElveLixAdCardLayout adLayout = rootView.findViewById(R.id.discoun_layout);
        adLayout.setFineAdId(adId);
        AppLog.info("QuizResultFragment init, adId:" + adId);

        exitButton.setOnClickListener(v -> {
            // A logged-in user is sent to the events web page, and then the quiz screen finishes
            // with result code -100.
            if (AccountManager.getInstance().isLoggedIn())
            {
                WordsWebViewActivity.start(getContext(), "https://www.wordgame.example/events", null);
            }
            if (getActivity() instanceof WordsActivity)
            {
                getActivity().setResult(-100);
                getActivity().finish();
            }
        });

        if (result != null)
        {
            showResult(result);
        }
        else
        {
            // 23: ask the quiz page to post the current result
            EventMessage event = new EventMessage("");
            event.setType(23);
            EventBus.getDefault().post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEvent(EventMessage event)
    {
        // 21: quiz result posted as a sticky event
        if (event != null && event.getType() == 21)
        {
            // The sticky message is removed once it is shown, so it is not delivered again to a
            // later subscriber.
            showResult((QuizResult) event.data);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering delivers a sticky result that was already posted, as EventBus does for
        // sticky subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showResult(QuizResult result)
    {
        // A coin value of -1 is replaced by five per correct answer, e.g. 7 correct shows 35.
        int coins = result.coins == -1 ? result.correct * 5 : result.coins;
        AppLog.warn("MSG_POST_QUIZ_RESULT, " + result.coins);
        correctView.setText(String.valueOf(result.correct));
        wrongView.setText(String.valueOf(result.wrong));
        coinsView.setText(String.valueOf(coins));
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_words_result;
    }
}
