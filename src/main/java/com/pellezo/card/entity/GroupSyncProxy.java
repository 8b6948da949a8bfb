/*
 * Tracks a group's pending sync changes as bit flags in one int. Each mutator only sets its bit
 * and none clears one, so after newGroup and editGroup sync is 3 and both isNew and isEdited are
 * true.
 */
package com.pellezo.card.entity;

public class GroupSyncProxy {
	public static final int MASK_SYNCED = 0;
	public static final int MASK_NEW = 1;
	public static final int MASK_EDIT = 1 << 1;
	public static final int MASK_RELATED = 1 << 2;
	public static final int MASK_DELETE = 1 << 3;
	private int sync;
	
	public GroupSyncProxy(){
		this(MASK_SYNCED);
	}
	
	public GroupSyncProxy(int sync_mask){
		sync = sync_mask;
	}
	
	public void newGroup(){
		sync |= MASK_NEW;
	}
	
	public void editGroup(){
		sync |= MASK_EDIT;
	}
	
	public void relatedGroup(){
		sync |= MASK_RELATED;
	}
	
	public void deleteGroup(){
		sync |= MASK_DELETE;
	}
	
	public boolean isNew(){
		return (sync & MASK_NEW) > 0; 
	}
	
	public boolean isEdited(){
		return (sync & MASK_EDIT) > 0; 
	}
	
	public boolean isRelated(){
		return (sync & MASK_RELATED) > 0; 
	}
	
	public boolean isDeleted(){
		return (sync & MASK_DELETE) > 0; 
	}
}
