/*
 * Shows a workout-finished screen. It reads capacity and level from the launch intent, decodes
 * five frame images into drawables and plays them forward then backward as a looping animation on
 * the thumbs-up image. It also fills two localised text lines that slide into place. onStart
 * schedules a 5000 ms callback that opens CongratsActivity with the same capacity and level and
 * finishes this screen, and onStop removes that callback, so leaving before the delay cancels the
 * hand-off. The frame list filled by loadBitmaps is read by index in startFrameAnimation, so
 * onCreate must call them in that order.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.AdGeneratorUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutDoneActivity extends CustomActivity {

    /**
     * Number of frame images, done_1.png to done_5.png; the forward-then-backward sequence built
     * from them has 2 × 5 = 10 frames.
     */
    private static final int ANIM_FRAME_NUM = 5;

    /**
     * Both values stay 0 when the launch intent lacks the matching extra, and they are passed
     * unchanged to CongratsActivity.
     */
    private int mWorkOutCapacity = 0;
    private int mWorkOutLevel = 0;
    /**
     * Kept in a field so onStop can remove exactly the callback that startTimeoutCounter posted.
     */
    private Runnable mCongratsScreenRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted callback runs on the UI thread.
     */
    private Handler mCongratsScreenHandler = new Handler();

    /**
     * A frame whose loading throws is skipped, so this list can end up shorter than ANIM_FRAME_NUM
     * and its later indices shift down.
     */
    ArrayList<BitmapDrawable> animationFrameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_done);

        // Extras are read first so the fields hold their final values before the delayed callback
        // can forward them.
        processLaunchIntent(getIntent());

        loadBitmaps();
        startFrameAnimation();

        showExcerciseDoneMessage();
    }

    private void loadBitmaps() {
        ImageResolutionUtil.getInstance().getClosestDensity();

        // fill the list with the animation frames
        animationFrameList = new ArrayList<BitmapDrawable>();
        // The +1 gives 1-based file names: i = 0..4 maps to done_1.png..done_5.png.
        for(int i=0;i<ANIM_FRAME_NUM;++i){
            String filePath ="other_assets/images/workout_end/done_"+(i+1)+".png";
            Log.i("WorkoutDoneActivity", " file path done :: "+filePath);
            try {
                InputStream is = WhiteLabelDirectory.getInstance().getFile(filePath);
                Log.i("WorkoutActivity", " woa :: got stream");
                // decodeStream returns null for a null or undecodable stream instead of throwing,
                // so those cases reach the null check below rather than the catch.
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (is != null) {
                    is.close();
                }
                Log.i("WorkoutActivity", " woa :: reading stream to bitmap");
                if (bmp == null) {
                    Log.i("WorkoutDoneActivity", "woa :: error retrieving bitmap");
                }
                // A null bitmap is only logged, and a drawable wrapping it is still added, so each
                // frame index keeps one entry in that case.
                animationFrameList.add(new BitmapDrawable(getResources(),bmp));
                Log.i("WorkoutActivity", " woa :: added bitmap to list");
            } catch (Exception exception) {
                // On this path no drawable is added for the frame; the debug alert is posted only
                // when ARSHADS_VERSION is set.
                if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                    DebugUtil.postAlertError("Error retrieving instruction file with name:" + filePath);
                }
                Log.e(getClass().getName().toString() + "#onCreate", "Error setting workout done image", exception);
            }
        }
    }

    private void processLaunchIntent(Intent launchIntent) {
        // Each extra overwrites its field only when present; a null intent leaves both at 0.
        if(launchIntent != null){
            if(launchIntent.hasExtra("WORKOUT_CAPACITY")){
                mWorkOutCapacity = launchIntent.getIntExtra("WORKOUT_CAPACITY", -1);
            }
            if(launchIntent.hasExtra("WORKOUT_LEVEL")){
                mWorkOutLevel= launchIntent.getIntExtra("WORKOUT_LEVEL", -1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the timer here rather than in onCreate means each return to the foreground
        // after onStop posts a fresh 5000 ms callback.
        startTimeoutCounter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this, the pending callback would still open the congrats screen after the user
        // has left this one.
        mCongratsScreenHandler.removeCallbacks(mCongratsScreenRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startTimeoutCounter() {
        mCongratsScreenRunnable = new Runnable() {
            @Override
            public void run() {
                showCongratsScreen();
            }
        };
        mCongratsScreenHandler.postDelayed(mCongratsScreenRunnable, 5000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workout_done, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showCongratsScreen(){

        Intent showCongratsIntent = new Intent(this,CongratsActivity.class);
        showCongratsIntent.putExtra("WORKOUT_CAPACITY",mWorkOutCapacity);
        showCongratsIntent.putExtra("WORKOUT_LEVEL",mWorkOutLevel);
        // 102 is sent as the launch-source value; CongratsActivity receives it alongside capacity
        // and level.
        showCongratsIntent.putExtra("CONGRATS_LAUNCH_SOURCE",102);
        startActivity(showCongratsIntent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        // Finishing after the hand-off removes this screen from the back stack, so Back from the
        // congrats screen does not return here.
        finish();

    }

    private void showExcerciseDoneMessage() {
        TextView doneTextView = (TextView)findViewById(R.id.workoutDone_TvDoneMessage);
        TextView sponsorMessageView = (TextView) findViewById(R.id.workoutDone_TvDoneMessageExt);

        AdGeneratorUtil tempAdGeneratorUtil = SessionStorage.getPreLoadAdGenerator();
        // The sponsor line is shown only when a preloaded ad generator exists and reports a loaded
        // ad; INVISIBLE keeps its layout space. animateText later reads this visibility to decide
        // whether to animate the line.
        if(tempAdGeneratorUtil!=null && tempAdGeneratorUtil.isAdLoaded()){
            sponsorMessageView.setVisibility(View.VISIBLE);
        } else{
            sponsorMessageView.setVisibility(View.INVISIBLE);
        }

        final String messagesFileName = "text_assets/"+ LocaleUtil.getLanguageDirectoryName()+"/primary.json";
        JSONObject primaryStringsJSONObj = JsonUtil.extractJSONObject(messagesFileName);
        Log.i("WorkoutActivity", "Primary strings json object :: " + primaryStringsJSONObj.toString());

        try {
            // Both lookups sit under "end_workout_screen"; a missing key throws JSONException,
            // which skips setting both texts and the text animation.
            JSONObject doneTextViewObj = primaryStringsJSONObj.getJSONObject("end_workout_screen").getJSONObject("done");
            JSONObject sponsorMessageViewObj = primaryStringsJSONObj.getJSONObject("end_workout_screen").getJSONObject("sponser");

            Log.i("WorkoutActivity", "sponsor Message :: " + sponsorMessageViewObj);
            JsonUtil.setTextFromJson(doneTextViewObj, doneTextView);
            JsonUtil.setTextFromJson(sponsorMessageViewObj, sponsorMessageView);
            animateText(doneTextView, sponsorMessageView);
        }catch(JSONException jsonException){
            Log.e("WorkoutDoneActivity", "Failed to parse the localised json strings, please check service object");
        }catch(Exception ex){
            Log.e("WorkoutDoneActivity", "Exception occured when setting text to view, please check locale strings");
        }

    }

    /** Logic to start bitmap animation for animation list
     *
     */
    private  void startFrameAnimation(){
        AnimationDrawable anim = new AnimationDrawable();
        // Not one-shot, so the sequence loops until the activity goes away.
        anim.setOneShot(false);
        try{
        // The two loops produce indices 0,1,2,3,4,4,3,2,1,0 at 150 ms each, a 1500 ms cycle in
        // which both end frames show for 300 ms.
        for(int i=0;i<ANIM_FRAME_NUM; ++i){
            anim.addFrame( animationFrameList.get(i), 150 );
        }

        for(int i=ANIM_FRAME_NUM-1; i>=0; --i){
            anim.addFrame( animationFrameList.get(i), 150 );
        }}

        catch(NullPointerException | IndexOutOfBoundsException ex){
            Log.e("WorkoutDoneActivity", "frames were not captured properly, probably due to internet connectivity");
            anim.addFrame( getResources().getDrawable(R.drawable.img1), 150 );
        }
         ImageView thumbsUpImageView = (ImageView)findViewById(R.id.workoutDone_IvThumbsUp);
         thumbsUpImageView.setBackgroundDrawable( anim );

         // Passing restart = true resets the animation to its first frame before start runs it.
         anim.setVisible(true, true);
         anim.start();
    }

    private void animateText(TextView doneTextView, TextView sponsorMessageView){
        // Measuring with UNSPECIFIED gives the text's natural height even before layout has run,
        // which is the case when this is called from onCreate.
        doneTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The text starts one measured height above its place and slides down to it; for example,
        // a 60 px line moves from −60 to 0 over 2000 ms, and fill-after keeps it at its final
        // position.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
                doneTextView.getMeasuredHeight()*-1, 0.0f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        doneTextView.startAnimation(animation);
        if(sponsorMessageView.getVisibility() == View.VISIBLE) {
            int deviceHeight = getResources().getDisplayMetrics().heightPixels;
            int doneTextViewTop = doneTextView.getTop();
            Log.i("MainActivity", "deviceHeight :: " + deviceHeight + " " + doneTextViewTop);
            // This start offset uses the display height and getTop(); before layout getTop() is 0,
            // so the sponsor line starts one screen height below its place.
            animation = new TranslateAnimation(0.0f, 0.0f, (deviceHeight - doneTextViewTop), 0.0f);
            // The sponsor line uses a shorter 1500 ms duration, so it settles before the done text
            // does.
            animation.setDuration(1500);
            animation.setFillAfter(true);
            sponsorMessageView.startAnimation(animation);
        }

    }

}
