/*
 * Mutable bean for the signed-in user that AccountManager stores as Gson JSON in prefs. Gson keys
 * the JSON by field name, so renaming a field loses its stored value on the next load.
 */
package com.elvelix.b;

/**
 * The signed-in user as the screens show it. questionLimit is -1 while not known.
 */
public class UserInfo {
    private String accountId;
    private String name;
    private String avatarUrl;
    private int level;
    private String levelDesc;
    private int coins;
    /**
     * Filled from the server account's quiz experience by AccountManager.copy.
     */
    private int points;
    /**
     * Filled from the server account's coins of today.
     */
    private int taskProgress;
    private boolean motivateUser;
    private boolean newUserGiftAvailable;
    /**
     * When stored JSON lacks this field, Gson builds the object through the no-arg constructor, so
     * the value stays -1.
     */
    private int questionLimit = -1;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(int taskProgress) {
        this.taskProgress = taskProgress;
    }

    public boolean isMotivateUser() {
        return motivateUser;
    }

    public void setMotivateUser(boolean motivateUser) {
        this.motivateUser = motivateUser;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
        this.newUserGiftAvailable = newUserGiftAvailable;
    }

    public int getQuestionLimit() {
        return questionLimit;
    }

    public void setQuestionLimit(int questionLimit) {
        this.questionLimit = questionLimit;
    }

    @Override
    public String toString() {
        // Only id, level and coins are shown, so logs omit the name and avatar.
        return "UserInfo{accountId=" + accountId + ", level=" + level + ", coins=" + coins + '}';
    }
}
