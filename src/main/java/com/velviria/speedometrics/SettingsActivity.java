/*
 * Lets the user pick which overlays (map, date, time elapsed, attitude), which speed and distance
 * units and which video resolution the video mode uses, and keeps each choice as a string in the
 * "speedometricspref" shared preferences. onCreate inflates the layout, initialize loads the
 * stored values into the toggles and radio buttons, and listener wires the buttons. Done writes
 * each toggle back as "visible" or "invisible" and stores the tags of the selected radio buttons
 * as the unit and resolution values. Done, the menu button and back all open VideomodeActivity and
 * finish this screen.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velviria.utils.Data;
import com.velviria.utils.Font;

public class SettingsActivity extends Activity{
	private TextView textViewdate,textViewtimeelapsed,textViewatitude,textViewmap;
	private TextView textviewspeedunit,textviewdistanceunit,textviewkph,textviewmph,textviewmiles,
	textviewkm,textviewreso;
	private ToggleButton btn_date,btn_timeelapsed,btn_atitude,btn_map;
	private Button done,menu;
	private SharedPreferences pref;
	private Data dataHelper;
	private Sensor atitudesensor;
	private SensorManager mSensorManager;
	private LinearLayout linatitude;
	private FrameLayout frameatitude;
	private RadioGroup radioTermsGroup,radioresolutionGroup,radiodistanceGroup,radiospeedGroup;
	private RadioButton radiooptionone,radiooptiontwo,radioresolutionButton,radiodistanceButton,radiokph,
	radiomph,radiospeedButton,radiokm,radiomile;
	private int selectedTermsId,selectedresolutionId,selecteddistanceId,selectedspeedId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_settings);
		// initialize must run first, since the click listeners set up in listener use the done and
		// menu fields that initialize fills.
		initialize();
		listener();
	}
	/**method for initialization**/
	private void initialize(){
		dataHelper=new Data( this);
		textViewdate=(TextView)findViewById(R.id.date_text);
		textViewtimeelapsed=(TextView)findViewById(R.id.time_elapsed_text);
		textViewatitude=(TextView)findViewById(R.id.atitude_text);
		textViewmap=(TextView)findViewById(R.id.map_text);
		btn_date=(ToggleButton)findViewById(R.id.settings_toggle_date);
		btn_timeelapsed=(ToggleButton)findViewById(R.id.settings_toggle_timeelapsed);
		btn_atitude=(ToggleButton)findViewById(R.id.settings_toggle_atitude);
		btn_map=(ToggleButton)findViewById(R.id.settings_toggle_map);
		linatitude=(LinearLayout)findViewById(R.id.settings_atitude_layout);
		frameatitude=(FrameLayout)findViewById(R.id.settings_atitude_frame_layout);
		//******************Unit_Headings*******************//
		textviewspeedunit=(TextView)findViewById(R.id.textview_speed);
		textviewdistanceunit=(TextView)findViewById(R.id.textview_diatance);
		//******************Unit_Options*******************//
		textviewkph=(TextView)findViewById(R.id.textview_kph);
		textviewmph=(TextView)findViewById(R.id.textview_mph);
		textviewmiles=(TextView)findViewById(R.id.textview_mile);
		textviewkm=(TextView)findViewById(R.id.textview_km);
		//******************Video_Resolution*******************//
		textviewreso=(TextView)findViewById(R.id.text_reso);
		radiooptionone=(RadioButton)findViewById(R.id.checkBox_optionone);
		radiooptiontwo=(RadioButton)findViewById(R.id.checkBox_optiontwo);
		radiokph=(RadioButton)findViewById(R.id.checkBox_kph);
		radiomph=(RadioButton)findViewById(R.id.checkBox_mph);
		radiokm=(RadioButton)findViewById(R.id.checkBox_km);
		radiomile=(RadioButton)findViewById(R.id.checkBox_mile);
		menu=(Button)findViewById(R.id.settings_menu);
		// These keys are the same ones the Done handler writes. A missing key defaults to
		// "visible", so on first launch every overlay toggle starts checked.
		pref=getSharedPreferences("speedometricspref", MODE_PRIVATE);
		System.out.println("map val"+pref.getString("map", "visible"));
		// Any stored value other than "visible" (compared ignoring case), such as "invisible",
		// unchecks the toggle.
		if(pref.getString("map", "visible").equalsIgnoreCase("visible")){
			btn_map.setChecked(true);
		}
		else{
			btn_map.setChecked(false);
		}
		if(pref.getString("date", "visible").equalsIgnoreCase("visible")){
			btn_date.setChecked(true);
		}
		else{
			btn_date.setChecked(false);
		}

		if(pref.getString("timeelapsed", "visible").equalsIgnoreCase("visible")){
			btn_timeelapsed.setChecked(true);
		}
		else{
			btn_timeelapsed.setChecked(false);
		}

		done=(Button)findViewById(R.id.settings_done);
		// One typeface, from the second entry of Font.fontpath, is applied to the labels and to
		// the two resolution radio buttons. The kph, mph, km and mile radio buttons keep the
		// layout's font.
		Typeface face2=Typeface.createFromAsset(getAssets(),Font.fontpath[1]);
		textViewdate.setTypeface(face2);
		textViewtimeelapsed.setTypeface(face2);
		textViewatitude.setTypeface(face2);
		textViewmap.setTypeface(face2);	
		textviewspeedunit.setTypeface(face2);
		textviewdistanceunit.setTypeface(face2);
		textviewkph.setTypeface(face2);
		textviewmph.setTypeface(face2);	
		textviewmiles.setTypeface(face2);
		textviewkm.setTypeface(face2);
		radiooptionone.setTypeface(face2);
		radiooptiontwo.setTypeface(face2);
		textviewreso.setTypeface(face2);
		radiospeedGroup=(RadioGroup)findViewById(R.id.radioterms_speed_unit);
		radioresolutionGroup=(RadioGroup)findViewById(R.id.radioterms_resolution);
		radiodistanceGroup=(RadioGroup)findViewById(R.id.radioterms_distance_unit);
		System.out.println(pref.getString("resolution", getString(R.string.fps_optnone)));
		// With no stored value the default equals fps_optntwo, so the second resolution option is
		// checked. Any other stored string checks the first option. After Done, the reload matches
		// only if the option-two button's tag equals that string ignoring case.
		if(pref.getString("resolution", getString(R.string.fps_optntwo)).equalsIgnoreCase(getString(R.string.fps_optntwo))){
			radiooptionone.setChecked(false);
			radiooptiontwo.setChecked(true);
		}
		else{
			radiooptiontwo.setChecked(false);
			radiooptionone.setChecked(true);
		}
		// With no stored value km is selected. Done stores the selected button's tag, so km is
		// restored only if the km button's tag equals the km_speed string ignoring case; any other
		// tag reloads as mile.
		if(pref.getString("distance_unit", getString(R.string.km_speed)).equalsIgnoreCase(getString(R.string.km_speed))){
			radiokm.setChecked(true);
			radiomile.setChecked(false);
		}
		else{
			radiomile.setChecked(true);
			radiokm.setChecked(false);
		}
		// The default "KPH" selects kph on first launch. Later runs match the stored tag against
		// "KPH" ignoring case, so a kph tag of "kph" also restores kph.
		if(pref.getString("speed_unit", "KPH").equalsIgnoreCase("KPH")){
			radiokph.setChecked(true);
			radiomph.setChecked(false);
		}
		else{
			radiomph.setChecked(true);
			radiokph.setChecked(false);
		}

		// The attitude row and frame are made visible only when the device has a rotation-vector
		// sensor. Without one, btn_atitude keeps its layout state, and Done still saves that state
		// under "atitude".
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		atitudesensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if(atitudesensor !=null){
			frameatitude.setVisibility(View.VISIBLE);
			linatitude.setVisibility(View.VISIBLE);
			if(pref.getString("atitude", "visible").equalsIgnoreCase("visible")){
				btn_atitude.setChecked(true);
			}
			else{
				btn_atitude.setChecked(false);
			}
		}		
	}
	/**method for listener and done settings**/
	private void listener(){
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("btn map value "+btn_map.isChecked());
				// getCheckedRadioButtonId gives -1 when nothing in the group is checked, and
				// findViewById would then give null. initialize checks one button of each pair,
				// which keeps these lookups non-null as long as each pair belongs to its group.
				selectedspeedId = radiospeedGroup.getCheckedRadioButtonId();
				selectedresolutionId = radioresolutionGroup.getCheckedRadioButtonId();
				selecteddistanceId = radiodistanceGroup.getCheckedRadioButtonId();
				radiospeedButton = (RadioButton)findViewById(selectedspeedId);
				radioresolutionButton = (RadioButton)findViewById(selectedresolutionId);
				radiodistanceButton = (RadioButton)findViewById(selecteddistanceId);
				// Each key goes through its own editor with a synchronous commit(). If one write
				// fails partway, the keys written before it stay updated.
				if(btn_map.isChecked()){
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("map", "visible").commit();
				}
				else{
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("map", "invisible").commit();
				}
				if(btn_date.isChecked()){
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("date", "visible").commit();
				}
				else{
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("date", "invisible").commit();
				}

				if(btn_timeelapsed.isChecked()){
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("timeelapsed", "visible").commit();
				}
				else{
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("timeelapsed", "invisible").commit();
				}
				if(btn_atitude.isChecked()){
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("atitude", "visible").commit();
				}
				else{
					getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("atitude", "invisible").commit();
				}

				// The stored unit and resolution values are the selected buttons' view tags, not
				// their labels. initialize compares against these stored values when the screen
				// reopens.
				getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("speed_unit", radiospeedButton.getTag().toString()).commit();

				getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("distance_unit", radiodistanceButton.getTag().toString()).commit();
				System.out.println(""+radioresolutionButton.getTag().toString());
				getSharedPreferences("speedometricspref", MODE_PRIVATE).edit().putString("resolution", radioresolutionButton.getTag().toString()).commit();
				Intent in=new Intent(SettingsActivity.this,VideomodeActivity.class);
				startActivity(in);
				// Passing 0, 0 turns off the enter and exit animations for the switch to video
				// mode.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// The menu button leaves without writing any preference, so unsaved changes are dropped.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in=new Intent(SettingsActivity.this,VideomodeActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();
			}
		});

	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. Video mode is still started
		// afterwards, and as with the menu button, nothing is saved.
		super.onBackPressed();
		Intent in=new Intent(SettingsActivity.this,VideomodeActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}
}
