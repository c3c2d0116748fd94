/*
 * Builds requests to the app server and hands each one to the shared instance from
 * HttpHelper.get(), together with one of the path constants declared below. Parameters take one of
 * three shapes: a string map filled field by field, a string map made from an entity by
 * BeanToMap.Bean2Map, or a JSONObject made by GsonTools from an entity or from a wrapper such as
 * CertImgs, DoctorOutpatientList or WorkTimes. Login goes through HttpHelper.login with Volley's
 * two listeners. Every other method goes through httpPost or httpGet with one HttpHelper.Listener
 * that receives the answer later. All methods are static and void, and the only state they share
 * is the static path strings.
 */
package com.calriria.dabaiyl.doctor.http;

import com.android.volley.Response;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.entity.CertImgs;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DoctorAccount;
import com.calriria.dabaiyl.doctor.entity.DoctorCertImg;
import com.calriria.dabaiyl.doctor.entity.DoctorOutpatient;
import com.calriria.dabaiyl.doctor.entity.DoctorOutpatientList;
import com.calriria.dabaiyl.doctor.entity.DoctorWorkTime;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.WorkTimes;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.entity.ZxConsultMesHis;
import com.calriria.dabaiyl.doctor.utils.BeanToMap;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Each call builds a fresh parameter map or JSON object, so calls never share request data. Their
 * only common dependencies are HttpHelper.get() and the static fields.
 */
public class Api {
    /**
     * Server root; the path fields below are relative and start with a slash. It and every other
     * field here is public static and not final, so code anywhere can reassign it.
     */
    public static String baseUrl = "https://appserver.example";
    /**
     * Ends with an empty Cookie query parameter, so the value for that parameter has to be
     * appended to this string before it is used.
     */
    public static String WebSocketUrl = "wss://mespush.example/mesSocket.do?Cookie=";
    /**
     * Most path fields have the same name as the method that sends to them. Java keeps fields and
     * methods in separate namespaces, so inside a method such as api_login the bare name means the
     * string field.
     */
    public static String api_login = "/logincheck.do";
    public static String api_getSession = "/sysusers/getSession.do";
    public static String api_logout = "/sysusers/logout.do";
    public static String api_updateVersion = "/login/updateVersion.do";
    public static String api_getSmsVerifyCode = "/login/getSmsVerifyCode.do";
    public static String api_findUserPassword = "/login/findUserPassword.do";
    public static String api_updateUserPassword = "/sysusers/updateUserPassword.do";

    public static String api_reg = "/login/regDoctor.do";//注册

    public static String api_getLoginData = "/sysusers/getLoginData.do";//登录信息

