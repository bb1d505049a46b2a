/*
 * Draws a corner label: a coloured triangle or diagonal band in one corner of a square view, with
 * its text rotated 45 degrees along it. Attributes are read once in the constructor, and the
 * setters change the same fields and redraw. Measuring makes the view square, sized from the text
 * width unless the parent gives an exact width. Drawing picks the shape from fillTriangle and the
 * corner from gravity, then places the text with one of two helpers that rotate the canvas about
 * the centre.
 */
package com.renvomex.videocutter.Splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videocutter.R;

public class LabelView extends View {
    private int bgColor;
    private String text;
    private int textColor;
    private float textSize;
    private boolean textBold;
    private boolean textAllCaps;
    private float padding;
    /**
     * Holds Android Gravity values: 51 is TOP|LEFT, 53 TOP|RIGHT, 83 BOTTOM|LEFT and 85
     * BOTTOM|RIGHT; any other value draws nothing.
     */
    private int gravity;
    /**
     * minSize, padding and textSize hold pixels, while their setters take dp or sp and convert.
     */
    private float minSize;
    private boolean fillTriangle;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path trianglePath = new Path();

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // Centre alignment makes the x passed to drawText the middle of the text, which both draw
        // helpers rely on.
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Returns the side of the square. Unless the mode is EXACTLY, it takes the text width plus
     * horizontal padding times the square root of 2. For example, 30 px of text with no padding
     * gives 42. minSize is applied last, so it wins even over an AT_MOST cap below it.
     */
    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // not MeasureSpec.EXACTLY: size from the rotated text width
        if (specMode != MeasureSpec.EXACTLY) {
            int textWidth = getPaddingLeft() + getPaddingRight();
            // Paint size is set here too because measuring can run before onDraw first sets it.
            this.textPaint.setColor(this.textColor);
            this.textPaint.setTextSize(this.textSize);
            textWidth += (int) this.textPaint.measureText(String.valueOf(this.text));
            int result = (int) (textWidth * Math.sqrt(2.0d));
            // Under AT_MOST the side is capped at the parent's limit.
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
            specSize = Math.max((int) this.minSize, result);
        }
        return specSize;
    }

    /**
     * Rotates the canvas about the view's centre and places the baseline so the text is vertically
     * centred there. It then shifts the text towards the label's corner (goTop picks the sign for
     * top or bottom corners) by half the band's thickness, textHeight plus twice padding. This
     * puts the text on the middle line of the band onDraw paints; textHeight 30 and padding 10
     * give a 25 px shift. save and restore keep the rotation from reaching later drawing.
     */
    private void drawTextWithOffset(int size, float rotateAngle, Canvas canvas, float textHeight, boolean goTop) {
        canvas.save();
        canvas.rotate(rotateAngle, size / 2.0f, size / 2.0f);
        float textPadOffset = goTop ? -((textHeight + (2.0f * this.padding)) / 2.0f) : (textHeight + (2.0f * this.padding)) / 2.0f;
        canvas.drawText(this.textAllCaps ? this.text.toUpperCase() : this.text,
                getPaddingLeft() + (size - getPaddingLeft() - getPaddingRight()) / 2,
                size / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f + textPadOffset,
                this.textPaint);
        canvas.restore();
    }

    /**
     * Places the text in the same way for a filled triangle, but the shift is a quarter of the
     * side in integer division: a 120 px side moves the text 30 px towards the corner.
     */
    private void drawCornerText(int size, float rotateAngle, Canvas canvas, boolean goTop) {
        canvas.save();
        canvas.rotate(rotateAngle, size / 2.0f, size / 2.0f);
        float textPadOffset = goTop ? -size / 4 : size / 4;
        canvas.drawText(this.textAllCaps ? this.text.toUpperCase() : this.text,
                getPaddingLeft() + (size - getPaddingLeft() - getPaddingRight()) / 2,
                size / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f + textPadOffset,
                this.textPaint);
        canvas.restore();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // fillTriangle is read before minSize because the default size depends on it: 30 dp for a
        // triangle, 40 dp for a band.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        // A label without a text attribute gets an empty text, which measures and draws as nothing.
        String text = a.getString(R.styleable.LabelView_labelText);
        this.text = text == null ? "" : text;
        // Other defaults are white text of 11 sp, bold and all caps, a band rather than a
        // triangle, padding 3.5 dp and gravity 51.
        this.textColor = a.getColor(R.styleable.LabelView_labelTextColor, Color.parseColor("#ffffff"));
        this.textSize = a.getDimension(R.styleable.LabelView_labelTextSize, spToPx(11.0f));
        this.textBold = a.getBoolean(R.styleable.LabelView_labelTextBold, true);
        this.textAllCaps = a.getBoolean(R.styleable.LabelView_labelTextAllCaps, true);
        this.fillTriangle = a.getBoolean(R.styleable.LabelView_labelFillTriangle, false);
        this.bgColor = a.getColor(R.styleable.LabelView_labelBackgroundColor, Color.parseColor("#FF4081"));
        this.minSize = a.getDimension(R.styleable.LabelView_labelMinSize, this.fillTriangle ? dpToPx(30.0f) : dpToPx(40.0f));
        this.padding = a.getDimension(R.styleable.LabelView_labelPadding, dpToPx(3.5f));
        this.gravity = a.getInt(R.styleable.LabelView_labelGravity, 51);
        a.recycle();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3.5 dp at density 3 gives 10.5
     * plus 0.5, so 11.
     */
    protected int dpToPx(float dp) {
        return (int) ((getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * Same rounding, but with scaledDensity, so the user's font scale is included.
     */
    protected int spToPx(float sp) {
        return (int) ((getResources().getDisplayMetrics().scaledDensity * sp) + 0.5f);
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getGravity() {
        return this.gravity;
    }

    /**
     * These getters return pixels, not the dp or sp the matching setters take.
     */
    public float getMinSize() {
        return this.minSize;
    }

    public float getPadding() {
        return this.padding;
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Uses the height as the side and relies on onMeasure keeping the view square. ascent is
     * negative, so textHeight is the full line height. Each case builds its shape into
     * trianglePath, fills it, draws the text and returns, so the band code runs only when
     * fillTriangle is false.
     */
    protected void onDraw(Canvas canvas) {
        int size = getHeight();
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setFakeBoldText(this.textBold);
        this.bgPaint.setColor(this.bgColor);
        float textHeight = this.textPaint.descent() - this.textPaint.ascent();
        double realSide;
        if (this.fillTriangle) {
            switch (this.gravity) {
                case 51: // 0,0 top left
                    // A right triangle with its right angle in the corner and both legs a full
                    // side, so its long edge passes through the centre.
                    this.trianglePath.reset();
                    this.trianglePath.moveTo(0.0f, 0.0f);
                    this.trianglePath.lineTo(0.0f, size);
                    this.trianglePath.lineTo(size, 0.0f);
                    this.trianglePath.close();
                    canvas.drawPath(this.trianglePath, this.bgPaint);
                    drawCornerText(size, -45.0f, canvas, true);
                    return;
                case 53: // top right
                    this.trianglePath.reset();
                    this.trianglePath.moveTo(size, 0.0f);
                    this.trianglePath.lineTo(0.0f, 0.0f);
                    this.trianglePath.lineTo(size, size);
                    this.trianglePath.close();
                    canvas.drawPath(this.trianglePath, this.bgPaint);
                    drawCornerText(size, 45.0f, canvas, true);
                    return;
                case 83: // bottom left
                    this.trianglePath.reset();
                    this.trianglePath.moveTo(0.0f, size);
                    this.trianglePath.lineTo(0.0f, 0.0f);
                    this.trianglePath.lineTo(size, size);
                    this.trianglePath.close();
                    canvas.drawPath(this.trianglePath, this.bgPaint);
                    drawCornerText(size, 45.0f, canvas, false);
                    return;
                case 85: // bottom right
                    this.trianglePath.reset();
                    this.trianglePath.moveTo(size, size);
                    this.trianglePath.lineTo(0.0f, size);
                    this.trianglePath.lineTo(size, 0.0f);
                    this.trianglePath.close();
                    canvas.drawPath(this.trianglePath, this.bgPaint);
                    drawCornerText(size, -45.0f, canvas, false);
                    return;
                default:
                    return;
            }
        }
        // Multiplies the band's thickness across itself, two paddings plus the text height, by the
        // square root of 2 to get its span along each edge: padding 10 and textHeight 30 give
        // about 70.7 px.
        realSide = (this.padding + this.padding + textHeight) * Math.sqrt(2.0d);
        switch (this.gravity) {
            case 51: // top left
                this.trianglePath.reset();
                // The band lies between the diagonal that misses the corner and a parallel line
                // realSide closer to the corner along each edge; the other three corners mirror
                // this.
                this.trianglePath.moveTo(0.0f, (float) (size - realSide));
                this.trianglePath.lineTo(0.0f, size);
                this.trianglePath.lineTo(size, 0.0f);
                this.trianglePath.lineTo((float) (size - realSide), 0.0f);
                this.trianglePath.close();
                canvas.drawPath(this.trianglePath, this.bgPaint);
                drawTextWithOffset(size, -45.0f, canvas, textHeight, true);
                return;
            case 53: // top right
                this.trianglePath.reset();
                this.trianglePath.moveTo(0.0f, 0.0f);
                this.trianglePath.lineTo((float) realSide, 0.0f);
                this.trianglePath.lineTo(size, (float) (size - realSide));
                this.trianglePath.lineTo(size, size);
                this.trianglePath.close();
                canvas.drawPath(this.trianglePath, this.bgPaint);
                drawTextWithOffset(size, 45.0f, canvas, textHeight, true);
                return;
            case 83: // bottom left
                this.trianglePath.reset();
                this.trianglePath.moveTo(0.0f, 0.0f);
                this.trianglePath.lineTo(0.0f, (float) realSide);
                this.trianglePath.lineTo((float) (size - realSide), size);
                this.trianglePath.lineTo(size, size);
                this.trianglePath.close();
                canvas.drawPath(this.trianglePath, this.bgPaint);
                drawTextWithOffset(size, 45.0f, canvas, textHeight, false);
                return;
            case 85: // bottom right
                this.trianglePath.reset();
                this.trianglePath.moveTo(0.0f, size);
                this.trianglePath.lineTo((float) realSide, size);
                this.trianglePath.lineTo(size, (float) realSide);
                this.trianglePath.lineTo(size, 0.0f);
                this.trianglePath.close();
                canvas.drawPath(this.trianglePath, this.bgPaint);
                drawTextWithOffset(size, -45.0f, canvas, textHeight, false);
                return;
            default:
                return;
        }
    }

    /**
     * Only the width spec is used, and the height is set equal to it, so heightMeasureSpec never
     * affects the size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setFillTriangle(boolean fillTriangle) {
        this.fillTriangle = fillTriangle;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Converts from dp to whole pixels; setPadding does the same, and setTextSize converts from
     * sp.
     */
    public void setMinSize(float minSize) {
        this.minSize = dpToPx(minSize);
        invalidate();
    }

    public void setPadding(float padding) {
        this.padding = dpToPx(padding);
        invalidate();
    }

    /**
     * Requests a layout as well as a redraw because the measured side depends on the text width.
     */
    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        invalidate();
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = spToPx(textSize);
        invalidate();
    }
}
