/*
 * Shows the stored results of one timed run. init loads the run record named by the "id" extra,
 * reads its speed and time samples from the JSON file that record points to, plots speed against
 * seconds and fills the labels with the record's stored figures. Back (button press or the system
 * back key) reopens ResultActivity with the received "order" and "mode" extras. Share renders the
 * screen and the full scroll content into a watermarked JPEG through loadBitmapFromView and passes
 * that file to a share chooser. The static typeFace4 is set in init, so the share path relies on
 * init having run first.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.Font;
import com.velviria.utils.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class PowermodeResultactivity extends Activity implements OnTouchListener{

	private DBHelper db;
	private JSONParser jp;
	private Button btn_back, btn_share;
	
	private ArrayList<TripInfo> data;
	/**
	 * Static because the static loadBitmapFromView reads it for the watermark paints; it stays
	 * null until init has run once.
	 */
	private static Typeface typeFace4;
	private TextView tv_max_val;
	/**
	 * speedl and sec are parallel lists: the speed at index y is plotted at the time held at index
	 * y of sec.
	 */
	private ArrayList<Double> speedl;
	private ArrayList<Double> sec;
	/**
	 * Raw "min:sec:hundredths" strings from the JSON file; they are converted into sec below.
	 */
	private ArrayList<String> speedtime;
	/**
	 * Not used on this screen; kept only so they can be handed back unchanged to ResultActivity on
	 * back or finish.
	 */
	private String mode,uptext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resultpowermode);
		init();
	}
	private void init() {
		Intent in = getIntent();
		String id = in.getStringExtra("id");
		mode = in.getStringExtra("mode");
		uptext = in.getStringExtra("order");
		
		db = new DBHelper(this);
		data = new ArrayList<TripInfo>();
		speedl = new ArrayList<Double>();
		sec = new ArrayList<Double>();
		speedtime = new ArrayList<String>();
		
		// Only the first returned entry is used, and data.get(0) is read unconditionally below, so
		// init needs an id that matches at least one stored run.
		if(id!=null){
			data.addAll(db.getPowerModeEntry(id));
		}


		
		jp = new JSONParser();
		// Speeds and times come from the JSON file whose path is stored in the record, not from
		// the database rows themselves.
		String json = jp.loadJSONFromFile(data.get(0).getFilePath());
		speedl.addAll(jp.getSpeed(json));
		speedtime.addAll(jp.getTime(json));
		
		TextView tv_elapsed = (TextView) findViewById(R.id.result_time_text);
		TextView tv_elapsed_val = (TextView) findViewById(R.id.result_time_val);
		TextView tv_measure = (TextView) findViewById(R.id.result_date_text);
		TextView tv_sixty = (TextView) findViewById(R.id.result_sixy_text);
		TextView tv_sixtyval = (TextView) findViewById(R.id.result_sixy_val);
		TextView tv_hundred = (TextView) findViewById(R.id.result_hundred_text);
		TextView tv_hundred_val = (TextView) findViewById(R.id.result_hundred_val);
		TextView tv_maxrange = (TextView) findViewById(R.id.result_maxspd_text);
		TextView tv_maxrange_val = (TextView) findViewById(R.id.result_maxspd_val);
		TextView tv_route = (TextView) findViewById(R.id.result_route);
		TextView tv_100m = (TextView) findViewById(R.id.result_dishundred_text);
		TextView tv_100m_val = (TextView) findViewById(R.id.result_dishundred_val);
		TextView tv_200m = (TextView) findViewById(R.id.result_distwo_text);
		TextView tv_200m_val = (TextView) findViewById(R.id.result_distwo_val);
		TextView tv_500m = (TextView) findViewById(R.id.result_disfive_text);
		TextView tv_500m_val = (TextView) findViewById(R.id.result_disfive_val);	
		TextView tv_1000m = (TextView) findViewById(R.id.result_disthou_text);
		TextView tv_1000m_val = (TextView) findViewById(R.id.result_disthou_val);
		TextView tv_2000m = (TextView) findViewById(R.id.result_distwothou_text);
		TextView tv_2000m_val = (TextView) findViewById(R.id.result_distwothou_val);
		TextView tv_date = (TextView) findViewById(R.id.result_date);
		TextView tv_time = (TextView) findViewById(R.id.result_time);
		TextView tv_max = (TextView) findViewById(R.id.result_max_text);
		tv_max_val = (TextView) findViewById(R.id.result_max_val);
		TextView tv_dis = (TextView) findViewById(R.id.result_distance_text);
		TextView tv_dis_val = (TextView) findViewById(R.id.result_distance_val);
		TextView tv_average = (TextView) findViewById(R.id.result_average);
		
		btn_back = (Button) findViewById(R.id.resultpower_back);
		btn_back.setOnTouchListener(this);
		btn_share = (Button) findViewById(R.id.resultpower_share);
		btn_share.setOnTouchListener(this);
		
		typeFace4 = Typeface.createFromAsset(getAssets(),Font.fontpath[3]);
		Typeface face1 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
		Typeface face2 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		
		tv_time.setTypeface(face1);
		tv_elapsed_val.setTypeface(face1);
		tv_elapsed.setTypeface(face1);
		tv_measure.setTypeface(face1);
		tv_date.setTypeface(face1);
		tv_max.setTypeface(face1);
		tv_max_val.setTypeface(face1);
		tv_dis.setTypeface(face1);
		tv_dis_val.setTypeface(face1);
		tv_average.setTypeface(face2);
		tv_route.setTypeface(face2);
		tv_sixtyval.setTypeface(face1);
		tv_sixty.setTypeface(face1);
		tv_hundred.setTypeface(face1);
		tv_hundred_val.setTypeface(face1);
		tv_maxrange.setTypeface(face1);
		tv_maxrange_val.setTypeface(face1);
		tv_100m.setTypeface(face1);
		tv_100m_val.setTypeface(face1);
		tv_200m.setTypeface(face1);
		tv_200m_val.setTypeface(face1);
		tv_500m.setTypeface(face1);
		tv_500m_val.setTypeface(face1);
		tv_1000m.setTypeface(face1);
		tv_1000m_val.setTypeface(face1);
		tv_2000m.setTypeface(face1);
		tv_2000m_val.setTypeface(face1);
		
		/* Graph Starts */
		ArrayList<GraphViewData> gp = new ArrayList<GraphViewData>();
		
		if(speedtime.size() > 0){
			// If speedtime is empty, sec stays the empty list created above.
			sec = new ArrayList<Double>();
			for(int i = 0;i < speedtime.size();i ++){
				String val = speedtime.get(i);
				
				// "min:sec:hundredths" converted to seconds, rounded to one decimal
				String[] v = val.split(":");
				  // Example "1:05:30" gives (1*60 + 5)*1000 + 30*10 = 65300 ms, which the next
				  // line scales to 65.3 s.
				  Double t = (Double.parseDouble(v[0])*60 + Double.parseDouble(v[1]))*1000 + Double.parseDouble(v[2])*10;
				  t = t*0.001;
				  // Locale.US forces '.' as the decimal separator, so the formatted text can be
				  // read back by Double.parseDouble in any device locale.
				  DecimalFormat decimalFormat=new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
				  
				 sec.add(Double.parseDouble(decimalFormat.format(t)));
				
			}
		}

		// Iterates over speedl but indexes sec, so the time list must have at least as many
		// entries as the speed list.
		for(int y = 0;y < speedl.size();y ++){
			GraphViewData gpv = new GraphViewData(sec.get(y), speedl.get(y));
			gp.add(gpv);
		}
		
		GraphViewData[] g = new GraphViewData[gp.size()];
		
		// Because g already has the list's size, toArray fills g and returns it, so g1 and g are
		// the same array.
		GraphViewData[] g1 = gp.toArray(g);
	
		
		GraphViewSeriesStyle seriesStyle = new GraphViewSeriesStyle();
		seriesStyle.color = Color.RED;

		
		GraphViewSeries exampleSeries = new GraphViewSeries("Speed/Time", seriesStyle,g1);
		
		GraphView graphView;
		graphView = new LineGraphView(this,""); 
		graphView.addSeries(exampleSeries);
		// Nine dash labels replace the numeric speed scale, and one blank horizontal label hides
		// the time axis labels.
		graphView.setVerticalLabels(new String[]{"-","-","-","-","-","-","-","-","-"});
		graphView.setHorizontalLabels(new String[]{" " });
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.result_graph);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		// The graph view is built in code and appended to the result_graph container with 10 px
		// side margins.
		layout.addView(graphView, lp);	
		
		/* Graph Ends */

		tv_time.setText("" + data.get(0).getTime());
		tv_date.setText("" + data.get(0).getDate());
		tv_dis_val.setText(""+data.get(0).getDistanceString());
		tv_max_val.setText(""+data.get(0).getMaxSpeedString());
		tv_elapsed_val.setText(""+data.get(0).gettimer());
		tv_100m_val.setText(""+data.get(0).getHundredMeter());
		tv_200m_val.setText(""+data.get(0).getTwoHunMeter());
		
		// For quarter-mile runs only the caption changes; the value shown below still comes from
		// getFiveHundred.
		if(data.get(0).getRunningMode().equalsIgnoreCase("one_fourthrun"))
			tv_500m.setText("Quarter mile");
		tv_500m_val.setText(""+data.get(0).getFiveHundred());
		tv_1000m_val.setText(""+data.get(0).getOneKm());
		tv_2000m_val.setText(""+data.get(0).getTwoKm());
		
		// The captions of the acceleration rows also come from the record, so their wording
		// depends on how the run was stored.
		tv_sixty.setText(""+data.get(0).getZeroSixtyTag());
		tv_sixtyval.setText(""+data.get(0).getZeroSixty());
		tv_hundred.setText(""+data.get(0).getZeroHundredTag());
		tv_hundred_val.setText(""+data.get(0).getZeroHundred());
		tv_maxrange.setText(""+data.get(0).getZeroMaxTag());
		tv_maxrange_val.setText(""+data.get(0).getZeroMax());
		
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {

			case R.id.resultpower_back:{
				
				Intent inn = new Intent(this,ResultActivity.class);
				inn.putExtra("order", uptext);
				inn.putExtra("mode", mode);
				startActivity(inn);
				overridePendingTransition(0, 0);
				finish();
				break;
			}
			case R.id.resultpower_share:{
				
				// Uses the text init put into tv_max_val, so the message matches the formatted
				// value on screen.
				String msg = "Maximum Speed was "+tv_max_val.getText().toString()+" with SpeedoMetrics";
				

				
				View root = findViewById(R.id.result);
				View scroll = findViewById(R.id.scroll);
				String fil = loadBitmapFromView(root,scroll,this);
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,msg);
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fil)));
                sendIntent.setType("image/*");
                Intent openInChooser = Intent.createChooser(sendIntent, "Share");     
                startActivity(openInChooser);
                overridePendingTransition(0, 0);
				break;
			}
			}

			break;

		case MotionEvent.ACTION_UP:
			switch (v.getId()) {

			case R.id.resultpower_back: {

				
				break;

			}
			
			}
			break;
		}
		return false;
	}
	/**
	 * Captures v from its drawing cache and, separately, the whole first child of the ScrollView,
	 * including any part scrolled off screen. It stacks them, draws a faint title over them and
	 * places the result inside the photo layout, which is measured and laid out off screen. That
	 * layout is rendered again, saved as share.jpg and added to the media store. The path is
	 * returned even if writing fails.
	 */
	public static String loadBitmapFromView(View v,View v1,Context c) {
		v.setDrawingCacheEnabled(true);
		
		v1.setDrawingCacheEnabled(true);
		// findViewById also matches the view it is called on, so when v1 is itself the scroll
		// view, z is v1.
		ScrollView z = (ScrollView)v1.findViewById(R.id.scroll);
		v1.buildDrawingCache(true);
		v.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		// Sized to the child's full content, which can be taller than the visible viewport, and
		// drawn directly onto its own canvas.
		Bitmap b2 = Bitmap.createBitmap(z.getChildAt(0).getWidth(),z.getChildAt(0).getHeight() ,Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(b2);
		z.getChildAt(0).draw(ca);
		v1.setDrawingCacheEnabled(false);
		v.setDrawingCacheEnabled(false);
		v1.destroyDrawingCache();
		v.destroyDrawingCache();

		
		int w, h;
		w = b.getWidth();
		// The two captures are stacked vertically at the width of v. For example, a 720x1280 root
		// and 2000 px of content give a 720x3280 bitmap.
		h = b.getHeight()+b2.getHeight();
		Bitmap.Config config = b.getConfig();
		// getConfig can return null for some bitmaps, so ARGB_8888 is used in that case.
		if(config == null){
			config = Bitmap.Config.ARGB_8888;
		}

		Bitmap newBitmap = Bitmap.createBitmap(w, h, config);
		Canvas newCanvas = new Canvas(newBitmap);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// An alpha of 20 out of 255 keeps the watermark faint over the captured content.
		paint.setAlpha(20);
		paint.setTextSize(70);
		paint.setAntiAlias(true);
		paint.setTypeface(typeFace4);
		
		Paint paint2 = new Paint();
		paint2.setColor(Color.WHITE);
		paint2.setTextSize(70);
		paint2.setAntiAlias(true);
		paint2.setTypeface(typeFace4);
		
		newCanvas.drawBitmap(b, 0, 0, null);
		newCanvas.drawBitmap(b2, 0, b.getHeight(), null);
		
		String text = "SPEEDOMETRICS";
		// The baseline starts a quarter of the way across and 20 px below the middle. For 720x3280
		// it is drawn at x=180, y=1660.
		newCanvas.drawText(text, w/4, h/2 + 20, paint);

		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutParams LLParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(LLParams);
		
		ImageView img2= new ImageView(c);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 15,0, 15);
		lp2.gravity = Gravity.CENTER_HORIZONTAL;
		img2.setImageBitmap(newBitmap);
		root.addView(img2,lp2);
		

		// The frame layout is inflated without a parent; the composite image is inserted into its
		// lin_mid container.
		LinearLayout l = (LinearLayout) ((Activity) c).getLayoutInflater()
				.inflate(R.layout.photo,null);
		ViewGroup l2 = (ViewGroup)l.findViewById(R.id.lin_mid);
		l2.addView(root);
		// The view is never attached to a window, so it is measured with UNSPECIFIED specs to take
		// its natural size and then laid out explicitly. This gives the drawing cache a real size
		// to render.
		int unspecified = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		
		l.measure(unspecified, unspecified);
		l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());
		
		TextView speedo = (TextView) l.findViewById(R.id.textView_speedo);
		speedo.setTypeface(typeFace4);
		
		l.setDrawingCacheEnabled(true);
		l.buildDrawingCache(true);
		
		Bitmap bit = Bitmap.createBitmap(l.getDrawingCache());
		l.setDrawingCacheEnabled(false);
		
		// The file name is fixed, so each share overwrites the previous share.jpg in this folder.
		String extr = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "Speedometrics" + File.separator + "temp";
		String fileName = "share.jpg";
		if (!new File(extr).exists()) {
			new File(extr).mkdirs();
		}
		File myPath = new File(extr, fileName);
		
		try (FileOutputStream fos = new FileOutputStream(myPath)) { // closed on failure too
			bit.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// Also stores a copy of the image in the device's media store.
			MediaStore.Images.Media.insertImage(c.getContentResolver(), bit,
					"Screen", "screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The intermediate bitmaps can be large, so they are recycled once the final image has
		// been written.
		if (b != null) {
			b.recycle();
		}
		if(b2 != null){
			b2.recycle();
		}
		if (newBitmap != null) {
			newBitmap.recycle();
		}
		
		return myPath.getAbsolutePath();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent inn = new Intent(this,ResultActivity.class);
		inn.putExtra("order", uptext);
		inn.putExtra("mode", mode);
		startActivity(inn);
		overridePendingTransition(0, 0);
		finish();
	}
}
