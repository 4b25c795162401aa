package com.elvelix.ui.words;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elvelix.ad.AdIdProvider;
import com.elvelix.data.network.entity.WordsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz pages: question pages, then the result page last. Question pages never move; the result
 * page is rebuilt at its new place whenever questions are added.
 */
public class WordsPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> questions = new ArrayList<>();
    private final String adId = AdIdProvider.getNativeAdId();
    private Fragment current;
    private int currentPosition;
    /** The number the first question page shows. */
    private int firstNumber;

    public WordsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A first load replaces the question pages after the current one and numbers the new pages on
     * from answeredCount; later loads append. The total is questionLimit, or the day's maximum when
     * the limit is unknown.
     */
    public void addQuestions(List<WordsItem> items, int answeredCount, int questionLimit, boolean firstLoad) {
        if (firstLoad) {
            int reached = Math.min(currentPosition + 1, questions.size());
            questions.subList(reached, questions.size()).clear();
            firstNumber = answeredCount + 1 - reached;
        }
        for (WordsItem item : items) {
            int total = questionLimit >= 0 ? questionLimit : item.getWordsDayMax();
            questions.add(WordsQuestionFragment.newInstance(item, total, firstNumber + questions.size(), adId));
        }
        notifyDataSetChanged();
    }

    public Fragment getCurrentFragment() {
        return current;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        current = (Fragment) object;
        currentPosition = position;
    }

    @Override
    public Fragment getItem(int position) {
        return position < questions.size() ? questions.get(position) : WordsResultFragment.newInstance(adId);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return questions.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questions.size() + 1;
    }
}
