package com.velderia.photo.background.editor.code.marketing;

import android.os.Environment;

import java.io.File;

public class Configuration {
    /** The app's own folder under the external Pictures directory: save writes here, the folder screen lists it. */
    public static final String FINAL_IMAGE_SAVE_PATH = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "PhotoBackgroundEditor").getPath();
}
