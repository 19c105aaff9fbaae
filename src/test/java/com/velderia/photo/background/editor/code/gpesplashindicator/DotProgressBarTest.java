package com.velderia.photo.background.editor.code.gpesplashindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotProgressBarTest {

    private static float field(DotProgressBar bar, String name) throws Exception {
        Field field = DotProgressBar.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(bar)).floatValue();
    }

    /** gpesplash lays out 5 dots in 200x40 (mdpi), start colour colorAccent, end colour white, 300 ms a dot. */
    @Test
    public void splashBarReadsItsAttributesInOrderAndMovesTheGrownDot() throws Exception {
        gpeSplashActivity splash = Robolectric.buildActivity(gpeSplashActivity.class).setup().get();
        DotProgressBar bar = splash.findViewById(R.id.dotProgressBar);
        assertEquals(10f, field(bar, "dotRadius"), 0f);
        assertEquals(10f + 10f / 3, field(bar, "bounceDotRadius"), 0.01f);
        // 5 dots of 2r with gaps of r take 140 of 200: the first centre is at 30 + r.
        assertEquals(40f, field(bar, "xCoordinate"), 0f);

        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int accent = splash.getColor(R.color.colorAccent);
        assertEquals(accent, bitmap.getPixel(160, 20));
        assertEquals(0, bitmap.getPixel(190, 20));

        // Each repeat grows the next dot, and the one after the last is the first again. Robolectric draws no
        // frames of the window, so the test steps the bar's animation as each frame would.
        List<Integer> positions = new ArrayList<>();
        int firstRepeatMs = 0;
        for (int ms = 0; ms < 2500 && positions.size() < 6; ms += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            bar.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            int position = (int) field(bar, "dotPosition");
            if (positions.isEmpty() ? position != 0 : position != positions.get(positions.size() - 1)) {
                positions.add(position);
                firstRepeatMs = firstRepeatMs == 0 ? ms : firstRepeatMs;
            }
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 0, 1), positions);
        // 300 ms from the layout, not the 400 ms default.
        assertEquals(300, firstRepeatMs, 20);
    }
}
