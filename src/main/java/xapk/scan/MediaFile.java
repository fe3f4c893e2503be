package xapk.scan;

import app.logutil.TextHelper;

/**
 * One file row from MediaStore; imageId holds the row's _id.
 */
public class MediaFile {
    public String mimeType;
    public String size;
    public String extension;
    public int imageId;
    public String title;
    public String path;

    public MediaFile(int imageId, String title, String path) {
        this.imageId = imageId;
        this.title = title;
        this.path = path;
    }

    /**
     * Output looks like Document{mimeType='...', size='...', imageId=5, title='...', path='...'};
     * the extension is not shown.
     */
    @Override
    public String toString() {
        final StringBuilder sb = TextHelper.newBuilderOne("Document{mimeType='");
        TextHelper.appendWithChar(sb, mimeType, '\'', ", size='");
        TextHelper.appendWithChar(sb, size, '\'', ", imageId=");
        sb.append(imageId).append(", title='");
        TextHelper.appendWithChar(sb, title, '\'', ", path='");
        sb.append(path).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
