/*
 * Carries one vehicle row as plain strings, as returned by DBHelper.getVehicleDetails.
 * AddVehicleActivity uses these values to prefill its form, and updateCar picks the row by id.
 */
package com.velviria.speedometrics.info;

// One row of the Car table.
public class VehicleInfo {
	/**
	 * All fields are strings; year is kept as typed text with no number check.
	 */
	private String id, category, make, model, year, description, image;

	public void setId(String id) { this.id = id; }
	public String getId() { return id; }

	public void setCategory(String category) { this.category = category; }
	public String getCategory() { return category; }

	public void setMake(String make) { this.make = make; }
	public String getMake() { return make; }

	public void setModel(String model) { this.model = model; }
	public String getModel() { return model; }

	public void setYear(String year) { this.year = year; }
	public String getYear() { return year; }

	public void setDescription(String description) { this.description = description; }
	public String getDescription() { return description; }

	// Path of the vehicle's picture file.
	public void setImage(String image) { this.image = image; }
	public String getImage() { return image; }
}
