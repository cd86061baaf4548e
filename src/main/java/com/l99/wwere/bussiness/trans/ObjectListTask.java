/*
 * Loads one kind of list from the server on a background thread; an int type from TownFileType
 * chooses which. The constructor takes credentials, location and language from the application,
 * and onPreExecute tells the loading views to start. doInBackground maps the type to one request
 * and one JSON parser. onPostExecute reports error, empty or success to the views, choosing
 * placeholder resources for the empty case. It then passes the list, null included, to the
 * subclass's handleResult.
 */
package com.l99.wwere.bussiness.trans;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFileType;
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
	
	private String mUserName;
	private String mPassWord;
	private Bundle mBundle;
	/**
	 * One of the TownFileType constants; it selects both the request in doInBackground and the
	 * placeholders in onPostExecute.
	 */
	private int mType;
	
	/**
	 * Either view may be null; every call on them is null-checked.
	 */
	private LoadingView mLoadingView;
	private LoadRefreshView mLoadRefreshView;
	
	public ObjectListTask(Context context, int type, Bundle bundle, LoadingView loadingView, LoadRefreshView loadRefreshView) {
		// The context must be an Activity whose application is a WwereApp, or these casts throw
		// ClassCastException.
		WwereApp wwereApp = (WwereApp) ((Activity)context).getApplication();
		// Credentials are read once here, so a login or logout after construction does not change
		// what this task sends.
		mUserName = wwereApp.getUserName();
		mPassWord = wwereApp.getPassWord();
		// A caller's bundle is used as is, not copied, so the lat, lng and language keys below are
		// written into it and overwrite any values it already held under those keys.
		if(bundle == null) {
			mBundle = new Bundle();
		} else {
			mBundle = bundle;
		}
		// Location and language are read at construction time, so the request sends the position
		// known then, not the one at execution.
		mBundle.putString("lat", wwereApp.getLat());
		mBundle.putString("lng", wwereApp.getLng());
		mBundle.putString("language", wwereApp.getLanguage());
		mType = type;
		mLoadingView = loadingView;
		mLoadRefreshView = loadRefreshView;
	}
	
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so both views show their loading state
		// before any request starts.
		if(mLoadRefreshView != null) {
			mLoadRefreshView.onLoadStart();
		}
		if(mLoadingView != null) {
			mLoadingView.onLoadStart();
		}
	}

	@Override
	protected List<?> doInBackground(Void... params) {
		// Stays null unless the matching parser returns a list; a null response, a caught
		// exception or an unmatched type all leave it null, which onPostExecute treats as an
		// error.
		List<?> result = null;
		try {
			InputStream response = null;
			// Every TownFileType but FRIEND_SEARCH_NEARBY has a case. That type or any other value
			// matches no case, leaves result null and is reported as a load error.
			switch (mType) {
			// Each case sends mBundle with the stored credentials to its own endpoint and parses
			// the stream with the parser for that item kind, but only when a stream comes back;
			// the element type therefore differs by case, hence List<?>.
			case TownFileType.ZONE_NEARBY:
				response = HttpUtils.httpGetRequest(
						HttpUtils.API_ZONE_NEARBY, mBundle, true,
						mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			// TOP_WWERE_CHECKIN, FRIEND_CHECKIN, ME_CHECKIN, USER_CHECKIN and VILLAGE_USER all
			// parse check-ins, though from different endpoints.
			case TownFileType.TOP_WWERE_CHECKIN:
				response = HttpUtils
						.httpGetRequest(HttpUtils.API_TOP_LATELY, mBundle, true,
								mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			// TOP_WWERE_LIKE, FRIEND_LIKE, ME_LIKE and USER_LIKE all parse likes.
			case TownFileType.TOP_WWERE_LIKE:
				response = HttpUtils
						.httpGetRequest(HttpUtils.API_ALL_LIKE, mBundle,
								true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			// The mayor and boss rankings, TOP_WWERE_USER_GDP and the name, phone and long-number
			// searches all parse user lists.
			case TownFileType.TOP_WWERE_MAYOR:
				response = HttpUtils.httpGetRequest(HttpUtils.API_NEW_MAYOR,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case TownFileType.TOP_WWERE_BOSS:
				response = HttpUtils.httpGetRequest(HttpUtils.API_NEW_BOSS,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			// Medal lists come from TOP_WWERE_MEDAL, ME_MEDAL and USER_MEDAL; the last two call
			// the same endpoint.
			case TownFileType.TOP_WWERE_MEDAL:
				response = HttpUtils.httpGetRequest(HttpUtils.API_NEW_MEDAL,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createMedalsByJsonData(response);
				}
				break;
			// The hot and new village rankings, nearby zones, zone search and the mayor and boss
			// village lists all share the village parser.
			case TownFileType.TOP_WWERE_VILLAGE_HOT:
				response = HttpUtils.httpGetRequest(HttpUtils.API_TOP_VILLAGE_HOT,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case TownFileType.TOP_WWERE_VILLAGE_NEW:
				response = HttpUtils.httpGetRequest(HttpUtils.API_TOP_VILLAGE_NEW,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case TownFileType.TOP_WWERE_USER_GDP:
				response = HttpUtils.httpGetRequest(HttpUtils.API_TOP_USER,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case TownFileType.FRIEND_CHECKIN:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_CHECK,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case TownFileType.FRIEND_LIKE:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_LIKE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			// FRIEND_ALL, FRIEND_REQUEST and USER_FRIEND use the friend parser, not the user
			// parser used by the searches.
			case TownFileType.FRIEND_ALL:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_ALL,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createFriendsByJsonData(response);
				}
				break;
			case TownFileType.FRIEND_REQUEST:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_REQUEST,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createFriendsByJsonData(response);
				}
				break;
			case TownFileType.FRIEND_SEARCH_NAME:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SEARCH_NAME,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case TownFileType.FRIEND_SEARCH_PHONE:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SEARCH_PHONE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			// The long-number search calls API_SEARCH_USERS.
			case TownFileType.FRIEND_SEARCH_LONGNO:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SEARCH_USERS,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createUsersByJsonData(response);
				}
				break;
			case TownFileType.ME_REPLY:
				response = HttpUtils.httpGetRequest(HttpUtils.API_REPLYS_SHOUT,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			case TownFileType.ME_CHECKIN:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CHECK_HISTORY,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case TownFileType.ME_MEDAL:
				response = HttpUtils.httpGetRequest(HttpUtils.API_BADGE_USER,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createMedalsByJsonData(response);
				}
				break;
			case TownFileType.ME_MAYOR:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_MAYOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case TownFileType.ME_BOSS:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CREATOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case TownFileType.ME_LIKE:
				response = HttpUtils.httpGetRequest(HttpUtils.API_MY_LIKE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			// USER_MEDAL, USER_CHECKIN, USER_FRIEND, USER_MAYOR and USER_BOSS repeat the requests of
			// ME_MEDAL, ME_CHECKIN, FRIEND_ALL, ME_MAYOR and ME_BOSS; they differ at most in the
			// empty-result text chosen in onPostExecute.
			case TownFileType.USER_MEDAL:
				response = HttpUtils.httpGetRequest(HttpUtils.API_BADGE_USER,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createMedalsByJsonData(response);
				}
				break;
			case TownFileType.USER_CHECKIN:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CHECK_HISTORY,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case TownFileType.USER_FRIEND:
				response = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_ALL,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createFriendsByJsonData(response);
				}
				break;
			// USER_LIKE is the one USER_ case with its own endpoint rather than one taken from an
			// ME_ case.
			case TownFileType.USER_LIKE:
				response = HttpUtils.httpGetRequest(HttpUtils.API_USER_LIKE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createLikesByJsonData(response);
				}
				break;
			case TownFileType.USER_MAYOR:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_MAYOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			case TownFileType.USER_BOSS:
				response = HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CREATOR_VILLAGE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
			// VILLAGE_SHOUT, ME_REPLY and SHOUT_DIALOG parse shouts, each from its own endpoint.
			case TownFileType.VILLAGE_SHOUT:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_SHOUT,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			// The photo list goes through the shout parser, as ME_REPLY, VILLAGE_SHOUT and SHOUT_DIALOG do.
			case TownFileType.VILLAGE_PHOTOS:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_PHOTOS,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			case TownFileType.VILLAGE_USER:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_PEOPLE,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCheckInsByJsonData(response);
				}
				break;
			case TownFileType.SHOUT_DIALOG:
				response = HttpUtils.httpGetRequest(HttpUtils.API_SHOUT_DIALOG,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createShoutsByJsonData(response);
				}
				break;
			case TownFileType.CATEGORIES:
				// CATEGORIES is the only type that uses the category parser.
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_CATEGORIES,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createCategoriesByJsonData(response);
				}
				break;
			// ZONE_SREACH sends the same location keys as ZONE_NEARBY, plus whatever the caller
			// put in the bundle.
			case TownFileType.ZONE_SREACH:
				response = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_SREACH,
						mBundle, true, mUserName, mPassWord);
				if (response != null) {
					result = JsonUtils.createVillagesByJsonData(response);
				}
				break;
		}
		} catch (TownfilePurviewException e) {
			// All three catches only log, so onPostExecute cannot tell a permission failure from
			// any other.
			e.printStackTrace();
		} catch (TownfileUnknownException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned to onPostExecute on the UI thread; if the task is cancelled, AsyncTask skips
		// onPostExecute, and handleResult with it.
		return result;
	}

	@Override
	protected void onPostExecute(List<?> result) {
		// Runs on the UI thread; this branch covers every failure from doInBackground, so both
		// views show an error rather than an empty state.
		if(result == null) {//请求错误
			if(mLoadingView != null) {
				mLoadingView.onLoadError();
			}
			if(mLoadRefreshView != null) {
				mLoadRefreshView.onLoadError();
			}
		} else if (result.isEmpty()) {//没有数据
			// -1 marks "no resource". TOP_WWERE_VILLAGE_HOT, TOP_WWERE_VILLAGE_NEW and
			// TOP_WWERE_USER_GDP have no case, so both stay -1; most types
			// set only an image and leave the text at -1.
			int nodata_image = -1;
			// For example, FRIEND_REQUEST sets both no_request and nodata_friedn_request, while
			// FRIEND_ALL sets only no_friend and passes text -1.
			int nodata_text = -1;
			switch (mType) {
			// The images mostly match the parsed item kind: village, check-in, like, mayor, boss,
			// medal, friend or shout.
			case TownFileType.ZONE_NEARBY:
				nodata_image = R.drawable.no_village;
				break;
			case TownFileType.TOP_WWERE_CHECKIN:
				nodata_image = R.drawable.no_checkin;
				break;
			case TownFileType.TOP_WWERE_LIKE:
				nodata_image = R.drawable.no_like;
				break;
			case TownFileType.TOP_WWERE_MAYOR:
				nodata_image = R.drawable.no_mayor;
				break;
			case TownFileType.TOP_WWERE_BOSS:
				nodata_image = R.drawable.no_boss;
				break;
			case TownFileType.TOP_WWERE_MEDAL:
				nodata_image = R.drawable.no_medal;
				break;
			case TownFileType.FRIEND_CHECKIN:
				nodata_image = R.drawable.no_checkin;
				break;
			case TownFileType.FRIEND_LIKE:
				nodata_image = R.drawable.no_like;
				break;
			case TownFileType.FRIEND_ALL:
				nodata_image = R.drawable.no_friend;
				break;
			// Texts are set only for FRIEND_REQUEST, every ME_ type, USER_CHECKIN and USER_LIKE;
			// all other types pass -1.
			case TownFileType.FRIEND_REQUEST:
				nodata_image = R.drawable.no_request;
				nodata_text = R.string.nodata_friedn_request;
				break;
			case TownFileType.FRIEND_SEARCH_NAME:
				nodata_image = R.drawable.no_friend;
				break;
			case TownFileType.FRIEND_SEARCH_PHONE:
				nodata_image = R.drawable.no_friend;
				break;
			case TownFileType.FRIEND_SEARCH_LONGNO:
				nodata_image = R.drawable.no_friend;
				break;
			case TownFileType.ME_REPLY:
				nodata_image = R.drawable.no_shout;
				nodata_text = R.string.nodata_me_reply;
				break;
			case TownFileType.ME_CHECKIN:
				nodata_image = R.drawable.no_checkin;
				nodata_text = R.string.nodata_me_checkin;
				break;
			// ME_MEDAL takes its text from release_medal_null, not from a nodata_ string.
			case TownFileType.ME_MEDAL:
				nodata_image = R.drawable.no_medal;
				nodata_text = R.string.release_medal_null;
				break;	
			case TownFileType.ME_MAYOR:
				nodata_image = R.drawable.no_mayor;
				nodata_text = R.string.nodata_me_mayor;
				break;
			case TownFileType.ME_BOSS:
				nodata_image = R.drawable.no_boss;
				nodata_text = R.string.nodata_me_boss;
				break;
			case TownFileType.ME_LIKE:
				nodata_image = R.drawable.no_like;
				nodata_text = R.string.nodata_me_like;
				break;
			case TownFileType.USER_MEDAL:
				nodata_image = R.drawable.no_medal;
				break;
			case TownFileType.USER_CHECKIN:
				nodata_image = R.drawable.no_checkin;
				nodata_text = R.string.nodata_user_checkin;
				break;
			case TownFileType.USER_FRIEND:
				nodata_image = R.drawable.no_friend;
				break;
			// USER_LIKE alone uses the no_userlike image.
			case TownFileType.USER_LIKE:
				nodata_image = R.drawable.no_userlike;
				nodata_text = R.string.nodata_user_like;
				break;
			case TownFileType.USER_MAYOR:
				nodata_image = R.drawable.no_mayor;
				break;
			case TownFileType.USER_BOSS:
				nodata_image = R.drawable.no_boss;
				break;
			case TownFileType.VILLAGE_SHOUT:
				nodata_image = R.drawable.no_shout;
				break;
			// VILLAGE_PHOTOS and CATEGORIES reuse the check-in image.
			case TownFileType.VILLAGE_PHOTOS:
				nodata_image = R.drawable.no_checkin;
				break;
			case TownFileType.VILLAGE_USER:
				nodata_image = R.drawable.no_user;
				break;
			case TownFileType.SHOUT_DIALOG:
				nodata_image = R.drawable.no_shout;
				break;
			case TownFileType.CATEGORIES:
				nodata_image = R.drawable.no_checkin;
				break;
			case TownFileType.ZONE_SREACH:
				nodata_image = R.drawable.no_village;
				break;
			}
			if(mLoadingView != null) {
				// false together with the chosen ids lets the loading view show the placeholder
				// for this type.
				mLoadingView.onLoadEnd(false, nodata_text, nodata_image);
			}
			if(mLoadRefreshView != null) {
				// The refresh view's onLoadEnd takes no arguments, so it ends the same way for
				// empty and non-empty lists.
				mLoadRefreshView.onLoadEnd();
			}
		} else {//加载成功
			if(mLoadingView != null) {
				// true with -1 for both ids, since success needs no placeholder.
				mLoadingView.onLoadEnd(true, -1, -1);
			}
			if(mLoadRefreshView != null) {
				mLoadRefreshView.onLoadEnd();
			}
		}
		// Called in every branch, so handleResult must accept null on failure as well as an empty
		// list.
		handleResult(result);
	}

	/**
	 * Subclasses receive the list on the UI thread after the views are updated; its element type
	 * depends on mType.
	 */
	public abstract void handleResult(List<?> result);
}
