/*
 * Draws a horizontal slider whose gradient is rendered once per size into a cached bitmap, and
 * lets the user pick a color by touching it. onSizeChanged sets drawingRect (the view minus
 * padding) and sliderRect (1 px inside it), and drops the cache. onDraw rebuilds the cache lazily,
 * then draws the border, the gradient and a tracker placed by colorToPoint. Touches that start
 * inside sliderRect read a pixel of the cached bitmap through pointToColor and report it to the
 * listener. The color is kept across state saves in a Bundle.
 */
package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider whose gradient runs black, red, yellow, green; color holds the selected color
 * and is always taken from the rendered gradient.
 */
public class ColorSliderView extends View {
	/**
	 * Touch drags report fromUser false and ACTION_UP reports true; setColor(col, true) also
	 * passes true.
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int color, boolean fromUser);
	}
	
	/**
	 * Pairs the gradient bitmap with a canvas that draws into it; null means the gradient must be
	 * rebuilt on the next draw.
	 */
	private class BitmapCache {
		public Canvas canvas;
		public Bitmap bitmap;
	}
	
	private Paint trackerPaint;
	private Paint borderPaint;
	private OnColorChangedListener onColorChangedListener;
	private int sliderHeightPx;
    private int requiredPadding;
    private int sliderTrackerOffsetPx;
	private int sliderTrackerSizePx;
	private int sliderTrackerColor = 0xffbdbdbd;
	private int borderColor = -1;
	/**
	 * Set from a gradient pixel by touch, but setColor stores any value unchanged; colorToPoint
	 * ignores the blue channel.
	 */
	private int color = 0x0;
	private BitmapCache gradientCache;
	private Rect sliderRect;
	private Rect drawingRect;
	/**
	 * Where the current touch began, or null between touches.
	 */
	private Point startTouchPoint = null;

	public ColorSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public ColorSliderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Only a color still equal to its built-in default is replaced by the theme's
	 * textColorSecondary, so colors given in XML are kept.
	 */
	private void applyThemeColors(Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(new TypedValue().data,
				new int[] { android.R.attr.textColorSecondary });
		if (borderColor == 0xff6e6e6e) {
			borderColor = typedArray.getColor(0, 0xff6e6e6e);
		}
		if (sliderTrackerColor == 0xffbdbdbd) {
			sliderTrackerColor = typedArray.getColor(0, 0xffbdbdbd);
		}
		typedArray.recycle();
	}
	
	// Maps a color of the gradient back to its horizontal position on the slider.
	private Point colorToPoint(int col) {
		Rect rect = sliderRect;
		// Turns the color into a position from 0 to 765 along the gradient: black gives 0, red
		// (255,0,0) gives 255, yellow (255,255,0) gives 255+255 = 510 and green (0,255,0) gives
		// 765 - 0 = 765.
		int p = Color.green(col) == 0 ? Color.red(col) : Color.red(col) == 255 ? Color.green(col) + 255 : 765 - Color.red(col);
		Point point = new Point();
		// Scales the position to the track, so yellow lands two thirds of the way across.
		point.x = rect.left + rect.width() * p / 765;
		point.y = rect.top;
		return point;
	}
	
