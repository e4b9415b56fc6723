/*
 * Shows a screen offering one in-app product, with its texts in an asset font, and sends both its
 * back button and the system back key to the settings screen. Tapping the purchase button opens a
 * dialog whose buttons start a purchase, restore an earlier one or close it, each through a
 * PurchaseAct built for the product ID. The billing helper from the latest PurchaseAct is kept in
 * mHelper so that onActivityResult can pass billing results to it and onDestroy can dispose of it.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.velviria.utils.Font;

public class PurchaseFeatureactivity extends Activity {
    private TextView text, textremove, textvideo;
    private Button purchase, back;
    /**
     * Set only in showPurchase, so it stays null until the purchase dialog has been opened at
     * least once.
     */
    private IabHelper mHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchase_feature);
        text = (TextView) findViewById(R.id.textView_purchase_text);
        textremove = (TextView) findViewById(R.id.textView_purchase_text_remove);
        textvideo = (TextView) findViewById(R.id.textView_purchase_text_video);

        // Index 1 of Font.fontpath picks one asset font for all three text views; createFromAsset
        // throws if that path is not found in the assets.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
        text.setTypeface(typeFace);
        textremove.setTypeface(typeFace);
        textvideo.setTypeface(typeFace);

        purchase = (Button) findViewById(R.id.textView_purchase_button);
        back = (Button) findViewById(R.id.purchase_feature_back);
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchase("com.velviria.speedometrics.remove_advertisements_enable_video_results");
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts settings with no transition animation and finishes this screen, so it
                // does not stay on the back stack; onBackPressed repeats the same steps.
                Intent in = new Intent(PurchaseFeatureactivity.this, MainSettingsActivity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Does not call super, so the default finish-and-return is replaced by an explicit jump to the
     * settings screen.
     */
    public void onBackPressed() {

        Intent in = new Intent(PurchaseFeatureactivity.this, MainSettingsActivity.class);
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
        // Each opening of the dialog builds a new PurchaseAct for the product with
        // MainSettingsActivity as its third argument, and its helper replaces any earlier one in
        // mHelper.
        final PurchaseAct purchase = new PurchaseAct(this, item, MainSettingsActivity.class);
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

        // The back key and taps outside do not close the dialog; only its three buttons do.
        dialog.setCancelable(false);
        dialog.show();

    }

    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data Intent are dropped without calling super; otherwise the helper sees
        // the result first, and super gets only the results the helper did not handle.
        if (data == null) {
            return;
        } else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
