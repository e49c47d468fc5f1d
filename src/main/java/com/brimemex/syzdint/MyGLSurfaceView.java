/*
 * A GL surface view whose renderer stores the GPU renderer name in the static gpu field when the
 * surface is created. It also logs the renderer, vendor and version strings. Resizing and drawing
 * do nothing.
 */
package com.brimemex.syzdint;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLSurfaceView extends GLSurfaceView {
    /**
     * Stays empty until a surface has been created; an exception while querying leaves the
     * previous value in place.
     */
    public static String gpu = "";

    public MyGLSurfaceView(Context context) {
        super(context);
        // Requests a 24-bit RGB surface with no alpha channel.
        getHolder().setFormat(PixelFormat.RGB_888);
        setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                try {
                    gpu = gl.glGetString(GL10.GL_RENDERER);
                    Log.i("devlogger", "GL10.GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
                    Log.i("devlogger", "GL10.GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
                    Log.i("devlogger", "GL10.GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
                } catch (Exception e) {
                }
            }

            @Override
            public void onSurfaceChanged(GL10 unused, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 unused) {
            }
        });
    }
}
