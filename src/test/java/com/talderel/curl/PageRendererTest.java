/*
 * Checks PageRenderer's geometry without a GL context: a proxy GL10 answers every call with 0,
 * false or null, and the callback records the panel size in pixels. A 400x200 surface gives a
 * world of x -2..2 and y 1..-1.
 */
package com.talderel.curl;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageRendererTest {
    private final int[] size = new int[2];
    private final PageRenderer r = new PageRenderer(new PageRenderer.RenderCallback() {
        public void onSurfaceReady() {}
        public void onFrameStart() {}
        public void onPanelSizeChanged(int w, int h) { size[0] = w; size[1] = h; }
    });

    private static void rect(float l, float t, float rt, float b, RectF x) {
        assertEquals(l, x.left, 1e-4f);
        assertEquals(t, x.top, 1e-4f);
        assertEquals(rt, x.right, 1e-4f);
        assertEquals(b, x.bottom, 1e-4f);
    }

    @Test
    public void layoutsPanelSizeAndScreenToWorld() {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (p, m, a) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);
        r.onSurfaceChanged(gl, 400, 200);
        // Margins are fractions of the world span: 0.25 of width 4 moves the left edge from -2 to
        // -1, 0.125 moves the right edge from 2 to 1.5, and 0.05 of height 2 trims 0.1 from top
        // and bottom.
        r.setMargins(0.25f, 0.05f, 0.125f, 0.05f);
        rect(-1, 0.9f, 1.5f, -0.9f, r.getPanelRect(1));
        rect(1.5f, 0.9f, 4, -0.9f, r.getPanelRect(2));
        assertEquals(250, size[0]);
        assertEquals(180, size[1]);
        // Mode 2 splits that area at x 0.25, so each panel reports 125 px.
        r.setLayoutMode(2);
        rect(-1, 0.9f, 0.25f, -0.9f, r.getPanelRect(1));
        rect(0.25f, 0.9f, 1.5f, -0.9f, r.getPanelRect(2));
        assertEquals(125, size[0]);
        assertEquals(180, size[1]);
        PointF a = new PointF(0, 0), b = new PointF(400, 200);
        r.screenToWorld(a);
        r.screenToWorld(b);
        assertEquals(-2, a.x, 1e-4f);
        assertEquals(1, a.y, 1e-4f);
        assertEquals(2, b.x, 1e-4f);
        assertEquals(-1, b.y, 1e-4f);
    }
}
