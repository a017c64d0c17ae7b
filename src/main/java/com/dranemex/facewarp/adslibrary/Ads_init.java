/*
 * Fetches two lists of ad records from a REST data service on background threads and keeps each
 * raw JSON body in a static field that other classes read. loadInterstitialAds and loadMoreAppsAds
 * each start an AsyncTask: its doInBackground does the HTTP GET on a worker thread, and its
 * onPostExecute stores the body on the main thread. isLoaded and isMoreAppsLoaded report whether a
 * non-null body has been stored. The interstitial body is read by InterstitialAd once
 * showInterstitialAd launches it.
 */
package com.dranemex.facewarp.adslibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Ads_init {

    /**
     * Static, so every Ads_init instance shares one copy. Each stays null until a fetch gets HTTP
     * 200, and a later failed fetch sets it back to null, because onPostExecute always stores the
     * task's response.
     */
    static String interstitial_response=null,moreapps_response=null;

    public void loadInterstitialAds(String packagename){

        new InterstitialAsyncTask().execute(packagename);

    }

    class InterstitialAsyncTask extends AsyncTask<String,String,Void> {

        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread; AsyncTask runs these in that order.
         */
        String response=null;

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String package_name=strings[0];
                HttpClient httpClient=new DefaultHttpClient();
                // The where clause asks only for records whose Package_Name differs from the given
                // package, so the calling app's own entry is left out.
                HttpGet httpGet=new HttpGet(
                        "https://api.backendless.com/YOUR_APP_ID/YOUR_REST_API_KEY/data/Interstitial?where=Package_Name!%3D%27"
                        +package_name
                        +"%27");
                httpGet.addHeader("application-type","REST");
                HttpResponse httpResponse=httpClient.execute(httpGet);
                // Only a 200 status fills response. Any other status, or any exception, leaves it
                // null, and onPostExecute then stores that null.
                if(httpResponse.getStatusLine().getStatusCode()==HttpURLConnection.HTTP_OK){
                    response= EntityUtils.toString(httpResponse.getEntity());
                    Log.i("Interstitial response",response);
                }
                else {
                    Log.i("Interstitial response","Failed to get Interstitial response");
                }
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the static field is only ever changed there.
            setInterstitial_response(response);
        }
    }

    /**
     * True once a fetch has stored a body, and false again if a later fetch fails.
     */
    public static boolean isLoaded(){
        if (interstitial_response!=null)
            return true;
        else
            return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the application
     * context MainActivity passes.
     */
    @SuppressLint("WrongConstant")
    public static void showInterstitialAd(Context context){
        context.startActivity(new Intent(context,InterstitialAd.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getInterstitial_response(){
        return interstitial_response;
    }

    public void setInterstitial_response(String interstitial_responses) {
        Ads_init.interstitial_response = interstitial_responses;
    }

    public void loadMoreAppsAds(String packagename){

        new MoreAppsAsyncTask().execute(packagename);

    }

    class MoreAppsAsyncTask extends AsyncTask<String,String,Void> {

        String response=null;

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String package_name=strings[0];

                HttpClient httpClient=new DefaultHttpClient();
                // Same package filter as the interstitial query, plus sortBy Order ascending, so
                // records come back ordered by their Order column.
                HttpGet httpGet=new HttpGet(
                        "https://api.backendless.com/YOUR_APP_ID/YOUR_REST_API_KEY/data/MoreApps?sortBy=Order%20asc&where=Package_Name!%3D%27"
                                +package_name
                                +"%27");
                httpGet.addHeader("application-type","REST");
                HttpResponse httpResponse=httpClient.execute(httpGet);
                if(httpResponse.getStatusLine().getStatusCode()==HttpURLConnection.HTTP_OK){
                    response= EntityUtils.toString(httpResponse.getEntity());
                    Log.i("MoreApps response",response);
                }
                else {
                    Log.i("MoreApps response","Failed to get More Apps response");
                }
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null response from a failed fetch also lands here and clears any earlier stored
            // list.
            setMoreapps_response(response);
        }
    }

    public static boolean isMoreAppsLoaded(){
        if (moreapps_response!=null)
            return true;
        else
            return false;
    }

    public static String getMoreapps_response() {
        return moreapps_response;
    }

    public static void setMoreapps_response(String moreapps_responses) {
        Ads_init.moreapps_response = moreapps_responses;
    }
}
