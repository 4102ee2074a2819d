/*
 * Robolectric tests that seed the app's FavoritesDatabase directly, build BookmarkActivity over
 * it, and check its rows, the intent a tap starts and the restart a long press causes. rows()
 * flattens the table into "id name;" text so that content and order compare as one string.
 */
package com.talderel.curl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gulzartech.namazfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private final FavoritesDatabase database = new FavoritesDatabase(RuntimeEnvironment.getApplication());

    private String rows() {
        StringBuilder rows = new StringBuilder();
        Cursor cursor = database.getFavorites();
        while (cursor.moveToNext()) {
            // Two rows, page 7 named First then page 12 named Wazu, give "7 First;12 Wazu;".
            rows.append(cursor.getInt(cursor.getColumnIndexOrThrow("favoId"))).append(' ')
                    .append(cursor.getString(cursor.getColumnIndexOrThrow("favoName"))).append(';');
        }
        cursor.close();
        return rows.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInOrderSavedTapOpensPageLongPressRemoves() {
        // Saved out of page order, so finding page 12 at row 0 shows the list follows save order,
        // not page number.
        database.addFavorite(new Favorite("Wazu", 12));
        database.addFavorite(new Favorite("Azan", 3));
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.bookmarkListView);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("12", text(first, R.id.indexPageNum));
        assertEquals("Wazu", text(first, R.id.indexPageName));
        // The row is measured exactly 480 px wide with an unspecified height, then laid out, so
        // its two text views get real edges to compare.
        first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        first.layout(0, 0, 480, first.getMeasuredHeight());
        assertTrue("name left of number, apart",
                first.findViewById(R.id.indexPageName).getRight() < first.findViewById(R.id.indexPageNum).getLeft());

        // Position 1 is the second saved row, page 3, hence the "3" extra.
        list.performItemClick(null, 1, 1);
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurlActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("3", reader.getStringExtra("number"));

        // The listener is called directly for row 0, which removes page 12 and leaves only Azan.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), restart.getComponent().getClassName());
        // A fresh activity built from the restart intent reads the database again, which is how
        // the removal becomes visible.
        ListView after = (ListView) Robolectric.buildActivity(BookmarkActivity.class, restart).setup().get()
                .findViewById(R.id.bookmarkListView);
        assertEquals(1, after.getAdapter().getCount());
        assertEquals("Azan", text(after.getAdapter().getView(0, null, after), R.id.indexPageName));
    }

    @Test
    public void keepsOneBookmarkPerPageAndRemovesOnlyWhatExists() {
        database.addFavorite(new Favorite("First", 7));
        // A second add for the same page is expected to be ignored, keeping the first name.
        database.addFavorite(new Favorite("Again", 7));
        assertEquals("7 First;", rows());
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // Removing a page that has no row must neither finish the screen nor start another.
        database.removeFavorite(screen, new Favorite("Missing", 8));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("7 First;", rows());
    }
}
