/*
 * Lets the user bend a bitmap by touching it: the bitmap is drawn through a mesh with one cell per
 * pixel, and a touch moves the vertices of the touched cell and of two square rings of vertices
 * around it. The constructor sizes the mesh from OptionActivity.bitmap. setImageBitmap makes a
 * blank display bitmap and a flat mesh, and onDraw renders mBitmap through mVerts into that
 * display bitmap. On ACTION_DOWN, warp computes shifted positions and checkValue writes them into
 * mVerts. On ACTION_UP the layout is captured as the new mBitmap and the mesh is reset, so each
 * touch builds on the last result.
 */
package com.dranemex.facewarp.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CanvasView extends ImageView {

	/**
	 * Draws into mDisplayBitmap; a new one is made on each setImageBitmap call.
	 */
	Canvas mCanvas;
	/**
	 * Last touch point, cut to whole pixels.
	 */
	float touchX, touchY;

	float preX, preY;
	Context context;

	private Paint mPaint, rPaint, bPaint;

	/**
	 * mBitmap is the picture the mesh samples from: first OptionActivity.bitmap, then a capture of
	 * lay_reltv after each commit. orgBit holds a mutable ARGB_8888 copy of the last bitmap passed
	 * to setImageBitmap.
	 */
	private Bitmap orgBit, mBitmap;
	/**
	 * Mesh columns and rows, set once in the constructor; drawBitmapMesh and every index
	 * calculation read them from here.
	 */
	int HEIGHT = 0;
	int WIDTH = 0;
	/**
	 * True moves points away from the touch, false toward it; set by setZoomBoolean and read on
	 * every warp.
	 */
	boolean pushOutward = true;

	/**
	 * Pixels each cell corner moves in x and in y per warp.
	 */
	int distnc = 3;
	boolean flag = false;

	Bitmap mDisplayBitmap;
	/**
	 * Moved positions computed by warp; each pairs with the unwarped field of the same name
	 * without the warped prefix.
	 */
	float warpedCellCornerX1;
	float warpedCellCornerX2;
	float warpedCellCornerX3;
	float warpedCellCornerX4;
	float warpedInnerRingX1;
	float warpedInnerRingX10;
	float warpedInnerRingX11;
	float warpedInnerRingX12;
	float warpedInnerRingX2;
	float warpedInnerRingX3;
	float warpedInnerRingX4;
	float warpedInnerRingX5;
	float warpedInnerRingX6;
	float warpedInnerRingX7;
	float warpedInnerRingX8;
	float warpedInnerRingX9;
	float warpedOuterRingX1;
	float warpedOuterRingX10;
	float warpedOuterRingX11;
	float warpedOuterRingX12;
	float warpedOuterRingX13;
	float warpedOuterRingX14;
	float warpedOuterRingX15;
	float warpedOuterRingX16;
	float warpedOuterRingX17;
	float warpedOuterRingX18;
	float warpedOuterRingX19;
	float warpedOuterRingX2;
	float warpedOuterRingX20;
	float warpedOuterRingX3;
	float warpedOuterRingX4;
	float warpedOuterRingX5;
	float warpedOuterRingX6;
	float warpedOuterRingX7;
	float warpedOuterRingX8;
	float warpedOuterRingX9;
	float warpedCellCornerY1;
	float warpedCellCornerY2;
	float warpedCellCornerY3;
	float warpedCellCornerY4;
	float warpedInnerRingY1;
	float warpedInnerRingY10;
	float warpedInnerRingY11;
	float warpedInnerRingY12;
	float warpedInnerRingY2;
	float warpedInnerRingY3;
	float warpedInnerRingY4;
	float warpedInnerRingY5;
	float warpedInnerRingY6;
	float warpedInnerRingY7;
	float warpedInnerRingY8;
	float warpedInnerRingY9;
	float warpedOuterRingY1;
	float warpedOuterRingY10;
	float warpedOuterRingY11;
	float warpedOuterRingY12;
	float warpedOuterRingY13;
	float warpedOuterRingY14;
	float warpedOuterRingY15;
	float warpedOuterRingY16;
	float warpedOuterRingY17;
	float warpedOuterRingY18;
	float warpedOuterRingY19;
	float warpedOuterRingY2;
	float warpedOuterRingY20;
	float warpedOuterRingY3;
	float warpedOuterRingY4;
	float warpedOuterRingY5;
	float warpedOuterRingY6;
	float warpedOuterRingY7;
	float warpedOuterRingY8;
	float warpedOuterRingY9;
	/**
	 * Unwarped grid positions around the touched cell, refilled by each warp. Corners 1 to 4 are
	 * the cell's top-left, top-right, bottom-left and bottom-right. The 12 inner ring and 20 outer
	 * ring points are the next two square rings of vertices, numbered row by row from the top
	 * left.
	 */
	float cellCornerX1;
	float cellCornerX2;
	float cellCornerX3;
	float cellCornerX4;
	float innerRingX1;
	float innerRingX10;
	float innerRingX11;
	float innerRingX12;
	float innerRingX2;
	float innerRingX3;
	float innerRingX4;
	float innerRingX5;
	float innerRingX6;
	float innerRingX7;
	float innerRingX8;
	float innerRingX9;
	float outerRingX1;
	float outerRingX10;
	float outerRingX11;
	float outerRingX12;
	float outerRingX13;
	float outerRingX14;
	float outerRingX15;
	float outerRingX16;
	float outerRingX17;
	float outerRingX18;
	float outerRingX19;
	float outerRingX2;
	float outerRingX20;
	float outerRingX3;
	float outerRingX4;
	float outerRingX5;
	float outerRingX6;
	float outerRingX7;
	float outerRingX8;
	float outerRingX9;
	float cellCornerY1;
	float cellCornerY2;
	float cellCornerY3;
	float cellCornerY4;
	float innerRingY1;
	float innerRingY10;
	float innerRingY11;
	float innerRingY12;
	float innerRingY2;
	float innerRingY3;
	float innerRingY4;
	float innerRingY5;
	float innerRingY6;
	float innerRingY7;
	float innerRingY8;
	float innerRingY9;
	float outerRingY1;
	float outerRingY10;
	float outerRingY11;
	float outerRingY12;
	float outerRingY13;
	float outerRingY14;
	float outerRingY15;
	float outerRingY16;
	float outerRingY17;
	float outerRingY18;
	float outerRingY19;
	float outerRingY2;
	float outerRingY20;
	float outerRingY3;
	float outerRingY4;
	float outerRingY5;
	float outerRingY6;
	float outerRingY7;
	float outerRingY8;
	float outerRingY9;

	RelativeLayout lay_reltv;

	float diff;
	/**
	 * Vertex count of the mesh, (WIDTH + 1) * (HEIGHT + 1).
	 */
	int COUNT;
	/**
	 * Vertex positions as x, y pairs in row-major order; vertex (col, row) sits at index 2 * (row
	 * * (WIDTH + 1) + col).
	 */
	float[] mVerts;

	/**
	 * Bitmap size as floats, set only in the constructor.
	 */
	float bitmapWidth;
	float bitmapHeight;

	/**
	 * Flat grid copy written by createMesh alongside mVerts.
	 */
	private float[] mOrig;

	public CanvasView(Context c, AttributeSet attrs) {
		super(c, attrs);

		context = c;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(4);

		rPaint = new Paint();
		rPaint.setAntiAlias(true);
		rPaint.setColor(Color.RED);
		rPaint.setStyle(Paint.Style.STROKE);
		rPaint.setStrokeJoin(Paint.Join.ROUND);
		rPaint.setStrokeWidth(4);

		bPaint = new Paint();
		bPaint.setAntiAlias(true);
		bPaint.setColor(Color.BLUE);
		bPaint.setStyle(Paint.Style.STROKE);
		bPaint.setStrokeJoin(Paint.Join.ROUND);
		bPaint.setStrokeWidth(4);

		// OptionActivity.bitmap must be non-null when this view is built, since its size is read
		// at once.
		mBitmap = OptionActivity.bitmap;

		bitmapWidth = mBitmap.getWidth();
		bitmapHeight = mBitmap.getHeight();

		// Every branch makes the mesh as many cells wide and high as the bitmap has pixels. For
		// 400 x 300: diff = 100, HEIGHT = 300, WIDTH = round(300 * 100 / 300) + 300 = 400.
		if (bitmapWidth > bitmapHeight) {
			diff = bitmapWidth - bitmapHeight;
			HEIGHT = mBitmap.getHeight();
			WIDTH = Math.round(HEIGHT * diff / bitmapHeight) + HEIGHT;

		} else if (bitmapHeight > bitmapWidth) {
			diff = bitmapHeight - bitmapWidth;
			WIDTH = mBitmap.getWidth();
			HEIGHT = Math.round(WIDTH * diff / bitmapWidth) + WIDTH;
		} else {
			WIDTH = mBitmap.getWidth();
			HEIGHT = mBitmap.getHeight();
		}

		// For 400 x 300 this is 401 * 301 = 120701 vertices, so mOrig and mVerts hold 241402
		// floats each.
		COUNT = (WIDTH + 1) * (HEIGHT + 1);

		mOrig = new float[COUNT * 2];
	}

	/**
	 * Stores a vertex in its pair of slots: index 5 writes array[10] and array[11].
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	/**
	 * Allocates a fresh mVerts and lays out the flat grid, discarding any earlier warp. With WIDTH
	 * equal to bitmapWidth each vertex lands on a whole pixel, so x = 7 gives fx = 7.
	 */
	private void createMesh() {
		mVerts = new float[COUNT * 2];
		int index = 0;

		Log.e("CanvasView", WIDTH + " ," + HEIGHT);
		for (int y = 0; y <= HEIGHT; y++) {
			float fy = bitmapHeight * y / HEIGHT;
			for (int x = 0; x <= WIDTH; x++) {
				float fx = bitmapWidth * x / WIDTH;
				setXY(mVerts, index, fx, fy);
				setXY(mOrig, index, fx, fy);
				index += 1;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// bm is only checked for null and copied into orgBit. The shown mDisplayBitmap is a new
		// blank bitmap sized from mBitmap.
		if (bm != null) {
			orgBit = bm.copy(Config.ARGB_8888, true);
			
			mDisplayBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Config.ARGB_8888);
			mCanvas = new Canvas(mDisplayBitmap);

			// Each call rebuilds the mesh, so the next onDraw draws the picture unwarped until
			// warp runs again.
			createMesh();
			super.setImageBitmap(mDisplayBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws into mDisplayBitmap, the bitmap this view shows, and not onto the view's canvas.
		// mCanvas exists only after setImageBitmap got a non-null bitmap. drawBitmapMesh needs
		// (WIDTH + 1) * (HEIGHT + 1) * 2 floats in mVerts, which createMesh provides.
		mCanvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// warp gets the raw float coordinates; touchX and touchY keep them cut to whole pixels for
		// the repeat check.
		float[] pt = { event.getX(), event.getY() };
		touchX = (int) pt[0];
		touchY = (int) pt[1];

		Log.e("CanvasView", touchX + " ," + touchY);

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Compares whole pixels, so a touch in the same pixel as the last warp counts as a
			// repeat.
			if (mLastWarpX != touchX || mLastWarpY != touchY) {
				flag = true;
				mLastWarpX = (int) touchX;
				mLastWarpY = (int) touchY;
				// Only the mesh changes here; mBitmap stays as it was until ACTION_UP captures the
				// layout.
				warp(pt[0], pt[1]);

				invalidate();
				return true;
			}
			// touching the last warp point again commits like ACTION_UP
		case MotionEvent.ACTION_UP:
			// Order matters here. The laid-out view is captured into mBitmap first, so the next
			// mesh starts from the warped picture. setImageBitmap then allocates a blank
			// mDisplayBitmap and resets mVerts to the flat grid. lay_reltv must be set through
			// setlayout before this runs.
			preX = (int) pt[0];
			preY = (int) pt[1];
			lay_reltv.setDrawingCacheEnabled(true);
			mBitmap = Bitmap.createBitmap(lay_reltv.getDrawingCache());
			lay_reltv.setDrawingCacheEnabled(false);

			setImageBitmap(mDisplayBitmap);
			invalidate();
			break;
		// Dragging does nothing; only the down position warps.
		case MotionEvent.ACTION_MOVE:

			break;
		}
		return true;
	}

	/**
	 * -9999 lies far outside the view, so the first ACTION_DOWN warps; mLastWarpY starts at 0.
	 */
	private int mLastWarpX = -9999;
	private int mLastWarpY;

	/**
	 * Moves the touched cell's 4 corners and the 32 vertices of the two rings around it. It works
	 * in pixel positions, then maps each point back to its mesh slot through checkValue.
	 */
	private void warp(float cx, float cy) {

		// a touch off the bitmap has no cell in the mesh
		if (cx < 0 || cy < 0 || cx >= bitmapWidth || cy >= bitmapHeight) {
			return;
		}
		// Cell size in pixels; with one cell per pixel both are 1.
		float hDis = bitmapWidth / WIDTH;
		float vDis = bitmapHeight / HEIGHT;

		int cyd = (int) (cy / vDis);
		// Index of the x value of the touched cell's top-left vertex. For WIDTH 400 and a touch at
		// (10.5, 2.3): row 2, column 10, index1 = 401 * 2 * 2 + 10 * 2 = 1624.
		int index1 = (WIDTH + 1) * 2 * cyd + (int) (cx / hDis) * 2;
		int index2 = index1 + 1;
		cellCornerX1 = mVerts[index1];
		cellCornerY1 = mVerts[index2];

		// The other corners are built from corner 1 by whole cell steps rather than read from
		// mVerts.
		cellCornerX4 = cellCornerX1 + hDis;
		cellCornerY4 = cellCornerY1 + vDis;
		cellCornerX2 = cellCornerX4;
		cellCornerY2 = cellCornerY1;
		cellCornerX3 = cellCornerX1;
		cellCornerY3 = cellCornerY4;

		// With cell size 1 and corner 1 at (10, 2), the inner points span x 9 to 12 and y 1 to 4:
		// point 1 at (9, 1), point 12 at (12, 4).
		innerRingX1 = cellCornerX1 - hDis;
		innerRingY1 = cellCornerY1 - vDis;
		innerRingX2 = innerRingX1 + hDis;
		innerRingY2 = innerRingY1;
		innerRingX3 = innerRingX2 + hDis;
		innerRingY3 = innerRingY1;
		innerRingX4 = innerRingX3 + hDis;
		innerRingY4 = innerRingY1;
		innerRingX5 = cellCornerX1 - hDis;
		innerRingY5 = cellCornerY1;
		innerRingX6 = cellCornerX2 + hDis;
		innerRingY6 = cellCornerY1;
		innerRingX7 = cellCornerX3 - hDis;
		innerRingY7 = cellCornerY3;
		innerRingX8 = cellCornerX4 + hDis;
		innerRingY8 = cellCornerY3;
		innerRingX9 = cellCornerX3 - hDis;
		innerRingY9 = cellCornerY3 + vDis;
		innerRingX10 = cellCornerX3;
		innerRingY10 = innerRingY9;
		innerRingX11 = cellCornerX4;
		innerRingY11 = innerRingY9;
		innerRingX12 = cellCornerX4 + hDis;
		innerRingY12 = cellCornerY4 + vDis;

		// For the same example the outer ring spans x 8 to 13 and y 0 to 5: point 1 at (8, 0),
		// point 20 at (13, 5).
		outerRingX1 = innerRingX1 - hDis;
		outerRingY1 = innerRingY1 - vDis;

		outerRingX2 = outerRingX1 + hDis;
		outerRingY2 = outerRingY1;
		outerRingX3 = outerRingX2 + hDis;
		outerRingY3 = outerRingY1;
		outerRingX4 = outerRingX3 + hDis;
		outerRingY4 = outerRingY1;
		outerRingX5 = outerRingX4 + hDis;
		outerRingY5 = outerRingY1;
		outerRingX6 = outerRingX5 + hDis;
		outerRingY6 = outerRingY1;
		outerRingX7 = innerRingX1 - hDis;
		outerRingY7 = innerRingY1;
		outerRingX8 = innerRingX4 + hDis;
		outerRingY8 = innerRingY1;
		outerRingX9 = innerRingX5 - hDis;
		outerRingY9 = innerRingY5;
		outerRingX10 = innerRingX6 + hDis;
		outerRingY10 = innerRingY6;
		outerRingX11 = innerRingX7 - hDis;
		outerRingY11 = innerRingY7;
		outerRingX12 = innerRingX8 + hDis;
		outerRingY12 = innerRingY8;
		outerRingX13 = innerRingX9 - hDis;
		outerRingY13 = innerRingY9;
		outerRingX14 = innerRingX12 + hDis;
		outerRingY14 = innerRingY12;
		outerRingX15 = innerRingX9 - hDis;
		outerRingY15 = innerRingY9 + vDis;
		outerRingX16 = innerRingX9;
		outerRingY16 = innerRingY9 + vDis;
		outerRingX17 = innerRingX10;
		outerRingY17 = innerRingY10 + vDis;
		outerRingX18 = innerRingX11;
		outerRingY18 = innerRingY11 + vDis;
		outerRingX19 = innerRingX12;
		outerRingY19 = innerRingY12 + vDis;
		outerRingX20 = innerRingX12 + hDis;
		outerRingY20 = innerRingY12 + vDis;

		// Each cell corner moves distnc px in x and in y, away from the touch when pushOutward
		// is set and toward it otherwise. A coordinate equal to the touch counts as not less and
		// takes the second branch.
		warpedCellCornerX1 = getPointX(cx, cellCornerX1, distnc);
		warpedCellCornerY1 = getPointY(cy, cellCornerY1, distnc);
		warpedCellCornerX4 = getPointX(cx, cellCornerX4, distnc);
		warpedCellCornerY4 = getPointY(cy, cellCornerY4, distnc);
		warpedCellCornerX2 = getPointX(cx, cellCornerX2, distnc);
		warpedCellCornerY2 = getPointY(cy, cellCornerY2, distnc);
		warpedCellCornerX3 = getPointX(cx, cellCornerX3, distnc);
		warpedCellCornerY3 = getPointY(cy, cellCornerY3, distnc);

		// The four outer ring corners stay put in both modes, pinning the edge of the warped area.
		warpedOuterRingX1 = outerRingX1;
		warpedOuterRingY1 = outerRingY1;
		warpedOuterRingX6 = outerRingX6;
		warpedOuterRingY6 = outerRingY6;
		warpedOuterRingX15 = outerRingX15;
		warpedOuterRingY15 = outerRingY15;
		warpedOuterRingX20 = outerRingX20;
		warpedOuterRingY20 = outerRingY20;

		// Pushing: the middle points of each ring side move 3 px straight out. The inner ring
		// corners, and the outer points next to the outer corners, move 1 px diagonally out. Inner
		// point 2 at (10, 1) goes to (10, -2).
		if (pushOutward) {
			warpedInnerRingX2 = innerRingX2;
			warpedInnerRingY2 = innerRingY2 - 3;
			warpedInnerRingX3 = innerRingX3;
			warpedInnerRingY3 = innerRingY3 - 3;
			warpedInnerRingX5 = innerRingX5 - 3;
			warpedInnerRingY5 = innerRingY5;
			warpedInnerRingX6 = innerRingX6 + 3;
			warpedInnerRingY6 = innerRingY6;
			warpedInnerRingX7 = innerRingX7 - 3;
			warpedInnerRingY7 = innerRingY7;
			warpedInnerRingX8 = innerRingX8 + 3;
			warpedInnerRingY8 = innerRingY8;
			warpedInnerRingX10 = innerRingX10;
			warpedInnerRingY10 = innerRingY10 + 3;
			warpedInnerRingX11 = innerRingX11;
			warpedInnerRingY11 = innerRingY11 + 3;
			warpedInnerRingX1 = innerRingX1 - 1;
			warpedInnerRingY1 = innerRingY1 - 1;
			warpedInnerRingX4 = innerRingX4 + 1;
			warpedInnerRingY4 = innerRingY4 - 1;
			warpedInnerRingX9 = innerRingX9 - 1;
			warpedInnerRingY9 = innerRingY9 + 1;
			warpedInnerRingX12 = innerRingX12 + 1;
			warpedInnerRingY12 = innerRingY12 + 1;

			warpedOuterRingX3 = outerRingX3;
			warpedOuterRingY3 = outerRingY3 - 3;
			warpedOuterRingX4 = outerRingX4;
			warpedOuterRingY4 = outerRingY4 - 3;
			warpedOuterRingX9 = outerRingX9 - 3;
			warpedOuterRingY9 = outerRingY9;
			warpedOuterRingX10 = outerRingX10 + 3;
			warpedOuterRingY10 = outerRingY10;
			warpedOuterRingX11 = outerRingX11 - 3;
			warpedOuterRingY11 = outerRingY11;
			warpedOuterRingX12 = outerRingX12 + 3;
			warpedOuterRingY12 = outerRingY12;
			warpedOuterRingX17 = outerRingX17;
			warpedOuterRingY17 = outerRingY17 + 3;
			warpedOuterRingX18 = outerRingX18;
			warpedOuterRingY18 = outerRingY18 + 3;
			warpedOuterRingX2 = outerRingX2 - 1;
			warpedOuterRingY2 = outerRingY2 - 1;
			warpedOuterRingX5 = outerRingX5 + 1;
			warpedOuterRingY5 = outerRingY5 - 1;
			warpedOuterRingX7 = outerRingX7 - 1;
			warpedOuterRingY7 = outerRingY7 - 1;
			warpedOuterRingX8 = outerRingX8 + 1;
			warpedOuterRingY8 = outerRingY8 - 1;
			warpedOuterRingX13 = outerRingX13 - 1;
			warpedOuterRingY13 = outerRingY13 + 1;
			warpedOuterRingX14 = outerRingX14 + 1;
			warpedOuterRingY14 = outerRingY14 + 1;
			warpedOuterRingX16 = outerRingX16 - 1;
			warpedOuterRingY16 = outerRingY16 + 1;
			warpedOuterRingX19 = outerRingX19 + 1;
			warpedOuterRingY19 = outerRingY19 + 1;

		} else {

			// Pulling: the same points move toward the touch instead, but here the inner ring
			// corners move 3 px diagonally, not 1.
			warpedInnerRingX2 = innerRingX2;
			warpedInnerRingY2 = innerRingY2 + 3;
			warpedInnerRingX3 = innerRingX3;
			warpedInnerRingY3 = innerRingY3 + 3;
			warpedInnerRingX5 = innerRingX5 + 3;
			warpedInnerRingY5 = innerRingY5;
			warpedInnerRingX6 = innerRingX6 - 3;
			warpedInnerRingY6 = innerRingY6;
			warpedInnerRingX7 = innerRingX7 + 3;
			warpedInnerRingY7 = innerRingY7;
			warpedInnerRingX8 = innerRingX8 - 3;
			warpedInnerRingY8 = innerRingY8;
			warpedInnerRingX10 = innerRingX10;
			warpedInnerRingY10 = innerRingY10 - 3;
			warpedInnerRingX11 = innerRingX11;
			warpedInnerRingY11 = innerRingY11 - 3;
			warpedInnerRingX1 = innerRingX1 + 3;
			warpedInnerRingY1 = innerRingY1 + 3;
			warpedInnerRingX4 = innerRingX4 - 3;
			warpedInnerRingY4 = innerRingY4 + 3;
			warpedInnerRingX9 = innerRingX9 + 3;
			warpedInnerRingY9 = innerRingY9 - 3;
			warpedInnerRingX12 = innerRingX12 - 3;
			warpedInnerRingY12 = innerRingY12 - 3;

			warpedOuterRingX3 = outerRingX3;
			warpedOuterRingY3 = outerRingY3 + 3;
			warpedOuterRingX4 = outerRingX4;
			warpedOuterRingY4 = outerRingY4 + 3;
			warpedOuterRingX9 = outerRingX9 + 3;
			warpedOuterRingY9 = outerRingY9;
			warpedOuterRingX10 = outerRingX10 - 3;
			warpedOuterRingY10 = outerRingY10;
			warpedOuterRingX11 = outerRingX11 + 3;
			warpedOuterRingY11 = outerRingY11;
			warpedOuterRingX12 = outerRingX12 - 3;
			warpedOuterRingY12 = outerRingY12;
			warpedOuterRingX17 = outerRingX17;
			warpedOuterRingY17 = outerRingY17 - 3;
			warpedOuterRingX18 = outerRingX18;
			warpedOuterRingY18 = outerRingY18 - 3;
			warpedOuterRingX2 = outerRingX2 + 1;
			warpedOuterRingY2 = outerRingY2 + 1;
			warpedOuterRingX5 = outerRingX5 - 1;
			warpedOuterRingY5 = outerRingY5 + 1;
			warpedOuterRingX7 = outerRingX7 + 1;
			warpedOuterRingY7 = outerRingY7 + 1;
			warpedOuterRingX8 = outerRingX8 - 1;
			warpedOuterRingY8 = outerRingY8 + 1;
			warpedOuterRingX13 = outerRingX13 + 1;
			warpedOuterRingY13 = outerRingY13 - 1;
			warpedOuterRingX14 = outerRingX14 - 1;
			warpedOuterRingY14 = outerRingY14 - 1;
			warpedOuterRingX16 = outerRingX16 + 1;
			warpedOuterRingY16 = outerRingY16 - 1;
			warpedOuterRingX19 = outerRingX19 - 1;
			warpedOuterRingY19 = outerRingY19 - 1;
		}

		// Each warped position goes into the mesh slot of its unwarped position. Points off the
		// bitmap are skipped, so near an edge only part of the rings moves. A touch in column 0
		// puts inner points 1, 5, 7 and 9 at x = -1, and those vertices are left as they were.
		checkValue(cellCornerX1, cellCornerY1, warpedCellCornerX1,
				warpedCellCornerY1);
		checkValue(cellCornerX2, cellCornerY2, warpedCellCornerX2,
				warpedCellCornerY2);
		checkValue(cellCornerX3, cellCornerY3, warpedCellCornerX3,
				warpedCellCornerY3);
		checkValue(cellCornerX4, cellCornerY4, warpedCellCornerX4,
				warpedCellCornerY4);

		checkValue(innerRingX1, innerRingY1, warpedInnerRingX1,
				warpedInnerRingY1);
		checkValue(innerRingX2, innerRingY2, warpedInnerRingX2,
				warpedInnerRingY2);
		checkValue(innerRingX3, innerRingY3, warpedInnerRingX3,
				warpedInnerRingY3);
		checkValue(innerRingX4, innerRingY4, warpedInnerRingX4,
				warpedInnerRingY4);
		checkValue(innerRingX5, innerRingY5, warpedInnerRingX5,
				warpedInnerRingY5);
		checkValue(innerRingX6, innerRingY6, warpedInnerRingX6,
				warpedInnerRingY6);
		checkValue(innerRingX7, innerRingY7, warpedInnerRingX7,
				warpedInnerRingY7);
		checkValue(innerRingX8, innerRingY8, warpedInnerRingX8,
				warpedInnerRingY8);
		checkValue(innerRingX9, innerRingY9, warpedInnerRingX9,
				warpedInnerRingY9);
		checkValue(innerRingX10, innerRingY10, warpedInnerRingX10,
				warpedInnerRingY10);
		checkValue(innerRingX11, innerRingY11, warpedInnerRingX11,
				warpedInnerRingY11);
		checkValue(innerRingX12, innerRingY12, warpedInnerRingX12,
				warpedInnerRingY12);

		checkValue(outerRingX1, outerRingY1, warpedOuterRingX1,
				warpedOuterRingY1);
		checkValue(outerRingX2, outerRingY2, warpedOuterRingX2,
				warpedOuterRingY2);
		checkValue(outerRingX3, outerRingY3, warpedOuterRingX3,
				warpedOuterRingY3);
		checkValue(outerRingX4, outerRingY4, warpedOuterRingX4,
				warpedOuterRingY4);
		checkValue(outerRingX5, outerRingY5, warpedOuterRingX5,
				warpedOuterRingY5);
		checkValue(outerRingX6, outerRingY6, warpedOuterRingX6,
				warpedOuterRingY6);
		checkValue(outerRingX7, outerRingY7, warpedOuterRingX7,
				warpedOuterRingY7);
		checkValue(outerRingX8, outerRingY8, warpedOuterRingX8,
				warpedOuterRingY8);
		checkValue(outerRingX9, outerRingY9, warpedOuterRingX9,
				warpedOuterRingY9);
		checkValue(outerRingX10, outerRingY10, warpedOuterRingX10,
				warpedOuterRingY10);
		checkValue(outerRingX11, outerRingY11, warpedOuterRingX11,
				warpedOuterRingY11);
		checkValue(outerRingX12, outerRingY12, warpedOuterRingX12,
				warpedOuterRingY12);
		checkValue(outerRingX13, outerRingY13, warpedOuterRingX13,
				warpedOuterRingY13);
		checkValue(outerRingX14, outerRingY14, warpedOuterRingX14,
				warpedOuterRingY14);
		checkValue(outerRingX15, outerRingY15, warpedOuterRingX15,
				warpedOuterRingY15);
		checkValue(outerRingX16, outerRingY16, warpedOuterRingX16,
				warpedOuterRingY16);
		checkValue(outerRingX17, outerRingY17, warpedOuterRingX17,
				warpedOuterRingY17);
		checkValue(outerRingX18, outerRingY18, warpedOuterRingX18,
				warpedOuterRingY18);
		checkValue(outerRingX19, outerRingY19, warpedOuterRingX19,
				warpedOuterRingY19);
		checkValue(outerRingX20, outerRingY20, warpedOuterRingX20,
				warpedOuterRingY20);
	}

	/**
	 * Finds the mesh slot of (ox, oy) by dividing by the cell size, the same mapping warp uses,
	 * and stores (dx, dy) there. With WIDTH 400 and cell size 1, (12, 4) maps to 401 * 2 * 4 + 24
	 * = 3232. Points outside the bitmap change nothing, and an index past the end of mVerts is
	 * caught and ignored.
	 */
	private void checkValue(float ox, float oy, float dx, float dy) {
		try {
			int index1 = (WIDTH + 1)
					* 2
					* (int) (oy / (bitmapHeight / HEIGHT))
					+ (int) (ox / (bitmapWidth / WIDTH)) * 2;// array's index
																// number
			int index2 = index1 + 1;// array's index number.
			if (ox >= 0 && oy >= 0 && ox < bitmapWidth
					&& oy < bitmapHeight) {
				mVerts[index1] = dx;
				mVerts[index2] = dy;
			}

		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Moves xa by dis away from cx when pushOutward is set, toward it otherwise. With cx 10.5 and
	 * dis 3, pushing turns 10 into 7 and 11 into 14; pulling turns them into 13 and 8.
	 */
	private float getPointX(float cx, float xa, int dis) {
		float x;
		if (pushOutward) {
			if (xa < cx) {
				x = xa - dis;
			} else
				x = xa + dis;
		} else {
			if (xa < cx) {
				x = xa + dis;
			} else
				x = xa - dis;
		}
		return x;
	}

	/**
	 * Same rule as getPointX on the y axis.
	 */
	private float getPointY(float cy, float ya, int dis) {
		float y;
		if (pushOutward) {
			if (ya < cy) {
				y = ya - dis;
			} else
				y = ya + dis;
		} else {
			if (ya < cy) {
				y = ya + dis;
			} else
				y = ya - dis;
		}
		return y;
	}

	/**
	 * Takes effect on the next warp; warps already committed stay.
	 */
	public void setZoomBoolean(boolean zoom) {
		pushOutward = zoom;
	}

	/**
	 * Must be called before the first ACTION_UP; whatever this layout draws becomes the next
	 * mBitmap.
	 */
	public void setlayout(RelativeLayout lay_reltv) {
		this.lay_reltv = lay_reltv;
	}

}
