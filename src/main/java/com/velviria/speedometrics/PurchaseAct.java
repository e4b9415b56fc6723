/*
 * Wraps the in-app billing helper for one SKU. The constructor starts IabHelper setup
 * asynchronously. onUpgradeAppButtonClicked launches the purchase flow, whose outcome arrives in
 * mPurchaseFinishedListener, and checkforPremium queries owned items, handled in
 * mGotInventoryListener. For the full-upgrade SKU both listeners set the full, video and ad
 * purchase flags in the database to "True". The context passed in must be an Activity, since it is
 * cast to one to launch the flow and to apply transitions.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.velviria.speedometrics.database.DBHelper;

public class PurchaseAct {

	private static final String TAG = "BillingService";

	private Context context;
	// The helper object
	private IabHelper mHelper;

	public static final int REQUEST_PASSPORT_PURCHASE = 2012;
	private String sku;
	private DBHelper dbhelper;
	/**
	 * Set by both listeners: by the inventory query when the SKU is owned, and by the purchase
	 * listener on a successful purchase of the SKU.
	 */
	private boolean mIsPremium = false;
	/**
	 * Activity opened after a successful restore of the full upgrade; the purchase listener does
	 * not navigate.
	 */
	private Class cl;
	/**
	 * Static, so it is shared by every instance; it is set to true when a restore finds the SKU
	 * and is never reset here.
	 */
	public static boolean restore = false;
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Setup runs asynchronously. Calls made before it finishes can fail with
	 * IllegalStateException, which both callers below catch and answer with a retry toast.
	 */
	public PurchaseAct(Context context, String sku, Class cl) {
		dbhelper = new DBHelper(context);
		this.context = context;
		this.sku = sku;
		this.cl = cl;
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A setup failure is only printed; mHelper is kept, so later queries and purchases
				// still go to this helper.
				if (!result.isSuccess()) {
					System.out.println("Problem setting up in-app billing: "
							+ result);
					return;
				}

				if (mHelper == null)
					return;
			}

		});
	}
	public IabHelper getHelper(){
		return mHelper;
	}
	void complain(String message) {
		Log.e(TAG, "****Error: " + message);
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			} else {

				Log.d(TAG, "Query inventory was successful.");
			}

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(sku);

			// Only ownership of the SKU decides the result here, because verifyDeveloperPayload
			// accepts every purchase.
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			if (!mIsPremium) {
				Toast.makeText(context, "You have no purchase history",
						Toast.LENGTH_SHORT).show();
			} else {
				restore = true;
				Toast.makeText(
						context,
						"Purchase history is synced successfully",
						Toast.LENGTH_SHORT).show();
				// Only this one SKU changes the stored purchase flags; for other SKUs a restore
				// just shows the toast and sets restore.
				if(sku.equalsIgnoreCase("com.velviria.speedometrics.remove_advertisements_enable_video_results")){
					dbhelper.updateFullPurchaseinTable("True");
					dbhelper.updateVideoPurchaseinTable("True");
					dbhelper.updateAdPurchaseinTable("True");
					
					context.startActivity(new Intent(context,cl));
					((Activity)context).overridePendingTransition(0, 0);
					
				}
				
			}
		}
	};

	
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		// The developer payload is not checked; every purchase is accepted.

		return true;

	}

	/**
	 * Called from the restore dialog. If mHelper is null it does nothing and shows no message.
	 */
	void checkforPremium() {

		if (mHelper != null) {
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IllegalStateException e) {
				Toast.makeText(context, "Please retry in a few seconds.",
						Toast.LENGTH_SHORT).show();

			}
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// On any failure the method returns here, before Utils.addstatus or the database is
			// touched.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);

				// 7: item is already owned, offer to restore it
				if (result.getResponse() == 7) {

					showAlert();

				} else {
					Toast.makeText(context,
							"Failed to purchase", Toast.LENGTH_SHORT)
							.show();
				}
				setWaitScreen(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Cleared for every successful purchase, before the SKU is compared.
			Utils.addstatus = false;
			if (purchase.getSku().equals(sku)) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				Toast.makeText(context, "Item is Purchased",
						Toast.LENGTH_SHORT).show();
				mIsPremium = true;
				if(sku.equalsIgnoreCase("com.velviria.speedometrics.remove_advertisements_enable_video_results")){
					dbhelper.updateFullPurchaseinTable("True");
					dbhelper.updateVideoPurchaseinTable("True");
					dbhelper.updateAdPurchaseinTable("True");
				}
				
				// Only a purchase of this SKU reaches here; for another SKU the listener ends
				// without calling setWaitScreen(false).
				setWaitScreen(false);
			}
		}

	}
	;

	public void onUpgradeAppButtonClicked() {
		Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
		setWaitScreen(true);

		// An empty developer payload is sent with the purchase.
		String payload = "";
		if (mHelper != null) {
			try {
				mHelper.launchPurchaseFlow((Activity) context, sku, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (IllegalStateException e) {
				Toast.makeText(context, "Please retry in a few seconds.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	void setWaitScreen(boolean set) {

	}
	/**
	 * Shows a non-cancelable prompt after an "already owned" error. OK starts an inventory query,
	 * which restores the purchase through mGotInventoryListener, and Cancel only closes the
	 * dialog.
	 */
	public void showAlert(){
    	final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(false);
		dialog.show();
		TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);
		Button button_ok = (Button) dialog.findViewById(R.id.OkButton);
		Button button_cancel = (Button) dialog.findViewById(R.id.cancelButton);
		text.setText("The feautre is already purchased. Would you like to restore?");
		
		button_ok.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {

				checkforPremium();
				
				dialog.dismiss();

			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
    }
	
}
