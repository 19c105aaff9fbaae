package com.velderia.photo.background.editor.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickedPhotoComesBackCutAndOpensTheEditorWithItAsBaseImage() throws Exception {
        gpeSplashActivity splash = Robolectric.buildActivity(gpeSplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, ((DotProgressBar) splash.findViewById(R.id.dotProgressBar)).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery's part: hand back a photo.
        File photo = new File(splash.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult cut = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(gpecutActivity.class.getName(), cut.intent.getComponent().getClassName());

        // Trace a box in the middle of the fitted photo and press done.
        gpecutActivity cutScreen = Robolectric.buildActivity(gpecutActivity.class, cut.intent).setup().get();
        View cutView = cutScreen.findViewById(R.id.cutview);
        float cx = cutView.getWidth() / 2f, cy = cutView.getHeight() / 2f;
        touch(cutView, MotionEvent.ACTION_DOWN, cx - 40, cy - 20);
        touch(cutView, MotionEvent.ACTION_MOVE, cx + 40, cy - 20);
        touch(cutView, MotionEvent.ACTION_MOVE, cx + 40, cy + 20);
        touch(cutView, MotionEvent.ACTION_UP, cx - 40, cy + 20);
        cutScreen.findViewById(R.id.btndone).performClick();
        assertTrue(cutScreen.isFinishing());
        shadowOf(splash).receiveResult(cut.intent, Activity.RESULT_CANCELED, null);

        Intent editorIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(gpeBackChanActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Bitmap base = gpeCommanUtil.bitErase;
        assertTrue(base.getWidth() < source.getWidth() && base.getHeight() < source.getHeight());
        assertEquals(Color.BLUE, base.getPixel(base.getWidth() / 2, base.getHeight() / 2));

        gpeBackChanActivity editor = Robolectric.buildActivity(gpeBackChanActivity.class, editorIntent).setup().get();
        ViewGroup canvas = editor.findViewById(R.id.relForSave);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof gpeStickerViewimage);
    }

    @Test
    public void cancelledPickFinishesTheSplash() {
        gpeSplashActivity splash = Robolectric.buildActivity(gpeSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }
}
