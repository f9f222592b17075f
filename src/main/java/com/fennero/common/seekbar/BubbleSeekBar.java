/*
 * A custom View that draws a track, a thumb and, optionally, the rounded value, keeping progress
 * as a float clamped to 0 to max. A touch maps its x position along the track to a progress value,
 * and each change and the final value go to a single listener. Layout depends only on padding and
 * the thumb radius: the track is inset by one radius at each end so the thumb always fits inside
 * the view.
 */
package com.fennero.common.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar from 0 to max (100 until configured). Listeners hear every move of a touch
 * with fromUser true and, once the touch ends, onProgressFinally.
 */
public class BubbleSeekBar extends View {
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    int max = 100;
    boolean showProgressText = true;
    private float progress;
    private OnProgressChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels. The constructor derives the track stroke and the text size from it.
     */
    private final float thumbRadius;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(thumbRadius / 3);
        thumbPaint.setColor(0xFFE65100);
        textPaint.setColor(0xFF212121);
        textPaint.setTextSize(thumbRadius * 1.2f);
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    void config(BubbleConfigBuilder builder) {
        max = builder.max;
        showProgressText = builder.showProgressText;
        // Re-applies the current progress so that a smaller max clamps it; for example, progress
        // 80 becomes 50 when max drops to 50.
        setProgress(progress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Does not call the listener, so only touches reach it.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        // Math.round rounds halves up, so 49.5 reads as 50.
        return Math.round(progress);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Floored at 1, so a view with width 0, or one narrower than its padding and thumb, never
        // divides by zero in touch handling or drawing.
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it starts; the parent is
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Example: with padding 0, width 220 px and radius 10 px, the track runs from 10
                // to 210, so its width is 200. A touch at x = 110 gives (110 - 10) / 200 * 100 =
                // 50, and touches past either end clamp to 0 or max.
                setProgress((event.getX() - trackLeft()) / trackWidth() * max);
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    // Reports the value set by the last down or move; the up event's own x is
                    // never applied.
                    listener.onProgressFinally(this, getProgress(), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The inverse of the touch mapping, so the thumb is drawn under the finger.
        float x = trackLeft() + trackWidth() * progress / max;
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, trackPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        if (showProgressText) {
            // The value is drawn up and to the right of the thumb, offset by one radius on each
            // axis.
            canvas.drawText(String.valueOf(getProgress()), x + thumbRadius, y - thumbRadius, textPaint);
        }
    }
}
