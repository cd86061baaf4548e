/*
 * Holds one post together with the post it replies to, its author User and its Village, and moves
 * it between Android components as a Parcelable. writeToParcel flattens every field into a Parcel
 * in a fixed order. The private Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so both lists must change together. Strings and numbers use typed Parcel calls,
 * the boolean travels as an int, and the User and Village objects go through Java serialization.
 * getCreatedAt is the only accessor that does more than return a field: it turns the stored raw
 * time text into display text.
 */
package com.l99.wwere.bussiness.bin;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.wwere.bussiness.TownFileUtil;

import java.util.Date;

/**
 * 微博 对象
 */
public class Shout implements Parcelable {

	private static final long serialVersionUID = -6666968140091478657L;
	/**
	 * Raw creation time text as received; it is parcelled unchanged, and only getCreatedAt formats
	 * it.
	 */
	private String mCreatedAt;
	private long mID;
	private String mText;
	private String mMediaUrl;
	private int mMediaType;
	private String mSource;
	private boolean mTruncated;
	/**
	 * The reply fields are plain values set by the caller; nothing here links them to another
	 * Shout object or checks that they agree with each other.
	 */
	private long mInReplyToShoutId;
	private String mInReplyToShoutContent;
	private String mInReplyToShoutMediaType;
	private String mInReplyToShoutMediaUrl;
	private long mInReplyToUserId;
	private long mInReplyToLongNO;
	private String mInReplyToScreenName;
	private User mUser;
	private Village mVillage;

	public Shout() {}

	/**
	 * Sets every field straight from its argument with no checks, so nulls pass through, and User
	 * and Village are kept by reference.
	 */
	public Shout(String createdAt, long id, String text, String mediaUrl, int mediaType, String source,
                 boolean truncated, long inReplyToShoutId, String inReplyToShoutContent, String inReplyToShoutMediaType,
                 String inReplyToShoutMediaUrl, long inReplyToUserID, long inReplyToLongNO, String inReplyToScreenName,
                 User user, Village village) {
		mCreatedAt = createdAt;
		mID = id;
		mText = text;
		mMediaUrl = mediaUrl;
		mMediaType = mediaType;
		mSource = source;
        mTruncated = truncated;
        mInReplyToShoutId = inReplyToShoutId;
        mInReplyToShoutContent = inReplyToShoutContent;
        mInReplyToShoutMediaType = inReplyToShoutMediaType;
        mInReplyToShoutMediaUrl = inReplyToShoutMediaUrl;
        mInReplyToUserId = inReplyToUserID;
        mInReplyToLongNO = inReplyToLongNO;
        mInReplyToScreenName = inReplyToScreenName;
		mUser = user;
		mVillage = village;
	}

	public String getCreatedAt() {
        // Null and empty text both yield an empty string, so callers can display the result
        // without a null check.
        if (null == mCreatedAt || "".equals(mCreatedAt)) {
            return "";
        } else {
            // Date.parse turns text such as "Sat, 12 Aug 1995 13:30:00 GMT" into 808234200000
            // milliseconds since the epoch, which getDisplayTime then formats; text Date.parse
            // cannot read throws IllegalArgumentException.
            return TownFileUtil.getDisplayTime(Date.parse(mCreatedAt));
        }
	}

	public void setCreatedAt(String createdAt) {
		mCreatedAt = createdAt;
	}

	public long getID() {
		return mID;
	}

