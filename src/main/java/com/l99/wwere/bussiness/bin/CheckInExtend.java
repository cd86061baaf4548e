/*
 * Bundles a check-in result: a message, a time string, a village, a user, and lists of medals and
 * scores. Besides plain accessors, it offers size and indexed lookups that read the lists
 * directly, so setMedals and setScores must be called before those methods are used.
 */
package com.l99.wwere.bussiness.bin;

import java.util.List;

public class CheckInExtend {

	private String mMessage;
	private String mCheckTime;

	private Village mVillage;
	private User mUser;
	private List<Medal> mMedals;
	private List<Score> mScores;
	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getCheckTime() {
		return mCheckTime;
	}

	public void setCheckTime(String checkTime) {
		this.mCheckTime = checkTime;
	}

	public Village getVillage() {
		return mVillage;
	}

	public void setVillage(Village village) {
		this.mVillage = village;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public List<Medal> getMedals() {
		return mMedals;
	}

	public void setMedals(List<Medal> medals) {
		this.mMedals = medals;
	}

	public List<Score> getScores() {
		return mScores;
	}

	public void setScores(List<Score> scores) {
		this.mScores = scores;
	}

	/**
	 * Throws NullPointerException if no medal list has been set; there is no empty fallback, and
	 * getScoresSize behaves the same way for scores.
	 */
	public int getMedalsSize() {
		return mMedals.size();
	}

	public int getScoresSize() {
		return mScores.size();
	}

	/**
	 * The position must lie in 0 to getMedalsSize()-1, or the list throws
	 * IndexOutOfBoundsException; getScore follows the same rule against getScoresSize().
	 */
	public Medal getMedal(int position) {
		return mMedals.get(position);
	}

	public Score getScore(int position) {
		return mScores.get(position);
	}

}
