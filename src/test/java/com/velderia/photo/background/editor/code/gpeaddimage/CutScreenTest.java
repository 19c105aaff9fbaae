/*
 * Drives the editor's gallery pick through to the cut screen and checks what comes back. Each test
 * writes a JPEG with a chosen EXIF orientation and clicks through the editor's picker dialog. It
 * then answers the pick intent with that file and builds the cut screen from the intent the editor
 * started in reply. The picked photo and the traced part pass through the statics gpeUtil.bitmap
 * and gpeUtil.flag. The editor takes these up only when it resumes, so tests pause and resume it
 * to see a sticker arrive.
 */
package com.velderia.photo.background.editor.code.gpeaddimage;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeBackChanActivity;
import com.velderia.photo.background.editor.code.gpeCommanUtil;
import com.velderia.photo.background.editor.code.gpeview.gpeStickerViewimage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutScreenTest {

    private ActivityController<gpeBackChanActivity> editor;

    @Before
    public void setUp() {
        // Statics outlive each test, so every test starts with a new erase bitmap, no part waiting
        // and the flag cleared.
        gpeCommanUtil.bitErase = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        gpeUtil.bitmap = null;
        gpeUtil.flag = false;
        editor = Robolectric.buildActivity(gpeBackChanActivity.class).setup();
    }

    // A blue JPEG, as the gallery app would serve it, with the given EXIF orientation.
    private static File photo(int w, int h, int orientation) throws Exception {
        // Every call writes the same cache file, so a test holds one photo at a time. The JPEG is
        // written before ExifInterface opens it, because the tags are set on an existing file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    // cn -> gallery in the editor, answers the pick and opens the cut screen the editor started.
    private gpecutActivity pick(File photo) {
        // The editor's result handler is what starts the cut screen, so the next started intent
        // after receiveResult is the cut screen's; setup() takes that activity through to resumed
        // and visible.
        gpeBackChanActivity activity = editor.get();
        activity.findViewById(R.id.img_top_cn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtgallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pickIntent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        shadow.receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return Robolectric.buildActivity(gpecutActivity.class, shadow.getNextStartedActivity()).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and there is no meta state; the event goes straight to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tracedPartComesBackOntoTheCanvas() throws Exception {
        gpecutActivity cut = pick(photo(200, 100, ExifInterface.ORIENTATION_NORMAL));
        View view = cut.findViewById(R.id.cutview);
        // The photo is fitted and centred; trace the photo-space triangle (20,10) (180,10) (20,90).
        float s = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        // Worked example: on a 400 by 400 view s = min(2, 4) = 2, so the photo fills 400 by 200 at
        // dx = 0, dy = 100, and photo point (20,10) is touched at (40,120).
        float dx = (view.getWidth() - 200 * s) / 2, dy = (view.getHeight() - 100 * s) / 2;
        touch(view, ACTION_DOWN, dx + 20 * s, dy + 10 * s);
        touch(view, ACTION_MOVE, dx + 180 * s, dy + 10 * s);
        touch(view, ACTION_UP, dx + 20 * s, dy + 90 * s);
        cut.findViewById(R.id.btndone).performClick();

        assertTrue(cut.isFinishing());
        assertTrue(gpeUtil.flag);
        Bitmap part = gpeUtil.bitmap;
        // The part's size matches the triangle's bounding box, 180 - 20 by 90 - 10, with one pixel
        // of slack for rounding between view and photo space.
        assertEquals(160, part.getWidth(), 1);
        assertEquals(80, part.getHeight(), 1);
        // Part (10,10) is photo (30,20), just inside the right-angle corner; the colour bounds
        // allow for JPEG drift from pure blue.
        int inside = part.getPixel(10, 10);
        assertEquals(255, Color.alpha(inside));
        assertTrue(Color.blue(inside) > 230 && Color.red(inside) < 30);
        // Part (150,70) is photo (170,80). The hypotenuse from (180,10) to (20,90) is x + 2y =
        // 200, and 170 + 160 = 330 lies beyond it, so this pixel must be clear.
        assertEquals(0, Color.alpha(part.getPixel(150, 70)));

        RelativeLayout canvas = editor.get().findViewById(R.id.relForSave);
        int before = canvas.getChildCount();
        // Resuming is when the editor takes up the part: one gpeStickerViewimage is added as the
        // last child and the flag is cleared.
        editor.pause().resume();
        assertEquals(before + 1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(before) instanceof gpeStickerViewimage);
        assertFalse(gpeUtil.flag);
    }

    @Test
    public void galleryPickWithStorageMountedOpensTheCutScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Changing the storage state leaves the editor from setUp as it was, so a new one is built
        // to see it.
        editor = Robolectric.buildActivity(gpeBackChanActivity.class).setup();
        gpecutActivity cut = pick(photo(200, 100, ExifInterface.ORIENTATION_NORMAL));

        assertFalse(cut.isFinishing());
        // Before anything is traced, the whole picked photo is already held in gpeUtil.bitmap.
        assertEquals(200, gpeUtil.bitmap.getWidth());
    }

    @Test
    public void doneWithNothingTracedAsksAndStays() throws Exception {
        gpecutActivity cut = pick(photo(200, 100, ExifInterface.ORIENTATION_NORMAL));
        cut.findViewById(R.id.btndone).performClick();

        assertEquals("Trace around the part to keep first", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.isFinishing());
        assertFalse(gpeUtil.flag);
    }

    @Test
    public void exifRotate90SwapsWidthAndHeight() throws Exception {
        pick(photo(200, 100, ExifInterface.ORIENTATION_ROTATE_90));

        // The 90 degree EXIF rotation is applied on load, so the stored 200 by 100 pixels arrive
        // as 100 by 200.
        assertEquals(100, gpeUtil.bitmap.getWidth());
        assertEquals(200, gpeUtil.bitmap.getHeight());
    }

    @Test
    public void aPickedFileThatIsNoPictureFinishesTheCutScreenAndLeavesTheCanvasAsItWas() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        // The bytes are plain text, so decoding fails despite the picture name.
        Files.write(notes.toPath(), "not a picture".getBytes());
        RelativeLayout canvas = editor.get().findViewById(R.id.relForSave);
        int before = canvas.getChildCount();

        gpecutActivity cut = pick(notes);
        assertTrue(cut.isFinishing());
        assertFalse(gpeUtil.flag);
        // The flag was never set, so resuming adds no child.
        editor.pause().resume();
        assertEquals(before, canvas.getChildCount());
    }
}
