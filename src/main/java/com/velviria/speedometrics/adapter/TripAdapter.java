/*
 * Feeds a list of TripInfo results to a list or spinner view: getView and getDropDownView both
 * build a freshly inflated row through getCustomView, fill it from the trip at that position and
 * wire its share, delete and map buttons. Share renders a second layout off screen into a JPEG and
 * hands it to a share chooser. Delete asks for confirmation, removes the trip through DBHelper and
 * starts ResultActivity again, while map opens ShowMapActivity with the trip's file path. These
 * actions cast the constructor's context to Activity, so it must be one.
 */
package com.velviria.speedometrics.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.speedometrics.R;
import com.velviria.speedometrics.ResultActivity;
import com.velviria.speedometrics.ShowMapActivity;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.Font;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * class to maintain entrys for results trips in listview
 */

public class TripAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; getCount and every lookup by position read it directly, and
     * deleting a trip never removes it from this list.
     */
    private List<TripInfo> data;
    /**
     * Assigned in getCustomView each time a row is built, so showDelete can use it only after at
     * least one row has been drawn.
     */
    private DBHelper dbhelper;
    /**
     * Position chosen for deletion; showDelete takes no argument, and its OK handler reads this
     * field at click time.
     */
    int pos;
    View v;
    private Context mcontext;
    Bitmap btmap;
    private Typeface typeface;


    public TripAdapter(Context context, List<TripInfo> objects) {

        data = objects;
        mcontext = context;
        // Loaded once per adapter from assets and applied to every label and value text in both
        // the row layout and the share layout.
        typeface = Typeface.createFromAsset(context.getAssets(), Font.fontpath[1]);

        notifyDataSetChanged();

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        // every row is inflated fresh; convertView is not reused
        View view = null;
        EntryHolder holder = null;

        // Because view is null at this point, this branch runs on every call, creating a new
        // holder and a new DBHelper for each row.
        if (view == null) {
            holder = new EntryHolder();
            view = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tripadapter, null);
            dbhelper = new DBHelper(mcontext);


            holder.divider = (LinearLayout) view.findViewById(R.id.trip_divider);
            holder.map_holder = (FrameLayout) view.findViewById(R.id.trip_holder_map);

            holder.vehicle_text = (TextView) view.findViewById(R.id.results_vehicle_text);
            holder.vehicle = (TextView) view.findViewById(R.id.results_vehicle_val);

            holder.maxspeed_text = (TextView) view.findViewById(R.id.results_max_speed);
            holder.maxspeed = (TextView) view.findViewById(R.id.results_max_speed_val);

            holder.distance_text = (TextView) view.findViewById(R.id.results_distance);
            holder.distance = (TextView) view.findViewById(R.id.results_distance_val);

            holder.timeelapsed_text = (TextView) view.findViewById(R.id.results_time_elapsed);
            holder.timeelapsed = (TextView) view.findViewById(R.id.results_time_elapsed_val);

            holder.date_text = (TextView) view.findViewById(R.id.results_date);
            holder.date = (TextView) view.findViewById(R.id.results_date_val);

            holder.share = (Button) view.findViewById(R.id.results_button_share);
            holder.delete = (Button) view.findViewById(R.id.results_button_delete);
            holder.map = (Button) view.findViewById(R.id.results_button_map);
            holder.cup = (Button) view.findViewById(R.id.results_button_cup);
            view.setTag(holder);
        }
        holder.vehicle.setTypeface(typeface);
        holder.vehicle_text.setTypeface(typeface);

        holder.maxspeed_text.setTypeface(typeface);
        holder.maxspeed.setTypeface(typeface);

        holder.distance_text.setTypeface(typeface);
        holder.distance.setTypeface(typeface);

        holder.timeelapsed_text.setTypeface(typeface);
        holder.timeelapsed.setTypeface(typeface);

        holder.date_text.setTypeface(typeface);
        holder.date.setTypeface(typeface);


        // The divider and map area are revealed only for trips whose mode is "Racemode" in any
        // letter case; other trips keep the layout's own visibility, and no reset is needed
        // because each row is newly inflated.
        if (data.get(position).getMode().equalsIgnoreCase("Racemode")) {

            holder.divider.setVisibility(View.VISIBLE);
            holder.map_holder.setVisibility(View.VISIBLE);

        }

        // the cup marks the first or last entry depending on the sort direction
        if (ResultActivity.uptext.equalsIgnoreCase("up") && position == 0) {
            // Example with five trips: when ResultActivity.uptext is "up" the cup shows on
            // position 0, and when it is "down" it shows on position 4; any other value shows no
            // cup.
            holder.cup.setVisibility(View.VISIBLE);
        } else if (ResultActivity.uptext.equalsIgnoreCase("down") && position == data.size() - 1) {
            holder.cup.setVisibility(View.VISIBLE);
        }


        // A vehicle stored as a single space means none was chosen and is shown as "Not selected";
        // the share image does not apply this check.
        if (!data.get(position).getVehicle().equalsIgnoreCase(" ")) {
            holder.vehicle.setText("" + data.get(position).getVehicle());
        } else {
            holder.vehicle.setText("Not selected");
        }
        // Max speed is passed through Util.removeDot before display; the list values carry no
        // units, unlike the shared image.
        holder.maxspeed.setText("" + Util.removeDot(String.valueOf(data.get(position).getMaxSpeedString())));
        holder.distance.setText("" + data.get(position).getDistanceString());
        holder.timeelapsed.setText("" + data.get(position).gettimer());
        holder.date.setText("" + data.get(position).getDate());
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is final and captured per row, so each share button shares its own
                // trip.
                shareImage(position);

            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pos = position;
                showDelete();
            }
        });
        holder.map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent map = new Intent(mcontext, ShowMapActivity.class);
                map.putExtra("filepath", data.get(position).getFilePath());
                // The map screen is launched without finishing the result list, so back returns
                // here.
                mcontext.startActivity(map);
                ((Activity) mcontext).overridePendingTransition(0, 0);

            }
        });

        return view;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    //function to share a image
    public void shareImage(int position){

        // Builds a detached copy of the row from the resultsshare layout and fills it like a list
        // row, but with "kph" and "km" units. It then draws the copy into a bitmap, saves that as
        // a JPEG and opens a share chooser for it.
        EntryHolder holder = new EntryHolder();
        LinearLayout l = (LinearLayout)   ((Activity) mcontext).getLayoutInflater().inflate(R.layout.resultsshare, null);
        holder.divider = (LinearLayout)l.findViewById(R.id.trip_divider);
        holder.map_holder = (FrameLayout)l.findViewById(R.id.trip_holder_map);

        holder.vehicle_text = (TextView)l.findViewById(R.id.results_vehicle_text);
        holder.vehicle = (TextView)l.findViewById(R.id.results_vehicle_val);

        holder.maxspeed_text = (TextView)l.findViewById(R.id.results_max_speed);
        holder.maxspeed = (TextView)l.findViewById(R.id.results_max_speed_val);

        holder.distance_text = (TextView)l.findViewById(R.id.results_distance);
        holder.distance = (TextView)l.findViewById(R.id.results_distance_val);

        holder.timeelapsed_text = (TextView)l.findViewById(R.id.results_time_elapsed);
        holder.timeelapsed = (TextView)l.findViewById(R.id.results_time_elapsed_val);

        holder.date_text = (TextView)l.findViewById(R.id.results_date);
        holder.date = (TextView)l.findViewById(R.id.results_date_val);

        holder.vehicle.setTypeface(typeface);
        holder.vehicle_text.setTypeface(typeface);

        holder.maxspeed_text.setTypeface(typeface);
        holder.maxspeed.setTypeface(typeface);

        holder.distance_text.setTypeface(typeface);
        holder.distance.setTypeface(typeface);

        holder.timeelapsed_text.setTypeface(typeface);
        holder.timeelapsed.setTypeface(typeface);

        holder.date_text.setTypeface(typeface);
        holder.date.setTypeface(typeface);

        holder.vehicle.setText("" + data.get(position).getVehicle());
        holder.maxspeed.setText(Util.removeDot(String.valueOf(data.get(position).getMaxSpeedString())) + " kph");
        holder.distance.setText(data.get(position).getDistanceString() + " km");
        holder.timeelapsed.setText("" + data.get(position).gettimer());
        holder.date.setText("" + data.get(position).getDate());

        // render the off-screen layout into a bitmap
        l.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED lets the layout take its natural size, and layout() places it
        // at that size; without both steps the detached view has zero size and the drawing cache
        // has nothing to draw.
        l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());
        l.setDrawingCacheEnabled(true);
        l.buildDrawingCache(true);
        // The image is taken while the drawing cache is still enabled; the next line turns the
        // cache off again.
        Bitmap bit = Bitmap.createBitmap(l.getDrawingCache());
        l.setDrawingCacheEnabled(false);

        // The folder is not created here; if it is missing the write fails, the user is told and
        // no chooser opens.
        String extr = Environment.getExternalStorageDirectory().toString() + File.separator + "Speedometrics";
        // The fixed name means each share overwrites the previous file in that folder.
        String fileName = "share.jpg";
        File myPath = new File(extr, fileName);

        try (FileOutputStream fos = new FileOutputStream(myPath)) { // closed on failure too
            bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Besides the file, a copy of the bitmap is added to the device's image collection
            // through MediaStore under the title "Screen".
            MediaStore.Images.Media.insertImage(mcontext.getContentResolver(), bit, "Screen", "screen");

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mcontext, "Image not saved", Toast.LENGTH_SHORT).show();
            return;
        }


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, " ");
        // The stream is a file URI pointing at the saved JPEG, and EXTRA_TEXT carries only a
        // single space.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
        sendIntent.setType("image/*");

        Intent openInChooser = Intent.createChooser(sendIntent, "Share");
        mcontext.startActivity(openInChooser);

        ((Activity) mcontext).overridePendingTransition(0, 0);
    }

    //function to delete trip from database
    public void showDelete() {

        // The confirmation dialog is not cancelable, so back and outside taps cannot close it;
        // only OK or Cancel do.
        final Dialog dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(false);
        dialog.show();


        TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);
        Button button_ok = (Button) dialog.findViewById(R.id.OkButton);
        Button button_cancel = (Button) dialog.findViewById(R.id.cancelButton);
        text.setText("Do you really want to delete?");

        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trip id comes from data at the stored pos. The adapter's own list is not
                // changed; the result list is refreshed by starting a new ResultActivity on top of
                // the current one.
                dbhelper.deleteEntryData(data.get(pos).getId());
                dialog.dismiss();
                mcontext.startActivity(new Intent(mcontext, ResultActivity.class));
                ((Activity) mcontext).overridePendingTransition(0, 0);
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is deleted, and pos keeps its value until
                // the next delete tap.
                dialog.dismiss();
            }
        });
    }
}
