/*
 * Drives IndexActivity under Robolectric with a JSON page index passed in the launching intent,
 * and checks the rows its PageIndexAdapter builds. The open helper starts the screen with a title,
 * the JSON, a right-to-left flag and a default icon name, then returns the list. row inflates one
 * row view straight from the adapter, and rule reads one RelativeLayout rule from a child's layout
 * params. The tests cover row text, the reader intent a tap starts, entries without a page number,
 * and where the icon and name sit in each direction.
 */
package com.talderel.curl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.gulzartech.namazfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
    /**
     * Two entries: the first names an icon file and the second has an empty icon, so the tests can
     * see when the default icon, if one is given, takes its place.
     */
    private static final String INDEX = "{\"index\":[{\"pageName\":\"Iconed\",\"pageNum\":\"4\",\"pageIcon\":\"photo_1198.png\"},"
            + "{\"pageName\":\"Plain\",\"pageNum\":\"9\",\"pageIcon\":\"\"}]}";

    private ListView open(String index, boolean rtl, String defaultIcon) {
        Intent intent = new Intent().putExtra("indexName", "Chapters").putExtra("indexString", index)
                .putExtra("indexRTL", rtl).putExtra("indexIcon", defaultIcon);
        IndexActivity screen = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        // The banner slot must inflate as the AdView class on the test classpath; a failed check
        // here stops every test before its own assertions.
        assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
        return (ListView) screen.findViewById(R.id.indexListView);
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row on each call, so no
        // two calls share views.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rule(View row, int id, int verb) {
        // getRules() holds one slot per verb: RelativeLayout.TRUE for a set boolean rule such as
        // ALIGN_PARENT_RIGHT, the anchor view id for rules such as LEFT_OF, and 0 where the rule
        // is not set.
        return ((RelativeLayout.LayoutParams) row.findViewById(id).getLayoutParams()).getRules()[verb];
    }

    @Test
    public void listsOneRowPerEntryAndATapOpensItsPage() {
        ListView list = open(INDEX, false, "");
        assertTrue(list.getAdapter() instanceof PageIndexAdapter);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("9", ((TextView) row.findViewById(R.id.indexPageNum)).getText().toString());
        assertEquals("Plain", ((TextView) row.findViewById(R.id.indexPageName)).getText().toString());
        // Robolectric records the started activity instead of launching it, so the intent can be
        // read back with getNextStartedActivity.
        list.performItemClick(row, 1, 1);
        Intent reader = shadowOf((IndexActivity) list.getContext()).getNextStartedActivity();
        assertEquals(CurlActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("9", reader.getStringExtra("number"));
    }

    @Test
    public void anEntryWithoutPageNumberKeepsLaterRowsOnTheirPages() {
        // The first entry has no pageNum, yet the row count and the second row's page must not
        // shift.
        ListView list = open("{\"index\":[{\"pageName\":\"No number\"},{\"pageName\":\"Plain\",\"pageNum\":\"9\"}]}", false, "");
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("9", shadowOf((IndexActivity) list.getContext()).getNextStartedActivity().getStringExtra("number"));
        list.performItemClick(null, 0, 0);
        Intent reader = shadowOf((IndexActivity) list.getContext()).getNextStartedActivity();
        // Launching the recorded intent shows where an entry without a number lands: index 63, the
        // same index ReaderTest gets for number 1.
        CurlView curl = Robolectric.buildActivity(CurlActivity.class, reader).setup().get().findViewById(R.id.curl);
        assertEquals(63, curl.getCurrentIndex());
    }

    @Test
    public void iconSideRowIconDefaultIconAndMargin() {
        ListView rtl = open(INDEX, true, "");
        View iconed = row(rtl, 0);
        // The pageIcon name, .png suffix included, must resolve to the drawable with the same base
        // name.
        assertEquals(R.drawable.photo_1198,
                shadowOf(((ImageView) iconed.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(RelativeLayout.TRUE, rule(iconed, R.id.imgIcon, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(R.id.imgIcon, rule(iconed, R.id.indexPageName, RelativeLayout.LEFT_OF));
        assertEquals(15, ((RelativeLayout.LayoutParams) iconed.findViewById(R.id.indexPageName).getLayoutParams()).rightMargin);
        View plain = row(rtl, 1);
        // An empty pageIcon with no default leaves the image empty and the name's right margin at
        // 0.
        assertNull(((ImageView) plain.findViewById(R.id.imgIcon)).getDrawable());
        assertEquals(0, ((RelativeLayout.LayoutParams) plain.findViewById(R.id.indexPageName).getLayoutParams()).rightMargin);

        View withDefault = row(open(INDEX, false, "photo_6429.png"), 1);
        assertEquals(R.drawable.photo_6429,
                shadowOf(((ImageView) withDefault.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // Left to right, the icon is not pinned right (0), the name sits right of it with a left
        // margin of 15, and the page number takes the right edge.
        assertEquals(0, rule(withDefault, R.id.imgIcon, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(R.id.imgIcon, rule(withDefault, R.id.indexPageName, RelativeLayout.RIGHT_OF));
        assertEquals(RelativeLayout.TRUE, rule(withDefault, R.id.indexPageNum, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(15, ((RelativeLayout.LayoutParams) withDefault.findViewById(R.id.indexPageName).getLayoutParams()).leftMargin);
    }
}
