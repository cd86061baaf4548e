/*
 * Plain mutable holder for one collect entry: an id, a time string and a note kept as given, a
 * count, and the linked user and village. Each field is exposed through a getter and setter pair
 * with no checks.
 */
package com.l99.wwere.bussiness.bin;

public class Collection {
	private int mID;
	private String mCollectAt;
	private String mCollectNote;

	/**
	 * The count is stored on its own rather than derived from anything here, and it is 0 until
	 * set.
	 */
	private int mCollectCount;
	private User mUser;
	private Village mVillage;

	public int getID() {
		return mID;
	}

	public void setID(int iD) {
		this.mID = iD;
	}

	public String getCollectAt() {
		return mCollectAt;
	}

	public void setCollectAt(String collectAt) {
		this.mCollectAt = collectAt;
	}

	public String getCollectNote() {
		return mCollectNote;
	}

	public void setCollectNote(String mCollectNote) {
		this.mCollectNote = mCollectNote;
	}

	public int getCollectCount() {
		return mCollectCount;
	}

	public void setCollectCount(int collectCount) {
		this.mCollectCount = collectCount;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public Village getVillage() {
		return mVillage;
	}

	public void setVillage(Village village) {
		this.mVillage = village;
	}

}
