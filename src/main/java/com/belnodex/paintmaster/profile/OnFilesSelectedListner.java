/*
 * Callback that receives a chosen image's id and its preview bitmap.
 */
package com.belnodex.paintmaster.profile;

import android.graphics.Bitmap;

public interface OnFilesSelectedListner {
    void onImageselected(String imageId, Bitmap thum);
}
