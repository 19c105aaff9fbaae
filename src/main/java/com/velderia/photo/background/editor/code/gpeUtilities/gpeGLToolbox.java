/*
 * Sets filtering and wrapping on whichever texture is bound to GL_TEXTURE_2D, so callers bind
 * their texture first.
 */
package com.velderia.photo.background.editor.code.gpeUtilities;

import android.opengl.GLES20;

public class gpeGLToolbox {

    // Linear filtering and edge clamping for the texture bound to GL_TEXTURE_2D.
    public static void initTexParams() {
        // Non-mipmapped filters and clamping matter in OpenGL ES 2.0: the default minification
        // filter needs mipmaps, and a non-power-of-two texture is only complete with clamped
        // edges, otherwise it samples as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
