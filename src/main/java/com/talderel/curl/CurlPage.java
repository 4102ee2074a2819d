package com.talderel.curl;

import android.graphics.Bitmap;

/**
 * One sheet of the book: a bitmap and a colour for each side, 1 = front, 2 = back. The colour is
 * blended over its side when drawn; fully transparent (the default) leaves the side as it is.
 */
public class CurlPage
{
	private final Bitmap[] textures = new Bitmap[2];
	private final int[] colors = new int[2];
	// Set whenever a bitmap changes, so the mesh knows to reload its textures.
	boolean changed;

	public Bitmap getTexture(int side)
	{
		// side must be 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		return textures[side - 1];
	}

	public void setTexture(Bitmap bitmap, int side)
	{
		Bitmap old = textures[side - 1];
		// A bitmap still set on the other side, or set again here, is not recycled.
		if (old != null && old != bitmap && old != textures[2 - side])
		{
			old.recycle();
		}
		textures[side - 1] = bitmap;
		// Set even when the same bitmap is set again.
		changed = true;
	}

	public int getColor(int side)
	{
		return colors[side - 1];
	}

	public void setColor(int color, int side)
	{
		// Colours do not set changed, since draw() reads them each frame.
		colors[side - 1] = color;
	}

	// Frees both bitmaps and clears the colours, before the page is filled again.
	public void reset()
	{
		setTexture(null, 1);
		setTexture(null, 2);
		colors[0] = colors[1] = 0;
	}
}