	private void drawSlider(Canvas canvas) {
		Rect rect = drawingRect;
		borderPaint.setColor(borderColor);
		// Border extends 1 px beyond drawingRect and the gradient sits 1 px inside it, leaving a
		// 2 px frame.
		canvas.drawRect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1, borderPaint);
		if (gradientCache == null) {
			gradientCache = new BitmapCache();
			gradientCache.bitmap = Bitmap.createBitmap(sliderRect.width(), sliderRect.height(), Bitmap.Config.ARGB_8888);
			gradientCache.canvas = new Canvas(gradientCache.bitmap);

			// With a width of 1 px or less, the method returns after the cache is created, so that
			// cache holds no gradient and no tracker is drawn.
			int count = (int) (sliderRect.width() + 0.5f);
			int[] colors = new int[count];
			if (count <= 1)
				return;

			// Gradient running from black through red and yellow to green
			int red, green;
			for (int i = 0; i < count; i++) {
				// Spreads 0..765 over the columns: the first column gets 0 and the last gets 765.
				// With count 766, c simply equals i.
				int c = i * 765 / (count - 1);
				if (c < 255) {
					red = c;
					green = 0;
				} else if (c < 510) {
					red = 255;
					green = c - 255;
				} else {
					// Equals 765 - c, so red falls from 255 to 0 while green stays at 255.
					red = 255 - (c - 255 - 255);
					green = 255;
				}
				colors[i] = Color.argb(255, red, green, 0);
			}

			Paint p = new Paint();
			p.setStrokeWidth(0.0f);
			for (int i = 0; i < count; i++) {
				p.setColor(colors[i]);
				// One vertical line per column gives every pixel in a column the same color, which
				// is why pointToColor can read row 0.
				gradientCache.canvas.drawLine(i, 0, i, gradientCache.bitmap.getHeight(), p);
			}
		}
		
		// The bitmap has the same size as sliderRect, so it is drawn without scaling.
		canvas.drawBitmap(gradientCache.bitmap, null, sliderRect, null);
		Point point = colorToPoint(color);
		RectF rectF = new RectF();
		rectF.top = rect.top - sliderTrackerOffsetPx;
		rectF.bottom = rect.bottom + sliderTrackerOffsetPx;
		// Thumb is sliderTrackerSizePx wide, centered on the color's x, and overhangs the track by
		// sliderTrackerOffsetPx above and below.
		rectF.left = point.x - (sliderTrackerSizePx / 2);
		rectF.right = point.x + (sliderTrackerSizePx / 2);
		canvas.drawRoundRect(rectF, 2, 2, trackerPaint);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
		sliderTrackerColor = typedArray.getColor(R.styleable.ColorPickerView_cpv_sliderColor, 0xffbdbdbd);
		borderColor = typedArray.getColor(R.styleable.ColorPickerView_cpv_borderColor, 0xff6e6e6e);
		typedArray.recycle();
		// Must follow reading the XML attributes, because it compares the colors against their
		// defaults.
		applyThemeColors(context);
		sliderHeightPx = DrawingUtils.dpToPx(getContext(), 60.0f);
		sliderTrackerSizePx = DrawingUtils.dpToPx(getContext(), 8.0f);
		sliderTrackerOffsetPx = DrawingUtils.dpToPx(getContext(), 4.0f);
		requiredPadding = getResources().getDimensionPixelSize(R.dimen.cpv_required_padding);
		// Runs after the colors are final, because the tracker paint copies sliderTrackerColor
		// once; the border paint is recolored on each draw.
		initPaintTools();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void initPaintTools() {
		trackerPaint = new Paint();
		borderPaint = new Paint();
		trackerPaint.setColor(sliderTrackerColor);
		trackerPaint.setStyle(Paint.Style.STROKE);
		trackerPaint.setStrokeWidth(DrawingUtils.dpToPx(getContext(), 2.0f));
		trackerPaint.setAntiAlias(true);
	}
	
	private boolean moveTrackersIfNeeded(MotionEvent event) {
		// Only a touch that started inside the gradient updates the color; later moves outside are
		// clamped by pointToColor().
		if (startTouchPoint == null) return false;
		int x = startTouchPoint.x;
		int y = startTouchPoint.y;
		boolean flag = false;
		if (sliderRect.contains(x, y)) {
			color = pointToColor((int) event.getX());
			Log.d("ColorSliderView", "Update Color: " + Integer.toHexString(color));
			flag = true;
		}
		return flag;
	}
	
	@Override
	public int getPaddingBottom() {
		// Each side gets at least requiredPadding; onMeasure and onSizeChanged both go through
		// these getters.
		return Math.max(super.getPaddingBottom(), requiredPadding);
	}
	
	@Override
	public int getPaddingLeft() {
		return Math.max(super.getPaddingLeft(), requiredPadding);
	}
	
