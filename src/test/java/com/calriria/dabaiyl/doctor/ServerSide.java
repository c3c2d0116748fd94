package com.calriria.dabaiyl.doctor;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backend.ReplacementServer;

import static org.junit.Assert.assertTrue;

/**
 * What happens outside the app under test, through the replacement server's own endpoints over plain HTTP:
 * other doctors (or the same doctor on another device) register, log in, add patients and cases, ask for,
 * accept and settle consultations, store objects.
 */
public abstract class ServerSide {
    /** One replacement server per JVM (AppTestBase starts it). */
    protected static ReplacementServer server;

    /** The password the helpers give a doctor they register. */
    static String password(String phone) {
        return "secret" + phone.substring(7);
    }

    private static HttpURLConnection open(String path, String type, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        return c;
    }

    private static String send(String cookie, String path, String json) throws IOException {
        HttpURLConnection c = open(path, "application/json; charset=utf-8", cookie);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    /** A call without a session: the reply's text. */
    static String post(String path, String json) throws IOException {
        return send(null, path, json);
    }

    /** A call with a session cookie: the whole reply, whatever it says. */
    static JsonObject reply(String cookie, String path, String json) throws IOException {
        return JsonParser.parseString(send(cookie, path, json)).getAsJsonObject();
    }

    /** A call with a session cookie that must succeed: the whole reply. */
    static JsonObject call(String cookie, String path, String json) throws IOException {
        JsonObject reply = reply(cookie, path, json);
        assertTrue(path + " " + reply, reply.get("optFlag").getAsBoolean());
        return reply;
    }

    /** The session the app stored at login. */
    static String appCookie() {
        return SharedPreferencesTools.getSPMessage(Constants.COOKIE);
    }

    /** The logged-in doctor's own call (another device of the same doctor, or the seed of a test). */
    static JsonObject call(String path, String json) throws IOException {
        return call(appCookie(), path, json);
    }

    /** Logs in over HTTP: the session cookie ("JSESSIONID=..."). */
    static String cookieOf(String phone, String password) throws IOException {
        HttpURLConnection c = open("/logincheck.do", "application/x-www-form-urlencoded", null);
        c.getOutputStream().write(("mUserName=" + URLEncoder.encode(phone, "UTF-8") + "&mPassWord="
                + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        String reply = new String(readAll(c.getInputStream()), "UTF-8");
        assertTrue(reply, reply.contains("\"optFlag\":true"));
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    static String cookieOf(String phone) throws IOException {
        return cookieOf(phone, password(phone));
    }

    /** A doctor registers in his app (with a colleague's invite code, or none). */
    static void registerDoctor(String phone, String password, String inviteCode) throws IOException {
        post("/login/getSmsVerifyCode.do", "{\"userTel\":\"" + phone + "\"}");
        String reply = post("/login/regDoctor.do", "{\"userTel\":\"" + phone + "\",\"loginName\":\"" + phone
                + "\",\"userPassword\":\"" + password + "\",\"checkCode\":\"" + server.smsCode(phone) + "\""
                + (inviteCode == null ? "" : ",\"inviteCode\":\"" + inviteCode + "\"") + "}");
        assertTrue(reply, reply.contains("\"optFlag\":true"));
    }

    static void registerDoctor(String phone, String password) throws IOException {
        registerDoctor(phone, password, null);
    }

    /** A doctor registered with password(phone) whose review the back office approved. */
    static void registerApproved(String phone) throws IOException {
        registerDoctor(phone, password(phone));
        server.approveDoctor(phone);
    }

    /** An approved colleague (not the one logged in on the phone): his session cookie. */
    static String colleague(String phone) throws IOException {
        registerApproved(phone);
        return cookieOf(phone);
    }

    /** An approved colleague with a profile: his session cookie. */
    static String colleague(String phone, String name, String org, String province, String city,
                            String bigDep, String dep, String title) throws IOException {
        String cookie = colleague(phone);
        call(cookie, "/dcdoctor/dcDoctorSave.do", "{\"userName\":\"" + name + "\",\"workOrg\":\"" + org
                + "\",\"province\":\"" + province + "\",\"city\":\"" + city + "\",\"workBigDep\":\"" + bigDep
                + "\",\"workDep\":\"" + dep + "\",\"workTitle\":\"" + title + "\"}");
        return cookie;
    }

    static int userId(String phone) {
        return server.doctor(phone).get("userId").getAsInt();
    }

    /** A patient the cookie's doctor adds: its id. */
    static int addPatient(String cookie, String name, String tel) throws IOException {
        return call(cookie, "/papatient/dcInsPapatient.do", "{\"patientName\":\"" + name + "\",\"patientTel\":\"" + tel
                + "\",\"patientSexId\":\"2\",\"patientBirthDate\":\"1980-05-06\"}").getAsJsonObject("data").get("patientId").getAsInt();
    }

    /** A case history (texts only) the cookie's doctor writes for the patient: its id. */
    static int addCase(String cookie, int patientId, String symptom) throws IOException {
        return call(cookie, "/pacasehistory/pacasehistoryInsert.do", "{\"patientId\":" + patientId + ",\"symptomText\":\"" + symptom
                + "\",\"processText\":\"体温38.5\",\"diacrisisText\":\"上呼吸道感染\"}").getAsJsonObject("data").get("caseId").getAsInt();
    }

    /** A patient of the doctor with one case: {patientId, caseId}. */
    static int[] patientWithCase(String cookie, String name, String tel, String symptom) throws IOException {
        int patientId = addPatient(cookie, name, tel);
        return new int[]{patientId, addCase(cookie, patientId, symptom)};
    }

    /** A consultation request from the cookie's doctor to toDcId about the patient's case (state 2): its id. */
    static int request(String cookie, int toDcId, int[] patientCase) throws IOException {
        return call(cookie, "/zxconsultinfo/addAndBeginConsult.do", "{\"toDcId\":" + toDcId + ",\"patientId\":" + patientCase[0]
                + ",\"caseId\":" + patientCase[1] + ",\"consultType\":\"4\"}").getAsJsonObject("data").get("consultId").getAsInt();
    }

    /** A request the expert accepted (state 3): its id. */
    static int acceptedConsult(String requester, String expert, int expertId, int[] patientCase) throws IOException {
        int id = request(requester, expertId, patientCase);
        call(expert, "/zxconsultinfo/acceptConsult.do", "{\"consultId\":" + id + "}");
        return id;
    }

    /** A consultation in state 5: requested, accepted by the expert, settled with a coupon covering it. */
    static int running(String requester, String requesterPhone, String expert, int expertId, int[] patientCase) throws IOException {
        int id = acceptedConsult(requester, expert, expertId, patientCase);
        String coupon = server.giveCoupon(requesterPhone, 100).get("couponId").getAsString();
        call(requester, "/hospitalAccountPay/consultPayZero.do", "{\"consultId\":" + id + ",\"couponId\":\"" + coupon + "\"}");
        return id;
    }

    static JsonObject consult(String cookie, int consultId) throws IOException {
        return call(cookie, "/zxconsultinfo/zxconsultinfoFind.do", "{\"consultId\":" + consultId + "}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Whether a push of the type about the consultation waits for the doctor (no open connection; getUserUnread takes them). */
    static boolean pushed(String cookie, int mesType, int consultId) throws IOException {
        boolean found = false;
        for (JsonElement e : call(cookie, "/mesuserunread/getUserUnread.do", "{}").getAsJsonArray("data")) {
            JsonObject m = e.getAsJsonObject();
            found |= m.get("mesType").getAsInt() == mesType && JsonParser.parseString(m.get("message").getAsString())
                    .getAsJsonObject().get("consultId").getAsInt() == consultId;
        }
        return found;
    }

    /** Stores bytes in the OSS replacement's bucket under a key, as another device uploads them. */
    static void putObject(String key, byte[] data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/doctor-oss/" + key).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("PUT");
        c.getOutputStream().write(data);
        readAll(c.getInputStream());
    }

    static byte[] getObject(String key) throws IOException {
        return readAll(new URL(server.baseUrl() + "/doctor-oss/" + key).openStream());
    }
}
