package com.dalbetro.japppipe;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's OpenGL view: a GLSurfaceView whose renderer hands its surface and frame events to
 * native code.
 */
public class ADEGLSurfaceView extends ADView implements GLSurfaceView.Renderer
{
	private GLSurfaceView _glSurfaceView;

	public native void nativeSurfaceCreated();
	public native void nativeSurfaceChanged(int width, int height);
	public native void nativeDrawFrame();

	public ADEGLSurfaceView(Context context, boolean openGlES2Context)
	{
		this(new GLSurfaceView(context), openGlES2Context);
	}

	private ADEGLSurfaceView(GLSurfaceView glSurfaceView, boolean openGlES2Context)
	{
		super(glSurfaceView);
		_glSurfaceView = glSurfaceView;
		// The client version must be set before the renderer.
		_glSurfaceView.setEGLContextClientVersion(openGlES2Context ? 2 : 1);
		_glSurfaceView.setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		nativeSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		nativeDrawFrame();
	}

	public void onPause()
	{
		_glSurfaceView.onPause();
	}

	public void onResume()
	{
		_glSurfaceView.onResume();
	}
}
