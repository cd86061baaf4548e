/*
 * Serializable record of a place: its category, counters, activity info, address parts, two
 * coordinate pairs, times, and the Users who created it and serve as its mayor. Most accessors
 * store and return fields unchanged. getCatImage fills in a default image path when none was set.
 * getCreateTime and getMayorTime turn the stored raw time text into display text instead of
 * returning it, so what those getters return is not the stored value.
 */
package com.l99.wwere.bussiness.bin;

import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.TownFileUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 地点 对象
 */
public class Village implements Serializable {

	/**
	 * Fixed serialization id; altering it breaks reading Village data serialized before the
	 * change.
	 */
	private static final long serialVersionUID = 7105703019398938097L;
	private int mLocalId;
	private int mCatId;
	/**
	 * Stays null until it is set or until getCatImage first runs, which replaces null with the
	 * default path.
	 */
	private String mCatImage;
	private String mCatName;
	/**
	 * Flag and counter fields read 0 when unset; the class neither limits their ranges nor keeps
	 * counters non-negative.
	 */
	private int mCatFlag;
	private int mBusinessFlag;
	private int mActiveFlag;
	private String mStreetCross;
	private int mLikeNumber;
	private int mReblogNumber;
	private int mUserNumber;
	private int mPhotoNumber;
    private int mBsPhotoNumber;
	private int mLikeFlag;
	private int mCheckFlag;
    private boolean mJoinActive;
	private String mActiveLogo;
	private String mActiveUrl;
    private String mActiveTitle;
	private String mName;
	private String mLocalDesc;
	private String mFullAddress;
	/**
	 * Latitude and longitude kept as text, separate from the double pair mMLat and mMLng; nothing
	 * here converts one pair into the other, so each pair must be set on its own.
	 */
	private String mLat;
	private String mLng;
    /**
     * Distance is held as text exactly as set; no code here computes it from the coordinates.
     */
    private String mDistance;
	private String mCity;
	private String mProvice;
	private String mCountry;
	private String mPostcode;
	private String mPhoneNumber;
	private int mCheckNumber;
	private int mPigeonId;
    private int mCommentNumber;
	private String mLocalTag;
	/**
	 * Creation and mayor times hold raw text; their getters parse and format it on every call
	 * rather than caching the result.
	 */
	private String mCreateTime;
    private String mMayorTime;
	/**
	 * Creator and mayor are serialized with the Village, and each User may point back to a
	 * Village, so the whole connected graph is written.
	 */
	private User mCreator;
	private User mMayor;
    /**
     * These coordinates default to 0.0 when never set, which looks the same here as a real zero
     * coordinate.
     */
    private double mMLat;
    private double mMLng;

	public int getLocalId() {
		return mLocalId;
	}

	public void setLocalId(int mLocalId) {
		this.mLocalId = mLocalId;
	}

    public int getCatId() {
        return mCatId;
    }

    public void setCatId(int mCatId) {
        this.mCatId = mCatId;
    }

    public String getCatImage() {
        // Null triggers a one-time substitution: the default path is written into the field, so
        // later calls and serialization see the default rather than null. An empty string is not
        // null and is returned as is.
        if(mCatImage == null){
            mCatImage = TownFilePath.DEFAULT_CATIMAGE;
        }
        return mCatImage;
    }

    public void setCatImage(String mCatImage) {
        this.mCatImage = mCatImage;
    }

    public String getCatName() {
        return mCatName;
    }

    public void setCatName(String mCatName) {
        this.mCatName = mCatName;
    }

    public int getCatFlag() {
		return mCatFlag;
	}

	public void setCatFlag(int mCatFlag) {
		this.mCatFlag = mCatFlag;
	}

	public int getBusinessFlag() {
		return mBusinessFlag;
	}

	public void setBusinessFlag(int mBusinessFlag) {
		this.mBusinessFlag = mBusinessFlag;
	}

	public int getActiveFlag() {
		return mActiveFlag;
	}

	public void setActiveFlag(int mActiveFlag) {
		this.mActiveFlag = mActiveFlag;
	}

    public String getStreetCross() {
        return mStreetCross;
    }

    public void setStreetCross(String mStreetCross) {
        this.mStreetCross = mStreetCross;
    }

    public int getLikeNumber() {
        return mLikeNumber;
    }

    public void setLikeNumber(int mLikeNumber) {
        this.mLikeNumber = mLikeNumber;
    }

    public int getReblogNumber() {
        return mReblogNumber;
    }

    public void setReblogNumber(int mReblogNumber) {
        this.mReblogNumber = mReblogNumber;
    }

