/*
 * Checks the splash screen's start flow under Robolectric, with storage permissions granted before
 * each test. After two seconds of looper time, the splash starts a gallery pick. A returned photo
 * leads to the cut screen and then to the editor, with the cut as its base image. A cancelled pick
 * finishes the splash. With the permissions denied, it asks for both, and a refusal finishes it.
 * Every result reaches the splash through receiveResult or a direct call to its permission
 * callback.
 */
package com.velderia.photo.background.editor.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeaddimage.gpecutActivity;
import com.velderia.photo.background.editor.code.gpesplashindicator.DotProgressBar;
import com.velderia.photo.background.editor.code.gpeview.gpeStickerViewimage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Order matters, because the permission test compares this array element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // As the system dialog would, once the user allowed them.
    @Before
    public void grantStorage() {
        // Runs before every test, and the denial test then overrides it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickedPhotoComesBackCutAndOpensTheEditorWithItAsBaseImage() throws Exception {
        gpeSplashActivity splash = Robolectric.buildActivity(gpeSplashActivity.class).setup().get();
        // The dot progress bar is visible while the splash waits.
        assertEquals(View.VISIBLE, ((DotProgressBar) splash.findViewById(R.id.dotProgressBar)).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        // The first activity the splash starts for result is an ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery's part: hand back a photo.
        File photo = new File(splash.getCacheDir(), "photo.png");
        // Solid blue at 200x100, so any part of the cut is blue and its size can be compared with
        // the source.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult cut = shadowOf(splash).getNextStartedActivityForResult();
        // A picked photo leads to the cut screen, started for result.
        assertEquals(gpecutActivity.class.getName(), cut.intent.getComponent().getClassName());

        // Trace a box in the middle of the fitted photo and press done.
        gpecutActivity cutScreen = Robolectric.buildActivity(gpecutActivity.class, cut.intent).setup().get();
        View cutView = cutScreen.findViewById(R.id.cutview);
        float cx = cutView.getWidth() / 2f, cy = cutView.getHeight() / 2f;
        // The four points trace an 80x40 rectangle: down at the top left, moves to the top right
        // and bottom right, and up at the bottom left.
        touch(cutView, MotionEvent.ACTION_DOWN, cx - 40, cy - 20);
        touch(cutView, MotionEvent.ACTION_MOVE, cx + 40, cy - 20);
        touch(cutView, MotionEvent.ACTION_MOVE, cx + 40, cy + 20);
        touch(cutView, MotionEvent.ACTION_UP, cx - 40, cy + 20);
        cutScreen.findViewById(R.id.btndone).performClick();
        // Pressing done finishes the cut screen.
        assertTrue(cutScreen.isFinishing());
        // Even a cancelled cut result makes the splash start the editor, as the assertions below
        // show.
        shadowOf(splash).receiveResult(cut.intent, Activity.RESULT_CANCELED, null);

        Intent editorIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(gpeBackChanActivity.class.getName(), editorIntent.getComponent().getClassName());
        // The splash finishes once it has started the editor.
        assertTrue(splash.isFinishing());
        Bitmap base = gpeCommanUtil.bitErase;
        // The base image is the cut: smaller than the source in both sides and blue at its centre.
        assertTrue(base.getWidth() < source.getWidth() && base.getHeight() < source.getHeight());
        assertEquals(Color.BLUE, base.getPixel(base.getWidth() / 2, base.getHeight() / 2));

        gpeBackChanActivity editor = Robolectric.buildActivity(gpeBackChanActivity.class, editorIntent).setup().get();
        ViewGroup canvas = editor.findViewById(R.id.relForSave);
        // The editor's canvas holds only the base image sticker.
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof gpeStickerViewimage);
    }

    @Test
    public void cancelledPickFinishesTheSplash() {
        gpeSplashActivity splash = Robolectric.buildActivity(gpeSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutStoragePermissionsTheSplashAsksForBothAndARefusalFinishesIt() {
        // Overrides the grant made before each test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        gpeSplashActivity splash = Robolectric.buildActivity(gpeSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Both permissions are asked for in one request, in the order of STORAGE.
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The system dialog is the one activity started so far.
        assertEquals(request.requestCode, shadowOf(splash).getNextStartedActivityForResult().requestCode);

        // Calling the callback directly with both permissions denied stands for the user's
        // refusal.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        // After a refusal, no pick is started.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }
}
