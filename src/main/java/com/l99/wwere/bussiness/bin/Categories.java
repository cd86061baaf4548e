package com.l99.wwere.bussiness.bin;

/**
 * Plain holder with no validation. Int fields read 0 until set, and the name and image read null.
 */
public class Categories {
	private int mCatID;
	private int mParentID;
	/**
	 * This field uses an n prefix, not m. The setter's parameter has the same name, so "this." is
	 * required there.
	 */
	private String nCatName;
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
		return nCatName;
	}
	
	public void setCatName(String nCatName) {
		this.nCatName = nCatName;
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
