/*
 * Plain data holder for one recorded trip. It keeps identifiers, vehicle, date and time, position,
 * speed and distance figures, timing results and display settings, each in a field with a getter
 * and setter that does no checking. Several quantities exist twice, once as a double and once as a
 * String. The overloads of setMaxSpeed and setDistance pick which of the two is written by
 * argument type. The nested comparator orders trips by their numeric maximum speed so that lists
 * of them can be sorted.
 */
package com.velviria.speedometrics.info;

import java.util.ArrayList;
import java.util.Comparator;

public class TripInfo {

	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them directly as well as through the accessors below.
	 */
	String zerotosixty, zerotohundred, zerotomax, hundredmeter, twohunmeter,
			threehun, fivehundred, onekm, twokm, runningmode, zerotosixtytag,
			zerotohundredtag, zerotomaxtag;
	/**
	 * max_speed and distance_string are the text forms, separate from the double fields maxspeed
	 * and distance. Nothing in this class keeps the two forms in step.
	 */
	private String id, power_id, carname, mode, date, time, speed_string, file_path, timer,
			distance_string, video_path, max_speed;
	private String date_visibility,time_visibility,atitude_visibility,map_visibility,speed_unit;
	private double lat, longi, maxspeed, speed, avgspeed, distance;
	/**
	 * Held by reference: setSpeedlist stores the list it is given and getSpeedlist returns that
	 * same object, so changes made through either caller show up for the other.
	 */
	private ArrayList<Double> speedlist;
	private float pitch;
	private float roll;
	private String altitude;
    int orientation;

	public void setOrientation(int orientation) { this.orientation = orientation;}
    public int getOrientation() {return orientation;}


	public void setPitch(float pitch) {this.pitch = pitch;}
	public float getPitch() {return pitch; }

	public void setRoll(float roll) {this.roll = roll;}
	public float getRoll() {return roll; }

	public void setId(String str) {
		this.id = str;
	}

	public String getId() {
		return id;
	}

	public void setPowerId(String str) {
		this.power_id = str;
	}

	public String getPowerId() {
		return power_id;
	}

	public void setVehicle(String str) {
		this.carname = str;
	}

	public String getVehicle() {
		return carname;
	}

	/**
	 * Writes the numeric maxspeed, which is the value TripBySpeed compares. The String overload
	 * writes a different field.
	 */
	public void setMaxSpeed(double maxspeed) {
		this.maxspeed = maxspeed;
	}

	public double getMaxSpeed() {
		return maxspeed;
	}
	
	public void setFilePath(String s) {
		this.file_path = s;
	}

	public String getFilePath() {
		return file_path;
	}

	public void setSpeedlist(ArrayList<Double> speedlist) {
		this.speedlist = speedlist;
	}

	public ArrayList<Double> getSpeedlist() {
		return speedlist;
	}

	public void setDate(String str) {
		this.date = str;
	}

	public String getDate() {
		return date;
	}

	public void setTime(String str) {
		this.time = str;
	}

	public String getTime() {
		return time;
	}

	public void settimer(String timer) {
		this.timer = timer;
	}

	public String gettimer() {
		return timer;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}
	
	public void setLongi(double longi) {
		this.longi = longi;
	}

	public double getLongi() {
		return longi;
	}

	public void setAvgSpeed(double avgspeed) {
		this.avgspeed = avgspeed;
	}

