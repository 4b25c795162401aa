package com.elvelix.ui.words;

import retrofit2.HttpException;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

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

    /** An answer refused with 403 means the day's quota is used: the quiz is over. */
    @Override
    public void submitChoice(int questionId, int choiceId) {
        call(() -> api.submitAnswer(questionId, choiceId), view::onQuestionResult, e -> {
            if (e instanceof HttpException && ((HttpException) e).code() == 403) {
                view.onQuizFinished();
            } else {
                view.showLoadError();
            }
        });
    }

    @Override
    public void loadQuestions() {
        call(api::getQuizQuestions, view::onQuestionsLoaded, e -> view.showLoadError());
    }

    @Override
    public void loadStatus() {
        call(api::getUserStatus, view::onStatusLoaded, e -> view.showLoadError());
    }

    private <T> void call(Func0<Observable<T>> request, Action1<T> onResult, Action1<Throwable> onError) {
        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }
        request.call().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError);
    }
}
