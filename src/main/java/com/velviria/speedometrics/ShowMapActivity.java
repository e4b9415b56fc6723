/*
 * Draws a recorded track, read from a JSON file, on a Google map. Each stored location becomes a
 * marker, and each marker is joined to the previous one by a blue line. A seek bar steps through
 * the markers and opens an info window showing the speed recorded at that point. The file path and
 * the result details arrive as intent extras; the details are passed back only when returning to
 * TrackResultActivity. Ads appear only for users who have not bought the full version, and
 * pausing, back or the back button each finish the screen.
 */
package com.velviria.speedometrics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.ViewHolder;
import com.velviria.utils.JSONParser;

import java.util.ArrayList;

public class ShowMapActivity extends FragmentActivity{
	private GoogleMap googleMap;
	private Marker mk;
	private DBHelper db;
	private Button back;
	private ArrayList<Marker> mapmarker;
	private SeekBar sb;
	private ArrayList<String> speed;
	private ArrayList<LatLng> loc;
	private String filepath=" ";
	private String mode,order,activity=" ";
	private String distance,maxspeed,elapsedtime,measuretime,alti,vehicle;
	private JSONParser jp;
	private AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mapview);
		sb=(SeekBar)findViewById(R.id.map_seekBar);
		back=(Button)findViewById(R.id.map_back);
		mAdView=(AdView)findViewById(R.id.ad_view);
		db=new DBHelper(getApplicationContext());
		SupportMapFragment fm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview_map);
		googleMap = fm.getMap();

		Intent in=getIntent();
		mode=in.getStringExtra("mode");
		order=in.getStringExtra("order");
		filepath=in.getStringExtra("filepath");
		activity=in.getStringExtra("activity");
		alti=in.getStringExtra("altitude");
		maxspeed=in.getStringExtra("maxspeed");
		distance=in.getStringExtra("distance");
		elapsedtime=in.getStringExtra("elapsedtime");
		measuretime=in.getStringExtra("measuretime");
		vehicle=in.getStringExtra("vehicle");

		// Defaulting to " " lets the back handlers call equalsIgnoreCase safely. Any value other
		// than "trackresult" returns to ResultActivity.
		if(activity==null) activity=" ";
		jp=new JSONParser();

		// Without a filepath or readable JSON, nothing is drawn and mapmarker stays unset, so the
		// seek bar shows nothing.
		if(filepath !=null){	
			String json=jp.loadJSONFromFile(filepath);
			if(json !=null){
				loc=new ArrayList<LatLng>();
				speed=new ArrayList<String>();
				// loc and speed are parallel lists. The info window reads speed at the index
				// stored in each marker's snippet, so speed needs at least as many entries as loc.
				loc.addAll(jp.getLocation(json));
				speed.addAll(jp.getStringSpeed(json));		
				addMarker();
			}
			else{
				Toast.makeText(this, "Data is deleted", Toast.LENGTH_SHORT).show();
			}
		}
		// The ad view is shown only when the purchase status is "false" (ignoring case). The ad is
		// loaded only if Utils.addstatus is also true; otherwise the view stays visible but empty.
		if(db.getFullPurchaseStatus().equalsIgnoreCase("false")){
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().
					addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
					build();	
			if(Utils.addstatus)
				mAdView.loadAd(adRequest);	
		}
		else{
			mAdView.setVisibility(View.GONE);	
		}
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println(progress/10);
				// The maximum is markers × 10, so each run of ten progress steps selects one
				// marker. For example, with 3 markers the maximum is 30 and progress 0–29 maps to
				// markers 0–2. Progress 30 would point to index 3, so the progress < max check
				// skips it.
				if(mapmarker != null && progress < seekBar.getMax() ){
					mapmarker.get(progress/10).showInfoWindow();

				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent in;
				// For trackresult, the summary is passed back only if all nine values are present;
				// otherwise TrackResultActivity gets a bare intent. The path is passed back under
				// "textfile", not "filepath".
				if(activity.equalsIgnoreCase("trackresult")){
					in=new Intent(ShowMapActivity.this,TrackResultActivity.class);
					if(order !=null && mode !=null && maxspeed !=null && distance !=null && elapsedtime !=null
							&& measuretime !=null && alti !=null&& filepath!=null && vehicle !=null){
						in.putExtra("order",order);
						in.putExtra("mode",mode );
						in.putExtra("maxspeed",maxspeed);
						in.putExtra("distance",distance );
						in.putExtra("elapsedtime",elapsedtime);
						in.putExtra("measuretime",measuretime );
						in.putExtra("altitude",alti );
						in.putExtra("textfile", filepath);
						in.putExtra("vehicle",vehicle);
					}
				}
				else
					in=new Intent(ShowMapActivity.this,ResultActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
	/**method to add marker **/
	void addMarker(){
		// prevlat and prevlongi start at 0.0 so that no line is drawn into the first point.
		// Because of the same check, a point lying exactly on latitude 0 or longitude 0 also gets
		// no line to the point after it.
		double prevlat= 0.0,prevlongi=0.0; 
		mapmarker=new ArrayList<Marker>();
		for(int j=0;j<loc.size();j++){
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(16),2000, null);
			// The camera moves at every point, so the final view is centred on the last point at
			// zoom 16.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc.get(j), 16));
			// The first and last points use map_icon and the points between them use blank_pin. A
			// track with one point gets a single map_icon.
			if(j!=0 && j!=loc.size()-1){
				mk =googleMap.addMarker(new MarkerOptions()
				.position(loc.get(j))
				.snippet(String.valueOf(j))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.blank_pin))
				);
			
			}
			else{
				mk =googleMap.addMarker(new MarkerOptions()
				.position(loc.get(j))
				.snippet(String.valueOf(j))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon))
				);
			}
			if(prevlat !=0.0 && prevlongi !=0.0){
				googleMap.addPolyline(new PolylineOptions()
				.add(new LatLng(prevlat,prevlongi), 
				loc.get(j)).width(10).color(Color.BLUE));
				
			}
			prevlat=loc.get(j).latitude;prevlongi=loc.get(j).longitude;
			mapmarker.add(mk);

		}
		// One inflated view is reused for every marker. Because getInfoWindow returns null, the
		// map's default frame wraps the contents returned by getInfoContents.
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}
			@Override
			public View getInfoContents(Marker arg0) {
				ViewHolder holder=new ViewHolder();
				holder.Speedtext=(TextView)v.findViewById(R.id.textView_speed);
				// The snippet holds the marker's index in loc, so parsing it gives the matching
				// entry in speed.
				int pos=Integer.parseInt(arg0.getSnippet());
				System.out.println("position "+pos);		
				holder.Speedtext.setText(" "+speed.get(pos));
				return v;
			}
		});
		// The seek bar's maximum is set only after every marker exists, which keeps progress/10
		// inside mapmarker.
		sb.setMax(mapmarker.size()*10);
		System.out.println("max= "+mapmarker.size()*10);
	}
	@Override
	public void onBackPressed() {
		// Returns to the same screens, with the same extras, as the back button.
		super.onBackPressed();
		Intent in;
		if(activity.equalsIgnoreCase("trackresult")){
			in=new Intent(ShowMapActivity.this,TrackResultActivity.class);
			if(order !=null && mode !=null && maxspeed !=null && distance !=null && elapsedtime !=null
					&& measuretime !=null && alti !=null&& filepath!=null && vehicle !=null){
				in.putExtra("order",order);
				in.putExtra("mode",mode );
				in.putExtra("maxspeed",maxspeed);
				in.putExtra("distance",distance );
				in.putExtra("elapsedtime",elapsedtime);
				in.putExtra("measuretime",measuretime );
				in.putExtra("altitude",alti );
				in.putExtra("textfile", filepath);
				in.putExtra("vehicle",vehicle);
			}
		}
		else
			in=new Intent(ShowMapActivity.this,ResultActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means that leaving the screen, for example via the home button, ends
		// it instead of keeping the map in the back stack.
		finish();
	}
}
