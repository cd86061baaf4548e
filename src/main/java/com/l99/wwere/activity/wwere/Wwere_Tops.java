/*
 * Builds a page with the logged-in user's name, avatar and rank line, plus three entries that each
 * open Wwere_Tops_Activity with a different list type. implCreateView builds the view and stores
 * the rank TextView in mTop. onResume then moves focus to mTop each time the fragment resumes.
 */
package com.l99.wwere.activity.wwere;

import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseFragment;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.common.widget.RemoteImageView;

public class Wwere_Tops extends BaseFragment implements View.OnClickListener {
	private TextView mTop;

	@Override
	public String toString() {
		return "com.l99.wwere.activity.wwere.Wwere_Tops";
	}

	@Override
	public View implCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle(R.string.title_wwere_tops);
		// Inflating with a null parent returns the layout's own root, which becomes this
		// fragment's content.
		View contentview = inflater.inflate(R.layout.layout_wwere_tops, null);
		contentview.findViewById(R.id.top_village_hot).setOnClickListener(this);
		contentview.findViewById(R.id.top_village_new).setOnClickListener(this);
		contentview.findViewById(R.id.top_user_gdp).setOnClickListener(this);

		// app.getLoginUser() must return a user here, since its fields are read at once.
		User user = app.getLoginUser();
		((TextView) contentview.findViewById(R.id.user_name)).setText(user.getName());
		RemoteImageView userAvatar = (RemoteImageView) contentview.findViewById(R.id.user_avatar_id);
		// The local URI is cleared, and the remote URI is AVATAR_PATH joined directly to the
		// avatar path, with no separator added, before loadImage runs.
		userAvatar.setLocalURI(null);
		userAvatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, user.getAvatarPath()));
		userAvatar.loadImage();

		mTop = (TextView) contentview.findViewById(R.id.user_top);
		// tip_tops is a format string that takes the area rank first and the total rank second.
		mTop.setText(String.format(getString(R.string.tip_tops), user.getAreaRank(), user.getTotalRank()));
		mTop.setTransformationMethod(SingleLineTransformationMethod.getInstance());

		return contentview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mTop is set only in implCreateView, so this relies on the view being created before the
		// fragment resumes.
		mTop.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_village_hot:
			Wwere_Tops_Activity.gotoWwere_Tops_Activity(getActivity(), this, Wwere_Tops_Activity.TYPE_TOP_VILLAGE_HOT);
			break;
		case R.id.top_village_new:
			Wwere_Tops_Activity.gotoWwere_Tops_Activity(getActivity(), this, Wwere_Tops_Activity.TYPE_TOP_VILLAGE_NEW);
			break;
		case R.id.top_user_gdp:
			Wwere_Tops_Activity.gotoWwere_Tops_Activity(getActivity(), this, Wwere_Tops_Activity.TYPE_TOP_USER_GDP);
			break;
		}
	}
}
