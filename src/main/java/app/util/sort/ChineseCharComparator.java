/*
 * Compares two characters by Chinese-locale collation and flips the sign for descending order, so
 * a negative ascending result becomes positive when ascending is false.
 */
package app.util.sort;

import java.text.Collator;
import java.util.Locale;

public class ChineseCharComparator {
    public int compareChars(Character c1, Character c2, boolean ascending) {
        int cCompare = Collator.getInstance(Locale.CHINA).compare(String.valueOf(c1), String.valueOf(c2));
        if (cCompare == 0) {
            return 0;
        }
        return ascending ? cCompare : -cCompare;
    }
}
