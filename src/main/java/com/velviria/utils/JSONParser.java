/*
 * Reads a saved run file into text, then pulls one field from every row of its "data" array into a
 * list: positions, speeds as text or as numbers, times, distances, average speeds and pitch/roll
 * pairs. Each getter parses the whole text again through rows. rows returns an empty array for
 * null or malformed text, so a failed load gives empty lists. Missing fields become 0 or an empty
 * string, which keeps one entry per row.
 */
package com.velviria.utils;

import com.google.android.gms.maps.model.LatLng;
import com.velviria.speedometrics.info.PitchRoll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads the saved run files: {"data":[{...},...]}. Every list gets one entry per sample, so
// lists read from the same file can be indexed together.
public class JSONParser {
	/**
	 * The pattern is anchored at the start and takes leading spaces, an optional sign, a decimal
	 * and an optional exponent; " -3.5e2 KPH" gives -350, and anything after the number is
	 * ignored.
	 */
	private static final Pattern NUMBER = Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	public String loadJSONFromFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			// The bytes are decoded as UTF-8 all at once, so a multi-byte character split across
			// two reads stays whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}

	private JSONArray rows(String json) {
		if (json != null) {
			try {
				return new JSONObject(json).getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONArray();
	}

	public ArrayList<LatLng> getLocation(String json) {
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		JSONArray a = rows(json);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			list.add(new LatLng(o.optDouble("latitude", 0), o.optDouble("longitude", 0)));
		}
		return list;
	}

	// The speed as written: a number for power runs, a text such as "85 KPH" for race trips.
	public ArrayList<String> getStringSpeed(String json) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray a = rows(json);
		for (int i = 0; i < a.length(); i++)
			list.add(a.optJSONObject(i).optString("speed"));
		return list;
	}

	// The number the speed starts with ("85 KPH" gives 85), 0 when there is none.
	public ArrayList<Double> getSpeed(String json) {
		ArrayList<Double> list = new ArrayList<Double>();
		for (String s : getStringSpeed(json)) {
			Matcher m = NUMBER.matcher(s);
			// A row with no speed gives an empty string, which holds no number and counts as 0.0.
			list.add(m.find() ? Double.parseDouble(m.group().trim()) : 0.0);
		}
		return list;
	}

	public ArrayList<String> getTime(String json) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray a = rows(json);
		for (int i = 0; i < a.length(); i++)
			list.add(a.optJSONObject(i).optString("time"));
		return list;
	}

	public ArrayList<Double> getDistance(String json) {
		return numbers(json, "distance");
	}

	public ArrayList<Double> getAvgSpeed(String json) {
		return numbers(json, "avgspeed");
	}

	private ArrayList<Double> numbers(String json, String key) {
		ArrayList<Double> list = new ArrayList<Double>();
		JSONArray a = rows(json);
		for (int i = 0; i < a.length(); i++)
			list.add(a.optJSONObject(i).optDouble(key, 0));
		return list;
	}

	public ArrayList<PitchRoll> getPitchRoll(String json) {
		ArrayList<PitchRoll> list = new ArrayList<PitchRoll>();
		JSONArray a = rows(json);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			list.add(new PitchRoll((float) o.optDouble("pitch", 0), (float) o.optDouble("roll", 0)));
		}
		return list;
	}
}
