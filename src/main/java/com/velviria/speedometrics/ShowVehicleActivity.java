/*
 * Lists the saved vehicles one at a time. init loads every vehicle row from DBHelper into
 * vehicle_list, builds a matching list of image paths for a ViewPager, and fills the detail labels
 * from the first entry. Swiping or the prev/next buttons change the page, and onPageSelected
 * copies that vehicle's fields into the labels and stores its index in position, which the edit
 * and delete actions then use. Edit, add, back and a confirmed delete each start another screen
 * and finish this one, so a new instance reloads the list from the database. A banner ad is shown
 * only when the stored full-purchase status reads false (case ignored), and it is loaded only if
 * Utils.addstatus is also true.
 */
package com.velviria.speedometrics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.VehicleInfo;
import com.velviria.utils.Data;
import com.velviria.utils.Font;
import com.velviria.utils.ImageUtil;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ShowVehicleActivity extends FragmentActivity implements
		View.OnTouchListener, ViewPager.OnPageChangeListener 
{
	/**
	 * Image paths in the same order as vehicle_list, so page i shows vehicle i. The list is built
	 * only when at least one vehicle exists.
	 */
	protected ArrayList<String> mImageIds;
	private ViewPager viewPager;
	private Button edit, delete, next, prev, add,menu;
	private TextView tv_cat, tv_make, tv_model, tv_year, tv_desc;
	private TextView tv_cat_val, tv_make_val, tv_model_val, tv_year_val,tv_desc_val;
	private Data Data;
	private Bitmap bitmapnew;
	private DBHelper db;
	/**
	 * Index of the selected page. It stays 0 until onPageSelected first fires, which matches the
	 * first vehicle that init shows.
	 */
	private int position;
	/**
	 * Rows from db.getVehicleDetails(). Page indices, mImageIds and position all index into this
	 * list.
	 */
	private ArrayList<VehicleInfo> vehicle_list;
	private AdView mAdView;
	public static RevMobFullscreen fullscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showvehicle);
		
		// init must run before the ad check below, because init is what creates db.
		init();
		mAdView=(AdView)findViewById(R.id.ad_view);
		if(db.getFullPurchaseStatus().equalsIgnoreCase("false"))
		{
			mAdView.setVisibility(View.VISIBLE);
			// The emulator is registered as a test device for this request.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			if(Utils.addstatus == true)
				mAdView.loadAd(adRequest);
		}
		else
			mAdView.setVisibility(View.GONE);
	}

	private void init() 
	{
		Data = new Data(this);
		tv_cat = (TextView) findViewById(R.id.vehicle_category_text);
		tv_cat_val=(TextView)findViewById(R.id.vehicle_category_val);
		
		tv_make = (TextView) findViewById(R.id.vehicle_make_text);
		tv_make_val=(TextView)findViewById(R.id.vehicle_make_val);
		
		tv_model = (TextView) findViewById(R.id.vehicle_model_text);
		tv_model_val=(TextView)findViewById(R.id.vehicle_model_val);
		
		tv_year = (TextView) findViewById(R.id.vehicle_year_text);
		tv_year_val=(TextView)findViewById(R.id.vehicle_year_val);
		
		tv_desc = (TextView) findViewById(R.id.vehicle_desc_text);
		tv_desc_val=(TextView)findViewById(R.id.vehicle_desc_val);
		
		edit = (Button) findViewById(R.id.vehicle_edit_btn);
		delete = (Button) findViewById(R.id.vehicle_delete_btn);
		next = (Button) findViewById(R.id.vehicle_next);
		prev = (Button) findViewById(R.id.vehicle_prev);
		add = (Button) findViewById(R.id.vehicle_add);
		menu = (Button) findViewById(R.id.vehicle_back);
		
		// Field labels use fontpath[2] and field values use fontpath[1].
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				Font.fontpath[1]);
		Typeface typeFace2 = Typeface.createFromAsset(getAssets(),
				Font.fontpath[2]);
		
		tv_cat.setTypeface(typeFace2);
		tv_make.setTypeface(typeFace2);
		tv_model.setTypeface(typeFace2);
		tv_year.setTypeface(typeFace2);
		tv_desc.setTypeface(typeFace2);
		
		tv_cat_val.setTypeface(typeFace);
		tv_make_val.setTypeface(typeFace);
		tv_model_val.setTypeface(typeFace);
		tv_year_val.setTypeface(typeFace);
		tv_desc_val.setTypeface(typeFace);
		
		
		// Every button goes through this activity's onTouch, which acts on the finger-down event.
		edit.setOnTouchListener(this);
		delete.setOnTouchListener(this);
		next.setOnTouchListener(this);
		prev.setOnTouchListener(this);
		add.setOnTouchListener(this);
		menu.setOnTouchListener(this);

		vehicle_list = new ArrayList<VehicleInfo>();
		db = new DBHelper(this);
		vehicle_list.clear();
		vehicle_list.addAll(db.getVehicleDetails());
		// With no vehicles the pager gets no adapter and the showalert text stays visible. The
		// detail values are left unfilled.
		if (vehicle_list.size() > 0) 
		{	
			RelativeLayout rlv = (RelativeLayout) findViewById(R.id.vehicle_middle);
			rlv.setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.showalert);
			tv.setVisibility(View.GONE);
			mImageIds = new ArrayList<String>();
			for (int i = 0; i < vehicle_list.size(); i++) 
			{
				mImageIds.add(vehicle_list.get(i).getImage());
			}
			viewPager = (ViewPager) findViewById(R.id.vehicle_view_pager);
			viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
			viewPager.setOnPageChangeListener(this);
			// Page 0 is shown on first load without onPageSelected firing, so the labels are
			// filled here from entry 0. The empty-string prefix turns each value into text.
			tv_cat_val.setText(""+vehicle_list.get(0).getCategory());
			tv_make_val.setText(""+vehicle_list.get(0).getMake());
			tv_model_val.setText(""+vehicle_list.get(0).getModel());
			tv_year_val.setText(""+vehicle_list.get(0).getYear());
			tv_desc_val.setText(""+vehicle_list.get(0).getDescription());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Actions run on ACTION_DOWN. Returning false at the end leaves the event unconsumed, so
		// the button's own touch handling still runs.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.vehicle_back:
				Intent in=new Intent(ShowVehicleActivity.this, HomeActivity.class);
				startActivity(in);
				ShowVehicleActivity.this.overridePendingTransition(0, 0);
				ShowVehicleActivity.this.finish();	
				break;

			case R.id.vehicle_add:
				Intent i = new Intent(ShowVehicleActivity.this, AddVehicleActivity.class);
				i.putExtra("edit", "false");
				startActivity(i);
				ShowVehicleActivity.this.overridePendingTransition(0, 0);
				ShowVehicleActivity.this.finish();	
				break;
							
			case R.id.vehicle_prev:
				// On the first page, 0 - 1 = -1 is clamped by ViewPager to page 0, so nothing
				// moves. The next button behaves the same way on the last page.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				break;
				
			case R.id.vehicle_edit_btn:
				Intent edit = new Intent(ShowVehicleActivity.this,AddVehicleActivity.class);
				edit.putExtra("edit", "true");
				// The selected index reaches AddVehicleActivity through Data.posi, because the
				// intent only carries the "edit" flag.
				Data.posi = position;
				startActivity(edit);
				ShowVehicleActivity.this.overridePendingTransition(0, 0);
				ShowVehicleActivity.this.finish();	
				break;				

			case R.id.vehicle_delete_btn:
				// Deletion waits for confirmation in a dialog. The index is captured at the moment
				// the button is pressed.
				deleteVeh(position);
				break;
				
			case R.id.vehicle_next:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {

			}
			break;
		}
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int pos) {
		// Stored so that the edit and delete buttons act on the vehicle now on screen.
		position = pos;
		tv_cat_val.setText(""+vehicle_list.get(pos).getCategory());
		tv_make_val.setText(""+vehicle_list.get(pos).getMake());
		tv_model_val.setText(""+vehicle_list.get(pos).getModel());
		tv_year_val.setText(""+vehicle_list.get(pos).getYear());
		tv_desc_val.setText(""+vehicle_list.get(pos).getDescription());
	}

	@Override
	public void onBackPressed() 
	{
		// After the default back handling, HomeActivity is started explicitly, so back always
		// leads there without a transition animation.
		super.onBackPressed();
		Intent i=new Intent(ShowVehicleActivity.this,HomeActivity.class);
		startActivity(i);
		ShowVehicleActivity.this.overridePendingTransition(0, 0);
		ShowVehicleActivity.this.finish();		
	}

	/**
	 * Supplies one page per image path. The page count follows mImageIds, which init fills before
	 * it sets this adapter.
	 */
	public class MyAdapter extends FragmentPagerAdapter 
	{
		public MyAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public int getCount() {
			return mImageIds.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return new Fragment() {
				@Override
				public View onCreateView(LayoutInflater inflater,
						ViewGroup container, Bundle savedInstanceState) {
					ImageView imageView = new ImageView(
							ShowVehicleActivity.this);
					// When decodeFile returns null, the no_image drawable is used instead. Either
					// bitmap is then scaled to exactly 120 by 130 pixels, whatever its original
					// aspect ratio.
					bitmapnew = ImageUtil.decodeFile(mImageIds.get(position));
					if (bitmapnew == null)
						bitmapnew = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
					bitmapnew = Bitmap.createScaledBitmap(bitmapnew, 120, 130, true);
					imageView.setImageBitmap(bitmapnew);
					return imageView;
				}
			};
		}
	}

	
	/**
	 * Shows a confirmation dialog. OK removes the vehicle at the given index by its database id
	 * and restarts this activity so the list and pager are rebuilt. Cancel only dismisses the
	 * dialog.
	 */
	private void deleteVeh(final int position) 
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.show();
				
		TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);
		final Button button_ok = (Button) dialog.findViewById(R.id.OkButton);
		Button button_cancel = (Button) dialog.findViewById(R.id.cancelButton);
		text.setText("Are you sure you want to delete?");
		button_ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				System.out.println(position);				
				db.deleteCar(vehicle_list.get(position).getId());				
				dialog.dismiss();
				// Relaunching this screen reloads vehicle_list without the deleted row, and the
				// pager starts again at the first vehicle.
				Intent i=new Intent(ShowVehicleActivity.this,ShowVehicleActivity.class);
				startActivity(i);
				ShowVehicleActivity.this.overridePendingTransition(0, 0);
				ShowVehicleActivity.this.finish();									
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();							
			}
		});
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Ad lifecycle calls follow the activity, so the banner pauses here, resumes in onResume
		// and is destroyed in onDestroy.
		if( mAdView != null )
			mAdView.pause();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		if( mAdView != null )
			mAdView.destroy();
		
		// Only the most recently decoded page bitmap is held in this field. The pages show it until
		// the screen is gone, so it is recycled and the reference cleared only here.
		if(bitmapnew != null)
		{
			bitmapnew.recycle();
			bitmapnew = null;
		}		
		
		if(db.getFullPurchaseStatus().equalsIgnoreCase("false"))
		{
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();

		if( mAdView != null )
			mAdView.resume();
	}
}
