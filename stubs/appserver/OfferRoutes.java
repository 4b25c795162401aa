// Stand-in for the app server: launch-offer reports, lucky tasks and lucky clicks, reward-ad reports.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class OfferRoutes {
    static final int OFFER_COINS = 100;
    static final int LUCKY_MONEY = 20;
    static final int CLICK_COINS = 50;
    static final int REWARD_COINS = 30;

    static void register(AppServer server) {
        // Keys of what was credited or handed out: offers, reward signs, lucky ads and click tasks.
        Set<String> done = ConcurrentHashMap.newKeySet();
        Set<String> pendingClicks = ConcurrentHashMap.newKeySet();
        server.route("/offer/active", (exchange, body) -> {
            User user = server.userOf(exchange);
            JsonObject vo = server.json(body);
            String pkg = string(vo, "packageName");
            String activeId = string(vo, "activeId");
            if (pkg.isEmpty() || activeId.isEmpty()) {
                throw new AppServer.Refused(400, "no package or active id");
            }
            credit(done, "offer:" + user.id + ":" + pkg + ":" + activeId, user, OFFER_COINS);
            return AppServer.ok("offer credited");
        });
        // The first posted ad not yet handed out today is the ad task; then one click task a day.
        server.route("/lucky/task", (exchange, body) -> {
            User user = server.userOf(exchange);
            String day = user.id + ":" + LocalDate.now();
            JsonObject vo = server.json(body);
            JsonArray ads = vo.has("ads") ? vo.getAsJsonArray("ads") : new JsonArray();
            Map<String, Object> task = new HashMap<>();
            for (JsonElement ad : ads) {
                if (done.add("lucky:" + day + ":" + string(ad.getAsJsonObject(), "id"))) {
                    task.put("adTask", ad);
                    task.put("money", LUCKY_MONEY);
                    return task;
                }
            }
            if (ads.size() > 0 && !done.contains("click:" + day)) {
                pendingClicks.add(day);
                task.put("clickTask", true);
                task.put("clickCoins", CLICK_COINS);
            }
            return task;
        });
        server.route("/lucky/click", (exchange, body) -> {
            User user = server.userOf(exchange);
            String day = user.id + ":" + LocalDate.now();
            if (!pendingClicks.remove(day)) {
                throw new AppServer.Refused(409, "no click task");
            }
            credit(done, "click:" + day, user, CLICK_COINS);
            return AppServer.ok("click credited");
        });
        server.route("/reward/ad", (exchange, body) -> {
            User user = server.userOf(exchange);
            JsonObject vo = server.json(body);
            String sign = string(vo, "sign");
            if (!sign.equals(sha256(user.id + "_" + string(vo, "packageName") + "_" + string(vo, "ads")))) {
                throw new AppServer.Refused(403, "bad sign");
            }
            credit(done, "reward:" + sign, user, REWARD_COINS);
            return AppServer.ok("reward credited");
        });
    }

    private static void credit(Set<String> done, String key, User user, int coins) {
        if (!done.add(key)) {
            throw new AppServer.Refused(409, "already credited");
        }
        synchronized (user) {
            user.coins += coins;
            user.todayCoins += coins;
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
