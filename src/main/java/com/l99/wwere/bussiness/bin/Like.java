/*
 * Holds one like record: an id, a type int, a raw creation time, the user, and a village or medal
 * reference. TYPE_VILLAGE and TYPE_MEDAL supply two type codes, but nothing here checks that mType
 * matches whichever reference is set.
 */
package com.l99.wwere.bussiness.bin;

import com.l99.wwere.bussiness.TownFileUtil;

import java.util.Date;

public class Like {
	public static int TYPE_VILLAGE = 140;
	public static int TYPE_MEDAL = 141;

	private long mID;
	private int mType;
	private String mCreateTime;

	private User mUser;
	private Village mVillage;
	private Medal mMedal;

	public long getID() {
		return mID;
	}

	public void setID(long ID) {
		this.mID = ID;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getCreateTime() {
		// A null time returns ""; any other text must be one that Date.parse accepts, or the call
		// throws.
		return mCreateTime != null ? TownFileUtil.getDisplayTime(Date
				.parse(mCreateTime)) : "";
	}

	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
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

	public Medal getMedal() {
		return mMedal;
	}

	public void setMedal(Medal medal) {
		this.mMedal = medal;
	}
}
