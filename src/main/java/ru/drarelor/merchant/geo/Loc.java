/*
 * Holds latitude, longitude and timestamp, all starting at zero; both filling constructors replace
 * any null with zero, and a null Location keeps the zero defaults.
 */
package ru.drarelor.merchant.geo;

import android.location.Location;

public class Loc {
	public Double lat = 0.0;
	public Double lon = 0.0;
	public Long time = 0l;
	
	public Loc(){
	}
	
	public Loc(Location l) {
		if (l != null) {
			lat = l.getLatitude();
			lon = l.getLongitude();
			time = l.getTime();
			
			correct();
		}
	}
	
	public Loc(Double lat, Double lon, Long time) {
		this.lat = lat;
		this.lon = lon;
		this.time = time;
		
		correct();
	}

	private void correct() {
		if (lat == null) {
			lat = 0.0;
		}
		if (lon == null) {
			lon = 0.0;
		}
		if (time == null) {
			time = 0l;
		}
	}
}
