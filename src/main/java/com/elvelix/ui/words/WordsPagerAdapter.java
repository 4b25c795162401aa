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

    public WordsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A first load replaces the question pages after the current one; later loads append. Pages are
     * numbered on from answeredCount; the total is questionLimit, or the day's maximum when unknown.
     */
    public void addQuestions(List<WordsItem> items, int answeredCount, int questionLimit, boolean firstLoad) {
        int reached = Math.min(currentPosition + 1, questions.size());
        if (firstLoad) {
            questions.subList(reached, questions.size()).clear();
        }
        int next = answeredCount + 1 + questions.size() - reached;
        for (WordsItem item : items) {
            int total = questionLimit >= 0 ? questionLimit : item.getWordsDayMax();
            questions.add(WordsQuestionFragment.newInstance(item, total, next++, adId));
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
