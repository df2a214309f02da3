/* Stand-in for the hsl P2P camera SDK's video renderer (a vendor jar that no registry serves): there are no frames,
 * so it only clears the surface. */
package hsl.p2pipcam.nativecaller;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {
    public interface RenderListener {
        void initComplete(int size, int width, int height);

        void takePicture(byte[] buffer, int width, int height);
    }

    /** Never called back: there are no frames. */
    private RenderListener listener;

    public MyRender(GLSurfaceView view) {
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
