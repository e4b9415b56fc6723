/*
 * Gives the app its SQLite storage by copying a prebuilt database file from the assets into the
 * app's database folder on first run, then reading and writing five of its tables: Car, Data,
 * Data_video, PurchaseDetails and data_powermode. createDataBase must run before any data method,
 * because onCreate builds no schema and the tables exist only in the copied file. Each data method
 * gets the helper's handle with getWritableDatabase, stores it in the shared myDataBase field,
 * runs one statement and closes the handle again, so none of them leaves a handle open between
 * calls. Reads map columns by position from SELECT *, so they follow the column order of the
 * shipped file.
 */
package com.velviria.speedometrics.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.velviria.speedometrics.info.TripInfo;
import com.velviria.speedometrics.info.VehicleInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The folder SQLiteOpenHelper opens DB_NAME in; the constructor takes it from the context.
	 */
	@SuppressLint("SdCardPath")
	private static String DB_PATH = "/data/data/com.velviria.speedometrics/databases/";

	/**
	 * Serves both as the name of the asset to copy and as the file name inside DB_PATH.
	 */
	private static String DB_NAME = "speedometrics.db";

	/**
	 * Handed to SQLiteOpenHelper and compared with the file's stored version in createDataBase.
	 */
	private static int VERSION = 1;

	/**
	 * Holds the handle most recently opened by this helper; each data method overwrites it, and
	 * close() closes whatever it holds last.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	public DBHelper(Context context) {

		super(context, DB_NAME, null, VERSION);
		this.myContext = context;
		// Replaces the default with the folder the context actually uses, ending in a slash
		// because every path is built as DB_PATH + DB_NAME; since the field is static, the most
		// recently constructed helper sets it for all instances.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Prepares the database file: when one already opens, it only checks the stored version, and
	 * otherwise it copies the asset in. Call it once before the data methods.
	 */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();

		if (dbExist) {
			System.out.println("Im here");
			openDataBase();
			// getVersion reads SQLite's user_version; with VERSION at 1, a file storing 1 skips
			// onUpgrade, and any other number calls it, whose body is empty.
			int c_version = myDataBase.getVersion();
			System.out.println("Database version" + c_version);
			if (c_version != VERSION) {
				onUpgrade(myDataBase, myDataBase.getVersion(), VERSION);

			}
			// Closed here because openDataBase left it open; later methods reopen it through
			// getWritableDatabase.
			myDataBase.close();

		}

		else {
			// This makes SQLiteOpenHelper create the databases directory and an empty file, so the
			// FileOutputStream below has a directory to write into. The handle is closed before the
			// copy overwrites that file, so no later call reads the empty one.
			this.getReadableDatabase().close();

			try {
				copyDataBase();
			} catch (IOException e) {
				// A copy failure becomes an unchecked Error, so callers catching IOException or
				// Exception do not see it.
				throw new Error("Error copying database");
			}

		}

	}

	/**
	 * Reports whether a file at DB_PATH + DB_NAME opens read-only as SQLite; a missing or
	 * unopenable file throws SQLiteException, leaves checkDB null and yields false.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		// The probe handle is closed right away, so only the existence result is kept.
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// The asset must be named exactly DB_NAME; if it is absent, open throws IOException, which
		// createDataBase turns into an Error.
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end, which stops the loop; for example, a 2500-byte asset is
		// written as 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/* open the database */
	public void openDataBase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Opens read-write straight from the path, bypassing SQLiteOpenHelper, and keeps the
		// handle in myDataBase for createDataBase to use.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/* close the database */
	@Override
	public synchronized void close() {

		// myDataBase is null until some method has opened it, hence the check; super.close then
		// closes the helper's own cached handle.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty: the schema comes only from the copied asset, so a file created through here
	 * holds no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty, so the version check in createDataBase causes no schema change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// car data entry
	public void insertData(String category, String carmake, String carmodel,
			String caryear, String cardesc, String car_image_path) {
		// Fills category, make, model, year, desc and picture_path; _id is not set here.
		myDataBase = this.getWritableDatabase();

		ContentValues row = new ContentValues();
		row.put("category", category);
		row.put("make", carmake);
		row.put("model", carmodel);
		row.put("year", caryear);
		row.put("desc", cardesc);
		row.put("picture_path", car_image_path);

		myDataBase.insert("Car", null, row);

		myDataBase.close();

	}

	// get all vehicle details
	public List<VehicleInfo> getVehicleDetails() {
		List<VehicleInfo> data = new ArrayList<VehicleInfo>();
		myDataBase = this.getWritableDatabase();
		// Returns rows newest first by _id; indexes 0 to 6 below are read by position, so they
		// depend on the Car table's column order in the shipped file.
		Cursor c = myDataBase.rawQuery("SELECT * FROM Car ORDER BY _id DESC ",
				null);
		while (c.moveToNext()) {
			VehicleInfo vi = new VehicleInfo();
			vi.setId(c.getString(0));
			vi.setCategory(c.getString(1));
			vi.setMake(c.getString(2));
			vi.setModel(c.getString(3));
			vi.setYear(c.getString(4));
			vi.setDescription(c.getString(5));
			vi.setImage(c.getString(6));
			data.add(vi);

		}
		c.close();
		myDataBase.close();
		return data;

	}

	// delete vehicle details from database
	public void deleteCar(String carid) {
		myDataBase = this.getWritableDatabase();
		// A null id becomes the text "null" through String.valueOf, so only a row whose _id equals
		// that text would be deleted.
		myDataBase.delete("Car", "_id=?", new String[] { String.valueOf(carid) });
		myDataBase.close();
	}

	// update vehicle details
	public void updateCar(String category, String carmake, String carmodel,
			String caryear, String cardesc, String car_image_path, String id) {
		myDataBase = this.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("category", category);
		row.put("make", carmake);
		row.put("model", carmodel);
		row.put("year", caryear);
		row.put("desc", cardesc);
		row.put("picture_path", car_image_path);
		// All six columns are overwritten, so passing null for one of them stores NULL rather than
		// keeping the old value.
		myDataBase.update("Car", row, "_id= ?", new String[] { String.valueOf(id) });
		myDataBase.close();

	}

	// insert a trip entry into Data table, returns the new row id
	public long insertEntry(String car_id, String date, String max_speed,
			String distance, String time, String text_file, String timer,
			String mode, String altitude) {
		myDataBase = this.getWritableDatabase();

		ContentValues row = new ContentValues();
		row.put("car_id", car_id);
		row.put("date", date);
		row.put("max_speed", max_speed);
		row.put("distance", distance);
		row.put("time", time);
		row.put("text_file", text_file);
		row.put("timer_value", timer);
		row.put("mode", mode);
		row.put("altitude", altitude);

		// SQLiteDatabase.insert returns -1 when the row cannot be added, so callers get -1 instead
		// of an exception.
		long id = myDataBase.insert("Data", null, row);
		myDataBase.close();
		return id;
	}

	// get the latest entry from Data table
	public List<TripInfo> getEntry() {
		List<TripInfo> data = new ArrayList<TripInfo>();
		myDataBase = this.getWritableDatabase();
		// ORDER BY _id DESC LIMIT 1 picks the row with the highest _id, so the list holds one trip
		// or is empty.
		Cursor c = myDataBase
				.rawQuery(
						"SELECT * FROM Data ORDER BY _id DESC LIMIT 1", null);
		while (c.moveToNext()) {
			TripInfo vi = new TripInfo();
			// Columns 0, 1 and 9 are not read here, unlike in getAllEntry.
			vi.setDate(c.getString(2));
			// Max speed and distance are stored from strings and read back with getDouble, which
			// yields 0 for text that SQLite cannot read as a number.
			vi.setMaxSpeed(c.getDouble(3));
			vi.setTime(c.getString(5));
			vi.setDistance(c.getDouble(4));
			vi.setFilePath(c.getString(6));
			vi.settimer(c.getString(7));
			vi.setMode(c.getString(8));
			data.add(vi);

		}

		c.close();
		myDataBase.close();
		return data;
	}

	// get all entry from Data table
	public List<TripInfo> getAllEntry() {
		List<TripInfo> data = new ArrayList<TripInfo>();
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase
				.rawQuery(
						"SELECT * FROM Data ORDER BY _id DESC",
						null);
		while (c.moveToNext()) {
			TripInfo vi = new TripInfo();
			vi.setId(c.getString(0));
			vi.setVehicle(c.getString(1));
			vi.setDate(c.getString(2));
			// Columns 3 and 4 go to TripInfo both as a double and as a string; for each, the
			// string setter runs second.
			vi.setMaxSpeed(c.getDouble(3));
			vi.setMaxSpeed(c.getString(3));
			vi.setTime(c.getString(5));
			vi.setDistance(c.getDouble(4));
			System.out.println("dis " + c.getString(4));
			vi.setDistance(c.getString(4));
			vi.setFilePath(c.getString(6));
			vi.settimer(c.getString(7));
			vi.setMode(c.getString(8));
			vi.setAltitude(c.getString(9));
			data.add(vi);

		}

		c.close();
		myDataBase.close();
		return data;
	}

	// delete entry from data base
	public void deleteEntryData(String entry_id) {
		myDataBase = this.getWritableDatabase();
		// Removes one trip row by _id; the file named in its text_file column is not touched here.
		myDataBase.delete("Data", "_id= ?", new String[] { String.valueOf(entry_id) });
		myDataBase.close();

	}

	// insert entry from video share
	public void insertVideoEntry(String date, String filepath,
			String videopath, String date_visibility,
			String time_visibility, String atitude_visibility,
			String map_visibility, String speed_unit, int orientation) {

		// orientation is the only value stored as an int; getVideoEntry reads it back with getInt
		// from column 9.
		myDataBase = this.getWritableDatabase();

		ContentValues row = new ContentValues();
		row.put("date", date);
		row.put("file_path", filepath);
		row.put("video_path", videopath);
		row.put("date_visibility", date_visibility);
		row.put("time_visibility", time_visibility);
		row.put("atitude_visibility", atitude_visibility);
		row.put("map_visibility", map_visibility);
		row.put("speed_unit", speed_unit);
		row.put("orientation", orientation);

		myDataBase.insert("Data_video", null, row);

		myDataBase.close();

	}

	// get all the data's from data_video table
	public ArrayList<TripInfo> getVideoEntry() {
		ArrayList<TripInfo> data = new ArrayList<TripInfo>();
		myDataBase = this.getWritableDatabase();
		// Returns rows newest first; the setters for columns 1 to 9 follow the order of the values
		// put in insertVideoEntry, with _id at column 0.
		Cursor c = myDataBase.rawQuery(
				"SELECT * FROM Data_video ORDER BY _id DESC", null);
		while (c.moveToNext()) {
			TripInfo vi = new TripInfo();
			vi.setId(c.getString(0));
			vi.setDate(c.getString(1));
			vi.setFilePath(c.getString(2));
			vi.setVideoPath(c.getString(3));
			vi.setDateVisibility(c.getString(4));
			vi.setTimeVisibility(c.getString(5));
			vi.setAtitudeVisibility(c.getString(6));
			vi.setMapVisibility(c.getString(7));
			vi.setSpeedUnit(c.getString(8));
			vi.setOrientation(c.getInt(9));
			data.add(vi);

		}
		c.close();
		myDataBase.close();
		return data;
	}

	// update VideoCapture option in table
	public void updateVideoPurchaseinTable(String video) {
		// Updates only the row with _id 1; if PurchaseDetails has no such row, nothing is stored
		// and no error is raised.
		myDataBase = this.getWritableDatabase();

		ContentValues row = new ContentValues();
		row.put("video_purchase", video);

		myDataBase.update("PurchaseDetails", row, "_id= ?",
				new String[] { String.valueOf(1) });
		myDataBase.close();

	}

	// get VideoCapture option What is the value is present in table
	public String getVideoPurchaseStatus() {
		// Returns a single space when PurchaseDetails has no rows; with several rows, the loop
		// keeps the last one read, and a NULL column gives null.
		String data = " ";
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase.rawQuery(
				"SELECT video_purchase FROM PurchaseDetails", null);
		while (c.moveToNext()) {
			data = c.getString(0);

		}
		c.close();
		myDataBase.close();
		return data;
	}

	// update AdPurchase option in table
	public void updateAdPurchaseinTable(String video) {
		// Uses the same single-row update as updateVideoPurchaseinTable, applied to the
		// ad_purchase column.
		myDataBase = this.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("ad_purchase", video);

		myDataBase.update("PurchaseDetails", row, "_id= ?",
				new String[] { String.valueOf(1) });

		myDataBase.close();

	}

	// get AdPurchase option What is the value is present in table
	public String getAdPurchaseStatus() {
		// Uses the same defaults as getVideoPurchaseStatus: " " on an empty table, otherwise the
		// last row's value.
		String data = " ";
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase.rawQuery(
				"SELECT ad_purchase FROM PurchaseDetails", null);
		while (c.moveToNext()) {
			data = c.getString(0);

		}
		c.close();
		myDataBase.close();
		return data;
	}

	// update fullversion option in table
	public void updateFullPurchaseinTable(String video) {
		// Writes full_version on row _id 1 only.
		myDataBase = this.getWritableDatabase();

		ContentValues row = new ContentValues();
		row.put("full_version", video);

		myDataBase.update("PurchaseDetails", row, "_id= ?",
				new String[] { String.valueOf(1) });
		myDataBase.close();

	}

	// get fullversion option What is the value is present in table
	public String getFullPurchaseStatus() {
		String data = " ";
		myDataBase = this.getWritableDatabase();
		Cursor c = myDataBase.rawQuery(
				"SELECT full_version FROM PurchaseDetails", null);
		while (c.moveToNext()) {
			data = c.getString(0);

		}
		c.close();
		myDataBase.close();
		return data;
	}

	// insert powermode data's in database
	public void insertPowerModeEntry(String power_id, String date, String time,
			String max_speed, String distance, String timer,
			String zerotosixty, String zerotohundred, String zerotomax,
			String hundredmeter, String twohunmeter, String threehun,
			String fivehundred, String onekm, String twokm,
			String runningmode, String file_path, String zerotosixtytag,
			String zerotohundredtag, String zerotomaxtag) {
		// Twenty text values go into data_powermode; the timer parameter lands in the elapsedtime
		// column, and powermode_id is the column that getPowerModeEntry filters on.
		myDataBase = this.getWritableDatabase();

		ContentValues row = new ContentValues();
		row.put("powermode_id", power_id);
		row.put("date", date);
		row.put("time", time);
		row.put("max_speed", max_speed);
		row.put("distance", distance);
		row.put("elapsedtime", timer);
		row.put("zerotosixty", zerotosixty);
		row.put("zerotohun", zerotohundred);
		row.put("zerotomax", zerotomax);
		row.put("hundredmeter", hundredmeter);
		row.put("twohundred", twohunmeter);
		row.put("threehundred", threehun);
		row.put("fivehundred", fivehundred);
		row.put("onekm", onekm);
		row.put("twokm", twokm);
		row.put("runningmode", runningmode);
		row.put("file_path", file_path);
		row.put("zerotosixtytag", zerotosixtytag);
		row.put("zerotohundredtag", zerotohundredtag);
		row.put("zerotomaxtag", zerotomaxtag);

		myDataBase.insert("data_powermode", null, row);

		myDataBase.close();

	}

	// get one entry from power mode based on their id
	public List<TripInfo> getPowerModeEntry(String id) {
		List<TripInfo> data = new ArrayList<TripInfo>();
		myDataBase = this.getWritableDatabase();
		// Every row sharing the given powermode_id is returned, not just one.
		Cursor c = myDataBase.rawQuery(
				"SELECT * FROM data_powermode where powermode_id=?",
				new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			TripInfo vi = new TripInfo();
			// Column 0 goes to setPowerId and column 1 is skipped; the remaining indexes run from
			// 2 to 20 by position in the shipped table.
			vi.setPowerId(c.getString(0));
			vi.setDate(c.getString(2));
			vi.setTime(c.getString(3));
			vi.setMaxSpeed(c.getString(4));
			vi.setDistance(c.getString(5));
			vi.settimer(c.getString(6));
			vi.setZeroSixty(c.getString(7));
			vi.setZeroHundred(c.getString(8));
			vi.setZeroMax(c.getString(9));
			vi.setHundredMeter(c.getString(10));
			vi.setTwoHunMeter(c.getString(11));
			vi.setThreehun(c.getString(12));
			vi.setFiveHundred(c.getString(13));
			vi.setOneKm(c.getString(14));
			vi.setTwoKm(c.getString(15));
			vi.setRunningMode(c.getString(16));
			vi.setFilePath(c.getString(17));
			vi.setZeroSixtyTag(c.getString(18));
			vi.setZeroHundredTag(c.getString(19));
			vi.setZeroMaxTag(c.getString(20));

			data.add(vi);

		}
		c.close();
		myDataBase.close();
		return data;
	}
}
