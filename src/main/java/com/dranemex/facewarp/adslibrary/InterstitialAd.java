/*
 * Full-screen activity that shows one ad picked from the stored interstitial JSON and sends a tap
 * on it to the advertised app's store page. onCreate reads the screen size, starts ShowAdAsyncTask
 * and sets up the close and image listeners. The task reads the response saved by Ads_init, shows
 * a progress dialog, then parses and picks an ad off the main thread, skipping apps already
 * installed. After that it loads the ad image with Glide behind an animated placeholder.
 * package_name is written by the task and read by the image listener, so a tap before a pick has
 * finished opens the developer page instead.
 */
package com.dranemex.facewarp.adslibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranemex.facewarp.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd extends Activity {

    ImageView image;
    Button close;
    String package_name=null;
    /**
     * Screen size in pixels, set in onCreate before the task starts and used by drawable().
     */
    int height,width;
    /**
     * Counts rejected picks during one call of pckCheckedJSONObject and its recursive calls.
     */
    int rejectedPicks=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_interstitial);

        close=(Button)findViewById(R.id.close);
        image= (ImageView) findViewById(R.id.image);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;


        new ShowAdAsyncTask().execute();

        close.setOnClickListener(new CloseClickListener());
        image.setOnClickListener(new OpenStoreClickListener());

    }

    class ShowAdAsyncTask extends AsyncTask<String,String,Void> {

        private ProgressDialog progressDialog=new ProgressDialog(InterstitialAd.this);
        /**
         * uri stays null unless an ad is picked; onPostExecute uses that null to finish the
         * activity.
         */
        String server_response=null,data="",uri=null;
        Bitmap bitmap=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read once, on the main thread, when the task starts, so a later change in Ads_init
            // does not affect this task.
            server_response=Ads_init.getInterstitial_response();

            progressDialog.setMessage("Loading Ads. Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogCancelListener());
        }

        @Override
        protected Void doInBackground(String... strings) {
            if (server_response!=null){
                try {
                    // A parse error leaves uri null, which makes onPostExecute finish the
                    // activity.
                    JSONArray ads=new JSONArray(server_response);
                    JSONObject ad=pckCheckedJSONObject(ads);
                    if (ad != null) {
                        // optString returns an empty string, not null, for a missing key, so a
                        // record without Ad_Image still gives a non-null uri and the image load
                        // goes ahead.
                        package_name=ad.optString("Package_Name");
                        uri=ad.optString("Ad_Image");
                        data=data+"From Ad  : \n Package_Name= "+package_name+" \n Ad_image= "+uri;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // A cancelled task skips onPostExecute, so with no stored response the dialog is
                // dismissed here and the activity only finishes.
                cancel(true);
                progressDialog.dismiss();
                InterstitialAd.this.finish();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Log.i("Data: ",data);
            // Non-null only when a record was picked.
            if (uri!=null){

                // Twelve frames at 60 ms each make one 720 ms cycle. setOneShot(false) makes it
                // loop while Glide shows it as the placeholder until the image arrives.
                AnimationDrawable anim = new AnimationDrawable();
                anim.addFrame(drawable(R.drawable.adloading1), 60);
                anim.addFrame(drawable(R.drawable.adloading2), 60);
                anim.addFrame(drawable(R.drawable.adloading3), 60);
                anim.addFrame(drawable(R.drawable.adloading4), 60);
                anim.addFrame(drawable(R.drawable.adloading5), 60);
                anim.addFrame(drawable(R.drawable.adloading6), 60);
                anim.addFrame(drawable(R.drawable.adloading7), 60);
                anim.addFrame(drawable(R.drawable.adloading8), 60);
                anim.addFrame(drawable(R.drawable.adloading9), 60);
                anim.addFrame(drawable(R.drawable.adloading10), 60);
                anim.addFrame(drawable(R.drawable.adloading11), 60);
                anim.addFrame(drawable(R.drawable.adloading12), 60);

                anim.start();
                anim.setOneShot(false);

                // Using the application context ties the Glide request to the application rather
                // than to this activity.
                Glide.with(InterstitialAd.this.getApplicationContext()).load(uri).placeholder(anim).into(image);
            }
            else {
                InterstitialAd.this.finish();
            }
        }

        /**
         * Cancels the task when the dialog is cancelled. setCancelable(false) above stops the back
         * key from cancelling it.
         */
        class DialogCancelListener implements DialogInterface.OnCancelListener {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        }
    }

    // Picks a random ad, retrying while the advertised app is already installed
    JSONObject pckCheckedJSONObject(JSONArray parentArray){
        JSONObject ad= null;

        try {
            // rejectedPicks counts picks rejected as already installed. After parentArray.length()
            // rejections, or with an empty array, the result is null. Picks are with replacement,
            // so an entry can be drawn more than once.
            if (rejectedPicks<parentArray.length()){
                // Example: with 3 ads that are all installed, each pick raises rejectedPicks and
                // recurses. At 3 the check 3<3 fails, the deepest call returns null, and that null
                // passes back up through each level. Because entries are drawn with replacement,
                // the null can come back even when one entry is not installed.
                ad = parentArray.getJSONObject(new Random().nextInt(parentArray.length()));
                // The package name is checked against this device's installed packages.
                if (isPackageInstalled(ad.optString("Package_Name"), getPackageManager())){
                    rejectedPicks++;
                    ad=pckCheckedJSONObject(parentArray);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every level resets rejectedPicks, so the next call starts counting from zero.
        rejectedPicks=0;
        return ad;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     * Flag 0 asks for no extra package details.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    class CloseClickListener implements  View.OnClickListener{

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    class OpenStoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Null until the task picks an ad, so this branch also covers taps made while the ad
            // is still loading.
            if (package_name==null){
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Without a picked package, the store's developer listing opens instead.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                    startActivity(intent);
                    InterstitialAd.this.finish();
                } catch (Exception e)    {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // If starting the activity throws, for example when no app handles the intent,
                    // the error is caught and this activity stays open.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
                    startActivity(intent);
                    InterstitialAd.this.finish();
                } catch (Exception e)    {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the drawable for res, using the theme-aware getDrawable on Lollipop and later and
     * the older overload below that.
     */
    public Drawable drawable(int res){
        Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap image = BitmapFactory.decodeResource(getResources(),res);

        Canvas canvas = new Canvas(imageBitmap);
        canvas.drawBitmap(image, width/2-image.getWidth()/2,height/2-image.getHeight()/2,null);

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            return getResources().getDrawable(res,getTheme());
        }
        else {
            return getResources().getDrawable(res);
        }
    }
}
