package com.talderel.curl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gulzartech.namazfull.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each index entry is stored twice: as maps for click lookup and as JSON objects for the adapter,
 * so both must come from the same array order.
 */
public class IndexActivity extends AppCompatActivity {

    ArrayList<HashMap<String, String>> indexList;

    private AdView adView;

    GlobalActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Expects "indexName", "indexString", "indexRTL" and "indexIcon" extras; with no extras at
        // all this throws.
        Bundle extras = getIntent().getExtras();

        String indexName = extras.getString("indexName");
        String indexText = extras.getString("indexString");

        // A missing "indexRTL" extra reads as false.
        Boolean indexRTL = extras.getBoolean("indexRTL");
        String iconName = extras.getString("indexIcon");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(indexName);


        // Tracking ////////////////////////////////////////////////////////////

        app = (GlobalActivity) getApplicationContext();


        // Create an ad.
        adView = (AdView) findViewById(R.id.adView);
        // An admob_visibility of "0" turns ads off, so no banner is requested.
        boolean adsEnabled = !"0".equals(getString(R.string.admob_visibility));
        if (adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }

        // Lookup the AdView as a resource from the layout.
        adView = (AdView) findViewById(R.id.adView);

        // An empty test device id falls through to a plain ad request.
        String deviceID = getString(R.string.test_device_id);

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads
        // on this device."
        if (adsEnabled && (deviceID.length() != 0)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(deviceID)
                    .build();
            adView.loadAd(adRequest);
        } else if (adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }

        // An empty tracker id turns off both the screen hit here and the click event below.
        final String trackerId = getString(R.string.tracker_id);
        if (trackerId.length() != 0) {

            Tracker tracker = app.getTracker();
            tracker.setScreenName(indexName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


        indexList = new ArrayList<>();

        JSONObject json;
        // Stays null if the text is not a JSON object or lacks "index", giving an empty list.
        JSONArray indexJSON = null;


        try {

            json = new JSONObject(indexText);
            indexJSON = json.getJSONArray("index");

            // looping through all pages
            for (int i = 0; i < indexJSON.length(); i++) {

                JSONObject p = indexJSON.getJSONObject(i);

                // A missing field reads as null rather than ending the loop, so indexList keeps one
                // entry per adapter row; a row without a page number opens the book at its start.
                String number = p.optString("pageNum", null);
                String title = p.optString("pageName", null);

                // creating new HashMap
                HashMap<String, String> map = new HashMap<>();
                // adding each child node to HashMap key => value
                map.put("number", number);
                map.put("name", title);
                // adding HashList to ArrayList
                indexList.add(map);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // Adapter rows come from the raw array, not from indexList.
        ArrayList<JSONObject> jsonValues = toJsonObjectList(indexJSON);

        ListView listView = (ListView) findViewById(R.id.indexListView);
        PageIndexAdapter dataAdapter = new PageIndexAdapter(this,
                R.layout.index_item_layout, R.id.indexPageNum, indexRTL, jsonValues, iconName);
        listView.setAdapter(dataAdapter);

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id)
                                            {

                                                // Click tracking follows the same tracker id check
                                                // as the screen hit.
                                                if (trackerId.length() != 0) {
                                                    Tracker tracker = app.getTracker();
                                                    tracker.send(new HitBuilders.EventBuilder()
                                                            .setCategory("Action")
                                                            .setAction("Index Page Clicked")
                                                            .build());
                                                }
                                                // Get clicked page
                                                HashMap<String, String> pageClicked = indexList.get(position);
                                                // Open CurlActivity
                                                Intent curl = new Intent(IndexActivity.this, CurlActivity.class);
                                                // Pass page number
                                                curl.putExtra("number", pageClicked.get("number"));
                                                // Start intent
                                                startActivity(curl);

                                            }

                                        }
        );
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen so it does not hold on to the activity.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Turns a possibly null array into a list; null gives an empty list, and a non-object element
     * stops conversion, keeping the earlier ones.
     */
    private ArrayList<JSONObject> toJsonObjectList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();

        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return list;
    }
}
