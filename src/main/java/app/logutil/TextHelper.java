package app.logutil;

/**
 * The string-building helpers the compiler outlined from the callers' concatenations.
 */
public class TextHelper {

    public static String concatIntAndString(int i, String s) {
        return i + s;
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndString(StringBuilder sb, int i, String s) {
        return sb.append(i).append(s).toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static StringBuilder newBuilderOne(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilderFour(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static void appendWithChar(StringBuilder sb, String s, char c, String next) {
        sb.append(s).append(c).append(next);
    }
}
