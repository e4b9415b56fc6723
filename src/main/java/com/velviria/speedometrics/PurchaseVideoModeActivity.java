/*
 * Shows a screen offering the same product ID as the settings purchase screen, and leads back to
 * the home screen from its menu button or the back key. A tap on the gallery layout opens a dialog
 * to purchase, restore or close, backed by a PurchaseAct whose billing helper is kept in mHelper.
 * When that helper reports that it handled an activity result and the result code is RESULT_OK,
 * the screen moves on to video mode selection and closes; onDestroy disposes of the helper.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.util.IabHelper;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.database.DBHelper;

public class PurchaseVideoModeActivity extends Activity implements View.OnTouchListener {
    /**
     * Null until showPurchase has run; read by onActivityResult and onDestroy.
     */
    private IabHelper mHelper;
    private LinearLayout purchasevideomode;
    private DBHelper dbhelper;
    Button menu;
    public static RevMobFullscreen fullscreen; // Attribute to show the fullscreen

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_purchase);

        dbhelper = new DBHelper(this);

        purchasevideomode = (LinearLayout) findViewById(R.id.purchase_selectionmode_gallery);
        menu = (Button) findViewById(R.id.purchase_modeselection_menu);
        menu.setOnTouchListener(this);

        purchasevideomode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchase("com.velviria.speedometrics.remove_advertisements_enable_video_results");
            }
        });
    }

    /**
     * Reacts only to ACTION_UP on the menu button, because ACTION_DOWN has no cases. Returning
     * false leaves the touch unconsumed, so the button's own handling, such as its pressed state,
     * still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {

                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.purchase_modeselection_menu:
                        Intent inn = new Intent(PurchaseVideoModeActivity.this, HomeActivity.class);
                        startActivity(inn);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * super.onBackPressed() already finishes this screen; the home screen is then started with no
     * transition animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(PurchaseVideoModeActivity.this, HomeActivity.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

    private void showPurchase(final String item) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogpurchase);
        Button button_purchase = (Button) dialog.findViewById(R.id.dia_purchase);
        Button button_cancel = (Button) dialog.findViewById(R.id.dia_cancel);
        Button button_restore = (Button) dialog.findViewById(R.id.dia_restore);
        // Here VideomodeSelectActivity is the third argument to PurchaseAct, where the settings
        // purchase screen passes MainSettingsActivity.
        final PurchaseAct purchase = new PurchaseAct(this, item, VideomodeSelectActivity.class);
        mHelper = purchase.getHelper();
        button_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase.onUpgradeAppButtonClicked();
                dialog.dismiss();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchase.checkforPremium();
            }
        });

        // The dialog can be closed only through its three buttons.
        dialog.setCancelable(false);
        dialog.show();

    }

    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without a data Intent are ignored. Only when the helper handles the result does
        // super run; a RESULT_OK then opens video mode selection with no animation and finishes
        // this screen. Results the helper does not handle get no further processing here.
        if (data == null) {
            return;
        } else if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                Intent in = new Intent(PurchaseVideoModeActivity.this, VideomodeSelectActivity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

}
