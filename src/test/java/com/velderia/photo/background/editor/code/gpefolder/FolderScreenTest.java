/*
 * Checks the screen that lists saved pictures. Before each test the save folder is emptied and
 * refilled with two 800 by 800 JPEGs, red then blue. RxJava's io scheduler is swapped for
 * trampoline so that the share copy is written on the calling thread, and the swap is undone after
 * each test. Tests open gpefoldActivity directly or through the editor and tap grid cells with
 * synthetic touches. They work its dialogs and read colours back from cell bitmaps, snapped to
 * pure channels to absorb JPEG error.
 */
package com.velderia.photo.background.editor.code.gpefolder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeBackChanActivity;
import com.velderia.photo.background.editor.code.gpeCommanUtil;
import com.velderia.photo.background.editor.code.marketing.Configuration;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderScreenTest {
    /**
     * Kept so tests can check that deletes remove the files and that the Post result carries the
     * older path.
     */
    private File older, newer;

    @Before
    public void saveTwo() throws Exception {
        File dir = new File(Configuration.FINAL_IMAGE_SAVE_PATH);
        dir.mkdirs();
        // The grid must list only these files, whatever earlier tests saved there.
        for (File f : dir.listFiles()) f.delete();
        older = save(dir, "1700000000000.jpg", Color.RED);
        newer = save(dir, "1700000005000.jpg", Color.BLUE);
        // The share copy is written on the io scheduler: run it in place.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // Restores the default schedulers so the trampoline handler does not reach other test
        // classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void editorShareOpensGridNewestFirstAndTapZooms() {
        // Statics outlive each test, so the editor gets a fresh erase bitmap before it is built.
        gpeCommanUtil.bitErase = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        gpeBackChanActivity editor = Robolectric.setupActivity(gpeBackChanActivity.class);
        editor.findViewById(R.id.imgChShare).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(gpefoldActivity.class.getName(), started.getComponent().getClassName());
        RecyclerView rv = grid(open(started));
        // Newest first: the blue file, saved second, fills the first cell.
        assertEquals(Color.BLUE, colour(rv.getChildAt(0)));
        assertEquals(Color.RED, colour(rv.getChildAt(1)));
        assertEquals(400, bitmap(rv.getChildAt(1)).getWidth()); // thumbnail: half of 800
        // Tapping a cell opens a dialog whose large image, imageView1, shows that cell's full
        // picture.
        tap(rv, 1);
        assertEquals(Color.RED, colour(ShadowDialog.getLatestDialog().findViewById(R.id.imageView1)));
    }

    @Test
    public void deleteReloadsAndLastLeavesEmptyView() {
        Activity a = open(new Intent());
        RecyclerView rv = grid(a);
        deleteFirst(rv);
        assertFalse(newer.exists());
        // Deleting reloads the list: one file is left, the red one, now in the first cell.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(Color.RED, colour(rv.getChildAt(0)));
        deleteFirst(rv);
        assertFalse(older.exists());
        // With nothing left, the list is hidden and the empty view is shown in its place.
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void shareStartsChooserWithContentUriOfTheCopy() throws Exception {
        Activity a = open(new Intent());
        tap(grid(a), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped: the chooser's EXTRA_INTENT holds the send intent, and that
        // intent's EXTRA_STREAM is the content Uri.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(a, "com.velderia.photo.background.editor",
                new File(a.getCacheDir(), "images/share.jpg")), stream);
        // Reading the Uri back through the content resolver shows that the copy at
        // images/share.jpg holds the tapped red picture.
        try (InputStream in = a.getContentResolver().openInputStream(stream)) {
            assertEquals(Color.RED, near(BitmapFactory.decodeStream(in).getPixel(20, 20)));
        }
    }

    @Test
    public void shareOfAnImageThatCannotBeDecodedSharesNoEarlierCopy() throws Exception {
        File broken = new File(Configuration.FINAL_IMAGE_SAVE_PATH, "1700000009000.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        Activity a = open(new Intent());
        // The undecodable file lists ahead of the other two, so it is at 0, blue at 1 and red at
        // 2.
        tap(grid(a), 1); // the blue one: its copy is written
        tap(grid(a), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share).performClick();
        // No chooser starts and the error toast shows, so the blue copy written earlier is never
        // offered.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromPostTapReturnsPath() {
        // In Post mode a tap ends the screen with a result; index 1 holds the older, red file.
        Activity a = open(new Intent().putExtra("from", "Post"));
        tap(grid(a), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(older.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("filePath"));
        assertTrue(a.isFinishing());
    }

    private static File save(File dir, String name, int colour) throws Exception {
        // A full-quality JPEG of one solid colour, so any sampled pixel snaps back to that colour
        // through near.
        Bitmap b = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private static Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(gpefoldActivity.class, intent).setup().get();
        // Idling the main looper runs whatever the activity queued during setup, so the grid is
        // filled before the test reads it.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.rv_saved_images);
    }

    private static void deleteFirst(RecyclerView rv) {
        // Delete takes two steps: first the zoom dialog's delete button, then the positive button
        // of a confirming AlertDialog. Idling afterwards lets the reload reach the grid.
        tap(rv, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void tap(RecyclerView rv, int i) {
        View c = rv.getChildAt(i);
        // This is the cell's centre in the RecyclerView's coordinates, because the events go to
        // the RecyclerView and not the cell.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point 10 ms apart, far under the long-press timeout, so the gesture
        // reads as a click.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    // JPEG shifts solid colours slightly; snap each channel to 0 or 255.
    private static int near(int p) {
        // Example: a JPEG red of (252, 3, 1) becomes (255, 0, 0), because any channel above 127
        // counts as full.
        return Color.rgb(Color.red(p) > 127 ? 255 : 0, Color.green(p) > 127 ? 255 : 0, Color.blue(p) > 127 ? 255 : 0);
    }

    private static Bitmap bitmap(View v) {
        // Each cell must be an ImageView holding a BitmapDrawable; any other view makes a cast
        // throw ClassCastException.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    private static int colour(View v) {
        // (20,20) lies well inside both the 400-wide thumbnail and the full picture.
        return near(bitmap(v).getPixel(20, 20));
    }
}
