/*
 * Process-wide singleton that creates shared comparators lazily. The holder class delays building
 * INSTANCE until SingletonHolder is first accessed, and JVM class initialization makes that happen
 * exactly once.
 */
package app.util.sort;

public class SortManager {
    public FileModifiedComparator fileComparator;
    public ChineseCharComparator charComparator;
    public PinyinSorter pinyinSorter;

    public SortManager() {
    }

    /**
     * Double-checked creation under SortManager.class; every later call returns the same object.
     */
    public FileModifiedComparator getFileComparator() {
        if (fileComparator == null) {
            synchronized (SortManager.class) {
                if (fileComparator == null) {
                    fileComparator = new FileModifiedComparator();
                }
            }
        }
        return fileComparator;
    }

    public static class SingletonHolder {
        public static final SortManager INSTANCE = new SortManager();
    }
}
