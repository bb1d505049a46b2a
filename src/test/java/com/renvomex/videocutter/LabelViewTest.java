/*
 * Builds a LabelView from XML-style attributes under Robolectric with native graphics, checks that
 * those attributes come back from its getters, then measures it under two size limits and draws it
 * into 100×100 bitmaps to check its sizing and which corner pixels it paints, in band mode, in
 * triangle mode and with no attributes at all.
 */
package com.renvomex.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videocutter.Splash.LabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelViewTest {

    @Test
    public void labelMeasuresSquareAndPaintsItsBandOrTriangleInItsCorner() {
        // The top|right gravity puts the label in the top-right corner, so the pixel checks below
        // probe that corner and the opposite bottom-left one.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.labelText, "NEW")
                .addAttribute(R.attr.labelBackgroundColor, "#FF0000")
                .addAttribute(R.attr.labelGravity, "top|right")
                .addAttribute(R.attr.labelMinSize, "10dp")
                .build();
        LabelView label = new LabelView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals("NEW", label.getText());
        assertEquals(Color.RED, label.getBgColor());

        // With no limit on either side the label is expected to come out square and larger than
        // its 10dp minimum.
        label.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int side = label.getMeasuredWidth();
        assertEquals(side, label.getMeasuredHeight());
        assertTrue(side > label.getMinSize());
        // A 5 px AT_MOST width is below the minimum size, so the measured width is expected to be
        // the minimum rather than the limit.
        label.measure(View.MeasureSpec.makeMeasureSpec(5, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals((int) label.getMinSize(), label.getMeasuredWidth());

        label.layout(0, 0, 100, 100);
        Bitmap band = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(band));
        // In band mode the tip of the corner (98,1) stays clear while a point far along the top
        // edge (4,1) is painted, and the opposite corner (1,98) is untouched.
        assertEquals(Color.TRANSPARENT, band.getPixel(98, 1));
        assertEquals(Color.RED, band.getPixel(4, 1));
        assertEquals(Color.TRANSPARENT, band.getPixel(1, 98));

        // Filling the triangle covers the corner tip that the band left clear.
        label.setFillTriangle(true);
        Bitmap triangle = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(triangle));
        assertEquals(Color.RED, triangle.getPixel(98, 1));
        assertEquals(Color.TRANSPARENT, triangle.getPixel(1, 98));

        // With no attributes this label is never measured and only laid out, yet it is expected to
        // paint #FF4081 near its middle.
        LabelView untitled = new LabelView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        untitled.layout(0, 0, 100, 100);
        Bitmap untitledBand = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        untitled.draw(new Canvas(untitledBand));
        assertEquals(Color.parseColor("#FF4081"), untitledBand.getPixel(40, 45));
    }
}
