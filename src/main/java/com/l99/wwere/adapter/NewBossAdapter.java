/*
 * Reuses NewMayorAdapter's rows, swapping in the boss address format and the village's creation
 * time.
 */
package com.l99.wwere.adapter;

import android.content.Context;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;

import java.util.List;

/**
 * Village creators in item_mayor rows: as NewMayorAdapter, with the village each created (in the
 * wwere_boss_address format) and when.
 */
public class NewBossAdapter extends NewMayorAdapter {

	public NewBossAdapter(Context context, List<User> users) {
		super(context, users, R.string.wwere_boss_address);
	}

	@Override
	protected String getTime(Village village) {
		// Called by the inherited getView for each row's time label.
		return village.getCreateTime();
	}
}
