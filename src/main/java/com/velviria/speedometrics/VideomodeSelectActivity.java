/*
 * Offers two ways into video: the gallery tile opens VideoListActivity and closes this screen,
 * while the record tile opens VideomodeActivity once the "tutorial" preference reads "true" and
 * VideotutorialActivity otherwise. The tutorial screen writes that flag when it is skipped, so the
 * tutorial appears only until the first skip. The menu button and the back key both return to
 * HomeActivity, and every switch passes zero animations to overridePendingTransition.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/*
 * Screen to switch between Record Video mode and Gallery
 */


public class VideomodeSelectActivity extends Activity implements View.OnTouchListener {

    private LinearLayout record, gallery;
    private Button menu;
    /**
     * Opened under the name "speedometricspref", the same file VideotutorialActivity writes the
     * "tutorial" flag into.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_selection);
        pref = getSharedPreferences("speedometricspref", MODE_PRIVATE);

        record = (LinearLayout) findViewById(R.id.selectionmode_record);
        gallery = (LinearLayout) findViewById(R.id.selectionmode_gallery);
        menu = (Button) findViewById(R.id.modeselection_menu);
        // The menu button gets a touch listener rather than a click listener, so its navigation is
        // handled in onTouch below.
        menu.setOnTouchListener(this);

        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(VideomodeSelectActivity.this, VideoListActivity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // Neither branch calls finish(), so this screen stays on the back stack under the next
        // one. A missing "tutorial" key defaults to "false", and any value other than "true" in
        // any letter case leads to the tutorial.
        record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // show the tutorial until it has been skipped once
                if (pref.getString("tutorial", "false").equalsIgnoreCase("true")) {
                    Intent in = new Intent(VideomodeSelectActivity.this, VideomodeActivity.class);
                    startActivity(in);
                    overridePendingTransition(0, 0);

                } else {
                    Intent in = new Intent(VideomodeSelectActivity.this, VideotutorialActivity.class);
                    startActivity(in);
                    overridePendingTransition(0, 0);
                }


            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Navigation fires on ACTION_UP only; returning false leaves the event unconsumed, so the
        // button still runs its own touch handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:

                switch (v.getId()) {
                    case R.id.modeselection_menu:

                        Intent inn = new Intent(VideomodeSelectActivity.this, HomeActivity.class);
                        startActivity(inn);
                        overridePendingTransition(0, 0);
                        finish();
                        return false;
                }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; HomeActivity is then started
        // explicitly so that back leads home rather than to whatever lies below.
        super.onBackPressed();
        Intent in = new Intent(VideomodeSelectActivity.this, HomeActivity.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

}
