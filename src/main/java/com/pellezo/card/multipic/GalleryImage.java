package com.pellezo.card.multipic;

/**
 * One picture of the folder shown in the grid: its file name in that folder and its modification
 * time.
 */
public class GalleryImage {
	private String fileName;
	private long lastModifiedTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
}
