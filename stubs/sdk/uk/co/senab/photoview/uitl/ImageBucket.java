// Replacement for the album helper shipped beside PhotoView (uk.co.senab.photoview.uitl), written from
// the app's callers: one MediaStore folder (bucket) and its images.
package uk.co.senab.photoview.uitl;

import java.util.ArrayList;
import java.util.List;

public class ImageBucket {

    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