    public static String api_doctorcertimgInsert = "/doctorcertimg/doctorcertimgInsert.do";//批量添加证书
    public static String api_doctorcertimgFind = "/doctorcertimg/doctorcertimgFind.do";//查询证书
    public static String api_dcDoctorUpd = "/dcdoctor/dcDoctorUpd.do";//修改医生
    public static String api_dcDoctorSave = "/dcdoctor/dcDoctorSave.do";//提交审批，审批状态设置为待审批状态
    public static String api_dcDoctorCompleteUpd = "/dcdoctor/dcDoctorCompleteUpd.do";//医生注册完成
    public static String api_doctorstate = "/dcdoctor/consultStateUpd.do";//修改医生网诊状态 ，上下班或是不上班
    public static String api_dcdoctors = "/dcdoctor/dcdoctorList.do";//（患者端）查询医生列表
    public static String api_dcdoctorFind = "/dcdoctor/dcdoctorFind.do";//（患者端）查询医生
    public static String api_doctorprice = "/dcdoctor/consultPriceUpd.do";//修改医生价格
    public static String api_doctoraccount = "/doctoraccount/updateDoctorAccount.do";//修改账户信息
    public static String api_doctoraccountFind = "/doctoraccount/doctoraccountFindById.do";//查询账户信息
    public static String api_allDic = "/sysdic/allDic.do";//字典表
    public static String api_acdoctorcouponFind = "/acdoctorcoupon/acdoctorcouponFind.do";//医生优惠券
    public static String api_doctoroutpatientGetMonth = "/doctoroutpatient/doctoroutpatientGetMonth.do";
    public static String api_doctoroutpatientFind = "/doctoroutpatient/doctoroutpatientFind.do";//选择日期设置信息
    public static String api_doctoroutpatientSet = "/doctoroutpatient/doctoroutpatientSet.do";//设置 医生半个月 的信息
    public static String api_patientregistrationFind = "/patientregistration/patientregistrationFind.do";//查询门诊签到患者信息
    public static String api_patientregistrationSign = "/patientregistration/patientregistrationSign.do";//签到
    public static String api_outpatientTotalAdd = "/doctoroutpatient/outpatientTotalAdd.do";//门诊最大号数
    public static String api_outpatientTemplate = "/doctoroutpatient/outpatientTemplate.do";//门诊模板
    public static String api_patientinsert = "/papatient/dcInsPapatient.do";//医生添加患者
    public static String api_dcDelPapatient = "/papatient/dcDelPapatient.do";//删除患者
    public static String api_papatientFind = "/papatient/papatientFind.do";//查询患者信息
    public static String api_patients = "/dcpatientdoctor/dcpatientdoctorList.do";
    public static String api_pacasehistorys = "/pacasehistory/pacasehistoryList.do";//病例&处方列表
    public static String pacasehistoryInsert = "/pacasehistory/pacasehistoryInsert.do";//添加病例&处方
    public static String api_paCaseHistoryDelete = "/pacasehistory/paCaseHistoryDelete.do";//删除病例&处方
    public static String api_pacasehistoryFind = "/pacasehistory/pacasehistoryFind.do";//查询病例&处方
    public static String api_zxconsultinfoInsert = "/zxconsultinfo/addAndBeginConsult.do";//添加问诊
    public static String api_zxconsultinfoList = "/zxconsultinfo/zxconsultinfoList.do";//问诊列表
    public static String api_zxconsultinfoFind = "/zxconsultinfo/zxconsultinfoFind.do";//查询问诊
    public static String api_acceptConsult = "/zxconsultinfo/acceptConsult.do";//接收问诊
    public static String api_notAcceptConsult = "/zxconsultinfo/notAcceptConsult.do";//不接收问诊
    public static String api_cancelConsult = "/zxconsultinfo/cancelConsult.do";//患者取消问诊
    public static String api_isHavePay = "/hospitalAccountPay/isHavePay.do";//查询是否已经缴费
    public static String api_submitPay = "/hospitalAccountPay/submitPay.do";//提交缴费密码
    public static String api_submitConsultOpinion = "/zxconsultinfo/submitConsultOpinion.do";//提交会诊意见
    public static String api_zxconsultopinionimageFind = "/zxconsultopinionimage/zxconsultopinionimageFind.do";//查看提交的会诊意见列表
    public static String api_referral = "/zxconsultinfo/referral.do";//转诊
    public static String api_sysusersFindById = "/sysusers/sysusersFindById.do";//获取用户信息
    public static String api_zxconsultmeshisFind = "/zxconsultmeshis/zxconsultmeshisFind.do";//消息查询
    public static String api_sendMes = "/zxconsultmeshis/sendMes.do";//发送消息
    public static String api_getUserUnread = "/mesuserunread/getUserUnread.do";//会话未读
    public static String api_weiXinPay = "/weiXinPay/getPayOrder.do";//微信支付
    public static String api_weiXinPay_qrCode = "/weiXinPay/getNativePayOrder.do";//微信支付二维码
    public static String api_isHavePay_weiXin = "/weiXinPay/queryPayOrderInfo.do";//查询微信支付信息
    public static String api_cancelPay_weiXin = "/weiXinPay/cancelPay.do";//取消微信支付
    public static String api_alipay = "/alipayPayCtr/getAlipayPayOrder.do";//支付宝支付
    public static String api_alipay_qrCode = "/alipayPayCtr/getNativeAlipayPayOrder.do";//支付宝二维码支付
    public static String api_cancelAlipayPay = "/alipayPayCtr/cancelAlipayPay.do";//取消支付宝支付
    public static String api_queryAlipayPayOrderInfo = "/alipayPayCtr/queryAlipayPayOrderInfo.do";//查询支付宝支付订单信息
    public static String api_consultPayZero = "/hospitalAccountPay/consultPayZero.do";//0元支付
    public static String api_doctorworktimeFind = "/doctorworktime/doctorworktimeFind.do";//查询医生排班
    public static String api_saveDoctorworktime = "/doctorworktime/saveDoctorworktime.do";//保存医生排班
    public static String api_doctorInviteGet = "/doctorinvite/doctorInviteGet.do";//邀请好友
    public static String api_doctorincomeGet = "/doctorincome/doctorincomeGet.do";//我的收益

