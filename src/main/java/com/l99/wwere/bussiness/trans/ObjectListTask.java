package com.l99.wwere.bussiness.trans;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.io.InputStream;
import java.util.List;

/**
 * 获取对象列表任务类
 */
public abstract class ObjectListTask extends AsyncTask<Void, Void, List<?>> {
	
	/**
	 * Credentials are read once in the constructor, so a login change after construction does not
	 * reach this task.
	 */
	private String mUserName;
	private String mPassWord;
	private Bundle mBundle;
	private int mType;
	
	private LoadingView mLoadingView;
	private LoadRefreshView mLoadRefreshView;
	
	/**
	 * The context must be an Activity whose application is WwereApp; any other context throws
	 * ClassCastException on these casts.
	 */
	public ObjectListTask(Context context, int type, Bundle bundle, LoadingView loadingView, LoadRefreshView loadRefreshView) {
		WwereApp wwereApp = (WwereApp) ((Activity)context).getApplication();
		mUserName = wwereApp.getUserName();
		mPassWord = wwereApp.getPassWord();
		if(bundle == null) {
			mBundle = new Bundle();
		} else {
			// A caller's bundle is used directly, not copied, so the location and language entries
			// below land in the caller's own object and overwrite any lat, lng or language keys.
			mBundle = bundle;
		}
		mBundle.putString("lat", wwereApp.getLat());
		mBundle.putString("lng", wwereApp.getLng());
		mBundle.putString("language", wwereApp.getLanguage());
		// mType picks the endpoint and parser in doInBackground and the empty-result art in
		// onPostExecute; keep both switches in step when adding a type.
		mType = type;
		mLoadingView = loadingView;
		mLoadRefreshView = loadRefreshView;
	}
	
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the request; either view may be null and is then skipped.
		if(mLoadRefreshView != null) {
			mLoadRefreshView.onLoadStart();
		}
		if(mLoadingView != null) {
			mLoadingView.onLoadStart();
		}
	}

	/**
	 * Runs off the UI thread; every case sends the same bundle, flag and stored credentials,
	 * changing only the path and the parser.
	 */
	@Override
	protected List<?> doInBackground(Void... params) {
		List<?> result = null;
		try {
			InputStream response = null;
			// Handled types are 0 to 15 and 17 to 34. Type 16 or any other value matches no case,
			// leaves result null and is reported as a load error.
			switch (mType) {
			case 0:
				response = HttpUtils.httpGetRequest(
						HttpUtils.API_ZONE_NEARBY, mBundle, true,
						mUserName, mPassWord);
				// A null response skips parsing and leaves result null, which onPostExecute treats
				// as a failed request.
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 1:
				response = HttpUtils
						.httpGetRequest(HttpUtils.API_TOP_LATELY, mBundle, true,
								mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case 2:
				response = HttpUtils
						.httpGetRequest(HttpUtils.API_ALL_LIKE, mBundle,
								true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			case 3:
				response = HttpUtils.httpGetRequest(HttpUtils.API_NEW_MAYOR,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case 4:
				response = HttpUtils.httpGetRequest(HttpUtils.API_NEW_BOSS,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case 5:
				response = HttpUtils.httpGetRequest(HttpUtils.API_NEW_MEDAL,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createMedalsByJsonData(response);
				}
				break;
			case 6:
				response = HttpUtils.httpGetRequest(HttpUtils.API_TOP_VILLAGE_HOT,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 7:
				response = HttpUtils.httpGetRequest(HttpUtils.API_TOP_VILLAGE_NEW,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 8:
				response = HttpUtils.httpGetRequest(HttpUtils.API_TOP_USER,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case 9:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_CHECK,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case 10:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_LIKE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			case 11:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_ALL,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createFriendsByJsonData(response);
				}
				break;
			case 12:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_REQUEST,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createFriendsByJsonData(response);
				}
				break;
			case 13:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SEARCH_NAME,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case 14:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SEARCH_PHONE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case 15:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SEARCH_USERS,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case 17:
				response = HttpUtils.httpGetRequest(HttpUtils.API_REPLYS_SHOUT,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			case 18:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CHECK_HISTORY,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case 19:
				response = HttpUtils.httpGetRequest(HttpUtils.API_BADGE_USER,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createMedalsByJsonData(response);
				}
				break;
			case 20:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_MAYOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 21:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CREATOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 22:
				response = HttpUtils.httpGetRequest(HttpUtils.API_MY_LIKE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			// Types 23, 24, 25, 27 and 28 repeat the requests of 19, 18, 11, 20 and 21; they
			// differ at most in the empty-result text chosen in onPostExecute.
			case 23:
				response = HttpUtils.httpGetRequest(HttpUtils.API_BADGE_USER,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createMedalsByJsonData(response);
				}
				break;
			case 24:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CHECK_HISTORY,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case 25:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_ALL,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createFriendsByJsonData(response);
				}
				break;
			case 26:
				response = HttpUtils.httpGetRequest(HttpUtils.API_USER_LIKE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			case 27:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_MAYOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 28:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CREATOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case 29:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_SHOUT,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			// The photo list goes through the shout parser, as types 17, 29 and 32 do.
			case 30:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_PHOTOS,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			case 31:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_PEOPLE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case 32:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SHOUT_DIALOG,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			case 33:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_CATEGORIES,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCategoriesByJsonData(response);
				}
				break;
			case 34:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_SREACH,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
		}
		} catch (TownfilePurviewException e) {
			// Permission, unknown and all other exceptions are only logged; result stays null, so
			// the views cannot tell an auth failure from a network error.
			e.printStackTrace();
		} catch (TownfileUnknownException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<?> result) {
		// Three outcomes: null means failure (exception, null response or unmapped type), empty
		// means the server had no items, anything else is a successful load.
		if(result == null) {//请求错误
			if(mLoadingView != null) {
				mLoadingView.onLoadError();
			}
			if(mLoadRefreshView != null) {
				mLoadRefreshView.onLoadError();
			}
		} else if (result.isEmpty()) {//没有数据
			// -1 marks "no resource". Types 6, 7 and 8 have no case, so both stay -1; most types
			// set only an image and leave the text at -1.
			int nodata_image = -1;
			int nodata_text = -1;
			switch (mType) {
			case 0:
				nodata_image = R.drawable.no_village;
				break;
			case 1:
				nodata_image = R.drawable.no_checkin;
				break;
			case 2:
				nodata_image = R.drawable.no_like;
				break;
			case 3:
				nodata_image = R.drawable.no_mayor;
				break;
			case 4:
				nodata_image = R.drawable.no_boss;
				break;
			case 5:
				nodata_image = R.drawable.no_medal;
				break;
			case 9:
				nodata_image = R.drawable.no_checkin;
				break;
			case 10:
				nodata_image = R.drawable.no_like;
				break;
			case 11:
				nodata_image = R.drawable.no_friend;
				break;
			case 12:
				nodata_image = R.drawable.no_request;
				nodata_text = R.string.nodata_friedn_request;
				break;
			case 13:
				nodata_image = R.drawable.no_friend;
				break;
			case 14:
				nodata_image = R.drawable.no_friend;
				break;
			case 15:
				nodata_image = R.drawable.no_friend;
				break;
			case 17:
				nodata_image = R.drawable.no_shout;
				nodata_text = R.string.nodata_me_reply;
				break;
			case 18:
				nodata_image = R.drawable.no_checkin;
				nodata_text = R.string.nodata_me_checkin;
				break;
			case 19:
				nodata_image = R.drawable.no_medal;
				nodata_text = R.string.release_medal_null;
				break;	
			case 20:
				nodata_image = R.drawable.no_mayor;
				nodata_text = R.string.nodata_me_mayor;
				break;
			case 21:
				nodata_image = R.drawable.no_boss;
				nodata_text = R.string.nodata_me_boss;
				break;
			case 22:
				nodata_image = R.drawable.no_like;
				nodata_text = R.string.nodata_me_like;
				break;
			case 23:
				nodata_image = R.drawable.no_medal;
				break;
			case 24:
				nodata_image = R.drawable.no_checkin;
				nodata_text = R.string.nodata_user_checkin;
				break;
			case 25:
				nodata_image = R.drawable.no_friend;
				break;
			case 26:
				nodata_image = R.drawable.no_userlike;
				nodata_text = R.string.nodata_user_like;
				break;
			case 27:
				nodata_image = R.drawable.no_mayor;
				break;
			case 28:
				nodata_image = R.drawable.no_boss;
				break;
			case 29:
				nodata_image = R.drawable.no_shout;
				break;
			case 30:
				nodata_image = R.drawable.no_checkin;
				break;
			case 31:
				nodata_image = R.drawable.no_user;
				break;
			case 32:
				nodata_image = R.drawable.no_shout;
				break;
			case 33:
				nodata_image = R.drawable.no_checkin;
				break;
			case 34:
				nodata_image = R.drawable.no_village;
				break;
			}
			if(mLoadingView != null) {
				// The false flag with the no-data resources shows the empty state; the refresh
				// view only learns that loading ended.
				mLoadingView.onLoadEnd(false, nodata_text, nodata_image);
			}
			if(mLoadRefreshView != null) {
				mLoadRefreshView.onLoadEnd();
			}
		} else {//加载成功
			if(mLoadingView != null) {
				// Success passes -1 for both resources because no empty-state art is shown.
				mLoadingView.onLoadEnd(true, -1, -1);
			}
			if(mLoadRefreshView != null) {
				mLoadRefreshView.onLoadEnd();
			}
		}
		// handleResult runs after the views are updated and in every branch, including null, so
		// implementations must accept a null list.
		handleResult(result);
	}

	public abstract void handleResult(List<?> result);
}
