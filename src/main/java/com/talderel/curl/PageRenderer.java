/*
 * Renders pages with OpenGL ES 1.x in a world space whose vertical range is -1 to 1 and whose
 * horizontal range scales with the aspect ratio. onSurfaceChanged sets this viewport and its
 * projection. updateLayout then cuts one or two page panels out of it using fractional margins and
 * reports the panel's pixel size through RenderCallback. Each frame clears to the background color
 * and draws the registered GlDrawables in list order. List changes, layout changes and drawing
 * share the renderer's lock.
 */
package com.talderel.curl;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageRenderer implements GLSurfaceView.Renderer
{
	public static interface RenderCallback
	{
		public void onSurfaceReady();
		public void onFrameStart();
		public void onPanelSizeChanged(int panelWidth, int panelHeight);
	}
	
	private RenderCallback callback;
	private Vector<GlDrawable> drawables;
	private int backgroundColor;
	
	private RectF margins = new RectF();
	// 1 = one page, 2 = two pages
	private int layoutMode = 1;
	
	private RectF viewport = new RectF();
	private int viewWidth;
	private int viewHeight;
	
	private RectF leftPanel;
	private RectF rightPanel;
	
	private void updateLayout()
	{
		// The viewport stays empty until onSurfaceChanged runs, so layout waits until then;
		// viewport.height() is negative because top is 1 and bottom is -1.
		if (viewport.width() == 0 || viewport.height() == 0)
		{
			return;
		}

		if (layoutMode == 1)
		{
			// Margins are fractions of the viewport, and the negative height moves top down and
			// bottom up; on 800x480 a left margin of 0.1 gives -1.667 + 3.333*0.1 = -1.333.
			rightPanel.set(viewport);
			rightPanel.left += viewport.width() * margins.left;
			rightPanel.right -= viewport.width() * margins.right;
			rightPanel.top += viewport.height() * margins.top;
			rightPanel.bottom -= viewport.height() * margins.bottom;
			// In single-page mode the left panel holds the page, and the right panel is shifted
			// one full width past it.
			leftPanel.set(rightPanel);
			rightPanel.offset(rightPanel.width(), 0);
			// World size is converted to pixels; both heights are negative, so the result is
			// positive.
			int viewportPixelWidth = (int) (rightPanel.width()*viewWidth/viewport.width());
			int viewportPixelHeight = (int) (rightPanel.height()*viewHeight/viewport.height());
			
			callback.onPanelSizeChanged(
					viewportPixelWidth, viewportPixelHeight);
		}
		else if (layoutMode == 2)
		{
			rightPanel.set(viewport);
			rightPanel.left += viewport.width() * margins.left;
			rightPanel.right -= viewport.width() * margins.right;
			rightPanel.top += viewport.height() * margins.top;
			rightPanel.bottom -= viewport.height() * margins.bottom;
			leftPanel.set(rightPanel);
			// Two-page mode splits the inset area at its midpoint; on 800x480 with no margins each
			// panel is 1.667 wide, and 1.667*800/3.333 gives 400 pixels.
			leftPanel.right = (leftPanel.right + leftPanel.left)/2;
			rightPanel.left = leftPanel.right;
			
			int viewportPixelWidth = (int) (rightPanel.width()*viewWidth/viewport.width());
			int viewportPixelHeight = (int) (rightPanel.height()*viewHeight/viewport.height());
			
			callback.onPanelSizeChanged(viewportPixelWidth, viewportPixelHeight);
		}
	}
	
	// 1 = left panel, 2 = right panel
	public RectF getPanelRect(int panel)
	{
		// The live RectF is returned, so later layout updates show through it; any other number
		// gives null.
		if (panel == 1)
		{
			return leftPanel;
		}
		else if (panel == 2)
		{
			return rightPanel;
		}
		
		return null;
	}
	
	public synchronized void setMargins(float left, float top, float right, float bottom)
	{
		margins.left = left;
		margins.top = top;
		margins.right = right;
		margins.bottom = bottom;

		updateLayout();
	}
	
	public void screenToWorld(PointF point)
	{
		point.x = viewport.left + viewport.width()*point.x/viewWidth;
		// The y axis flips because viewport.height() is -2: screen y 0 maps to world 1, and y
		// equal to viewHeight maps to -1.
		point.y = viewport.top - (-viewport.height())*point.y/viewHeight;
	}
	
	public  synchronized void addDrawable(GlDrawable drawable)
	{
		// Removing first keeps each drawable listed once and moves a re-added one to the end, so
		// it is drawn last, over the others, with depth testing off.
		removeDrawable(drawable);
		drawables.add(drawable);
	}
	
	public void setBackgroundColor(int color)
	{
		backgroundColor = color;
	}
	
	public synchronized void removeDrawable(GlDrawable drawable)
	{
		while (drawables.remove(drawable));
	}

	public PageRenderer(RenderCallback callback)
	{
		this.callback = callback;

		drawables = new Vector<GlDrawable>();
		leftPanel = new RectF();
		rightPanel = new RectF();
	}
	
	public  synchronized void setLayoutMode(int mode)
	{
		if (mode == 1)
		{
			this.layoutMode = mode;
			updateLayout();
		}
		else if (mode == 2)
		{
			this.layoutMode = mode;
			updateLayout();
		}
	}

	@Override
	public  synchronized void onDrawFrame(GL10 gl)
	{
		callback.onFrameStart();
		// Clear the screen.
		gl.glClearColor(
				Color.red(backgroundColor) / 255.0f,
				Color.green(backgroundColor) / 255.0f,
				Color.blue(backgroundColor) / 255.0f,
				Color.alpha(backgroundColor) / 255.0f);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Resets the modelview matrix, which onSurfaceChanged leaves current, so every frame's
		// drawables start from identity.
		gl.glLoadIdentity();

		for (int i = 0; i < drawables.size(); ++i)
		{	
			drawables.get(i).draw(gl);
		}
	}
	
	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		
		float perceivedRatio = (float) width / (float) height;

		viewWidth = width;
		viewHeight = height;
		viewport.top = 1;
		viewport.bottom = -1;
		// Width is scaled by the aspect ratio so world units are square; 800x480 gives ±1.667.
		viewport.left = -perceivedRatio;
		viewport.right = perceivedRatio;
		
		updateLayout();

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, viewport.left, viewport.right, viewport.bottom, viewport.top);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT,
				GL10.GL_NICEST);
		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT,
				GL10.GL_NICEST);

		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		
		callback.onSurfaceReady();
	}
}
