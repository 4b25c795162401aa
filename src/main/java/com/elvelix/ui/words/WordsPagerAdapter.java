package com.elvelix.ui.words;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvelix.data.network.entity.WordsItem;

import java.util.List;

/**
 * The quiz pages: question pages, then the result page last.
 */
public class WordsPagerAdapter extends FragmentStatePagerAdapter {
    public WordsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addQuestions(List<WordsItem> questions, int answeredCount, int questionLimit, boolean firstLoad) {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }

    public Fragment getCurrentFragment() {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }

    @Override
    public Fragment getItem(int position) {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }
}
