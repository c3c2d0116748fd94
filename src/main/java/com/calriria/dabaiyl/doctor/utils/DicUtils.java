/*
 * Maps numeric status and type codes to Chinese display labels, and turns null strings into
 * defaults. Each code mapper uses a switch and returns null for any code it does not list.
 * getInformationImg is the exception: it returns a drawable resource id and falls back to the news
 * icon.
 */
package com.calriria.dabaiyl.doctor.utils;

import com.calriria.dabaiyl.doctor.R;

/**
 * @function 转换工具类
 */

public class DicUtils {
    /**
     * @function 获取字符串
     */
    public static String getString(CharSequence idStr) {
        // Concatenation turns a null input into the text "null", so only an empty sequence is
        // returned as null.
        String str = "" + idStr;
        if (str.equals("")) {
            str = null;
        }
        return str;
    }

    /**
     * @function 判断字符串是否为空
     */
    public static String isNull(String str) {
        // Null becomes "", and any other string, including blank ones, is returned unchanged.
        if (str == null) {
            str = "";
        }
        return str;
    }

    /**
     * @function 判断是否为空
     */
    public static String isMoneyNull(String str) {
        // A null amount becomes "0" so it can be shown as a number.
        if (str == null) {
            str = "0";
        }
        return str;
    }

    /**
     * @function 获取性别
     */
    public static String getGender(String idStr) {
        String str = null;
        // Null and "1" both map to male, and any other value maps to female, so "0", "2" or "" all
        // give female.
        if (idStr == null) {
            str = "男";
        } else if (idStr.equals("1")) {
            str = "男";
        } else {
            str = "女";
        }
        return str;
    }

    /**
     * @function 获取会诊状态
     */
    public static String getConsultState(int id, boolean isOut) {
        String str = null;
        // Consultation states cover codes 1 to 8; any other code gives null.
        switch (id) {
            case 1:
                str = "未咨询";
                break;
            case 2:
                str = "待确认";
                break;
            case 3:
                str = "待支付";
                break;
            case 4:
                str = "已会诊";
                break;
            case 5:
                str = "咨询中";
                break;
            case 6:
                str = "已拒绝";
                break;
            case 7:
                str = "已结束";
                break;
            case 8:
                str = "已取消";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * @function 获取中文数字
     */
    public static String getChineseNumber(int id) {
        String str = null;
        // Only 1 to 7 have a numeral; 0, 8 or negative values give null.
        switch (id) {
            case 1:
                str = "一";
                break;
            case 2:
                str = "二";
                break;
            case 3:
                str = "三";
                break;
            case 4:
                str = "四";
                break;
            case 5:
                str = "五";
                break;
            case 6:
                str = "六";
                break;
            case 7:
                str = "七";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * @function 获取审核状态
     */
    public static String getCheckState(int id) {
        String str = null;
        // Review states cover 1 to 4: not submitted, in review, approved, rejected.
        switch (id) {
            case 1:
                str = "未提交审核";
                break;
            case 2:
                str = "审核中";
                break;
            case 3:
                str = "审核通过";
                break;
            case 4:
                str = "审核拒绝";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * @function 是否在线
     */
    public static String getOnLineState(int id) {
        String str = null;
        // 1 is online and 2 is offline; anything else gives null.
        switch (id) {
            case 1:
                str = "在线";
                break;
            case 2:
                str = "离线";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * @function 获取咨询类型
     */
    public static String getConsultType(int id) {
        String str = null;
        // Consultation types cover 1 to 4: text and image, voice, video, follow-up.
        switch (id) {
            case 1:
                str = "图文";
                break;
            case 2:
                str = "语音";
                break;
            case 3:
                str = "视频";
                break;
            case 4:
                str = "随访";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * @function 获取资讯类型
     */
    public static Integer getInformationImg(int id) {
        Integer str = null;
        // Only code 3 picks the heart icon, and every other code, 1 included, gets the news icon,
        // so this never returns null.
        switch (id) {
            case 1:
                str = R.mipmap.news;
                break;
            case 3:
                str = R.mipmap.heart;
                break;
            default:
                str = R.mipmap.news;
                break;
        }
        return str;
    }

    /**
     * 订单类别
     *
     * @param id
     * @return
     */
    public static String getOrderOption(int id) {
        String str = null;
        // Order kinds cover 1 to 3; anything else gives null.
        switch (id) {
            case 1:
                str = "问诊";
                break;
            case 2:
                str = "会诊";
                break;
            case 3:
                str = "门诊加号";
                break;

            default:
                break;
        }
        return str;
    }

    /**
     * 状态
     *
     * @param id
     * @return
     */
    public static String getOrderState(int id) {
        String str = null;
        // 1 means not yet received and 2 means received.
        switch (id) {
            case 1:
                str = "未到帐";
                break;
            case 2:
                str = "已到帐";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * 获取门诊状态
     *
     * @param id
     * @return
     */
    public static String getOutpatientState(int id) {
        String str = null;
        switch (id) {
            case 1:
                str = "待支付";
                break;
            case 2:
                str = "已支付";
                break;
            // Codes 3 and 7 both map to checked in; 4 to 6 give null.
            case 3:
            case 7:
                str = "已签到";
                break;
            default:
                break;
        }
        return str;
    }

    public static void getH() {
    }

}
