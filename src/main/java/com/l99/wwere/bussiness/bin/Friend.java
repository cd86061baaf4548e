/*
 * Holds one friend entry: ids, names with a pinyin form, an avatar, a long number, the last
 * check-in place and text, a time, position and distance kept as strings, and sort and grouping
 * flags. Most accessors pass their values through. getHeadPinYin, getCheckLocationName and
 * getCheckTime derive theirs, the last one through Date.parse and TownFileUtil.getDisplayTime. As
 * a Serializable class, it can be written with Java serialization, and every field type here
 * supports that.
 */
package com.l99.wwere.bussiness.bin;

import com.l99.wwere.bussiness.TownFileUtil;

import java.io.Serializable;
import java.util.Date;

public class Friend implements Serializable
{
	private static final long serialVersionUID = 7167565248862386369L;
	
	/**
	 * These ids are Integer rather than int, so they may be null, and a caller that unboxes a null
	 * one gets a NullPointerException.
	 */
	private Integer mAccountId;	
	private Integer mFriendId;
	private String mLastName;	
	private String mFirstName;
	private String mPinYin;
	private String mAvatarPath;
	private Integer mLongNO;	
	private String mAccountName;	
	private long mCheckLocationId;
	private String mCheckLocationName;
	private String mCheckPiegonContent;	
	private String mCheckTime;	
	/**
	 * Latitude, longitude and distance are kept as strings; nothing here parses them or checks
	 * their range.
	 */
	private String mLat;
	private String mLng;
	/**
	 * Starts at 0 rather than null, unlike the other Integer fields.
	 */
	private Integer mLocalAccountId=0;
	private String mDistance;
	/**
	 * mSort defaults to 2 and mSubFirst to false until set.
	 */
	private int mSort = 2;
	private boolean mSubFirst;
	
	public Integer getFriendId() {
		return mFriendId;
	}
	
	public void setFriendId(Integer mFriendId) {
		this.mFriendId = mFriendId;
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
	
	public String getPinYin() {
		return mPinYin;
	}
	
	/**
	 * Returns the upper-cased first character, so "zhang" gives 'Z'. A null pinyin throws
	 * NullPointerException, and an empty one throws StringIndexOutOfBoundsException.
	 */
	public char getHeadPinYin() {
		return mPinYin.toUpperCase().charAt(0);
	}
	
	public void setPinYin(String mPinYin) {
		this.mPinYin = mPinYin;
	}
	
	public Integer getAccountId() {
		return mAccountId;
	}
	
	public void setAccountId(Integer mAccountId) {
		this.mAccountId = mAccountId;
	}
	
	public String getAvatarPath() {
		return mAvatarPath;
	}
	
	public void setAvatarPath(String mAvatarPath) {
		this.mAvatarPath = mAvatarPath;
	}
	
	public Integer getLongNO() {
		return mLongNO;
	}

	public void setLongNO(Integer mLongNO) {
		this.mLongNO = mLongNO;
	}

	public String getAccountName() {
		return mAccountName;
	}
	
	public void setAccountName(String mAccountName) {
		this.mAccountName = mAccountName;
	}
	
	public long getCheckLocationId() {
		return mCheckLocationId;
	}
	
	public void setCheckLocationId(long mCheckLocationId) {
		this.mCheckLocationId = mCheckLocationId;
	}
	
	public String getCheckLocationName() {
		// A null name becomes "", so callers always receive a string.
		return mCheckLocationName != null ? mCheckLocationName : "";
	}
	
	public void setCheckLocationName(String mCheckLocationName) {
		this.mCheckLocationName = mCheckLocationName;
	}
	
	public String getCheckPiegonContent() {
		return mCheckPiegonContent;
	}
	
	public void setCheckPiegonContent(String mCheckPiegonContent) {
		this.mCheckPiegonContent = mCheckPiegonContent;
	}
	
	public String getCheckTime() {
		// Only null returns ""; any other string must be one that Date.parse accepts.
		return mCheckTime != null ? TownFileUtil.getDisplayTime(Date.parse(mCheckTime)) : "";
	}
	
	public void setCheckTime(String mCheckTime) {
		this.mCheckTime = mCheckTime;
	}

	public String getLat() {
		return mLat;
	}

	public void setLat(String mLat) {
		this.mLat = mLat;
	}

	public String getLng() {
		return mLng;
	}

	public void setLng(String mLng) {
		this.mLng = mLng;
	}
	
	public String getDistance() {
		return mDistance;
	}

	public void setDistance(String mDistance) {
		this.mDistance = mDistance;
	}

	public int getSort() {
		return mSort;
	}

	public void setSort(int mSort) {
		this.mSort = mSort;
	}

	public boolean getSubFirst() {
		return mSubFirst;
	}

	public void setSubFirst(boolean mSubFirst) {
		this.mSubFirst = mSubFirst;
	}

	public Integer getLocalAccountId() {
		return mLocalAccountId;
	}

	public void setLocalAccountId(Integer mLocalAccountId) {
		this.mLocalAccountId = mLocalAccountId;
	}

	
}
