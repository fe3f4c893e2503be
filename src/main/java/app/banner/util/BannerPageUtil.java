package app.banner.util;

public class BannerPageUtil {

    /**
     * Maps a pager position onto the data index; looping adapters report 500 pages for size items.
     */
    public static int getRealPosition(boolean loop, int position, int size) {
        return size == 0 ? 0 : position % size;
    }
}