    /**
     * Sends the credentials together with the app version code, the fixed equipmentType "1" and
     * the device UUID from DoctorApplication. It is the only method here that uses
     * HttpHelper.login and Volley's Response listeners, so success and failure arrive on separate
     * callbacks.
     */
    public static void api_login(String username, String password, Response.Listener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mUserName", username);
        map.put("mPassWord", password);
        map.put("clientVersion", DoctorApplication.getAppVersionCode());
        // Same fixed value that api_updateVersion sends with the version code.
        map.put("equipmentType", "1");
        map.put("equipmentNumber", DoctorApplication.getUUID());
        HttpHelper.get().login(api_login, map, listener, errorListener);
    }

    /**
     * Posts an empty map, so only the path tells this request apart from the other parameterless
     * calls.
     */
    public static void api_getSession(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        HttpHelper.get().httpPost(api_getSession, map, listener);
    }

    /**
     * Passes null as the listener and returns nothing, so a caller cannot learn from this call
     * whether the logout succeeded.
     */
    public static void api_logout() {
        HashMap<String, String> map = new HashMap<String, String>();
        HttpHelper.get().httpPost(api_logout, map, null);
    }

    /**
     * Sends the current version code and equipment type, the same pair api_login sends, with no
     * user data.
     */
    public static void api_updateVersion(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("clientVersion", DoctorApplication.getAppVersionCode());
        map.put("equipmentType", "1");
        HttpHelper.get().httpPost(api_updateVersion, map, listener);
    }

    /**
     * Asks for a code for userTel. The code the user receives is the kind of value api_reg and
     * api_findUserPassword take as checkCode.
     */
    public static void api_getSmsVerifyCode(String userTel, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userTel", userTel);

        HttpHelper.get().httpPost(api_getSmsVerifyCode, map, listener);
    }

    /**
     * Sets a new password without the old one, proving ownership by the SMS checkCode instead.
     * Compare api_updateUserPassword, which sends the old password.
     */
    public static void api_findUserPassword(String userTel, String userPassword, String checkCode, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userTel", userTel);
        map.put("userPassword", userPassword);
        map.put("checkCode", checkCode);

        HttpHelper.get().httpPost(api_findUserPassword, map, listener);
    }

    /**
     * All four values are sent unchanged, and null Strings stay null map values because nothing is
     * concatenated here.
     */
    public static void api_updateUserPassword(String userId, String userTel, String oldUserPassword, String userPassword, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("userTel", userTel);
        map.put("oldUserPassword", oldUserPassword);
        map.put("userPassword", userPassword);

        HttpHelper.get().httpPost(api_updateUserPassword, map, listener);
    }

    /**
     * The phone number is sent twice, as userTel and as loginName, so the login name always equals
     * the phone number.
     */
    public static void api_reg(String userTel, String checkCode, String password, String inviteCode, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userTel", userTel);
        map.put("loginName", userTel);
        map.put("userPassword", password);
        map.put("checkCode", checkCode);
        // inviteCode is optional: null or "" leaves the key out of the map entirely, while any
        // other value is sent as given.
        if (inviteCode != null && !inviteCode.equals("")) {
            map.put("inviteCode", inviteCode);
        }

        HttpHelper.get().httpPost(api_reg, map, listener);
    }

    /**
     * No parameters; the path alone selects the data.
     */
    public static void api_getLoginData(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        HttpHelper.get().httpPost(api_getLoginData, map, listener);
    }

