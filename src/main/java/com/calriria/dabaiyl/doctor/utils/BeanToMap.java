/*
 * Turns an object's own declared fields into a name-to-string map by reflection, keeping only
 * values that are non-null and not equal to "". Values become text through string concatenation,
 * and getDeclaredFields leaves out inherited fields.
 */
package com.calriria.dabaiyl.doctor.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 将对象中的不为空的值放入map集合中去
 */
public class BeanToMap {

    public static Map<String, String> Bean2Map(Object javaBean) {
        Map<String, String> ret = new HashMap<>();
        try {
            //获取实体类的所有属性，返回Field数组
            Field[] field = javaBean.getClass().getDeclaredFields();
            for (Field f : field) {
                f.setAccessible(true);
                if (f.get(javaBean) != null && !f.get(javaBean).equals("")) {
                    ret.put(f.getName(), f.get(javaBean) + "");
                }
            }
        } catch (IllegalAccessException e) {
            // On an access failure the loop stops and the map built so far is returned.
            e.printStackTrace();
        }
        return ret;
    }
}
