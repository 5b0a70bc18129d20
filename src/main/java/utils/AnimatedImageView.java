/*
 * Plays a sprite-sheet animation inside an image view. start reads the settings from a map and
 * launches a background task that decodes the sheet from either a resource id or a file path. When
 * decoding finishes, buildView derives the frame size from the column and row counts and starts a
 * Timer. Each tick hops to the UI thread, crops the current frame out of the sheet, shows it, and
 * advances xPos, yPos and currentFrame. recycle sets the isRecycle flag, stops the download and
 * timer, and frees both bitmaps; that flag also gates cropping, invalidate and drawing.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnimatedImageView extends AppCompatImageView {
    private Rect sourceRect;
    /**
     * Size of one frame, from integer division of the sheet size by columsCount and rowsCount. A
     * 410-pixel-wide sheet with 4 columns gives 102, so the last 2 pixel columns are never shown.
     */
    private int frameWidth, frameHeight;
    private int sourceWidth;
    private int rowsCount;
    private int columsCount;
    private int frameCount;
    private int frameSpeed;
    private boolean loopEnable;
    /**
     * Top-left corner of the current frame within sourceBitmap. It is reset to 0 by buildView,
     * startAgain and loop wrap-around.
     */
    private int xPos;
    private int yPos;
    private Timer timer;
    private DownloadImage downloadImage;
    private BitmapFactory.Options options;
    private Bitmap croppedBitmap;
    private Bitmap sourceBitmap;
    private BaseActivity activity;
    int currentFrame = 0;
    /**
     * Set to true by recycle and back to false by buildView. Every tick, crop, invalidate and draw
     * checks it so nothing touches the recycled bitmaps.
     */
    private  boolean isRecycle = false;
    Context context;
    public AnimatedImageView(Context context) {
        super(context);
        this.context = context;
    }

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Follows the ContextWrapper base-context chain until it reaches an Activity, and returns null
     * when the chain ends without one.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }
    /**
     * Expects the keys activity, frameCount, frameSpeed, columsCount, rowsCount, loopEnable and
     * sourceUrl. A missing numeric or boolean key fails on unboxing, and a missing sourceUrl fails
     * on toString. Animation only begins after the decode task delivers its bitmap.
     */
    public void start(Map<String, Object> map) {
        activity = (BaseActivity) map.get("activity");
        frameCount = (Integer) map.get("frameCount");
        frameSpeed = (Integer) map.get("frameSpeed");
        columsCount = (Integer) map.get("columsCount");
        rowsCount = (Integer) map.get("rowsCount");
        loopEnable = (Boolean) map.get("loopEnable");
        downloadImage = new DownloadImage();
        downloadImage.execute(map.get("sourceUrl").toString());
    }

    /**
     * Cancels the timer but keeps the reference and the current frame position. Use startAgain to
     * resume from frame 0.
     */
    public void stop() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            }catch (Exception e){

            }
        }
    }

    /**
     * Restarts from frame 0 on a fresh timer. Nothing is shown until sourceBitmap exists, because
     * prepareBitmap skips ticks while it is null.
     */
    public void startAgain() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            }catch (Exception e){

            }
        }
        xPos = 0;
        yPos = 0;
        currentFrame = 0;
        animateBitmap();
    }

    /**
     * The first tick fires immediately and then every frameSpeed milliseconds. Timer rejects a
     * period of zero or less with IllegalArgumentException, so frameSpeed must be positive.
     */
    private void animateBitmap() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The Timer runs on its own thread, so the work is posted to the view's UI queue,
                // where the view and its bitmaps may be touched.
                post(new Runnable() {
                    public void run() {
                        // recycle can run between the post and its execution, so the flag is
                        // checked again here.
                        if(!isRecycle) {
                            prepareBitmap();
                        }

                    }
                });

            }
        }, 0, frameSpeed);
    }

    private void prepareBitmap() {
        if(isRecycle){
            Crashlytics.log("frameWidth="+frameWidth+" frameHeight="+frameHeight+" xPos="+xPos+" yPos="+yPos+" currentFrame="+currentFrame);
        }
        if (sourceBitmap != null) {
            if(isRecycle==false){
                // Allocates a new bitmap on every tick. createBitmap throws if the frame rectangle
                // extends past the sheet's edges.
                croppedBitmap = Bitmap.createBitmap(sourceBitmap, xPos, yPos, frameWidth, frameHeight);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // recycle and startAgain null the timer, so a runnable queued before
                        // either of them exits here without changing any state.
                        if (timer != null) {
                            if(isRecycle==false){
                            try {
                                if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                                    setImageBitmap(croppedBitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // With frameCount 6, index 5 is the last frame shown. A loop then
                            // wraps to index 0; otherwise the timer stops and frame 5 stays on
                            // screen.
                            if (currentFrame + 1 >= frameCount) {
                                if (!loopEnable) {
                                    xPos = 0;
                                    timer.cancel();
                                    return;
                                } else {
                                    xPos = 0;
                                    yPos = 0;
                                    currentFrame = 0;
                                }
                            } else {
                                currentFrame++;
                            }
                            // Row-major position. With 4 columns, frameWidth 100 and frameHeight
                            // 80, frame 5 gives xPos 100*(5%4)=100 and yPos 80*(5/4)=80.
                            xPos = frameWidth * (currentFrame % columsCount);
                            yPos = frameHeight * (currentFrame / columsCount);
                        }
                        }
                    }
                });
            }

        }
    }

    /**
     * Called from onPostExecute on the UI thread. If decoding returned null, getWidth throws, the
     * exception is printed, and no timer starts. A zero column or row count fails the same way
     * through division by zero.
     */
    private void buildView(Bitmap sourceBitmap) {
        try {
            this.sourceBitmap = sourceBitmap;
            frameWidth = this.sourceBitmap.getWidth() / columsCount;
            frameHeight = this.sourceBitmap.getHeight() / rowsCount;
            sourceWidth = this.sourceBitmap.getWidth();
            yPos = 0;
            xPos = 0;
            sourceRect = new Rect(0, 0, frameWidth, frameHeight);
            isRecycle = false;
            this.measure(frameWidth,frameHeight);

            animateBitmap();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameSpeed() {
        return frameSpeed;
    }

    public void setFrameSpeed(int frameSpeed) {
        this.frameSpeed = frameSpeed;
    }

    public boolean isLoopEnable() {
        return loopEnable;
    }

    public void setLoopEnable(boolean loopEnable) {
        this.loopEnable = loopEnable;
    }

    /**
     * Decodes the sprite sheet off the UI thread and hands it to buildView.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {
            String imageURL = url[0];

            Bitmap bmp = null;

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // The source is either a resource id or a file path
            try {
                // A source made only of digits is treated as a resource id. A parse failure, or a
                // null result that makes getWidth throw, falls through to decoding the string as a
                // file path.
                bmp = BitmapFactory.decodeResource(App.appContext.getResources(), Integer.parseInt(imageURL));
                Crashlytics.log("sourceWidth= "+bmp.getWidth()+" sourceHeight"+bmp.getHeight());
            } catch (Exception e1) {
                try {
                    bmp = BitmapFactory.decodeFile(imageURL);
                } catch (Exception e2) {

                }
            }

            return bmp;
        }

        /**
         * Reads only the bounds in a first pass, then decodes the full image with a sample size of
         * 1. It returns null if the file cannot be opened.
         */
        private Bitmap decodeFile(File f) {
            Bitmap b = null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(new FileInputStream(f), null, o);

                int scale = 1;

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
            } catch (FileNotFoundException e) {

            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            buildView(result);
        }
    }
    /**
     * The flag is set first so that queued ticks and draw calls bail out before the bitmaps are
     * recycled. Drawing a recycled bitmap throws, which is why the draw overrides check the same
     * flag.
     */
    public void recycle(){
        isRecycle = true;
        Crashlytics.log("recycle start");
        if (downloadImage != null) {
            downloadImage.cancel(false);
        }
        try {
            if (timer != null) {
                this.timer.cancel();
                this.timer.purge();
                timer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                croppedBitmap = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only a request to the runtime; collection is not guaranteed.
        System.gc();

        Crashlytics.log("recycle end");
        Log.d("Animated","rycycle is rycycle = "+isRecycle);
    }

    @Override
    public void invalidate() {
        Crashlytics.log("invalidate start is rycycle = "+isRecycle);
        Log.d("Animated","invalidate start is rycycle = "+isRecycle);
        if(isRecycle==false){
            try{
                super.invalidate();
            }catch (Exception e){
                e.printStackTrace();
            }

            Crashlytics.log("invalidate end");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("Animated","onDraw start is rycycle = "+isRecycle);
        if(isRecycle==false){
            try{
                super.onDraw(canvas);
            }catch (Exception e){
                Crashlytics.log("execption "+e.getMessage());
            }

            Log.d("Animated","onDraw end is rycycle = "+isRecycle);
        }else{
            Crashlytics.log("onDraw isRecycle ");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Log.d("Animated","Draw start is rycycle = "+isRecycle);
        if(isRecycle==false){
            try{
                super.draw(canvas);
            }catch (Exception e){
                Crashlytics.log("execption "+e.getMessage());
            }

            Log.d("Animated","Draw end is rycycle = "+isRecycle);
        }else{
            Crashlytics.log("Draw isRecycle ");
        }
    }
}
