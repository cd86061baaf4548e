/*
 * Builds and sends the client's HTTP requests to its remote API and holds the endpoint addresses
 * as constants. Each request method adds the Bundle's non-null string values to the endpoint as a
 * URL-encoded query string. It also sets the shared User-Agent, can attach Basic credentials
 * scoped to API_HOST and API_PORT, and sets a 15-second connect and read timeout. GET and POST
 * share one status check: 200 returns the response body stream, 401 becomes
 * TownfilePurviewException, and any other status becomes TownfileUnknownException carrying the
 * status line. The httpPostCode and httpPostRequestGetResponse overloads skip that check and hand
 * the raw status or response back to the caller. File upload and image download use
 * HttpURLConnection directly instead of the Apache client.
 */
package com.l99.wwere.bussiness.trans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.common.Base64;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds only static members. Every call creates its own client or connection, so requests share
 * nothing but the constants.
 */
public class HttpUtils {
	/**
	 * Common prefix of almost every endpoint below. The constants are joined to it when the class
	 * is initialised, so changing it moves all of them at once, except API_VERSION, which is a
	 * full address of its own.
	 */
	private static final String HOST = "https://api.service.example/v2/";
	/**
	 * Host and port of the AuthScope that Basic credentials are registered under. They must match
	 * the host and port of HOST, or the client has no credentials for the server's challenge and a
	 * protected call ends in 401, raised as TownfilePurviewException. 443 is the default port of
	 * the https scheme that HOST uses.
	 */
	private static final String API_HOST = "api.service.example";
	private static final int API_PORT = 443;
	/**
	 * Most endpoints come in pairs: the plain name ends in .json and the same name with a trailing
	 * 2 ends in .xml on the same path. A caller picks the response format by which constant it
	 * passes.
	 */
	public static final String API_LOGIN_URL = HOST
			+ "townfile/verify_bigboss.json";
	public static final String API_LOGIN_URL2 = HOST
			+ "townfile/verify_bigboss.xml";
	public static final String API_REGISTER_USER = HOST
			+ "townfile/register.json";
	/**
	 * 版本信息地址
	 */
	public static final String API_VERSION = "http://static.service.example/townfile_version.xml";
	/**
	 * The follow endpoints exist only in the XML form.
	 */
	public static final String API_FOLLOW_ADD = HOST + "follow/add.xml";
	public static final String API_FOLLOW_DELETE = HOST + "follow/delete.xml";
	public static final String API_FRIEND_ADD = HOST + "friends/add.json";
	public static final String API_FRIEND_ADD2 = HOST + "friends/add.xml";
	public static final String API_FRIEND_DELETE = HOST + "friends/delete.xml";
	public static final String API_FRIEND_INVITE = HOST
			+ "townfile/invite.xml";
	public static final String API_FRIEND_SHOUT = HOST
			+ "townfile/friends_shouts.xml";// 获取好友shout

