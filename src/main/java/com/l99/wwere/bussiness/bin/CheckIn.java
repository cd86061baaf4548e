/*
 * Holds one check-in record: ids, media fields, status, content and a raw time string, plus the
 * user, mayor and village it refers to. The time stays as the unparsed string. getCheckTime
 * converts it for display through Date.parse and TownFileUtil.getDisplayTime, while
 * getRawCheckTime returns it unchanged.
 */
package com.l99.wwere.bussiness.bin;

import com.l99.wwere.bussiness.TownFileUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Java serialization also writes the mUser, mMayor and mVillage references, so their classes must
 * be Serializable whenever those fields are non-null.
 */
public class CheckIn implements Serializable {
	private static final long serialVersionUID = -4829764561143122905L;
	private int mCheckId;
	private int mShoutId;
	private int mMediaType;
	private String mMediaUrl;
	private int mCheckStatus;
	private String mCheckTime;
	private String mContent;

	private User mUser;
	private User mMayor;
	private Village mVillage;

	public int getCheckId() {
		return mCheckId;
	}

	public void setCheckId(int mCheckId) {
		this.mCheckId = mCheckId;
	}

	public int getShoutId() {
		return mShoutId;
	}

	public void setShoutId(int mShoutId) {
		this.mShoutId = mShoutId;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mMediaType) {
		this.mMediaType = mMediaType;
	}

	public String getMediaUrl() {
		return mMediaUrl;
	}

	public void setMediaUrl(String mMediaUrl) {
		this.mMediaUrl = mMediaUrl;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getRawCheckTime() {
		return mCheckTime;
	}
	
	/**
	 * A null or empty time returns "" without parsing. Any other text must be in a form Date.parse
	 * accepts, because that method throws IllegalArgumentException otherwise.
	 */
	public String getCheckTime() {
		if (mCheckTime != null && !"".equals(mCheckTime))
			return TownFileUtil.getDisplayTime(Date.parse(mCheckTime));
		else
			return "";
	}

	public void setCheckTime(String mCheckTime) {
		this.mCheckTime = mCheckTime;
	}

	public int getCheckStatus() {
		return mCheckStatus;
	}

	public void setCheckStatus(int mCheckStatus) {
		this.mCheckStatus = mCheckStatus;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public Village getVillage() {
		return mVillage;
	}

	public void setVillage(Village village) {
		mVillage = village;
	}

	public User getMayor() {
		return mMayor;
	}

	public void setMayor(User mayor) {
		mMayor = mayor;
	}

}
