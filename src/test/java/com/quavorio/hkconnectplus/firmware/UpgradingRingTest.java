/*
 * Draws UpgradingCircleIndicator with a maximum and a progress of zero into a 200 by 200 bitmap
 * under native graphics. It then checks that a pixel at the top of the ring is painted, so a zero
 * maximum neither throws nor leaves the ring blank.
 */
package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quavorio.hkconnectplus.ui.customviews.UpgradingCircleIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The progress ring of the upgrading screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradingRingTest {

    @Test
    public void ringDrawsWithAMaximumOfZero() {
        UpgradingCircleIndicator indicator = new UpgradingCircleIndicator(RuntimeEnvironment.getApplication());
        indicator.initCircleProgressBar(Color.GRAY, Color.BLUE, Paint.Cap.ROUND, 10);
        // Zero as the maximum is the case under test, with progress also zero.
        indicator.setMax(0);
        indicator.setProgress(0);
        // EXACTLY with 200 forces a 200 by 200 size, so the bitmap size and the pixel read below
        // are fixed.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        indicator.measure(spec, spec);
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(indicator.getMeasuredWidth(), indicator.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Drawing onto a Canvas over the bitmap lets the pixels be read back; any non-zero alpha
        // at (105, 10) means something was drawn there.
        indicator.draw(new Canvas(bitmap));
        // the top of the ring
        assertNotEquals(0, Color.alpha(bitmap.getPixel(105, 10)));
    }
}