	public static final String API_VILLAGE_REPORT = HOST
			+ "townfile/report.xml";
	public static final String API_SEARCH_USERS = HOST
			+ "friends/search_users.json";// 搜索查找好友
	public static final String API_SEARCH_USERS2 = HOST
			+ "friends/search_users.xml";// 搜索查找好友
	public static final String API_FRIENDS_REQUEST = HOST
			+ "friends/request_friends.json";
	public static final String API_FRIENDS_REQUEST2 = HOST
			+ "friends/request_friends.xml";
	public static final String API_FRIENDS_AGREE = HOST
			+ "friends/agree.json";
	public static final String API_FRIENDS_AGREE2 = HOST
			+ "friends/agree.xml";
	public static final String API_FRIENDS_IGNORE = HOST
			+ "friends/ignore.json";
	public static final String API_FRIENDS_IGNORE2 = HOST
			+ "friends/ignore.xml";
	public static final String API_FRIENDS_ALL = HOST
			+ "friends/townfile_friends.json";
	public static final String API_FRIENDS_ALL2 = HOST
			+ "friends/townfile_friends.xml";
	public static final String API_FRIENDS_NEARBY = HOST
			+ "friends/nearby_users.json";
	public static final String API_FRIENDS_NEARBY2 = HOST
			+ "friends/nearby_users.xml";
	public static final String API_TOP_USER = HOST
			+ "townfile/user_hot.json";// 致敬达人
	public static final String API_TOP_USER2 = HOST
			+ "townfile/user_hot.xml";// 致敬达人
	/**
	 * Holds the same address as API_NEW_MAYOR2; both end in townfile/user_boss.xml.
	 */
	public static final String API_TOP_BOSS = HOST
			+ "townfile/user_boss.xml";// 创建专家
	public static final String API_TOP_VILLAGE_HOT = HOST
			+ "townfile/village_hot.json";// 热点村落
	public static final String API_TOP_VILLAGE_HOT2 = HOST
			+ "townfile/village_hot.xml";// 热点村落
	public static final String API_TOP_VILLAGE_NEW = HOST
			+ "townfile/village_new.json";// 最新村落
	public static final String API_TOP_VILLAGE_NEW2 = HOST
			+ "townfile/village_new.xml";// 最新村落
	public static final String API_TOP_LATELY = HOST
			+ "townfile/village_newcheck.json";// 最新签到
	public static final String API_TOP_LATELY2 = HOST
			+ "townfile/village_newcheck.xml";// 最新签到
	public static final String API_NEW_MEDAL = HOST
			+ "townfile/new_unlock_medal.json";// 最新解锁徽章
	public static final String API_NEW_MEDAL2 = HOST
			+ "townfile/new_unlock_medal.xml";// 最新解锁徽章
	public static final String API_NEW_MAYOR = HOST
			+ "townfile/user_boss.json";// 最新村长
	public static final String API_NEW_MAYOR2 = HOST
			+ "townfile/user_boss.xml";// 最新村长
	public static final String API_NEW_BOSS = HOST
			+ "townfile/user_creator.json";// 最新专家
	public static final String API_NEW_BOSS2 = HOST
			+ "townfile/user_creator.xml";// 最新专家
	// user&&village
	public static final String API_SEARCH_NAME = HOST
			+ "friends/search_name.json";// 按姓名匹配手机联系人中在村落应用注册了的用户
	public static final String API_SEARCH_NAME2 = HOST
			+ "friends/search_name.xml";// 按姓名匹配手机联系人中在村落应用注册了的用户
	public static final String API_SEARCH_PHONE = HOST
			+ "friends/search_phone.json";// 搜索村落应用注册了的用户
	public static final String API_SEARCH_PHONE2 = HOST
			+ "friends/search_phone.xml";// 搜索村落应用注册了的用户
	public static final String API_ZONE_NEARBY = HOST
			+ "townfile/nearby_village.json";// 附近村落
	public static final String API_ZONE_NEARBY2 = HOST
			+ "townfile/nearby_village.xml";// 附近村落
	public static final String API_USER_INFO = HOST
			+ "townfile/user_info.json";// 用户信息
	public static final String API_USER_INFO2 = HOST
			+ "townfile/user_info.xml";// 用户信息
	public static final String API_LIKE = HOST
			+ "likes/like.json";// like
	public static final String API_LIKE2 = HOST
			+ "likes/like.xml";// like
	public static final String API_UNLIKE = HOST
			+ "likes/unlike.json";// unlike
	public static final String API_UNLIKE2 = HOST
			+ "likes/unlike.xml";// unlike
	public static final String API_MY_LIKE = HOST
			+ "likes/my_likes.json";// 用户的like
	public static final String API_MY_LIKE2 = HOST
			+ "likes/my_likes.xml";// 用户的like
	public static final String API_FRIENDS_LIKE = HOST
			+ "likes/friends_likes.json";// 好友的like
	public static final String API_FRIENDS_LIKE2 = HOST
			+ "likes/friends_likes.xml";// 好友的like
	public static final String API_ALL_LIKE = HOST
			+ "likes/public_likes.json";// 所有like
	public static final String API_USER_LIKE = HOST
			+ "likes/user_likes.json";// 指定用户的like
	public static final String API_PROFILE_CHECK_HISTORY = HOST
			+ "townfile/user_history.json";// 用户签到历史
	public static final String API_PROFILE_CHECK_HISTORY2 = HOST
			+ "townfile/user_history.xml";// 用户签到历史

	public static final String API_PROFILE_CREATOR_VILLAGE = HOST
			+ "townfile/user_create_village.json";// 用户创建的村落
	public static final String API_PROFILE_CREATOR_VILLAGE2 = HOST
			+ "townfile/user_create_village.xml";// 用户创建的村落

