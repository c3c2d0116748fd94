package com.calriria.dabaiyl.doctor;

import com.google.gson.JsonObject;

import static com.calriria.dabaiyl.doctor.ServerSide.*;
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
        cookieA = colleague(phoneA);
        cookieB = colleague(phoneB);
        for (String p : new String[]{phoneA, phoneB}) server.doctor(p).addProperty("userName", "医生" + p.substring(7));
        idA = userId(phoneA);
        idB = userId(phoneB);
        int id = running(cookieA, phoneA, cookieB, idB, patientWithCase(cookieA, "王患者", "13800000001", "咳嗽"));
        consult = consult(cookieA, id);
        assertTrue(consult.toString(), consult.get("consultState").getAsString().equals("5"));
    }

    int consultId() {
        return consult.get("consultId").getAsInt();
    }

    /** B writes a text in the chat: the text goes to the object store, then sendMes. */
    void peerSays(String text) throws Exception {
        String key = "mobile/txt/nogcpeer" + System.nanoTime() + ".txt";
        putObject(key, text.getBytes("UTF-8"));
        call(cookieB, "/zxconsultmeshis/sendMes.do", "{\"consultId\":" + consultId() + ",\"sendId\":" + idB + ",\"toId\":" + idA
                + ",\"fileType\":\"1\",\"mesPath\":\"" + key + "\",\"mes\":\"" + text + "\",\"status\":\"1\"}");
    }
}
