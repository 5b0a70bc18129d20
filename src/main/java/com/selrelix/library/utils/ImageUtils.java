package com.selrelix.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.selrelix.library.model.DimensionsRect;

import correct.ar.com.hjg.pngj.ImageInfo;
import correct.ar.com.hjg.pngj.ImageLineInt;
import correct.ar.com.hjg.pngj.PngReader;
import correct.ar.com.hjg.pngj.PngWriter;
import correct.ar.com.hjg.pngj.chunks.ChunkLoadBehaviour;
import correct.org.apache.commons.io.FileUtils;
import correct.org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

/**
 * This class carries out various functions related to images.
 *
 */
public final class ImageUtils {

    /**
     * Writes the given {@link Bitmap} into the {@link File} out stream as
     * JPEG.
     * @param bmp the {@code Bitmap} to write.
     * @param out the {@code File} to write to.
     * @return {@code true} in case of success, false otherwise
     */
    public static boolean bitmapToJPEG(Bitmap bmp, File out) {
        // Defaults to the highest quality, 100.
        return bitmapToJPEG(bmp, out, 100);
    }

    /**
     * Writes the given {@link Bitmap} into the {@link File} out stream as
     * JPEG, with the specified image quality.
     * @param bmp the {@code Bitmap} to write.
     * @param out the {@code File} to write to.
     * @param quality the image quality.
     * @return {@code true} in case of success, false otherwise
     */
    public static boolean bitmapToJPEG(Bitmap bmp, File out, int quality) {
        boolean ret = false;
        FileOutputStream fos = null;
        BufferedOutputStream buff = null;
        try {
            fos = new FileOutputStream(out);
            buff = new BufferedOutputStream(fos);
            ret = bmp.compress(Bitmap.CompressFormat.JPEG, quality, buff);
            buff.flush();
        } catch (IOException ioe) {
            // Bitmap could not be saved
            ret = false;
        } finally {
            // The buffered stream is closed first, so its pending bytes are flushed into fos;
            // closing fos first would lose them.
            IOUtils.closeQuietly(buff);
            IOUtils.closeQuietly(fos);
        }
        return ret;
    }

    /**
     * This method writes the received bitmap to the "out" file as a lossless PNG
     * @param bmp - The bitmap to be saved
     * @param out - The full path to the file to write to
     * @return {@code true} in case of success, false otherwise
     */
    public static boolean bitmapToPNG(Bitmap bmp, File out) {
        boolean ret = false;
        FileOutputStream fos = null;
        BufferedOutputStream buff = null;
        try {
            fos = new FileOutputStream(out);
            buff = new BufferedOutputStream(fos);
            // PNG is lossless, so the quality argument is ignored.
            ret = bmp.compress(Bitmap.CompressFormat.PNG, 100, buff);
            buff.flush();
        } catch (IOException ioe) {
            // Bitmap could not be saved
            ret = false;
        } finally {
            IOUtils.closeQuietly(buff);
            IOUtils.closeQuietly(fos);
        }
        return ret;
    }

    /**
     * Returns the inSample size to be used in {@link BitmapFactory.Options}.
     * @param src source {@link DimensionsRect}
     * @param dst destination {@code DimensionsRect}
     */
    public static int calculateInSampleSize(DimensionsRect src, DimensionsRect dst) {
        return calculateInSampleSize(src.getWidth(), src.getHeight(), dst.getWidth(),
                dst.getHeight());
    }

    /**
     * Returns the inSample size to be used in {@link BitmapFactory.Options} when decoding
     * this image {@link File} to fit the dstWidth and dstHeight.
     *
     * @param image     the image file
     * @param dstWidth  the max prefered X
     * @param dstHeight the max prefered Y
     * @return the inSample size
     */
    public static int calculateInSampleSize(File image, int dstWidth, int dstHeight) {
        DimensionsRect src = getOutDimens(image);
        DimensionsRect dst = new DimensionsRect(dstWidth, dstHeight);

        return calculateInSampleSize(src, dst);
    }

    /**
     * Returns the inSample size to be used in {@link BitmapFactory.Options}.
     * @param srcWidth source width.
     * @param srcHeight source height.
     * @param dstWidth destination width
     * @param dstHeight destination height
     */
    public static int calculateInSampleSize(float srcWidth, float srcHeight, float dstWidth,
                                            float dstHeight) {
        // The smaller ratio is used, so the decoded image still covers dst on both sides. Example:
        // 4000x3000 into 1000x1000 gives min(4, 3) = 3. Fractions truncate, so 2.9 gives 2, and
        // any ratio below 1 gives 1.
        float add = Math.min(srcWidth / dstWidth, srcHeight / dstHeight);
        return ((int) Math.max(1, add));
    }

