package com.elvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import appserver.AppServer;

/** The app server's account rules, over HTTP. */
public class ServerRulesTest {
    private AppServer server;

    @Before
    public void start() throws IOException {
        server = AppServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Calls the server and checks the status; answers the JSON body of a 200. */
    private JsonObject call(String path, String accountId, String body, int status) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (accountId != null) {
            http.setRequestProperty("X-Account-Id", accountId);
        }
        if (body != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(status, http.getResponseCode());
        return status == 200 ? JsonParser.parseReader(new InputStreamReader(http.getInputStream())).getAsJsonObject() : null;
    }

    @Test
    public void giftIsCreditedOnce() throws IOException {
        String id = call("user/login", null, "{\"accessToken\":\"t\",\"email\":\"gift@x\"}", 200).get("id").getAsString();
        JsonObject account = call("user/account", id, null, 200);
        assertTrue(account.get("newUserGiftAvailable").getAsBoolean());
        assertTrue(account.get("quizLevelDesc").getAsString().contains("Level 1"));
        call("user/gift", id, "", 200);
        call("user/gift", id, "", 409);
        account = call("user/account", id, null, 200);
        assertEquals(500, account.get("coins").getAsInt());
        assertFalse(account.get("newUserGiftAvailable").getAsBoolean());
        assertEquals(id, call("user/login", null, "{\"accessToken\":\"t\",\"email\":\"gift@x\"}", 200).get("id").getAsString());
    }

    @Test
    public void unknownUserIsRefused() throws IOException {
        call("user/account", null, null, 401);
        call("user/account", "nobody", null, 401);
        call("user/gift", "nobody", "", 401);
        call("user/login", null, "{\"email\":\"untokened@x\"}", 401);
    }
}
