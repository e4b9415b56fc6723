/*
 * Shows a settings screen where the user picks speed and distance units and a signed speed
 * adjustment, which are written to the "speedometricspref" preferences only when Done is pressed.
 * The screen also offers share, rate, about, FAQ and purchase entries. onCreate calls init first,
 * which binds views, restores the unit radio buttons, hides purchase rows according to DBHelper
 * flags and wires most click handlers. listener then wires Done and fills the adjustment text. A
 * purchase dialog keeps its IabHelper in mHelper so that onActivityResult can forward billing
 * results and onDestroy can dispose of it.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.utils.Font;

import java.util.regex.Pattern;

public class MainSettingsActivity extends Activity {
	private LinearLayout lv_purchasead, lv_rateit, lv_share, lv_about,
			lv_video_purchase, lv_full_version, lv_faq;
	private TextView tv_distance, tv_speedunit, tv_speedkph, tv_speedmph,
			tv_distance_km, tv_distance_mile, tv_removead, tv_enablevideo,
			tv_full_version, tv_rate, tv_share, tv_about, tv_themes,
			tv_themes_coming, tv_faq;
	/**
	 * Set only by showPurchase, and each call replaces it, so onDestroy disposes only the helper
	 * from the latest dialog.
	 */
	private IabHelper mHelper;
	private RadioGroup radiospeedGroup, radiodistanceGroup;
	/**
	 * Filled only inside the Done handler, just before the checked buttons are looked up.
	 */
	private int selectedspeedId, selecteddistanceId;
	private RadioButton radiospeedButton, radiodistanceButton, radio_kph, radio_mph,
			radio_km, radio_mile;
	private SharedPreferences pref;
	private DBHelper dbhelper;
	public static RevMobFullscreen fullscreen;
	private FrameLayout purchase_divider;

	private Button menu;
	private TextView tv_speed_adjust;

	/**
	 * Package-private, bound in init and given its click handler in onCreate.
	 */
	LinearLayout lv_setspeedadjustment;
	private Button done;

	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainsettings);
		// Must run before the ad check because it creates dbhelper and binds the views used below.
		init();
		MobileAds.initialize(this,
				"ca-app-pub-0000000000000000~0000000000");
		mAdView = (AdView) findViewById(R.id.ad_view);
		// Purchase flags are stored as strings, so the banner is shown only when the full-version
		// flag equals "false" (case ignored); any other value hides it.
		if (dbhelper.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			// The banner stays visible even when Utils.addstatus is false; it just never loads an
			// ad.
			if (Utils.addstatus) {
				// Start loading the ad in the background.
				mAdView.loadAd(adRequest);
			}
		} else {
			mAdView.setVisibility(View.GONE);
		}

	
		// Must come after init, since it uses done and tv_speed_adjust, which init binds.
		listener();

		// The stepper dialog edits tv_speed_adjust directly; the value is persisted only when Done
		// is pressed.
		lv_setspeedadjustment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogShow(tv_speed_adjust);

			}
		});

	}

	private void init() {
		tv_speed_adjust = (TextView) findViewById(R.id.main_settings_textview_setadjustments_val);
		menu = (Button) findViewById(R.id.main_settings_menu);
		// The same preference file name is reopened in listener, so both places must keep it
		// identical or reads and writes would go to different files.
		pref = getSharedPreferences("speedometricspref", MODE_PRIVATE);
		purchase_divider = (FrameLayout) findViewById(R.id.purchase_divider);
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inn = new Intent(MainSettingsActivity.this,
						HomeActivity.class);
				startActivity(inn);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		done = (Button) findViewById(R.id.main_settings_done);
		lv_setspeedadjustment = (LinearLayout) findViewById(R.id.settings_setspeedadjustments);
		tv_speedunit = (TextView) findViewById(R.id.main_settings_textview_speed);
		tv_speedkph = (TextView) findViewById(R.id.main_settings_textview_kph);
		tv_speedmph = (TextView) findViewById(R.id.main_settings_textview_mph);
		tv_distance = (TextView) findViewById(R.id.main_settings_textview_diatance);
		tv_distance_km = (TextView) findViewById(R.id.main_settings_textview_km);
		tv_faq = (TextView) findViewById(R.id.main_settings_textview_faq);
		tv_distance_mile = (TextView) findViewById(R.id.main_settings_textview_mile);
		tv_removead = (TextView) findViewById(R.id.main_settings_textview_removead);
		tv_full_version = (TextView) findViewById(R.id.main_settings_textview_purchase);
		tv_rate = (TextView) findViewById(R.id.main_settings_textview_rating);
		tv_share = (TextView) findViewById(R.id.main_settings_textview_tell_friend);
		tv_about = (TextView) findViewById(R.id.main_settings_textview_about);
		tv_enablevideo = (TextView) findViewById(R.id.settings_enablevideo_resulttextview);
		tv_themes = (TextView) findViewById(R.id.main_settings_textview_themes);
		tv_themes_coming = (TextView) findViewById(R.id.main_settings_textview_themes_coming);
		radiospeedGroup = (RadioGroup) findViewById(R.id.main_settings_radioterms_speed_unit);
		radiodistanceGroup = (RadioGroup) findViewById(R.id.main_settings_radioterms_distance_unit);
		radio_kph = (RadioButton) findViewById(R.id.main_settings_checkBox_kph);
		radio_mph = (RadioButton) findViewById(R.id.main_settings_checkBox_mph);
		radio_km = (RadioButton) findViewById(R.id.main_settings_checkBox_km);
		radio_mile = (RadioButton) findViewById(R.id.main_settings_checkBox_mile);

		// The stored value is the tag of the distance button checked at Done. Any value other than
		// the km string, including a missing key (which defaults to km), falls to the mile branch
		// only if it differs from km.
		if (pref.getString("settings_distance_unit", getString(R.string.km_speed))
				.equalsIgnoreCase(getString(R.string.km_speed))) {
			radio_km.setChecked(true);
			radio_mile.setChecked(false);
		} else {
			radio_mile.setChecked(true);
			radio_km.setChecked(false);
		}
		// Restoring kph depends on the kph button's tag equalling "KPH" when case is ignored. A
		// missing key defaults to "KPH"; any other stored value checks mph.
		if (pref.getString("settings_speed_unit", "KPH").equalsIgnoreCase(
				"KPH")) {
			radio_kph.setChecked(true);
			radio_mph.setChecked(false);
		} else {
			radio_mph.setChecked(true);
			radio_kph.setChecked(false);
		}

		// One typeface, from the second entry of Font.fontpath, is loaded once and shared by every
		// label below.
		Typeface typeFace2 = Typeface.createFromAsset(getAssets(),
				Font.fontpath[1]);
		tv_speedunit.setTypeface(typeFace2);
		tv_speedkph.setTypeface(typeFace2);
		tv_speedmph.setTypeface(typeFace2);
		tv_distance.setTypeface(typeFace2);
		tv_distance_km.setTypeface(typeFace2);
		tv_distance_mile.setTypeface(typeFace2);

		tv_removead.setTypeface(typeFace2);

		tv_full_version.setTypeface(typeFace2);
		tv_rate.setTypeface(typeFace2);
		tv_share.setTypeface(typeFace2);
		tv_about.setTypeface(typeFace2);
		tv_enablevideo.setTypeface(typeFace2);

		tv_themes.setTypeface(typeFace2);
		tv_themes_coming.setTypeface(typeFace2);
		tv_faq.setTypeface(typeFace2);

		lv_rateit = (LinearLayout) findViewById(R.id.main_settings_rating);
		lv_share = (LinearLayout) findViewById(R.id.settings_share);
		lv_about = (LinearLayout) findViewById(R.id.settings_about);
		lv_purchasead = (LinearLayout) findViewById(R.id.settings_removead);
		lv_full_version = (LinearLayout) findViewById(R.id.settings_fullversion);
		lv_video_purchase = (LinearLayout) findViewById(R.id.settings_enablevideo_result);
		lv_faq = (LinearLayout) findViewById(R.id.settings_faq);
		dbhelper = new DBHelper(this);
		// Each flag hides only its own row. A full purchase hides both purchase rows and the
		// divider whatever the other two flags say.
		if (dbhelper.getAdPurchaseStatus().equalsIgnoreCase("true")) {
			lv_purchasead.setVisibility(View.GONE);
		}
		if (dbhelper.getVideoPurchaseStatus().equalsIgnoreCase("true")) {
			lv_video_purchase.setVisibility(View.GONE);
		}
		if (dbhelper.getFullPurchaseStatus().equalsIgnoreCase("true")) {
			purchase_divider.setVisibility(View.GONE);
			lv_video_purchase.setVisibility(View.GONE);
			lv_purchasead.setVisibility(View.GONE);
		}
		lv_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(MainSettingsActivity.this,
						AboutAppActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		lv_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The store link is built from getPackageName(), so it always points at the
				// installed package.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Hey check out my app at: https://play.google.com/store/apps/details?id="
										+ getPackageName());
				sendIntent.setType("text/plain");
				Intent openInChooser = Intent.createChooser(sendIntent, "Share");
				startActivity(openInChooser);
				overridePendingTransition(0, 0);
			}
		});

		lv_rateit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market scheme needs an app that can handle it. If none exists,
				// ActivityNotFoundException is caught and a toast is shown instead of crashing.
				Uri uri = Uri
						.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
					overridePendingTransition(0, 0);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainSettingsActivity.this,
							"Couldn't launch the market", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		lv_purchasead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the confirm dialog for this single product id. The rows for the video and
				// full-version entries lead elsewhere, not to showPurchase.
				showPurchase("com.velviria.speedometrics.remove_advertisements_enable_video_results");

			}
		});

		lv_video_purchase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainSettingsActivity.this,
						PurchaseFeatureactivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();

			}
		});
		lv_faq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.appsite.example/faq.php";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
		// Opens the store page of a separate package rather than starting an in-app purchase.
		lv_full_version.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("market://details?id=com.velviria.speedometrics.pro");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
					overridePendingTransition(0, 0);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainSettingsActivity.this,
							"Couldn't launch the market", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always leads to HomeActivity, whatever screen was below this one in the task.
		super.onBackPressed();
		Intent inn = new Intent(MainSettingsActivity.this, HomeActivity.class);
		startActivity(inn);
		overridePendingTransition(0, 0);
		finish();

	}

	private void listener() {

		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// get selected radio button from radioGroup

				selectedspeedId = radiospeedGroup.getCheckedRadioButtonId();
				selecteddistanceId = radiodistanceGroup
						.getCheckedRadioButtonId();

				// find the radiobutton by returned id
				radiospeedButton = (RadioButton) findViewById(selectedspeedId);
				radiodistanceButton = (RadioButton) findViewById(selecteddistanceId);

				// Stores each checked button's tag, not its label; init compares against these
				// tags the next time the screen opens. Each setting is committed in its own
				// synchronous write.
				getSharedPreferences("speedometricspref", MODE_PRIVATE)
						.edit()
						.putString("settings_speed_unit",
								radiospeedButton.getTag().toString()).commit();
				getSharedPreferences("speedometricspref", MODE_PRIVATE)
						.edit()
						.putString("settings_distance_unit",
								radiodistanceButton.getTag().toString())
						.commit();

				// The adjustment is saved as the displayed text, sign included, for example "+3",
				// "0" or "-2".
				getSharedPreferences("speedometricspref", MODE_PRIVATE)
						.edit()
						.putString("settings_adjustment",
								tv_speed_adjust.getText().toString()).commit();

				Intent in = new Intent(MainSettingsActivity.this,
						HomeActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Falls back to "0" when no adjustment has been saved yet.
		tv_speed_adjust.setText(getSharedPreferences("speedometricspref", MODE_PRIVATE)
				.getString("settings_adjustment", "0"));

	}

	/**
	 * Builds a purchase dialog for one product. Purchase starts the upgrade flow, Restore calls
	 * checkforPremium, and Cancel just closes the dialog.
	 */
	private void showPurchase(String item) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogpurchase);
		Button button_purchase = (Button) dialog.findViewById(R.id.dia_purchase);
		Button button_cancel = (Button) dialog.findViewById(R.id.dia_cancel);
		Button button_restore = (Button) dialog.findViewById(R.id.dia_restore);
		final PurchaseAct purchase = new PurchaseAct(this, item,
				MainSettingsActivity.class);
		// Kept so that billing results reaching onActivityResult can be handed to the same helper
		// this purchase uses.
		mHelper = purchase.getHelper();
		button_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				purchase.onUpgradeAppButtonClicked();
				dialog.dismiss();
			}
		});

		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		button_restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				purchase.checkforPremium();
			}
		});
		// Back and outside touches cannot close the dialog, so one of the three buttons must be
		// pressed.
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	public void onPause() {

		// Pauses the banner while the screen is not in the foreground; it is resumed in onResume.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}

	}

	@Override
	public void onDestroy() {
		// Releases the billing helper together with the activity, then destroys the banner.
		super.onDestroy();
		Log.d("Purchase", "Destroying helper.");
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		// Destroy the AdView.
		if (mAdView != null) {
			mAdView.destroy();
		}

	}

	// passes billing results through to the IabHelper
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("Purchase", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);

		// Results that carry no data are dropped, reaching neither the helper nor the superclass.
		if (data != null) {
			// handleActivityResult returns true when it consumed the result as part of its
			// purchase flow. Otherwise the result goes to the default handling.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("Purchase", "onActivityResult handled by IABUtil.");
			}
		}
	}

	// shows a popup to step the speed adjustment up or down by one
	private void dialogShow(final TextView textview) {
		// The popup has no confirm button; every tap writes straight back to the given text view.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.speedadjustments_popup);
		final TextView text = (TextView) dialog
				.findViewById(R.id.speed_adjust_text);
		Button button_minus = (Button) dialog
				.findViewById(R.id.speed_adjust_minus);
		Button button_plus = (Button) dialog
				.findViewById(R.id.speed_adjust_plus);
		// Starts from the current text, which holds "0", a "+n" form or a negative number.
		text.setText(textview.getText().toString());
		button_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = text.getText().toString();
				int num = 0;
				// A "+" prefix is stripped by splitting: "+3" splits into "" and "3", and index 1
				// gives 3. For example "+1" becomes 0 and is shown as "0", while "0" becomes -1
				// and is shown as "-1".
				if (temp.contains("+")) {
					num = Integer.parseInt(temp.split(Pattern.quote("+"))[1]) - 1;
				} else {
					num = Integer.parseInt(text.getText().toString()) - 1;
				}

				// Only positive values get an explicit plus sign; zero and negative values use the
				// plain integer form.
				if (num > 0)
					text.setText("+" + num);
				else
					text.setText("" + num);

				// Mirrors the new value into the settings screen at once, so closing the dialog in
				// any way keeps it.
				textview.setText(text.getText().toString());
			}
		});

		button_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = 0;
				String temp = text.getText().toString();
				if (temp.contains("+")) {
					// Negative text such as "-1" has no plus, so parseInt reads it directly: -1 +
					// 1 = 0, shown as "0". "+2" becomes "+3". Neither button has an upper or lower
					// limit.
					num = Integer.parseInt(temp.split(Pattern.quote("+"))[1]) + 1;
				} else {
					num = Integer.parseInt(text.getText().toString()) + 1;
				}

				if (num > 0)
					text.setText("+" + num);
				else
					text.setText("" + num);

				textview.setText(text.getText().toString());
			}
		});

		// The dialog can be cancelled, but the value is already copied on each tap, so cancelling
		// keeps the last value.
		dialog.show();

	}

}
