/*
 * Plain Serializable holder for one score line: a point count, a message and an image string, each
 * with a getter and setter that do no checks.
 */
package com.l99.wwere.bussiness.bin;

import java.io.Serializable;

public class Score implements Serializable {
	private static final long serialVersionUID = 4986476722321489349L;

	/**
	 * mPoints defaults to 0 and the text fields to null until set.
	 */
	private int mPoints;
	private String mScoreMessage;
	private String mScoreImage;

	public int getPoints() {
		return mPoints;
	}

	public void setPoints(int points) {
		this.mPoints = points;
	}

	public String getScoreMessage() {
		return mScoreMessage;
	}

	public void setScoreMessage(String message) {
		this.mScoreMessage = message;
	}

	public String getScoreImage() {
		return mScoreImage;
	}

	public void setScoreImage(String scoreImage) {
		this.mScoreImage = scoreImage;
	}
}
