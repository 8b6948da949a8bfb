/*
 * Holds the parsed result of a coordinate deflection: a nested lat/lon pair plus two integer
 * values. All are filled by JSON-annotated constructors and can be changed afterwards through
 * setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

public class DeflectLatLonResponse extends ResponseBase {

	private PlaceLatLonResponse latlon;
	private int need2deflect;
	private int locateType;
	
	/**
	 * The locateType field is read from the JSON key locate_type, while need2deflect and latlon
	 * use keys equal to their names.
	 */
	@JsonCreator
	public DeflectLatLonResponse(@JsonProperty("latlon") PlaceLatLonResponse latlon,
			@JsonProperty("need2deflect") int need2deflect,
			@JsonProperty("locate_type") int locateType) {
		super();
		this.latlon = latlon;
		this.need2deflect = need2deflect;
		this.locateType = locateType;
	}

	public int getNeed2deflect() {
		return need2deflect;
	}

	public void setNeed2deflect(int need2deflect) {
		this.need2deflect = need2deflect;
	}

	public int getLocateType() {
		return locateType;
	}

	public void setLocateType(int locateType) {
		this.locateType = locateType;
	}

	public PlaceLatLonResponse getLatlon() {
		return latlon;
	}

	public void setLatlon(PlaceLatLonResponse latlon) {
		this.latlon = latlon;
	}

	/**
	 * Static nested, so it can be built without an enclosing response; lat and lon are longs, like
	 * the gpsLat and gpsLon of the requests here.
	 */
	public static final class PlaceLatLonResponse {
		private long lat;
		private long lon;
		
		@JsonCreator
		public PlaceLatLonResponse(@JsonProperty("lat") long lat, @JsonProperty("lon") long lon) {
			super();
			this.lat = lat;
			this.lon = lon;
		}

		public long getLat() {
			return lat;
		}

		public void setLat(long lat) {
			this.lat = lat;
		}

		public long getLon() {
			return lon;
		}

		public void setLon(long lon) {
			this.lon = lon;
		}
	}
}
