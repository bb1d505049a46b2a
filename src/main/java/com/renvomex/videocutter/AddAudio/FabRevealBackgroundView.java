/*
 * Paints a background that grows as a filled circle from a point until it covers the view, then
 * draws as a full rectangle. State goes from 0 to 1 in startReveal and to 2 when the radius
 * animation ends. Each change is reported to an optional listener, along with any touch.
 */
package com.renvomex.videocutter.AddAudio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class FabRevealBackgroundView extends View implements View.OnTouchListener {
    private static final Interpolator revealInterpolator = new AccelerateInterpolator();
    private int centerX, centerY, currentRadius;
    private Paint fillPaint;
    ObjectAnimator revealAnimator;
    private OnStateChangeListener stateChangeListener;
    /**
     * onDraw fills the whole rectangle only in state 2. Before that it draws the circle, which has
     * radius 0 until a reveal starts.
     */
    private int state = 0;

    public interface OnStateChangeListener {

        void onBackgroundTouched();

        void onStateChanged(int i);
    }

    public FabRevealBackgroundView(Context context) {
        super(context);
        init();
    }

    public FabRevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FabRevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FabRevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
        setOnTouchListener(this);
    }

    /**
     * Repeated calls with the same state notify nobody.
     */
    private void updateState(int newState) {
        if (this.state != newState) {
            this.state = newState;
            if (this.stateChangeListener != null) {
                this.stateChangeListener.onStateChanged(newState);
            }
        }
    }

    /**
     * coords holds the centre as x then y. The radius grows to width plus height, which is never
     * less than the diagonal, so the circle covers the view from any centre inside it: a 1080 by
     * 1920 view grows to 3000 against a diagonal near 2203. ObjectAnimator reaches
     * setCurrentRadius through the name currentRadius.
     */
    public void startReveal(int[] coords) {
        updateState(1);
        this.centerX = coords[0];
        this.centerY = coords[1];
        this.revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight()).setDuration(600);
        this.revealAnimator.setInterpolator(revealInterpolator);
        this.revealAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                FabRevealBackgroundView.this.updateState(2);
            }
        });
        this.revealAnimator.start();
    }

    protected void onDraw(Canvas canvas) {
        if (this.state == 2) {
            canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.fillPaint);
        } else {
            canvas.drawCircle(this.centerX, this.centerY, this.currentRadius, this.fillPaint);
        }
    }

    /**
     * Returning false leaves the touch unconsumed; a listener must be set before touches arrive.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.stateChangeListener.onBackgroundTouched();
        return false;
    }

    /**
     * invalidate makes onDraw show each animated radius.
     */
    public void setCurrentRadius(int radius) {
        this.currentRadius = radius;
        invalidate();
    }

    /**
     * Takes effect on the next draw.
     */
    public void setFillPaintColor(int color) {
        this.fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }
}
