/*
 * Walks the app start by following the intents the splash activity starts. After two seconds of
 * looper time, the splash starts a pick for result, which the test answers with a file URI. The
 * next intent started for result opens the cut screen. After the outline is traced and done is
 * pressed, that result is answered too, and the splash then starts the editor. start builds
 * whichever activity an intent names, and screenshot renders a window to a file.
 */
package com.velderia.photo.background.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a user would: the launcher from the manifest, the storage permissions allowed, a
 * photo picked in the gallery (written here), a traced cut, then the editor. Saves a PNG of each screen under
 * target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The storage permissions, allowed as the system dialog would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The package manager's launch intent names the activity the manifest declares as
        // launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        screenshot(splash, "1-splash");
        // Two seconds of main-looper time let the splash's posted work run, after which it has
        // started the pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();

        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 193, 7));
        // A blue photo with an amber circle in the middle gives the cut something to trace around.
        new Canvas(bitmap).drawCircle(200, 150, 90, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick the way a gallery would, with the photo's file URI.
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        IntentForResult cut = shadowOf(splash).getNextStartedActivityForResult();
        Activity cutScreen = start(cut.intent);
        View cutView = cutScreen.findViewById(R.id.cutview);
        float x = cutView.getWidth() / 2f, y = cutView.getHeight() / 2f;
        // The corners of a 160x120 rectangle around the view's centre, in view coordinates.
        float[][] outline = {{x - 80, y - 60}, {x + 80, y - 60}, {x + 80, y + 60}, {x - 80, y + 60}};
        for (int i = 0; i < outline.length; i++) {
            // The first point is a down, the last an up, and those between are moves, so the four
            // points form one traced path.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == outline.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            cutView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, outline[i][0], outline[i][1], 0));
        }
        screenshot(cutScreen, "2-cut");
        cutScreen.findViewById(R.id.btndone).performClick();
        // The cut screen was built separately, so its result is handed to the splash here, with no
        // data.
        shadowOf(splash).receiveResult(cut.intent, Activity.RESULT_OK, null);

        // The splash starts the editor with a plain start, not for result.
        Activity editor = start(shadowOf(splash).getNextStartedActivity());
        screenshot(editor, "3-editor");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name. The unchecked cast
        // assumes that name is an Activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing the decor view captures the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // target/screens is relative to the test run's working directory. mkdirs does nothing when
        // the folder already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
