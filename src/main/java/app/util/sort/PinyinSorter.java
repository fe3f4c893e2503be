/*
 * Holds a pattern that matches one CJK ideograph in U+4E00 to U+9FA5, along with the
 * ChineseCharComparator shared through the SortManager singleton.
 */
package app.util.sort;

import java.util.regex.Pattern;

public class PinyinSorter {
    public static final Pattern CHINESE_CHAR_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");
    public final ChineseCharComparator charComparator;

    /**
     * Creates the shared comparator lazily under the SortManager.class lock, the same lock
     * getFileComparator uses, so every PinyinSorter receives the same instance.
     */
    public PinyinSorter() {
        SortManager manager = SortManager.SingletonHolder.INSTANCE;
        if (manager.charComparator == null) {
            synchronized (SortManager.class) {
                if (manager.charComparator == null) {
                    manager.charComparator = new ChineseCharComparator();
                }
            }
        }
        this.charComparator = manager.charComparator;
    }
}
