/*
 * Actions the quiz fragment calls: submit one choice, load a question batch, load the daily
 * status.
 */
package com.elvelix.ui.words;

public interface WordsPresenter
{
    void submitChoice(int questionId, int choiceId);

    void loadQuestions();

    void loadStatus();
}
