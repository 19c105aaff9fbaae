package com.velderia.photo.background.editor.code.gpeaddimage;

import android.graphics.Bitmap;

/**
 * Hands a photo to gpecutActivity in bitmap and the cut back in bitmap with flag set.
 */
public class gpeUtil {
    public static Bitmap bitmap;
    public static boolean flag;
}