	public static final String API_PROFILE_MAYOR_VILLAGE = HOST
			+ "townfile/user_mayor_village.json";// 用户当村长的村落
	public static final String API_PROFILE_MAYOR_VILLAGE2 = HOST
			+ "townfile/user_mayor_village.xml";// 用户当村长的村落
	public static final String API_BADGE_USER = HOST
			+ "townfile/user_medal.json";// 徽章
	public static final String API_BADGE_USER2 = HOST
			+ "townfile/user_medal.xml";// 徽章
	public static final String API_BADGE_INFO = HOST
			+ "townfile/medal_info.json";// 徽章说明
	public static final String API_BADGE_INFO2 = HOST
			+ "townfile/medal_info.xml";// 徽章说明
	public static final String API_UPLOAD_AVATAR = HOST
			+ "statuses/update_profile_image.json";// 上传头像
	public static final String API_UPLOAD_AVATAR2 = HOST
			+ "statuses/update_profile_image.xml";// 上传头像

	public static final String API_PROFILE_USER_TODO = HOST
			+ "townfile/todo_list.xml";// 待办列表
	public static final String API_USER_COLLECTION = HOST
			+ "townfile/user_collections.xml";// 我的收藏
	public static final String API_NEARBY_SHOUT = HOST
			+ "townfile/nearby_shouts.xml";// 查附近Shout
	public static final String API_VILLAGE_FEATURED_SHOUTS = HOST
			+ "townfile/village_featured_shouts.xml";// 村落精选shout
	public static final String API_ZONE_FAVORITE = HOST
			+ "townfile/favor_village.xml";// 我的收藏村落
	public static final String API_KING_ALBUMS = HOST
			+ "townfile/village_sponsor_photos.xml";// 村落赞助商相册
	// 村对象
	public static final String API_VILLAGE_INFO = HOST
			+ "townfile/village_info.json";// 具体村落的信息(头像、元祖、纬度、经度、名称、地址、标签等信息)
	public static final String API_VILLAGE_INFO2 = HOST
			+ "townfile/village_info.xml";// 具体村落的信息(头像、元祖、纬度、经度、名称、地址、标签等信息)
	public static final String API_VILLAGE_PEOPLE = HOST
			+ "townfile/village_checkin_history.json";// 具体村落的历史签到
	public static final String API_VILLAGE_PEOPLE2 = HOST
			+ "townfile/village_checkin_history.xml";// 具体村落的历史签到
	public static final String API_VILLAGE_SHOUT = HOST
			+ "townfile/village_shouts.json";// 具体村落的shout
	public static final String API_VILLAGE_SHOUT2 = HOST
			+ "townfile/village_shouts.xml";// 具体村落的shout
	public static final String API_VILLAGE_PHOTOS = HOST
			+ "townfile/village_photos.json";// 具体村落的相册
	public static final String API_VILLAGE_PHOTOS2 = HOST
			+ "townfile/village_photos.xml";// 具体村落的相册
	public static final String API_VILLAGE_CHECK = HOST
			+ "townfile/check_village.json";// 签到
	public static final String API_VILLAGE_CHECK2 = HOST
			+ "townfile/check_village.xml";// 签到
	public static final String API_VILLAGE_CATEGORIES = HOST
			+ "townfile/village_categories.json";
	public static final String API_VILLAGE_CATEGORIES2 = HOST
			+ "townfile/village_categories.xml";
	public static final String API_EDIT_VILLAGE_CATEGORY = HOST
			+ "townfile/edit_village_category.json";
	public static final String API_EDIT_VILLAGE_CATEGORY2 = HOST
			+ "townfile/edit_village_category.xml";
	public static final String API_VILLAGE_CORRECT = HOST
			+ "townfile/correct_address.json";
	public static final String API_VILLAGE_CORRECT2 = HOST
			+ "townfile/correct_address.xml";
	public static final String API_VILLAGE_CORRECT_CLOSE = HOST
			+ "townfile/correct_close.json";
	public static final String API_VILLAGE_CORRECT_CLOSE2 = HOST
			+ "townfile/correct_close.xml";
	public static final String API_VILLAGE_CORRECT_CATEGORY = HOST
			+ "townfile/correct_category.json";
	public static final String API_VILLAGE_CORRECT_CATEGORY2 = HOST
			+ "townfile/correct_category.xml";
	public static final String API_VILLAGE_CORRECT_REPEAT = HOST
			+ "townfile/correct_repeat.json";
	public static final String API_VILLAGE_CORRECT_REPEAT2 = HOST
			+ "townfile/correct_repeat.xml";
	public static final String API_VILLAGE_CORRECT_COORDINATE = HOST
			+ "townfile/correct_coordinate.json";
	public static final String API_VILLAGE_CORRECT_COORDINATE2 = HOST
			+ "townfile/correct_coordinate.xml";
	public static final String API_VILLAGE_CORRECT_REPORT = HOST
			+ "townfile/correct_report.json";
	public static final String API_VILLAGE_CORRECT_REPORT2 = HOST
			+ "townfile/correct_report.xml";

