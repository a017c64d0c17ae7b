package com.dranemex.facewarp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dranemex.facewarp.R;

import java.io.InputStream;

/**
 * Launcher: asks for a photo and hands it, scaled down to fit the screen, to the warp editor
 * (MainActivity) or to the patch screen (MainActivity2) through the static bitmap.
 */
public class OptionActivity extends Activity implements View.OnClickListener {

    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        findViewById(R.id.option_warp).setOnClickListener(this);
        findViewById(R.id.option_patch).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The request code is the option's id, so the answer knows which screen to start.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, view.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            Toast.makeText(this, R.string.pick_cancelled, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap picked = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            picked = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (picked == null) {
            Toast.makeText(this, R.string.not_a_picture, Toast.LENGTH_SHORT).show();
            return;
        }

        // The screen here is the content area below the action bar; the aspect is kept.
        View content = findViewById(android.R.id.content);
        float scale = Math.min(1f, Math.min((float) content.getWidth() / picked.getWidth(),
                (float) content.getHeight() / picked.getHeight()));
        bitmap = Bitmap.createScaledBitmap(picked, Math.max(1, Math.round(picked.getWidth() * scale)),
                Math.max(1, Math.round(picked.getHeight() * scale)), true);

        Class<?> screen = requestCode == R.id.option_warp ? MainActivity.class : MainActivity2.class;
        startActivity(new Intent(this, screen));
    }
}
