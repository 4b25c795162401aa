package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordsItem {

    /**
     * The JSON "wordDesc" is held as question.
     */
    @SerializedName("wordDesc")
    private String question;

    @SerializedName("id")
    private int id;

    @SerializedName("timeLimit")
    private int timeLimit;

    /**
     * Null when the key is absent.
     */
    @SerializedName("choices")
    private List<WordsChoice> choices;

    /**
     * The JSON key is "wordDayMax" while the Java name is wordsDayMax. If one is renamed without
     * the other, the value reads as 0.
     */
    @SerializedName("wordDayMax")
    private int wordsDayMax;

    public List<WordsChoice> getChoices() {
        return choices;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getWordsDayMax() {
        return wordsDayMax;
    }

    public void setChoices(List<WordsChoice> choices) {
        this.choices = choices;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setWordsDayMax(int wordsDayMax) {
        this.wordsDayMax = wordsDayMax;
    }

    /**
     * Choices are printed through WordsChoice.toString, which shows only questionId and id.
     */
    @Override
    public String toString() {
        return "WordsItem{" +
                "id=" + id +
                ", question=" + question +
                ", choices=" + choices +
                ", wordsDayMax=" + wordsDayMax +
                '}';
    }

    public static class WordsChoice {
        @SerializedName("choiceDesc")
        private String choice;

        private int questionId;

        private boolean isAnswer = false;

        @SerializedName("id")
        private int id;

        private boolean choose = false;

        public String getChoice() {
            return choice;
        }

        public int getId() {
            return id;
        }

        public int getQuestionId() {
            return questionId;
        }

        public boolean isAnswer() {
            return isAnswer;
        }

        public boolean isChoose() {
            return choose;
        }

        /**
         * This writes isAnswer; the matching getter is isAnswer().
         */
        public void setAnswer(boolean answer) {
            isAnswer = answer;
        }

        public void setChoice(String choice) {
            this.choice = choice;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        @Override
        public String toString() {
            return "WordsChoice{" +
                    "questionId=" + questionId +
                    ", id=" + id +
                    '}';
        }
    }
}
