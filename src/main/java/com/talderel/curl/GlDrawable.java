package com.talderel.curl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something the PageRenderer draws each frame, in its world coordinates.
 */
public interface GlDrawable
{
	/**
	 * Called on the GL thread, once per frame.
	 */
	public void draw(GL10 gl);
}
