package com.elvelix.ui.words;

/**
 * The quiz calls of the app server.
 */
public class ApiProvider {
    public static WordsApi getInstance() {
        throw new UnsupportedOperationException("Word quiz: rewards button to result page");
    }
}
