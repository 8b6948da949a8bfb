package com.pellezo.card.multipic;

/**
 * A folder holding pictures: its path, its first picture (the thumbnail of the folder list), the
 * number of pictures and whether it is the folder shown.
 */
public class ImageFolder {
	private String dir;
	private String firstImagePath;
	private String name;
	private int count;
	private boolean selected;

	public String getDir() {
		return dir;
	}

	/**
	 * The name is the last part of the path, e.g. "Camera" for "/sdcard/DCIM/Camera".
	 */
	public void setDir(String dir) {
		this.dir = dir;
		this.name = dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
