package com.elvelix.ui.words;

import com.elvelix.api.ApiClient;
import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.data.network.entity.WordsResult;
import com.elvelix.data.network.entity.WordsStatus;

import java.util.List;

import rx.Observable;

/**
 * The quiz calls of the app server.
 */
public class ApiProvider {
    private static final WordsApi INSTANCE = new WordsApi() {
        @Override
        public Observable<List<WordsItem>> getQuizQuestions() {
            return ApiClient.requireInstance().getWordsQuestions();
        }

        @Override
        public Observable<WordsResult> submitAnswer(int questionId, int choiceId) {
            return ApiClient.requireInstance().postWordsAnswer(questionId, choiceId);
        }

        @Override
        public Observable<WordsStatus> getUserStatus() {
            return ApiClient.requireInstance().getWordsStatus();
        }
    };

    public static WordsApi getInstance() {
        return INSTANCE;
    }
}
