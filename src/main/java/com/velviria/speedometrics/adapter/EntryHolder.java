/*
 * Plain holder for one trip row's views, filled by TripAdapter both for list rows and for the
 * off-screen layout it renders into a shared image.
 */
package com.velviria.speedometrics.adapter;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * class view holder for listview entries
 */

public class EntryHolder {

    public LinearLayout divider;
    public TextView distance, vehicle, maxspeed, timeelapsed, date, distance_text, vehicle_text, maxspeed_text, timeelapsed_text, date_text;
    public FrameLayout map_holder;
    public Button share, delete, map, cup;

}
