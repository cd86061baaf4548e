/*
 * Holds one medal award: a record id and a medal id, a name, description and icon, flags, a like
 * count, the place it belongs to, a raw time string, two account ids and the owning user. As a
 * Parcelable, it can travel in an Android Parcel. writeToParcel writes the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in the same
 * order. Display times come from Date.parse on the stored string, passed to TownFileUtil.
 */
package com.l99.wwere.bussiness.bin;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.wwere.bussiness.TownFileUtil;

import java.util.Date;

public class Medal implements Parcelable{
	
	/**
	 * mID is the record id used for equality; mMedalID is a separate field and plays no part in
	 * it.
	 */
	private int mID;
	private int mMedalID;
	private String mMedalName;
	private String mMedalDesc;
	private String mMedalIcon;
	private int mMedalFlag;
	private int mLikeFlag;
	private int mLikeNum;
	private int mLocalId;
	private String mLocalName;
	private String mMedalTime;
	
	private int mLocalAccountId;
	private int mMedalAccountId;
	
	private User mUser;
	

	public int getID() {
		return mID;
	}
	public void setID(int iD) {
		this.mID = iD;
	}
	
	public int getMedalID() {
		return mMedalID;
	}
	public void setMedalID(int medalID) {
		this.mMedalID = medalID;
	}
	
	public String getMedalName() {
		return mMedalName;
	}
	public void setMedalName(String medalName) {
		this.mMedalName = medalName;
	}
	
	public String getMedalDesc() {
		return mMedalDesc;
	}
	public void setMedalDesc(String medalDesc) {
		this.mMedalDesc = medalDesc;
	}
	
	public String getMedalIcon() {
		return mMedalIcon;
	}
	public void setMedalIcon(String medalIcon) {
		this.mMedalIcon = medalIcon;
	}
	
	public int getMedalFlag() {
		return mMedalFlag;
	}
	public void setMedalFlag(int medalFlag) {
		this.mMedalFlag = medalFlag;
	}
	
	public int getLikeFlag() {
		return mLikeFlag;
	}
	public void setLikeFlag(int likeFlag) {
		this.mLikeFlag = likeFlag;
	}
	
	public int getLikeNum() {
		return mLikeNum;
	}
	public void setLikeNum(int likeNum) {
		this.mLikeNum = likeNum;
	}
	
	public int getLocalId() {
		return mLocalId;
	}
	public void setLocalId(int localId) {
		this.mLocalId = localId;
	}
	
	public String getLocalName() {
		return mLocalName;
	}
	public void setLocalName(String localName) {
		this.mLocalName = localName;
	}
	
	public String getRawMedalTime() {
		return mMedalTime;
	}
	
	/**
	 * There is no null check here: mMedalTime must hold a string that Date.parse accepts, or this
	 * call throws.
	 */
	public String getMedalTime() {
		return TownFileUtil.getDisplayTime(Date.parse(mMedalTime));
	}
	
	/**
	 * Parses the time the same way as getMedalTime but formats it through getDisplayTime2 instead.
	 */
	public String getMedalTime2() {
		return TownFileUtil.getDisplayTime2(Date.parse(mMedalTime));
	}
	
	public void setMedalTime(String eTime) {
		this.mMedalTime = eTime;
	}
	
	public int getLocalAccountId() {
		return mLocalAccountId;
	}
	public void setLocalAccountId(int localAccountId) {
		this.mLocalAccountId = localAccountId;
	}
	
	public int getMedalAccountId() {
		return mMedalAccountId;
	}
	public void setMedalAccountId(int medalAccountId) {
		this.mMedalAccountId = medalAccountId;
	}
	
	public User getUser() {
		return mUser;
	}
	public void setUser( User user ) {
		this.mUser = user;
	}
	
	/**
	 * Two medals are equal when mID matches, whatever their other fields. A null or non-Medal
	 * argument gives false. hashCode follows mID alike.
	 */
	@Override
	public boolean equals( Object obj ) {
		boolean bResult = false;
		if ( obj instanceof Medal ) {
			Medal badge = (Medal) obj;
			if ( mID == badge.getID() ) 
				bResult = true;
		}
		return bResult;
	}

	@Override
	public int hashCode() {
		return mID;
	}




	/**
	 * Returning 0 declares that the parcel holds no special contents such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android uses CREATOR to rebuild Medals from a Parcel through the private constructor;
	 * newArray only allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<Medal> CREATOR
	= new Parcelable.Creator<Medal>() {
		public Medal createFromParcel(Parcel in) {
			return new Medal(in);
		}

		public Medal[] newArray(int size) {
			return new Medal[size];
		}
	};
	/**
	 * A Parcel carries no field names, so this write order must match the read order in
	 * Medal(Parcel) field by field. A new field must go in at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mID);
		dest.writeInt(mMedalID);
		dest.writeString(mMedalName);
		dest.writeString(mMedalDesc);
		dest.writeString(mMedalIcon);
		dest.writeInt(mMedalFlag);
		dest.writeInt(mLikeFlag);
		dest.writeInt(mLikeNum);
		dest.writeInt(mLocalId);
		dest.writeString(mLocalName);
		dest.writeString(mMedalTime);
		dest.writeInt(mLocalAccountId);
		dest.writeInt(mMedalAccountId);
		// The user is written as a Serializable, so User must implement Serializable; a null user
		// is written and read back as null.
		dest.writeSerializable(mUser);
	}
	private Medal(Parcel in) {
		mID = in.readInt();
		mMedalID = in.readInt();
		mMedalName = in.readString();
		mMedalDesc = in.readString();
		mMedalIcon = in.readString();
		mMedalFlag = in.readInt();
		mLikeFlag = in.readInt();
		mLikeNum = in.readInt();
		mLocalId = in.readInt();
		mLocalName = in.readString();
		mMedalTime = in.readString();
		mLocalAccountId = in.readInt();
		mMedalAccountId = in.readInt();
		// The cast expects the serialized object to be a User, matching what writeToParcel wrote.
		mUser = (User)in.readSerializable();
	}
	/**
	 * The public no-argument constructor leaves every field at its default for the setters to
	 * fill.
	 */
	public Medal(){}
	
}
