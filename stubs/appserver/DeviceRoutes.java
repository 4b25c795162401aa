// Stand-in for the app server: device record, app version, SafetyNet nonces and attestation, push tokens.
package appserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

class DeviceRoutes {
    static void register(AppServer server) {
        server.route("/device/refresh", (exchange, body) -> {
            JsonObject device = server.json(body);
            server.devices.put(device.has("gaid") ? device.get("gaid").getAsString() : "", device);
            return AppServer.ok("device refreshed");
        });
        server.route("/app/version", (exchange, body) -> server.appVersion);
        server.route("/safety/nonce", (exchange, body) -> {
            JsonObject info = server.json(body);
            if (!info.has("gaid") || !info.has("packageName")) {
                throw new AppServer.Refused(400, "no gaid or package");
            }
            String nonce = UUID.randomUUID().toString();
            server.nonces.put(nonce, info.get("packageName").getAsString().replace('.', '-') + "."
                    + info.get("gaid").getAsString() + "." + nonce);
            return Collections.singletonMap("serverNonce", nonce);
        });
        // The JWS payload's nonce is the base64 of "<package with dashes>.<gaid>.<server nonce>".
        server.route("/safety/attest", (exchange, body) -> {
            String nonce;
            try {
                String payload = server.json(body).get("jws").getAsString().split("\\.")[1];
                nonce = new String(Base64.getDecoder().decode(server.json(new String(Base64.getUrlDecoder()
                        .decode(payload), StandardCharsets.UTF_8)).get("nonce").getAsString()), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                throw new AppServer.Refused(400, "malformed attestation");
            }
            if (!server.nonces.remove(nonce.substring(nonce.lastIndexOf('.') + 1), nonce)) {
                throw new AppServer.Refused(403, "nonce not issued or already used");
            }
            return AppServer.ok("attested");
        });
        // Binds the token to the signed-in user, else to the signed-out devices; unbinding removes it.
        server.route("/push/token", (exchange, body) -> {
            JsonObject request = server.json(body);
            if (!request.has("token")) {
                throw new AppServer.Refused(400, "no token");
            }
            String token = request.get("token").getAsString();
            String id = exchange.getRequestHeaders().getFirst("X-Account-Id");
            User user = id == null ? null : server.users.get(id);
            if (!request.has("bind") || !request.get("bind").getAsBoolean()) {
                server.pushTokens.remove(token);
                if (user != null && token.equals(user.pushToken)) {
                    user.pushToken = null;
                }
            } else if (user != null) {
                user.pushToken = token;
            } else {
                server.pushTokens.add(token);
            }
            return AppServer.ok("push token");
        });
    }
}
