/*
 * Encodes the code once, in the constructor, with ZXing's MultiFormatWriter into a BitMatrix, then
 * copies it into an ARGB bitmap of black and white pixels. onDraw scales that bitmap evenly to fit
 * the view and centres it. An encode failure is only logged, leaving bitmap null.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a code as a QR code (type 1) or an EAN-13 barcode (type 0), widthDp wide, fitted into
 * the view. A code the format cannot hold draws nothing.
 */
public class AndroidBarcodeView extends View {
    private Bitmap bitmap;

    public AndroidBarcodeView(Context context, int type, String code, float widthDp) {
        super(context);
        // Converts dp to pixels: 200 dp at density 2 gives 400 px.
        int width = (int) (widthDp * getResources().getDisplayMetrics().density);
        try {
            // QR asks for a square, for example 400 by 400. EAN-13 asks for half the width as
            // height, for example 400 by 200. The code below reads the matrix's own size rather
            // than assuming these.
            BitMatrix matrix = new MultiFormatWriter().encode(code, type == 1 ? BarcodeFormat.QR_CODE : BarcodeFormat.EAN_13,
                    width, type == 1 ? width : width / 2);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // The pixel array is row-major: index y * width + x, with set modules black.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The smaller ratio keeps the whole bitmap visible. A 400 by 200 bitmap in a 600 by
            // 600 view gives min(1.5, 3) = 1.5, so it draws 600 by 300.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            // In that example the vertical offset is (600 - 300) / 2 = 150, centring the bitmap.
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), null);
        }
    }
}
