package com.dranemex.facewarp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dranemex.facewarp.main.OptionActivity;

import adserver.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, run with mvn -B test -Dtest=Launch: starts the stand-in ad server,
 * then the activity named by -Dactivity (the launcher when none is named); with -Dphoto, takes the
 * warp option and answers the photo request with that file, as the gallery would. Then writes the
 * screen in front to target/screen.png and prints which activity it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AdServer.start();
        Class<?> name = Class.forName(System.getProperty("activity", OptionActivity.class.getName()));
        Activity front = Robolectric.buildActivity(name.asSubclass(Activity.class)).setup().get();
        String photo = System.getProperty("photo");
        if (photo != null) {
            front.findViewById(R.id.option_warp).performClick();
            Intent pick = shadowOf(front).getNextStartedActivityForResult().intent;
            shadowOf(front).getNextStartedActivity();
            shadowOf(front).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(photo))));
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        // The screen runs for three seconds, its clock with them, and is drawn as a display would,
        // so that what it loads in the background shows and its animations end.
        View screen = front.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(new Canvas(shot));
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Front: " + front.getClass().getName());
    }
}
