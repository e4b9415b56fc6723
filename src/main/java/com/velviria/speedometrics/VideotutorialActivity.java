/*
 * Shows the video tutorial. Its skip button stores "tutorial" = "true" in "speedometricspref" and
 * returns to VideomodeSelectActivity, which from then on sends the record choice straight to
 * VideomodeActivity. Back goes to HomeActivity instead.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class VideotutorialActivity extends Activity {
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_tutorial);

        btn = (Button) findViewById(R.id.Video_skip);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the flag is stored before the selection screen
                // starts and reads it.
                getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().
                        putString("tutorial", "true").commit();
                Intent inn = new Intent(VideotutorialActivity.this, VideomodeSelectActivity.class);
                startActivity(inn);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back leaves the flag unset and skips the selection screen, so the tutorial shows again
        // on the next record tap.
        super.onBackPressed();
        Intent inn = new Intent(VideotutorialActivity.this, HomeActivity.class);
        startActivity(inn);
        overridePendingTransition(0, 0);
        finish();
    }
}
