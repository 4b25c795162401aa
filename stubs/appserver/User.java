// Stand-in for the app server: one user's record.
package appserver;

import java.time.LocalDate;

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
    public String quizDay = LocalDate.now().toString();
    public String pushToken;

    /** Starts the day's word counts and today's coins afresh on a new day. */
    public synchronized User today() {
        String day = LocalDate.now().toString();
        if (!day.equals(quizDay)) {
            quizDay = day;
            todayWordCount = 0;
            todayWordCorrectCount = 0;
            todayCoins = 0;
        }
        return this;
    }
}
