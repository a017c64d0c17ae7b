/*
 * Drives the warp editor with a 200 by 150 blue picture that holds a red disc of radius 15 at its
 * centre, handed in through OptionActivity.bitmap before each test. Each stroke picks a tab and
 * then sends touch events to the WarpView. What the view draws is read through its drawing cache
 * and compared pixel by pixel: the red count shows whether the disc grew or shrank, and pixels
 * more than 50 px from the centre must not change. Other tests cover saving to DCIM, its two
 * failure toasts, and the hold-to-compare button.
 */
package com.dranemex.facewarp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dranemex.facewarp.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity editor;
    private WarpView warp;

    @Before
    public void openEditor() {
        // a blue picture with a red disc in the middle, where the strokes go
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // A disc of radius 15 covers about 707 pixels, which the first test needs to be
                // above 600.
                picture.setPixel(x, y, Math.hypot(x - 100, y - 75) < 15 ? Color.RED : Color.BLUE);
            }
        }
        OptionActivity.bitmap = picture;
        editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs whatever the activity posted while starting, before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        warp = editor.findViewById(R.id.signature_canvas);
    }

    /** What the view draws, read as save reads it. */
    private Bitmap drawn() {
        // The cache is turned off again after the copy, so the next read draws afresh from the
        // current mesh.
        warp.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(warp.getDrawingCache());
        warp.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /** Picks the tab, then presses at the first point and drags through the others. */
    private Bitmap stroke(int tab, float... xy) {
        editor.findViewById(tab).performClick();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is the press and the rest are drags; WarpView warps on both, so
            // three equal points give three warp steps in the same spot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            warp.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
        // The closing up event changes nothing in WarpView; it only ends the stroke.
        warp.dispatchTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        return drawn();
    }

    /**
     * Returns the count of red pixels, the count of pixels more than 50 px from the centre that
     * differ from before, and the integer mean x of the red pixels, or 0 when there are none.
     */
    private static int[] redAndFarChanges(Bitmap before, Bitmap after) {
        int red = 0, farChanges = 0, redX = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                if (after.getPixel(x, y) == Color.RED) {
                    red++;
                    redX += x;
                }
                // The brush radius is min(200, 150) / 5 = 30, so no vertex farther than 30 px from
                // the finger moves, and with the finger at the centre nothing beyond 50 px should
                // change.
                if (Math.hypot(x - 100, y - 75) > 50 && after.getPixel(x, y) != before.getPixel(x, y)) {
                    farChanges++;
                }
            }
        }
        return new int[] {red, farChanges, red == 0 ? 0 : redX / red};
    }

    private static int changes(Bitmap a, Bitmap b) {
        int n = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void pullPushAndMoveWarpNearTheStrokeAndEraseAndRestoreUndoThem() {
        Bitmap original = drawn();
        int disc = redAndFarChanges(original, original)[0];
        // More than 600 red pixels shows the disc is drawn at its full size before any stroke.
        assertTrue(disc > 600);

        // Each of the three events moves a vertex d px from the finger toward it by 0.3 * (1 -
        // d/30)^2 of that distance; for example, a vertex 15 px away moves 0.3 * 0.25 * 15 = 1.125
        // px on the first event, so the mesh crowds inward and the disc is drawn smaller.
        int[] pulled = redAndFarChanges(original, stroke(R.id.lay_pull, 100, 75, 100, 75, 100, 75));
        assertTrue("pull shrinks the disc", pulled[0] < disc * 0.8);
        assertEquals(0, pulled[1]);

        // restore copies the untouched grid back, so the drawing must match the first read
        // exactly.
        editor.findViewById(R.id.btn_restore).performClick();
        assertTrue(drawn().sameAs(original));

        Bitmap pushedPicture = stroke(R.id.lay_push, 100, 75, 100, 75, 100, 75);
        int[] pushed = redAndFarChanges(original, pushedPicture);
        assertTrue("push swells the disc", pushed[0] > disc * 1.2);
        assertEquals(0, pushed[1]);

        // Erase moves each vertex within 30 px back toward its untouched place by f of the gap,
        // and eight events around the centre leave only a small remainder.
        Bitmap erased = stroke(R.id.lay_erase, 100, 75, 95, 75, 105, 75, 100, 70, 100, 80, 100, 75, 100, 75, 100, 75);
        // what is left differs only in single pixels along the disc's rim
        assertTrue(changes(original, erased) * 10 < changes(original, pushedPicture));

        editor.findViewById(R.id.btn_restore).performClick();
        assertTrue(drawn().sameAs(original));

        // The press does not move anything, since the finger has not yet moved; each drag then
        // shifts vertices near the previous point by the finger's 5 px step, so the mean x of the
        // red pixels rises above 100.
        int[] moved = redAndFarChanges(original, stroke(R.id.lay_move, 100, 75, 105, 75, 110, 75));
        assertTrue("move carries the disc along", moved[2] > 100);
        assertEquals(0, moved[1]);
    }

    @Test
    public void saveWritesThePictureWithTheLogoAndOpensShare() throws Exception {
        // Two events at the centre push the disc, so the saved picture has a change to compare
        // against.
        Bitmap shown = stroke(R.id.lay_push, 100, 75, 100, 75);
        editor.findViewById(R.id.save).performClick();

        Intent share = null;
        // Saving finishes in the background, so the loop idles the looper every 50 ms for up to 10
        // seconds until an activity starts.
        for (long end = System.currentTimeMillis() + 10000; share == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ShareActivityNew.class.getName(), share.getComponent().getClassName());
        // The path arrives in the "uri" extra, the one ShareActivityNew reads, and it must lie in
        // Fun Photo Edit under DCIM.
        File file = new File(share.getStringExtra("uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Fun Photo Edit"), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(150, saved.getHeight());
        assertEquals(shown.getPixel(100, 75), saved.getPixel(100, 75));
        assertEquals(shown.getPixel(10, 10), saved.getPixel(10, 10));
        // the logo, 10 px in from the bottom right corner
        assertNotEquals(shown.getPixel(187, 137), saved.getPixel(187, 137));
        // (187, 137) is 13 px in from each edge and is covered by the logo, so it differs; (195,
        // 145), 5 px in, lies in the margin and matches.
        assertEquals(shown.getPixel(195, 145), saved.getPixel(195, 145));
    }

    @Test
    public void saveThatCannotWriteSaysWhyAndOpensNoShare() throws Exception {
        // a file has taken the folder's name, so the picture can't be written into it
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(dcim, "Fun Photo Edit");
        // createNewFile returns true only when nothing had that name yet, so a plain file now
        // holds the folder's name.
        assertTrue(folder.createNewFile());
        assertSaveFails("Can't save image.");

        // the folder is a link to a place inside a file, so it can't be made
        File plain = new File(dcim, "plain");
        assertTrue(folder.renameTo(plain));
        // The file becomes plain, and the folder name becomes a link to plain/Fun Photo Edit; no
        // directory can be made under a file, so save now fails at creating the directory.
        Files.createSymbolicLink(folder.toPath(), new File(plain, "Fun Photo Edit").toPath());
        assertSaveFails("Can't create directory to save image.");
    }

    private void assertSaveFails(String why) throws InterruptedException {
        editor.findViewById(R.id.save).performClick();
        // The latest dialog is the one save shows while it works, and the loop waits up to 10
        // seconds for it to close.
        Dialog saving = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 10000; saving.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(saving.isShowing());
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        // After a failed save, no share screen may start.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() {
        View compare = editor.findViewById(R.id.compare);
        ImageView original = editor.findViewById(R.id.image1);
        // The compare image must hold the very bitmap from OptionActivity.
        assertSame(OptionActivity.bitmap, ((BitmapDrawable) original.getDrawable()).getBitmap());

        // Pressing shows the original and takes the warp view out of the layout with GONE;
        // releasing hides the original with INVISIBLE and brings the warp view back.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals(View.GONE, warp.getVisibility());

        compare.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.INVISIBLE, original.getVisibility());
        assertEquals(View.VISIBLE, warp.getVisibility());
    }
}
