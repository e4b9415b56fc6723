/*
 * Checks the purchase dialogs reached from settings, the feature screen and video mode, first with
 * nothing paid and then with the one SKU marked paid through IabHelper's test list. Purchase and
 * restore report through toasts and set three purchase columns together, which flags reads back. A
 * restore from a purchase screen also opens the screen that was waiting on the purchase. Static
 * state in IabHelper, Utils and PurchaseAct lasts beyond a single test, so unpaid puts it back
 * after each one.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.velviria.speedometrics.database.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTest {

	/**
	 * Adding this SKU to the test list makes purchase and restore succeed.
	 */
	private static final String SKU = "com.velviria.speedometrics.remove_advertisements_enable_video_results";

	@After
	public void unpaid() {
		IabHelper.testPaidSkus.clear();
		Utils.addstatus = true;
		PurchaseAct.restore = false;
	}

	/** Presses the dialog's button (dia_purchase or dia_restore) and returns the toast. */
	private String press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void flags(String v) {
		// All three columns move together: they read "false" when unpaid and "True", with a
		// capital T, after a purchase or restore.
		DBHelper db = db();
		assertEquals(v, db.getFullPurchaseStatus());
		assertEquals(v, db.getVideoPurchaseStatus());
		assertEquals(v, db.getAdPurchaseStatus());
	}

	private PurchaseFeatureactivity feature() {
		open(R.id.home_settings, MainSettingsActivity.class)
				.findViewById(R.id.settings_enablevideo_result).performClick();
		return follow(PurchaseFeatureactivity.class);
	}

	@Test
	public void eachPurchaseDialogAnswersUnpaid() {
		MainSettingsActivity settings = open(R.id.home_settings, MainSettingsActivity.class);
		settings.findViewById(R.id.settings_removead).performClick();
		// With nothing paid, buying fails.
		assertEquals("Failed to purchase", press(R.id.dia_purchase));
		settings.findViewById(R.id.settings_removead).performClick();
		assertEquals("You have no purchase history", press(R.id.dia_restore));

		feature().findViewById(R.id.textView_purchase_button).performClick();
		assertEquals("Failed to purchase", press(R.id.dia_purchase));

		PurchaseVideoModeActivity video = open(R.id.home_videomode, PurchaseVideoModeActivity.class);
		video.findViewById(R.id.purchase_selectionmode_gallery).performClick();
		// Cancel closes the dialog without buying anything, so the button can open it again.
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_cancel).performClick();
		video.findViewById(R.id.purchase_selectionmode_gallery).performClick();
		assertEquals("You have no purchase history", press(R.id.dia_restore));
		// A restore with nothing paid opens no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		flags("false");
		// Settings still offers ad removal.
		assertEquals(View.VISIBLE, open(R.id.home_settings, MainSettingsActivity.class)
				.findViewById(R.id.settings_removead).getVisibility());
	}

	@Test
	public void paidSkuSetsTheFlagsAndRestoreOpensTheGivenScreen() {
		IabHelper.testPaidSkus.add(SKU);
		MainSettingsActivity settings = open(R.id.home_settings, MainSettingsActivity.class);
		settings.findViewById(R.id.settings_removead).performClick();
		// With the SKU paid, buying succeeds and sets all three flags.
		assertEquals("Item is Purchased", press(R.id.dia_purchase));
		flags("True");
		assertEquals(View.GONE, open(R.id.home_settings, MainSettingsActivity.class)
				.findViewById(R.id.settings_removead).getVisibility());
		// With the video flag set, video mode skips its purchase screen.
		open(R.id.home_videomode, VideomodeSelectActivity.class);

		// Clearing the flags brings the purchase screen back so that restore can be tried.
		db().updateFullPurchaseinTable("false");
		db().updateVideoPurchaseinTable("false");
		db().updateAdPurchaseinTable("false");
		PurchaseVideoModeActivity video = open(R.id.home_videomode, PurchaseVideoModeActivity.class);
		video.findViewById(R.id.purchase_selectionmode_gallery).performClick();
		assertEquals("Purchase history is synced successfully", press(R.id.dia_restore));
		flags("True");
		// A restore from video mode goes on to the mode's selection screen.
		follow(VideomodeSelectActivity.class);

		// Only the full flag is cleared before the feature screen's restore, and the restore sets
		// it again.
		db().updateFullPurchaseinTable("false");
		Activity feature = feature();
		feature.findViewById(R.id.textView_purchase_button).performClick();
		assertEquals("Purchase history is synced successfully", press(R.id.dia_restore));
		// From the feature screen, a restore returns to settings.
		follow(MainSettingsActivity.class);
		assertEquals("True", db().getFullPurchaseStatus());
	}
}
