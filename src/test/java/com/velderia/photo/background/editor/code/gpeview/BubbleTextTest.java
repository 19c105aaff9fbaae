/*
 * Adds a text bubble to the editor's canvas through ivtext and works it by touch. A double tap
 * opens gpeBubbleInputDialog, whose text field, colour picker and bubble list change what the view
 * draws. Checks render the view into a bitmap and count pixels exactly equal to a colour, often
 * the centre colour of a drawable resource. A style's presence therefore shows as a nonzero count.
 * Each step that posts work is followed by idling the main looper.
 */
package com.velderia.photo.background.editor.code.gpeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeBackChanActivity;
import com.velderia.photo.background.editor.code.gpeCommanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleTextTest {
    private Activity activity;
    private ViewGroup canvas;
    /**
     * The view that ivtext adds; setUp takes it as the canvas's second child.
     */
    private gpeBubbleTextView bubble;

    @Before
    public void setUp() {
        // Statics outlive each test, so the editor gets a fresh erase bitmap before it is built.
        gpeCommanUtil.bitErase = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(gpeBackChanActivity.class).setup().get();
        canvas = activity.findViewById(R.id.relForSave);
        activity.findViewById(R.id.ivtext).performClick();
        idle();
        bubble = (gpeBubbleTextView) canvas.getChildAt(1);
    }

    @Test
    public void textColourAndBubbleShownAfterDone() {
        assertEquals(activity.getString(R.string.double_click_input_text), bubble.getmStr());
        Dialog input = doubleTap();
        EditText field = input.findViewById(R.id.et_bubble_input);
        // The field starts empty while the view shows the placeholder string.
        assertEquals("", field.getText().toString());
        field.setText("Hello");
        input.findViewById(R.id.btncolor).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the picker's view tree takes the colour as ARGB hex, here opaque
        // blue, which equals Color.BLUE counted below.
        find(picker.getWindow().getDecorView(), EditText.class).setText("#FF0000FF");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        input.findViewById(R.id.btnimage).performClick();
        // ccv3 picks the style drawn from gpebubble3, so that drawable's centre colour must appear
        // and gpebubble1's must not.
        input.findViewById(R.id.ccv3).performClick();
        input.findViewById(R.id.tv_action_done).performClick();
        idle();

        assertFalse(input.isShowing());
        assertEquals("Hello", bubble.getmStr());
        assertTrue(count(bubble, Color.BLUE) > 0);
        assertTrue(count(bubble, pixel(R.drawable.gpebubble3)) > 0);
        assertEquals(0, count(bubble, pixel(R.drawable.gpebubble1)));
    }

    @Test
    public void emptyDoneBringsPlaceholderBack() {
        EditText field = doubleTap().findViewById(R.id.et_bubble_input);
        field.setText("Hi");
        // Done from the keyboard commits the text without the done button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Hi", bubble.getmStr());
        doubleTap();
        assertEquals("Hi", field.getText().toString());
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Committing empty text puts the placeholder back on the view, while the field reads empty
        // on reopening.
        assertEquals(activity.getString(R.string.double_click_input_text), bubble.getmStr());
        doubleTap();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void flipSwapsAndSwapsBack() {
        Dialog input = doubleTap();
        input.findViewById(R.id.btnimage).performClick();
        input.findViewById(R.id.ccv2).performClick();
        input.findViewById(R.id.tv_action_done).performClick();
        idle();
        int colour = pixel(R.drawable.gpebubble2);
        // The front rendering is taken before the first flip and compared pixel for pixel after
        // two flips.
        Bitmap front = draw(bubble);
        tapFlip();
        // gpebubble2a is an oval inside the rounded box of gpebubble2.
        assertTrue(count(bubble, colour) < count(front, colour));
        tapFlip();
        // sameAs compares size, config and every pixel, so two flips must restore the exact
        // drawing.
        assertTrue(draw(bubble).sameAs(front));
    }

    // Taps just inside the top of the flip handle's circle.
    private void tapFlip() {
        Bitmap b = draw(bubble);
        // Scans row by row for the first pixel matching the flip icon's centre colour. Index i
        // maps to (i % w, i / w); for example, i = 605 on a 300-wide bitmap is (5, 2). If the
        // colour never shows, getPixel runs past the bitmap and throws.
        int flip = pixel(R.drawable.gpeic_flip), w = b.getWidth(), i = 0;
        while (b.getPixel(i % w, i / w) != flip) i++;
        // Four pixels below the first match lands inside the circle rather than on its top edge.
        touch(i % w, i / w + 4, SystemClock.uptimeMillis());
        idle();
    }

    private Dialog doubleTap() {
        long t = SystemClock.uptimeMillis();
        // Two taps at the canvas centre 100 ms apart, within the platform's double-tap timeout;
        // each tap is a 50 ms press.
        touch(canvas.getWidth() / 2f, canvas.getHeight() / 2f, t);
        touch(canvas.getWidth() / 2f, canvas.getHeight() / 2f, t + 100);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof gpeBubbleInputDialog && d.isShowing());
        return d;
    }

    private void touch(float x, float y, long t) {
        // Events enter at the canvas, so ViewGroup dispatch routes them to the child under the
        // point.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int pixel(int res) {
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), res);
        // The decoded resource's centre pixel is taken as that drawable's colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap draw(View v) {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int count(View v, int colour) {
        return count(draw(v), colour);
    }

    private static int count(Bitmap b, int colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only exact matches count, so blended edge pixels are left out.
                if (b.getPixel(x, y) == colour) n++;
            }
        }
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> c) {
        // Depth-first in child order; returns the first match, or null if there is none.
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }
}
