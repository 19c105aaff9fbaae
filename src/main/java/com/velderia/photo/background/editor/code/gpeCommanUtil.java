package com.velderia.photo.background.editor.code;

import android.graphics.Bitmap;

/**
 * The base cut image of the editor: the start stores it here, and the editor adds it on create and on reset.
 */
public class gpeCommanUtil {
    public static Bitmap bitErase;
}