	public static final String API_VILLAGE_SREACH = HOST
			+ "townfile/search_village.json";// 村落查询匹配
	public static final String API_VILLAGE_SREACH2 = HOST
			+ "townfile/search_village.xml";// 村落查询匹配
	public static final String API_CHECK_ADD_SHOUT = HOST
			+ "townfile/add_shout.json";// 添加shout
	public static final String API_CHECK_ADD_SHOUT2 = HOST
			+ "townfile/add_shout.xml";// 添加shout
	public static final String API_DELETE_SHOUT = HOST
			+ "townfile/del_shout.json";// 删除shout
	public static final String API_DELETE_SHOUT2 = HOST
			+ "townfile/del_shout.xml";// 删除shout
	public static final String API_REPLY_CHECK = HOST
			+ "townfile/reply_check.json";// 回复签到
	public static final String API_REPLY_CHECK2 = HOST
			+ "townfile/reply_check.xml";// 回复签到
	public static final String API_SHOUT_DIALOG = HOST
			+ "townfile/village_dialog.json";// shout对话
	public static final String API_SHOUT_DIALOG2 = HOST
			+ "townfile/village_dialog.xml";// shout对话
	public static final String API_ADD_CHECK_SHOUT = HOST
			+ "townfile/add_check_shout.json";// 签到+shout
	public static final String API_ADD_CHECK_SHOUT2 = HOST
			+ "townfile/add_check_shout.xml";// 签到+shout
	public static final String API_REPLY_SHOUT = HOST
			+ "townfile/shout.json";// 回复 、赞
	public static final String API_REPLY_SHOUT2 = HOST
			+ "townfile/shout.xml";// 回复 、赞
	public static final String API_REBLOG_URL = HOST
			+ "townfile/reblog.json";// 转播Shout
	public static final String API_REBLOG_URL2 = HOST
			+ "townfile/reblog.xml";// 转播Shout
	public static final String API_REPLYS_SHOUT = HOST
			+ "townfile/reply_shouts.json";// 某个说说的所有回复
	public static final String API_REPLYS_SHOUT2 = HOST
			+ "townfile/reply_shouts.xml";// 某个说说的所有回复
	public static final String API_VILLAGE_CREATE = HOST
			+ "townfile/add_village.json";// 新建村
	public static final String API_VILLAGE_CREATE2 = HOST
			+ "townfile/add_village.xml";// 新建村
	public static final String API_UPLOAD_URL = HOST
			+ "statuses/upload_img.xml";// 上传图片
	public static final String API_BINDMOBILE_URL = HOST
			+ "setting/bind_mobile.json";// 绑定手机
	public static final String API_BINDMOBILE_URL2 = HOST
			+ "setting/bind_mobile.xml";// 绑定手机
	public static final String API_RESETNAME_URL = HOST
			+ "setting/username_change.json";// 修改用户名
	public static final String API_RESETNAME_URL2 = HOST
			+ "setting/username_change.xml";// 修改用户名
	public static final String API_CHANGEPASSWORD_URL = HOST
			+ "setting/password_change.json";// 修改密码
	public static final String API_CHANGEPASSWORD_URL2 = HOST
			+ "setting/password_change.xml";// 修改密码
	public static final String API_RESETPASSWORD_URL = HOST
			+ "setting/password_reset.json";// 重置密码
	public static final String API_RESETPASSWORD_URL2 = HOST
			+ "setting/password_reset.xml";// 重置密码
	public static final String API_CHECKMOBILE_URL = HOST
			+ "setting/check_mobile.json";// 判断手机是否被注册
	public static final String API_CHECKMOBILE_URL2 = HOST
			+ "setting/check_mobile.xml";// 判断手机是否被注册
	public static final String API_FRIENDS_CHECK = HOST
			+ "townfile/friend_check.json";// 好友签到列表
	public static final String API_FRIENDS_CHECK2 = HOST
			+ "townfile/friend_check.xml";// 好友签到列表

