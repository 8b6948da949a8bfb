package com.yn.framework.system;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the framework and the app.
 */
public class StringUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PHONE_86 = Pattern.compile("^\\+?86 ?1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * True for null and for a value whose text is empty ("" or an empty CharSequence).
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    /**
     * True for null and for a collection without elements.
     */
    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    /**
     * Never null: null becomes "".
     */
    public static String getString(String value) {
        return value == null ? "" : value;
    }

    public static String getStrings(String value) {
        return getString(value);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1, e.g. 13812345678.
     */
    public static boolean isPhoneNum(String value) {
        return value != null && PHONE.matcher(value).matches();
    }

    /**
     * A mainland mobile number with the country code, e.g. +8613812345678.
     */
    public static boolean isPhoneNum86(String value) {
        return value != null && PHONE_86.matcher(value).matches();
    }

    /**
     * Keeps only the digits of a number and drops a leading 86 country code, so "+86 138-1234-5678"
     * gives "13812345678".
     */
    public static String getFilterPhoneNum(String value) {
        String digits = getString(value).replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * A phone number as stored: a mobile number loses spaces, dashes and the country code; any
     * other number only loses spaces and dashes.
     */
    public static String getRightPhone(String value) {
        String phone = getString(value).replaceAll("[\\s-]", "");
        String digits = getFilterPhoneNum(phone);
        return isPhoneNum(digits) ? digits : phone;
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value.trim()).matches();
    }

    public static boolean isURL(String value) {
        return value != null && (value.startsWith("http://") || value.startsWith("https://"));
    }

    /**
     * An absolute path on this device, as opposed to a URL or a server-relative path.
     */
    public static boolean isLocalFile(String value) {
        return value != null && value.startsWith("/");
    }

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Joins the values with the separator, e.g. (",", "a", "b") gives "a,b"; null values count as "".
     */
    public static String getArraySeparate(String separator, String... values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(getString(values[i]));
            }
        }
        return builder.toString();
    }

    public static String getArraySeparate(String separator, List<String> values) {
        return values == null ? "" : getArraySeparate(separator, values.toArray(new String[values.size()]));
    }

    public static String getListSeparated(List<String> values, String separator) {
        return getArraySeparate(separator, values);
    }

    /**
     * Removes the characters that would break or widen a quoted SQL LIKE pattern.
     */
    public static String filterSqlString(String value) {
        return getString(value).replaceAll("['\"%_\\\\;]", "");
    }

    public static String removeLastChar(String value) {
        return isEmpty(value) ? getString(value) : value.substring(0, value.length() - 1);
    }

    /**
     * Drops emoji and other characters outside the basic plane (surrogate pairs), and the common
     * symbol ranges emoji keyboards send.
     */
    public static String filterEmoji(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The values without repeats, in first-seen order.
     */
    public static List<String> toRepeatString(String[] values) {
        return new ArrayList<String>(new LinkedHashSet<String>(java.util.Arrays.asList(values)));
    }

    public static String[] toRepeatStringArray(String[] values) {
        List<String> list = toRepeatString(values);
        return list.toArray(new String[list.size()]);
    }

    /**
     * The value rounded half up to the given number of decimals, e.g. (12.345, 2) gives "12.35".
     */
    public static String getRetainDecimal(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String changeENComma2CHComma(String value) {
        return getString(value).replace(",", "，");
    }
}
