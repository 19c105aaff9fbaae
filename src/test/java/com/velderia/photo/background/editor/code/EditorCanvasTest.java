/*
 * Tests the editor activity's canvas layout under Robolectric with native graphics. Views are
 * drawn into bitmaps, and pixels are read to check each result. Before every test, the static base
 * image is a solid 20x20 bitmap of CUT, so the canvas starts with one child: the image sticker.
 * Touches go to the canvas layout itself. Handle positions are found by matching the handle icon's
 * colour. Colours match when each channel is within 3. The Photos provider answers the gallery
 * query for the background test. The save tests first empty the save folder so that the file count
 * is exact.
 */
package com.velderia.photo.background.editor.code;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeview.gpeStickerView;
import com.velderia.photo.background.editor.code.gpeview.gpeStickerViewimage;
import com.velderia.photo.background.editor.code.marketing.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCanvasTest {
    /**
     * The base image's colour, which resetLeavesOnlyBaseImage expects to see at the canvas centre.
     */
    private static final int CUT = Color.rgb(100, 150, 200);
    private gpeBackChanActivity activity;
    private RelativeLayout canvas;

    @Before
    public void setUp() {
        // Set before the activity is built, because the editor reads its base image from this
        // static bitmap.
        gpeCommanUtil.bitErase = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        gpeCommanUtil.bitErase.eraseColor(CUT);
        activity = Robolectric.buildActivity(gpeBackChanActivity.class).setup().get();
        canvas = activity.findViewById(R.id.relForSave);
        // Runs any work posted during setup before a test starts touching views.
        idle();
    }

    @Test
    public void emojiMovesResizesRotatesAndDeletes() {
        click(R.id.ivemoji);
        click(R.id.viv1);
        // The base image plus the new emoji; the emoji is the last child.
        assertEquals(2, canvas.getChildCount());
        View emoji = canvas.getChildAt(1);
        assertTrue(emoji instanceof gpeStickerView);
        assertFalse(touch(ACTION_DOWN, 3, 3)); // outside every image: passed on

        float[] d = find(emoji, R.drawable.gpeic_delete), r = find(emoji, R.drawable.gpeic_resize);
        // When the two handles sit on opposite corners, their midpoint is the sticker's centre, a
        // point on its body away from either handle.
        float cx = (d[0] + r[0]) / 2, cy = (d[1] + r[1]) / 2;
        // true means the canvas consumed the down because it landed on a sticker.
        assertTrue(touch(ACTION_DOWN, cx, cy));
        touch(ACTION_MOVE, cx + 20, cy + 10);
        touch(ACTION_UP, cx + 20, cy + 10);
        // A body drag of (20, 10) moves the delete handle by the same offset, within 2 px.
        assertNear(d[0] + 20, d[1] + 10, find(emoji, R.drawable.gpeic_delete));

        // The corner handle follows the finger; the delete corner turns to the opposite side.
        cx += 20;
        // cx and cy now hold the moved centre.
        cy += 10;
        r = find(emoji, R.drawable.gpeic_resize);
        touch(ACTION_DOWN, r[0], r[1]);
        // The resize handle is dragged to the centre plus (40, 70).
        touch(ACTION_MOVE, cx + 40, cy + 70);
        touch(ACTION_UP, cx + 40, cy + 70);
        assertNear(cx + 40, cy + 70, find(emoji, R.drawable.gpeic_resize));
        d = find(emoji, R.drawable.gpeic_delete);
        // The delete handle lands at the centre minus (40, 70), so the sticker scaled and turned
        // about its unmoved centre.
        assertNear(cx - 40, cy - 70, d);

        touch(ACTION_DOWN, d[0], d[1]);
        touch(ACTION_UP, d[0], d[1]);
        // A tap on the delete handle removes the emoji, leaving only the base image.
        assertEquals(1, canvas.getChildCount());
    }

    @Test
    public void presetAndGalleryBackgrounds() throws Exception {
        click(R.id.imgChBacks);
        // The background button shows the preset strip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linBacks).getVisibility());
        click(R.id.btnBack0);
        int back1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpeback1).getPixel(0, 0);
        // The canvas corner at (2, 2) shows the background and matches the first preset's top-left
        // pixel.
        assertEquals(back1, draw(canvas).getPixel(2, 2));

        ShadowActivity shadow = shadowOf(activity);
        click(R.id.btnBackGallery);
        // A cancelled pick leaves the background as it was.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(back1, draw(canvas).getPixel(2, 2));

        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "back.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photos.path = file.getPath();
        // The authority registered here must match the content URI handed back below, whose query
        // then yields the green file's path.
        Robolectric.setupContentProvider(Photos.class, "test.photos");
        click(R.id.btnBackGallery);
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.photos/1")));
        // The picked solid-green photo becomes the background.
        assertEquals(Color.GREEN, draw(canvas).getPixel(2, 2));
    }

    @Test
    public void opacityBrightnessContrastDrawn() {
        click(R.id.img_top_op);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effectdialog).getVisibility());
        SeekBar opacity = activity.findViewById(R.id.seekBar1);
        SeekBar bright = activity.findViewById(R.id.seekBar_Brightness);
        SeekBar contrast = activity.findViewById(R.id.seekBar_contrast);
        // With contrast untouched, the expected (120, 170, 220) is the base plus 20 per channel,
        // so progress 275 acts as brightness +20.
        bright.setProgress(255 + 20);
        assertCentre(120, 170, 220);
        contrast.setProgress(510); // twice the contrast around 128, then +20
        // 2 * (100 - 128) + 148 = 92 and 2 * (150 - 128) + 148 = 192. 2 * (200 - 128) + 148 = 292,
        // which is clamped to 255.
        assertCentre(92, 192, 255);
        contrast.setProgress(0); // flat grey, then +20
        // With c at 0, every channel becomes 128 + 20.
        assertCentre(148, 148, 148);
        opacity.setProgress(128); // half over the white canvas
        // 148 * 128 / 255 + 255 * 127 / 255 is about 74.3 + 127 = 201.3, within 3 of 202.
        assertCentre(202, 202, 202);
    }

    @Test
    public void saveWritesCanvasWithoutHandles() {
        File folder = new File(Configuration.FINAL_IMAGE_SAVE_PATH);
        File[] old = folder.listFiles();
        // Removes files left by earlier runs so that exactly one file is expected after saving.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        click(R.id.imgChBacks);
        click(R.id.btnBack0);
        click(R.id.ivemoji);
        click(R.id.viv1);
        find(canvas.getChildAt(1), R.drawable.gpeic_delete); // handles shown while editing

        click(R.id.imgChSave);
        // The toast text is the only signal that the save succeeded.
        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath(), o);
        // The saved file is JPEG, so its pixels are compared within a tolerance rather than
        // exactly.
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(canvas.getWidth(), saved.getWidth());
        // The corner shows the preset background, and the centre, where the new emoji sits, shows
        // the emoji icon's centre colour.
        assertClose(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpeback1).getPixel(0, 0), saved.getPixel(2, 2));
        assertClose(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpeemoji1).getPixel(24, 24),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        int handles = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int p = saved.getPixel(x, y);
                // Counts pixels within 24 per channel of either handle colour. None may be found
                // in the saved image, though the handles were drawn while editing.
                if (near(p, Color.rgb(139, 0, 0), 24) || near(p, Color.rgb(13, 71, 161), 24)) handles++;
            }
        }
        assertEquals(0, handles);
    }

    @Test
    public void effectChosenThenSavedWritesCanvas() {
        File folder = new File(Configuration.FINAL_IMAGE_SAVE_PATH);
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        click(R.id.btnEff1); // no GL frame has been drawn yet
        // Even with no GL frame drawn, choosing the effect shows this view, and saving still
        // writes exactly one file.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAfterSave).getVisibility());
        click(R.id.imgChSave);
        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void resetLeavesOnlyBaseImage() {
        click(R.id.ivemoji);
        click(R.id.viv1);
        click(R.id.ivtext);
        // The base image, the emoji and a text bubble.
        assertEquals(3, canvas.getChildCount());
        click(R.id.ivreset);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof gpeStickerViewimage);
        // Reset keeps only the base image, whose colour shows again at the centre.
        assertCentre(100, 150, 200);
    }

    @Test
    public void effectModeBlocksUntilReset() {
        click(R.id.ivemoji);
        click(R.id.viv1);
        // Choosing an effect puts the editor into a mode that blocks the other tools.
        click(R.id.btnEff0);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        assertFalse(touch(ACTION_DOWN, cx, cy)); // stickers ignore touches
        for (int id : new int[]{R.id.imgChBacks, R.id.ivemoji, R.id.ivtext}) {
            // Clearing the toasts ensures each button's own toast is checked, not one left by the
            // previous button.
            ShadowToast.reset();
            click(id);
            assertEquals("Does't work this button after the fill Effect.", ShadowToast.getTextOfLatestToast());
        }
        // The blocked background button did not open the strip, and the emoji is still on the
        // canvas.
        assertEquals(View.GONE, activity.findViewById(R.id.linBacks).getVisibility());
        assertEquals(2, canvas.getChildCount());

        click(R.id.ivreset);
        click(R.id.imgChBacks);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linBacks).getVisibility());
        // After reset, the canvas takes touches again, here on the emoji at the centre.
        assertTrue(touch(ACTION_DOWN, cx, cy));
    }

    // The gallery's part: answers the MediaStore "_data" query with the photo's path.
    public static class Photos extends ContentProvider {
        /**
         * Static, so the test sets it before Robolectric creates the provider.
         */
        static String path;

        public boolean onCreate() { return true; }
        /**
         * Every query returns the same single row, whatever the URI, projection or selection.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Idles after each click so that any work the click posted is finished before the assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whether the canvas consumed the event. The down time and event time are the same
     * moment.
     */
    private boolean touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Draws at the view's current size, so the view must already be laid out.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // Centre of the pixels that have the handle icon's colour.
    private static float[] find(View v, int handleRes) {
        // The icon's pixel at (24, 24) gives the handle colour. Only exact matches are averaged,
        // so pixels at x 10, 11 and 12 give an x of 11.
        int color = BitmapFactory.decodeResource(v.getResources(), handleRes).getPixel(24, 24);
        Bitmap b = draw(v);
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        // Fails when no pixel has that colour, meaning the handle is not drawn.
        assertTrue("handle drawn", n > 0);
        return new float[]{sx / n, sy / n};
    }

    private void assertCentre(int r, int g, int b) {
        assertClose(Color.rgb(r, g, b), draw(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
    }

    /**
     * Compares red, green and blue within tol and ignores alpha.
     */
    private static boolean near(int a, int b, int tol) {
        return Math.abs(Color.red(a) - Color.red(b)) <= tol && Math.abs(Color.green(a) - Color.green(b)) <= tol
                && Math.abs(Color.blue(a) - Color.blue(b)) <= tol;
    }

    private static void assertClose(int expected, int actual) {
        // On failure, the message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), near(expected, actual, 3));
    }

    private static void assertNear(float x, float y, float[] p) {
        // Each coordinate must be within 2 px.
        assertEquals(x, p[0], 2);
        assertEquals(y, p[1], 2);
    }
}
