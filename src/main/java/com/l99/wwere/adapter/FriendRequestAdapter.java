/*
 * Lists pending friend requests, each with an accept button and an ignore button. A click builds a
 * Bundle with the request ID, location and language. It then starts a FriendTask that posts to the
 * agree or ignore API with the user name and password captured at construction. One shared
 * progress dialog shows while the task runs. On HTTP 200 the row at the stored position is removed
 * and the list is refreshed. The Back key on the dialog cancels a running task and hides the
 * dialog. The context must be an Activity.
 */
package com.l99.wwere.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

import org.apache.http.HttpStatus;

public class FriendRequestAdapter extends BaseAdapter implements
		OnClickListener, OnKeyListener {
	private Context mContext;
	private List<Friend> mFriends;
	private LayoutInflater mInflater;
	/**
	 * One dialog is shared by every task. mFriendTask holds only the most recently started task,
	 * which is the one onKey cancels.
	 */
	private ProgressDialog mProgressDialog;
	private FriendTask mFriendTask;
	private WwereApp app;
	private String mUserName;
	private String mPassWord;
	public FriendRequestAdapter(Context context, List<Friend> friends) {
		app=(WwereApp)((Activity)context).getApplication();
		mUserName=app.getUserName();
		mPassWord=app.getPassWord();
		this.mContext=context;
		mInflater = LayoutInflater.from(context);
		this.mFriends = friends;
		mProgressDialog=new ProgressDialog(context);
		mProgressDialog.setTitle(R.string.wait_message);
		mProgressDialog.setMessage(context.getString(R.string.wait_plaese_message));
		mProgressDialog.setProgress(0);
		mProgressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.new_searchable));
		mProgressDialog.setOnKeyListener(this);
	}

	public int getCount() {
		return mFriends.size();
	}

	public Object getItem(int position) {
		return mFriends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_request, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView
					.findViewById(R.id.user_avatar_id);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name_id);
			holder.okButton = (Button) convertView
					.findViewById(R.id.ok_button_id);
			holder.celButton = (Button) convertView
					.findViewById(R.id.cancel_button_id);		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend friend =mFriends.get(position);
		holder.userName.setText(friend.getAccountName());
		// Each button carries two tags. The plain tag holds the friend ID, later sent as "itemid"
		// via toString. The keyed tag holds the row position that is removed on success. Both are
		// reset on every bind because rows are recycled.
		holder.okButton.setTag(friend.getFriendId());
		holder.okButton.setTag(R.id.ok_button_id,position);
		holder.celButton.setTag(friend.getFriendId());
		holder.celButton.setTag(R.id.cancel_button_id,position);
		holder.avatar.setLocalURI(null);
		holder.avatar.setRemoteURI(String.format("%s%s",TownFilePath.AVATAR_PATH, friend.getAvatarPath()));
		holder.avatar.loadImage();
		holder.okButton.setOnClickListener(this);
		holder.celButton.setOnClickListener(this);
		return convertView;
	}

	private class ViewHolder {
		TextView userName;
		RemoteImageView avatar;
		Button okButton;
		Button celButton;
	}

	public void onClick(View view) {
		Bundle bundle = new Bundle();
		// Both buttons share this listener, so the view ID picks the API. The Bundle contents are
		// the same in both branches.
		switch (view.getId()) {
		case R.id.ok_button_id:
			bundle.putString("itemid", view.getTag().toString());
			bundle.putString("lat", app.getLat());
			bundle.putString("lng", app.getLng());
			bundle.putString("language", app.getLanguage());
			// The position tag was stored as an int and comes back as an Integer, which is unboxed
			// into the task constructor.
			mFriendTask = new FriendTask(bundle, HttpUtils.API_FRIENDS_AGREE,
					(Integer) view.getTag(R.id.ok_button_id));
			mFriendTask.execute();
			break;
		case R.id.cancel_button_id:
			bundle.putString("itemid", view.getTag().toString());
			bundle.putString("lat", app.getLat());
			bundle.putString("lng", app.getLng());
			bundle.putString("language", app.getLanguage());
			mFriendTask = new FriendTask(bundle, HttpUtils.API_FRIENDS_IGNORE,
					(Integer) view.getTag(R.id.cancel_button_id));
			mFriendTask.execute();
			break;
		}
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// If cancel succeeds, AsyncTask skips onPostExecute for that task, so the list is left
			// unchanged.
			if (Status.RUNNING == mFriendTask.getStatus()) {
				mFriendTask.cancel(true);
			}
			// hide keeps the same dialog object for the next task's onPreExecute to show.
			mProgressDialog.hide();
			ret = true;
		}
		return ret;
	}

	/**
	 * Runs on the UI thread except for doInBackground. The progress dialog frames the request
	 * between onPreExecute and onPostExecute.
	 */
	public class FriendTask extends AsyncTask<Void, Void, String> {
		private Bundle mBundle;
		private String mUrl;
		private int mPosition;

		FriendTask(Bundle bundle, String url, int position) {
			this.mBundle = bundle;
			this.mUrl = url;
			this.mPosition=position;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			int code;
			try {
				code = HttpUtils.httpPostCode(mUrl, mBundle, mUserName,mPassWord);
				if (HttpStatus.SC_OK == code) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mContext.getString(R.string.wait_fail);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.hide();
			if (result == null) {
				// The position was captured at click time and passed as an int, so remove(int)
				// drops the row at that index.
				mFriends.remove(mPosition);
				notifyDataSetChanged();
			}
		}
	}
}
