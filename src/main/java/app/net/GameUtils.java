package app.net;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Size text for bytes and back, and the search and click-statistics URLs.
 */
public class GameUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final Pattern SIZE_PATTERN = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*([KMGT]?B)?", Pattern.CASE_INSENSITIVE);

    public static String formatSize(long bytes) {
        return formatSize((float) bytes);
    }

    public static String formatSize(float bytes) {
        int unit = 0;
        // Divides until under 1024 or at TB. Example: 1536 gives 1.5 KB, shown as "1.50KB".
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Byte counts print with no decimals, e.g. 512 gives "512B".
        if (unit == 0) {
            return (long) bytes + UNITS[0];
        }
        // Locale.US keeps '.' as the decimal point, so parseSize can read the text back.
        return String.format(Locale.US, "%.2f%s", bytes, UNITS[unit]);
    }

    public static float parseSize(String size) {
        // A size without a number (or none at all) counts as 0.
        Matcher m = SIZE_PATTERN.matcher(size == null ? "" : size);
        // find matches the first number anywhere in the text, ignoring leading words.
        if (!m.find()) {
            return 0;
        }
        float value = Float.parseFloat(m.group(1));
        String unit = m.group(2);
        // The unit is matched case-insensitively. Example: "1.5 gb" gives 1.5 * 1024^3 =
        // 1610612736.
        if (unit != null) {
            for (int i = 0; i < UNITS.length; i++) {
                if (UNITS[i].equalsIgnoreCase(unit)) {
                    value *= (float) Math.pow(1024, i);
                }
            }
        }
        return value;
    }

    public static String buildSearchUrl(String keyword, int page) {
        try {
            // The keyword is form-encoded, so a space becomes '+'.
            return "https://api.catalog.example/app/app_search_api.php?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildClickParams(String gameId) {
        return "https://api.catalog.example/app/app_click_api.php?gameid=" + gameId;
    }
}
