/*
 * Demo screen that starts the interstitial fetch in onCreate, asks the MoreAppAd view to load
 * using this app's package name, and shows the interstitial when the button is tapped.
 */
package com.dranemex.facewarp.adslibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dranemex.facewarp.R;

public class MainActivity extends Activity {

    Ads_init ads_init;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads_demo);

        ads_init=new Ads_init();

        ads_init.loadInterstitialAds(getPackageName());

        MoreAppAd moreAppAd= (MoreAppAd) findViewById(R.id.moreAppAd);
        moreAppAd.requestandload(getPackageName());

        findViewById(R.id.ad_button).setOnClickListener(new AdButtonClickListener());

    }

    class AdButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // If no interstitial body is stored yet, the tap starts a new fetch instead, so a
            // later tap can show the ad.
            if (Ads_init.isLoaded()){
                // The application context works here because showInterstitialAd sets
                // FLAG_ACTIVITY_NEW_TASK.
                Ads_init.showInterstitialAd(getApplicationContext());
            }
            else {
                new Ads_init().loadInterstitialAds(getPackageName());
            }
        }
    }
}
