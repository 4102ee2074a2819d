package com.talderel.curl;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * Shows the book's sheets in a PageRenderer and turns them with a page-curl drag. The sheet at the
 * current index lies face up on panel 2, the one before it lies turned over on panel 1.
 */
public class CurlView extends GLSurfaceView implements PageRenderer.RenderCallback
{
	/**
	 * updatePage gets a page just reset, the panel size, and an index from 0 to getPageCount() -
	 * 1.
	 */
	public static interface PageSource
	{
		public int getPageCount();
		public void updatePage(CurlPage page, int width, int height, int index);
	}

	public static interface SizeChangedObserver
	{
		public void onSizeChanged(int width, int height);
	}

	// Time a released sheet takes to finish its turn or fall back.
	public static final long ANIMATION_MILLIS = 300;

	// All state below is guarded by the renderer's lock, which onDrawFrame already holds.
	private final PageRenderer renderer;
	private PageSource pageSource;
	private SizeChangedObserver sizeObserver;
	private int index;
	private int viewMode = 1;
	private int panelWidth;
	private int panelHeight;
	// Set when the sheets on show must be chosen again at the next frame.
	private boolean dirty;

	// Three meshes are enough: two flat sheets and the lifted one. sheets[i] is the sheet whose
	// bitmaps meshes[i] holds (-1 for none), shown[] the mesh for each role: the sheet on panel 1,
	// the sheet on panel 2, the lifted sheet.
	private final CurlMesh[] meshes = new CurlMesh[3];
	/**
	 * -1 means the mesh holds no sheet.
	 */
	private final int[] sheets = { -1, -1, -1 };
	private final CurlMesh[] shown = new CurlMesh[3];

	// The turn under way: 1 forward, -1 back, 0 none. progress runs from 0 (lifted sheet flat on
	// panel 2) to 1 (flat on panel 1); after release it moves on from animFrom to 1 or 0, as the
	// turn completes or falls back.
	private int turn;
	private float progress;
	private boolean animating;
	private boolean complete;
	private long animStart;
	private float animFrom;

