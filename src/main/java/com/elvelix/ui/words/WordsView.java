package com.elvelix.ui.words;

import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.data.network.entity.WordsResult;
import com.elvelix.data.network.entity.WordsStatus;

import java.util.List;

/**
 * What the quiz presenter reports back to the quiz page.
 */
public interface WordsView {
    boolean isNetworkAvailable();

    void showNetworkError();

    void showLoadError();

    void onStatusLoaded(WordsStatus status);

    void onQuestionsLoaded(List<WordsItem> questions);

    void onQuestionResult(WordsResult result);

    void onQuizFinished();
}
