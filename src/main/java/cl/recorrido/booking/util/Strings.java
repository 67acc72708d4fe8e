package cl.recorrido.booking.util;

/**
 * Null-safe string checks.
 */
public class Strings {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean notEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True when both are null, or when both are equal.
     */
    public static boolean equals(Object str1, Object str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }
}
