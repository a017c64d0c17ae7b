package com.dranemex.facewarp.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The warp editor's view: an even grid of vertices laid over the bitmap and drawn with
 * drawBitmapMesh. A stroke moves the vertices within a brush radius of the finger, most at the
 * finger and fading to nothing at the radius; mOrig keeps the untouched grid.
 */
public class WarpView extends ImageView {

	// cells of the grid along each side
	private static final int MESH = 40;
	// the share of its distance from the finger that a point next to the finger moves per event
	private static final float STRENGTH = 0.3f;

	private Bitmap mBitmap;
	private float[] mVerts, mOrig;
	// 0 = pull, 1 = push, 2 = move, 3 = erase
	private int mode;
	private float radius;
	private float lastX, lastY;

	public WarpView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public void setWarpBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		// The brush covers a fifth of the picture's shorter side.
		radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 5f;
		mVerts = new float[(MESH + 1) * (MESH + 1) * 2];
		int index = 0;
		for (int y = 0; y <= MESH; y++) {
			for (int x = 0; x <= MESH; x++) {
				mVerts[index++] = bitmap.getWidth() * x / (float) MESH;
				mVerts[index++] = bitmap.getHeight() * y / (float) MESH;
			}
		}
		mOrig = mVerts.clone();
		invalidate();
	}

	public void setMode(int m) {
		mode = m;
	}

	public void restore() {
		if (mOrig != null) {
			System.arraycopy(mOrig, 0, mVerts, 0, mOrig.length);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmapMesh(mBitmap, MESH, MESH, mVerts, 0, null, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// move weighs each point by its distance from where the finger was, the others by
			// its distance from where the finger is.
			float cx = mode == 2 ? lastX : x;
			float cy = mode == 2 ? lastY : y;
			for (int i = 0; i < mVerts.length; i += 2) {
				float dx = mVerts[i] - cx;
				float dy = mVerts[i + 1] - cy;
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				if (d >= radius) {
					continue;
				}
				float f = (1 - d / radius) * (1 - d / radius);
				if (mode == 0) {
					mVerts[i] -= dx * f * STRENGTH;
					mVerts[i + 1] -= dy * f * STRENGTH;
				} else if (mode == 1) {
					mVerts[i] += dx * f * STRENGTH;
					mVerts[i + 1] += dy * f * STRENGTH;
				} else if (mode == 2) {
					mVerts[i] += (x - lastX) * f;
					mVerts[i + 1] += (y - lastY) * f;
				} else {
					mVerts[i] += (mOrig[i] - mVerts[i]) * f;
					mVerts[i + 1] += (mOrig[i + 1] - mVerts[i + 1]) * f;
				}
			}
			lastX = x;
			lastY = y;
			invalidate();
		}
		return true;
	}
}
