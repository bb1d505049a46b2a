/*
 * Draws a grey track, the selected slice between two thumbs, and a playback mark, and lets a drag
 * move whichever thumb was nearer at touch-down. Values map linearly from 0..maxValue onto the
 * width minus one thumb radius at each end. Changes to either bound, by setter or by drag, go
 * through updateSlices, which reports both bounds to the listener and redraws; setCurrentPosition
 * only redraws.
 */
package com.renvomex.videocutter.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the whole length of a video with two thumbs that mark the slice to cut, and a mark at
 * the playback position. Values are in ms.
 */
public class VideoSliceSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels; also the inset at each end of the track and, halved, the line width.
     */
    private final float thumbRadius;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    /**
     * Smallest gap a drag keeps between the thumbs; the setters do not enforce it.
     */
    private int progressMinDiff;
    private int currentPosition;
    private int selectedThumb;
    /**
     * While true, touches are consumed and ignored, so the slice cannot be dragged.
     */
    private boolean sliceBlocked;
    private SliceChangeListener listener;

    public interface SliceChangeListener {
        void onSliceChanged(int leftMillis, int rightMillis);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SliceChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /**
     * No clamping against the right bound or the range, and the listener hears of it at once.
     */
    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        updateSlices();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        updateSlices();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /** 1 for the left thumb, 2 for the right one, 0 before any touch. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    /** Redraws the bar and tells the listener the slice. */
    public void updateSlices() {
        if (listener != null) {
            listener.onSliceChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    private float toX(int value) {
        float width = getWidth() - 2 * thumbRadius;
        // With maxValue 0 every value maps to the left inset. E.g. width 220 px, radius 10: 1500
        // of 3000 gives 10 + 200 * 0.5 = 110.
        return thumbRadius + (maxValue == 0 ? 0 : width * value / maxValue);
    }

    private int toValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // The inverse of toX, rounded and clamped to 0..maxValue; a view not yet laid out (width
        // at most 0) yields 0.
        int value = width <= 0 ? 0 : Math.round((x - thumbRadius) * maxValue / width);
        return Math.max(0, Math.min(maxValue, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return true;
        }
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // the nearer thumb is the one on x's side of the midpoint between them
            selectedThumb = x < (toX(leftProgress) + toX(rightProgress)) / 2 ? 1 : 2;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = toValue(x);
            if (selectedThumb == 1) {
                // Left stays at least 0 and at least progressMinDiff below the right bound.
                leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
            } else {
                // Right stays at most maxValue and at least progressMinDiff above the left bound.
                rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
            }
            updateSlices();
        }
        // Returns true for every action, including UP, so the view keeps getting the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // Drawing order matters: the grey full track first, then the blue slice and thumbs over
        // it, then the orange playback mark across the thumb height.
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        paint.setColor(Color.rgb(0xEF, 0x6C, 0x00));
        canvas.drawLine(toX(currentPosition), y - thumbRadius, toX(currentPosition), y + thumbRadius, paint);
    }
}
