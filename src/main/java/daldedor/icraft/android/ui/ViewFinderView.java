/*
 * Draws the camera viewfinder overlay: a background colour over the whole view, with one rectangle
 * erased to transparent. A scan frame bitmap is drawn into the decode area, blue while reading and
 * white otherwise. setViewFinderSize derives both rectangles from the preview size through Funcs,
 * using the decoder dimensions for the frame and the draw dimensions for the erased window. Each
 * onDraw schedules another redraw of the frame area, so the view keeps repainting while it has a
 * frame rectangle.
 */
package daldedor.icraft.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import daldedor.icraft.android.R;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Vars;

public class ViewFinderView extends View
{

	private Context mContext;

	private boolean isReading = false;

	private Bitmap mAreaBitmap_blue = null;
	private Bitmap mAreaBitmap_white = null;

	/**
	 * mAreaRect holds the frame bitmap; mMaskRect is the window erased from the background, and
	 * when it is null the frame rectangle is erased instead.
	 */
	private Rect mAreaRect = null;
	private Rect mMaskRect = null;

	private int mWidth;
	private int mHeight;

	private Paint maskPaint;

	public ViewFinderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initDrawable();
	}

	public ViewFinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initDrawable();
	}

	public ViewFinderView(Context context)
	{
		super(context);
		mContext = context;
		initDrawable();
	}

	private void initDrawable()
	{
		maskPaint = new Paint();
		// CLEAR sets the pixels under a shape to transparent instead of painting them, which is
		// how the window is cut out of the background colour.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		BitmapDrawable drawableBtm_blue = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_scan_blue);
		mAreaBitmap_blue = drawableBtm_blue.getBitmap();

		BitmapDrawable drawableBtm_white = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_scan);
		mAreaBitmap_white = drawableBtm_white.getBitmap();
		invalidate();
	}

	/**
	 * @Method Name : setViewFinderSize
	 * @Method description : 카메라 프리뷰 사이즈에 대한 뷰파인더 좌표를 설정한다.
	 */
	public void setViewFinderSize(int width, int height)
	{
		DLog.e("HCI", "setViewFinderSize : " + width + "X" + height);

		mWidth = width;
		mHeight = height;

		// Both rectangles are recomputed on every call, so a new preview size moves the frame and
		// the window together.
		mAreaRect = Funcs.setViewFinderAndCameraDimensions(mContext, mWidth, mHeight, Vars.VIEWFINDER_DECODER_WIDTH, Vars.VIEWFINDER_DECODER_HEIGHT);
		mMaskRect = Funcs.setViewFinderAndCameraDimensions(mContext, mWidth, mHeight, Vars.VIEWFINDER_DRAW_WIDTH, Vars.VIEWFINDER_DRAW_HEIGHT);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawColor(Color.parseColor(mContext.getString(R.color.viewfinder_bg)));

		if (mAreaBitmap_white == null)
		{
			BitmapDrawable drawableBtm = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_scan);
			mAreaBitmap_white = drawableBtm.getBitmap();
		}

		if (mAreaBitmap_blue == null)
		{
			BitmapDrawable drawableBtm = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_scan_blue);
			mAreaBitmap_blue = drawableBtm.getBitmap();
		}

		// Until setViewFinderSize runs, mWidth and mHeight are still 0; if Funcs returns null
		// here, the view draws only the background and stops.
		if (mAreaRect == null)
		{

			mAreaRect = Funcs.setViewFinderAndCameraDimensions(mContext, mWidth, mHeight, Vars.VIEWFINDER_DECODER_WIDTH, Vars.VIEWFINDER_DECODER_HEIGHT);

			if (mAreaRect == null)
				return;
		}

		if (mAreaRect != null)
		{

			if (mMaskRect != null)
			{
				canvas.drawRect(new Rect(mMaskRect.left, mMaskRect.top, mMaskRect.right, mMaskRect.bottom), maskPaint);
			}
			else
			{
				// clear the viewfinder area
				canvas.drawRect(new Rect(mAreaRect.left, mAreaRect.top, mAreaRect.right, mAreaRect.bottom), maskPaint);
			}

			// No source rectangle is given, so the whole bitmap is scaled to fill mAreaRect.
			if (isReading == true)
				canvas.drawBitmap(mAreaBitmap_blue, null, mAreaRect, null);
			else
				canvas.drawBitmap(mAreaBitmap_white, null, mAreaRect, null);

			// Schedules a redraw of the frame every 100 ms so a change from setReadingState appears
			// without an explicit refresh.
			postInvalidateDelayed(100L, mAreaRect.left, mAreaRect.top, mAreaRect.right, mAreaRect.bottom);

		}
	}

	/**
	 * Redraws at once instead of waiting for the next scheduled redraw.
	 */
	public void refreshView()
	{
		invalidate();
	}

	public void setReadingState(boolean isReading)
	{
		this.isReading = isReading;
	}

}