	@Override
	public int getPaddingRight() {
		return Math.max(super.getPaddingRight(), requiredPadding);
	}
	
	@Override
	public int getPaddingTop() {
		return Math.max(super.getPaddingTop(), requiredPadding);
	}

	public void setColor(int col) {
		setColor(col, false);
	}
	
	/**
	 * The color is stored and redrawn even when the listener is not told.
	 */
	public void setColor(int col, boolean notify) {
		color = col;
		if (notify && onColorChangedListener != null) {
			onColorChangedListener.onColorChanged(color, true);
		}
		invalidate();
	}
	
	public void setOnColorChangedListener(OnColorChangedListener change) {
		onColorChangedListener = change;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// drawingRect is only created in onSizeChanged; an empty area skips drawing entirely.
		if (drawingRect.width() > 0 && drawingRect.height() > 0) {
			drawSlider(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
		// Height becomes sliderHeightPx when it fits, unless height is exact.
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
			if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
				// For example, with 400 px of height left after padding and a sliderHeightPx of
				// 150, the height becomes 150; if only 100 px are left, the height stays 100.
				if (sliderHeightPx <= heightSize || heightMode == MeasureSpec.UNSPECIFIED) {
					heightSize = sliderHeightPx;
				}
			}
		} else {
			if (sliderHeightPx <= heightSize) {
				heightSize = sliderHeightPx;
			}
		}
		setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(),
				heightSize + getPaddingTop() + getPaddingBottom());
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle extras = (Bundle) state;
			color = extras.getInt("color");
			// The superclass must get back the Parcelable it saved, not the wrapping Bundle.
			state = extras.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("color", color);
		return bundle;
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		drawingRect = new Rect();
		drawingRect.left = getPaddingLeft();
		drawingRect.right = width - getPaddingRight();
		drawingRect.top = getPaddingTop();
		drawingRect.bottom = height - getPaddingBottom();
		// Dropping the cache forces the gradient to be rebuilt at the new width.
		gradientCache = null;
		// Must run after drawingRect is set, since sliderRect is derived from it.
		setUpSliderRect();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean notify = false, upAction = false;
		boolean r = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouchPoint = new Point((int) event.getX(), (int) event.getY());
			if (moveTrackersIfNeeded(event)) notify = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (moveTrackersIfNeeded(event))  notify = true;
			break;
		case MotionEvent.ACTION_UP:
			startTouchPoint = null;
			// startTouchPoint is already null, so this never changes the color, but listeners are
			// still told with fromUser true.
			moveTrackersIfNeeded(event);
			upAction = notify = true;
			break;
		}
		if (notify) {
			if (onColorChangedListener != null) {
				// During a drag upAction is false, so only the release reports fromUser true.
				onColorChangedListener.onColorChanged(color, upAction);
			}
			invalidate();
			r = true;
		}
		// Events that change nothing, such as a touch that starts outside the gradient, go to the
		// default View handling.
		if (!r) r = super.onTouchEvent(event);
		return r;
	}
	
	private int pointToColor(int x) {
		int dx;
		Rect rect = sliderRect;
		// Clamps x to a bitmap column: with sliderRect from 10 to 110, x = 5 reads column 0 and x
		// = 200 reads column 99.
		if (x < rect.left) {
			dx = 0;
		} else if (x >= rect.right) {
			dx = rect.width() - 1;
		} else {
			dx = x - rect.left;
		}
		if (gradientCache != null) {
		    // Before the first draw there is no cache, and 0 is returned.
		    return gradientCache.bitmap.getPixel(dx, 0);
		} else {
		    return 0;
		}
	}

	private void setUpSliderRect() {
		// The 1 px inset on every side keeps the gradient inside the border that drawSlider draws
		// around drawingRect.
		int l = drawingRect.left + 1;
		int t = drawingRect.top + 1;
		int b = drawingRect.bottom - 1;
		int r = drawingRect.right - 1;
		sliderRect = new Rect(l, t, r, b);
	}
}
