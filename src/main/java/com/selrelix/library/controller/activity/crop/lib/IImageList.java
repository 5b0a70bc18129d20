/*
 * Declares a parcelable, indexed collection of IImage entries. It is opened with a
 * ContentResolver, queried by index or Uri, edited by removal, and then closed or deactivated.
 */
package com.selrelix.library.controller.activity.crop.lib;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    void open(ContentResolver cr);
    void close();
    void checkThumbnail(int index) throws IOException;

    boolean isEmpty();

    int getCount();
    IImage getImageAt(int index);
    IImage getImageForUri(Uri uri);
    boolean removeImageAt(int index);
    boolean removeImage(IImage image);
    int getImageIndex(IImage image);
    HashMap<String, String> getBucketIds();

    void deactivate();
}
