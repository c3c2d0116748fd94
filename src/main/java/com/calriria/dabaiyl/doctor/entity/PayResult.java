/*
 * Reads the resultStatus value out of a payment result string with one regex.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's result string "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    /**
     * Captures the text between the braces after "resultStatus=", so "resultStatus={9000};memo={}"
     * gives "9000".
     */
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult != null) {
            Matcher m = RESULT_STATUS.matcher(rawResult);
            // Only the first match is used; with no match resultStatus stays null.
            if (m.find()) {
                resultStatus = m.group(1);
            }
        }
    }

    /**
     * "9000" paid, "8000" pending; null when the string has no resultStatus.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