    /**
     * data holds width * height luma bytes followed by interleaved chroma pairs, one pair per 2x2
     * block of pixels. Width and height must be even, and data must hold at least width * height *
     * 3 / 2 bytes; otherwise the reads run past its end.
     */
    public static int[] convertYUV420_NV21toRGB8888(byte[] data, int width, int height) {
        int size = width * height;
        int offset = size;
        int[] pixels = new int[size];
        int u, v, y1, y2, y3, y4;

        // i percorre os Y and the final pixels
        // k percorre os pixles U e V
        for (int i = 0, k = 0; i < size; i += 2, k += 2) {
            y1 = data[i] & 0xff;
            y2 = data[i + 1] & 0xff;
            y3 = data[width + i] & 0xff;
            y4 = data[width + i + 1] & 0xff;

            v = data[offset + k] & 0xff;
            u = data[offset + k + 1] & 0xff;
            // Chroma is stored centred on 128; shifting puts it in -128..127 for the conversion.
            u = u - 128;
            v = v - 128;

            pixels[i] = convertYUVtoRGB(y1, u, v);
            pixels[i + 1] = convertYUVtoRGB(y2, u, v);
            pixels[width + i] = convertYUVtoRGB(y3, u, v);
            pixels[width + i + 1] = convertYUVtoRGB(y4, u, v);

            // Each step fills two rows, so at the end of a row pair i jumps past the second row.
            // Example, width 4: at i = 2, (2 + 2) % 4 == 0, so i becomes 6, and the loop's += 2
            // brings it to 8, the start of row 2.
            if (i != 0 && (i + 2) % width == 0)
                i += width;
        }

        return pixels;
    }

