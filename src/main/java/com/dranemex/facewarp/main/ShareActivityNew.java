/*
 * Displays the picture file whose path comes in the "uri" string extra and, when the share button
 * is clicked, offers that same file to other apps through a chooser wrapping a send intent with a
 * file Uri.
 */
package com.dranemex.facewarp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranemex.facewarp.R;

import java.io.File;

/**
 * Shows the picture saved by MainActivity, whose path comes under the extra "uri", and shares it.
 */
public class ShareActivityNew extends Activity implements View.OnClickListener {

    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The path is read once here and kept in the field, so onClick sends the very file that
        // was decoded for display.
        path = getIntent().getStringExtra("uri");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // The stream extra is a file Uri built from the raw path, with the type fixed as
        // image/png.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
