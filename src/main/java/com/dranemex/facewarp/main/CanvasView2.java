/*
 * Shows a bitmap and, on each touch, draws over it a green ring at the touch point and the bitmap
 * that Constant.getBitmap returns for that point with 100, 100. The base picture comes from
 * OptionActivity.bitmap in the constructor. onTouchEvent stores the touch and resets the display
 * bitmap, and onDraw repaints the base, the overlay and the ring into it. RotateBitmap is a static
 * helper that reads no view state.
 */
package com.dranemex.facewarp.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CanvasView2 extends ImageView {

	Canvas mCanvas;
	float touchX, touchY;
	float preX, preY;
	Context   context;

	private Paint mPaint;

	private Bitmap orgBit, mBitmap;

	Bitmap mDisplayBitmap;

	RelativeLayout lay_reltv;
	
	/**
	 * Overlay drawn at the touch; null until the first ACTION_DOWN, so early draws show only the
	 * base and the ring.
	 */
	private Bitmap small_btm=null;

	float bitmapWidth;
	float bitmapHeight;

	public CanvasView2(Context c, AttributeSet attrs) {
		super(c, attrs);

		context = c;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(4);

		mBitmap = OptionActivity.bitmap;

		bitmapWidth = mBitmap.getWidth();
		bitmapHeight = mBitmap.getHeight();


	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * bm is copied into orgBit; the view then shows a blank bitmap sized from mBitmap, which
	 * onDraw fills.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			orgBit = bm.copy(Config.ARGB_8888, true);
			
			mDisplayBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Config.ARGB_8888);
			mCanvas = new Canvas(mDisplayBitmap);

			super.setImageBitmap(mDisplayBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each draw repaints mBitmap into mDisplayBitmap, then small_btm with its top-left at the
		// touch, then a 10 px ring at the touch.
		mCanvas.drawBitmap(mBitmap, 0, 0, null);
		if(small_btm!=null){
			mCanvas.drawBitmap(small_btm, touchX, touchY, null);
		}
		mCanvas.drawCircle(touchX, touchY, 10, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float[] pt = { event.getX(), event.getY() };
		touchX = (int) pt[0];
		touchY = (int) pt[1];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			
				// Recomputed from the unchanged mBitmap on every down, so overlays never build on
				// each other.
				small_btm=Constant.getBitmap(mBitmap, touchX, touchY, 100, 100);
				Log.e("small_btm is",small_btm+"");
				// Replaces mDisplayBitmap with a new blank bitmap, so earlier overlays are wiped
				// before the next draw.
				setImageBitmap(mDisplayBitmap);
				invalidate();
				break;
			}
		case MotionEvent.ACTION_MOVE:

			break;

		case MotionEvent.ACTION_UP:
			preX = (int) pt[0];
			preY = (int) pt[1];
			break;
		}
		return true;
	}

	public void setlayout(RelativeLayout lay_reltv) {
		this.lay_reltv = lay_reltv;
	}

	/**
	 * Scales source to w x h, then rotates by angle degrees and mirrors it left to right about
	 * (w/2, h/2). These halves use integer division, so 101 gives 50. createBitmap sizes the
	 * result to the transformed bounds, so a 90 degree angle yields an h x w bitmap.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle,int w,int h) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		matrix.postScale(-1, 1,  w/2,  h/2 );
		
		Bitmap temp = Bitmap.createScaledBitmap(source, w,h,true);
		
		
		
		  return  Bitmap.createBitmap(temp, 0, 0,
		  temp.getWidth(), temp.getHeight(), matrix, true);
		 

	}

}
