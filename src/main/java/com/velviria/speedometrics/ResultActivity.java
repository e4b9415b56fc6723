/*
 * Lists stored trips as two leaderboards ranked by maximum speed, one for power mode and one for
 * race mode, each shown highest first ("up") or lowest first ("down"). onCreate wires the views
 * and builds all four ranked lists once from the database through sortList. It then picks which
 * list the ListView shows from the Intent extras "mode" and "order", or, when both are absent,
 * from the values that onPause saved in shared preferences. The static mode and uptext fields
 * carry the current choice between onTouch, the row click listener and onPause. When the
 * full-purchase status is "false", a banner ad is shown and each mode lists at most three trips;
 * tapping a row opens the matching detail screen.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.adapter.TripAdapter;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultActivity extends Activity implements View.OnTouchListener {
    private Button racemode, powermode, menu, updown;
    private ListView lv;
    /**
     * Each mode has a highest-first list and a reversed copy of it; after sortList, datalist holds
     * every database entry in descending max-speed order.
     */
    private List<TripInfo> datalist, powersortedlistdown, powersortedlist, racesortedlist, racesortedlistdown;
    private DBHelper dbhelper;
    private TripAdapter tripadapter;
    private DBHelper db;
    private AdView mAdView;
    /**
     * True only when the full-purchase status read in init is "false", ignoring case; sortList
     * then caps each mode's list at three trips.
     */
    private boolean check;
    /**
     * Static, so the latest choice is shared by every instance. "up" selects a mode's
     * highest-first list and "down" its reverse; onCreate overwrites these defaults.
     */
    public static String uptext = "up", mode = "powermode";
    public static RevMobFullscreen fullscreen; // Attribute to show the fullscreen
    private SharedPreferences pref;

    /**
     * Order matters: init must run before sortList because it creates datalist, dbhelper and
     * check. sortList must run before an adapter is chosen, because every adapter is given one of
     * the lists that sortList builds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result);
        init();
        sortList();
        mAdView = (AdView) findViewById(R.id.ad_view);
        db = new DBHelper(getApplicationContext());
        // The status is compared ignoring case: "false" shows the banner and any other value hides
        // it. The ad loads only while Utils.addstatus is true, and the request marks the emulator
        // as a test device.
        if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            if (Utils.addstatus == true)
                mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE); // Make ads invisible
        }
        pref = getSharedPreferences("speedometricspref", MODE_PRIVATE);
        Intent in = getIntent();
        // Extras from the screen that launched this one take precedence; saved preferences are
        // read only when both extras are missing.
        mode = in.getStringExtra("mode");
        uptext = in.getStringExtra("order");

        if (mode == null && uptext == null) {

            // With nothing saved yet, these defaults give power mode, highest first.
            mode = pref.getString("ResultMode", "powermode");
            uptext = pref.getString("ResultUptext", "up");
        }
        // When both values are a single space, the code falls back to power mode, highest first,
        // and resets the fields so that later taps and onPause see valid values.
        if (mode.equalsIgnoreCase(" ") && uptext.equalsIgnoreCase(" ")) {
            tripadapter = new TripAdapter(ResultActivity.this,
                    powersortedlist);
            lv.setAdapter(tripadapter);
            uptext = "up";
            mode = "powermode";
        } else if (mode.equalsIgnoreCase("powermode")) {
            if (uptext.equalsIgnoreCase("up")) {
                tripadapter = new TripAdapter(ResultActivity.this,
                        powersortedlist);
                lv.setAdapter(tripadapter);
            } else {
                tripadapter = new TripAdapter(ResultActivity.this,
                        powersortedlistdown);
                lv.setAdapter(tripadapter);
            }

        } else {
            if (uptext.equalsIgnoreCase("up")) {
                tripadapter = new TripAdapter(ResultActivity.this,
                        racesortedlist);
                lv.setAdapter(tripadapter);
            } else {
                tripadapter = new TripAdapter(ResultActivity.this,
                        racesortedlistdown);
                lv.setAdapter(tripadapter);
            }
        }
        // The segment backgrounds follow the chosen mode, so the highlighted tab matches the list
        // shown.
        if (mode.equalsIgnoreCase("powermode")) {

            racemode.setBackgroundResource(R.drawable.trackmode_seg_deselct);
            powermode.setBackgroundResource(R.drawable.powermode_seg_selct);
        } else {
            racemode.setBackgroundResource(R.drawable.trackmode_seg_selct);
            powermode.setBackgroundResource(R.drawable.powermode_seg_deselct);
        }
    }

    private void init() {
        new Data(this);
        racemode = (Button) findViewById(R.id.results_racemode);
        powermode = (Button) findViewById(R.id.results_powermode);
        menu = (Button) findViewById(R.id.results_menu);
        updown = (Button) findViewById(R.id.results_up_down);

        updown.setOnTouchListener(this);
        menu.setOnTouchListener(this);
        lv = (ListView) findViewById(R.id.result_listview);
        racemode.setOnTouchListener(this);
        powermode.setOnTouchListener(this);
        datalist = new ArrayList<TripInfo>();
        dbhelper = new DBHelper(this);
        // This is set here rather than in onCreate because sortList reads check, and init runs
        // before it.
        if (dbhelper.getFullPurchaseStatus().equalsIgnoreCase("false")) {
            check = true;
        }
        listener();
    }

    /**
     * Acts on ACTION_DOWN, so switching mode, flipping order or leaving happens as soon as a
     * button is pressed rather than on release. Switching mode keeps the current order: with
     * uptext "down", pressing race shows racesortedlistdown. Returns false so the buttons' default
     * touch handling still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.results_racemode:
                        mode = "racemode";
                        racemode.setBackgroundResource(R.drawable.trackmode_seg_selct);
                        powermode.setBackgroundResource(R.drawable.powermode_seg_deselct);
                        if (uptext.equalsIgnoreCase("up")) {
                            tripadapter = new TripAdapter(ResultActivity.this,
                                    racesortedlist);
                            lv.setAdapter(tripadapter);
                        } else {
                            tripadapter = new TripAdapter(ResultActivity.this,
                                    racesortedlistdown);
                            lv.setAdapter(tripadapter);
                        }
                        break;
                    case R.id.results_powermode:
                        mode = "powermode";
                        racemode.setBackgroundResource(R.drawable.trackmode_seg_deselct);
                        powermode.setBackgroundResource(R.drawable.powermode_seg_selct);
                        if (uptext.equalsIgnoreCase("up")) {
                            tripadapter = new TripAdapter(ResultActivity.this,
                                    powersortedlist);
                            lv.setAdapter(tripadapter);
                        } else {
                            tripadapter = new TripAdapter(ResultActivity.this,
                                    powersortedlistdown);
                            lv.setAdapter(tripadapter);
                        }
                        break;
                    case R.id.results_up_down:

                        // Flips uptext and swaps in the other list of the current mode, so two
                        // presses return to the starting list. For example, power "up" becomes
                        // power "down", which shows powersortedlistdown.
                        if (mode.equalsIgnoreCase("powermode")) {
                            if (uptext.equalsIgnoreCase("up")) {
                                uptext = "down";

                                tripadapter = new TripAdapter(
                                        ResultActivity.this, powersortedlistdown);
                                lv.setAdapter(tripadapter);
                            } else {
                                uptext = "up";
                                tripadapter = new TripAdapter(
                                        ResultActivity.this, powersortedlist);
                                lv.setAdapter(tripadapter);
                            }
                        } else {
                            if (uptext.equalsIgnoreCase("up")) {
                                uptext = "down";
                                tripadapter = new TripAdapter(
                                        ResultActivity.this, racesortedlistdown);
                                lv.setAdapter(tripadapter);
                            } else {
                                uptext = "up";
                                tripadapter = new TripAdapter(
                                        ResultActivity.this, racesortedlist);
                                lv.setAdapter(tripadapter);
                            }
                        }

                        break;
                    case R.id.results_menu:
                        Intent inn = new Intent(ResultActivity.this,
                                HomeActivity.class);
                        startActivity(inn);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {

                }
                break;
        }

        return false;
    }

    /**
     * Registered from init before sortList has built the lists; the handler reads them only when a
     * row is tapped.
     */
    private void listener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                // pos indexes the list behind the current adapter, so the list read here must be
                // the one picked by the same mode and uptext. onCreate and onTouch keep these in
                // step by always changing them together with the adapter.
                if (mode.equalsIgnoreCase("powermode") && uptext.equalsIgnoreCase("up")) {
                    // Power-mode rows pass only the trip id, plus order and mode.
                    Intent in = new Intent(ResultActivity.this,
                            PowermodeResultactivity.class);

                    in.putExtra("id", powersortedlist.get(pos).getId());
                    in.putExtra("order", uptext);
                    in.putExtra("mode", mode);
                    startActivity(in);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (mode.equalsIgnoreCase("powermode") && uptext.equalsIgnoreCase("down")) {

                    Intent in = new Intent(ResultActivity.this,
                            PowermodeResultactivity.class);

                    in.putExtra("id", powersortedlistdown.get(pos).getId());
                    in.putExtra("order", uptext);
                    in.putExtra("mode", mode);
                    startActivity(in);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (mode.equalsIgnoreCase("racemode") && uptext.equalsIgnoreCase("up")) {
                    // Race-mode rows pass the trip's own fields rather than an id, with max speed
                    // converted to a String.
                    Intent in = new Intent(ResultActivity.this,
                            TrackResultActivity.class);
                    in.putExtra("vehicle", racesortedlist.get(pos).getVehicle());
                    in.putExtra("maxspeed",
                            String.valueOf(racesortedlist.get(pos).getMaxSpeed()));
                    in.putExtra(
                            "distance",
                            String.valueOf(racesortedlist.get(pos)
                                    .getDistanceString()));
                    in.putExtra("elapsedtime", racesortedlist.get(pos).gettimer());
                    in.putExtra("measuredate", racesortedlist.get(pos).getDate());
                    in.putExtra("measuretime", racesortedlist.get(pos).getTime());
                    in.putExtra("altitude", racesortedlist.get(pos).getAltitude());
                    in.putExtra("textfile", racesortedlist.get(pos).getFilePath());
                    in.putExtra("order", uptext);
                    in.putExtra("mode", mode);
                    startActivity(in);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (mode.equalsIgnoreCase("racemode") && uptext.equalsIgnoreCase("down")) {
                    Intent in = new Intent(ResultActivity.this,
                            TrackResultActivity.class);
                    in.putExtra("vehicle", racesortedlistdown.get(pos).getVehicle());
                    in.putExtra("maxspeed",
                            String.valueOf(racesortedlistdown.get(pos).getMaxSpeed()));
                    in.putExtra(
                            "distance",
                            racesortedlistdown.get(pos)
                                    .getDistanceString());
                    in.putExtra("elapsedtime", racesortedlistdown.get(pos)
                            .gettimer());
                    in.putExtra("measuredate", racesortedlistdown.get(pos)
                            .getDate());
                    in.putExtra("measuretime", racesortedlistdown.get(pos)
                            .getTime());
                    in.putExtra("altitude", racesortedlistdown.get(pos)
                            .getAltitude());
                    in.putExtra("textfile", racesortedlistdown.get(pos)
                            .getFilePath());
                    in.putExtra("order", uptext);
                    in.putExtra("mode", mode);
                    startActivity(in);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
    }

    /**
     * Orders trips by ascending max speed; Double.compare sorts NaN above every number.
     */
    public class MaxSpeedComparator implements Comparator<TripInfo> {
        @Override
        public int compare(TripInfo left, TripInfo right) {
            return Double.compare(left.getMaxSpeed(), right.getMaxSpeed());
        }
    }

    /**
     * Rebuilds all four lists from the database. Example for a free user with race trips at 120,
     * 100, 90 and 80: racesortedlist is [120, 100, 90] and racesortedlistdown is [90, 100, 120].
     */
    void sortList() {
        racesortedlist = new ArrayList<TripInfo>();
        powersortedlist = new ArrayList<TripInfo>();
        powersortedlistdown = new ArrayList<TripInfo>();
        racesortedlistdown = new ArrayList<TripInfo>();
        // init created datalist empty, so after this line it holds exactly the database entries.
        datalist.addAll(dbhelper.getAllEntry());
        List<Double> maxspeed = new ArrayList<Double>();
        int i;
        if (datalist.size() > 0) {
            maxspeed.clear();
            for (i = 0; i < datalist.size(); i++) {

                maxspeed.add(datalist.get(i).getMaxSpeed());

            }
            Collections.sort(maxspeed);
            Collections.reverse(maxspeed);
            // Sorting ascending and then reversing puts the highest max speed first, and both mode
            // lists inherit that order. For speeds 80, 120 and 100, the sort gives 80, 100, 120
            // and the reverse gives 120, 100, 80. The sort is stable, so the reverse flips the
            // order of equal speeds.
            Collections.sort(datalist, new MaxSpeedComparator());
            Collections.reverse(datalist);

            for (i = 0; i < datalist.size(); i++) {

                System.out.println(datalist.get(i).getMode());
                // The mode is matched ignoring case; entries with any other mode appear in neither
                // list.
                if (datalist.get(i).getMode().equalsIgnoreCase("Racemode")) {
                    racesortedlist.add(datalist.get(i));
                    racesortedlistdown.add(datalist.get(i));
                    // When check is true, the loop stops once three race trips are collected;
                    // because datalist is highest first, these are the three fastest.
                    if (check) {
                        if (racesortedlist.size() == 3) {
                            break;
                        }
                    }

                }
            }
            for (i = 0; i < datalist.size(); i++) {
                if (datalist.get(i).getMode()
                        .equalsIgnoreCase("powermode")) {
                    powersortedlist.add(datalist.get(i));
                    powersortedlistdown.add(datalist.get(i));

                    if (check) {
                        if (powersortedlist.size() == 3) {
                            break;
                        }
                    }
                }
            }
            // Reversing after the cap makes each down list hold the same entries as its up list,
            // slowest first.
            Collections.reverse(powersortedlistdown);
            Collections.reverse(racesortedlistdown);
        }
    }

    protected void onPause() {
        super.onPause();
        // Saves the current view so a later start without extras reopens it; commit writes
        // synchronously, before onPause returns.
        getSharedPreferences("speedometricspref", MODE_PRIVATE).edit()
                .putString("ResultMode", mode).commit();
        getSharedPreferences("speedometricspref", MODE_PRIVATE).edit()
                .putString("ResultUptext", uptext).commit();
    }

    protected void onDestroy() {
        super.onDestroy();

        finish();
    }

    public void onBackPressed() {
        // super.onBackPressed() finishes this screen; the home screen is then started explicitly
        // with no transition animation.
        super.onBackPressed();
        Intent inn = new Intent(ResultActivity.this, HomeActivity.class);
        startActivity(inn);
        overridePendingTransition(0, 0);
        finish();
    }
}
