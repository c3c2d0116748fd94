// Replacement for the album helper shipped beside PhotoView (uk.co.senab.photoview.uitl), written from
// the app's callers: the images picked so far, shared by the album screens.
package uk.co.senab.photoview.uitl;

import java.util.ArrayList;

public class Bimp {

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
