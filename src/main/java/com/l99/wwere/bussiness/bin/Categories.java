/*
 * Plain mutable holder for one category record: integer ids for itself, its parent and its order,
 * plus a name, an image string and a child count. Each field is read and written through a getter
 * and setter pair that does no checks.
 */
package com.l99.wwere.bussiness.bin;

public class Categories {
	/**
	 * The int fields start at 0 and the strings at null until their setters are called.
	 */
	private int mCatID;
	private int mParentID;
	private String mCatName;
	private int mOrderID;
	private String mCatImage;
	private int mChildNumber;
	
	public int getCatID() {
		return mCatID;
	}
	
	public void setCatID(int nCatID) {
		mCatID = nCatID;
	}
	
	public int getParentID() {
		return mParentID;
	}
	
	public void setParentID(int nParentID) {
		mParentID = nParentID;
	}
	
	public String getCatName() {
		return mCatName;
	}
	
	public void setCatName(String nCatName) {
		mCatName = nCatName;
	}
	
	public int getOrderID() {
		return mOrderID;
	}
	
	public void setOrderID(int nOrderID) {
		mOrderID = nOrderID;
	}
	
	public String getCatImage() {
		return mCatImage;
	}
	
	public void setCatImage(String nCatImage) {
		mCatImage = nCatImage;
	}

	public int getChildNumber() {
		return mChildNumber;
	}

	public void setChildNumber(int nChildNumber) {
		mChildNumber = nChildNumber;
	}
	
}