	public double getAvgSpeed() {
		return avgspeed;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getSpeed() {
		return speed;
	}
	
	public void setSpeedString(String speed_string) {
		this.speed_string = speed_string;
	}

	public String getSpeedString() {
		return speed_string;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public String getMode() {
		return mode;
	}
	
	/**
	 * Same name as the double setter, but this stores the text form, which is read back by
	 * getMaxSpeedString and not by getMaxSpeed.
	 */
	public void setMaxSpeed(String maxspeed) {
		this.max_speed = maxspeed;
	}

	public String getMaxSpeedString() {
		return max_speed;
	}
	
	/**
	 * Stores text read by getDistanceString. getDistance still returns whatever double the other
	 * overload last set.
	 */
	public void setDistance(String distance_string) {
		this.distance_string = distance_string;
	}

	public String getDistanceString() {
		return distance_string;
	}
	
	public void setVideoPath(String str) {
		this.video_path = str;
	}

	public String getVideoPath() {
		return video_path;
	}
	
	public void setDateVisibility(String str) {
		this.date_visibility = str;
	}

	public String getDateVisibility() {
		return date_visibility;
	}
	
	public void setTimeVisibility(String str) {
		this.time_visibility = str;
	}

	public String getTimeVisibility() {
		return time_visibility;
	}
	
	public void setAtitudeVisibility(String str) {
		this.atitude_visibility = str;
	}

	public String getAtitudeVisibility() {
		return atitude_visibility;
	}
	
	public void setMapVisibility(String str) {
		this.map_visibility = str;
	}

	public String getMapVisibility() {
		return map_visibility;
	}
	
	public void setSpeedUnit(String str) {
		this.speed_unit = str;
	}

	public String getSpeedUnit() {
		return speed_unit;
	}
	
	public void setZeroSixty(String zerotosixty) {
		this.zerotosixty = zerotosixty;
	}

	public String getZeroSixty() {
		return zerotosixty;
	}
	
	public void setZeroHundred(String zerotohundred) {
		this.zerotohundred = zerotohundred;
	}

	public String getZeroHundred() {
		return zerotohundred;
	}
	
	public void setZeroMax(String zerotomax) {
		this.zerotomax = zerotomax;
	}

	public String getZeroMax() {
		return zerotomax;
	}
	
	public void setHundredMeter(String hundredmeter) {
		this.hundredmeter = hundredmeter;
	}

	public String getHundredMeter() {
		return hundredmeter;
	}
	
	public void setTwoHunMeter(String twohunmeter) {
		this.twohunmeter = twohunmeter;
	}

	public String getTwoHunMeter() {
		return twohunmeter;
	}
	
	public void setThreehun(String threehun) {
		this.threehun = threehun;
	}

	public String getThreehun() {
		return threehun;
	}
	
	public void setFiveHundred(String fivehundred) {
		this.fivehundred = fivehundred;
	}

	public String getFiveHundred() {
		return fivehundred;
	}
	
	public void setOneKm(String onekm) {
		this.onekm = onekm;
	}

	public String getOneKm() {
		return onekm;
	}
	
	public void setTwoKm(String twokm) {
		this.twokm = twokm;
	}

	public String getTwoKm() {
		return twokm;
	}
	
	public void setRunningMode(String runningmode) {
		this.runningmode = runningmode;
	}

	public String getRunningMode() {
		return runningmode;
	}
	
	public void setZeroSixtyTag(String zerotosixtytag) {
		this.zerotosixtytag = zerotosixtytag;
	}

	public String getZeroSixtyTag() {
		return zerotosixtytag;
	}
	
	public void setZeroHundredTag(String zerotohundredtag) {
		this.zerotohundredtag = zerotohundredtag;
	}

	public String getZeroHundredTag() {
		return zerotohundredtag;
	}
	
	public void setZeroMaxTag(String zerotomaxtag) {
		this.zerotomaxtag = zerotomaxtag;
	}

	public String getZeroMaxTag() {
		return zerotomaxtag;
	}
	
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getAltitude() {
		return altitude;
	}

	/**
	 * Sorts in ascending order of numeric maximum speed, so with Collections.sort a trip at 95.5
	 * comes before one at 120.0. Equal speeds return 0 and keep their relative order, because that
	 * sort is stable.
	 */
	public static class TripBySpeed implements Comparator<TripInfo> {
		@Override
		public int compare(TripInfo o1, TripInfo o2) {
			if (o1.getMaxSpeed() > o2.getMaxSpeed())
				return 1;
			// If either value is NaN, both tests fail and 0 is returned, so such a trip compares
			// as equal to every other trip.
			if (o1.getMaxSpeed() < o2.getMaxSpeed())
				return -1;
			else {
				return 0;
			}
		}
	}
}
