/*
 * Picks storage directories for the app, preferring external storage only when
 * hasExternalStoragePermission passes and falling back to the internal cache directory whenever a
 * candidate is missing or cannot be created. Each directory getter follows the same pattern:
 * compute a candidate, call mkdirs, and keep it if mkdirs succeeded or the directory already
 * exists. newTempFile builds an unused file name in the cache directory, and searchForFile looks
 * for a file with identical content.
 */
package com.selrelix.library.utils;

import android.Manifest;
import android.os.Environment;

import com.selrelix.library.model.Config;

import correct.org.apache.commons.io.FileUtils;
import correct.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public final class StorageUtils {

    public static File getAppAssetsDir() {
        File assetsDir = null;
        // Built on getAppDir, which may already have fallen back to the internal cache, so the
        // result can be an assets folder under that cache.
        if (hasExternalStoragePermission()) {
            assetsDir = new File(getAppDir(), File.separator + "assets" + File.separator);
        }
        // mkdirs returns false when the directory already exists, hence the isDirectory check; the
        // fallback is taken only when creation failed and no directory is there.
        if ((assetsDir == null) || (!assetsDir.mkdirs() && !assetsDir.isDirectory())) {
            assetsDir = Config.getContext().getCacheDir();
        }
        return assetsDir;
    }

    public static File getAppCacheDir() {
        File cacheDir = null;
        if (hasExternalStoragePermission()) {
            cacheDir = Config.getContext().getExternalCacheDir();
        }
        if ((cacheDir == null) || (!cacheDir.mkdirs() && !cacheDir.isDirectory())) {
            cacheDir = Config.getContext().getCacheDir();
        }
        return cacheDir;
    }

    public static File getAppDir() {
        File appDir = null;
        if (hasExternalStoragePermission()) {
            appDir = Config.getContext().getExternalFilesDir(null);
        }
        if ((appDir == null) || (!appDir.mkdirs() && !appDir.isDirectory())) {
            appDir = Config.getContext().getCacheDir();
        }
        return appDir;
    }

    public static File getPrivateDir() {
        return Config.getContext().getFilesDir(); // /data/data/my.package/files
    }

    public static File getPublicPicturesDir() {
        File dir;
        if (!hasExternalStoragePermission()) {
            dir = Config.getContext().getCacheDir(); // /data/data/my.package/cache
        } else {
            // Tries Pictures, then DCIM, and puts a subfolder named after the app under whichever
            // one is found.
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); // sdcard/Pictures
            if (dir == null) {
                // sdcard/DCIM
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            }
            if (dir == null) {
                dir = Config.getContext().getCacheDir();
            } else {
                dir = new File(dir, File.separator + AndroidUtils.getAppName() + File.separator);
                if (!dir.mkdirs() && !dir.isDirectory()) {
                    dir = Config.getContext().getCacheDir();
                }
            }
        }
        return dir;
    }

    public static boolean hasExternalStoragePermission() {
        final boolean exists = AndroidUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All four must hold: write permission granted, media mounted, the storage root writable,
        // and a non-null app-specific external files directory.
        return exists && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite()
                && (Config.getContext().getExternalFilesDir(null) != null);
    }

    public static File newTempFile() {
        return newTempFile(".tmp");
    }

    public static File newTempFile (final String fileExtention) {
        String ext = fileExtention;
        int fileCount = 0;
        // Adds the leading dot when missing, so "png" and ".png" give the same name.
        if(!StringUtils.startsWith(ext, ".")) {
            ext = "." + ext;
        }
        File file = new File(getAppCacheDir(), "temp" + Utils.getTimestamp() + ext);
        // On a collision the name gains a counter suffix, _0 up to _99. After 100 tries the loop
        // stops and returns the last candidate whether or not it exists. Only a File object is
        // returned; nothing is created on disk.
        while (file.exists() && file.isFile() && (fileCount < 100)) {
            file = new File(getAppCacheDir(), "temp" + Utils.getTimestamp() + "_" + fileCount + ext);
            fileCount++;
        }

        return file;
    }

    /**
     * True as soon as any existing regular file in the collection has byte-identical content to
     * file. A missing file, or an IOException during a comparison, gives false.
     */
    public static boolean searchForFile(final File file, final Collection<File> files) {
        if (file.exists() && file.isFile()) {
            try {
                for (final File f : FileUtils.convertFileCollectionToFileArray(files)) {
                    if (f.exists() && f.isFile() && FileUtils.contentEquals(f, file)) {
                        return true;
                    }
                }
            } catch (IOException e) {
            }
        }

        return false;
    }

    private StorageUtils() {
    }
}
