/*
 * Base fragment that wraps each subclass's view under a shared layout with a title bar.
 * onCreateView inflates that layout, asks implCreateView for the body and appends it below the
 * title. setTitle works only after onCreateView has set mRootView.
 */
package com.l99.wwere.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;

public abstract class BaseFragment extends Fragment {

	protected WwereApp app;

	protected LinearLayout mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be attached, since getActivity is used here.
		app = (WwereApp) getActivity().getApplication();
	}

	/*
	 * 禁止子类覆盖该函数.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = (LinearLayout) inflater.inflate(R.layout.layout_base_fragment, container, false);

		View subContentView = implCreateView(inflater, container, savedInstanceState);

		// A null body leaves just the title layout.
		if (subContentView != null) {
			mRootView.addView(subContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		}

		return mRootView;
	}

	public void setTitle(String title) {
		TextView topTitle = (TextView) mRootView.findViewById(R.id.fragment_title_content);

		if (title == null) {
			// Null hides the title instead of clearing it.
			topTitle.setVisibility(View.GONE);
		} else {
			topTitle.setText(title);
		}

	}

	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	/**
	 * Abstract, so each subclass must supply its own text.
	 */
	public abstract String toString();

	public abstract View implCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