    /**
     * A list of entities does not fit a flat string map, so it is wrapped in CertImgs and sent as
     * one JSON object.
     */
    public static void api_doctorcertimgInsert(List<DoctorCertImg> doctorCertImgList, HttpHelper.Listener listener) {
        CertImgs certImgs = new CertImgs();
        // A null list leaves certImgs.certImgs at the default CertImgs gives it, and the request
        // is still sent.
        if (doctorCertImgList != null) {
            certImgs.certImgs = doctorCertImgList;
        }
        JSONObject json = GsonTools.objectToJsonObject(certImgs);
        HttpHelper.get().httpPost(api_doctorcertimgInsert, json, listener);
    }

    /**
     * The int is turned into text by concatenation, for example 42 becomes "42". An int can never
     * be null.
     */
    public static void api_doctorcertimgFind(int userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        HttpHelper.get().httpPost(api_doctorcertimgFind, map, listener);
    }

    /**
     * Every property that BeanToMap.Bean2Map extracts from doctor becomes a form field.
     * api_dcDoctorSave and api_dcDoctorCompleteUpd build exactly the same map and differ only in
     * path.
     */
    public static void api_dcDoctorUpd(DcDoctor doctor, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(BeanToMap.Bean2Map(doctor));

        HttpHelper.get().httpPost(api_dcDoctorUpd, map, listener);
    }

    public static void api_dcDoctorSave(DcDoctor doctor, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(BeanToMap.Bean2Map(doctor));
        HttpHelper.get().httpPost(api_dcDoctorSave, map, listener);
    }

    public static void api_dcDoctorCompleteUpd(DcDoctor doctor, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(BeanToMap.Bean2Map(doctor));
        HttpHelper.get().httpPost(api_dcDoctorCompleteUpd, map, listener);
    }

    /**
     * There is no argument for the image state: imgOrderState is always sent as "2", and only the
     * other three states come from the arguments. The argument order (beg, tel, video) does not
     * match the order of the puts, which has no effect because a HashMap keeps no order.
     */
    public static void api_doctorstate(int userId, int begOrderState, int telOrderState, int videoOrderState, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        map.put("imgOrderState", "2");
        map.put("telOrderState", telOrderState + "");
        map.put("videoOrderState", videoOrderState + "");
        map.put("begOrderState", begOrderState + "");
        HttpHelper.get().httpPost(api_doctorstate, map, listener);
    }

    /**
     * Sent with GET, not POST. The String filters are put without concatenation, so a null filter
     * is stored as a null map value rather than as the text "null".
     */
    public static void api_dcdoctors(String queryStr, String province, String city, String workBigDep,
                                     String workDep, String workTitle, int page, int row, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("queryStr", queryStr);
        map.put("province", province);
        map.put("city", city);
        map.put("workBigDep", workBigDep);
        map.put("workDep", workDep);
        map.put("workTitle", workTitle);
        map.put("page", page + "");
        map.put("row", row + "");
        HttpHelper.get().httpGet(api_dcdoctors, map, listener);
    }

    /**
     * Looks a doctor up by userId with GET.
     */
    public static void api_dcdoctorFind(int userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        HttpHelper.get().httpGet(api_dcdoctorFind, map, listener);
    }

    /**
     * Uses the same dcdoctorFind path as api_dcdoctorFind, but sends displayHomeState "1" in place
     * of a userId, so the same endpoint is queried by a different key.
     */
    public static void api_dcdoctorIndexFind(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("displayHomeState", "1");
        HttpHelper.get().httpGet(api_dcdoctorFind, map, listener);
    }

    /**
     * The prices are boxed Integers turned into text by concatenation, so a null price is sent as
     * the text "null" and is not left out. For example, imgOrderPrice 30 is sent as "30", and null
     * is sent as "null".
     */
    public static void api_doctorprice(int userId, Integer imgOrderPrice, Integer telOrderPrice,
                                       Integer videoOrderPrice, Integer followUpPrice,
                                       HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        map.put("imgOrderPrice", imgOrderPrice + "");
        map.put("telOrderPrice", telOrderPrice + "");
        map.put("videoOrderPrice", videoOrderPrice + "");
        map.put("followUpPrice", followUpPrice + "");
        HttpHelper.get().httpPost(api_doctorprice, map, listener);
    }

