/*
 * Reads every saved bookmark row once in onCreate into a list of Favorite, shows it through
 * FavoriteListAdapter, and wires the list's tap and long press to that same list by position. The
 * list is never refreshed in place, so after a removal the rows on show only change when the
 * screen is built again.
 */
package com.talderel.curl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gulzartech.namazfull.R;

import java.util.ArrayList;

/**
 * Lists the saved bookmarks in the order saved; a tap opens the reader at the bookmark's page and a
 * long press removes the bookmark, which restarts this screen.
 */
public class BookmarkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        final FavoritesDatabase database = new FavoritesDatabase(this);
        final ArrayList<Favorite> favorites = new ArrayList<>();
        // Read to the end and closed before the list is built; getColumnIndexOrThrow throws if the
        // cursor lacks either column.
        Cursor cursor = database.getFavorites();
        while (cursor.moveToNext()) {
            favorites.add(new Favorite(cursor.getString(cursor.getColumnIndexOrThrow("favoName")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("favoId"))));
        }
        cursor.close();

        ListView listView = (ListView) findViewById(R.id.bookmarkListView);
        listView.setAdapter(new FavoriteListAdapter(this,
                R.layout.index_item_layout, R.id.indexPageNum, favorites));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent curl = new Intent(BookmarkActivity.this, CurlActivity.class);
                // The page goes as a string extra, so a bookmark for page 3 sends "3".
                curl.putExtra("number", Integer.toString(favorites.get(position).getId()));
                startActivity(curl);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so no tap follows it; the list still
                // holds the removed row until the screen is rebuilt.
                database.removeFavorite(BookmarkActivity.this, favorites.get(position));
                return true;
            }
        });
    }
}