	/**
	 * 请求使用的User-Agent
	 */
	private static final String USER_AGENT = "TownFile/2.0";
	/**
	 * Both timeouts are in milliseconds and are unboxed into the client's int parameters. 15 *
	 * 1000 = 15000 ms serves as both the connection timeout and the socket read timeout, so a slow
	 * server gets up to 15 s to accept and then up to 15 s of silence between reads.
	 */
	private static final Integer DEFAULT_GET_REQUEST_TIMEOUT = 15 * 1000;
	private static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 15 * 1000;

	/**
	 * Sends a GET to apiURL with the Bundle as query parameters and returns the response body
	 * stream on 200. The caller owns that stream and must read and close it. Example: a bundle of
	 * uid=5 and name="a b" turns the address into ...?uid=5&name=a+b, with parameters in the order
	 * keySet() yields them and the space encoded as '+'.
	 */
	public static InputStream httpGetRequest(String apiURL, Bundle bundle,
			boolean isBasic, String userId, String password)
			throws TownfilePurviewException, TownfileUnknownException,
			IllegalStateException, IOException {
		StringBuffer urlFrom = new StringBuffer();
		urlFrom.append(apiURL);
		// A null bundle sends apiURL unchanged.
		if (bundle != null) {
			try {
				//构造请求参数
				int index = 0;
				// Only values stored as Strings are sent. getString returns null both for absent
				// keys and for values of another type, and those keys are skipped without
				// advancing index.
				for (String key : bundle.keySet()) {
					String value = bundle.getString(key);
					if (value != null) {
						// index counts only parameters actually appended, so the first gets '?'
						// and every later one '&'. apiURL is expected to carry no query of its
						// own, since another '?' would be added after it.
						if (index == 0) {
							urlFrom.append("?").append(key).append("=")
									.append(URLEncoder.encode(value, "UTF-8"));
						} else {
							urlFrom.append("&").append(key).append("=")
									.append(URLEncoder.encode(value, "UTF-8"));
						}
						++index;
					}
				}
			} catch (Exception e) {
				// An encoding failure is only printed. The request then goes out with whatever
				// parameters were appended before it.
				e.printStackTrace();
			}
		}
		// 参数可能含密码，只记录接口地址
		Log.d("HttpGetRequest", apiURL);
		HttpGet httpGet = new HttpGet(urlFrom.toString());
		httpGet.setHeader("User-Agent", USER_AGENT);
		// A fresh client per call means no cookies, pooled connections or credentials carry over
		// between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// With isBasic false, userId and password are ignored and the request carries no
		// credentials.
		if (isBasic) {
			Credentials credentials = new UsernamePasswordCredentials(userId,
					password);
			// Credentials are registered rather than sent up front. The client supplies them only
			// after the server answers with a Basic challenge for that host and port, so a
			// protected call costs two round trips.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(API_HOST, API_PORT), credentials);
		}
		// These are the string keys of the Apache client's connection timeout and socket timeout
		// parameters; both take milliseconds.
		httpClient.getParams().setIntParameter("http.connection.timeout",
				DEFAULT_GET_REQUEST_TIMEOUT);
		httpClient.getParams().setIntParameter("http.socket.timeout",
				DEFAULT_GET_REQUEST_TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			//发送请求
			httpResponse = httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown as its own type, so callers still see
			// IOException or ClientProtocolException as declared.
			throw e;
		}
		// httpResponse is never null here, because a failed execute has already thrown.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Only 200 counts as success. Other 2xx codes such as 201 or 204 fall through to the
		// default branch and become TownfileUnknownException.
		switch (statusCode) {
		case HttpStatus.SC_OK:
			// The entity's stream is returned unread, and the connection stays in use until the
			// caller consumes or closes it.
			return httpResponse.getEntity().getContent();
		// 401 means the credentials were missing or rejected, which includes every protected call
		// made with isBasic false.
		case HttpStatus.SC_UNAUTHORIZED:
			throw new TownfilePurviewException();
		default:
			// The message is the status line, such as "HTTP/1.1 500 Internal Server Error", so the
			// protocol, code and reason all stay available to the handler.
			throw new TownfileUnknownException(httpResponse.getStatusLine()
					.toString());
		}
	}