    /**
     * The account entity is flattened by Bean2Map, so the form fields are whatever properties it
     * yields.
     */
    public static void api_doctoraccount(DoctorAccount account, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(BeanToMap.Bean2Map(account));
        HttpHelper.get().httpPost(api_doctoraccount, map, listener);
    }

    /**
     * Looks the account up by userId with POST, while the doctor lookups above use GET.
     */
    public static void api_doctoraccountFind(int userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        HttpHelper.get().httpPost(api_doctoraccountFind, map, listener);
    }

    /**
     * Fetches the whole dictionary table with no filters.
     */
    public static void api_allDic(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        HttpHelper.get().httpPost(api_allDic, map, listener);
    }

    /**
     * userId is an Integer, so null becomes "null" through concatenation. state is put as is and
     * may be a null map value.
     */
    public static void api_acdoctorcouponFind(Integer userId, String state, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        map.put("state", state);
        HttpHelper.get().httpPost(api_acdoctorcouponFind, map, listener);
    }

    /**
     * monthTime is passed through unchanged; this method neither checks nor formats it.
     */
    public static void api_doctoroutpatientGetMonth(Integer userId, String monthTime, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        map.put("monthTime", monthTime);
        HttpHelper.get().httpPost(api_doctoroutpatientGetMonth, map, listener);
    }

    /**
     * Same shape as the month query, but keyed by a single outpatientTime.
     */
    public static void api_doctoroutpatientFind(Integer userId, String outpatientTime, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        map.put("outpatientTime", outpatientTime);
        HttpHelper.get().httpPost(api_doctoroutpatientFind, map, listener);
    }

    /**
     * timestamps is copied into a new ArrayList inside the wrapper, so later changes to the
     * caller's list do not reach the JSON. A null timestamps makes addAll throw
     * NullPointerException before anything is sent.
     */
    public static void api_doctoroutpatientSet(DoctorOutpatient doctorOutpatient, List<String> timestamps, HttpHelper.Listener listener) {
        DoctorOutpatientList list = new DoctorOutpatientList();
        list.doctorOutpatient = doctorOutpatient;
        list.timestamps = new ArrayList<String>();
        list.timestamps.addAll(timestamps);
        JSONObject json = GsonTools.objectToJsonObject(list);
        HttpHelper.get().httpPost(api_doctoroutpatientSet, json, listener);
    }

    /**
     * outpatientTime and timeState are already Strings; the added "" only turns a null into the
     * text "null". For example, a null timeState is sent as "null".
     */
    public static void api_patientregistrationFind(Integer userId, String outpatientTime, String timeState, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        map.put("outpatientTime", outpatientTime + "");
        map.put("timeState", timeState + "");
        HttpHelper.get().httpPost(api_patientregistrationFind, map, listener);
    }

    /**
     * The three Integer ids follow the same rule: a null id becomes the text "null", and a value
     * such as 7 becomes "7".
     */
    public static void api_patientregistrationSign(Integer userId, Integer outpatientId, String outpatientTime, String timeState, Integer registrationId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        map.put("outpatientTime", outpatientTime + "");
        map.put("timeState", timeState + "");
        map.put("outpatientId", outpatientId + "");
        map.put("registrationId", registrationId + "");
        HttpHelper.get().httpPost(api_patientregistrationSign, map, listener);
    }

    /**
     * Sends the new maximum count for one outpatient session, identified by outpatientId.
     */
    public static void api_outpatientTotalAdd(Integer outpatientId, Integer outpatientTotal, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("outpatientId", outpatientId + "");
        map.put("outpatientTotal", outpatientTotal + "");
        HttpHelper.get().httpPost(api_outpatientTotalAdd, map, listener);
    }

    /**
     * Asks for the doctor's template with only userId.
     */
    public static void api_outpatientTemplate(Integer userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        HttpHelper.get().httpPost(api_outpatientTemplate, map, listener);
    }

