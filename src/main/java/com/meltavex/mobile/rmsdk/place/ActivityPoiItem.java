/*
 * Holds one read-only record of a location together with its event and group-buy details, filled
 * once by the JSON-annotated constructor. The JSON keys are spelled exactly like the snake_case
 * fields. Nothing in the class changes a field after construction: the getters only return values,
 * and toString prints all twenty-eight of them.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

public class ActivityPoiItem {

	private String pid;
	private String name;
	private String activity_caption;
	private String address;
	private String url;
	private String activity_contents;
	/**
	 * Taken as received from the JSON; the class does not compute it from longitude and latitude.
	 */
	private double distance;
	/**
	 * Only a number is stored here; this class holds no list of events for it to count.
	 */
	private int event_count;
	private int from;
	private int event_type;
	/**
	 * This start/end pair and the event_sdate/event_edate pair are kept as raw longs, and nothing
	 * checks that a start comes before its end.
	 */
	private long broad_sdate;
	private long broad_edate;
	private long event_sdate;
	private long event_edate;
	private String event_source;
	private String event_source_wapurl;

	private String event_mobile_logourl;
	private String event_web_logourl;
	/**
	 * Coordinates here are doubles, while the deflection request and response in this package
	 * carry theirs as longs.
	 */
	private double longitude;
	private double latitude;
	private String description;
	private String poi_type;
	private long group_buy_id;
	/**
	 * Both prices stay as text exactly as received, while the rate beside them is a float; nothing
	 * here converts or compares them.
	 */
	private String group_buy_original_price;
	private String group_buy_current_price;
	private float group_buy_rate;
	private String group_buy_spare;
	private long event_id;

	/**
	 * Each parameter is tagged with the JSON key spelled like the field it fills, and all
	 * twenty-eight are assigned straight through with no defaults or checks. The numeric
	 * parameters are primitives, so they cannot hold null and this class has no way to mark a
	 * number as absent.
	 */
	@JsonCreator
	public ActivityPoiItem(@JsonProperty("pid") String pid,
			@JsonProperty("name") String name,
			@JsonProperty("activity_caption") String activity_caption,
            @JsonProperty("address") String address,
			@JsonProperty("url") String url,
			@JsonProperty("activity_contents") String activity_contents,
			@JsonProperty("distance") double distance,
			@JsonProperty("event_count") int event_count,
            @JsonProperty("from") int from,
			@JsonProperty("event_type") int event_type,
			@JsonProperty("broad_sdate") long broad_sdate,
			@JsonProperty("broad_edate") long broad_edate,
			@JsonProperty("event_sdate") long event_sdate,
			@JsonProperty("event_edate") long event_edate,
			@JsonProperty("event_source") String event_source,
			@JsonProperty("event_source_wapurl") String event_source_wapurl,
            @JsonProperty("event_mobile_logourl") String event_mobile_logourl,
			@JsonProperty("event_web_logourl") String event_web_logourl,
			@JsonProperty("longitude") double longitude,
			@JsonProperty("latitude") double latitude,
			@JsonProperty("description") String description,
			@JsonProperty("poi_type") String poi_type,
			@JsonProperty("group_buy_id") long group_buy_id,
			@JsonProperty("group_buy_original_price") String group_buy_original_price,
            @JsonProperty("group_buy_current_price") String group_buy_current_price,
			@JsonProperty("group_buy_rate") float group_buy_rate,
			@JsonProperty("group_buy_spare") String group_buy_spare,
			@JsonProperty("event_id") long event_id) {
		this.pid = pid;
		this.name = name;
		this.activity_caption = activity_caption;
		this.address = address;
		this.url = url;
		this.activity_contents = activity_contents;
		this.distance = distance;
		this.event_count = event_count;
		this.from = from;
		this.event_type = event_type;
		this.broad_sdate = broad_sdate;
		this.broad_edate = broad_edate;
		this.event_sdate = event_sdate;
		this.event_edate = event_edate;
		this.event_source = event_source;
		this.event_source_wapurl = event_source_wapurl;
		this.event_mobile_logourl = event_mobile_logourl;
		this.event_web_logourl = event_web_logourl;
		this.longitude = longitude;
		this.latitude = latitude;
		this.description = description;
		this.poi_type = poi_type;
		this.group_buy_id = group_buy_id;
		this.group_buy_original_price = group_buy_original_price;
		this.group_buy_current_price = group_buy_current_price;
		this.group_buy_rate = group_buy_rate;
		this.group_buy_spare = group_buy_spare;
		this.event_id = event_id;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Getters keep the underscore spelling of the fields, so callers must use names such as
	 * getActivity_caption exactly.
	 */
	public String getActivity_caption() {
		return activity_caption;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return url;
	}

	public String getActivity_contents() {
		return activity_contents;
	}

	public double getDistance() {
		return distance;
	}

	public int getEvent_count() {
		return event_count;
	}

	public int getFrom() {
		return from;
	}

	public int getEvent_type() {
		return event_type;
	}

	public long getBroad_sdate() {
		return broad_sdate;
	}

	public long getBroad_edate() {
		return broad_edate;
	}

	public long getEvent_sdate() {
		return event_sdate;
	}

	public long getEvent_edate() {
		return event_edate;
	}

	public String getEvent_source() {
		return event_source;
	}

	public String getEvent_source_wapurl() {
		return event_source_wapurl;
	}

	public String getEvent_mobile_logourl() {
		return event_mobile_logourl;
	}

	public String getEvent_web_logourl() {
		return event_web_logourl;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getDescription() {
		return description;
	}

	public String getPoi_type() {
		return poi_type;
	}

	public long getGroup_buy_id() {
		return group_buy_id;
	}

	public String getGroup_buy_original_price() {
		return group_buy_original_price;
	}

	public String getGroup_buy_current_price() {
		return group_buy_current_price;
	}

	public float getGroup_buy_rate() {
		return group_buy_rate;
	}

	public String getGroup_buy_spare() {
		return group_buy_spare;
	}

	public long getEvent_id() {
		return event_id;
	}

	@Override
	public String toString() {
		// Concatenates every field in declaration order inside "ActivityPoiItem[ ... ]", and a
		// null string prints as null. For example, pid "p1" with no name gives "ActivityPoiItem[
		// pid = p1, name = null, ...". Values are not escaped, so a comma inside an address makes
		// the output hard to split.
		return "ActivityPoiItem[ pid = " + pid + ", name = " + name
				+ ", activity_caption = " + activity_caption + ", address = "
				+ address + ", url = " + url + ", activity_contents = "
				+ activity_contents + ", distance = " + distance
				+ ", event_count = " + event_count + ", from = " + from
				+ ", event_type = " + event_type + ", broad_sdate = "
				+ broad_sdate + ", broad_edate = " + broad_edate
				+ ", event_sdate = " + event_sdate + ", event_edate = "
				+ event_edate + ", event_source = " + event_source
				+ ", event_source_wapurl = " + event_source_wapurl
				+ ", event_mobile_logourl = " + event_mobile_logourl
				+ ", event_web_logourl = " + event_web_logourl
				+ ", longitude = " + longitude + ", latitude = " + latitude
				+ ", description = " + description + ", poi_type = " + poi_type
				+ ", group_buy_id = " + group_buy_id
				+ ", group_buy_original_price = " + group_buy_original_price
				+ ", group_buy_current_price = " + group_buy_current_price
				+ ", group_buy_rate = " + group_buy_rate
				+ ", group_buy_spare = " + group_buy_spare + ", event_id = "
				+ event_id + " ]";
	}
}
