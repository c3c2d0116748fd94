/*
 * Static date helpers built on SimpleDateFormat, each creating its own formatter on every call.
 */
package com.calriria.dabaiyl.doctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * @function 日期工具类
 */

public class DateUtils {
    /**
     * 返回当前时间的拼接字符串
     *
     * @return
     */
    public static String getName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is a 14-digit timestamp followed by an unpadded random number from 0 to 999. A
        // draw of 7 adds one digit and 123 adds three, and names made in the same second can
        // repeat.
        String name = sdf.format(new Date()) + new Random().nextInt(1000);
        return name;
    }

    /**
     * 通过生日计算年龄
     *
     * @param brith 生日
     * @return
     */
    public static int getAge(String brith) {
        int age = 0;
        if (brith != null && !brith.trim().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(new Date());
            // Age is only the current year minus the first four characters of the birth string.
            // Month and day are ignored, so a birthday still ahead this year counts the full year.
            // The input must begin with four digits or parseInt throws.
            String date1 = dateStr.substring(0, 4);
            String date2 = brith.substring(0, 4);
            age = Integer.parseInt(date1) - Integer.parseInt(date2);
        }
        return age;
    }

    /**
     * 返回当前时间
     *
     * @return
     */
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 返回时间的毫秒值
     *
     * @param str
     * @return
     */
    public static Long getTime(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long ls = null;
        try {
            Date date = sdf.parse(str);
            ls = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the text does not match "yyyy-MM-dd HH:mm:ss".
        return ls;
    }

    /**
     * @function 根据日期格式返回日期
     * @return String
     */
    public static String getTime2() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd_HH-mm-ss");
        return sdf.format(new Date());
    }
}
