/*
 * Checks the patch screen: a 200 by 150 picture with a differently coloured quadrant in each
 * corner goes in through OptionActivity.bitmap. One touch at (120, 100) is sent to the canvas
 * view, and the pixels of the bitmap the view shows are read back to find the patch and the ring.
 * The patch part comes from Constant.getBitmap with left max(0, min(70, 100)) = 70 and top max(0,
 * min(50, 50)) = 50.
 */
package com.dranemex.facewarp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import com.dranemex.facewarp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivity2Test {

    @Test
    public void aTouchDrawsThePatchAndTheRingIntoTheShownPicture() {
        // quadrants: red top left, blue top right, yellow bottom left, white bottom right
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                picture.setPixel(x, y, x < 100 ? (y < 75 ? Color.RED : Color.YELLOW) : (y < 75 ? Color.BLUE : Color.WHITE));
            }
        }
        OptionActivity.bitmap = picture;
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CanvasView2 view = activity.findViewById(R.id.signature_canvas);

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 100, 0));
        // Drawing the view once gives the touch's drawing a chance to reach the shown bitmap
        // before its pixels are read.
        view.draw(new Canvas(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();

        // The 100 by 100 part centred on the touch, shifted inside the picture, starts at (70, 50)
        // and is drawn with its top left at the touch.
        assertEquals(Color.RED, shown.getPixel(140, 120));
        // Point (140, 120) is offset (20, 20) into the patch, which is source (90, 70), so red;
        // (125, 140) is offset (5, 40), which is source (75, 90), so yellow.
        assertEquals(Color.YELLOW, shown.getPixel(125, 140));
        // The pixel 10 px to the right of the touch is expected green, drawn by the ring over the
        // patch.
        assertEquals(Color.GREEN, shown.getPixel(130, 100));
        // (190, 10) lies outside the patch, which starts at the touch, so the picture's own blue
        // stays there.
        assertEquals(Color.BLUE, shown.getPixel(190, 10));
    }
}
