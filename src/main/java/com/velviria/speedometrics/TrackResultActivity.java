/*
 * Shows the summary of one recorded track and lets the user share it, open it on a map or go back.
 * init reads the track's figures from the launching Intent and computes an average speed from the
 * speed list in a JSON file. It then fills the on-screen labels, and onTouch routes each button
 * press by view id. Back returns to ResultActivity with only order and mode. Map hands every
 * figure to ShowMapActivity. Share calls captureScreen, which copies the labels filled by init
 * into a separate layout, saves it as a JPEG and opens the system share chooser, so init must run
 * before any share.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.utils.Data;
import com.velviria.utils.Font;
import com.velviria.utils.JSONParser;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Serves as the touch listener for all three buttons, so onTouch tells them apart by view id.
 */
public class TrackResultActivity extends Activity implements OnTouchListener 
{

	/**
	 * These on-screen labels are also the source captureScreen copies its values from, so whatever
	 * init writes here is what gets shared.
	 */
	private TextView tv_speedtext, tv_distance, tv_altitude, tv_avg_text,
	tv_max_text, tv_starttime, tv_elapsedtime_text, tv_distance_val,
	tv_max_val, tv_altitude_val, tv_avg_val, tv_starttime_val,
	tv_speedtext_val, tv_altitude_unit, tv_elapsedtime, tv_distance_unit;
	private Button back, share,map;
	private ArrayList<Double> speedl;
	/**
	 * Raw Intent extras, kept as received so the map button can forward them unchanged.
	 */
	private String alti, maxspeed, distance, elapsedtime, measuretime,file;
	private Typeface typeFace2;
	private Typeface typeFace3,typeFace4;
	/**
	 * The field has the same name as its type, so Data.roundDecimal in init is called through this
	 * instance.
	 */
	private Data Data;
	private String uptext,mode,vehicle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before setContentView adds content, so this order must
		// be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resulttrackmode);
		init();
	}

	private void init() 
	{
		Data = new Data(TrackResultActivity.this);
		Intent in = getIntent();
		mode=in.getStringExtra("mode");
		uptext = in.getStringExtra("order");
		// Without a textfile extra, avg stays 0.0; it passes the NaN check below and is still
		// displayed.
		double sum = 0.0, avg = 0.0;
		alti = in.getStringExtra("altitude");
		maxspeed = in.getStringExtra("maxspeed");
		distance = in.getStringExtra("distance");
		elapsedtime = in.getStringExtra("elapsedtime");
		measuretime = in.getStringExtra("measuretime");
		file = in.getStringExtra("textfile");
		vehicle = in.getStringExtra("vehicle");
		JSONParser jp = new JSONParser();
		// file is a path; jp loads its JSON text and getSpeed extracts the speed values that the
		// average is taken over.
		if (file != null) 
		{
			String json = jp.loadJSONFromFile(file);
			speedl = new ArrayList<Double>();
			speedl.addAll(jp.getSpeed(json));

			for (int i = 0; i < speedl.size(); i++) 
			{
				sum = sum + speedl.get(i);
			}
			// Example: speeds 10, 20 and 30 give sum 60 and avg 20.0. An empty list gives 0.0 / 0,
			// which is NaN, and the average label is then left untouched.
			avg = sum / speedl.size();

		}
		share = (Button) findViewById(R.id.resulttrack_share);
		map = (Button) findViewById(R.id.mapview_result_track);
		back = (Button) findViewById(R.id.resulttrack_back);
		share.setOnTouchListener(this);
		back.setOnTouchListener(this);
		map.setOnTouchListener(this);
		tv_speedtext = (TextView) findViewById(R.id.racemode_speed_text);
		tv_speedtext_val = (TextView) findViewById(R.id.result_speed_text_val);
		tv_distance = (TextView) findViewById(R.id.racemode_distance_text);
		tv_distance_unit = (TextView) findViewById(R.id.racemode_distance_text_unit);
		tv_distance_val = (TextView) findViewById(R.id.racemode_distance_text_val);
		tv_elapsedtime = (TextView) findViewById(R.id.racemode_elapsedtime_text);
		tv_elapsedtime_text = (TextView) findViewById(R.id.racemode_elapsedtime_text_val);
		tv_avg_text = (TextView) findViewById(R.id.racemode_avgspeed_text);
		tv_avg_val = (TextView) findViewById(R.id.racemode_avgspeed_text_val);
		tv_max_text = (TextView) findViewById(R.id.racemode_maxspeed_text);
		tv_max_val = (TextView) findViewById(R.id.racemode_maxspeed_text_val);
		tv_altitude = (TextView) findViewById(R.id.racemode_altitude_text);
		tv_altitude_val = (TextView) findViewById(R.id.racemode_altitude_text_val);
		tv_altitude_unit = (TextView) findViewById(R.id.racemode_altitude_text_unit);
		tv_starttime = (TextView) findViewById(R.id.racemode_starttime_text);
		tv_starttime_val = (TextView) findViewById(R.id.racemode_starttime_text_val);
		// typeFace2 styles captions and units, typeFace3 styles values, and typeFace4 is used only
		// for the speedo label in captureScreen.
		typeFace2 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
		typeFace3 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		typeFace4 = Typeface.createFromAsset(getAssets(), Font.fontpath[3]);
		tv_speedtext.setTypeface(typeFace2);
		tv_speedtext_val.setTypeface(typeFace3);
		tv_distance.setTypeface(typeFace2);
		tv_distance_unit.setTypeface(typeFace2);
		tv_distance_val.setTypeface(typeFace3);
		tv_elapsedtime.setTypeface(typeFace2);
		tv_elapsedtime_text.setTypeface(typeFace3);
		tv_avg_text.setTypeface(typeFace2);
		tv_avg_val.setTypeface(typeFace3);
		tv_max_text.setTypeface(typeFace2);
		tv_max_val.setTypeface(typeFace3);
		tv_altitude.setTypeface(typeFace2);
		tv_altitude_val.setTypeface(typeFace3);
		tv_altitude_unit.setTypeface(typeFace2);
		tv_starttime.setTypeface(typeFace2);
		tv_starttime_val.setTypeface(typeFace3);

		if (alti != null) 
		{
			// Only the first space-separated token is shown, e.g. "120 m" becomes "120"; the
			// altitude unit label is not changed here.
			String[] altif = alti.split(" ");
			tv_altitude_val.setText(altif[0]);
		}
		if (elapsedtime != null) 
		{
			tv_elapsedtime_text.setText(elapsedtime);
		}
		if (distance != null) 
		{
			// The distance extra must hold a value, a space and a unit, e.g. "3.4 km" gives "3.4"
			// and "km"; a string without a space has no disval[1], and reading it throws
			// ArrayIndexOutOfBoundsException.
			String[] disval = distance.split(" ");
			tv_distance_val.setText(disval[0]);
			tv_distance_unit.setText(disval[1]);
		}
		if (maxspeed != null) 
		{
			tv_max_val.setText(Util.removeDot(maxspeed));
		}
		if (measuretime != null)
		{
			tv_starttime_val.setText(measuretime);
		}
		if (!Double.isNaN(avg)) 
		{
			tv_avg_val.setText(Util.removeDot(Data.roundDecimal(avg, 1)+""));
		}
		// A vehicle given as a single space counts as absent and leaves the label's layout text in
		// place.
		if(vehicle !=null && !vehicle.equalsIgnoreCase(" "))
		{
			tv_speedtext_val.setText(vehicle);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Only ACTION_DOWN triggers an action; ACTION_UP and every other action fall through to
		// return false.
		switch (event.getAction()) 
		{

		case MotionEvent.ACTION_DOWN : 
		{
			switch (v.getId()) 
		{

		case R.id.resulttrack_back : 
			{
				// Back forwards only order and mode; finish removes this screen so it is not left
				// behind ResultActivity.
				Intent inn = new Intent(TrackResultActivity.this,ResultActivity.class);
				inn.putExtra("order", uptext);
				inn.putExtra("mode", mode);
				startActivity(inn);
				// Passing 0, 0 turns off the transition animation.
				overridePendingTransition(0, 0);
				finish();
				

				break;
			}

		case R.id.resulttrack_share : 
			{
				captureScreen();
				break;
			}

		case R.id.mapview_result_track :
			{
				// Forwards every extra init read, with textfile renamed to filepath, plus an
				// activity tag of "trackresult" naming the screen that launched the map.
				Intent in = new Intent(TrackResultActivity.this,ShowMapActivity.class);
				in.putExtra("order", uptext);
				in.putExtra("mode", mode);
				in.putExtra("filepath", file);
				in.putExtra("activity", "trackresult");
				in.putExtra("maxspeed", maxspeed);
				in.putExtra("distance",distance);
				in.putExtra("elapsedtime",elapsedtime);
				in.putExtra("measuretime",measuretime);
				in.putExtra("altitude", alti);
				in.putExtra("vehicle", vehicle);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();
				break;
			}


		} // end of inner switch
		break;
		} // end of outer case

		case MotionEvent.ACTION_UP :
			
			{

		break;
		}

		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	/**
	 * Builds an off-screen copy of the summary in the photo layout, renders it to a bitmap, saves
	 * it as share.jpg, adds it to the gallery, and sends it with a text message through
	 * ACTION_SEND.
	 */
	public void captureScreen() 
	{
		// The layout is inflated with no parent and never attached to a window, so it has to be
		// measured and laid out by hand further down before it can be drawn.
		LinearLayout l = (LinearLayout)getLayoutInflater().inflate(R.layout.photo_racemode, null);
		TextView tv_speedtext, tv_distance, tv_altitude, tv_avg_text,
		tv_max_text, tv_starttime, tv_elapsedtime_text,
		tv_max_val, tv_altitude_val, tv_avg_val, tv_starttime_val,
		tv_speedtext_val, tv_altitude_unit, tv_elapsedtime,	tv_distance_unit, tv_distance_value,speedo;
		tv_speedtext = (TextView) l.findViewById(R.id.racemode_speed_text);
		tv_speedtext_val = (TextView) l.findViewById(R.id.result_speed_text_val);
		tv_distance = (TextView) l.findViewById(R.id.racemode_distance_text);
		tv_distance_unit = (TextView) l.findViewById(R.id.racemode_distance_text_unit);
		tv_distance_value = (TextView) l.findViewById(R.id.racemode_distance_text_val);
		tv_elapsedtime = (TextView) l.findViewById(R.id.racemode_elapsedtime_text);
		tv_elapsedtime_text = (TextView) l.findViewById(R.id.racemode_elapsedtime_text_val);
		tv_avg_text = (TextView) l.findViewById(R.id.racemode_avgspeed_text);
		tv_avg_val = (TextView) l.findViewById(R.id.racemode_avgspeed_text_val);
		tv_max_text = (TextView) l.findViewById(R.id.racemode_maxspeed_text);
		tv_max_val = (TextView) l.findViewById(R.id.racemode_maxspeed_text_val);
		tv_altitude = (TextView) l.findViewById(R.id.racemode_altitude_text);
		tv_altitude_val = (TextView) l.findViewById(R.id.racemode_altitude_text_val);
		tv_altitude_unit = (TextView) l.findViewById(R.id.racemode_altitude_text_unit);
		tv_starttime = (TextView) l.findViewById(R.id.racemode_starttime_text);
		tv_starttime_val = (TextView) l.findViewById(R.id.racemode_starttime_text_val);
		// The speedo label exists only in the share layout and is given the fourth font in white.
		speedo  = (TextView) l.findViewById(R.id.textView_speedo);
		speedo.setTypeface(typeFace4);
		speedo.setTextColor(Color.WHITE);		
		tv_speedtext.setTypeface(typeFace2);
		tv_speedtext_val.setTypeface(typeFace3);
		tv_distance_unit.setTypeface(typeFace2);
		tv_distance.setTypeface(typeFace2);
		tv_distance_value.setTypeface(typeFace3);
		tv_elapsedtime.setTypeface(typeFace2);
		tv_elapsedtime_text.setTypeface(typeFace3);
		tv_avg_text.setTypeface(typeFace2);
		tv_avg_val.setTypeface(typeFace3);
		tv_max_text.setTypeface(typeFace2);
		tv_max_val.setTypeface(typeFace3);
		tv_altitude.setTypeface(typeFace2);
		tv_altitude_val.setTypeface(typeFace3);
		tv_altitude_unit.setTypeface(typeFace2);
		tv_starttime.setTypeface(typeFace2);
		tv_starttime_val.setTypeface(typeFace3);
		// copy the values shown on screen into the shareable layout
		tv_speedtext_val.setText(this.tv_speedtext_val.getText().toString());
		tv_altitude_val.setText(this.tv_altitude_val.getText().toString());
		tv_starttime_val.setText(this.tv_starttime_val.getText().toString());
		tv_distance_unit.setText(this.tv_distance_unit.getText().toString());
		// The local variable is named tv_distance_value, so tv_distance_val here refers to the
		// on-screen field even without this.
		tv_distance_value.setText(tv_distance_val.getText().toString());
				tv_distance_value.setTextColor(Color.WHITE);
		tv_elapsedtime_text.setText(this.tv_elapsedtime_text.getText().toString());
		tv_avg_val.setText(this.tv_avg_val.getText().toString());
		tv_max_val.setText(this.tv_max_val.getText().toString());


		// UNSPECIFIED lets the layout take its natural size, and layout then places it at 0,0 with
		// that size; the drawing cache has nothing to render until both steps have run.
		l.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());

		l.setDrawingCacheEnabled(true);
		l.buildDrawingCache(true);
		// The bitmap is taken while the cache is still enabled, because disabling it on the next
		// line releases the cache.
		Bitmap bit = Bitmap.createBitmap(l.getDrawingCache());
		l.setDrawingCacheEnabled(false);

		// mkdirs creates "Speedometrics" too when it doesn't exist yet.
		String extr = Environment.getExternalStorageDirectory().toString()+ File.separator + "Speedometrics" + File.separator + "temp";
		// The file name is fixed, so each share overwrites the previous image.
		String fileName = "share.jpg";
		if(!(new File(extr).exists()))
		{
			new File(extr).mkdirs();
		}
		File myPath = new File(extr, fileName);

		try (FileOutputStream fos = new FileOutputStream(myPath)) // closed on failure too
		{
			// On a write failure the user is told and nothing is shared.
			bit.compress(CompressFormat.JPEG, 100,fos);
			fos.flush();
			fos.close();

			//to show in gallery
			MediaStore.Images.Media.insertImage(getContentResolver(), bit, "Screen", "screen");
		} 
		catch (Exception e) 
		{e.printStackTrace(); Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show(); return;}

		// The message reads the share layout's max value, which was copied from the on-screen
		// label.
		String msg = "Maximum Speed was " + tv_max_val.getText().toString()+ " with SpeedoMetrics";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
		sendIntent.setType("image/*");
		// Request code 2 comes back to onActivityResult, which only passes it on to super.
		startActivityForResult(sendIntent, 2);
		overridePendingTransition(0, 0);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed already finishes this activity; ResultActivity is then started with
		// the same order and mode that the back button sends.
		super.onBackPressed();
		Intent in = new Intent(TrackResultActivity.this,ResultActivity.class);
		in.putExtra("order", uptext);
		in.putExtra("mode", mode);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();

	}
}