    /**
     * Merges the fields of both beans into one map, patient first and doctor second. For any key
     * both beans produce, the doctor's value replaces the patient's, because the later putAll
     * wins.
     */
    public static void api_patientinsert(PaPatient patient, DcDoctor doctor, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();

        map.putAll(BeanToMap.Bean2Map(patient));
        map.putAll(BeanToMap.Bean2Map(doctor));
        HttpHelper.get().httpPost(api_patientinsert, map, listener);
    }

    /**
     * An Integer patientId of null is sent as "null".
     */
    public static void api_dcDelPapatient(Integer patientId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("patientId", patientId + "");

        HttpHelper.get().httpPost(api_dcDelPapatient, map, listener);
    }

    /**
     * Takes an int, so the id always goes out as digits.
     */
    public static void api_papatientFind(int patientId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("patientId", patientId + "");
        HttpHelper.get().httpPost(api_papatientFind, map, listener);
    }

    /**
     * One page of the doctor's patients via GET, always sorted by ctime ascending. page and row go
     * to the server unchecked, with no bounds applied here.
     */
    public static void api_patients(int userId, int page, int row, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        map.put("page", page + "");
        map.put("row", row + "");
        map.put("sort", "ctime");
        map.put("order", "asc");
        HttpHelper.get().httpGet(api_patients, map, listener);
    }


    /**
     * Always sorted by ctime descending, newest first, and sent without page or row, so this
     * method has no paging.
     */
    public static void api_pacasehistorys(int patientId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("patientId", patientId + "");
        map.put("sort", "ctime");
        map.put("order", "desc");
        HttpHelper.get().httpGet(api_pacasehistorys, map, listener);
    }

    /**
     * The path field has no api_ prefix, so the method and the field share the name
     * pacasehistoryInsert. The whole record is sent as JSON.
     */
    public static void pacasehistoryInsert(PaCaseHistory paCaseHistory, HttpHelper.Listener listener) {
        JSONObject json = GsonTools.objectToJsonObject(paCaseHistory);
        HttpHelper.get().httpPost(pacasehistoryInsert, json, listener);
    }

    /**
     * cuser is already a String; the concatenation only turns a null into "null".
     */
    public static void api_paCaseHistoryDelete(Integer caseId, String cuser, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("caseId", caseId + "");
        map.put("cuser", cuser + "");
        HttpHelper.get().httpPost(api_paCaseHistoryDelete, map, listener);
    }

    /**
     * Both ids are sent together with GET.
     */
    public static void api_pacasehistoryFind(int patientId, int caseId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("patientId", patientId + "");
        map.put("caseId", caseId + "");
        HttpHelper.get().httpGet(api_pacasehistoryFind, map, listener);
    }


    /**
     * Sends the whole consult entity as JSON, not as form fields.
     */
    public static void api_zxconsultinfoInsert(ZxConsultInfo zxConsultInfo, HttpHelper.Listener listener) {
        JSONObject json = GsonTools.objectToJsonObject(zxConsultInfo);
        HttpHelper.get().httpPost(api_zxconsultinfoInsert, json, listener);
    }

    /**
     * fromDcId and toDcId are optional filters, each added only when it is non-null, so either
     * side can be left out of the query.
     */
    public static void api_zxconsultinfoList(Integer fromDcId, Integer toDcId, Integer consultState, String consultStateEnd, int page, int row, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        if (fromDcId != null)
            map.put("fromDcId", fromDcId + "");
        if (toDcId != null) {
            map.put("toDcId", toDcId + "");
        }
        // consultState must not be null, because comparing the Integer with -1 unboxes it. -1
        // means no state filter: consultState is left out, and consultStateEnd is overwritten with
        // a fixed placeholder that is then always sent. For example, 3 with a null consultStateEnd
        // sends consultState=3 and no consultStateEnd, while -1 sends only the placeholder,
        // whatever the caller passed.
        if (consultState != -1) {
            map.put("consultState", consultState + "");
        } else {
            consultStateEnd = "hehehehehehe";
        }
        // Sent only when non-null, that is, when the caller supplied a value or the -1 branch
        // above set one.
        if (consultStateEnd != null) {
            map.put("consultStateEnd", consultStateEnd + "");
        }
        // Paging comes from the caller, and the order is fixed to newest first.
        map.put("page", page + "");
        map.put("row", row + "");
        map.put("sort", "ctime");
        map.put("order", "desc");
        HttpHelper.get().httpGet(api_zxconsultinfoList, map, listener);
    }

