package com.talderel.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one CurlPage as a sheet hinged at the left edge (the spine) of a panel rect, bent round a
 * vertical cylinder. Progress 0 leaves it flat on the rect, front up; progress 1 lays it flat over
 * the spine onto the panel to the left, back up.
 */
public class CurlMesh implements GlDrawable
{
	// Strips across the sheet, and the largest cylinder radius as a fraction of the sheet width
	// (at most 2/PI^2, so the free edge can always follow the finger).
	private static final int COLUMNS = 40;
	/**
	 * 0.15 stays under 2/PI^2 (about 0.203).
	 */
	private static final float RADIUS = 0.15f;

	private final CurlPage page;
	private final FloatBuffer vertices;
	private final FloatBuffer texCoords;
	private int frontCount;
	private int backCount;
	private int[] textureIds;

	// Geometry of the last set(): spine x, fold axis x and radius.
	private float spine;
	private float fold;
	private float radius;

	public CurlMesh(CurlPage page)
	{
		this.page = page;
		// Each station along the sheet takes 4 floats (two 2D vertices). Two strips of at most
		// COLUMNS+1 stations each fit in this room; they use at most COLUMNS+3 stations together.
		int floats = (COLUMNS + 1) * 8;
		vertices = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoords = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public CurlPage getPage()
	{
		return page;
	}

	// Lays the sheet out over rect at the given progress, with the free edge at
	// rect.right - 2 * progress * width.
	public void set(RectF rect, float progress)
	{
		float w = rect.width();
		spine = rect.left;
		// The radius is 0 at progress 0 and 1 and largest at 0.5. For example, width 400 at
		// progress 0.5 gives radius 60.
		radius = RADIUS * w * (float) Math.sin(Math.PI * progress);
		// This places the free edge at rect.right - 2 * progress * w. For width 400 at progress
		// 0.5, fold is spine + 105.75 and the edge lands on the spine.
		fold = spine + w * (1 - progress) - (float) Math.PI * radius / 2;
		// At progress 0 and 1 the formula gives exactly spine + w and spine, so the clamp only
		// trims float error.
		fold = Math.max(spine, Math.min(spine + w, fold));
		// Past this distance from the spine the sheet runs back and shows its other side.
		float split = Math.max(0, fold - spine + (float) Math.PI * radius / 2);
		vertices.position(0);
		texCoords.position(0);
		// The front strip comes first in the buffers. draw() uses frontCount as the offset of the
		// back strip.
		frontCount = strip(rect, 0, Math.min(split, w), 1);
		backCount = strip(rect, split, w, 2);
		// Rewound so the GL pointers read from the start.
		vertices.position(0);
		texCoords.position(0);
	}

	// Adds a triangle strip for the part of the sheet from d0 to d1 away from the spine.
	private int strip(RectF rect, float d0, float d1, int side)
	{
		float w = rect.width();
		// Leaves out empty parts, and the sliver rounding leaves at the ends of a turn.
		if (d1 - d0 <= w * 1e-4f)
		{
			return 0;
		}
		Bitmap b = page.getTexture(side);
		// The texture is padded to a power of two, so s stops at the bitmap's share. For example,
		// 300 px in a 512 texture gives about 0.586.
		float sMax = b == null ? 1 : b.getWidth() / (float) pow2(b.getWidth());
		float tMax = b == null ? 1 : b.getHeight() / (float) pow2(b.getHeight());
		int n = 0;
		for (int i = 0; i <= COLUMNS; i++)
		{
			// The ends take d0 and d1 exactly. Stations between them sit on the shared grid
			// w*i/COLUMNS, so the front and back strips meet at the same points.
			float d = i == 0 ? d0 : i == COLUMNS ? d1 : w * i / COLUMNS;
			if (i == 0 || i == COLUMNS || (d > d0 && d < d1))
			{
				float x = xAt(spine + d);
				// The back is mirrored, so it reads the right way once turned over the spine.
				float s = (side == 1 ? d / w : 1 - d / w) * sMax;
				// A top and a bottom vertex per station. Only x depends on the curl.
				vertices.put(x).put(rect.top).put(x).put(rect.bottom);
				texCoords.put(s).put(0).put(s).put(tMax);
				n += 2;
			}
		}
		return n;
	}

	// Where the point of the sheet that lies flat at x ends up.
	private float xAt(float x)
	{
		// Flat up to the fold, then round the half cylinder, then flat again running back to the
		// left.
		if (x <= fold)
		{
			return x;
		}
		float arc = x - fold;
		if (arc < Math.PI * radius)
		{
			// Only the x of the cylinder is kept. Depth is lost, so draw order decides overlap.
			return fold + radius * (float) Math.sin(arc / radius);
		}
		return fold - (arc - (float) Math.PI * radius);
	}

	// Forgets the texture ids, as a new GL surface has lost them.
	public void resetTextures()
	{
		textureIds = null;
	}

	@Override
	public void draw(GL10 gl)
	{
		// changed is set by any setTexture, so both textures are deleted and uploaded again.
		if (page.changed && textureIds != null)
		{
			gl.glDeleteTextures(2, textureIds, 0);
			textureIds = null;
		}
		if (textureIds == null)
		{
			textureIds = new int[2];
			gl.glGenTextures(2, textureIds, 0);
			load(gl, textureIds[0], page.getTexture(1));
			load(gl, textureIds[1], page.getTexture(2));
			// Cleared only after both sides are uploaded.
			page.changed = false;
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Two floats per vertex. This needs the buffers at position 0, where set() leaves them.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		// The back-facing part lies over the front-facing one, so it goes last.
		drawSide(gl, 1, 0, frontCount);
		drawSide(gl, 2, frontCount, backCount);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private void drawSide(GL10 gl, int side, int first, int count)
	{
		// strip() returns either 0 or at least 4 vertices, so this skips only an empty side.
		if (count < 4)
		{
			return;
		}
		// Without a bitmap the side is drawn plain white.
		if (page.getTexture(side) != null)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[side - 1]);
		}
		gl.glColor4f(1, 1, 1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, count);
		// Switched off so the colour pass and later drawables are not textured.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		int color = page.getColor(side);
		// The colour is blended as a second pass over the same strip. Alpha 0 skips the pass.
		if (Color.alpha(color) > 0)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f,
					Color.blue(color) / 255f, Color.alpha(color) / 255f);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, count);
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	// Uploads the bitmap into the top left of a power-of-two sized texture, as GL ES 1.0 needs.
	private static void load(GL10 gl, int id, Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return;
		}
		int w = pow2(bitmap.getWidth());
		int h = pow2(bitmap.getHeight());
		Bitmap texture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The bitmap sits at 0,0 and the padding stays transparent. This matches sMax and tMax in
		// strip().
		new Canvas(texture).drawBitmap(bitmap, 0, 0, null);
		ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		texture.copyPixelsToBuffer(pixels);
		pixels.position(0);
		// Only the padded copy is recycled. The page's bitmap stays with the page.
		texture.recycle();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps edge samples from wrapping round to the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixels);
	}

	/**
	 * Smallest power of two at or above n, and 1 for n <= 1. For example, 300 gives 512.
	 */
	private static int pow2(int n)
	{
		int p = 1;
		while (p < n)
		{
			p <<= 1;
		}
		return p;
	}
}
