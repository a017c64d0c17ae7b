/*
 * Writes a 30 by 20 PNG to a temporary file and starts ShareActivityNew with its path in the "uri"
 * extra. It checks that the image view shows a bitmap 30 wide, then clicks share and unwraps the
 * started chooser to inspect the send intent it carries.
 */
package com.dranemex.facewarp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dranemex.facewarp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityNewTest {

    @Test
    public void showsTheSavedPictureAndSendsIt() throws Exception {
        File file = File.createTempFile("Photo_", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareActivityNew share = Robolectric.buildActivity(ShareActivityNew.class,
                new Intent().putExtra("uri", file.getPath())).setup().get();
        ImageView shown = share.findViewById(R.id.share_image);
        // A width of 30 shows the view holds the decoded file and not some other image.
        assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.share).performClick();

        // createChooser wraps the send intent, so the started intent is ACTION_CHOOSER and the
        // send intent is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // Uri.fromFile of the same file must equal the stream extra, so the file sent is the one
        // shown.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
