/*
 * Runs CurlActivity under Robolectric from intent extras and checks the page index, buttons,
 * dialogs, saved state and GL page drawing. The GL10 proxy logs each call name, adding width x
 * height for glTexImage2D, and gives glGenTextures increasing ids. host drives the view's private
 * renderer by hand through create, size and one frame, so textures and draw calls can be counted.
 * Private fields are reached by reflection, and the main looper is advanced explicitly for
 * animations and dialogs. In portrait, number n opens at index 64 - n (5 gives 59, 12 gives 52).
 */
package com.talderel.curl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import com.gulzartech.namazfull.R;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talderel.curl")
public class ReaderTest {
    private ActivityController<CurlActivity> ctl;
    private PageRenderer r;
    private int ids;
    private final List<String> calls = new ArrayList<>();
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
        String n = m.getName();
        calls.add(n.equals("glTexImage2D") ? n + a[3] + "x" + a[4] : n);
        // Ids start at 1 and never repeat within a test; a[0] ids are written into the array
        // starting at offset a[2].
        if (n.equals("glGenTextures")) for (int i = 0; i < (int) a[0]; i++) ((int[]) a[1])[(int) a[2] + i] = ++ids;
        Class<?> t = m.getReturnType();
        return t == int.class ? 0 : t == boolean.class ? false : null;
    });

    private CurlActivity start(String key, Object v) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CurlActivity.class);
        // Integer values go in as int extras (RESUME_PAGE) and everything else as String (number);
        // any other type fails the cast.
        i = v instanceof Integer ? i.putExtra(key, (int) v) : i.putExtra(key, (String) v);
        ctl = Robolectric.buildActivity(CurlActivity.class, i).setup();
        return ctl.get();
    }

    private CurlActivity open(String n) { return start("number", n); }
    private CurlView view() { return ctl.get().findViewById(R.id.curl); }
    private int index() { return view().getCurrentIndex(); }
    /**
     * Advances the paused main looper's clock by ms and runs posted work that falls due; 0 runs
     * only work that is already due.
     */
    private void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    private void click(int id) { ctl.get().findViewById(id).performClick(); idle(0); }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so inherited fields are not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void host(int w, int h) throws Exception {
        r = (PageRenderer) field(view(), "renderer");
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, w, h);
        // Called in the order the GL thread would use: create, then size, then a first frame.
        r.onDrawFrame(gl);
    }

    private List<CurlPage> filled() throws Exception {
        List<CurlPage> l = new ArrayList<>();
        // A mesh counts as filled once its page holds a front texture.
        for (CurlMesh m : (CurlMesh[]) field(view(), "meshes")) if (m.getPage().getTexture(1) != null) l.add(m.getPage());
        return l;
    }

    private AlertDialog dialog(int button) { click(button); return (AlertDialog) ShadowDialog.getLatestDialog(); }
    private void go(AlertDialog d, String text) {
        // null keeps the text the dialog already shows.
        if (text != null) HomeScreenTest.editText(d).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void drag(float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and y 300; only DOWN uses x0, so the drag jumps
        // straight to x1.
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            view().onTouchEvent(MotionEvent.obtain(t, t, a, a == MotionEvent.ACTION_DOWN ? x0 : x1, 300, 0));
        r.onDrawFrame(gl);
    }
    /**
     * Advancing by ANIMATION_MILLIS lets the turn or fall-back animation run out, and the index is
     * read only after the frame that follows.
     */
    private void settle() { idle(CurlView.ANIMATION_MILLIS); r.onDrawFrame(gl); }

    @Test
    public void opensAtPageAskedElseResumePageAndRotationKeepsIndex() {
        start("RESUME_PAGE", 10);
        assertEquals(10, index());
        open("5");
        assertEquals(59, index());
        open("40");
        click(R.id.nextButton);
        RuntimeEnvironment.setQualifiers("+land");
        // After one next from index 24, recreating in landscape must keep index 25 rather than
        // reopen from the number extra.
        ctl.recreate();
        assertEquals(25, index());
    }

    @Test
    public void glHostFillsSheetsOnShowAtPanelSizeLoadsTexturesAndDraws() throws Exception {
        open("5");
        host(300, 600);
        List<CurlPage> pages = filled();
        // Two sheets get textures, and each page texture matches the 300x600 panel.
        assertEquals(2, pages.size());
        for (CurlPage p : pages) {
            assertEquals(300, p.getTexture(1).getWidth());
            assertEquals(600, p.getTexture(2).getHeight());
        }
        int[] sheets = ((int[]) field(view(), "sheets")).clone();
        java.util.Arrays.sort(sheets);
        // Sorted, the view's sheet slots are 58 and 59 plus one -1.
        assertArrayEquals(new int[] {-1, 58, 59}, sheets);
        // The 300x600 texture is uploaded as 512x1024, the next powers of two up.
        assertTrue(calls.contains("glTexImage2D512x1024"));
        // The first frame issues exactly three glDrawArrays calls.
        assertEquals(3, java.util.Collections.frequency(calls, "glDrawArrays"));
        calls.clear();
        // A second onSurfaceCreated acts as a lost context, and the next frame must upload the
        // textures again.
        r.onSurfaceCreated(gl, null);
        r.onDrawFrame(gl);
        assertTrue(calls.contains("glTexImage2D512x1024"));
    }

    @Test
    public void dragTurnsSheetWhenReleasedPastMiddleElseFallsBack() throws Exception {
        open("5");
        host(300, 600);
        // On a 300-wide view, a rightward drag from 50 to 250 ends past the middle at 150; the
        // index changes to 58 only after the animation.
        drag(50, 250);
        assertEquals(59, index());
        settle();
        assertEquals(58, index());
        // A drag from 250 to 200 never crosses 150, so the sheet falls back and 58 stays.
        drag(250, 200);
        settle();
        assertEquals(58, index());
        drag(250, 50);
        settle();
        assertEquals(59, index());
    }

    @Test
    public void dragWithNoSheetToLiftDoesNothing() throws Exception {
        open("1");
        host(300, 600);
        // At index 63 a leftward drag, which would raise the index, does nothing; at 0 a rightward
        // drag, which would lower it, also does nothing.
        drag(250, 50);
        settle();
        assertEquals(63, index());
        view().setCurrentIndex(0);
        drag(50, 250);
        settle();
        assertEquals(0, index());
    }

    @Test
    public void nextAndPreviousMoveOnePageAndStopAtEnds() {
        open("1");
        // Next raises the index by one and stops at 63; previous lowers it by one and stops at 0.
        click(R.id.nextButton);
        assertEquals(63, index());
        click(R.id.previousButton);
        assertEquals(62, index());
        open("63");
        click(R.id.previousButton);
        click(R.id.previousButton);
        assertEquals(0, index());
        click(R.id.nextButton);
        assertEquals(1, index());
    }

    @Test
    public void gotoShowsPageOrAsksForNumber() {
        open("1");
        AlertDialog d = dialog(R.id.gotoButton);
        assertTrue(d.isShowing());
        go(d, "12");
        assertEquals(52, index());
        assertFalse(d.isShowing());
        d = dialog(R.id.gotoButton);
        go(d, "");
        // An empty number shows a toast, keeps the dialog open and leaves the index at 52.
        assertEquals("Enter Page Number", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(52, index());
    }

    @Test
    public void bookmarkSavesPageOnShowOnceAndAsksForName() {
        open("1");
        go(dialog(R.id.gotoButton), "12");
        AlertDialog d = dialog(R.id.bookmarkButton);
        assertEquals("Page 12", HomeScreenTest.editText(d).getText().toString());
        go(d, null);
        assertFalse(d.isShowing());
        // A second bookmark on the same page, even under another name, adds no row: the database
        // ends with one row, named Page 12 with favoId 12.
        go(dialog(R.id.bookmarkButton), "Again");
        d = dialog(R.id.bookmarkButton);
        go(d, "");
        assertEquals("Enter Page Name", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        FavoritesDatabase db = new FavoritesDatabase(ctl.get());
        Cursor c = db.getFavorites();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Page 12", c.getString(c.getColumnIndex("favoName")));
        assertEquals(12, c.getInt(c.getColumnIndex("favoId")));
        c.close();
        db.close();
    }

    @Test
    public void backLeavesReaderAndSavesIndex() {
        Activity a = open("5");
        click(R.id.previousButton);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes the activity and stores the index (58, after one previous from 59) under
        // resume_page in CurlPref.
        assertEquals(58, a.getSharedPreferences("CurlPref", 0).getInt("resume_page", -1));
    }

    private boolean shown(GlobalActivity app, long wait, int button) {
        idle(wait);
        // The idle(0) in click does not move the clock, so an ad shown by the click stamps
        // lastTime with exactly this value.
        long now = ShadowSystem.currentTimeMillis();
        click(button);
        return app.getLastTime() == now;
    }

    @Test
    public void interstitialShownOnlyWhenIntervalPassedSinceLastShownAnywhere() {
        GlobalActivity app = (GlobalActivity) open("5").getApplication();
        app.setLastTime(ShadowSystem.currentTimeMillis());
        // 170 s after the last stamp is too soon and 181 s is enough; each show restarts the
        // count, whichever button caused it.
        assertFalse(shown(app, 170_000, R.id.gotoButton));
        assertTrue(shown(app, 11_000, R.id.nextButton));
        assertFalse(shown(app, 170_000, R.id.previousButton));
        assertTrue(shown(app, 11_000, R.id.bookmarkButton));
    }

    @Test
    public void landscapeShowsTwoImagesASheetSideBySideAndOpensAtPageOne() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        open("1");
        // In landscape, number 1 opens at index 32, not 63.
        assertEquals(32, index());
        host(600, 400);
        RectF p1 = r.getPanelRect(1), p2 = r.getPanelRect(2);
        // On 600x400 the world spans x -1.5..1.5, and the two panels meet edge to edge between
        // -1.2 and 1.2.
        assertEquals(-1.2f, p1.left, 1e-4f);
        assertEquals(p1.right, p2.left, 1e-4f);
        assertEquals(1.2f, p2.right, 1e-4f);
        List<CurlPage> pages = filled();
        assertEquals(1, pages.size());
        Bitmap front = pages.get(0).getTexture(1), back = pages.get(0).getTexture(2);
        // One sheet is filled: its front comes from photo_3728, and its 240x360 back has the
        // curl_page_image_bg colour at its centre.
        assertEquals(240, back.getWidth());
        assertEquals(360, back.getHeight());
        String image = ctl.get().getResources().getResourceName(R.drawable.photo_3728);
        assertTrue(shadowOf(front).getDescription().contains(image));
        assertEquals(ctl.get().getResources().getInteger(R.integer.curl_page_image_bg), back.getPixel(120, 180));
    }
}
