/*
 * Downloads an image in the background and saves it to a file, using one HashMap for both input
 * and output. The "url" key names the source, "path" names the destination, and "Failure" is set
 * to "true" on errors. doInBackground decodes the response into a bitmap and re-encodes it as PNG
 * bytes. onPostExecute writes those bytes on the main thread and then passes the same map to the
 * callback, on success and on each failure path alike, so callers check for the "Failure" key.
 */
package com.selrelix.nanasapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.selrelix.library.model.web.OnComplete;
import com.crashlytics.android.Crashlytics;

import correct.org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageDownloaderTask extends AsyncTask<String, Void, byte[]> {

    OnComplete<HashMap<String, Object>> complete;
    HashMap<String, Object> hash;

    public ImageDownloaderTask(OnComplete<HashMap<String, Object>> onComplete, HashMap<String, Object> hashMap) {
        this.complete = onComplete;
        this.hash = hashMap;
    }

    public HashMap<String, Object> getHash() {
        return hash;
    }

    @Override
    protected void onPostExecute(byte[] buffer) {
        // A null buffer means downloadBitmap has already set "Failure", so the map is passed on
        // unchanged.
        if (buffer == null) {
            complete.complete(hash);
        } else {
            File f = new File((String) hash.get("path"));
            try {
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(buffer);
                    fos.flush();
                    fos.close();
                    complete.complete(hash);
                } catch (Exception e) {
                    // A write error still closes the stream and reports failure; a path that
                    // cannot be opened at all is handled by the outer catch.
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                    hash.put("Failure", "true");
                    complete.complete(hash);
                }

            } catch (FileNotFoundException e) {
                hash.put("Failure", "true");
                complete.complete(hash);
            }
        }

    }

    private byte[] downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                hash.put("Failure", "true");
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder for 2-byte RGB_565 pixels, which carry no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 40 has no effect; the bitmap is
                    // recycled once its bytes have been copied out.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
                    byte[] buffer = bos.toByteArray();
                    bitmap.recycle();
                    return buffer;
                } else {
                    hash.put("Failure", "true");
                    return null;
                }
            } else {
                hash.put("Failure", "true");
                return null;
            }

        } catch (Exception e) {
            hash.put("Failure", "true");
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            return null;
        } finally {
            // The finally block disconnects on every return path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    @Override
    protected byte[] doInBackground(String... params) {
        // The params passed to execute are not read; the URL comes from the map, and these checks
        // only log to Crashlytics.
        if (hash == null) {
            Crashlytics.log("hash=====null!!!!");
        } else {
            if (hash.get("url") == null) {
                Crashlytics.log("hash==url===null!!!!" + hash.toString());
            }
        }

        String str = "";
        try {
            // A missing url leaves the empty string, which makes new URL throw inside
            // downloadBitmap and marks the map as failed.
            str = hash.get("url").toString();
        } catch (Exception e) {

        }
        return downloadBitmap(str);
    }

    /**
     * Replaces the map read by doInBackground and onPostExecute; the change applies to whichever
     * of them runs after this call.
     */
    public void setHashMap(HashMap<String, Object> hash) {
        this.hash = hash;
    }
}
