package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Primitive fields read as 0 or false when absent; levelUpRule stays null.
 */
public class WordsResult {

    /**
     * The JSON "wordId" is held as questionId.
     */
    @SerializedName("wordId")
    private int questionId;

    @SerializedName("isCorrect")
    private boolean isCorrect;

    @SerializedName("rewardCoin")
    private int rewardCoin;

    @SerializedName("levelUp")
    private boolean levelUp;

    @SerializedName("answerId")
    private int answerId;

    @SerializedName("quizLevel")
    private int quizLevel;
    @SerializedName("todayWordCount")
    private int todayWordCount;

    @SerializedName("levelUpRule")
    private String levelUpRule;


    public int getAnswerId() {
        return answerId;
    }

    public String getLevelUpRule() {
        return levelUpRule;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public int getTodayWordCount() {
        return todayWordCount;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public boolean isLevelUp() {
        return levelUp;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public void setLevelUp(boolean levelUp) {
        this.levelUp = levelUp;
    }

    public void setLevelUpRule(String levelUpRule) {
        this.levelUpRule = levelUpRule;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuizLevel(int quizLevel) {
        this.quizLevel = quizLevel;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public void setTodayWordCount(int todayWordCount) {
        this.todayWordCount = todayWordCount;
    }

    /**
     * todayWordCount and levelUpRule are left out.
     */
    @Override
    public String toString() {
        return "WordsResult{" +
                "questionId=" + questionId +
                "isCorrect=" + isCorrect +
                ", rewardCoin=" + rewardCoin +
                ", levelUp=" + levelUp +
                ", answerId=" +answerId+
                ", quizLevel=" + quizLevel +
                '}';
    }
}
