package com.calriria.dabaiyl.doctor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertTrue;

/**
 * What the doctors do outside the app under test, through the server's own endpoints: two approved doctors,
 * A asks B about a new patient's case, B accepts, A pays it with a coupon that covers the price (state 5).
 */
final class ConsultSetup {
    final String phoneA, phoneB, cookieA, cookieB;
    final int idA, idB;
    final JsonObject consult;

    ConsultSetup(String phoneA, String phoneB) throws Exception {
        this.phoneA = phoneA;
        this.phoneB = phoneB;
        for (String p : new String[]{phoneA, phoneB}) {
            AppTestBase.registerDoctor(p, password(p));
            AppTestBase.server.approveDoctor(p);
            AppTestBase.server.doctor(p).addProperty("userName", "医生" + p.substring(7));
        }
        idA = AppTestBase.server.doctor(phoneA).get("userId").getAsInt();
        idB = AppTestBase.server.doctor(phoneB).get("userId").getAsInt();
        cookieA = session(phoneA);
        cookieB = session(phoneB);
        int patient = call(cookieA, "/papatient/dcInsPapatient.do",
                "{\"patientName\":\"王患者\",\"patientTel\":\"13800000001\"}").getAsJsonObject().get("patientId").getAsInt();
        int caseId = call(cookieA, "/pacasehistory/pacasehistoryInsert.do", "{\"patientId\":" + patient
                + ",\"symptomText\":\"咳嗽\"}").getAsJsonObject().get("caseId").getAsInt();
        int id = call(cookieA, "/zxconsultinfo/addAndBeginConsult.do", "{\"toDcId\":" + idB + ",\"patientId\":" + patient
                + ",\"caseId\":" + caseId + ",\"consultType\":\"4\"}").getAsJsonObject().get("consultId").getAsInt();
        call(cookieB, "/zxconsultinfo/acceptConsult.do", "{\"consultId\":" + id + "}");
        String coupon = AppTestBase.server.giveCoupon(phoneA, 1000).get("couponId").getAsString();
        call(cookieA, "/hospitalAccountPay/consultPayZero.do", "{\"consultId\":" + id + ",\"couponId\":\"" + coupon + "\"}");
        consult = call(cookieA, "/zxconsultinfo/zxconsultinfoFind.do", "{\"consultId\":" + id + "}").getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(consult.toString(), consult.get("consultState").getAsString().equals("5"));
    }

    int consultId() {
        return consult.get("consultId").getAsInt();
    }

    static String password(String phone) {
        return "secret" + phone.substring(7);
    }

    /** Logs in over HTTP and returns the session cookie ("JSESSIONID=..."). */
    static String session(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.server.baseUrl() + "/logincheck.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mUserName=" + phone + "&mPassWord=" + password(phone)).getBytes("UTF-8"));
        AppTestBase.readAll(c.getInputStream());
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Calls an endpoint as the session's doctor; the call must succeed; returns its data. */
    static JsonElement call(String cookie, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        JsonObject reply = JsonParser.parseString(new String(AppTestBase.readAll(c.getInputStream()), "UTF-8")).getAsJsonObject();
        assertTrue(path + " " + reply, reply.get("optFlag").getAsBoolean());
        return reply.get("data");
    }

    /** Stores bytes in the object store under an OSS key, as the OSS SDK does. */
    static void putObject(String key, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.server.baseUrl() + "/doctor-oss/" + key).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("PUT");
        c.getOutputStream().write(data);
        AppTestBase.readAll(c.getInputStream());
    }

    static byte[] getObject(String key) throws Exception {
        return AppTestBase.readAll(new URL(AppTestBase.server.baseUrl() + "/doctor-oss/" + key).openStream());
    }

    /** B writes a text in the chat: the text goes to the object store, then sendMes. */
    void peerSays(String text) throws Exception {
        String key = "mobile/txt/nogcpeer" + System.nanoTime() + ".txt";
        putObject(key, text.getBytes("UTF-8"));
        call(cookieB, "/zxconsultmeshis/sendMes.do", "{\"consultId\":" + consultId() + ",\"sendId\":" + idB + ",\"toId\":" + idA
                + ",\"fileType\":\"1\",\"mesPath\":\"" + key + "\",\"mes\":\"" + text + "\",\"status\":\"1\"}");
    }
}
