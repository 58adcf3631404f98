package text;

/**
 * String building helpers for log lines and file names.
 */
public class LogTextHelper {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concatText(String a, String b) {
        return a + b;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder buildMessage(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder joinToBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String buildTag(String prefix, String tag) {
        return prefix + tag;
    }

    public static String padLeft(String pad, int n) {
        return pad + n;
    }
}
