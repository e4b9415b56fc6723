/*
 * Fills and saves a vehicle form against the Car table through DBHelper. In edit mode, onCreate
 * loads the full vehicle list, takes the entry at the shared index Data.posi and prefills the
 * fields and picture; save then updates that row by its id. Otherwise save inserts a new row. A
 * gallery pick comes back in onActivityResult and goes through showPicture, which keeps the path
 * in picturePath until save. Save, back and the system back key all end in onBackPressed, which
 * reopens ShowVehicleActivity.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.VehicleInfo;
import com.velviria.utils.Data;
import com.velviria.utils.ImageUtil;

/**
 * Adds a vehicle, or with the extra "edit" = "true" edits the one at Data.posi, then returns to
 * ShowVehicleActivity.
 */
public class AddVehicleActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the gallery result.
	 */
	static final int PICK_IMAGE = 1;
	private EditText category, make, model, year, desc;
	private ImageView image;
	/**
	 * Stays empty until a picture is picked or an edited vehicle's picture is shown, and is saved
	 * as it is, so a new vehicle without a picture is stored with an empty path.
	 */
	private String picturePath = "";
	/**
	 * Set only in edit mode; save uses null to choose insert and non-null to choose update.
	 */
	private VehicleInfo vehicle;
	private DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addvehicle);
		db = new DBHelper(this);
		category = (EditText) findViewById(R.id.addvehicle_category);
		make = (EditText) findViewById(R.id.addvehicle_make);
		model = (EditText) findViewById(R.id.addvehicle_model);
		year = (EditText) findViewById(R.id.addvehicle_year);
		desc = (EditText) findViewById(R.id.addvehicle_desc);
		image = (ImageView) findViewById(R.id.addvehicle_image);
		((Button) findViewById(R.id.addvehicle_picture)).setOnClickListener(this);
		((Button) findViewById(R.id.addvehicle_save)).setOnClickListener(this);
		((Button) findViewById(R.id.addvehicle_back)).setOnClickListener(this);

		// Comparing from the literal means a missing extra simply selects add mode. In edit mode
		// Data.posi must be a valid index into the list getVehicleDetails returns, or get throws.
		if ("true".equalsIgnoreCase(getIntent().getStringExtra("edit"))) {
			vehicle = db.getVehicleDetails().get(Data.posi);
			category.setText(vehicle.getCategory());
			make.setText(vehicle.getMake());
			model.setText(vehicle.getModel());
			year.setText(vehicle.getYear());
			desc.setText(vehicle.getDescription());
			showPicture(vehicle.getImage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addvehicle_picture:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, PICK_IMAGE);
			break;
		case R.id.addvehicle_save:
			if (vehicle == null)
				db.insertData(category.getText().toString(), make.getText().toString(),
						model.getText().toString(), year.getText().toString(),
						desc.getText().toString(), picturePath);
			else
				db.updateCar(category.getText().toString(), make.getText().toString(),
						model.getText().toString(), year.getText().toString(),
						desc.getText().toString(), picturePath, vehicle.getId());
			// After inserting or updating, the flow returns to the vehicle list the same way as
			// back does.
			onBackPressed();
			break;
		// Only the back button reaches here, because the picture and save buttons have their own
		// cases.
		default:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			// the gallery answers with a content uri; its file path is what the Car row keeps
			Uri uri = data.getData();
			// The uri's own path is the fallback when the query gives no cursor or no row.
			String path = uri.getPath();
			// Asks the media store for the DATA column, the file path of the picked image, which
			// is what gets saved.
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					path = c.getString(0);
				// The cursor is closed as soon as its one value has been read.
				c.close();
			}
			showPicture(path);
		}
	}

	/**
	 * The path is recorded even when decoding fails, so saving keeps it while the placeholder
	 * image is shown.
	 */
	private void showPicture(String path) {
		picturePath = path;
		Bitmap bitmap = ImageUtil.decodeFile(path);
		if (bitmap == null)
			image.setImageResource(R.drawable.no_image);
		else
			image.setImageBitmap(bitmap);
	}

	@Override
	public void onBackPressed() {
		// Same hand-back as on the about screen: finish this activity and start the list activity
		// with no animation.
		super.onBackPressed();
		Intent in = new Intent(AddVehicleActivity.this, ShowVehicleActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}
}