    public int getUserNumber() {
        return mUserNumber;
    }

    public void setUserNumber(int mUserNumber) {
        this.mUserNumber = mUserNumber;
    }

    public int getPhotoNumber() {
        return mPhotoNumber;
    }

    public void setPhotoNumber(int mPhotoNumber) {
        this.mPhotoNumber = mPhotoNumber;
    }

    public int getBsPhotoNumber() {
        return mBsPhotoNumber;
    }

    public void setBsPhotoNumber(int mBsPhotoNumber) {
        this.mBsPhotoNumber = mBsPhotoNumber;
    }

    public int getLikeFlag() {
		return mLikeFlag;
	}

	public void setLikeFlag(int mLikeFlag) {
		this.mLikeFlag = mLikeFlag;
	}

	public int getCheckFlag() {
		return mCheckFlag;
	}

	public void setCheckFlag(int mCheckFlag) {
		this.mCheckFlag = mCheckFlag;
	}

    public boolean isJoinActive() {
        return mJoinActive;
    }

    public void setJoinActive(boolean mJoinActive) {
        this.mJoinActive = mJoinActive;
    }

    public String getActiveLogo() {
		return mActiveLogo;
	}

	public void setActiveLogo(String mActiveLogo) {
		this.mActiveLogo = mActiveLogo;
	}

	public String getActiveUrl() {
		return mActiveUrl;
	}

	public void setActiveUrl(String mActiveUrl) {
		this.mActiveUrl = mActiveUrl;
	}

    public String getActiveTitle() {
        return mActiveTitle;
    }

    public void setActiveTitle(String mActiveTitle) {
        this.mActiveTitle = mActiveTitle;
    }

    public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

    public String getLocalDesc() {
        return mLocalDesc;
    }

    public void setLocalDesc(String mLocalDesc) {
        this.mLocalDesc = mLocalDesc;
    }

    public String getFullAddress() {
        return mFullAddress;
    }

    public void setFullAddress(String mFullAddress) {
        this.mFullAddress = mFullAddress;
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

    public double getMLat() {
        return mMLat;
    }

    public void setMLat(double mMLat) {
        this.mMLat = mMLat;
    }

    public double getMLng() {
        return mMLng;
    }

    public void setMLng(double mMLng) {
        this.mMLng = mMLng;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getProvice() {
        return mProvice;
    }

    public void setProvice(String mProvice) {
        this.mProvice = mProvice;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getPostcode() {
        return mPostcode;
    }

    public void setPostcode(String mPostcode) {
        this.mPostcode = mPostcode;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public int getCheckNumber() {
        return mCheckNumber;
    }

    public void setCheckNumber(int mCheckNumber) {
        this.mCheckNumber = mCheckNumber;
    }

    public int getPigeonId() {
        return mPigeonId;
    }

    public void setPigeonId(int mPigeonId) {
        this.mPigeonId = mPigeonId;
    }

    public int getCommentNumber() {
        return mCommentNumber;
    }

    public void setCommentNumber(int mCommentNumber) {
        this.mCommentNumber = mCommentNumber;
    }

    public String getLocalTag() {
        return mLocalTag;
    }

    public void setLocalTag(String mLocalTag) {
        this.mLocalTag = mLocalTag;
    }

	public String getCreateTime() {
		// Null yields an empty string. Otherwise Date.parse converts text such as "Sat, 12 Aug
		// 1995 13:30:00 GMT" to 808234200000 ms since the epoch for getDisplayTime. Unlike
		// Shout.getCreatedAt, an empty string reaches Date.parse here, and Date.parse throws
		// IllegalArgumentException on text it cannot parse.
		return mCreateTime != null ? TownFileUtil.getDisplayTime(Date.parse(mCreateTime)) : "";
	}

	/**
	 * Stores raw text, so the original time text belongs here, not a string previously returned by
	 * getCreateTime.
	 */
	public void setCreateTime(String createTime) {
		mCreateTime = createTime;
	}

	public String getMayorTime() {
		// Same handling as getCreateTime: null gives an empty string, and any other text is parsed
		// by Date.parse and formatted, with unparseable text throwing IllegalArgumentException.
		return mMayorTime != null ? TownFileUtil.getDisplayTime(Date.parse(mMayorTime)) : "";
	}

	public void setMayorTime(String mayorTime) {
		mMayorTime = mayorTime;
	}

    public User getCreator() {
        return mCreator;
    }

    public void setCreator(User mCreator) {
        this.mCreator = mCreator;
    }

    public User getMayor() {
        return mMayor;
    }

    public void setMayor(User mMayor) {
        this.mMayor = mMayor;
    }
}
