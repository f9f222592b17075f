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
 * Horizontal slider whose gradient runs black, red, yellow, green; g holds the selected color and
 * is always taken from the rendered gradient.
 */
public class ColorSliderView extends View {
	public interface c {
		void a(int color, boolean fromUser);
	}
	
	private class b {
		public Canvas a;
		public Bitmap b;
	}
	
	private Paint d;
	private Paint e_2;
	private c n;
	private int a;
    private int j;
    private int b;
	private int c;
	private int h = 0xffbdbdbd;
	private int i = -1;
	private int g = 0x0;
	private b f_2;
	private Rect l_2;
	private Rect k_2;
	private Point m = null;

	public ColorSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		d(context, attrs);
	}
	
	public ColorSliderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void a(Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(new TypedValue().data,
				new int[] { android.R.attr.textColorSecondary });
		// Theme color is applied only while the field still holds its sentinel value.
		if (i == 0xff6e6e6e) {
			i = typedArray.getColor(0, 0xff6e6e6e);
		}
		if (h == 0xffbdbdbd) {
			h = typedArray.getColor(0, 0xffbdbdbd);
		}
		typedArray.recycle();
	}
	
	// Maps a color of the gradient back to its horizontal position on the slider.
	private Point b(int col) {
		Rect rect = l_2;
		// Inverse of the gradient: for red 255 and green 128, p = 128 + 255 = 383, so on a 765 px
		// track x = left + 383.
		int p = Color.green(col) == 0 ? Color.red(col) : Color.red(col) == 255 ? Color.green(col) + 255 : 765 - Color.red(col);
		Point point = new Point();
		point.x = rect.left + rect.width() * p / 765;
		point.y = rect.top;
		return point;
	}
	
	private void c(Canvas canvas) {
		Rect rect = k_2;
		e_2.setColor(i);
		// Border extends 1 px beyond k_2 and the gradient sits 1 px inside it, leaving a 2 px
		// frame.
		canvas.drawRect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1, e_2);
		if (f_2 == null) {
			f_2 = new b();
			f_2.b = Bitmap.createBitmap(l_2.width(), l_2.height(), Bitmap.Config.ARGB_8888);
			f_2.a = new Canvas(f_2.b);

			int count = (int) (l_2.width() + 0.5f);
			int[] colors = new int[count];
			// The loop divides by count - 1, so at least two columns are needed.
			if (count <= 1)
				return;

			// Gradient running from black through red and yellow to green
			int red, green;
			for (int i = 0; i < count; i++) {
				// Spreads 0..765 over the columns; with 766 columns c equals i.
				int c = i * 765 / (count - 1);
				if (c < 255) {
					red = c;
					green = 0;
				} else if (c < 510) {
					red = 255;
					green = c - 255;
				} else {
					// Third segment: red falls from 255 at c = 510 to 0 at c = 765.
					red = 255 - (c - 255 - 255);
					green = 255;
				}
				colors[i] = Color.argb(255, red, green, 0);
			}

			Paint p = new Paint();
			p.setStrokeWidth(0.0f);
			for (int i = 0; i < count; i++) {
				p.setColor(colors[i]);
				f_2.a.drawLine(i, 0, i, f_2.b.getHeight(), p);
			}
		}
		
		canvas.drawBitmap(f_2.b, null, l_2, null);
		Point point = b(g);
		RectF rectF = new RectF();
		rectF.top = rect.top - b;
		rectF.bottom = rect.bottom + b;
		// Thumb is c wide, centered on the color's x, and overhangs the track by b above and
		// below.
		rectF.left = point.x - (c / 2);
		rectF.right = point.x + (c / 2);
		canvas.drawRoundRect(rectF, 2, 2, d);
	}
	
	private void d(Context context, AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
		h = typedArray.getColor(R.styleable.ColorPickerView_cpv_sliderColor, 0xffbdbdbd);
		i = typedArray.getColor(R.styleable.ColorPickerView_cpv_borderColor, 0xff6e6e6e);
		typedArray.recycle();
		a(context);
		a = DrawingUtils.dpToPx(getContext(), 60.0f);
		c = DrawingUtils.dpToPx(getContext(), 8.0f);
		b = DrawingUtils.dpToPx(getContext(), 4.0f);
		j = getResources().getDimensionPixelSize(R.dimen.cpv_required_padding);
		e();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void e() {
		d = new Paint();
		e_2 = new Paint();
		d.setColor(h);
		d.setStyle(Paint.Style.STROKE);
		d.setStrokeWidth(DrawingUtils.dpToPx(getContext(), 2.0f));
		d.setAntiAlias(true);
	}
	
	private boolean f(MotionEvent event) {
		// Only a touch that started inside the gradient updates the color; later moves outside are
		// clamped by g().
		if (m == null) return false;
		int x = m.x;
		int y = m.y;
		boolean flag = false;
		if (l_2.contains(x, y)) {
			g = g((int) event.getX());
			Log.d("ColorSliderView", "Update Color: " + Integer.toHexString(g));
			flag = true;
		}
		return flag;
	}
	
	@Override
	public int getPaddingBottom() {
		return Math.max(super.getPaddingBottom(), j);
	}
	
	@Override
	public int getPaddingLeft() {
		return Math.max(super.getPaddingLeft(), j);
	}
	
	@Override
	public int getPaddingRight() {
		return Math.max(super.getPaddingRight(), j);
	}
	
	@Override
	public int getPaddingTop() {
		return Math.max(super.getPaddingTop(), j);
	}

	public void h(int col) {
		i(col, false);
	}
	
	public void i(int col, boolean notify) {
		g = col;
		if (notify && n != null) {
			n.a(g, true);
		}
		invalidate();
	}
	
	public void j(c change) {
		n = change;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (k_2.width() > 0 && k_2.height() > 0) {
			c(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
		// Height becomes a when it fits, unless height is exact.
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
			if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
				if (a <= heightSize || heightMode == MeasureSpec.UNSPECIFIED) {
					heightSize = a;
				}
			}
		} else {
			if (a <= heightSize) {
				heightSize = a;
			}
		}
		setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(),
				heightSize + getPaddingTop() + getPaddingBottom());
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle extras = (Bundle) state;
			g = extras.getInt("color");
			state = extras.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("color", g);
		return bundle;
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		k_2 = new Rect();
		k_2.left = getPaddingLeft();
		k_2.right = width - getPaddingRight();
		k_2.top = getPaddingTop();
		k_2.bottom = height - getPaddingBottom();
		// Drops the cached bitmap so it is rebuilt at the new size.
		f_2 = null;
		k();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean notify = false, upAction = false;
		boolean r = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m = new Point((int) event.getX(), (int) event.getY());
			if (f(event)) notify = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (f(event))  notify = true;
			break;
		case MotionEvent.ACTION_UP:
			m = null;
			// m is already null, so this never changes the color, but listeners are still told
			// with fromUser true.
			f(event);
			upAction = notify = true;
			break;
		}
		if (notify) {
			if (n != null) {
				n.a(g, upAction);
			}
			invalidate();
			r = true;
		}
		if (!r) r = super.onTouchEvent(event);
		return r;
	}
	
	/**
	 * Clamps x into the bitmap, 0 to width - 1, and samples row 0; returns 0 before the bitmap
	 * exists.
	 */
	private int g(int x) {
		int dx;
		Rect rect = l_2;
		if (x < rect.left) {
			dx = 0;
		} else if (x >= rect.right) {
			dx = rect.width() - 1;
		} else {
			dx = x - rect.left;
		}
		if (f_2 != null) {
		    return f_2.b.getPixel(dx, 0);
		} else {
		    return 0;
		}
	}

	private void k() {
		int l = k_2.left + 1;
		int t = k_2.top + 1;
		int b = k_2.bottom - 1;
		int r = k_2.right - 1;
		l_2 = new Rect(l, t, r, b);
	}
}
