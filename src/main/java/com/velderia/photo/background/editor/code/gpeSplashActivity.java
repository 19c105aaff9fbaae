/*
 * Runs the start of the app as a chain of activity results: after a short delay it checks or
 * requests storage access, opens the gallery, decodes the pick into gpeUtil.bitmap and starts the
 * cut screen. The cut screen answers through the static gpeUtil fields rather than the result
 * intent; a set flag means a cut is ready, which moves into gpeCommanUtil.bitErase before the
 * editor starts. Every path that does not wait on another result ends with finish().
 */
package com.velderia.photo.background.editor.code;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeaddimage.gpecutActivity;
import com.velderia.photo.background.editor.code.gpeaddimage.gpeUtil;

import java.io.InputStream;

/**
 * The launcher: shows the dot bar, asks for the storage permissions and the photo to work on, has it cut and opens
 * the editor with the cut as its base image. Refused permissions, a cancelled pick or cut finish it.
 */
public class gpeSplashActivity extends Activity {
    /**
     * Request codes that tell onActivityResult and onRequestPermissionsResult which request is
     * answering.
     */
    private static final int GALLERY_CODE = 201;
    private static final int CUT_CODE = 202;
    private static final int PERMISSION_CODE = 203;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpesplash);
        // Lets the editor's camera button hand the camera app a file URI.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Waits 1.5 s on the splash layout; only write access is checked, but both read and write
        // are requested when it is missing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                pick();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            }
        }, 1500);
    }

    private void pick() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pick();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_CODE && resultCode == RESULT_OK) {
            // decodeStream returns null for data it cannot decode, and the catch covers a stream
            // that fails to open; either way no cut screen starts and the activity finishes.
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                gpeUtil.bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gpeUtil.bitmap != null) {
                // Returns early so the splash stays alive to receive the cut screen's result.
                startActivityForResult(new Intent(this, gpecutActivity.class), CUT_CODE);
                return;
            }
        } else if (requestCode == CUT_CODE && gpeUtil.flag) {
            gpeCommanUtil.bitErase = gpeUtil.bitmap;
            // Both fields are cleared so a later pass does not see this cut.
            gpeUtil.bitmap = null;
            gpeUtil.flag = false;
            // The editor starts before finish(), so closing it does not return here.
            startActivity(new Intent(this, gpeBackChanActivity.class));
        }
        finish();
    }
}
