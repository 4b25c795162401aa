package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Account data read from the server. Primitive fields read as 0 or false when their key is absent,
 * so a missing value looks the same as a real zero.
 */
public class UserAccount {
    @SerializedName("id")
    private String id;
    @SerializedName("username")
    private String username;
    @SerializedName("todayCoins")
    private int todayCoins;
    @SerializedName("coins")
    private int coins;
    @SerializedName("quizLevel")
    private int quizLevel;
    @SerializedName("quizExp")
    private int quizExp;

    /**
     * Kept as a raw int; nothing here interprets its values.
     */
    @SerializedName("motivateType")
    private int motivateType;

    @SerializedName("quizLevelDesc")
    private String quizLevelDesc;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("email")
    private String email;

    @SerializedName("inviteCode")
    private String inviteCode;

    @SerializedName("consecutiveLoginCount")
    private int consecutiveLoginCount;

    @SerializedName("consecutiveCheckinCount")
    private int consecutiveCheckinCount;

    /**
     * This verification flag is an int, not a boolean, so callers compare numbers.
     */
    @SerializedName("paytmVerified")
    private int paytmVerified;

    /**
     * Reads as false when the key is absent.
     */
    @SerializedName("newUserGiftAvailable")
    private boolean newUserGiftAvailable;

    public String getAvatar() {
        return avatar;
    }

    public int getCoins() {
        return coins;
    }

    public int getConsecutiveCheckinCount() {
        return consecutiveCheckinCount;
    }

    public int getConsecutiveLoginCount() {
        return consecutiveLoginCount;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public int getPaytmVerified() {
        return paytmVerified;
    }

    public int getQuizExp() {
        return quizExp;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    public int getTodayCoins() {
        return todayCoins;
    }

    public String getUsername() {
        return username;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setConsecutiveCheckinCount(int consecutiveCheckinCount) {
        this.consecutiveCheckinCount = consecutiveCheckinCount;
    }

    public void setConsecutiveLoginCount(int consecutiveLoginCount) {
        this.consecutiveLoginCount = consecutiveLoginCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setMotivateType(int motivateType) {
        this.motivateType = motivateType;
    }

    public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
        this.newUserGiftAvailable = newUserGiftAvailable;
    }

    public void setPaytmVerified(int paytmVerified) {
        this.paytmVerified = paytmVerified;
    }

    public void setQuizExp(int quizExp) {
        this.quizExp = quizExp;
    }

    public void setQuizLevel(int quizLevel) {
        this.quizLevel = quizLevel;
    }

    public void setQuizLevelDesc(String quizLevelDesc) {
        this.quizLevelDesc = quizLevelDesc;
    }

    public void setTodayCoins(int todayCoins) {
        this.todayCoins = todayCoins;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Logs only id, username, coins, quizLevel and motivateType; the other fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UserAccount{");
        sb.append("id=" + id);
        sb.append("username=" + username);
        sb.append(", coins=" + coins);
        sb.append(", quizLevel='" + quizLevel);
        sb.append(", motivateType='" + motivateType);
        sb.append('}');
        return sb.toString();
    }
}
