/*
 * Robolectric tests of the home screen. Each test starts MainActivity visible with the
 * application's interstitial clock at zero, finds buttons by their exact text or fires drawer menu
 * items, and reads what was started from the activity's shadow. Ads and analytics are checked
 * through log lines Robolectric captures under the tags "AdView" and "Tracker". find() does the
 * view searching for every helper, and settle() pumps time so drawer slides finish. Two activity
 * subclasses swap in resources that read admob_visibility as "0".
 */
package com.talderel.curl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.gulzartech.namazfull.R;

import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private MainActivity home;

    @Before
    public void start() {
        ((GlobalActivity) RuntimeEnvironment.getApplication()).setLastTime(0);
        home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private View withWord(String word) {
        // Matches the whole text exactly, case included, and returns the first such view in
        // depth-first order; it returns null if there is none, so the caller's click would throw.
        return find(home.getWindow().getDecorView(), v -> v instanceof TextView && word.equals(((TextView) v).getText().toString()));
    }

    private Intent click(String word) {
        withWord(word).performClick();
        // Robolectric removes the intent it returns from its queue, and returns null when nothing
        // was started.
        return shadowOf(home).getNextStartedActivity();
    }

    private Intent drawerItem(int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms run about 960 ms of looper time; calling computeScroll at each step
        // moves the drawer's slide on, as no frames are drawn to do it.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void startShowsToolbarToggleBannerAndButtons() {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        assertTitleReadable(toolbar);
        assertNotNull(home.getSupportActionBar());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(home.findViewById(R.id.adView) instanceof AdView);
        for (String word : new String[] {"Quick Link", "Index", "Chapters", "Resume", "Goto Page",
                "Bookmarks", "Share", "Rate", "More Apps"}) {
            // Each label must be a Button itself, not a TextView inside one.
            assertTrue(word, withWord(word) instanceof Button);
        }
    }

    @Test
    public void toggleOpensDrawerItemClosesItAndBackClosesBeforeLeaving() {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The drawer toggle is an ImageButton child of the toolbar; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawerItem(R.id.nav_home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // With the drawer open, back only closes it; only the second back, with the drawer closed,
        // finishes the screen.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void quickLinkOpensReaderAtPageOne() {
        Intent reader = click("Quick Link");
        assertEquals(CurlActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra("number"));
    }

    @Test
    public void indexAndChaptersOpenTheirListAndARowOpensItsPage() throws Exception {
        for (String button : new String[] {"Index", "Chapters"}) {
            Intent index = click(button);
            assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
            IndexActivity screen = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
            assertEquals(index.getStringExtra("indexName"), screen.getSupportActionBar().getTitle());
            assertTitleReadable((Toolbar) screen.findViewById(R.id.toolbar));
            ListView list = (ListView) screen.findViewById(R.id.indexListView);
            // Row 2 of the "index" array in the JSON passed to the list screen; tapping position 2
            // must send that row's pageNum as the "number" extra.
            JSONObject row = new JSONObject(index.getStringExtra("indexString")).getJSONArray("index").getJSONObject(2);
            list.performItemClick(null, 2, 2);
            assertEquals(row.getString("pageNum"),
                    shadowOf(screen).getNextStartedActivity().getStringExtra("number"));
        }
    }

    @Test
    public void resumeOpensReaderAtSavedIndexOrFirstPage() {
        Intent first = click("Resume");
        assertEquals(0, first.getIntExtra("RESUME_PAGE", -1));
        CurlActivity reader = Robolectric.buildActivity(CurlActivity.class, first).setup().get();
        CurlView curl = reader.findViewById(R.id.curl);
        assertEquals(63, curl.getCurrentIndex());
        // Moving to index 40 and pressing back must save it, since the drawer's Resume item is
        // then expected to carry 40.
        curl.setCurrentIndex(40);
        reader.onBackPressed();

        Intent again = drawerItem(R.id.nav_resume);
        assertEquals(CurlActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(40, again.getIntExtra("RESUME_PAGE", -1));
    }

    @Test
    public void gotoDialogOpensPageToastsOnEmptyAndCancels() {
        home.findViewById(R.id.gotoPageButton).performClick();
        // Idles the main looper before reading the latest dialog, so anything the click posted has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the field empty, OK shows a toast and the dialog stays open; with "12" it starts
        // the reader at page 12 and closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter Page Number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        editText(dialog).setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("12", shadowOf(home).getNextStartedActivity().getStringExtra("number"));
        assertFalse(dialog.isShowing());

        // The same dialog object is checked again, so the drawer's Goto Page is expected to reuse
        // the one dialog the button showed.
        drawerItem(R.id.nav_goto_page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bookmarksButtonAndDrawerItemOpenBookmarks() {
        assertEquals(BookmarkActivity.class.getName(), click("Bookmarks").getComponent().getClassName());
        assertEquals(BookmarkActivity.class.getName(), drawerItem(R.id.nav_bookmark).getComponent().getClassName());
    }

    @Test
    public void shareOffersAStoreLinkForThisPackage() {
        // The button and the drawer item must build the same chooser around a plain-text send.
        for (Intent chooser : new Intent[] {click("Share"), drawerItem(R.id.nav_share)}) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
        }
    }

    @Test
    public void rateOpensMarketOrElseTheWebStore() {
        // Before activity checks are on, the market link is started even though nothing handles
        // it.
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), click("Rate").getData());
        // From here Robolectric throws ActivityNotFoundException for intents nothing resolves, so
        // the market link fails and Rate is expected to fall back to the web store link, which the
        // fake browser entry lets resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), drawerItem(R.id.nav_rate_app).getData());
    }

    @Test
    public void moreAppsOpensTheMakersStorePage() {
        // The store page comes from the play_more_apps string, so both entry points must use that
        // resource.
        Uri page = Uri.parse(home.getString(R.string.play_more_apps));
        assertEquals(page, click("More Apps").getData());
        assertEquals(page, drawerItem(R.id.nav_more_apps).getData());
    }

    @Test
    public void interstitialIsPacedAppWide() {
        GlobalActivity app = (GlobalActivity) home.getApplication();
        click("Index");
        // The first paced click after a zero clock shows an interstitial and stamps the time.
        long shown = app.getLastTime();
        assertTrue(shown > 0);
        click("Bookmarks");
        click("Resume");
        // Bookmarks and Resume come right after, inside the pacing window, so the stamp is
        // unchanged.
        assertEquals(shown, app.getLastTime());
        // Three minutes plus one second ago, that is 181000 ms before now, which puts the last
        // showing outside the window.
        long overThreeMinutes = System.currentTimeMillis() - 3 * 60000 - 1000;
        app.setLastTime(overThreeMinutes);
        click("Quick Link");
        assertTrue(app.getLastTime() > overThreeMinutes);

        app.setLastTime(0);
        // The reader's next button is paced by the same application clock, and the home screen's
        // Goto Page is then expected to leave that stamp unchanged.
        CurlActivity reader = Robolectric.buildActivity(CurlActivity.class, new Intent().putExtra("number", "1")).setup().get();
        reader.findViewById(R.id.nextButton).performClick();
        shown = app.getLastTime();
        assertTrue(shown > 0);
        home.findViewById(R.id.gotoPageButton).performClick();
        assertEquals(shown, app.getLastTime());
    }

    @Test
    public void jobsSendAnalyticsHits() {
        // Opening the home screen in start() logs a "Home" hit.
        assertTrue(hits().contains("Home"));
        click("Share");
        click("Chapters");
        // Share and Chapters each log their own hit; contains() matches anywhere in the joined log
        // text.
        assertTrue(hits().contains("Share App Selected"));
        assertTrue(hits().contains("Page Index Selected"));
    }

    @Test
    public void adsOffRequestsNoBannerOnHomeOrIndex() {
        // The normal home screen from start() is expected to log under AdView; the log is then
        // cleared so only the ads-off screens count.
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
        ShadowLog.clear();
        Robolectric.buildActivity(AdsOffHome.class).setup();
        // Built with the intent the Index button started, so the ads-off index screen gets the
        // same extras as the real one.
        Robolectric.buildActivity(AdsOffIndex.class, click("Index")).setup();
        assertTrue(ShadowLog.getLogsForTag("AdView").isEmpty());
    }

    /** The home screen with admob_visibility read as "0". */
    public static class AdsOffHome extends MainActivity {
        private Resources resources;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // An AppCompat theme must be set before super.onCreate applies it; the no-action-bar
            // one leaves the action bar slot for the screen's own toolbar.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Resources getResources() {
            // Wrapped once and cached, so every later lookup on this activity goes through the
            // same override.
            return resources != null ? resources : (resources = adsOff(super.getResources()));
        }
    }

    /** The index screen with admob_visibility read as "0". */
    public static class AdsOffIndex extends IndexActivity {
        private Resources resources;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Resources getResources() {
            return resources != null ? resources : (resources = adsOff(super.getResources()));
        }
    }

    private static Resources adsOff(Resources real) {
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only getString(int) is overridden; lookups through getText or other paths still
                // read the real value.
                return id == R.string.admob_visibility ? "0" : super.getString(id);
            }
        };
    }

    private static String hits() {
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // Messages are joined one per line so a test can search them all with one contains().
            hits.append(item.msg).append('\n');
        }
        return hits.toString();
    }

    static EditText editText(Dialog dialog) {
        return (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
    }

    private static void assertTitleReadable(Toolbar toolbar) {
        TextView title = (TextView) find(toolbar, v -> v instanceof TextView && toolbar.getTitle().equals(((TextView) v).getText()));
        // The cast requires the toolbar's background to be a plain colour drawable; 4.5 to 1 is
        // the usual minimum contrast for body text.
        int bar = ((ColorDrawable) toolbar.getBackground()).getColor();
        assertTrue("title contrasts with the bar", ColorUtils.calculateContrast(title.getCurrentTextColor(), bar) >= 4.5);
    }

    static View find(View view, Predicate<View> wanted) {
        // Pre-order: a view is tested before its children, and the first match in that order wins.
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        // Returns null when nothing matches; callers that click or cast the result would then
        // throw.
        return null;
    }
}
