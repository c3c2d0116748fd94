// Replacement for the album helper shipped beside PhotoView (uk.co.senab.photoview.uitl), written from
// the app's callers: reads the device's images from MediaStore, grouped by folder (bucket).
package uk.co.senab.photoview.uitl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver resolver;
    // Buckets by BUCKET_ID, in the order they were first seen.
    private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private boolean loaded = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    /** The image folders; refresh re-reads MediaStore, else the last result is reused. */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !loaded) {
            load();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void load() {
        buckets.clear();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Oldest first: the album screen reverses the list to show the newest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path == null) {
                        continue;
                    }
                    String bucketId = cursor.getString(2);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(3);
                        buckets.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(0);
                    item.imagePath = path;
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        loaded = true;
    }
}
