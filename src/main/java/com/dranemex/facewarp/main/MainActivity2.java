/*
 * Shows the bitmap left in OptionActivity.bitmap in a CanvasView2, inside a container sized to the
 * bitmap's pixel dimensions.
 */
package com.dranemex.facewarp.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dranemex.facewarp.R;

public class MainActivity2 extends Activity {

	private CanvasView2 cCanvas ;
	RelativeLayout lay_reltv;
	int width, height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		
		lay_reltv = (RelativeLayout) findViewById(R.id.lay_reltv);
		
		cCanvas = (CanvasView2)findViewById(R.id.signature_canvas);

		Bitmap bitmap = OptionActivity.bitmap;

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		lay_reltv.getLayoutParams().height = height;
		lay_reltv.getLayoutParams().width = width;
		
		// Posted so the image and its container reach CanvasView2 on a later UI-thread pass rather
		// than during onCreate.
		lay_reltv.post(new InitCanvasRunnable());
	}

	/**
	 * Reads OptionActivity.bitmap again instead of the local taken in onCreate, then passes the
	 * container to the canvas.
	 */
	class InitCanvasRunnable implements Runnable{

		@Override
		public void run() {

			cCanvas.setImageBitmap(OptionActivity.bitmap);
			cCanvas.setlayout(lay_reltv);
		}
		
	}
}
