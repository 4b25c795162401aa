// Stand-in for the app server: one user's record.
package appserver;

public class User {
    public String id;
    public String username;
    public String email;
    public String avatar;
    public int coins;
    public int todayCoins;
    public int quizLevel = 1;
    public int quizExp;
    public int motivateType;
    /** null: the account shows the level's own text. */
    public String quizLevelDesc;
    public boolean newUserGiftAvailable = true;
    public int todayWordCount;
    public int todayWordCorrectCount;
    public int totalWordDay;
    public String quizDay;
    public String pushToken;
}
