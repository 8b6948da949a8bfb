/*
 * Models a JSON response built the same way as GetPopularPoiNearbyResponse, but with its own
 * nested PositionItem type. The JsonCreator constructor stores the JSON property "total" as count
 * and "resultList" as the item array. Each item is built from twenty-three named properties
 * through its own JsonCreator constructor. Callers read results through getPositionList and the
 * item getters. toString writes the total and then every item's labelled values as
 * newline-separated text.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

/**
 * LBS模块
 * 根据category查询附近poi
 */
public class SearchPoiNearbyByCategoryResponse extends ResponseBase {
	
	/**
	 * One record in the result array. This nested type is distinct from
	 * GetPopularPoiNearbyResponse.PositionItem even though the fields match, so instances of one
	 * cannot be assigned to the other.
	 */
	public static class PositionItem
	{
		private String pid;
		private String name;
		private String id;
		private String address;
		/**
		 * Position and distance are held as doubles, unlike the long coordinates the request
		 * classes send, and this class performs no conversion.
		 */
		private double longitude;
		private double latitude;
		private String poiWebUrl;
		private String poiWapUrl;
		private String poiType;
		private String subType;
		private String city;
		/**
		 * price, the two visit counts and displayCategoryCode are primitive ints, so their getters
		 * always return a number and never null.
		 */
		private int price;
		private double distance;
		
		/**
		 * From cityCode on, the constructor assigns and toString prints these fields after
		 * distance and in this declared order.
		 */
		private String cityCode;
		private String activityType;
		private String bigPicture;
		private String smallPicture;
		private String introduction;
		private int    totalVisited;
		private int    friendVisitedCount;
		private String poiCateory;
		private String displayCategoryName;
		private int    displayCategoryCode;
		
		 
		/**
		 * JSON keys come from the JsonProperty names on the parameters, not from the field names.
		 * A new property therefore needs an annotated parameter, a field and an assignment, and
		 * toString needs a matching append line to show it.
		 */
		@JsonCreator
		public PositionItem(@JsonProperty("pid") String pid, @JsonProperty("name") String name, @JsonProperty("id") String id,
				@JsonProperty("address") String address, @JsonProperty("longitude") double longitude, 
				@JsonProperty("latitude") double latitude, @JsonProperty("poiWebUrl") String poiWebUrl, 
				@JsonProperty("poiWapUrl") String poiWapUrl, @JsonProperty("poiType") String poiType,
				@JsonProperty("subType") String subType, @JsonProperty("city") String city, 
				@JsonProperty("price") int price, @JsonProperty("distance") double distance,
				@JsonProperty("cityCode") String cityCode, @JsonProperty("activityType") String activityType,
				@JsonProperty("bigPicture") String bigPicture, @JsonProperty("smallPicture") String smallPicture, 
				@JsonProperty("introduction") String introduction, @JsonProperty("totalVisited") int totalVisited, 
				@JsonProperty("friendVisitedCount") int friendVisitedCount, @JsonProperty("poiCateory") String poiCateory, 
				@JsonProperty("displayCategoryName") String displayCategoryName, @JsonProperty("displayCategoryCode") int displayCategoryCode) {
			
			// Every argument is stored unchanged, with no validation or trimming, so a null string
			// stays null.
			super();
			this.pid = pid;
			this.name = name;
			this.id = id;
			this.address = address;
			this.longitude = longitude;
			this.latitude = latitude;
			this.poiWebUrl = poiWebUrl;
			this.poiWapUrl = poiWapUrl;
			this.poiType = poiType;
			this.subType = subType;
			this.city = city;
			this.price = price;
			this.distance = distance;
			
			this.cityCode = cityCode;
			this.activityType = activityType;
			this.bigPicture = bigPicture;
			this.smallPicture = smallPicture;
			this.introduction = introduction;
			this.totalVisited = totalVisited;
			this.friendVisitedCount = friendVisitedCount;
			this.poiCateory = poiCateory;
			this.displayCategoryName = displayCategoryName;
			this.displayCategoryCode = displayCategoryCode;
		}
		/**
		 * Plain one-field accessors. A setter changes only this item, and nothing else in the
		 * response is recomputed from it.
		 */
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public String getPoiWebUrl() {
			return poiWebUrl;
		}
		public void setPoiWebUrl(String poiWebUrl) {
			this.poiWebUrl = poiWebUrl;
		}
		public String getPoiWapUrl() {
			return poiWapUrl;
		}
		public void setPoiWapUrl(String poiWapUrl) {
			this.poiWapUrl = poiWapUrl;
		}
		public String getPoiType() {
			return poiType;
		}
		public void setPoiType(String poiType) {
			this.poiType = poiType;
		}
		public String getSubType() {
			return subType;
		}
		public void setSubType(String subType) {
			this.subType = subType;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public int getPrice() {
			return price;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public double getDistance() {
			return distance;
		}
		public void setDistance(double distance) {
			this.distance = distance;
		}
		
		
		
		public String getCityCode() {
			return cityCode;
		}
		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}
		public String getActivityType() {
			return activityType;
		}
		public void setActivityType(String activityType) {
			this.activityType = activityType;
		}
		public String getBigPicture() {
			return bigPicture;
		}
		public void setBigPicture(String bigPicture) {
			this.bigPicture = bigPicture;
		}
		public String getSmallPicture() {
			return smallPicture;
		}
		public void setSmallPicture(String smallPicture) {
			this.smallPicture = smallPicture;
		}
		public String getIntroduction() {
			return introduction;
		}
		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}
		public int getTotalVisited() {
			return totalVisited;
		}
		public void setTotalVisited(int totalVisited) {
			this.totalVisited = totalVisited;
		}
		public int getFriendVisitedCount() {
			return friendVisitedCount;
		}
		public void setFriendVisitedCount(int friendVisitedCount) {
			this.friendVisitedCount = friendVisitedCount;
		}
		public String getPoiCateory() {
			return poiCateory;
		}
		public void setPoiCateory(String poiCateory) {
			this.poiCateory = poiCateory;
		}
		public String getDisplayCategoryName() {
			return displayCategoryName;
		}
		public void setDisplayCategoryName(String displayCategoryName) {
			this.displayCategoryName = displayCategoryName;
		}
		public int getDisplayCategoryCode() {
			return displayCategoryCode;
		}
		public void setDisplayCategoryCode(int displayCategoryCode) {
			this.displayCategoryCode = displayCategoryCode;
		}
		
		
	}
	/**
	 * count holds what the JSON calls total. It is assigned separately from the array and is never
	 * checked against positionList.length.
	 */
	private int count;
	/**
	 * Stores the caller's array reference itself, so changes made to that array later are visible
	 * through getPositionList.
	 */
	private PositionItem positionList[];
	
