package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Stand-in for the in-app billing helper: no billing service is reached and it answers unpaid.
// Setup succeeds, purchases fail (billing unavailable) and the inventory holds no purchase.
// The one exception is testPaidSkus, a hook for test code only: a SKU a test puts in it is bought
// (launchPurchaseFlow succeeds with it, the inventory holds it). The app's main code never sets it.
public class IabHelper {

	/** Test hook only: SKUs that count as bought. Main code must never touch this. */
	public static final Set<String> testPaidSkus = new HashSet<String>();

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private boolean setupDone;
	private boolean disposed;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (disposed)
			throw new IllegalStateException("IabHelper was disposed of.");
		setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone();
		if (testPaidSkus.contains(sku))
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(sku, extraData));
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable"), null);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone();
		Inventory inventory = new Inventory();
		for (String sku : testPaidSkus)
			inventory.addPurchase(new Purchase(sku, ""));
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Inventory refresh successful."), inventory);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	private void checkSetupDone() {
		if (disposed || !setupDone)
			throw new IllegalStateException("IabHelper is not set up.");
	}
}
