/*
 * Static string helpers: blank checks that also treat the literal text "null" as empty, whitespace
 * stripping for phone-style input, an int parse test, and conversions between amounts in fen and
 * yuan. Each string overload of a conversion parses its input, logs and returns "0.00" or "0" when
 * parsing fails, and otherwise hands the number to the double overload.
 */
package com.bradaria.sdkplay.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.FROYO)
public class StringUtils {
    /**
     * TextUtils.isEmpty covers null and "", and the exact four-letter text "null" is also reported
     * as empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * 去除字符串中的空白、"-" 以及 "+86" 前缀
     */
    public static String replaceSpace(String str) {
        String dest = "";
        if (str != null) {
            // Every occurrence of "+86" is removed, not only a leading one.
            if (str.contains("+86")) {
                str = str.replace("+86", "");
            }
            // Inside the brackets '|' is a literal, so pipe characters are stripped along with
            // whitespace. For example, "+86 138-0000 1111" becomes " 138-0000 1111", then
            // "138-00001111", then "13800001111".
            Pattern p = Pattern.compile("[\\s|\t|\r|\n]*");
            dest = p.matcher(str).replaceAll("").replace("-", "");
        }
        return dest;
    }

    /**
     * 去除字符串中的空白
     */
    public static String replace(String str) {
        String content = "";
        if (str != null) {
            Pattern p = Pattern.compile("[\\s|\t|\r|\n]*");
            content = p.matcher(str).replaceAll("");
        }
        return content;
    }

    /**
     * 字符串是否为整数
     */
    public static boolean isInteger(String str) {
        boolean isInteger = false;
        try {
            // Null, decimals, and values outside the int range all throw here, so "2147483648" and
            // "1.5" both give false.
            Integer.parseInt(str);
            isInteger = true;
        } catch (NumberFormatException exception) {
            isInteger = false;
        }
        return isInteger;
    }

    /**
     * 2(分) -> 0.02(元)
     *
     * @param money 单位:分
     * @return 返回单位:元
     */
    public static String convertToYuan(String money) {
        double parseMoney;
        try {
            parseMoney = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            Log.e("StringUtils", "parseDouble(money) exception!");
            return "0.00";
        }
        return convertToYuan(parseMoney);
    }

    public static String convertToYuan(double money) {
        // For example, 2 becomes 0.02 and is formatted as "0.02".
        return yuanFormat(money * 0.01);
    }

    /**
     * 将金额格式化为两位小数
     */
    public static String yuanFormat(double money) {
        // The decimal separator follows the device locale, so the result may read "0,02" under
        // locales that use a comma.
        return String.format(Locale.getDefault(), "%.2f", money);
    }

    /**
     * moneyStr可能是带小数的，结果四舍五入为整数分
     * 2(元) -> 200(分)
     *
     * @param moneyStr 单位:元
     * @return 返回单位:分
     */
    public static String convertToFen(String moneyStr) {
        double money;
        try {
            money = Double.parseDouble(moneyStr);
        } catch (NumberFormatException e) {
            Log.e("StringUtils", "parseDouble(money) exception!");
            return "0";
        }
        return convertToFen(money);
    }

    private static String convertToFen(double money) {
        // Adding 0.5 before the int cast rounds half up for non-negative amounts. For example,
        // 1.999 gives about 199.9 + 0.5 = 200.4, which truncates to 200.
        return String.valueOf((int) (money * 100 + 0.5));
    }

}
