/*
 * Two threads share the frame: writeSample, on the library's thread, copies each frame into a
 * reused array under the object lock, marks it fresh and asks for a redraw; onDrawFrame, on the GL
 * thread, uploads the three planes into luminance textures only when fresh, then draws a
 * full-screen quad that samples them. The constructor sets the GLES 2 context version, which
 * GLSurfaceView requires before setRenderer. onSurfaceCreated builds the program and textures and
 * switches to drawing on request, so a new picture appears only after writeSample calls
 * requestRender.
 */
package com.zendenia.bluecamlib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's video, I420 frames (a Y plane then U and V at half size), with a shader
 * that turns YUV into RGB. It is the stream callback object: the native library hands each
 * decoded frame to writeSample.
 */
public class ShaderRender implements GLSurfaceView.Renderer {
    /** Told the byte size and dimensions of the first frame and of each change of size. */
    public interface RenderListener {
        void loadComplete(int size, int width, int height);
    }

    /**
     * Passes the position through unchanged and hands the texture coordinate on to the fragment
     * stage.
     */
    private static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = aPos; vTex = aTex; }";
    /**
     * Each plane is read from the red channel, since GL_LUMINANCE copies the byte into r, g and b;
     * U and V are centred by subtracting 0.5, then the BT.601 full-range coefficients give RGB,
     * e.g. y 0.5 with u and v at 0.5 yields gray (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT = "precision mediump float; varying vec2 vTex;"
            + "uniform sampler2D sY; uniform sampler2D sU; uniform sampler2D sV;"
            + "void main() { float y = texture2D(sY, vTex).r; float u = texture2D(sU, vTex).r - 0.5;"
            + " float v = texture2D(sV, vTex).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /**
     * Sampler i reads texture unit i, which holds plane i: Y, U, V.
     */
    private static final String[] SAMPLERS = {"sY", "sU", "sV"};
    /** x, y, s, t of the four corners, as a triangle strip. */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final GLSurfaceView view;
    /**
     * Client-side vertex arrays need a direct, native-order buffer: 16 floats of 4 bytes each make
     * 64 bytes.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private final int[] textures = new int[3];
    private RenderListener listener;
    private int program;
    /**
     * Guarded by this object's lock and reused while the size stays the same.
     */
    private byte[] frame;
    /**
     * Both start at 0, so the first valid frame counts as a resize and triggers loadComplete.
     */
    private int width, height;
    /**
     * True when a frame was copied in since the last upload to the textures.
     */
    private boolean fresh;

    public ShaderRender(GLSurfaceView view) {
        this.view = view;
        view.setEGLContextClientVersion(2);
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /** Takes one I420 frame of width x height (copied) and asks for a redraw. */
    public void writeSample(byte[] data, int width, int height) {
        // I420 is one full Y plane plus two quarter planes, e.g. 640x480 gives 307200 + 2 * 76800
        // = 460800 bytes.
        int size = width * height * 3 / 2;
        // Frames that are null, sized zero or shorter than the computed size are dropped silently.
        if (data == null || width <= 0 || height <= 0 || data.length < size) return;
        boolean resized;
        synchronized (this) {
            resized = width != this.width || height != this.height;
            // A new array only for the first frame or a change of size; otherwise the old one is
            // overwritten.
            if (resized || frame == null) frame = new byte[size];
            System.arraycopy(data, 0, frame, 0, size);
            this.width = width;
            this.height = height;
            fresh = true;
        }
        // Read once into a local so a concurrent setListener can't change it between the check and
        // the call, which runs outside the lock.
        RenderListener l = listener;
        if (resized && l != null) l.loadComplete(size, width, height);
        // Needed because, after onSurfaceCreated, frames are drawn only on request.
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        // Linear filtering without mipmaps and clamp-to-edge wrapping are what GLES 2 allows for
        // textures whose sides aren't powers of two.
        GLES20.glGenTextures(3, textures, 0);
        for (int t : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are unpacked byte by byte, since chroma rows at half width need not be a multiple
        // of 4 bytes, e.g. a width of 350 gives 175-byte rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        synchronized (this) {
            // A new surface brings new, empty textures, so a frame already held must be uploaded
            // again.
            fresh = frame != null;
        }
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Cleared on every draw; with no frame yet, the return below leaves only the cleared
        // screen.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        synchronized (this) {
            if (frame == null) return;
            if (fresh) {
                // Plane offsets are 0 for Y, width*height for U and width*height*5/4 for V, e.g.
                // 0, 307200 and 384000 for 640x480.
                int ySize = width * height;
                upload(0, 0, width, height);
                upload(1, ySize, width / 2, height / 2);
                upload(2, ySize + ySize / 4, width / 2, height / 2);
                fresh = false;
            }
        }
        // Units and sampler uniforms are set again on every draw rather than kept from an earlier
        // one.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // Each vertex is 4 floats (16 bytes): position at float 0, texture coordinate at float 2;
        // t is 1 at the bottom corners because the first uploaded row sits at t 0, so the picture
        // comes out upright.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Loads one plane of the current frame into texture i. */
    private void upload(int i, int offset, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        // wrap sets the buffer's position to offset, which is where glTexImage2D starts reading
        // its w*h bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset, w * h));
    }

    private static int shader(int type, String source) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        return s;
    }
}
