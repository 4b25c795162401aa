package com.elvelix.ui.words;

/**
 * The day's quiz outcome shown on the result page.
 */
public class QuizResult {
    public final int correct;
    public final int wrong;
    public final int coins;

    public QuizResult(int correct, int wrong, int coins) {
        this.correct = correct;
        this.wrong = wrong;
        this.coins = coins;
    }

    @Override
    public String toString() {
        return "QuizResult{correct=" + correct + ", wrong=" + wrong + ", coins=" + coins + '}';
    }
}
