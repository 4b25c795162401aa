package com.elvelix.ui.words;

/**
 * Runs the quiz calls off the main thread and answers the view on it.
 */
public class WordsPresenterImpl implements WordsPresenter {
    private final WordsView view;
    private final WordsApi api;

    public WordsPresenterImpl(WordsView view, WordsApi api) {
        this.view = view;
        this.api = api;
    }

    @Override
    public void submitChoice(int questionId, int choiceId) {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }

    @Override
    public void loadQuestions() {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }

    @Override
    public void loadStatus() {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }
}
