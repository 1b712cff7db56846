/*
 * Sets up a GLES 2 surface with 8-bit RGBA, the requested depth and stencil bits, and optionally a
 * translucent format. Its renderer passes the GL thread's callbacks to EngineNative: init on
 * surface creation, resize on size change, then one render call per frame.
 */
package com.garsatix.sparta;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GLES 2 surface. Its renderer hands surface creation, size changes and every frame
 * to the native side.
 */
public class EngineView extends GLSurfaceView {

	final Renderer renderer = new Renderer();

	public EngineView(Context context, boolean translucent, boolean preserveContext, int depth, int stencil) {
		super(context);
		EngineLogger.LogView("EngineView translucent=" + translucent + " depth=" + depth + " stencil=" + stencil);
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		// When this is true, GLSurfaceView tries to keep the EGL context across a pause, so
		// onSurfaceCreated and the engine's init may not run again on resume.
		setPreserveEGLContextOnPause(preserveContext);
		setRenderer(renderer);
	}

	// ------------------------------------------------------------------------------------------
	class Renderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			EngineLogger.LogView("onSurfaceCreated");
			EngineNative.onInit();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Density is the display's scale factor and is sent along with the pixel size;
			// LaunchTest expects 1.0 here.
			float density = getResources().getDisplayMetrics().density;
			EngineLogger.LogView("onSurfaceChanged " + width + "x" + height + " density=" + density);
			EngineNative.onResize(width, height, density);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			EngineNative.onRender();
		}
	}
}
