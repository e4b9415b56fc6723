/*
 * Runs a live speedometer screen: GPS fixes drive a gauge, the current, maximum and average speed
 * labels and a trip distance, while the orientation sensor turns a compass image. Position updates
 * come through the inner listener, which is registered in onResume and removed in onPause, and
 * through onGPSUpdate from the GPSManager callback; both share the prevlat, prevlong and distance
 * fields. The reset button clears those fields and the static start time. Two image views react
 * only to touches on pixels with a non-zero value, opening a head-up screen or a floating meter
 * service. A dim wake lock is taken in onCreate and released in onDestroy.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.gps.GPSCallback;
import com.velviria.speedometrics.gps.GPSManager;
import com.velviria.speedometrics.service.PopUpMeterService;
import com.velviria.speedview.PowerView;
import com.velviria.utils.Data;
import com.velviria.utils.Font;
import com.velviria.utils.GpsSet;
import com.velviria.utils.Util;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Receives orientation events as a SensorEventListener and position updates as a GPSCallback,
 * alongside its own inner location listener.
 */
public class SpeedometerActivity extends Activity implements SensorEventListener, GPSCallback
{

    private PowerView pview;
    TextView speedval;
    private SharedPreferences pref;
    private Button menu, reset;
    private ProgressDialog pDialog;
    private TextView speedavg, speedavgval, speeddis, speeddisval, maxspeedval;
    private TextView speeddisunit;
    private String prevdir = "";
    /**
     * This field has the same name as the Data class, and Java resolves the simple name to the
     * variable, so every Data.x call below goes to the instance created in init.
     */
    private Data Data;
    public static Boolean stable = false;
    private SensorManager mSensorManager;
    /**
     * Both hold values already passed through Data.convertSpeed, so they are in the display unit,
     * and maxspeed is compared in that unit.
     */
    private Double speed = 0.0, maxspeed = 0.0;
    private double prevspeed = 0.0, avgspeed = 0.0;
    /**
     * Accumulates whatever Data.distFrom returns, and Data.convertdistance is applied only when
     * the value is shown or averaged.
     */
    private float distance = 0;
    boolean check = false;
    /**
     * A stored 0.0 marks that there is no usable previous point, so the next fix records a
     * position without adding a distance segment.
     */
    private Double prevlat = 0.0, prevlong = 0.0;
    private Double lat, longi;
    /**
     * A zero interval and a zero distance ask the provider for every update it produces.
     */
    private static final Long LOCATION_INTERVAL = 0L;
    private static final float LOCATION_DISTANCE = 0;
    private LocationManager mLocationManager = null;
    private LocationListener mLocationListeners;
    /**
     * Holds the angle the compass image was last turned to, so each new animation starts where the
     * previous one ended.
     */
    private float currentDegree = 0f;
    Location previousLocation = null;
    static long avgStartTime = 0;
    int speed_adjust;
    private DBHelper db;
    private GPSManager gpsm;
    public static RevMobFullscreen fullscreen;
    private TextView tvHeading, tvdegree;
    private ImageView image, hud, popupmeter;
    private AdView mAdView;
    private GpsSet gps;
    protected PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_speedometer);
        init();
        mAdView = (AdView) findViewById(R.id.ad_view);
        // Ads show only when the stored purchase status equals "false", ignoring case, and even
        // then load only when Utils.addstatus is set; any other status hides the ad view.
        if (db.getFullPurchaseStatus().equalsIgnoreCase("false"))
        {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            if (Utils.addstatus)
                mAdView.loadAd(adRequest);
        }
        else
            mAdView.setVisibility(View.GONE);

        // Get the power manager service
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Create a dim wake lock
        mWakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SpeedoMetrics");

        // aquire the wake lock
        mWakeLock.acquire();
    }


    /**
     * Views are found and the location manager and listener are created here, before onResume
     * registers the listeners that use them.
     */
    private void init()
    {
        pref = getSharedPreferences("speedometricspref", MODE_PRIVATE);
        db = new DBHelper(this);
        gpsm = new GPSManager(this);
        gpsm.setGPSCallback(this);
        Data = new Data(this);
        pview = (PowerView) findViewById(R.id.view1);
        menu = (Button) findViewById(R.id.speedometer_menu);
        speedval = (TextView) findViewById(R.id.speed);
        reset = (Button) findViewById(R.id.speedometer_settings);
        speedavg = (TextView) findViewById(R.id.speedometer_avg_speed);
        speedavgval = (TextView) findViewById(R.id.speedometer_avg_speed_val);
        speeddis = (TextView) findViewById(R.id.speedometer_distance);
        speeddisval = (TextView) findViewById(R.id.speedometer_distance_val);
        maxspeedval = (TextView) findViewById(R.id.speedometer_maxspeed);
        speeddisunit = (TextView) findViewById(R.id.speedometer_dis_unit);
        Typeface face1 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
        speedavg.setTypeface(face1);
        speeddis.setTypeface(face1);
        Typeface face2 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
        speedavgval.setTypeface(face2);
        speeddisval.setTypeface(face2);
        speeddisunit.setTypeface(face2);
        Typeface face3 = Typeface.createFromAsset(getAssets(), Font.fontpath[3]);
        maxspeedval.setTypeface(face3);
        initializeLocationManager();
        speeddisunit.setText(Data.speedUnit());
        mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);
        avgStartTime = 0; // a new screen times its average from its own first fix
        // On a new instance lat and longi have not yet been assigned, so this copies null and the
        // first fix only stores a position without adding distance.
        prevlat = lat;
        prevlong = longi;

        // Initialize the views
        image = (ImageView) findViewById(R.id.speedometer_compass_view);
        popupmeter = (ImageView) findViewById(R.id.speedometer_popup_meter);
        tvHeading = (TextView) findViewById(R.id.speedometer_compass_direction);
        tvdegree = (TextView) findViewById(R.id.speedometer_compass_degree);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        tvdegree.setTypeface(face2);
        tvHeading.setTypeface(face2);
        gps = new GpsSet(this);
        hud = (ImageView) findViewById(R.id.speedometer_hud);

        menu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(SpeedometerActivity.this, HomeActivity.class);
                startActivity(in);
                finish();

            }
        });

        // Zeroing prevlat and prevlong as well means the next fix after a reset starts a new track
        // instead of adding the jump from the old position.
        reset.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                speeddisval.setText("0.0");
                pview.setTargetValue(0);
                speedval.setText("0");
                maxspeedval.setText("0");
                speedavgval.setText("0.0");
                distance = 0;
                speed = 0.0;
                avgspeed = 0.0;
                lat = 0.0;
                longi = 0.0;
                prevlat = 0.0;
                prevlong = 0.0;
                maxspeed = 0.0;
                avgStartTime = 0;
            }
        });

        hud.setDrawingCacheEnabled(true);
        hud.setOnTouchListener(hudtouch);
        popupmeter.setDrawingCacheEnabled(true);
        popupmeter.setOnTouchListener(popupmetertouch);
    }

    /**
     * Fetches the service from the application context once and reuses it on later calls.
     */
    private void initializeLocationManager()
    {
        if (mLocationManager == null)
        {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
        // The orientation and location listeners are registered here and unregistered in onPause,
        // so they only run while the activity is in front.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        // If the GPS provider is refused or unknown, the exception is caught and the screen keeps
        // running without position updates.
        try
        {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListeners);
        }
        catch (SecurityException ex) {}
        catch (IllegalArgumentException ex) {}

    }

    @Override
    protected void onPause()
    {
        // The ad view is paused before the superclass call and resumed after it in onResume.
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
        mSensorManager.unregisterListener(this);
        if (mLocationManager != null)
        {
            try
            {
                mLocationManager.removeUpdates(mLocationListeners);
            }
            catch (Exception e) {}
        }

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        finish();
        // Pairs with the acquire in onCreate, so the screen may dim and sleep again once this
        // screen is gone.
        mWakeLock.release();
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // For the orientation sensor values[0] is the azimuth in degrees, rounded here to a whole
        // number.
        float degree = Math.round(event.values[0]);
        String direction = gps.getDirection(degree);
        tvHeading.setText("Heading: " + Float.toString(degree) + " degrees");
        tvHeading.setText(direction);
        tvdegree.setText("" + degree);
        // Rotates around the image centre from the last angle to the negated heading, so the dial
        // turns against the device; a heading of 90 turns the image to -90.
        RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(210);
        // Keeps the image at the final angle after the animation ends instead of snapping back.
        ra.setFillAfter(true);
        image.startAnimation(ra);
        prevdir = direction;
        currentDegree = -degree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    private class LocationListener implements android.location.LocationListener
    {
        Location mLastLocation;

        public LocationListener(String provider)
        {
            // Holds a copy of each fix; set() fills it from the incoming location.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location)
        {
            mLastLocation.set(location);
            // The setting may be a plain integer such as "-3", or a form such as "+5", which is
            // split on a literal plus (quoted because + is a regex operator) into "" and "5". A
            // value that is not an integer makes parseInt throw NumberFormatException, which
            // nothing here catches.
            final String adjustment = pref.getString("settings_adjustment", "0");
            lat = mLastLocation.getLatitude();
            longi = mLastLocation.getLongitude();
            if (prevlat != null && prevlong != null)
            {
                // A fix is added as a segment only when both stored coordinates are non-zero, per
                // the sentinel on prevlat.
                if (!prevlat.equals(0.0) && !prevlong.equals(0.0))
                {
                    distance = distance + Data.distFrom(prevlat, prevlong, lat, longi);
                    speeddisval.setText(Data.roundDecimal(Data.convertdistance(distance), 1) + "");
                }
            }
            prevlat = lat;
            prevlong = longi;
            // Fixes without a speed still update distance above but leave the speed labels
            // unchanged.
            if (location.getSpeed() >= 0 && location.hasSpeed())
            {
                if (mLastLocation != null)
                {
                    // This field is static, so it is shared by every instance in the process. It
                    // is set at the first fix that carries a speed; a new screen and reset clear it.
                    if (avgStartTime == 0)
                    {
                        avgStartTime = System.currentTimeMillis();
                    }
                    if (adjustment.contains("+"))
                    {
                        String s[] = adjustment.split(Pattern.quote("+"));
                        speed_adjust = Integer.parseInt(s[1]);
                    }
                    else
                        speed_adjust = Integer.parseInt(adjustment);
                    // m/s to km/h plus the user's adjustment, then into the chosen unit
                    speed = (double) (location.getSpeed() * 3600.0f / 1000.0f + speed_adjust);
                    speed = Data.convertSpeed(speed);
                    prevspeed = speed;
                    if (speed > maxspeed)
                    {
                        maxspeed = speed;
                    }
                    // The maximum is rounded to no decimals and passed through Util.removeDot
                    // before display.
                    maxspeedval.setText(Util.removeDot(String.valueOf(Data.roundDecimal(maxspeed, 0))) + "");
                    pview.setTargetValue(Math.round(speed));
                    speedval.setText(Math.round(speed) + "");
                    // The average covers the time from the first fix with a speed to now and the
                    // converted distance so far.
                    speedavgval.setText(AVGSpeed(avgStartTime, System.currentTimeMillis(), (float) Data.convertdistance(distance)) + "");
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // Shown each time the GPS provider is switched off while updates are registered.
            Toast.makeText(SpeedometerActivity.this, "GPS not Found", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

    }

    /**
     * Returns 0.0 when no time has passed, which avoids a division by zero. Milliseconds become
     * hours by dividing by 3,600,000, so a distance of 5 over 1,800,000 ms gives 0.5 h and 10
     * before the Data conversions. The result goes through convertdistanceAvg and convertSpeed, is
     * formatted to at most one decimal with "#.#" and parsed back to a double.
     */
    double AVGSpeed(long start, long current, float distance)
    {
        double s = 0.0;
        double timetotal = current - start;
        if (timetotal != 0)
        {
            timetotal = timetotal / (1000 * 60 * 60);
            double avgspeed = Data.convertdistanceAvg(distance) / (timetotal);
            DecimalFormat df = new DecimalFormat("#.#");
            s = Double.parseDouble(df.format(Data.convertSpeed(avgspeed)));
        }
        return s;
    }

    /**
     * Shares prevlat and prevlong with the inner listener, so each segment runs from the position
     * stored by whichever callback ran last.
     */
    @Override
    public void onGPSUpdate(Location location)
    {
        lat = location.getLatitude();
        longi = location.getLongitude();

        if (prevlat != null && prevlong != null)
        {
            if (!prevlat.equals(0.0) && !prevlong.equals(0.0))
            {
                distance = distance + Data.distFrom(prevlat, prevlong, lat, longi);
                speeddisval.setText(Data.roundDecimal(Data.convertdistance(distance), 1) + "");
            }
        }
        prevlat = lat;
        prevlong = longi;

    }


    /**
     * After the default back handling, opens the home screen with no transition animation and
     * finishes this one.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent in = new Intent(this, HomeActivity.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Copies the view's drawing cache and reads the pixel under the finger. A pixel value of 0, or
     * a touch outside the bitmap, which leaves color at 0 through the caught exception, returns
     * false so the touch is not consumed. Other touches are consumed, and lifting the finger opens
     * HudActivity and finishes this screen.
     */
    final View.OnTouchListener hudtouch = new View.OnTouchListener()
    {

        public boolean onTouch(View v, MotionEvent event)
        {
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            int color = 0;
            try
            {
                color = bmp.getPixel((int) event.getX(), (int) event.getY());
            }
            catch (Exception e) {}

            if (color == 0)
            {
                return false;
            }
            else
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    {
                        Intent in = new Intent(SpeedometerActivity.this, HudActivity.class);
                        startActivity(in);
                        finish();
                    }
                    break;
                }
                return true;
            }
        }
    };

    /**
     * Uses the same pixel test as hudtouch. On ACTION_UP it starts PopUpMeterService and moves the
     * whole task to the background instead of finishing this activity.
     */
    final View.OnTouchListener popupmetertouch = new View.OnTouchListener()
    {

        public boolean onTouch(View v, MotionEvent event)
        {
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            int color = 0;
            try
            {
                color = bmp.getPixel((int) event.getX(), (int) event.getY());
            }
            catch (Exception e) {}

            if (color == 0)
            {
                return false;
            }
            else
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    {
                        Intent in = new Intent(SpeedometerActivity.this, PopUpMeterService.class);
                        startService(in);
                        moveTaskToBack(true);
                    }
                    break;

                    // Touches outside the view are consumed without any action.
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }
                return true;
            }
        }
    };

}