	@JsonCreator
	public SearchPoiNearbyByCategoryResponse(@JsonProperty("total") int total, @JsonProperty("resultList") PositionItem resultList[])
	{
		super();
		// The rename from total to count happens here, which is why getCount and setCount access
		// the JSON total.
		this.count = total;
		this.positionList = resultList;
	}

	public int getCount() {
		return count;
	}


	/**
	 * Updates only the stored total and leaves the item array as it was.
	 */
	public void setCount(int count) {
		this.count = count;
	}


	public PositionItem[] getPositionList() {
		return positionList;
	}


	/**
	 * Swaps in a new array reference while leaving count as it was, so the two can differ
	 * afterwards.
	 */
	public void setPositionList(PositionItem[] positionList) {
		this.positionList = positionList;
	}

	
	/**
	 * Output is "total: N" followed by twenty-three labelled lines per item. For example, count 3
	 * with one item whose name is null yields "total: 3\n" and, among its lines, "name: null\n",
	 * because concatenation turns null into that text.
	 */
	@Override
	public String toString(){
		String result = "total: ";
		result += this.count;
		result += "\n";
		// The String header seeds the StringBuilder, and all item lines are appended to that one
		// buffer.
		StringBuilder sb = new StringBuilder(result);
		// Items are printed in array order, back to back, with no blank line between one item's
		// block and the next.
		for(PositionItem gp_item :positionList)
		{
			sb.append("pid: " + gp_item.getPid() + "\n");
			sb.append("name: " + gp_item.getName() + "\n");
			sb.append("id: " + gp_item.getId() + "\n");
			sb.append("address: " + gp_item.getAddress() + "\n");
			sb.append("longitude: " + gp_item.getLongitude() + "\n");
			sb.append("latitude: " + gp_item.getLatitude() + "\n");
			sb.append("poiWebUrl: " + gp_item.getPoiWebUrl() + "\n");
			sb.append("poiWapUrl: " + gp_item.getPoiWapUrl() + "\n");
			sb.append("poiType: " + gp_item.getPoiType() + "\n");
			sb.append("subType: " + gp_item.getSubType() + "\n");
			sb.append("city: " + gp_item.getCity() + "\n");
			sb.append("price: " + gp_item.getPrice() + "\n");
			sb.append("distance: " + gp_item.getDistance() + "\n");
			
			
			// The label reads citycode in lower case, and any consumer of this text must match
			// that spelling.
			sb.append("citycode: " + gp_item.getCityCode() + "\n");
			sb.append("activityType: " + gp_item.getActivityType() + "\n");
			sb.append("bigPicture: " + gp_item.getBigPicture() + "\n");
			sb.append("smallPicture: " + gp_item.getSmallPicture() + "\n");
			sb.append("introduction: " + gp_item.getIntroduction() + "\n");
			sb.append("totalVisited: " + gp_item.getTotalVisited() + "\n");
			sb.append("friendVisitedCount: " + gp_item.getFriendVisitedCount() + "\n");
			sb.append("poiCateory: " + gp_item.getPoiCateory() + "\n");
			sb.append("displayCategoryName: " + gp_item.getDisplayCategoryName() + "\n");
			sb.append("displayCategoryCode: " + gp_item.getDisplayCategoryCode() + "\n");
			
		}
		
		// Ends with a newline after the last item's displayCategoryCode line, or after the header
		// alone when the array has no items.
		return sb.toString();
   }
	
}