    /**
     * Crops the centre of the given bitmap, after scaling it to cover the given dimensions.
     * The given bitmap is recycled.
     *
     * @param bmp    The given bitmap
     * @param dimens The dimensions of the crop
     * @return The new {@link Bitmap}
     */
    public static Bitmap createCenterCrop(Bitmap bmp, DimensionsRect dimens) {
        //Save the bitmap to a temp file, so it can be resized with "createScaledBitmap"
        File temp = null;

        try {
            temp = StorageUtils.newTempFile();
            bitmapToJPEG(bmp, temp);

            // The caller's bitmap is recycled once written, so it must not be used after this
            // call.
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }

            //Now we have the "file" object, so crop it from the file
            return createCenterCrop(temp, dimens);

        } finally {
            // The temp file can go because the crop has already been decoded from it into memory.
            temp.delete();
        }
    }

    /**
     * Crops the centre of the given image file, after scaling it to cover the given dimensions.
     *
     * @param file   The given file
     * @param dimens The dimensions of the crop
     * @return The new {@link Bitmap}
     */
    public static Bitmap createCenterCrop(File file, DimensionsRect dimens) {
        Bitmap bmp = createScaledBitmap(file, dimens);

        float width = bmp.getWidth();
        float height = bmp.getHeight();

        Log.i("IMAGEUTIL", height + "/2f-" + dimens.getHeight() + "/2f=" + ((height / 2f) - dimens.getHeight() / 2f));
        // The scaled bitmap covers dimens, so the crop offsets are the half-differences. Example:
        // 1333x1000 cropped to 1000x1000 gives x = (int)(666.5 - 500) = 166 and y = 0.
        return Bitmap.createBitmap(bmp, (int) (width / 2f - dimens.getWidth() / 2f), (int) (height / 2f - dimens.getHeight() / 2f), dimens.getWidth(), dimens.getHeight());
    }

    /**
     * Returns a new {@link Bitmap} created from the file's content,
     * that is of size outDimens's width and height.
     *
     * @param r         the rect used to crop
     * @param image     the bitmap image file.
     * @param outDimens the dimensions the final image should have.
     * @return null if the Bitmap could not be created from File.
     */
    public static Bitmap createRegion(DimensionsRect r, File image, DimensionsRect outDimens) {
        Bitmap bitmap = null;

        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(image.getAbsolutePath(), false);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inScaled = false;
            // Only the requested rectangle is decoded, never the whole image. inScaled = false
            // keeps density scaling out.
            Bitmap rawCrop = decoder.decodeRegion(r.round(), o);
            decoder.recycle();
            bitmap = Bitmap.createScaledBitmap(rawCrop, outDimens.getWidth(), outDimens.getHeight(), true);
            
            // createScaledBitmap can return rawCrop itself when the size already matches;
            // recycling it then would destroy the result.
            if(bitmap != rawCrop)
                rawCrop.recycle();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The result keeps src's aspect ratio and covers dst, with orientation taken from src.
     * Example: 800x600 (scale 1.333) into 400x400 gives smaller = max(400, 300) = 400 and bigger =
     * 533, so 533x400. src is recycled whenever a new bitmap is made, and it is returned as is
     * when null or already at dst's size.
     */
    public static Bitmap createScaledBitmap(Bitmap src, DimensionsRect dst) {

        if (src != null && (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight())) {
            float scale = getBitmapScale(src);

            int smaller = (int) Math.max(dst.getSmallSide(), dst.getBigSide() / scale);

            int bigger = (int) (smaller * scale);

            int newWidth, newHeight;

            if (src.getWidth() >= src.getHeight()) {
                newWidth = bigger;
                newHeight = smaller;

            } else {
                newWidth = smaller;
                newHeight = bigger;
            }

            final Bitmap scaledBmp = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
            if (scaledBmp != src)
                src.recycle();

            return scaledBmp;
        } else {
            return src;
        }
    }

    /**
     * Example: toScale 0.5 on 800x600 gives dst 400x300, smaller = max(300, 400 / 1.333) = 300,
     * and bigger = 400, so 400x300. A zero scale returns src unchanged.
     */
    public static Bitmap createScaledBitmap(Bitmap src, double toScale) {

        if (src != null && toScale != 0) {
            float scale = getBitmapScale(src);
            DimensionsRect dst = new DimensionsRect(src.getWidth(), src.getHeight());
            dst = dst.scale(toScale, toScale);
            int smaller = (int) Math.max(dst.getSmallSide(), dst.getBigSide() / scale);
            int bigger = (int) (smaller * scale);

            int newWidth, newHeight;

            if (src.getWidth() >= src.getHeight()) {
                newWidth = bigger;
                newHeight = smaller;

            } else {
                newWidth = smaller;
                newHeight = bigger;
            }

            final Bitmap scaledBmp = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
            if (scaledBmp != src)
                src.recycle();

            return scaledBmp;
        } else {
            return src;
        }
    }

    /**
     * A subsampled decode comes first, so the full-size image is never held in memory; the exact
     * resize happens afterwards. inScaled = false stops density scaling from changing the decoded
     * size.
     */
    public static Bitmap createScaledBitmap(File file, DimensionsRect dst) {
        Bitmap bmp;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = ImageUtils.calculateInSampleSize(file, dst.getWidth(), dst.getHeight());
        o.inScaled = false;
        bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), o);

        float scale = getBitmapScale(bmp);

        int smaller = bmp.getWidth() >= bmp.getHeight()
                ? (int) Math.max(dst.getHeight(), dst.getWidth() / scale)
                : (int) Math.max(dst.getWidth(), dst.getHeight() / scale);

        int bigger = (int) (smaller * scale);


        int newWidth, newHeight;
        Log.i("IMAGE UTILS", "width:" + bmp.getWidth() + " / Height:" + bmp.getHeight());
        if (bmp.getWidth() >= bmp.getHeight()) {
            newWidth = bigger;
            newHeight = smaller;

        } else {
            newWidth = smaller;
            newHeight = bigger;
        }


        Log.i("IMAGE UTILS", "new Width" + newWidth + " / new Heoght" + newHeight);
        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
    }

    public static Bitmap createScaledBitmap(File file, double toScale) {
        Bitmap bmp;

        BitmapFactory.Options o = new BitmapFactory.Options();
        DimensionsRect dst = getOutDimens(file);
        // The target is the file's header dimensions multiplied by toScale; the pixels are not
        // decoded for this.
        dst = dst.scale(toScale, toScale);
        o.inSampleSize = ImageUtils.calculateInSampleSize(file, dst.getWidth(), dst.getHeight());
        o.inScaled = false;
        bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), o);

        float scale = getBitmapScale(bmp);

        int smaller = (int) Math.max(dst.getSmallSide(), dst.getBigSide() / scale);

        int bigger = (int) (smaller * scale);


        int newWidth, newHeight;

        if (bmp.getWidth() >= bmp.getHeight()) {
            newWidth = bigger;
            newHeight = smaller;

        } else {
            newWidth = smaller;
            newHeight = bigger;
        }

        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
    }

    /**
     * Generates a bitmap, of a defined scale, out of this file's content.
     *
     * @param file      the image file.
     * @param dstWidth  the destination width.
     * @param dstHeight the destination height.
     * @return the scaled {@link Bitmap}
     */
    public static Bitmap createScaledBitmap(File file, int dstWidth, int dstHeight) {
        return createScaledBitmap(file, new DimensionsRect(dstWidth, dstHeight));
    }

    /**
     * Returns a screenshot of the given {@link Activity}s current view,
     * as it was the last time it was drawn, without the status bar. This means that if there
     * was data being animated, by any means, its final result will not be present in the Bitmap.
     * Any Bitmap returned by this method can be recycled whenever you need.
     * The method will return a 1x1 {@link Bitmap} if the drawing cache is not available.
     *
     * @param act The {@link Activity} to gather data from.
     * @return The bitmap with this activities's current looks.
     */
    public static Bitmap createScreenshot(Activity act) {
        Bitmap b;
        View v = act.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);

        Bitmap b1 = v.getDrawingCache();

        if (b1 == null) {
            b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        } else {
            Rect rect = new Rect();
            v.getWindowVisibleDisplayFrame(rect);

            int statusBarHeight = rect.top;

            // The visible frame's top edge is taken as the status bar height, and that strip is
            // cut from the top.
            b = Bitmap.createBitmap(b1, 0, statusBarHeight, b1.getWidth(), b1.getHeight() - statusBarHeight);

            // createBitmap can return b1 itself when the crop spans all of it; recycling it then
            // would destroy the result.
            if(b != b1) {
                b1.recycle();
                b1 = null;
            }

            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
            System.gc();
        }

        return b;
    }

    public static Bitmap createWithColorFilter(Bitmap bmp, ColorFilter filter) {

        // The copy is a new mutable ARGB_8888 bitmap for the canvas; bmp itself is neither changed
        // nor recycled.
        Bitmap img = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(img);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bmp, 0, 0, paint);

        return img;
    }

    /**
     * Converts the given {@link Drawable} into a {@link Bitmap}.
     * A null drawable gives a 1x1 bitmap.
     *
     * @param drawable the drawable to convert
     * @return the resulting bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        final Bitmap bitmap;

        if (drawable == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, so recycling it also affects the drawable.
            bitmap = ((BitmapDrawable) drawable).getBitmap();

        } else {
            // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
            // throwing on a non-positive size.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Returns the byte value of the given {@link Bitmap}.
     *
     * @param bmp the given bitmap.
     * @return the byte value.
     */
    public static long getBitmapByteSize(Bitmap bmp) {

        // Row bytes can include padding beyond width * bytes per pixel. Example: 100x50 ARGB_8888
        // gives 400 * 50 = 20000.
        return bmp.getRowBytes() * bmp.getHeight();
    }

    /**
     * Returns a {@link DimensionsRect} object representing the given
     * Bitmap's dimensions, or 0x0 if it is null or recycled.
     *
     * @param bmp the given bitmap
     * @return the bitmap's dimensions
     */
    public static DimensionsRect getBitmapDimens(Bitmap bmp) {

        if (bmp == null || bmp.isRecycled()) {
            return new DimensionsRect(0, 0);
        }

        return new DimensionsRect(bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Returns the ratio of this bitmap's bigger side to its smaller side.
     *
     * If the bitmap is landscape, this float is used to multiply the bitmap's
     * height to get the width
     * If the bitmap is portrait, this float is used to multiply the bitmap's
     * width to get the height
     * @param bmp the given bitmap
     * @return the scale
     */
    public static float getBitmapScale(Bitmap bmp) {

        float width = bmp.getWidth();
        float height = bmp.getHeight();

        // Always at least 1. Example: 800x600 and 600x800 both give 1.333, and a square gives 1.
        return Math.max(width / height, height / width);
    }

    /**
     * Returns the color the given {@link ColorDrawable} holds.
     *
     * @param d the drawable to read from
     * @return The {@link Color} resulting from this drawable
     */
    public static int getColorFromColorDrawable(ColorDrawable d) {

        int color;

        // ColorDrawable.getColor only exists from API 11. Older devices read the colour back by
        // drawing onto a 1x1 bitmap.
        if (Build.VERSION.SDK_INT < 11) {
            Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(0);
            d.draw(canvas);
            color = bmp.getPixel(0, 0);
            bmp.recycle();
            bmp = null;
            System.gc();

            return color;
        }

        return d.getColor();
    }

    /**
     * Receives a color and a colorfilter, draws it on a 1x1 bitmap
     * and returns the bitmaps pixel.
     *
     * @param color  the color to be inserted
     * @param filter the filter to apply to it
     * @return the new filtered color
     */
    public static int getColorWithColorFilter(int color, ColorFilter filter) {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setColorFilter(filter);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, 0, 0, paint);

        int outc = bmp.getPixel(0, 0);

        bmp.recycle();
        
        bmp = null;
        System.gc();

        return outc;
    }

    /**
     * Returns the final dimensions if the given {@link File}
     * is decoded as {@link Bitmap}.
     *
     * @param image the image file
     * @return the decoded dimensions
     */
    public static DimensionsRect getOutDimens(File image) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read: decodeFile returns no bitmap and fills outWidth and outHeight,
        // which stay non-positive for a file that cannot be decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), o);

        return new DimensionsRect(o.outWidth, o.outHeight);
    }

    /**
     * Returns true if the given {@link File} is considered an image.
     *
     * @param file The given file.
     * @return True if the file is considered an image, false otherwise.
     */
    public static boolean isImageFile(final File file) {
        boolean isImage = false;

        try {
            if (file != null && file.isFile() && file.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // A file counts as an image only when both decoded dimensions are positive.
                isImage = (options.outWidth > 0) && (options.outHeight > 0);
            }
        } catch (final Exception e) {
            isImage = false;
        }

        return isImage;
    }

    /**
     * Makes a bitmap mutable. It works by copying the source bitmap into a
     * file-mapped ByteBuffer, recycling the source bitmap and creating a new
     * one with the contents of that buffer.
     *
     * Synchronized method call.
     * @param imgIn Immutable bitmap source.
     * @return Mutable bitmap.
     */
    public synchronized static Bitmap mutate(Bitmap imgIn) {

        // The pixels are parked in a file-mapped buffer so the original can be recycled before the
        // new bitmap is allocated, and the two never sit in memory together. Mapping READ_WRITE
        // past the end grows the empty temp file to rowBytes * height. An already mutable bitmap
        // is returned as the same instance, untouched.
        if (!imgIn.isMutable()) {
            File file = null;
            RandomAccessFile RAFile = null;
            try {
                file = StorageUtils.newTempFile();
                RAFile = new RandomAccessFile(file, "rw");
                int width = imgIn.getWidth();
                int height = imgIn.getHeight();
                Bitmap.Config type = imgIn.getConfig();
                FileChannel channel = RAFile.getChannel();
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
                imgIn.copyPixelsToBuffer(map);
                // After this the caller's reference to the original bitmap is recycled and must
                // not be used; only the returned bitmap is valid.
                imgIn.recycle();
                System.gc();
                imgIn = Bitmap.createBitmap(width, height, type);
                // copyPixelsToBuffer advanced the buffer's position to its end; it must be
                // rewound, or copyPixelsFromBuffer would read from the end.
                map.position(0);
                imgIn.copyPixelsFromBuffer(map);
                channel.close();
                RAFile.close();
                file.delete();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (RAFile != null) {
                    try {
                        RAFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (file != null)
                    file.delete();
            }
        }

        return imgIn;
    }

    /**
     * Draws image b2 on top of image b1, with transparency support.
     * For a combined image to be created, b2 should have a transparent background color
     * @param b1 the back image
     * @param b2 the front image
     * @return the combined image
     */
    public static Bitmap overlay(Bitmap b1,Bitmap b2){

        // mutate may recycle b1 and hand back a new bitmap, so callers must not touch b1 after
        // overlay. Only b is drawn.
        final Bitmap b = mutate(b1);

        // The canvas takes the larger width and the larger height of the two images. Both are
        // drawn from the top-left corner, so b2 ends up on top.
        final Bitmap combo = Bitmap.createBitmap(Math.max(b.getWidth(), b2.getWidth()), Math.max(b.getHeight(), b2.getHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(combo);

        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(b, 0f, 0f, paint);
        canvas.drawBitmap(b2, 0f, 0f, paint);

        return combo;
    }

    /**
     * Attempts to save a PNG to file using PNGJ instead of BitmapFactory
     * @param bitmap the bitmap to save
     * @param out the file to write to
     */
    public static boolean PNGJbitmapToPNG(Bitmap bitmap, File out) {

        PngWriter pngWriter = null;
        try {
            final ImageInfo imgInfo = getInfo(bitmap);
            pngWriter = new PngWriter(out, imgInfo);
            final PixelColorBuffer pixelColorBuffer = new PixelColorBuffer();

            for (int row = 0; row < imgInfo.rows; row++) {
                final ImageLineInt imgline = new ImageLineInt(imgInfo);
                readLineFromBitmap(bitmap, imgline, row, pixelColorBuffer);
                pngWriter.writeRow(imgline, row);
            }

            pngWriter.end();

        } catch (final Exception e)
        {
            e.printStackTrace();
            return false;
        } finally {
            if (pngWriter != null)
                pngWriter.close();
        }

        return true;
    }

    /**
     * Flips a bitmap horizontally, using PNGJ directly.
     * @param b source bitmap to be flipped
     * @return flipped bitmap
     */
    public static Bitmap PNGJflipHorizontally(Bitmap b){
        final File temp = StorageUtils.newTempFile();

        try{
            PNGJbitmapToPNG(b, temp);
            // b is recycled even when the PNG write fails, since that failure is reported by a
            // return value, not an exception. After this call the caller's bitmap is unusable
            // either way.
            b.recycle();

            PNGJFlipHorizontally(temp);

            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inScaled = false;
            // The decode finishes before the finally block deletes the temp file. inScaled = false
            // keeps density scaling from resizing the result.
            return BitmapFactory.decodeFile(temp.getAbsolutePath(), o);

        }catch (final Exception e){
            e.printStackTrace();

        }finally {
            temp.delete();
        }

        return null;
    }


    /**
     * Flips a PNG image file horizontally, in place.
     * @param file the PNG file
     * @return true in case of success, false otherwise
     */
    public static boolean PNGJFlipHorizontally(File file) {

        // The flipped image is written to a sibling ".tmp" file and only then copied over the
        // original, so any failure earlier leaves the original unchanged. The ".tmp" file is
        // always deleted.
        final File temp = new File(file.getAbsolutePath() + ".tmp");

        PngReader pngReader = null;
        PngWriter pngWriter = null;
        try {
            pngReader = new PngReader(file);
            pngWriter= new PngWriter(temp,pngReader.imgInfo,true);
            // 4: copy all safe chunks
            pngWriter.copyChunksFrom(pngReader.getChunksList(), 4);
            for (int row = 0; row < pngReader.imgInfo.rows; row++) {
                ImageLineInt line = (ImageLineInt) pngReader.readRow(row);
                mirrorLine(pngReader.imgInfo, line.getScanline());
                pngWriter.writeRow(line,row);
            }
            pngReader.end();

            pngWriter.end();

            FileUtils.copyFile(temp, file);

        } catch (final Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            if (pngWriter != null)
                pngWriter.close();
            if (pngReader != null)
                pngReader.close();
            temp.delete();
        }

        return true;
    }

    /**
     * Joins PNG tiles of equal size into one image, tilesXrow tiles per row.
     */
    public static void PNGJjoinTiles(File[] files, File out, int tilesXrow) {

        // Every tile must have exactly the first file's ImageInfo, or a RuntimeException is
        // thrown. files needs at least one entry, and tilesXrow must be positive, since it is a
        // divisor. Example: 5 tiles with 2 per row gives nTilesY = 3, an image 2 tiles wide and 3
        // high, and a last row holding 1 tile.
        final int ntiles = files.length;
        final int nTilesX = tilesXrow;
        final int nTilesY = (ntiles + nTilesX - 1) / nTilesX;

        //read firt file, setup and copy metadata
        PngReader pngr = new PngReader(files[0]);
        final ImageInfo imi1 = pngr.imgInfo; // for convenience
        // Only one row of tiles is open at a time; the array is refilled for each tile row.
        final PngReader[] readers = new PngReader[nTilesX];
        final ImageInfo imi2 = new ImageInfo(imi1.cols * nTilesX, imi1.rows * nTilesY, imi1.bitDepth,
                imi1.alpha,imi1.greyscale, imi1.indexed); // merged image info
        final PngWriter pngw = new PngWriter(out, imi2,true);
        // 65: copy palette and transparency chunks
        pngw.copyChunksFrom(pngr.getChunksList(), 65);
        pngr.end();  // just reading metadata

        final ImageLineInt line2 = new ImageLineInt(imi2); // output image line
        for (int row2 = 0, ty = 0; ty < nTilesY; ty++) { // iterate over ROW of TILES
            // Only the last row of tiles can be short; it holds whatever tiles remain.
            final int nTilesXcur = ty < nTilesY - 1 ? nTilesX : ntiles - (nTilesY - 1) * nTilesX;
            // The scanline is zeroed so that a short last row leaves zeros to the right of its
            // tiles, not pixels from the previous row.
            Arrays.fill(line2.getScanline(), 0);
            for (int tx = 0; tx < nTilesXcur; tx++) { // open tiles in same row
                readers[tx] = new PngReader(files[ty * nTilesX + tx]);
                readers[tx].setChunkLoadBehaviour(ChunkLoadBehaviour.LOAD_CHUNK_NEVER); // don't bother reading chunks
                if (!readers[tx].imgInfo.equals(imi1))
                    throw new RuntimeException("different tile ? " + readers[tx].imgInfo);
            }
            for (int row1 = 0; row1 < imi1.rows; row1++, row2++) {// iterate rows within each tile
                for (int tx = 0; tx < nTilesXcur; tx++) { // we put a row of each tile on the same row of output
                    ImageLineInt line1 = (ImageLineInt) readers[tx].readRow(row1);
                    // Tile tx's row goes into the block starting at tx * (one tile's scanline
                    // length) within the output scanline.
                    System.arraycopy(line1.getScanline(), 0, line2.getScanline(), tx * line1.getScanline().length,
                            line1.getScanline().length); // copy line of row1
                }
                pngw.writeRow(line2, row2);
            }
            for (int tx = 0; tx < nTilesXcur; tx++)
                readers[tx].end();
        }
        pngw.end();
    }

    /**
     * Rotates a {@link Bitmap} clockwise.
     *
     * @param b       The source Bitmap.
     * @param degrees The rotation degrees.
     * @return Bitmap rotated.
     */
    public static Bitmap rotate(Bitmap b, final int degrees) {

        // The remainder keeps its sign: 450 gives 90 and -90 stays -90. Multiples of 360 return b
        // unchanged.
        final int degreesClamped = degrees % 360;

        if (b == null || degreesClamped == 0) {
            return b;
        }

        final Matrix m = new Matrix();
        m.setRotate(degreesClamped, b.getWidth() / 2f, b.getHeight() / 2f);
        // For 90 or 270 degrees the result has width and height swapped. b is recycled whenever a
        // new bitmap is returned.
        final Bitmap newBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
                true);

        if (newBmp != null && newBmp != b)
            b.recycle();

        b = newBmp;

        return b;
    }

    /**
     * Applies the given {@link GPUImageFilter} to the given {@link Bitmap}.
     *
     * @param b - The {@link Bitmap} to which the filter will be applied.
     * @param filter - The {@link GPUImageFilter} to be applied.
     *
     * @return The bitmap with the applied filter.
     */
    public static Bitmap setGpuImageFilter(Bitmap b, GPUImageFilter filter) {

        final GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setImageBitmap(b, false);
        final PixelBuffer buffer = new PixelBuffer(b.getWidth(), b.getHeight());
        buffer.setRenderer(renderer);
        renderer.setFilter(filter);
        Bitmap bitmap = buffer.getBitmap();
        // The filter passed in is destroyed here, so it cannot be reused after this call.
        filter.destroy();
        renderer.deleteImage();

        buffer.destroy();

        return bitmap;
    }

    /**
     * Converts a YUV pixel to a packed color int.
     *
     * @param y color's y component
     * @param u color's u component
     * @param v color's v component
     * @return the new pixel description
     */
    private static int convertYUVtoRGB(int y, int u, int v) {
        int r, g, b;

        r = y + (int) (1.402f * v);
        g = y - (int) (0.344f * u + 0.714f * v);
        b = y + (int) (1.772f * u);
        // Each channel is clamped to 0..255 before packing, so a shift cannot spill into a
        // neighbouring channel. The alpha byte is always opaque.
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        return 0xff000000 | (b << 16) | (g << 8) | r;
    }

    /**
     * Returns an {@link ImageInfo} for the given
     * {@link Bitmap}.
     * @param b the bitmap
     * @return 8 bit RGBA image info with the bitmap's dimensions
     */
    private static ImageInfo getInfo(Bitmap b) {
        // 8 bits with alpha means 4 channels, which setPixelForImageLine relies on when it writes
        // index + 3.
        return new ImageInfo(b.getWidth(), b.getHeight(), 8, true);
    }

    /**
     * private helper for 'PNGJFlipHorizontally'
     * @param imgInfo
     * @param line
     */
    private static void mirrorLine(ImageInfo imgInfo, int[] line) {
        // for efficiency we do it directly and we don't call getElem/setElem
        final int channels = imgInfo.channels;
        // Whole pixels are swapped, all channels together, from both ends toward the middle; with
        // an odd width the middle pixel stays put. Example, 5 columns with 4 channels: elements
        // 0..3 swap with 16..19.
        for (int c1 = 0, c2 = imgInfo.cols - 1; c1 < c2; c1++, c2--) {
            for (int i = 0; i < channels; i++) {
                int aux = line[c1 * channels + i];
                line[c1 * channels + i] = line[c2 * channels + i];
                line[c2 * channels + i] = aux;
            }
        }
    }

    /**
     * Helper for PNGJbitmapToPNG: copies a bitmap row into the image line.
     * @param bitmap
     * @param line
     * @param row
     * @param pixelColorBuffer
     */
    synchronized private static void readLineFromBitmap(Bitmap bitmap, ImageLineInt line, int row, PixelColorBuffer pixelColorBuffer) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            pixelColorBuffer.setFromColor(bitmap.getPixel(x, row));
            setPixelForImageLine(line, x, pixelColorBuffer);
        }
    }

    /**
     * Helper for PNGJbitmapToPNG: writes one RGBA pixel into the image line.
     * @param line
     * @param pos
     * @param pixelColorBuffer
     */
    synchronized private static void setPixelForImageLine(ImageLineInt line, int pos,
                                                          PixelColorBuffer pixelColorBuffer) {
        // Each pixel occupies channels consecutive ints, written as R, G, B, A. Example: with 4
        // channels, pixel 3 starts at index 12.
        final int index = pos * line.imgInfo.channels;

        line.getScanline()[index] = pixelColorBuffer.getR();
        line.getScanline()[index + 1] = pixelColorBuffer.getG();
        line.getScanline()[index + 2] = pixelColorBuffer.getB();
        line.getScanline()[index + 3] = pixelColorBuffer.getA();
    }

    /**
     * private helper class for 'PNGJbitmapToPNG'
     */
    private final static class PixelColorBuffer {

        /**
         * One instance is reused for every pixel of an export, so no object is allocated per
         * pixel. Each value is 0..255.
         */
        private final AtomicInteger r = new AtomicInteger();

        private final AtomicInteger g = new AtomicInteger();

        private final AtomicInteger b = new AtomicInteger();

        private final AtomicInteger a = new AtomicInteger();


        public PixelColorBuffer() {
        }

        public int getA() {
            return a.get();
        }

        public int getB() {
            return b.get();
        }

        public int getG() {
            return g.get();
        }

        public int getR() {
            return r.get();
        }

        synchronized void setFromColor(final int color) {
            r.set(Color.red(color));
            g.set(Color.green(color));
            b.set(Color.blue(color));
            a.set(Color.alpha(color));
        }
    }

    /**
     * Decodes the image file at the given path through its file descriptor.
     *
     * @param path the image file path
     * @return the decoded bitmap, or null if it could not be decoded
     */

    public static Bitmap convertBitmap(String path) {

        Bitmap bitmap = null;
        BitmapFactory.Options ourOptions = new BitmapFactory.Options();
        // A 32 KB scratch buffer for the decoder to use while decoding.
        ourOptions.inTempStorage = new byte[32768];

        // load the bitmap as file
        File file = new File(path);
        FileInputStream fs = null;

        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // if the fs not null,
            // decode the file as FileDescriptior
            bitmap = fs != null ? BitmapFactory.decodeFileDescriptor(fs.getFD(), null, ourOptions) : bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (fs != null)
                    fs.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes the image at the given path, subsampled for the given size.
     *
     * @param path
     * @param width
     * @param height
     * @return the decoded bitmap
     */
    public static Bitmap decodeBitmapPath(String path, int width, int height) {
        Bitmap bmp = null;
        BitmapFactory.Options ourOption = new BitmapFactory.Options();
        // The first pass reads only the dimensions; the second decodes with the sample size
        // computed from them.
        ourOption.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, ourOption);

        ourOption.inSampleSize = calculateInSampleSize(ourOption, width, height);
        ourOption.inJustDecodeBounds = false;

        bmp = BitmapFactory.decodeFile(path, ourOption);

        return bmp;
    }

    /**
     * Returns the inSample size for the decoded bounds in options and the requested size.
     *
     * @param options options holding the decoded bounds
     * @param reqWidth the requested width
     * @param reqHeight the requested height
     * @return the inSample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // high and width of iamege
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The ratio comes from the shorter side. Example: 4000x3000 with a 1000x1000 request gives
        // round(3000 / 1000) = 3. A short side far below the request can round to 0, which
        // BitmapFactory treats as 1.
        if (height > reqHeight || width > reqWidth) {

            // calculate ratios of height and width to request height and width
            if(width > height){
                inSampleSize = Math.round((float)height / (float)reqHeight);
            }else{
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }

        }


        return inSampleSize;
    }

    /**
     * Static methods only; no instances.
     */
    private ImageUtils() {
    }
}