    /**
     * Looks up one consult by consultId with GET.
     */
    public static void api_zxconsultinfoFind(int consultId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", consultId + "");
        HttpHelper.get().httpGet(api_zxconsultinfoFind, map, listener);
    }

    /**
     * Queries the same zxconsultinfoFind path as api_zxconsultinfoFind, keyed by caseId instead of
     * consultId.
     */
    public static void api_zxconsultinfoFindCaseId(int caseId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("caseId", caseId + "");
        HttpHelper.get().httpGet(api_zxconsultinfoFind, map, listener);
    }

    /**
     * Sends the whole consult record as JSON. api_notAcceptConsult, api_cancelConsult and
     * api_submitConsultOpinion build their bodies the same way and differ only in path.
     */
    public static void api_acceptConsult(ZxConsultInfo zxConsultInfo, HttpHelper.Listener listener) {
        JSONObject json = GsonTools.objectToJsonObject(zxConsultInfo);
        HttpHelper.get().httpPost(api_acceptConsult, json, listener);
    }

    public static void api_notAcceptConsult(ZxConsultInfo zxConsultInfo, HttpHelper.Listener listener) {
        JSONObject json = GsonTools.objectToJsonObject(zxConsultInfo);
        HttpHelper.get().httpPost(api_notAcceptConsult, json, listener);
    }

    public static void api_cancelConsult(ZxConsultInfo zxConsultInfo, HttpHelper.Listener listener) {
        JSONObject json = GsonTools.objectToJsonObject(zxConsultInfo);
        HttpHelper.get().httpPost(api_cancelConsult, json, listener);
    }

    /**
     * Posts no parameters at all.
     */
    public static void api_isHavePay(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        HttpHelper.get().httpPost(api_isHavePay, map, listener);
    }

    /**
     * consultId goes through concatenation, so null becomes "null". payPassword and couponId are
     * put as is and may be null map values.
     */
    public static void api_submitPay(Integer consultId, String payPassword, String couponId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", consultId + "");
        map.put("payPassword", payPassword);
        map.put("couponId", couponId);
        HttpHelper.get().httpPost(api_submitPay, map, listener);
    }

    public static void api_submitConsultOpinion(ZxConsultInfo zxConsultInfo, HttpHelper.Listener listener) {
        JSONObject json = GsonTools.objectToJsonObject(zxConsultInfo);
        HttpHelper.get().httpPost(api_submitConsultOpinion, json, listener);
    }

    /**
     * Lists the opinion images for one consult, sent with POST.
     */
    public static void api_zxconsultopinionimageFind(Integer consultId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", consultId + "");
        HttpHelper.get().httpPost(api_zxconsultopinionimageFind, map, listener);
    }


    /**
     * Does not send the consult record itself. It copies six name and phone fields out of
     * zxConsultInfo, each turned into text so that a null field is sent as "null", and adds a
     * referralTel that does not depend on any argument. zxConsultInfo must not be null, or the
     * first field read throws NullPointerException.
     */
    public static void api_referral(ZxConsultInfo zxConsultInfo, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("referralTel", "13800000000");
        map.put("patientName", zxConsultInfo.patientName + "");
        map.put("patientTel", zxConsultInfo.patientTel + "");
        map.put("fromDcName", zxConsultInfo.fromDcName + "");
        map.put("fromDcTel", zxConsultInfo.fromDcTel + "");
        map.put("toDcName", zxConsultInfo.toDcName + "");
        map.put("toDcTel", zxConsultInfo.toDcTel + "");

        HttpHelper.get().httpPost(api_referral, map, listener);
    }

