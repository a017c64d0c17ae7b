/*
 * Runs a photo warp editor on the bitmap left in OptionActivity.bitmap. onCreate sizes the
 * container to that bitmap, maps the four tool buttons to WarpView modes, and posts
 * InitWarpRunnable to hand the bitmap to the views. Holding the compare button swaps the warped
 * view for the untouched original. Saving renders the WarpView and the logo strip to bitmaps,
 * merges them, and writes a PNG on a worker thread. The worker fills the shared filename and
 * saveError fields, and ShareAfterSaveListener reads them once the progress dialog is dismissed.
 * An interstitial ad is requested at start and again each time one is closed.
 */
package com.dranemex.facewarp.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dranemex.facewarp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

    private WarpView warpView;
    ImageView img_background, img_inside, img_outside;
    RelativeLayout lay_reltv;
    /**
     * Full path of the last PNG written, set by the save thread and passed to ShareActivityNew as
     * the "uri" extra.
     */
    String filename;
    /** Why the last save failed, or null once it wrote the file. */
    String saveError;
    /**
     * Holds the tool buttons in the order pull, move, push, erase, which is not mode order;
     * setSelected matches by view id, so the order does not matter.
     */
    private View[] layArr = new View[4];
    LinearLayout logo_ll;
    Button compare;
    /**
     * Mirrors the mode last passed to warpView.setMode; it starts at 2 (move) to match the mode
     * set in onCreate.
     */
    int modeVal = 2;
    InterstitialAd mInterstitialAd;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdReloadListener());
        requestNewInterstitial();

        img_background = (ImageView) findViewById(R.id.image1);
        lay_reltv = (RelativeLayout) findViewById(R.id.lay_reltv);
        warpView = (WarpView) findViewById(R.id.signature_canvas);

        // OptionActivity.bitmap must be set before this activity starts; if it is null, getWidth
        // throws a NullPointerException.
        bitmap = OptionActivity.bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The container takes the bitmap's pixel size, so the editing area matches the image one
        // to one.
        lay_reltv.getLayoutParams().height = h;
        lay_reltv.getLayoutParams().width = w;

        logo_ll = (LinearLayout) findViewById(R.id.logo_ll);

        compare = (Button) findViewById(R.id.compare);
        img_inside = (ImageView) findViewById(R.id.img_inside);
        img_outside = (ImageView) findViewById(R.id.img_outside);

        findViewById(R.id.lay_pull).setOnClickListener(this);
        findViewById(R.id.lay_push).setOnClickListener(this);
        findViewById(R.id.lay_erase).setOnClickListener(this);
        findViewById(R.id.lay_move).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // 0 = pull, 1 = push, 2 = move, 3 = erase
        warpView.setMode(2);

        compare.setOnTouchListener(new CompareTouchListener());

        layArr[0] = findViewById(R.id.lay_pull);
        layArr[1] = findViewById(R.id.lay_move);
        layArr[2] = findViewById(R.id.lay_push);
        layArr[3] = findViewById(R.id.lay_erase);

        setSelected(R.id.lay_move);
        // Deferred with post so the bitmap reaches the views on a later UI-thread pass rather than
        // during onCreate.
        warpView.post(new InitWarpRunnable());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.lay_pull:
                setSelected(R.id.lay_pull);
                modeVal = 0;
                warpView.setMode(0);
                break;

            case R.id.lay_push:
                modeVal = 1;
                setSelected(R.id.lay_push);
                warpView.setMode(1);
                break;

            case R.id.lay_erase:
                modeVal = 3;
                setSelected(R.id.lay_erase);
                warpView.setMode(3);
                break;

            case R.id.lay_move:
                modeVal = 2;
                setSelected(R.id.lay_move);
                warpView.setMode(2);
                break;

            case R.id.btn_restore:
                warpView.restore();
                break;

            case R.id.back:
                this.onBackPressed();
                break;

            case R.id.save:

                // The drawing cache holds what the WarpView currently shows, warps included; it is
                // copied before the cache is disabled, because disabling releases it.
                warpView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(warpView.getDrawingCache());
                warpView.setDrawingCacheEnabled(false);

                // The logo strip is visible only long enough to render its drawing cache, then
                // hidden again, so it never shows on screen.
                logo_ll.setVisibility(View.VISIBLE);
                logo_ll.setDrawingCacheEnabled(true);
                Bitmap logo_Btm = Bitmap.createBitmap(logo_ll.getDrawingCache());
                logo_ll.setDrawingCacheEnabled(false);
                logo_ll.setVisibility(View.GONE);

                // Declared final so the worker thread below can read it.
                final Bitmap bitmapF = mergelogo(bitmap, logo_Btm);

                // The dialog is indeterminate and cannot be cancelled, which keeps the user from
                // acting while the file is written.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.saving_image), true);
                ringProgressDialog.setCancelable(false);

                // The file write runs off the UI thread; the dialog is dismissed from this thread,
                // whether the save worked or not.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Starts as a generic failure and is cleared only after compress, flush,
                        // close and the scan broadcast all succeed, so any early exit reports an
                        // error.
                        saveError = "Can't save image.";
                        try {
                            File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Fun Photo Edit");
                            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                                saveError = "Can't create directory to save image.";
                            } else {

                                // A millisecond timestamp gives each save its own file name, such
                                // as Photo_<millis>.png, so earlier saves are not overwritten.
                                String photoFile = "Photo_" + System.currentTimeMillis() + ".png";
                                filename = pictureFileDir.getPath() + File.separator + photoFile;
                                File pictureFile = new File(filename);

                                FileOutputStream ostream = null;

                                try {
                                    if (!pictureFile.exists()) {
                                        pictureFile.createNewFile();
                                    }
                                    ostream = new FileOutputStream(pictureFile);
                                    // compress signals failure by returning false, so it is turned
                                    // into an IOException and goes through the same catch, which
                                    // leaves saveError set.
                                    if (!bitmapF.compress(Bitmap.CompressFormat.PNG, 100, ostream)) {
                                        throw new IOException("Can't write " + filename);
                                    }
                                    ostream.flush();
                                    ostream.close();
                                    // Asks the media scanner to index the new file so it shows up
                                    // in the gallery.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                                    saveError = null;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If this close throws, the outer catch swallows the exception
                                    // and the dialog is still dismissed.
                                    if (ostream != null) {
                                        ostream.close();
                                    }
                                }

                                // Keeps the dialog up for at least a second.
                                Thread.sleep(1000);

                            }

                        } catch (Exception ex) {
                        }
                        // Dismissing the dialog fires ShareAfterSaveListener.
                        ringProgressDialog.dismiss();
                    }
                }).start();

                // The worker dismisses the dialog when it finishes, and this listener then reports
                // the result.
                ringProgressDialog.setOnDismissListener(new ShareAfterSaveListener());

                break;

        }
    }

    /**
     * Gives the button with the matching id the colorBack highlight and clears the rest; an id not
     * in layArr clears all four.
     */
    public void setSelected(int id) {

        for (int i = 0; i < layArr.length; i++) {
            if (layArr[i].getId() == id) {
                layArr[i].setBackgroundColor(getResources().getColor(R.color.colorBack));
            } else {
                layArr[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Draws the photo onto a new bitmap of the same size and config, then places the logo 10 px
     * from the bottom-right corner. A logo wider than the photo is scaled to the photo's width,
     * keeping its aspect ratio; otherwise a logo that is too tall is scaled to the photo's height.
     * For example, a 1000x200 logo on an 800x600 photo becomes 800x160. A 200x50 logo is left as
     * it is and drawn at (590, 540).
     */
    private Bitmap mergelogo(Bitmap bitmap, Bitmap logo) {

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        float wr = bitmap.getWidth();
        float hr = bitmap.getHeight();
        float wd = logo.getWidth();
        float he = logo.getHeight();
        float rat1 = wd / he;
        float rat2 = he / wd;

        if (wd > wr) {
            wd = wr;
            he = wd * rat2;
            logo = Bitmap.createScaledBitmap(logo, (int) wd, (int) he, false);
        } else if (he > hr) {
            he = hr;
            wd = he * rat1;
            logo = Bitmap.createScaledBitmap(logo, (int) wd, (int) he, false);
        }

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.drawBitmap(logo, bitmap.getWidth() - logo.getWidth() - 10, bitmap.getHeight() - logo.getHeight() - 10, null);
        return result;
    }


    /**
     * Shows the saved path, opens ShareActivityNew with that path under "uri", then shows the
     * interstitial only if it finished loading. After a failed save it only shows why.
     */
    class ShareAfterSaveListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {

            if (saveError != null) {
                Toast.makeText(getApplicationContext(), saveError, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
            Intent shareIntent = new Intent(MainActivity.this, ShareActivityNew.class);
            shareIntent.putExtra("uri", filename);
            startActivity(shareIntent);

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
    /**
     * Gives WarpView the bitmap to edit and gives the background ImageView the same unwarped
     * bitmap, which the compare button reveals.
     */
    class InitWarpRunnable implements Runnable{
        @Override
        public void run() {
            warpView.setWarpBitmap(bitmap);
            img_background.setImageBitmap(bitmap);
            warpView.invalidate();
        }
    }
    /**
     * While the button is pressed, the original shows and WarpView is removed from layout; on
     * release the two swap back. Returning true consumes the touch events, so ACTION_UP arrives
     * here.
     */
    class CompareTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    img_background.setVisibility(View.VISIBLE);
                    warpView.setVisibility(View.GONE);
                }
                break;
                case MotionEvent.ACTION_UP:{
                    warpView.setVisibility(View.VISIBLE);
                    img_background.setVisibility(View.INVISIBLE);
                }
                break;
            }
            return true;
        }

    }
    /**
     * Loads a default ad request, so that ShareAfterSaveListener has an ad to show once loading
     * finishes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Requests a fresh ad each time one is closed, so a later save can show another.
     */
    class AdReloadListener extends AdListener {

        @Override
        public void onAdClosed() {
            requestNewInterstitial();
        }
    }

}
