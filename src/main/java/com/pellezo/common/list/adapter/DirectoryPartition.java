package com.pellezo.common.list.adapter;

/**
 * A partition that holds the cards of one directory (source), with that directory's description:
 * id, type, name (shown in the partition's header row, when it has one), whether it comes first,
 * whether its rows have photos, and its load status (2 once its cursor is in). The app has one
 * such partition, the local card holder (AbstractCardAdapter).
 */
public class DirectoryPartition extends CompositeCursorAdapter.Partition {
	private long mDirectoryId;
	private String mDirectoryType;
	private String mDisplayName;
	private boolean mPriorityDirectory;
	private boolean mPhotoSupported;
	private int mStatus;

	public DirectoryPartition(boolean showIfEmpty, boolean hasHeader) {
		super(showIfEmpty, hasHeader);
	}

	public void setDirectoryId(long directoryId) {
		mDirectoryId = directoryId;
	}

	public void setDirectoryType(String directoryType) {
		mDirectoryType = directoryType;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public void setPriorityDirectory(boolean priorityDirectory) {
		mPriorityDirectory = priorityDirectory;
	}

	public void setPhotoSupported(boolean photoSupported) {
		mPhotoSupported = photoSupported;
	}

	public void setStatus(int status) {
		mStatus = status;
	}
}
