package com.dranemex.facewarp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dranemex.facewarp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionActivityTest {

    private OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();

    /** Clicks the option, answers the gallery's request with the file and returns what started. */
    private Intent pick(int optionId, Uri answer) {
        option.findViewById(optionId).performClick();
        Intent request = shadowOf(option).getNextStartedActivityForResult().intent;
        // The request also sits in the started-activity queue, so it is taken from there too;
        // otherwise the final getNextStartedActivity would return the request instead of the
        // screen started after the answer.
        assertEquals(request, shadowOf(option).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // With a null answer the result is RESULT_CANCELED and carries no data intent.
        shadowOf(option).receiveResult(request, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                answer == null ? null : new Intent().setData(answer));
        return shadowOf(option).getNextStartedActivity();
    }

    private Uri photo(int w, int h) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void warpOptionOpensTheEditorWithThePhotoScaledToFit() throws Exception {
        // A 1600 by 1200 photo is larger than the content area, so scale falls below 1 and the
        // smaller of the two ratios decides it, which makes one side equal the area's.
        Intent started = pick(R.id.option_warp, photo(1600, 1200));

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        View content = option.findViewById(android.R.id.content);
        Bitmap bitmap = OptionActivity.bitmap;
        assertTrue(bitmap.getWidth() <= content.getWidth() && bitmap.getHeight() <= content.getHeight());
        assertTrue(bitmap.getWidth() == content.getWidth() || bitmap.getHeight() == content.getHeight());
        // Each side is rounded on its own, so the ratio can drift slightly from 4/3; hence the
        // 0.02 tolerance.
        assertEquals(4 / 3f, (float) bitmap.getWidth() / bitmap.getHeight(), 0.02f);
    }

    @Test
    public void patchOptionOpensMainActivity2AndASmallPhotoKeepsItsSize() throws Exception {
        // scale is capped at 1, so a 120 by 90 photo that already fits is not enlarged.
        Intent started = pick(R.id.option_patch, photo(120, 90));

        assertEquals(MainActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals(120, OptionActivity.bitmap.getWidth());
        assertEquals(90, OptionActivity.bitmap.getHeight());
    }

    @Test
    public void aCancelledPickOrAFileThatIsNoPictureStartsNothing() throws Exception {
        assertNull(pick(R.id.option_warp, null));
        assertEquals(option.getString(R.string.pick_cancelled), ShadowToast.getTextOfLatestToast());

        File text = File.createTempFile("notes", ".txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // Text does not decode to a bitmap, so the answer ends in the not-a-picture toast and
        // nothing starts.
        assertNull(pick(R.id.option_warp, Uri.fromFile(text)));
        assertEquals(option.getString(R.string.not_a_picture), ShadowToast.getTextOfLatestToast());
    }
}