	public void setID(long mID) {
		this.mID = mID;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public String getMediaUrl() {
		return mMediaUrl;
	}

	public void setMediaUrl(String mMediaUrl) {
		this.mMediaUrl = mMediaUrl;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mMediaType) {
		this.mMediaType = mMediaType;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String mSource) {
		this.mSource = mSource;
	}

    public boolean isTruncated() {
        return mTruncated;
    }

    public void setTruncated(boolean mTruncated) {
        this.mTruncated = mTruncated;
    }

    public long getInReplyToShoutId() {
        return mInReplyToShoutId;
    }

    public void setInReplyToShoutId(long mInReplyToShoutId) {
        this.mInReplyToShoutId = mInReplyToShoutId;
    }

    public String getInReplyToShoutContent() {
        return mInReplyToShoutContent;
    }

    public void setInReplyToShoutContent(String mInReplyToShoutContent) {
        this.mInReplyToShoutContent = mInReplyToShoutContent;
    }

    public String getInReplyToShoutMediaType() {
        return mInReplyToShoutMediaType;
    }

    public void setInReplyToShoutMediaType(String mInReplyToShoutMediaType) {
        this.mInReplyToShoutMediaType = mInReplyToShoutMediaType;
    }

    public String getInReplyToShoutMediaUrl() {
        return mInReplyToShoutMediaUrl;
    }

    public void setInReplyToShoutMediaUrl(String mInReplyToShoutMediaUrl) {
        this.mInReplyToShoutMediaUrl = mInReplyToShoutMediaUrl;
    }

    public long getInReplyToUserId() {
        return mInReplyToUserId;
    }

    public void setInReplyToUserId(long mInReplyToUserId) {
        this.mInReplyToUserId = mInReplyToUserId;
    }

    public long getInReplyToLongNO() {
        return mInReplyToLongNO;
    }

    public void setInReplyToLongNO(long mInReplyToLongNO) {
        this.mInReplyToLongNO = mInReplyToLongNO;
    }

    public String getInReplyToScreenName() {
        return mInReplyToScreenName;
    }

    public void setInReplyToScreenName(String mInReplyToScreenName) {
        this.mInReplyToScreenName = mInReplyToScreenName;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public Village getVillage() {
        return mVillage;
    }

    public void setVillage(Village mVillage) {
        this.mVillage = mVillage;
    }

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; a Parcel carries no field
	 * names, so a single mismatch shifts every later value.
	 */
	private Shout(Parcel in) {
		mCreatedAt = in.readString();
		mID = in.readLong();
		mText = in.readString();
		mMediaUrl = in.readString();
		mMediaType = in.readInt();
		mSource = in.readString();
		// The boolean comes back from the int written by writeToParcel, where 1 becomes true and 0
		// becomes false.
		mTruncated = in.readInt() != 0;
        mInReplyToShoutId = in.readLong();
        mInReplyToShoutContent = in.readString();
        mInReplyToShoutMediaType = in.readString();
        mInReplyToShoutMediaUrl = in.readString();
        mInReplyToUserId = in.readLong();
        mInReplyToLongNO = in.readLong();
        mInReplyToScreenName = in.readString();
		// Deserialized User and Village objects are new instances, separate from the ones held by
		// the Shout that was written.
		mUser = (User) in.readSerializable();
		mVillage = (Village) in.readSerializable();
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild Shout objects, and
	 * arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Shout> CREATOR = new Parcelable.Creator<Shout>() {

		@Override
		public Shout createFromParcel(Parcel source) {
			return new Shout(source);
		}

		@Override
		public Shout[] newArray(int size) {
			return new Shout[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero says the written contents include no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract read back by the Parcel constructor; mCreatedAt goes
		// out raw, not in the formatted form getCreatedAt returns.
		dest.writeString(mCreatedAt);
		dest.writeLong(mID);
		dest.writeString(mText);
		dest.writeString(mMediaUrl);
		dest.writeInt(mMediaType);
		dest.writeString(mSource);
		dest.writeInt(mTruncated ? 1 : 0);
        dest.writeLong(mInReplyToShoutId);
        dest.writeString(mInReplyToShoutContent);
        dest.writeString(mInReplyToShoutMediaType);
        dest.writeString(mInReplyToShoutMediaUrl);
        dest.writeLong(mInReplyToUserId);
        dest.writeLong(mInReplyToLongNO);
        dest.writeString(mInReplyToScreenName);
		// User and Village are written with Java serialization, so their nested objects, such as
		// the Village inside User, travel with them.
		dest.writeSerializable(mUser);
		dest.writeSerializable(mVillage);
	}
}
