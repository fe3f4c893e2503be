/*
 * Holds one file row from a media query. The constructor sets id, title and path, and
 * MediaQueryRunnable fills in extension, mimeType and size afterwards.
 */
package xapk.scan;

/**
 * One file row from MediaStore; id holds the row's _id.
 */
public class MediaFile {
    public String mimeType;
    public String size;
    public String extension;
    public int id;
    public String title;
    public String path;

    public MediaFile(int id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    @Override
    public String toString() {
        // Prints id under the label imageId and leaves out extension.
        final StringBuilder sb = new StringBuilder("Document{mimeType='");
        sb.append(mimeType).append('\'').append(", size='");
        sb.append(size).append('\'').append(", imageId=");
        sb.append(id).append(", title='");
        sb.append(title).append('\'').append(", path='");
        sb.append(path).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
