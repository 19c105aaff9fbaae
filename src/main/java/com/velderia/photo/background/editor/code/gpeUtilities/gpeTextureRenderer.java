/*
 * Draws a texture on a two-triangle quad with a minimal pass-through shader. gpeinit must run on
 * the GL thread with a current context before renderTexture, since it creates the program and
 * looks up the handles that rendering uses. The two size setters share gpecomputeOutputVertices,
 * which rebuilds the quad corners once both texture and view sizes are non-zero; until then the
 * quad fills the whole viewport. renderTexture binds the screen framebuffer, clears it black and
 * draws, so the bars left by the aspect fit are black.
 */
package com.velderia.photo.background.editor.code.gpeUtilities;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture on a quad, fitted into the view with its aspect ratio kept.
 */
public class gpeTextureRenderer {

    /**
     * Passes position and texture coordinate through unchanged; the fragment shader just samples
     * the texture.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";

    // Triangle strip: bottom left, bottom right, top left, top right. Bitmap row 0 is t = 0.
    private static final float[] TEX_VERTICES = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Program and location handles, all zero until gpeinit runs.
     */
    private int gpeprogram;
    private int gpetexSamplerHandle;
    private int gpetexCoordHandle;
    private int gpeposCoordHandle;
    private final FloatBuffer gpetexVertices = gpetoBuffer(TEX_VERTICES);
    /**
     * Full-viewport quad in the same corner order as TEX_VERTICES, used until both sizes are
     * known.
     */
    private FloatBuffer gpeposVertices = gpetoBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private int gpeviewWidth;
    private int gpeviewHeight;
    private int gpetexWidth;
    private int gpetexHeight;

    public void gpeinit() {
        gpeprogram = GLES20.glCreateProgram();
        GLES20.glAttachShader(gpeprogram, gpeloadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(gpeprogram, gpeloadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(gpeprogram);
        gpetexSamplerHandle = GLES20.glGetUniformLocation(gpeprogram, "tex_sampler");
        gpetexCoordHandle = GLES20.glGetAttribLocation(gpeprogram, "a_texcoord");
        gpeposCoordHandle = GLES20.glGetAttribLocation(gpeprogram, "a_position");
    }

    public void updateTextureSize(int texWidth, int texHeight) {
        gpetexWidth = texWidth;
        gpetexHeight = texHeight;
        gpecomputeOutputVertices();
    }

    public void updateViewSize(int viewWidth, int viewHeight) {
        gpeviewWidth = viewWidth;
        gpeviewHeight = viewHeight;
        gpecomputeOutputVertices();
    }

    public void renderTexture(int texId) {
        // The media effects draw into their own framebuffer, so the screen's is bound again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(gpeprogram);
        GLES20.glViewport(0, 0, gpeviewWidth, gpeviewHeight);
        // Blending off so the texture's alpha does not mix with what was on screen.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glVertexAttribPointer(gpetexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, gpetexVertices);
        GLES20.glEnableVertexAttribArray(gpetexCoordHandle);
        GLES20.glVertexAttribPointer(gpeposCoordHandle, 2, GLES20.GL_FLOAT, false, 0, gpeposVertices);
        GLES20.glEnableVertexAttribArray(gpeposCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        // Points the sampler at unit 0, the unit made active just above.
        GLES20.glUniform1i(gpetexSamplerHandle, 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    // Shrinks the quad on one axis so the texture keeps its aspect ratio, e.g. a 2:1 texture in a
    // square view spans x -1..1 and y -0.5..0.5. Waits until both sizes are known.
    private void gpecomputeOutputVertices() {
        if (gpetexWidth == 0 || gpetexHeight == 0 || gpeviewWidth == 0 || gpeviewHeight == 0) {
            return;
        }
        float texAspect = gpetexWidth / (float) gpetexHeight;
        float viewAspect = gpeviewWidth / (float) gpeviewHeight;
        float x = 1f, y = 1f;
        // A tall 500 × 1000 texture (aspect 0.5) in a square view takes the else branch: x = 0.5 /
        // 1 = 0.5, so the quad spans x -0.5..0.5 and the full height.
        if (texAspect > viewAspect) {
            y = viewAspect / texAspect;
        } else {
            x = texAspect / viewAspect;
        }
        // A new buffer replaces the field; renderTexture reads it at each draw.
        gpeposVertices = gpetoBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
    }

    private static int gpeloadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer gpetoBuffer(float[] values) {
        // glVertexAttribPointer reads client arrays from direct buffers in native byte order;
        // rewinding to 0 makes GL read from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
