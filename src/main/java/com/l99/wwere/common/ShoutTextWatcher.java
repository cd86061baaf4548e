/*
 * Updates a counter label with the text length after each edit of the watched field.
 */
package com.l99.wwere.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Keeps a counter label showing how many characters the shout being typed has.
 */
public class ShoutTextWatcher implements TextWatcher {

	private TextView mCounter;

	public ShoutTextWatcher(TextView counter) {
		mCounter = counter;
	}

	/**
	 * Only the finished text matters, so the earlier callbacks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts characters with spaces included, so "hi there" shows 8.
		mCounter.setText(String.valueOf(s.length()));
	}
}
