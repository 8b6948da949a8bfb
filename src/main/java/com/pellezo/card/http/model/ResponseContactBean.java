package com.pellezo.card.http.model;

/**
 * A user near me (PellezoResponseContacts.data), filled by gson. type is the row state of the
 * nearby list (BaseFindContactActivity.MyAdapter.TYPE_*): 1 can be added, 2 request sent,
 * 3 already a contact; distance is the text shown, meters the distance sent with a swap request.
 */
public class ResponseContactBean {

	private String uid;
	private String name;
	private String title;
	private String company;
	private String img;
	private String distance;
	private String meters;
	private int type;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public String getCompany() {
		return company;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDistance() {
		return distance;
	}

	public String getMeters() {
		return meters;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