	public CurlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int i = 0; i < meshes.length; i++)
		{
			meshes[i] = new CurlMesh(new CurlPage());
		}
		renderer = new PageRenderer(this);
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setPageProvider(PageSource source)
	{
		synchronized (renderer)
		{
			pageSource = source;
			// No mesh is trusted to hold the new source's sheets, so all are filled again.
			Arrays.fill(sheets, -1);
			dirty = true;
		}
		requestRender();
	}

	public void setSizeChangedObserver(SizeChangedObserver observer)
	{
		// Not locked; read only in onSizeChanged.
		sizeObserver = observer;
	}

	public int getCurrentIndex()
	{
		synchronized (renderer)
		{
			return index;
		}
	}

	public void setCurrentIndex(int newIndex)
	{
		synchronized (renderer)
		{
			// Ranges from 0 to pageCount inclusive. At pageCount every sheet is turned and panel 2
			// is empty.
			index = Math.max(0, Math.min(pageCount(), newIndex));
			// Drops any drag or animation in progress.
			turn = 0;
			animating = false;
			dirty = true;
		}
		requestRender();
	}

	@Override
	public void setBackgroundColor(int color)
	{
		renderer.setBackgroundColor(color);
		requestRender();
	}

	public void setViewMode(int mode)
	{
		synchronized (renderer)
		{
			// Other modes still reach the renderer but leave viewMode as it was.
			if (mode == 1 || mode == 2)
			{
				viewMode = mode;
			}
			renderer.setLayoutMode(mode);
		}
	}

	public void setMargins(float left, float top, float right, float bottom)
	{
		renderer.setMargins(left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeObserver != null)
		{
			sizeObserver.onSizeChanged(w, h);
		}
	}

	private int pageCount()
	{
		return pageSource == null ? 0 : pageSource.getPageCount();
	}

	@Override
	public void onSurfaceReady()
	{
		synchronized (renderer)
		{
			for (CurlMesh mesh : meshes)
			{
				// The textures died with the old context. Each mesh uploads again on its next
				// draw.
				mesh.resetTextures();
			}
		}
	}

	@Override
	public void onPanelSizeChanged(int width, int height)
	{
		synchronized (renderer)
		{
			panelWidth = width;
			panelHeight = height;
			// Every sheet is filled again at the new size.
			Arrays.fill(sheets, -1);
			dirty = true;
		}
		requestRender();
	}

	@Override
	public void onFrameStart()
	{
		synchronized (renderer)
		{
			if (animating)
			{
				// Linear in time. For example, 150 ms in gives t = 0.5.
				float t = (SystemClock.uptimeMillis() - animStart) / (float) ANIMATION_MILLIS;
				if (t >= 1)
				{
					if (complete)
					{
						// Only a completed turn moves the index; a fall back leaves it.
						index += turn;
					}
					turn = 0;
					animating = false;
					dirty = true;
				}
				else
				{
					// Forward completes at 1 and back completes at 0; a fall back goes the other
					// way.
					float to = complete == (turn > 0) ? 1 : 0;
					progress = animFrom + (to - animFrom) * t;
					// Frames are drawn only on request, so the animation asks for the next one.
					requestRender();
				}
			}
			// The animation state above still advances while there is nothing to show.
			if (pageSource == null || panelWidth <= 0 || panelHeight <= 0)
			{
				return;
			}
			if (dirty)
			{
				dirty = false;
				showSheets();
			}
			// Per role: the panel-1 sheet lies turned over (1), the panel-2 sheet lies flat (0),
			// the lifted one follows progress. All are laid out from panel 2's rect.
			float[] at = { 1, 0, progress };
			for (int i = 0; i < shown.length; i++)
			{
				if (shown[i] != null)
				{
					shown[i].set(renderer.getPanelRect(2), at[i]);
				}
			}
		}
	}

	// Picks the sheets on show for the index and turn, fills the meshes that take new sheets and
	// lists them in the renderer, the lifted one last.
	private void showSheets()
	{
		int count = pageSource.getPageCount();
		// Forward: index-1 on panel 1, index+1 under the lifted index. Back: index-2, index,
		// lifted index-1. No turn: nothing lifted.
		int[] want = turn > 0 ? new int[] { index - 1, index + 1, index }
				: turn < 0 ? new int[] { index - 2, index, index - 1 }
				: new int[] { index - 1, index, -1 };
		boolean[] used = new boolean[meshes.length];
		for (int i = 0; i < want.length; i++)
		{
			shown[i] = null;
			// Missing sheets are dropped, such as panel 1 at index 0.
			if (want[i] < 0 || want[i] >= count)
			{
				want[i] = -1;
			}
			// Meshes already holding a wanted sheet are kept, so they are not filled again.
			for (int m = 0; m < meshes.length && want[i] >= 0; m++)
			{
				if (sheets[m] == want[i])
				{
					shown[i] = meshes[m];
					used[m] = true;
				}
			}
		}
		for (int i = 0; i < want.length; i++)
		{
			if (want[i] >= 0 && shown[i] == null)
			{
				int m = 0;
				// There are at most three distinct wanted sheets for three meshes, so a free mesh
				// always exists.
				while (used[m])
				{
					m++;
				}
				used[m] = true;
				sheets[m] = want[i];
				shown[i] = meshes[m];
				// Frees the old bitmaps before the source fills the page.
				meshes[m].getPage().reset();
				pageSource.updatePage(meshes[m].getPage(), panelWidth, panelHeight, want[i]);
			}
		}
		for (CurlMesh mesh : meshes)
		{
			// Re-added in role order so the lifted sheet draws last, on top.
			renderer.removeDrawable(mesh);
		}
		for (CurlMesh mesh : shown)
		{
			if (mesh != null)
			{
				renderer.addDrawable(mesh);
			}
		}
	}

	// The lifted sheet's progress that puts its free edge under the finger at world x.
	private float progressAt(float x)
	{
		RectF panel = renderer.getPanelRect(2);
		// Inverse of the free-edge rule in CurlMesh.set. For example, on a 400 wide panel a finger
		// 200 left of its right edge gives 0.25.
		float p = (panel.right - x) / (2 * panel.width());
		return Math.max(0, Math.min(1, p));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		PointF point = new PointF(event.getX(), event.getY());
		synchronized (renderer)
		{
			// Touches before layout are swallowed.
			if (panelWidth <= 0)
			{
				return true;
			}
			// Converted to world coordinates in place.
			renderer.screenToWorld(point);
			RectF left = renderer.getPanelRect(1);
			// With two panels the split is the spine between them; otherwise it is the centre of
			// panel 1's rect.
			float middle = viewMode == 2 ? left.right : left.centerX();
			switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
				// A new press during a turn or its animation is ignored.
				if (turn != 0)
				{
					break;
				}
				// Forward needs a sheet left to turn, back needs a sheet already turned.
				if (point.x > middle && index < pageCount())
				{
					turn = 1;
				}
				else if (point.x <= middle && index > 0)
				{
					turn = -1;
				}
				else
				{
					break;
				}
				dirty = true;
				// The lifted sheet follows the finger from the start.
			case MotionEvent.ACTION_MOVE:
				if (turn != 0 && !animating)
				{
					progress = progressAt(point.x);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (turn != 0 && !animating)
				{
					// The turn completes when the finger is released past the middle in the turn's
					// direction.
					complete = turn > 0 ? point.x < middle : point.x > middle;
					// The animation starts from where the finger left the sheet.
					animFrom = progressAt(point.x);
					animStart = SystemClock.uptimeMillis();
					animating = true;
				}
				break;
			}
		}
		requestRender();
		return true;
	}
}
