/*
 * Exercises the ads library under Robolectric against the server started by AdServer before each
 * test, covering the demo screen's grid and interstitial button, the interstitial screen, the
 * more-apps grid and the stored more-apps answer. Each test starts with both stored answers
 * cleared. Loads finish in the background, so tests wait through await, which keeps idling the
 * main looper. Store links are checked as the Play store details address followed by a package
 * name.
 */
package com.dranemex.facewarp.adslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dranemex.facewarp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import adserver.AdServer;

/** The ads library against the stand-in ad server, whose sample data is in stubs/data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsLibraryTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Both stored answers are cleared so every test starts with nothing loaded; the tests that
     * expect an empty interstitial or a hidden grid depend on this.
     */
    @Before
    public void startServerWithNothingStored() throws Exception {
        AdServer.start();
        new Ads_init().setInterstitial_response(null);
        Ads_init.setMoreapps_response(null);
    }

    /** Runs the main looper until done holds, as the app's background work finishes. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds and idles the main looper between checks, so
        // callbacks posted by background work can run; the check comes first, so a condition that
        // already holds returns at once.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** True once the picture has replaced the loading animation. */
    private static boolean loaded(ImageView image) {
        // While an image loads it holds an AnimationDrawable, so both no drawable and that
        // animation count as not loaded yet.
        return image.getDrawable() != null && !(image.getDrawable() instanceof AnimationDrawable);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void demoScreenLoadsTheAdsAndItsButtonShowsTheInterstitialOnceLoaded() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = demo.findViewById(R.id.gridView);
        // The interstitial load and the grid's adapter finish independently, so the wait needs
        // both.
        await(() -> Ads_init.isLoaded() && grid.getAdapter() != null);
        // The grid holds the three apps from the sample data, the same three titles checked in the
        // grid test.
        assertEquals(3, grid.getAdapter().getCount());

        demo.findViewById(R.id.ad_button).performClick();
        Intent shown = nextStarted();
        assertEquals(InterstitialAd.class.getName(), shown.getComponent().getClassName());

        // with nothing loaded, the button starts a new load instead
        new Ads_init().setInterstitial_response(null);
        demo.findViewById(R.id.ad_button).performClick();
        // No activity starts this time.
        assertNull(nextStarted());
        // isLoaded turning true again shows that the click began a load, and waiting lets that
        // work end before the test does.
        await(Ads_init::isLoaded);
    }

    @Test
    public void interstitialShowsAnAdAndOpensItsStorePageOrCloses() throws Exception {
        new Ads_init().loadInterstitialAds("com.dranemex.facewarp");
        await(Ads_init::isLoaded);

        InterstitialAd ad = Robolectric.buildActivity(InterstitialAd.class).setup().get();
        ImageView image = ad.findViewById(R.id.image);
        await(() -> loaded(image));
        image.performClick();
        String store = nextStarted().getDataString();
        // Either of two advertised apps may be the one shown, so either store page is accepted;
        // the message reports the address found.
        assertTrue(store, store.equals(STORE + "com.example.puzzlequest") || store.equals(STORE + "com.example.skyrunner"));
        // Clicking the image also finishes the interstitial.
        assertTrue(ad.isFinishing());

        InterstitialAd closed = Robolectric.buildActivity(InterstitialAd.class).setup().get();
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void interstitialFinishesWithNothingStoredOrOnlyInstalledApps() throws Exception {
        InterstitialAd nothing = Robolectric.buildActivity(InterstitialAd.class).setup().get();
        // With nothing stored the screen finishes by itself, which is what the wait waits for.
        await(nothing::isFinishing);

        // a stored answer whose only ad is for this app, which is installed
        new Ads_init().setInterstitial_response("[{\"Package_Name\":\"com.dranemex.facewarp\","
                + "\"Ad_Image\":\"http://ads.example/images/facewarp_ad.png\"}]");
        InterstitialAd installed = Robolectric.buildActivity(InterstitialAd.class).setup().get();
        // The only ad names an installed app, com.dranemex.facewarp, so the screen is expected to
        // finish without showing it.
        await(installed::isFinishing);
        // No drawable was ever set, so no ad image appeared before the screen closed.
        assertNull(((ImageView) installed.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void moreAppsGridListsTheAppsNotInstalledAndOpensTheirStorePages() throws Exception {
        // the demo screen asks for the grid with requestandload
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = demo.findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null);

        ListAdapter apps = grid.getAdapter();
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++) {
            titles.add(apps.getItem(i));
        }
        // The titles must come in exactly this order, and com.dranemex.facewarp must not appear
        // among them.
        assertEquals(List.of("Puzzle Quest", "Sky Runner", "Note Keeper"), titles);
        // getView builds the row for position 1 so its icon can be watched until it has loaded.
        ImageView icon = apps.getView(1, null, grid).findViewById(R.id.app_icon);
        await(() -> loaded(icon));

        // Position 1 holds Sky Runner, the second title, so its store page must open.
        grid.performItemClick(null, 1, 0);
        assertEquals(STORE + "com.example.skyrunner", nextStarted().getDataString());
    }

    @Test
    public void moreAppsGridStaysHiddenWhenNoAnswerWasStored() {
        MoreAppAd moreApps = new MoreAppAd(RuntimeEnvironment.getApplication());
        moreApps.load();
        shadowOf(Looper.getMainLooper()).idle();
        // With no stored answer, the ll layout is expected to be invisible after a single pass of
        // the main looper.
        assertEquals(View.INVISIBLE, moreApps.findViewById(R.id.ll).getVisibility());
    }

    @Test
    public void loadMoreAppsAdsStoresTheAnswerSortedWithoutTheAskingApp() throws Exception {
        // Nothing counts as loaded at first because the setup cleared the stored answer.
        assertFalse(Ads_init.isMoreAppsLoaded());
        new Ads_init().loadMoreAppsAds("com.dranemex.facewarp");
        await(Ads_init::isMoreAppsLoaded);

        JSONArray apps = new JSONArray(Ads_init.getMoreapps_response());
        // The stored answer keeps three entries, and they must come in this order.
        assertEquals(3, apps.length());
        assertEquals("com.example.puzzlequest", apps.getJSONObject(0).getString("Package_Name"));
        assertEquals("com.example.skyrunner", apps.getJSONObject(1).getString("Package_Name"));
        assertEquals("com.example.notekeeper", apps.getJSONObject(2).getString("Package_Name"));
    }
}
