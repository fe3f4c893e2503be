/*
 * Orders two files by last-modified time, ascending or descending. If either file is missing, or
 * both times match, they compare as equal.
 */
package app.util.sort;

import java.io.File;

public class FileModifiedComparator {
    public int compareLastModified(File f1, File f2, boolean ascending) {
        // The non-short-circuit & calls exists on both files even when the first is missing.
        if (f1.exists() & f2.exists()) {
            long f1Modified = f1.lastModified();
            long f2Modified = f2.lastModified();
            if (f1Modified > f2Modified) {
                return ascending ? 1 : -1;
            } else if (f1Modified < f2Modified) {
                return ascending ? -1 : 1;
            }
        }
        return 0;
    }
}
