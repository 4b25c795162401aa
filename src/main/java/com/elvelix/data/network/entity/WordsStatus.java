package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Boxed fields stay null when their keys are absent, so unboxing a getter result without a null
 * check throws NullPointerException. There are no setters, so outside deserialization every field
 * stays null.
 */
public class WordsStatus {

    @SerializedName("wordDayMax")
    private Integer wordDayMax;
    @SerializedName("todayWordCount")
    private Integer todayWordCount;
    @SerializedName("todayWordCorrectCount")
    private Integer todayWordCorrectCount;
    @SerializedName("totalWordDay")
    private Integer totalWordDay;

    public Integer getTodayWordCorrectCount() {
        return todayWordCorrectCount;
    }

    public Integer getTodayWordCount() {
        return todayWordCount;
    }

    public Integer getTotalWordDay() {
        return totalWordDay;
    }

    public Integer getWordDayMax() {
        return wordDayMax;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WordsStatus{");
        sb.append("wordDayMax='" + wordDayMax);
        sb.append(", todayWordCount=" + todayWordCount);
        sb.append(", todayWordCorrectCount=" + todayWordCorrectCount);
        sb.append(", totalWordDay=" + totalWordDay);
        sb.append('}');
        return sb.toString();
    }
}
