/*
 * Plain serializable record of a to-do entry: ids, content text, a status code, a time kept as raw
 * text and the Village it belongs to, with getters and setters that store and return values
 * unchanged.
 */
package com.l99.wwere.bussiness.bin;

import java.io.Serializable;

/**
 * TODO 对象
 */
public class Todo implements Serializable {

	private static final long serialVersionUID = 7049979650198169287L;
	private int mID;
	private int mTipId;
	private String mContent;
    private int mTodoStatus;
	private String mTodoTime;
	private Village mVillage;

	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public int getTipId() {
		return mTipId;
	}

	public void setTipId(int mTipId) {
		this.mTipId = mTipId;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public int getTodoStatus() {
		return mTodoStatus;
	}

	public void setTodoStatus(int mTodoStatus) {
		this.mTodoStatus = mTodoStatus;
	}

	public String getTodoTime() {
		return mTodoTime;
	}

	public void setTodoTime(String mTodoTime) {
		this.mTodoTime = mTodoTime;
	}

	public Village getVillage() {
		return mVillage;
	}

	public void setVillage(Village mVillage) {
		this.mVillage = mVillage;
	}
}