	/**
	 * The POST counterpart of httpGetRequest with the same status mapping. It always sends Basic
	 * credentials, because it goes through the four-argument httpPostRequestGetResponse, which
	 * passes isBasic as true.
	 */
	public static InputStream httpPostRequest(String apiURL, Bundle bundle,
			String userId, String password) throws ClientProtocolException,
			IOException, TownfilePurviewException, TownfileUnknownException {
		//发送请求，获取响应
		HttpResponse httpResponse = httpPostRequestGetResponse(apiURL, bundle,
				userId, password);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		switch (statusCode) {
		case HttpStatus.SC_OK:
			//请求成功，返回响应内容
			return httpResponse.getEntity().getContent();
		case HttpStatus.SC_UNAUTHORIZED:
			throw new TownfilePurviewException();
		default:
			throw new TownfileUnknownException(httpResponse.getStatusLine()
					.toString());
		}
	}

	/**
	 * Returns the raw status code without turning 401 or other failures into exceptions, so
	 * callers compare it against HttpStatus constants themselves. The response body is never read,
	 * and credentials are always attached.
	 */
	public static int httpPostCode(String apiURL, Bundle bundle, String userId,
			String password) throws ClientProtocolException, IOException,
			TownfilePurviewException, TownfileUnknownException {
		//发送请求，获取响应
		HttpResponse httpResponse = httpPostRequestGetResponse(apiURL, bundle,
				userId, password);
		return httpResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Same as the four-argument form, but passing isBasic false sends the request without
	 * credentials.
	 */
	public static int httpPostCode(String apiURL, Bundle bundle,
			boolean isBasic, String userId, String password)
			throws ClientProtocolException, IOException,
			TownfilePurviewException, TownfileUnknownException {
		//发送请求，获取响应
		HttpResponse httpResponse = httpPostRequestGetResponse(apiURL, bundle,
				isBasic, userId, password);
		//返回状态码
		return httpResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Shorthand that always enables Basic authentication; the other POST helpers without an
	 * isBasic argument rely on it.
	 */
	public static HttpResponse httpPostRequestGetResponse(String apiURL,
			Bundle bundle, String userId, String password)
			throws ClientProtocolException, IOException,
			TownfilePurviewException, TownfileUnknownException {
		return httpPostRequestGetResponse(apiURL, bundle, true, userId,
				password);
	}

	/**
	 * Builds and runs the POST. Parameters travel in the query string by the same rules as in
	 * httpGetRequest, and the request has no entity body. Unlike the GET path, a failure in
	 * URLEncoder.encode propagates to the caller instead of being printed and skipped, and nothing
	 * here inspects the status.
	 */
	public static HttpResponse httpPostRequestGetResponse(String apiURL,
			Bundle bundle, boolean isBasic, String userId, String password)
			throws ClientProtocolException, IOException,
			TownfilePurviewException, TownfileUnknownException {
		StringBuffer urlFrom = new StringBuffer();
		urlFrom.append(apiURL);
		if (bundle != null) {
			int index = 0;
			for (String key : bundle.keySet()) {
				String value = bundle.getString(key);
				if (value != null) {
					if (index == 0) {
						// Same rule as the GET builder: '?' before the first non-null value and
						// '&' before each later one, with index growing only when a value is
						// appended.
						urlFrom.append("?"+key+"="+ URLEncoder.encode(value, "UTF-8"));
					} else {
						urlFrom.append("&"+key+"="+ URLEncoder.encode(value, "UTF-8"));
					}
					++index;
				}
			}
		}
		// 参数可能含密码，只记录接口地址
		Log.d("HttpPostRequest", apiURL);
		HttpPost httpPost = new HttpPost(urlFrom.toString());
		httpPost.setHeader("User-Agent", USER_AGENT);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (isBasic) {
			Credentials credentials = new UsernamePasswordCredentials(userId,
					password);
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(API_HOST, API_PORT), credentials);
		}
		httpClient.getParams().setIntParameter("http.connection.timeout",
				DEFAULT_POST_REQUEST_TIMEOUT);
		httpClient.getParams().setIntParameter("http.socket.timeout",
				DEFAULT_POST_REQUEST_TIMEOUT);
		// The response is returned as is. The caller decides what each status means and owns the
		// entity's content stream.
		return httpClient.execute(httpPost);
	}

	/**
	 * Sends one file as a multipart/form-data POST over HttpURLConnection, with the Bundle again
	 * as query parameters, and returns the response body stream. The Authorization header is
	 * always built from userId and password and sent with the first request instead of after a
	 * challenge. The status is not checked here; HttpURLConnection's getInputStream throws
	 * IOException for error responses such as 401 or 500.
	 */
	public static InputStream uploadRequest(String apiURL, Bundle bundle,
			String fileName, String userId, String password)
			throws ClientProtocolException, IOException,
			TownfilePurviewException, TownfileUnknownException {
		// Multipart headers and delimiters must end in CRLF, not a bare newline.
		final String end = "\r\n";
		final String twoHyphens = "--";
		// The boundary must not appear in the file's bytes, since the receiver treats any match as
		// the end of the part.
		final String boundary = "*****";
		// The part always names its file image.jpg; fileName only chooses which local file is
		// read.
		final String newName = "image.jpg";
		StringBuffer urlFrom = new StringBuffer();
		urlFrom.append(apiURL);
		if (bundle != null) {
			int index = 0;
			for (String key : bundle.keySet()) {
				String value = bundle.getString(key);
				if (value != null) {
					if (index == 0) {
						urlFrom.append("?").append(key).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
					} else {
						urlFrom.append("&").append(key).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
					}
					++index;
				}
			}
		}
		// The connection is opened here, but the request goes out only when the body is written
		// and the response is asked for.
		URL url = new URL(urlFrom.toString());
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		/* 允许Input、Output，不使用Cache */
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		/* 设置传送的method=POST */
		con.setRequestMethod("POST");
		/* setRequestProperty */
		String encodedPasswordAfterBase64 = Base64.encodeBytes((userId + ":" + password).getBytes());
		con.setRequestProperty("Authorization", "Basic " + encodedPasswordAfterBase64);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		// The header carries the bare boundary. In the body each delimiter is '--' plus the
		// boundary, and the closing one adds a trailing '--' as well.
		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ boundary);
		/* 设置DataOutputStream */
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		// Opening delimiter, then the part's Content-Disposition header, then a blank line that
		// separates the headers from the file bytes. The part has no Content-Type of its own.
		ds.writeBytes(twoHyphens + boundary + end);
		ds.writeBytes("Content-Disposition: form-data; name=\"file1\";"
				+ "filename=\"" + newName + "\"" + end);
		ds.writeBytes(end);
		/* 取得文件的FileInputStream */
		if (fileName != null) {
			FileInputStream fStream = new FileInputStream(fileName);
			/* 设置每次写入1024bytes */
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int length = -1;
			/* 从文件读取数据至缓冲区 */
			while ((length = fStream.read(buffer)) != -1) {
				/* 将资料写入DataOutputStream中 */
				ds.write(buffer, 0, length);
			}
			// CRLF ends the file data, and the closing delimiter '--*****--' marks the end of the
			// multipart body.
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			/* close streams */
			fStream.close();
			// Pushes any buffered bytes to the connection before the response is read.
			ds.flush();
		}

		// Reading the response completes the exchange, and the caller owns the returned stream.
		return con.getInputStream();
	}

	/**
	 * Downloads imageUrl and decodes it into a Bitmap. It returns null if the URL is malformed,
	 * the connection or read fails, or the bytes are not an image BitmapFactory can decode. None
	 * of this class's credentials, User-Agent or timeouts are applied, and every failure is
	 * printed and swallowed, so callers only ever see null.
	 */
	public static Bitmap getUrlImage(String imageUrl) {
		URL aURL = null;
		Bitmap bmImg = null;
		try {
			aURL = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmImg;
	}
}
