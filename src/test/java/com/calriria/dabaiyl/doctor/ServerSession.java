package com.calriria.dabaiyl.doctor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertTrue;

/** A doctor's own session on the replacement server over plain HTTP: what other users (or the same doctor elsewhere) do. */
final class ServerSession {
    final String cookie;

    private ServerSession(String cookie) {
        this.cookie = cookie;
    }

    static ServerSession login(String phone, String password) throws Exception {
        HttpURLConnection c = open("/logincheck.do", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("mUserName=" + URLEncoder.encode(phone, "UTF-8") + "&mPassWord="
                + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        String reply = new String(AppTestBase.readAll(c.getInputStream()), "UTF-8");
        assertTrue(reply, reply.contains("\"optFlag\":true"));
        return new ServerSession(c.getHeaderField("Set-Cookie").split(";")[0]);
    }

    /** One call with a session cookie (this one's or the app's): the whole reply. */
    static JsonObject call(String cookie, String path, String json) throws Exception {
        HttpURLConnection c = open(path, "application/json; charset=utf-8");
        c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return JsonParser.parseString(new String(AppTestBase.readAll(c.getInputStream()), "UTF-8")).getAsJsonObject();
    }

    /** A call that must succeed: its data. */
    JsonElement data(String path, String json) throws Exception {
        JsonObject reply = call(cookie, path, json);
        assertTrue(reply.toString(), reply.get("optFlag").getAsBoolean());
        return reply.get("data");
    }

    private static HttpURLConnection open(String path, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        return c;
    }
}