    /**
     * Looks up a user by id with GET.
     */
    public static void api_sysusersFindById(int userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId + "");
        HttpHelper.get().httpGet(api_sysusersFindById, map, listener);
    }

    /**
     * Fetches the message history of one consult with GET.
     */
    public static void api_zxconsultmeshisFind(int consultId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", consultId + "");
        HttpHelper.get().httpGet(api_zxconsultmeshisFind, map, listener);
    }

    /**
     * The message entity is flattened by Bean2Map into form fields, not sent as JSON.
     */
    public static void api_sendMes(ZxConsultMesHis mesHis, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(BeanToMap.Bean2Map(mesHis));
        HttpHelper.get().httpPost(api_sendMes, map, listener);
    }

    /**
     * GET with no parameters.
     */
    public static void api_getUserUnread(HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        HttpHelper.get().httpGet(api_getUserUnread, map, listener);
    }

    /**
     * api_weiXinPay_qrCode, api_alipay, api_alipay_qrCode and api_consultPayZero send this same
     * pair of fields and differ only in path. String.valueOf on an Integer behaves like
     * concatenation, so a null consultId is sent as "null". couponId passes through and may be
     * null.
     */
    public static void api_weiXinPay(Integer consultId, String couponId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", String.valueOf(consultId));
        map.put("couponId", couponId);
        HttpHelper.get().httpPost(api_weiXinPay, map, listener);
    }

    public static void api_weiXinPay_qrCode(Integer consultId, String couponId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", String.valueOf(consultId));
        map.put("couponId", couponId);
        HttpHelper.get().httpPost(api_weiXinPay_qrCode, map, listener);
    }

    /**
     * The query and cancel calls for both payment providers send only outTradeNo, passed through
     * unchanged.
     */
    public static void api_isHavePay_weiXin(String outTradeNo, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("outTradeNo", outTradeNo);
        HttpHelper.get().httpPost(api_isHavePay_weiXin, map, listener);
    }

    public static void api_cancelPay_weiXin(String outTradeNo, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("outTradeNo", outTradeNo);
        HttpHelper.get().httpPost(api_cancelPay_weiXin, map, listener);
    }

    public static void api_alipay(Integer consultId, String couponId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", String.valueOf(consultId));
        map.put("couponId", couponId);
        HttpHelper.get().httpPost(api_alipay, map, listener);
    }

    public static void api_alipay_qrCode(Integer consultId, String couponId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", String.valueOf(consultId));
        map.put("couponId", couponId);
        HttpHelper.get().httpPost(api_alipay_qrCode, map, listener);
    }

    public static void api_cancelAlipayPay(String outTradeNo, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("outTradeNo", outTradeNo);
        HttpHelper.get().httpPost(api_cancelAlipayPay, map, listener);
    }

    public static void api_queryAlipayPayOrderInfo(String outTradeNo, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("outTradeNo", outTradeNo);
        HttpHelper.get().httpPost(api_queryAlipayPayOrderInfo, map, listener);
    }

    /**
     * Takes the same two fields as the provider order calls, with no payPassword, unlike
     * api_submitPay.
     */
    public static void api_consultPayZero(Integer consultId, String couponId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("consultId", String.valueOf(consultId));
        map.put("couponId", couponId);
        HttpHelper.get().httpPost(api_consultPayZero, map, listener);
    }

    /**
     * userId goes through String.valueOf, so null is sent as "null".
     */
    public static void api_doctorworktimeFind(Integer userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        HttpHelper.get().httpPost(api_doctorworktimeFind, map, listener);
    }

    /**
     * The list is assigned to the wrapper directly, not copied as api_doctoroutpatientSet does. It
     * is read when GsonTools converts the wrapper on the next line.
     */
    public static void api_saveDoctorworktime(List<DoctorWorkTime> workTimes, HttpHelper.Listener listener) {
        WorkTimes times = new WorkTimes();
        times.workTimes = workTimes;
        JSONObject json = GsonTools.objectToJsonObject(times);
        HttpHelper.get().httpPost(api_saveDoctorworktime, json, listener);
    }

    /**
     * Only userId is sent; null becomes "null".
     */
    public static void api_doctorInviteGet(Integer userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        HttpHelper.get().httpPost(api_doctorInviteGet, map, listener);
    }

    /**
     * Same single-field body as api_doctorInviteGet, sent to the income path.
     */
    public static void api_doctorincomeGet(Integer userId, HttpHelper.Listener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        HttpHelper.get().httpPost(api_doctorincomeGet, map, listener);
    }

}
