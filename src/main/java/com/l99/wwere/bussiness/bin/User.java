/*
 * Serializable record of a user's profile and activity data, filled and read through getters and
 * setters that store and return values unchanged, with no validation. Counts, experience and ranks
 * are kept as strings exactly as set. Flags and the mobile auth marker are ints whose meanings
 * this class does not fix. The optional Village reference holds a creator and a mayor that are
 * themselves Users, so serializing one User writes out that whole connected object graph.
 */
package com.l99.wwere.bussiness.bin;

import java.io.Serializable;

/**
 * 用户 对象
 */
public class User implements Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized User data unreadable by this
	 * class.
	 */
	private static final long serialVersionUID = 5294876360697381673L;
	/**
	 * mID and mLongNO are two separate long numbers; no code here derives one from the other.
	 */
	private long mID;
	private long mLongNO;
	private String mName;
	private String mLastName;
	private String mFirstName;
	private String mNickName;
	private String mAvatarPath;
	/**
	 * Int flags read 0 when never set, because Java initialises int fields to zero.
	 */
	private int mFriendFlag;
    private String mCheckTime;
	/**
	 * Numeric-looking values such as counts, experience and ranks are held as text, so callers
	 * must parse them before doing arithmetic, and they are null when never set.
	 */
	private String mCheckCount;
    private String mMayorCount;
    private String mCreatorCount;
	private String mVillageCount;
	private String mWeekExp;
	private int mHiddenFlag;
	private String mPhone;
	private String mEmail;
    private String mAllExp;
    private String mAreaRank;
    private String mTotalRank;
	private int mMobileAuth;
	/**
	 * A Village whose creator or mayor is this same User forms a cycle; Java serialization writes
	 * each object once and refers back to it, so such cycles serialize without looping.
	 */
	private Village mVillage;

	public long getID() {
		return mID;
	}

	public void setID(long mID) {
		this.mID = mID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public long getLongNO() {
		return mLongNO;
	}

	public void setLongNO(long mLongNO) {
		this.mLongNO = mLongNO;
	}

	public String getAvatarPath() {
		return mAvatarPath;
	}

	public void setAvatarPath(String mAvatarPath) {
		this.mAvatarPath = mAvatarPath;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getWeekExp() {
		return mWeekExp;
	}

	public void setWeekExp(String mWeekExp) {
		this.mWeekExp = mWeekExp;
	}

	public String getVillageCount() {
		return mVillageCount;
	}

	public void setVillageCount(String mVillageCount) {
		this.mVillageCount = mVillageCount;
	}

    public String getCreatorCount() {
        return mCreatorCount;
    }

    public void setCreatorCount(String mCreatorCount) {
        this.mCreatorCount = mCreatorCount;
    }

    public String getMayorCount() {
        return mMayorCount;
    }

    public void setMayorCount(String mMayorCount) {
        this.mMayorCount = mMayorCount;
    }

    public String getCheckCount() {
        return mCheckCount;
    }

    public void setCheckCount(String mCheckCount) {
        this.mCheckCount = mCheckCount;
    }

    public String getCheckTime() {
        return mCheckTime;
    }

    public void setCheckTime(String mCheckTime) {
        this.mCheckTime = mCheckTime;
    }

	public int getHiddenFlag() {
		return mHiddenFlag;
	}

	public void setHiddenFlag(int mHiddenFlag) {
		this.mHiddenFlag = mHiddenFlag;
	}

	public int getFriendFlag() {
		return mFriendFlag;
	}

	public void setFriendFlag(int mFriendFlag) {
		this.mFriendFlag = mFriendFlag;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getAllExp() {
		return mAllExp;
	}

	public void setAllExp(String mAllExp) {
		this.mAllExp = mAllExp;
	}

	public String getAreaRank() {
		return mAreaRank;
	}

	public void setAreaRank(String mAreaRank) {
		this.mAreaRank = mAreaRank;
	}

	public String getTotalRank() {
		return mTotalRank;
	}

	public void setTotalRank(String mTotalRank) {
		this.mTotalRank = mTotalRank;
	}

	public Village getVillage() {
		return mVillage;
	}

	public void setVillage(Village mVillage) {
		this.mVillage = mVillage;
	}

	public int getMobileAuth() {
		return mMobileAuth;
	}

	public void setMobileAuth(int mMobileAuth) {
		this.mMobileAuth = mMobileAuth;
	}
}
