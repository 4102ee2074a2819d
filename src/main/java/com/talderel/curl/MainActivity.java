/*
 * Home screen of a paged reader app. The navigation drawer, the buttons, the "Goto Page #" dialog
 * and the resume action all lead to a few entry points that open the page viewer (CurlActivity),
 * an index screen (IndexActivity), bookmarks, or outside share and store intents. Most in-app
 * entry points first run the same interstitial gate, which reads and writes a last-shown time kept
 * on the application object rather than on the activity. They then send an Analytics event if a
 * tracker id is configured. onCreate must run first: it reads the ad and tracker resources into
 * fields, starts the ad loads, and builds the dialog that other methods show.
 */
package com.talderel.curl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gulzartech.namazfull.R;

/**
 * The activity is its own drawer listener; onCreate registers it with the NavigationView, so
 * drawer clicks arrive in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Button resumeButton;
    Button gotoPageButton;
    /**
     * Built once in onCreate and reused by both the drawer item and the goto button. Its number
     * field is never cleared, so the last typed value is still there on the next show.
     */
    AlertDialog gotoPageDialog;
    /**
     * The Application object, cast in onCreate. It supplies the Analytics tracker and the
     * timestamps the interstitial gate and the retry logic read and write.
     */
    GlobalActivity globalActivity;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Stays false until onCreate reads admob_visibility. Every ad path tests it first.
     */
    private boolean adsEnabled = false;
    /**
     * Minimum gap in minutes between interstitials. Zero turns interstitials off, and
     * interstitialAd is then never created.
     */
    int interstitialTimeMinutes = 0;
    /**
     * An empty id means no Analytics hits are sent. The empty default keeps tracking off until
     * onCreate reads the resource.
     */
    String trackerId = "";

    /**
     * Builds a plain-text share intent whose body ends with a Play Store link made from the
     * package name; for package p the link ends in "?id=p". The chooser asks the user for a target
     * app every time. No interstitial gate runs on this path.
     */
    public void shareApp(Context context){
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share App Selected").build());
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String baseAppUrl = "https://play.google.com/store/apps/details?id=";
        String app_url = baseAppUrl + context.getPackageName();
        i.putExtra(Intent.EXTRA_SUBJECT, "Hi, I just found this app");
        i.putExtra(Intent.EXTRA_TEXT, "You can download it for Android at " + app_url);

        startActivity(Intent.createChooser(i, "Share using"));
    }

    /**
     * Runs the ad gate and tracking, then hands all four values to IndexActivity as extras under
     * their own names. indexString is JSON with an "index" array of objects holding pageName,
     * pageNum and pageIcon, as the index buttons below pass it.
     */
    public void openIndex(String indexName, String indexString, Boolean indexRTL, String indexIcon) {
        // The order of the tests matters: interstitialAd exists only when ads are on and the gap
        // is nonzero, so short-circuiting keeps isLoaded from being called on a null field.
        // Example with 3 minutes: the gap is 3*60*1000 = 180000 ms. If the last show was at T, the
        // ad shows only when now > T+180000, and the new time is saved so the next show waits
        // another 3 minutes. The same block repeats in four other places, so change them together.
        if (adsEnabled && (interstitialTimeMinutes != 0) && interstitialAd.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            long previousTime = globalActivity.getLastTime();
            long timeToShowInterstitial = previousTime + (interstitialTimeMinutes * 60 * 1000);
            if (currentTime > timeToShowInterstitial) {
                interstitialAd.show();
                globalActivity.setLastTime(currentTime);
            }
        }
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Page Index Selected").build());
        }
        Intent i = new Intent(this, IndexActivity.class);
        i.putExtra("indexName", indexName);
        i.putExtra("indexString", indexString);
        i.putExtra("indexRTL", indexRTL);
        i.putExtra("indexIcon", indexIcon);
        startActivity(i);
    }

    /**
     * type picks the target. "page" opens CurlActivity with number as the string extra "number".
     * "url" treats number as a URI and hands it to any app that handles ACTION_VIEW. Any other
     * type only runs the ad gate and tracking. The tracked action is name plus " Selected".
     */
    public void openContent(String type, String name, String number) {
        if (adsEnabled && (interstitialTimeMinutes != 0) && interstitialAd.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            long previousTime = globalActivity.getLastTime();
            long timeToShowInterstitial = previousTime + (interstitialTimeMinutes * 60 * 1000);
            if (currentTime > timeToShowInterstitial) {
                interstitialAd.show();
                globalActivity.setLastTime(currentTime);
            }
        }
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(name + " Selected").build());
        }
        if (type == "page") {
            Intent i = new Intent(this, CurlActivity.class);
            i.putExtra("number", number);
            startActivity(i);
        } else if (type == "url") {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
            startActivity(i);
        }
    }

    /**
     * The drawer is closed after every item, including home and page index, which do nothing else.
     * Returning true marks the item as selected. The goto item shows the same dialog as the goto
     * button, but without that button's ad gate and tracking event.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // nothing to do here
        } else if (id == R.id.nav_resume) {
            resumePage();
        } else if (id == R.id.nav_page_index) {
            // nothing to do here
        } else if (id == R.id.nav_goto_page) {
            gotoPageDialog.show();
        } else if (id == R.id.nav_bookmark) {
            openBookmarks();
        } else if (id == R.id.nav_share) {
            shareApp(this);
        } else if (id == R.id.nav_more_apps) {
            openMoreApps();
        } else if (id == R.id.nav_rate_app) {
            rateApp();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void bookmarkButtonClick(View v){
        openBookmarks();
    }

    public void quickLink1ButtonClick(View v){
        // Opens viewer page "1"; the label is used only in the tracking event name.
        openContent("page", "Complete Namaz (مکمل نماز)", "1");
    }

    public void index892ButtonClick(View v){
        // Passes the full topic index as a JSON literal. Page numbers are strings, several topics
        // point at the same page, every pageIcon is empty, and RTL is false.
        openIndex("Namaz Index (\u0641\u06c1\u0631\u0633\u062a \u0646\u0645\u0627\u0632)", "{\"index\":[{\"pageName\":\"Iman e Mufassal (\u0627\u06cc\u0645\u0627\u0646 \u0645\u0641\u0635\u0644)\",\"pageNum\":\"1\",\"pageIcon\":\"\"},{\"pageName\":\"Iman e Mujmal (\u0627\u06cc\u0645\u0627\u0646 \u0645\u062c\u0645\u0644)\",\"pageNum\":\"1\",\"pageIcon\":\"\"},{\"pageName\":\"6 Kalimas (\u0686\u06be\u06d2 \u06a9\u0644\u0645\u06d2)\",\"pageNum\":\"2\",\"pageIcon\":\"\"},{\"pageName\":\"Pehla Kalma (\u067e\u06c1\u0644\u0627 \u06a9\u0644\u0645\u06c1)\",\"pageNum\":\"2\",\"pageIcon\":\"\"},{\"pageName\":\"Dusra Kalma (\u062f\u0648\u0633\u0631\u0627 \u06a9\u0644\u0645\u06c1)\",\"pageNum\":\"2\",\"pageIcon\":\"\"},{\"pageName\":\"Teesra Kalma (\u062a\u06cc\u0633\u0631\u0627 \u06a9\u0644\u0645\u06c1)\",\"pageNum\":\"3\",\"pageIcon\":\"\"},{\"pageName\":\"Fourth Kalima (\u0686\u0648\u062a\u06be\u0627 \u06a9\u0644\u0645\u06c1)\",\"pageNum\":\"3\",\"pageIcon\":\"\"},{\"pageName\":\"Fifth Kalima (\u067e\u0627\u0646\u0686\u0648\u0627\u06ba \u06a9\u0644\u0645\u06c1)\",\"pageNum\":\"4\",\"pageIcon\":\"\"},{\"pageName\":\"Sixth Kalima (\u0686\u06be\u0679\u0627 \u06a9\u0644\u0645\u06c1)\",\"pageNum\":\"5\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Ka Bayan (\u0648\u0636\u0648 \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"6\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Ka Tarika (\u0648\u0636\u0648 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"6\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Ke Faraiz (\u0648\u0636\u0648 \u06a9\u06d2 \u0641\u0631\u0627\u0626\u0636)\",\"pageNum\":\"7\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Ki Sunnatain (\u0648\u0636\u0648 \u06a9\u06cc \u0633\u0646\u062a\u06cc\u06ba)\",\"pageNum\":\"7\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Ke Mustajab (\u0648\u0636\u0648 \u06a9\u06d2 \u0645\u0633\u062a\u062c\u0627\u0628)\",\"pageNum\":\"7\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Kin Cheezon Se Toot Jata Hai (\u0648\u0636\u0648 \u06a9\u0646 \u0686\u06cc\u0632\u0648\u06ba \u0633\u06d2 \u0679\u0648\u0679 \u062c\u0627\u062a\u0627 \u06c1\u06d2)\",\"pageNum\":\"8\",\"pageIcon\":\"\"},{\"pageName\":\"Wuzu Ke Masail (\u0648\u0636\u0648 \u06a9\u06d2 \u0645\u0633\u0627\u0626\u0644)\",\"pageNum\":\"8\",\"pageIcon\":\"\"},{\"pageName\":\"Gusal Ka Bayan (\u063a\u0633\u0644 \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"8\",\"pageIcon\":\"\"},{\"pageName\":\"Gusal Ka Tarika (\u063a\u0633\u0644 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"9\",\"pageIcon\":\"\"},{\"pageName\":\"Jin Soorato Mein Gusal Farz He (\u062c\u0646 \u0635\u0648\u0631\u062a\u0648\u06ba \u0645\u06cc\u06ba \u063a\u0633\u0644 \u0641\u0631\u0636 \u06c1\u06d2)\",\"pageNum\":\"9\",\"pageIcon\":\"\"},{\"pageName\":\"Masnoon Gusal (\u0645\u0633\u0646\u0648\u0646 \u063a\u0633\u0644)\",\"pageNum\":\"9\",\"pageIcon\":\"\"},{\"pageName\":\"Mustahabb Gusal (\u0645\u0633\u062a\u062d\u0628 \u063a\u0633\u0644)\",\"pageNum\":\"9\",\"pageIcon\":\"\"},{\"pageName\":\"Gusal Ke Masail (\u063a\u0633\u0644 \u06a9\u06d2 \u0645\u0633\u0627\u0626\u0644)\",\"pageNum\":\"10\",\"pageIcon\":\"\"},{\"pageName\":\"Tayammum Ka Bayan (\u062a\u06cc\u0645\u0645 \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"10\",\"pageIcon\":\"\"},{\"pageName\":\"Tayammum Ka Tarika (\u062a\u06cc\u0645\u0645 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"11\",\"pageIcon\":\"\"},{\"pageName\":\"Tayammum Ke Farz (\u062a\u06cc\u0645\u0645 \u06a9\u06d2 \u0641\u0631\u0636)\",\"pageNum\":\"11\",\"pageIcon\":\"\"},{\"pageName\":\"Tayammum Ki Sunnatain (\u062a\u06cc\u0645\u0645 \u06a9\u06cc \u0633\u0646\u062a\u06cc\u06ba)\",\"pageNum\":\"11\",\"pageIcon\":\"\"},{\"pageName\":\"Tayammum Ke Masail (\u062a\u06cc\u0645\u0645 \u06a9\u06d2 \u0645\u0633\u0627\u0626\u0644)\",\"pageNum\":\"11\",\"pageIcon\":\"\"},{\"pageName\":\"Azan Ka Bayan (\u0627\u0630\u0627\u0646 \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"12\",\"pageIcon\":\"\"},{\"pageName\":\"Aqamat (\u0627\u0642\u0627\u0645\u062a)\",\"pageNum\":\"13\",\"pageIcon\":\"\"},{\"pageName\":\"Ajabat Azan o Aqamat (\u0627\u062c\u0627\u0628\u062a \u0627\u0630\u0627\u0646 \u0648 \u0627\u0642\u0627\u0645\u062a)\",\"pageNum\":\"14\",\"pageIcon\":\"\"},{\"pageName\":\"Azan Ki Dua (\u0627\u0630\u0627\u0646 \u06a9\u06cc \u062f\u0639\u0627)\",\"pageNum\":\"14\",\"pageIcon\":\"\"},{\"pageName\":\"Azan Ke Masail (\u0627\u0630\u0627\u0646 \u06a9\u06d2 \u0645\u0633\u0627\u0626\u0644)\",\"pageNum\":\"15\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ka Bayan (\u0646\u0645\u0627\u0632 \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"15\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ka Tarika (\u0646\u0645\u0627\u0632 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"19\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ke Baad Ki Duain (\u0646\u0645\u0627\u0632 \u06a9\u06d2 \u0628\u0639\u062f \u06a9\u06cc \u062f\u0639\u0627\u0626\u06cc\u06ba)\",\"pageNum\":\"28\",\"pageIcon\":\"\"},{\"pageName\":\"Ayatul Kursi (\u0627\u064a\u0629 \u0627\u0644\u0643\u0631\u0633\u064a)\",\"pageNum\":\"31\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ke Auqat (\u0646\u0645\u0627\u0632 \u06a9\u06d2 \u0627\u0648\u0642\u0627\u062a)\",\"pageNum\":\"32\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ki Rakat (\u0646\u0645\u0627\u0632 \u06a9\u06cc \u0631\u06a9\u0639\u0627\u062a)\",\"pageNum\":\"34\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ki Sharait (\u0646\u0645\u0627\u0632 \u06a9\u06cc \u0634\u0631\u0627\u0626\u0637)\",\"pageNum\":\"35\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ke Faraiz (\u0646\u0645\u0627\u0632 \u06a9\u06d2 \u0641\u0631\u0627\u0626\u0636)\",\"pageNum\":\"35\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ke Wajibat (\u0646\u0645\u0627\u0632 \u06a9\u06d2 \u0648\u0627\u062c\u0628\u0627\u062a)\",\"pageNum\":\"36\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ki Sunnatain (\u0646\u0645\u0627\u0632 \u06a9\u06cc \u0633\u0646\u062a\u06cc\u06ba)\",\"pageNum\":\"37\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ke Mustahabat (\u0646\u0645\u0627\u0632 \u06a9\u06d2 \u0645\u0633\u062a\u062d\u0628\u0627\u062a)\",\"pageNum\":\"38\",\"pageIcon\":\"\"},{\"pageName\":\"Mufsidat e Namaz (\u0645\u0641\u0633\u062f\u0627\u062a \u0646\u0645\u0627\u0632)\",\"pageNum\":\"38\",\"pageIcon\":\"\"},{\"pageName\":\"Makroohat e Namaz (\u0645\u06a9\u0631\u0648\u06c1\u0627\u062a \u0646\u0645\u0627\u0632)\",\"pageNum\":\"39\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Torne Ki Wajohat (\u0646\u0645\u0627\u0632 \u062a\u0648\u0691\u0646\u06d2 \u06a9\u06cc \u0648\u062c\u0648\u06c1\u0627\u062a)\",\"pageNum\":\"40\",\"pageIcon\":\"\"},{\"pageName\":\"Sajda Sahu Ka Bayan (\u0633\u062c\u062f\u06c1 \u0633\u06c1\u0648 \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"40\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Witr (\u0646\u0645\u0627\u0632 \u0648\u062a\u0631)\",\"pageNum\":\"41\",\"pageIcon\":\"\"},{\"pageName\":\"Dua Qunoot (\u062f\u0639\u0627\u0626\u06d2 \u0642\u0646\u0648\u062a)\",\"pageNum\":\"41\",\"pageIcon\":\"\"},{\"pageName\":\"Jamat o Imamat Ka Bayan (\u062c\u0645\u0627\u0639\u062a \u0648 \u0627\u0645\u0627\u0645\u062a \u06a9\u0627 \u0628\u06cc\u0627\u0646)\",\"pageNum\":\"42\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Juma (\u0646\u0645\u0627\u0632 \u062c\u0645\u0639\u06c1)\",\"pageNum\":\"43\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Eidain (\u0646\u0645\u0627\u0632 \u0639\u06cc\u062f\u06cc\u0646)\",\"pageNum\":\"45\",\"pageIcon\":\"\"},{\"pageName\":\"Eid Ki Namaz Ka Tarika (\u0639\u06cc\u062f \u06a9\u06cc \u0646\u0645\u0627\u0632 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"46\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Janaza Ka Tarika (\u0646\u0645\u0627\u0632 \u062c\u0646\u0627\u0632\u06c1 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"47\",\"pageIcon\":\"\"},{\"pageName\":\"Qasar Namaz Ka Tarika (\u0645\u0633\u0627\u0641\u0631 \u06a9\u06cc \u0646\u0645\u0627\u0632 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"50\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Ishraq (\u0646\u0645\u0627\u0632 \u0627\u0634\u0631\u0627\u0642)\",\"pageNum\":\"51\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Chast (\u0646\u0645\u0627\u0632 \u0686\u0627\u0634\u062a)\",\"pageNum\":\"51\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Tasbeeh Ka Tarika (\u0646\u0645\u0627\u0632 \u062a\u0633\u0628\u06cc\u062d \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"52\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Hajat Ka Tarika (\u0646\u0645\u0627\u0632 \u062d\u0627\u062c\u062a \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"52\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Istikhara (\u0646\u0645\u0627\u0632 \u0627\u0633\u062a\u062e\u0627\u0631\u06c1)\",\"pageNum\":\"54\",\"pageIcon\":\"\"},{\"pageName\":\"Istikhara Ka Tarika (\u0627\u0633\u062a\u062e\u0627\u0631\u06c1 \u06a9\u0627 \u0637\u0631\u06cc\u0642\u06c1)\",\"pageNum\":\"54\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Taraweeh (\u0646\u0645\u0627\u0632 \u062a\u0631\u0627\u0648\u06cc\u062d)\",\"pageNum\":\"56\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Taraweeh Ke Masail (\u0646\u0645\u0627\u0632 \u062a\u0631\u0627\u0648\u06cc\u062d \u06a9\u06d2 \u0645\u0633\u0627\u0626\u0644)\",\"pageNum\":\"57\",\"pageIcon\":\"\"},{\"pageName\":\"Tahajjud Ki Namaz (\u062a\u06c1\u062c\u062f \u06a9\u06cc \u0646\u0645\u0627\u0632)\",\"pageNum\":\"57\",\"pageIcon\":\"\"},{\"pageName\":\"Salatul Layl (\u0635\u0644\u0627\u0629 \u0627\u0644\u0644\u064a\u0644)\",\"pageNum\":\"57\",\"pageIcon\":\"\"},{\"pageName\":\"Qaza Namaz Ka Tarika (\u0642\u0636\u0627 \u0646\u0645\u0627\u0632\u06cc\u06ba)\",\"pageNum\":\"58\",\"pageIcon\":\"\"},{\"pageName\":\"Masnoon Duain (\u0645\u0633\u0646\u0648\u0646 \u062f\u0639\u0627\u0626\u06cc\u06ba)\",\"pageNum\":\"58\",\"pageIcon\":\"\"}]}", false, "");
    }

    public void index894ButtonClick(View v){
        // A shorter chapter list in the same JSON shape, each entry pointing at a page that also
        // appears in the full index.
        openIndex("Chapter (باب)", "{\"index\":[{\"pageName\":\"Iman Ki Sifat (ایمان کی صفات)\",\"pageNum\":\"1\",\"pageIcon\":\"\"},{\"pageName\":\"Six Kalimas (چھے کلمے)\",\"pageNum\":\"2\",\"pageIcon\":\"\"},{\"pageName\":\"Wazu Ka Tarika (وضو کا طریقہ)\",\"pageNum\":\"6\",\"pageIcon\":\"\"},{\"pageName\":\"Ghusal Ka Tarika (غسل کا طریقہ)\",\"pageNum\":\"9\",\"pageIcon\":\"\"},{\"pageName\":\"Tayammum Ka Tariqa (تیمم کا طریقہ)\",\"pageNum\":\"11\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Ka Tarika (نماز کا طریقہ)\",\"pageNum\":\"19\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Witr Ka Tarika (نماز وتر کا طریقہ)\",\"pageNum\":\"41\",\"pageIcon\":\"\"},{\"pageName\":\"Eid Ki Namaz Ka Tarika (عید کی نماز کا طریقہ)\",\"pageNum\":\"46\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz Janaza Ka Tarika (نماز جنازہ کا طریقہ)\",\"pageNum\":\"47\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Tasbeeh Ka Tarika (نماز تسبیح کا طریقہ)\",\"pageNum\":\"52\",\"pageIcon\":\"\"},{\"pageName\":\"Namaz e Istikhara Ka Tarika (نماز استخارہ کا طریقہ)\",\"pageNum\":\"54\",\"pageIcon\":\"\"},{\"pageName\":\"Masnoon Duain (مسنون دعائیں)\",\"pageNum\":\"58\",\"pageIcon\":\"\"}]}", false, "");
    }

    /**
     * Sends the saved page as an int extra "RESUME_PAGE", read from the "CurlPref" preferences.
     * The goto dialog instead sends a string extra "number", so the viewer gets a different key on
     * each path.
     */
    public void resumePage() {
        if (adsEnabled && (interstitialTimeMinutes != 0) && interstitialAd.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            long previousTime = globalActivity.getLastTime();
            long timeToShowInterstitial = previousTime + (interstitialTimeMinutes * 60 * 1000);
            if (currentTime > timeToShowInterstitial) {
                interstitialAd.show();
                globalActivity.setLastTime(currentTime);
            }
        }
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Resume Page Selected").build());
        }
        // The resume page defaults to 0 when nothing has been saved yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("CurlPref", MODE_PRIVATE);
        Intent i = new Intent(this, CurlActivity.class);
        i.putExtra("RESUME_PAGE", pref.getInt("resume_page", 0));
        // Started with request code 1, so a result from the viewer is delivered back to this
        // activity under that code.
        startActivityForResult(i, 1);
    }

    /**
     * Same gate and tracking pattern as the other entry points, then a plain start of
     * BookmarkActivity with no extras.
     */
    public void openBookmarks() {
        if (adsEnabled && (interstitialTimeMinutes != 0) && interstitialAd.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            long previousTime = globalActivity.getLastTime();
            long timeToShowInterstitial = previousTime + (interstitialTimeMinutes * 60 * 1000);
            if (currentTime > timeToShowInterstitial) {
                interstitialAd.show();
                globalActivity.setLastTime(currentTime);
            }
        }
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Bookmarks Selected").build());
        }
        Intent i = new Intent(this, BookmarkActivity.class);
        startActivity(i);
    }

    public void rateButtonClick(View v){
        rateApp();
    }

    /**
     * First tries the market: scheme, which opens the store app. If no installed app handles it,
     * startActivity throws ActivityNotFoundException and the http store URL is opened instead,
     * usually in a browser. The package name is logged at error level with the tag "package:". No
     * ad gate runs here.
     */
    public void rateApp() {
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Rate App Selected").build());
        }
        String packagename = getPackageName();
        Log.e("package:", packagename);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    public void shareButtonClick(View v){
        shareApp(this);
    }

    /**
     * The target URL comes from the play_more_apps string resource, so it can be changed without
     * touching code. Only tracking runs; there is no ad gate.
     */
    public void openMoreApps() {
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("More Apps Selected").build());
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)));
        startActivity(i);
    }

    public void moreButtonClick(View v) {
        openMoreApps();
    }

    /**
     * Back first closes an open drawer; only a back press with the drawer shut leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order of steps matters: the toolbar must be the action bar before the drawer toggle uses
     * it, globalActivity must be set before any tracker or ad-timer use, and the dialog must exist
     * before either goto path can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set a toolbar to replace the action bar.

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's menu icon to the drawer. syncState runs after the listener is set so
        // the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Works only if the app's Application class is GlobalActivity; otherwise this cast throws
        // ClassCastException at startup.
        globalActivity = (GlobalActivity) getApplicationContext();
        final String testDeviceId = getString(R.string.test_device_id);

        //Setup Ads
        if(!getString(R.string.admob_visibility).equals("0")){
            adsEnabled = true;
        }
        // Read from an integer resource; see the gate example in openIndex for how the minutes are
        // used.
        interstitialTimeMinutes = getResources().getInteger(R.integer.admob_interstitial_time);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView = (AdView) findViewById(R.id.adView);
        // With ads off (admob_visibility "0") no banner is requested.
        if (adsEnabled) {
            adView.loadAd(adRequest);
        }

        // With a configured test device id, the banner request registers that device so it gets
        // test ads. Otherwise a plain request is sent.
        adView = (AdView) findViewById(R.id.adView);
        if(adsEnabled && testDeviceId.length() != 0) {
            AdRequest adRequestTest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice(testDeviceId).build();
            adView.loadAd(adRequestTest);
        } else if (adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }

        // This is the only place interstitialAd is created, which is why every gate tests
        // adsEnabled and the gap before touching it.
        if(adsEnabled && (interstitialTimeMinutes != 0)) {
            //Interstitial Ad
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            final AdRequest.Builder interstitialAdRequestBuilder = new AdRequest.Builder();
            // After an interstitial is closed a fresh one is requested, because a shown ad cannot
            // be shown again. Until the new one loads, isLoaded is false and every gate skips
            // showing.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest.Builder interstitialAdRequestBuilderShow = new AdRequest.Builder();
                    if(testDeviceId.length() != 0) {
                        interstitialAdRequestBuilderShow.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice(testDeviceId);
                    }
                    interstitialAd.loadAd(interstitialAdRequestBuilderShow.build());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    long currentTime = System.currentTimeMillis();
                    long previousTime = globalActivity.getLastSync();
                    long timeToRequestInterstitial = previousTime + (2 * 60 * 1000);
                    if (currentTime > timeToRequestInterstitial) {
                        AdRequest.Builder interstitialAdRequestBuilderShow = new AdRequest.Builder();
                        if(testDeviceId.length() != 0) {
                            interstitialAdRequestBuilderShow.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice(testDeviceId);
                        }
                        interstitialAd.loadAd(interstitialAdRequestBuilderShow.build());
                    }
                }

                @Override
                public void onAdLoaded() {}
            });
            // The listener is attached before this first load, so a failure or close on the first
            // ad is already handled.
            if(testDeviceId.length() != 0) {
                interstitialAdRequestBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice(testDeviceId);
            }
            interstitialAd.loadAd(interstitialAdRequestBuilder.build());
        }

        // Obtain the shared Tracker instance.
        trackerId = getString(R.string.tracker_id);
        // One "Home" screen view is sent per onCreate, so it is sent again each time the activity
        // is recreated.
        if (trackerId.length() != 0) {
            Tracker tracker = globalActivity.getTracker();
            //Set Screen Name
            String screenName = "Home";
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        //Scroll to Page
        resumeButton = (Button)findViewById(R.id.resumeButton);
        gotoPageButton = (Button)findViewById(R.id.gotoPageButton);

        resumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resumePage();
            }
        });

        // Declared final so the dialog's click handler can read it. The number input type and the
        // 12-key raw type bring up a numeric keypad.
        final EditText text = new EditText(MainActivity.this);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setRawInputType(Configuration.KEYBOARD_12KEY);
        // The positive button gets a null listener here, and the real handler is attached in
        // onShow. With the default behaviour, any press would have closed the dialog.
        gotoPageDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("Goto Page #")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Go", null)
                .setView(text)
                .create();

        // Replacing the button's click listener after the dialog is shown removes AlertDialog's
        // automatic dismiss, so an empty field keeps the dialog open with a toast. The listener is
        // reinstalled on every show, which is harmless because it replaces the previous one.
        gotoPageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = gotoPageDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only emptiness is checked. The typed digits go to the viewer as a
                        // string, with no range check against the page count here.
                        if (text.getText().length() > 0) {
                            Intent i = new Intent(MainActivity.this, CurlActivity.class);
                            i.putExtra("number", text.getText().toString());
                            MainActivity.this.startActivity(i);
                            gotoPageDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter Page Number", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // This path adds the ad gate and a tracking event before showing the dialog, unlike the
        // drawer's goto item.
        gotoPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (adsEnabled && (interstitialTimeMinutes != 0) && interstitialAd.isLoaded()) {
                    long currentTime = System.currentTimeMillis();
                    long previousTime = globalActivity.getLastTime();
                    long timeToShowInterstitial = previousTime + (interstitialTimeMinutes * 60 * 1000);
                    if (currentTime > timeToShowInterstitial) {
                        interstitialAd.show();
                        globalActivity.setLastTime(currentTime);
                    }
                }

                //Track Event
                if (trackerId.length() != 0) {
                    Tracker tracker = globalActivity.getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Goto Page Button Clicked").build());
                }

                gotoPageDialog.show();
            }
        });
    }

    /**
     * adView is looked up in onCreate whether or not ads are on, so destroy runs in both cases.
     */
    @Override
    protected void onDestroy() {
        // The banner is released with the screen so it does not hold on to the activity.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
