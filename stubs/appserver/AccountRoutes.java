// Stand-in for the app server: sign-in, the account and the new-user gift.
package appserver;

import com.google.gson.JsonObject;

import java.util.UUID;

class AccountRoutes {
    static final int NEW_USER_GIFT_COINS = 500;

    static void register(AppServer server) {
        server.route("/user/login", (exchange, body) -> {
            JsonObject profile = server.json(body);
            String token = profile.has("accessToken") ? profile.get("accessToken").getAsString() : "";
            if (token.isEmpty()) {
                throw new AppServer.Refused(401, "no sign-in token");
            }
            String email = profile.has("email") ? profile.get("email").getAsString() : "";
            for (User user : server.users.values()) {
                if (user.email.equals(email)) {
                    return account(server, user.today());
                }
            }
            User user = new User();
            user.id = UUID.randomUUID().toString();
            user.email = email;
            user.username = profile.has("nickname") ? profile.get("nickname").getAsString() : "";
            user.avatar = profile.has("avatarUrl") ? profile.get("avatarUrl").getAsString() : "";
            server.users.put(user.id, user);
            return account(server, user);
        });
        server.route("/user/account", (exchange, body) -> account(server, server.userOf(exchange)));
        server.route("/user/gift", (exchange, body) -> {
            User user = server.userOf(exchange);
            synchronized (user) {
                if (!user.newUserGiftAvailable) {
                    throw new AppServer.Refused(409, "gift already claimed");
                }
                user.newUserGiftAvailable = false;
                user.coins += NEW_USER_GIFT_COINS;
                user.todayCoins += NEW_USER_GIFT_COINS;
            }
            return AppServer.ok("gift claimed");
        });
    }

    /** The user's account as the app reads it; without a description of its own, the level's text. */
    static JsonObject account(AppServer server, User user) {
        JsonObject account = server.gson.toJsonTree(user).getAsJsonObject();
        account.addProperty("quizLevelDesc", user.quizLevelDesc != null ? user.quizLevelDesc
                : "You are at Level " + user.quizLevel + ". Answer words right to reach Level " + (user.quizLevel + 1) + ".");
        return account;
    }
}
