// Stand-in for the app server: its Quiz calls (the day's status, questions from words.json, answers).
package appserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Word ids are level * 100 + place in the level's list; a word's choice ids are its id * 10 + place,
 * the right one (listed first in words.json) ending in 0. Choice -100 is a timeout.
 */
class QuizRoutes {
    static final int WORD_DAY_MAX = 10;
    static final int TIME_LIMIT = 10;
    static final int BATCH = 5;
    static final int REWARD = 5;
    /** Every LEVEL_UP right answers raise the level, while the bank has words for the next one. */
    static final int LEVEL_UP = 3;
    /** By level: [description, right choice, other choices...]. */
    static final Map<String, List<List<String>>> BANK = new Gson().fromJson(
            new InputStreamReader(QuizRoutes.class.getResourceAsStream("words.json"), StandardCharsets.UTF_8),
            new TypeToken<Map<String, List<List<String>>>>() { }.getType());

    static void register(AppServer server) {
        server.route("/words/status", (exchange, body) -> {
            User user = server.userOf(exchange);
            Map<String, Object> status = new HashMap<>();
            status.put("wordDayMax", WORD_DAY_MAX);
            status.put("todayWordCount", user.todayWordCount);
            status.put("todayWordCorrectCount", user.todayWordCorrectCount);
            status.put("totalWordDay", user.totalWordDay);
            return status;
        });
        server.route("/words/questions", (exchange, body) -> {
            User user = server.userOf(exchange);
            List<List<String>> words = BANK.getOrDefault(String.valueOf(user.quizLevel), Collections.emptyList());
            List<Map<String, Object>> batch = new ArrayList<>();
            for (int i = 0; i < Math.min(BATCH, words.size()); i++) {
                int n = (user.todayWordCount + i) % words.size();
                batch.add(question(user.quizLevel * 100 + n, words.get(n)));
            }
            return batch;
        });
        server.route("/words/answer", (exchange, body) -> {
            Map<String, String> form = AppServer.form(body);
            int wordId = Integer.parseInt(form.getOrDefault("wordId", "0"));
            int choiceId = Integer.parseInt(form.getOrDefault("choiceId", "-100"));
            User user = server.userOf(exchange);
            synchronized (user) {
                if (user.todayWordCount >= WORD_DAY_MAX) {
                    throw new AppServer.Refused(403, "the day's words are used");
                }
                List<List<String>> words = BANK.get(String.valueOf(wordId / 100));
                if (words == null || wordId % 100 >= words.size()) {
                    throw new AppServer.Refused(404, "no such word");
                }
                boolean correct = choiceId == wordId * 10;
                if (user.todayWordCount++ == 0) {
                    user.totalWordDay++;
                }
                Map<String, Object> result = new HashMap<>();
                if (correct) {
                    user.todayWordCorrectCount++;
                    user.coins += REWARD;
                    user.todayCoins += REWARD;
                    user.quizExp++;
                    if (user.quizExp >= user.quizLevel * LEVEL_UP && BANK.containsKey(String.valueOf(user.quizLevel + 1))) {
                        user.quizLevel++;
                        result.put("levelUp", true);
                        result.put("levelUpRule", "Every " + LEVEL_UP + " right answers take you up a level");
                    }
                }
                result.put("answerId", wordId * 10);
                result.put("wordId", wordId);
                result.put("isCorrect", correct);
                result.put("rewardCoin", correct ? REWARD : 0);
                result.put("quizLevel", user.quizLevel);
                result.put("todayWordCount", user.todayWordCount);
                return result;
            }
        });
    }

    /** The word with its choices, the right one moved to a place that depends on the id. */
    private static Map<String, Object> question(int id, List<String> word) {
        List<Map<String, Object>> choices = new ArrayList<>();
        int count = word.size() - 1;
        for (int k = 0; k < count; k++) {
            int place = (k + id) % count;
            Map<String, Object> choice = new HashMap<>();
            choice.put("id", id * 10 + place);
            choice.put("choiceDesc", word.get(place + 1));
            choices.add(choice);
        }
        Map<String, Object> question = new HashMap<>();
        question.put("id", id);
        question.put("wordDesc", word.get(0));
        question.put("choices", choices);
        question.put("timeLimit", TIME_LIMIT);
        question.put("wordDayMax", WORD_DAY_MAX);
        return question;
    }
}
