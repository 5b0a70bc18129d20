/*
 * Downloads one sprite image per entry of a JSON array passed in the launching intent while
 * showing a timed sequence of preloader backgrounds and a sliding progress bar. onCreate turns
 * each entry into a mutable map, starts one ImageDownloaderTask per map, and each task reports
 * back through complete. complete retries failures, records finished downloads in counter and
 * iCounter, and saves the type ids of successful ones into the comma-separated "NanasAssets"
 * preference. When every file is accounted for, or when the array is empty or unreadable, the
 * screen routes to the about-you, tutorial or camera screen depending on stored preferences.
 */
package activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.ImageDownloaderTask;
import com.selrelix.nanasapp.R;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends BaseActivity implements OnComplete<HashMap<String, Object>> {
    RelativeLayout loading_rl;
    Handler handler;
    /**
     * Number of retries after the first attempt, so each file gets at most four attempts.
     */
    protected final int  MAX_RETRIES = 3;

    ArrayList<HashMap<String,Object>> arrayList =new ArrayList<>();
    int iCounter,iSizeFiles;
    /**
     * One slot per file, indexed by "index_in_arr"; a slot becomes 1 once that file has either
     * succeeded or used up its retries.
     */
    int counter[];
    ArrayList<ImageDownloaderTask> tasks;
    MediaPlayer mMediaPlayer;
    /**
     * Holds the stored preference text; split into types in onCreate.
     */
    String nanasAssets =",";
    /**
     * Type ids already saved, each wrapped as "q<id>q", mirrored to the "NanasAssets" preference.
     */
    ArrayList<String> types=new ArrayList<>();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        App.isDownloaded = true;
        nanasAssets= App.sharedPreferences.getString("NanasAssets", "");
        // Spaces are stripped so the split yields bare tokens such as "q3q".
        nanasAssets = nanasAssets.replaceAll(" ", "");
        try {
            types = new ArrayList<String>(Arrays.asList(nanasAssets.split(",")));
            // Splitting an empty string gives one empty token, so "" ends up as an empty list
            // rather than [""].
            if (types.get(0).isEmpty()){
                types.remove(0);
            }
        }catch (Exception e){e.printStackTrace();}

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        handler = new Handler();


        // The progress strip is 42.1% of the screen wide and 0.4% of the screen tall, placed by
        // the margins on the next line.
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams((int)(App.screenWidth*0.421),(int)(App.screenHeight*0.004));
        layoutParams.setMargins((int)(App.screenWidth*0.045),(int)(App.screenHeight*0.453),0,0);
        TextureView mTextureView=(TextureView)findViewById(R.id.videoView);
        mTextureView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 =new RelativeLayout.LayoutParams((int)(App.screenWidth*0.315),(int)(App.screenHeight*0.004));
        layoutParams1.setMargins(0,(int)(App.screenHeight*0.233),0,0);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView imageView=(ImageView)findViewById(R.id.anim_iv);
        ImageView imageView1=(ImageView)findViewById(R.id.anim_iv_2);
        imageView.setLayoutParams(layoutParams1);
        // Starting the bar 29% of the screen width to the left lets the repeating slide in runable
        // begin partly off screen.
        imageView.setX((float) (-App.screenWidth * .29));
        imageView1.setLayoutParams(layoutParams1);

        // Posted on its own Handler, not on the handler field.
        new Handler().post(runable);

        preLoaderCounter =1;
        // First background swap comes after delayas[0] seconds, which is 5; preLoaderCounter
        // starts at 1 to match the page already shown.
        handler.postDelayed(runnableDownload,delayas[0]*1000);

        RelativeLayout.LayoutParams layoutParams2 =new RelativeLayout.LayoutParams((int)(App.screenWidth*0.74),(int)(App.screenWidth*0.74*0.646));
        layoutParams2.topMargin = (int)(App.screenHeight*0.058);
        loading_rl=(RelativeLayout)findViewById(R.id.more_loading_rl);
        loading_rl.setLayoutParams(layoutParams2);
        loading_rl.setVisibility(View.INVISIBLE);
        // Parked one screen width to the right and invisible.
        loading_rl.setX(App.screenWidth);

        TextView about_you=(TextView)findViewById(R.id.loading_tv);
        about_you.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        about_you.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        about_you.setPadding((int)(App.screenWidth*0.023),(int)(App.screenHeight*0.0109),0,0);

        try {
            String jsonExtra = getIntent().getStringExtra("json");
            if (jsonExtra == null) {
                throw new JSONException("json extra missing");
            }
            JSONArray json = new JSONArray(jsonExtra);
            iSizeFiles = json.length();
            // With nothing to download, the user still sees the screen for one second before being
            // routed on.
            if (iSizeFiles==0){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity();
                    }
                },1000);

            } else {
                for (int i = 0; i < json.length(); i++) {
                    // Each map carries the download url, the target file path built from
                    // NanaTypeID, the retry count and its own position in arrayList and tasks.
                    String url = ((JSONObject) json.get(i)).getString("SpriteMainImageFile");
                    HashMap<String, Object> hash = new HashMap<String, Object>(3);
                    hash.put("type", ((JSONObject) json.get(i)).get("NanaTypeID"));
                    hash.put("url", url);
                    hash.put("path", StorageUtils.getAppDir() + "/animationFiles/nana_" + ((JSONObject) json.get(i)).get("NanaTypeID") + "_1.png");
                    hash.put("index", i);
                    hash.put("index_retry", 0);
                    hash.put("index_in_arr", i);
                    arrayList.add(hash);
                }

                // The target directory must exist before the tasks write their files into it.
                File mydir = new File(StorageUtils.getAppDir() + "/animationFiles");
                if (!mydir.exists()) {
                    mydir.mkdirs();
                }
                iCounter = 0;

                counter = new int[json.length()];
                Arrays.fill(counter, 0);

                tasks = new ArrayList<ImageDownloaderTask>();
                for (int i = 0; i < iSizeFiles; i++) {
                    tasks.add(new ImageDownloaderTask(this, arrayList.get(i)));
                }


                // All tasks are built first and only then executed, so tasks is fully filled
                // before any complete callback can replace an entry by index.
                for (int i = 0; i < tasks.size(); i++) {
                    tasks.get(i).execute();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            // A missing or malformed extra skips downloading and routes immediately.
            startActivity();
        }

    }
    /**
     * Seconds to wait before each background page; the entry used is the one for the page just
     * shown.
     */
    int delayas[]={5,25,35,45,45,45};
    int preLoaderCounter = 1;
    Runnable runnableDownload = new Runnable() {
        @Override
        public void run() {
            preLoaderCounter++;
            int resID = getResources().getIdentifier("preloader_page_" + preLoaderCounter, "drawable", getPackageName());
            findViewById(R.id.bg_img).setBackgroundResource(resID);
           // Trace: page 2 waits delayas[1]=25s, page 3 waits 35s, up to page 6 waiting
           // delayas[5]=45s; after page 7 is shown nothing more is posted.
           if(preLoaderCounter!=7) handler.postDelayed(runnableDownload, delayas[preLoaderCounter - 1] * 1000);
        }
    };


    /**
     * Stops the sliding bar and the background timer, then routes; the same routing is repeated
     * inline at the end of complete.
     */
    protected void startActivity() {
        ImageView movingImage =(ImageView)findViewById(R.id.anim_iv);
        if (movingImage.getAnimation()!=null){
            movingImage.getAnimation().cancel();
        }
        try {
            handler.removeCallbacks(runnableDownload);
        }catch (Exception e){
            e.printStackTrace();
        }

        //check sign up parameter and step id to redirect user to the required page
        if (App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")) {
            startActivity(new Intent(this, AboutYouActivity.class).putExtra("SignUp", 1));
            DownloadActivity.this.finish();
        } else if(!App.sharedPreferences.getBoolean("Tutorial_viewd",false)){
            startActivity(new Intent(this, TutorialActivity.class).putExtra("SignUp", 1));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            DownloadActivity.this.finish();
        }else {
            // The camera screen is opened only once both the birth date and the tutorial flag are
            // set.
            App.isLoadingNanas=false;
            App.closeCameraAcyivity();
            startActivity(new Intent(this, CameraActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            DownloadActivity.this.finish();
        }
    }


    @Override
    protected void onResume() {
        final ImageView movingImage =(ImageView)findViewById(R.id.anim_iv);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_animation);
        super.onResume();
    }




    Runnable runable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView movingImage =(ImageView)findViewById(R.id.anim_iv);
                    ImageView movingImage2 =(ImageView)findViewById(R.id.anim_iv_2);

                    // Slides the bar one full screen width to the right over 1.5 seconds and
                    // restarts from the left forever, until startActivity or complete cancels it.
                    TranslateAnimation translateAnimation=new TranslateAnimation(0.0f, App.screenWidth,0.0f,0.0f);
                    translateAnimation.setDuration(1500);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setRepeatCount(Animation.INFINITE);
                    translateAnimation.setRepeatMode(Animation.RESTART);
                    movingImage.startAnimation(translateAnimation);

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending post on this handler, including the background
            // timer and the one-second delayed routing.
            handler.removeCallbacksAndMessages(null);
        }
        if(mMediaPlayer!=null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
        super.onDestroy();
    }


    @Override
    public void complete(HashMap<String, Object> hash) {
        try {
            if (hash.containsKey("Failure")&&hash.get("Failure").equals("true")){
                    // Trace: index_retry 0, 1 and 2 each trigger a new task; a failure reported at
                    // 3 gives up and marks the slot done.
                    if (Integer.parseInt(hash.get("index_retry").toString()) == MAX_RETRIES) {
                        counter[Integer.parseInt(hash.get("index_in_arr").toString())] = 1;
                    } else {
                        hash.put("index_retry", Integer.parseInt(hash.get("index_retry").toString()) + 1);
                        // The flag is reset so the retried map starts clean; the slot stays 0, so
                        // this attempt is not counted.
                        hash.put("Failure", "false");
                        ImageDownloaderTask task = new ImageDownloaderTask(this, hash);
                        // Replaces the finished task at the same position so tasks keeps one
                        // current task per file.
                        tasks.set(Integer.parseInt(hash.get("index_in_arr").toString()),task);
                        task.execute();
                    }
            } else
                counter[Integer.parseInt(hash.get("index_in_arr").toString())]++;

            // A slot equals 1 only at its first completion, success or final failure, so iCounter
            // grows once per file.
            if (counter[Integer.parseInt(hash.get("index_in_arr").toString())] == 1){
                iCounter++;
                // Given-up files are counted but their type is not saved, so they are left out of
                // "NanasAssets".
                if(!(hash.containsKey("Failure")&&hash.get("Failure").equals("true"))) {
                    if (!types.contains("q" + hash.get("type").toString() + "q")) {
                        types.add("q" + hash.get("type").toString() + "q");
                        // Saved immediately so progress survives if the screen closes before all
                        // files finish.
                        App.sharedPreferences.edit().putString("NanasAssets", TextUtils.join(",", types)).commit();
                    }
                }
            }
        }catch (Exception e){
            // A malformed map still counts as finished so the screen can reach iCounter ==
            // iSizeFiles.
            Crashlytics.log("faoled downlowds hashkey=" + hash.toString());
            iCounter++;
        }
        // Example: with three entries, the third counted completion brings iCounter to 3 and
        // triggers the save and routing below.
        if (iCounter == iSizeFiles) {
            App.sharedPreferences.edit().putString("NanasAssets", TextUtils.join(",", types)).commit();
            ImageView movingImage = (ImageView) findViewById(R.id.anim_iv);
            if (movingImage.getAnimation() != null) {
                movingImage.getAnimation().cancel();
            }
            try {
                handler.removeCallbacks(runnableDownload);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")) {
                startActivity(new Intent(this, AboutYouActivity.class).putExtra("SignUp", 1));
                DownloadActivity.this.finish();
            } else if (!App.sharedPreferences.getBoolean("Tutorial_viewd", false)) {
                startActivity(new Intent(this, TutorialActivity.class).putExtra("SignUp", 1));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                DownloadActivity.this.finish();
            } else {
                App.isLoadingNanas = false;
                App.closeCameraAcyivity();
                startActivity(new Intent(this, CameraActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                DownloadActivity.this.finish();
            }
        }
    }

    /**
     * Rebuilds cancelled tasks in the block of 44 positions holding the given file, reusing each
     * task's map.
     */
    private void restartOtherTasks(HashMap<String,Object> hash) {
        int index = Integer.parseInt(hash.get("index_in_arr").toString());
        // Rounds down to the block start, e.g. index 50 becomes 44, so positions 44 to 87 are
        // scanned.
        index =  index- index%44 ;
        int index2 = index+44;
        for (int i = index; i < index2; i++){
            if (tasks.get(i)!=null&& tasks.get(i).isCancelled()){
                ImageDownloaderTask task = new ImageDownloaderTask(this, tasks.get(i).getHash());
                tasks.set(Integer.parseInt(tasks.get(i).getHash().get("index_in_arr").toString()),task);
                task.execute();
            }
        }
    }
}
