// Replacement for the album helper shipped beside PhotoView (uk.co.senab.photoview.uitl), written from
// the app's callers: one image of the album, passed between screens as a Serializable extra.
package uk.co.senab.photoview.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;
    // Longest side of the decoded bitmap, about a screen.
    private static final int MAX_SIDE = 1024;

    public String imageId;
    public String imagePath;
    public boolean isSelected = false;
    private transient Bitmap bitmap;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        bitmap = null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /** The image decoded from imagePath, sampled down to at most MAX_SIDE; null if it cannot be read. */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            int sample = 1;
            while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
        }
        return bitmap;
    }

    // The same file is the same item, also across reloads of the album.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }
        String other = ((ImageItem) o).imagePath;
        return imagePath == null ? other == null : imagePath.equals(other);
    }

    @Override
    public int hashCode() {
        return imagePath == null ? 0 : imagePath.hashCode();
    }
}
