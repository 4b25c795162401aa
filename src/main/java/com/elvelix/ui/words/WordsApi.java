/*
 * Declares the quiz's network calls as RxJava observables: fetch a batch of questions, submit one
 * choice for a question, and read the user's daily quiz status.
 */
package com.elvelix.ui.words;

import com.elvelix.data.network.entity.WordsItem;
import com.elvelix.data.network.entity.WordsResult;
import com.elvelix.data.network.entity.WordsStatus;

import rx.Observable;

import java.util.List;

public interface WordsApi
{
    Observable<List<WordsItem>> getQuizQuestions();

    Observable<WordsResult> submitAnswer(int questionId, int choiceId);

    Observable<WordsStatus> getUserStatus();
}
