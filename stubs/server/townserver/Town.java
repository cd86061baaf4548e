/*
 * Stands in for the app's server (api.service.example), which can't be had here: the state and the
 * rules behind townserver.TownServer. Accounts and numbers, passwords, mobile binding, villages,
 * check-ins (mayor, medals, points), shouts and replies, likes, friends. Everything lives in memory;
 * the reference data the app lists but never creates (categories, medals, points, events) is read
 * from data.json beside this file.
 */
package townserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Town {
	/** Metres within which villages and users count as "nearby". */
	static final double NEAR = 50000;
	static final long WEEK = 7L * 24 * 3600 * 1000;
	static final int TYPE_VILLAGE = 140, TYPE_MEDAL = 141;

	/** An answer other than 200: the status and the error message sent in {"error":{...}}. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One API request: its query parameters, the caller (null on open paths) and the uploaded file. */
	static class Req {
		Map<String, String> q = new HashMap<String, String>();
		User me;
		byte[] upload;
		String basicUser;
		String lang = "en_US";
		double lat = Double.NaN, lng = Double.NaN;

		String p(String key) {
			return q.get(key);
		}

		boolean has(String key) {
			String v = q.get(key);
			return v != null && v.trim().length() > 0;
		}

		boolean located() {
			return !Double.isNaN(lat);
		}
	}

	interface Handler {
		JSONObject run(Req r) throws JSONException;
	}

	static class Endpoint {
		final boolean post, open;
		final Handler handler;

		Endpoint(boolean post, boolean open, Handler handler) {
			this.post = post;
			this.open = open;
			this.handler = handler;
		}
	}

	static class User {
		long id, longNO, created;
		String name, email = "", phone = "", password, avatar = "";
		int gender, mobileAuth;
		String pendingPhone, pendingCode;
		double lat = Double.NaN, lng = Double.NaN;
		final List<long[]> awards = new ArrayList<long[]>(); // {time, points}
	}

	static class Village {
		int id, catId, reblogs;
		String name, street = "", address = "", province = "", country = "", city = "", postcode = "", phone = "";
		double lat, lng;
		User creator, mayor;
		long created, mayorTime;
		final List<String> reports = new ArrayList<String>();
	}

	static class Check {
		long id, time, shoutId;
		User user;
		Village village;
		String content = "", media = "", source = "";
	}

	static class Shout {
		long id, time, replyId;
		User user, replyUser;
		Village village;
		String text = "", media = "", source = "", replyContent = "", replyImage = "";
	}

	static class Like {
		long id, time;
		int type;
		User user;
		Village village;
		MedalRecord medal;
	}

	static class MedalRecord {
		long id, time;
		User user;
		JSONObject def;
		Village village;
	}

	static class Friendship {
		long id, time;
		User from, to;
		boolean accepted;
	}

	final JSONObject data;
	final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<Integer, Village> villages = new LinkedHashMap<Integer, Village>();
	final List<Check> checks = new ArrayList<Check>();
	final List<Shout> shouts = new ArrayList<Shout>();
	final List<Like> likes = new ArrayList<Like>();
	final List<MedalRecord> medals = new ArrayList<MedalRecord>();
	final List<Friendship> friendships = new ArrayList<Friendship>();
	/** Uploaded photos and avatars by the file name the app is given. */
	final Map<String, byte[]> photos = new HashMap<String, byte[]>(), avatars = new HashMap<String, byte[]>();
	private long nextUser = 1, nextLongNO = 10000001, nextPost = 1, nextLike = 1, nextMedal = 1, nextFriend = 1, nextFile = 1;
	private int nextVillage = 1;
	private final Random random = new SecureRandom();
	final TownJson json = new TownJson(this);

	Town(JSONObject data) {
		this.data = data;
		// GET lists (ObjectListTask and the screens' own tasks)
		get("townfile/nearby_village.json", r -> list("villages", nearbyVillages(r), r));
		get("townfile/village_newcheck.json", r -> list("checks", newest(checks), r));
		get("likes/public_likes.json", r -> list("likes", newest(likes), r));
		get("townfile/user_boss.json", r -> list("users", newMayors(), r));
		get("townfile/user_creator.json", r -> list("users", newCreators(), r));
		get("townfile/new_unlock_medal.json", r -> list("medals", newest(medals), r));
		get("townfile/village_hot.json", r -> list("villages", hotVillages(), r));
		get("townfile/village_new.json", r -> list("villages", newest(villages.values()), r));
		get("townfile/user_hot.json", r -> list("users", topUsers(), r));
		get("townfile/friend_check.json", r -> list("checks", byFriends(checks, r.me), r));
		get("likes/friends_likes.json", r -> list("likes", byFriends(likes, r.me), r));
		get("friends/townfile_friends.json", r -> list("friends", friendsOf(userParam(r)), r));
		get("friends/request_friends.json", r -> list("friends", requestsTo(r.me), r));
		get("friends/search_name.json", r -> list("users", searchName(r), r));
		get("friends/search_phone.json", r -> list("users", searchPhone(r), r));
		get("friends/search_users.json", r -> list("users", searchNumber(r), r));
		get("townfile/reply_shouts.json", r -> list("shouts", repliesTo(r.me), r));
		get("townfile/user_history.json", r -> list("checks", newest(checksOf(userParam(r))), r));
		get("townfile/user_medal.json", r -> list("medals", medalsOf(userParam(r)), r));
		get("townfile/user_mayor_village.json", r -> list("villages", mayorVillages(userParam(r)), r));
		get("townfile/user_create_village.json", r -> list("villages", createdVillages(userParam(r)), r));
		get("likes/my_likes.json", r -> list("likes", likesOf(r.me), r));
		get("likes/user_likes.json", r -> list("likes", likesOf(userParam(r)), r));
		get("townfile/village_shouts.json", r -> list("shouts", newest(shoutsAt(village(r.p("local_id")))), r));
		get("townfile/village_photos.json", r -> list("shouts", photosAt(village(r.p("local_id"))), r));
		get("townfile/village_checkin_history.json", r -> list("checks", visitors(village(r.p("local_id"))), r));
		get("townfile/village_dialog.json", r -> list("shouts", dialog(r), r));
		get("townfile/village_categories.json", r -> list("cats", categories(r.has("parent_id") ? num(r.p("parent_id")) : 0), r));
		get("townfile/search_village.json", r -> list("villages", searchVillages(r), r));
		get("friends/nearby_users.json", r -> list("users", nearbyUsers(r), r));
		get("townfile/verify_bigboss.json", r -> one("user", json.user(r.me, r)));
		get("townfile/user_info.json", r -> one("user", json.user(userParam(r), r)));
		get("townfile/village_info.json", r -> one("village", json.village(village(r.p("local_id")), r)));
		// POST: accounts
		open("townfile/register.json", this::register);
		open("setting/password_reset.json", this::resetPassword);
		post("setting/password_change.json", this::changePassword);
		post("setting/bind_mobile.json", this::bindMobile);
		post("setting/check_mobile.json", this::checkMobile);
		post("statuses/update_profile_image.json", this::uploadAvatar);
		// POST: villages
		post("townfile/add_village.json", this::addVillage);
		post("townfile/correct_address.json", this::correctAddress);
		post("townfile/edit_village_category.json", this::editCategory);
		for (String kind : new String[] { "report", "close", "repeat", "coordinate", "category" }) {
			post("townfile/correct_" + kind + ".json", r -> report(r, kind));
		}
		post("likes/like.json", r -> like(r, true));
		post("likes/unlike.json", r -> like(r, false));
		// POST: check-ins and shouts
		post("townfile/check_village.json", this::checkIn);
		post("townfile/add_shout.json", this::addShout);
		post("townfile/shout.json", this::replyShout);
		post("townfile/reply_check.json", this::replyCheck);
		post("townfile/add_check_shout.json", this::addCheckShout);
		post("townfile/del_shout.json", this::deleteShout);
		post("townfile/reblog.json", this::reblog);
		// POST: friends
		post("friends/add.json", this::addFriend);
		post("friends/delete.xml", this::deleteFriend);
		post("friends/agree.json", r -> answerRequest(r, true));
		post("friends/ignore.json", r -> answerRequest(r, false));
	}

	private void get(String path, Handler h) {
		endpoints.put(path, new Endpoint(false, false, h));
	}

	private void post(String path, Handler h) {
		endpoints.put(path, new Endpoint(true, false, h));
	}

	private void open(String path, Handler h) {
		endpoints.put(path, new Endpoint(true, true, h));
	}

	// ---------------------------------------------------------------- accounts

	/** The account a Basic user name names: an e-mail, a verified mobile number or a number (longNO). */
	User byLogin(String login) {
		if (login == null || login.length() == 0) {
			return null;
		}
		for (User u : users.values()) {
			if (login.indexOf('@') >= 0 ? login.equalsIgnoreCase(u.email) : login.equals(u.phone)) {
				return u;
			}
		}
		for (User u : users.values()) {
			if (login.equals(String.valueOf(u.longNO))) {
				return u;
			}
		}
		return null;
	}

	User authenticate(String login, String password) {
		User u = byLogin(login);
		return u != null && u.password.equals(password) ? u : null;
	}

	private JSONObject register(Req r) throws JSONException {
		String name = r.p("name"), email = r.p("email"), phone = r.p("phone_number"), password = r.p("password");
		if (name == null || name.trim().length() < 2 || name.length() > 24 || name.matches(".*\\s.*")) {
			throw new Fail(400, "nameError");
		}
		boolean byMail = r.has("email"), byPhone = r.has("phone_number");
		if (byMail == byPhone || !("0".equals(r.p("gender")) || "1".equals(r.p("gender")))) {
			throw new Fail(400, "dataError");
		}
		String account = byMail ? email.trim() : phone.trim();
		if (r.basicUser != null && !r.basicUser.equals(account)) {
			throw new Fail(400, "accountError");
		}
		if (byMail && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(400, "emailError");
		}
		if (byMail && byLogin(account) != null) {
			throw new Fail(400, "emailExist");
		}
		if (byPhone && !account.matches("\\d{11}")) {
			throw new Fail(400, "phoneError");
		}
		if (byPhone && phoneTaken(account, null)) {
			throw new Fail(400, "phoneExist");
		}
		boolean madePassword = byPhone && password == null;
		if (madePassword) {
			password = newPassword(6);
		} else if (password == null || password.length() < 6 || password.length() > 32) {
			throw new Fail(400, "passwordError");
		}
		User u = new User();
		u.id = nextUser++;
		u.longNO = nextLongNO++;
		u.created = System.currentTimeMillis();
		u.name = name.trim();
		u.password = password;
		u.gender = Integer.parseInt(r.p("gender"));
		if (byMail) {
			u.email = account;
		} else {
			u.phone = account;
			u.mobileAuth = 2;
		}
		u.lat = r.lat;
		u.lng = r.lng;
		users.put(u.id, u);
		if (madePassword) {
			TownServer.send("SMS", account, "Welcome, " + u.name + ". Your number is " + u.longNO
					+ " and your password is " + password + ". Log in with this phone number or your number.");
		}
		r.me = u;
		return one("user", json.user(u, r));
	}

	private boolean phoneTaken(String phone, User except) {
		for (User u : users.values()) {
			if (u != except && phone.equals(u.phone)) {
				return true;
			}
		}
		return false;
	}

	private String newPassword(int length) {
		String chars = length == 6 ? "0123456789" : "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private JSONObject resetPassword(Req r) throws JSONException {
		String login = r.p("user_name") == null ? null : r.p("user_name").trim();
		User u = byLogin(login);
		if (u == null) {
			throw new Fail(400, "noUser");
		}
		u.password = newPassword(8);
		String text = "Your password was reset. Your new password is " + u.password + ".";
		if (login.indexOf('@') >= 0 || u.phone.length() == 0) {
			TownServer.send("E-mail", u.email, text);
		} else {
			TownServer.send("SMS", u.phone, text);
		}
		return new JSONObject();
	}

	private JSONObject changePassword(Req r) throws JSONException {
		String old = r.p("old_pwd"), fresh = r.p("new_pwd");
		if (old == null || !old.equals(r.me.password)) {
			throw new Fail(400, "passwordError");
		}
		if (fresh == null || fresh.length() < 6 || fresh.length() > 32) {
			throw new Fail(400, "dataError");
		}
		r.me.password = fresh;
		return one("user", json.user(r.me, r));
	}

	private JSONObject bindMobile(Req r) throws JSONException {
		String phone = r.has("phone_number") ? r.p("phone_number").trim() : "";
		if (!phone.matches("\\d{11}")) {
			throw new Fail(400, "phoneError");
		}
		if (phoneTaken(phone, r.me)) {
			throw new Fail(400, "phoneExist");
		}
		r.me.pendingPhone = phone;
		r.me.pendingCode = newPassword(6);
		r.me.mobileAuth = 1;
		TownServer.send("SMS", phone, "Your verification code is " + r.me.pendingCode + ".");
		return one("user", json.user(r.me, r));
	}

	private JSONObject checkMobile(Req r) throws JSONException {
		User me = r.me;
		String phone = r.has("phone_number") ? r.p("phone_number").trim() : "";
		String code = r.has("code") ? r.p("code").trim() : "";
		if (me.pendingCode == null || !phone.equals(me.pendingPhone) || !code.equals(me.pendingCode)) {
			throw new Fail(400, "codeError");
		}
		if (phoneTaken(phone, me)) {
			throw new Fail(400, "phoneExist");
		}
		me.phone = phone;
		me.mobileAuth = 2;
		me.pendingPhone = null;
		me.pendingCode = null;
		return one("user", json.user(me, r));
	}

	private JSONObject uploadAvatar(Req r) throws JSONException {
		if (r.upload == null) {
			throw new Fail(400, "dataError");
		}
		String file = "a" + r.me.id + "_" + (nextFile++) + ".jpg";
		avatars.put(file, r.upload);
		r.me.avatar = file;
		return one("user", json.user(r.me, r));
	}

	// ---------------------------------------------------------------- villages

	private JSONObject addVillage(Req r) throws JSONException {
		if (!r.has("local_name")) {
			throw new Fail(400, "nameError");
		}
		if (!r.located()) {
			throw new Fail(400, "dataError");
		}
		Village v = new Village();
		v.id = nextVillage++;
		v.created = System.currentTimeMillis();
		v.creator = r.me;
		v.lat = r.lat;
		v.lng = r.lng;
		setAddress(v, r);
		villages.put(v.id, v);
		return one("village", json.village(v, r));
	}

	private void setAddress(Village v, Req r) {
		if (r.has("local_name")) v.name = r.p("local_name").trim();
		if (r.p("full_address") != null) v.address = r.p("full_address").trim();
		if (r.p("cross_street") != null) v.street = r.p("cross_street").trim();
		if (r.p("city") != null) v.city = r.p("city").trim();
		if (r.p("province") != null) v.province = r.p("province").trim();
		if (r.p("country") != null) v.country = r.p("country").trim();
		if (r.p("postcode") != null) v.postcode = r.p("postcode").trim();
		if (r.p("phone_number") != null) v.phone = r.p("phone_number").trim();
		if (r.has("cat_id")) {
			int cat = num(r.p("cat_id"));
			if (cat != 0 && category(cat) == null) {
				throw new Fail(400, "dataError");
			}
			v.catId = cat;
		}
	}

	private JSONObject correctAddress(Req r) throws JSONException {
		Village v = village(r.p("local_id"));
		setAddress(v, r);
		return one("village", json.village(v, r));
	}

	/** Whether the caller may change the village's category: its creator, its mayor, or anyone while it has none. */
	boolean mayEditCategory(Village v, User me) {
		return me != null && (v.catId == 0 || v.creator == me || v.mayor == me);
	}

	private JSONObject editCategory(Req r) throws JSONException {
		Village v = village(r.p("local_id"));
		int cat = num(r.p("cat_id"));
		if (category(cat) == null) {
			throw new Fail(400, "dataError");
		}
		if (!mayEditCategory(v, r.me)) {
			throw new Fail(403, "forbidden");
		}
		v.catId = cat;
		return one("village", json.village(v, r));
	}

	private JSONObject report(Req r, String kind) throws JSONException {
		Village v = village(r.p("target_id"));
		v.reports.add(kind + " by " + r.me.longNO + " at " + TownJson.date(System.currentTimeMillis()));
		return one("village", json.village(v, r));
	}

	private JSONObject like(Req r, boolean on) throws JSONException {
		int type = num(r.p("target_type"));
		long target = lnum(r.p("target_id"));
		Village v = null;
		MedalRecord m = null;
		if (type == TYPE_VILLAGE) {
			v = village(r.p("target_id"));
		} else if (type == TYPE_MEDAL) {
			for (MedalRecord rec : medals) {
				if (rec.id == target) m = rec;
			}
			if (m == null) throw new Fail(404, "notFound");
		} else {
			throw new Fail(400, "dataError");
		}
		Like existing = likeOf(r.me, v, m);
		if (on == (existing != null)) {
			throw new Fail(400, on ? "liked" : "notLiked");
		}
		if (!on) {
			likes.remove(existing);
			return new JSONObject();
		}
		Like l = new Like();
		l.id = nextLike++;
		l.time = System.currentTimeMillis();
		l.type = type;
		l.user = r.me;
		l.village = v;
		l.medal = m;
		likes.add(l);
		return one("like", json.like(l, r));
	}

	Like likeOf(User u, Village v, MedalRecord m) {
		for (Like l : likes) {
			if (l.user == u && (v != null ? l.village == v : l.medal == m)) {
				return l;
			}
		}
		return null;
	}

	int likeCount(Village v, MedalRecord m) {
		int n = 0;
		for (Like l : likes) {
			if (v != null ? l.village == v : l.medal == m) n++;
		}
		return n;
	}

	// ---------------------------------------------------------------- check-ins and shouts

	private JSONObject checkIn(Req r) throws JSONException {
		Village v = village(r.p("local_id"));
		User me = r.me;
		long now = System.currentTimeMillis();
		boolean firstVisit = checksAt(v, me).isEmpty();
		User oldMayor = v.mayor;
		Check c = new Check();
		c.id = nextPost++;
		c.time = now;
		c.user = me;
		c.village = v;
		c.source = str(r.p("source"));
		c.media = savePhoto(r.upload);
		String text = r.has("shout") ? r.p("shout").trim() : "";
		if (text.length() > 0) {
			Shout s = newShout(me, v, text, c.media, c.source);
			c.shoutId = s.id;
			c.content = text;
		}
		checks.add(c);
		electMayor(v);

		JSONArray scores = new JSONArray();
		score(me, scores, "check", v.name, r, now);
		if (firstVisit) score(me, scores, "first_visit", v.name, r, now);
		if (text.length() > 0) score(me, scores, "shout", v.name, r, now);
		if (c.media.length() > 0) score(me, scores, "photo", v.name, r, now);
		boolean newMayor = v.mayor == me && oldMayor != me;
		if (newMayor) score(me, scores, "mayor", v.name, r, now);
		JSONArray unlocked = new JSONArray();
		int count = checksOf(me).size();
		JSONArray defs = data.getJSONArray("medals");
		for (int i = 0; i < defs.length(); i++) {
			JSONObject def = defs.getJSONObject(i);
			if (def.getInt("checks") <= count && record(me, def.getInt("medal_id")) == null) {
				MedalRecord m = new MedalRecord();
				m.id = nextMedal++;
				m.time = now;
				m.user = me;
				m.def = def;
				m.village = v;
				medals.add(m);
				unlocked.put(json.medal(def, m, r, false));
				score(me, scores, "medal", TownJson.text(def.getJSONObject("name"), r.lang), r, now);
			}
		}
		boolean zh = r.lang.startsWith("zh");
		String message = zh ? "你在" + v.name + "签到了。" : "You checked in at " + v.name + ".";
		if (newMayor) {
			message += zh ? "你现在是" + v.name + "的村长。" : " You are now the mayor of " + v.name + ".";
		}
		JSONObject out = new JSONObject();
		out.put("message", message);
		out.put("check_time", TownJson.date(now));
		out.put("village", json.village(v, r));
		out.put("mayor", json.user(v.mayor, r));
		out.put("medals", unlocked);
		out.put("scores", scores);
		return out;
	}

	private void score(User u, JSONArray scores, String key, String what, Req r, long now) throws JSONException {
		JSONObject def = data.getJSONObject("scores").getJSONObject(key);
		int points = def.getInt("points");
		u.awards.add(new long[] { now, points });
		JSONObject s = new JSONObject();
		s.put("points", points);
		s.put("score_message", String.format(TownJson.text(def.getJSONObject("message"), r.lang), what));
		s.put("score_image", "");
		scores.put(s);
	}

	/** The mayor is the user with the most check-ins at the village; on a tie the earlier leader stays. */
	private void electMayor(Village v) {
		Map<User, Integer> counts = new HashMap<User, Integer>();
		User leader = null;
		long since = 0;
		for (Check c : checks) {
			if (c.village != v) continue;
			Integer n = counts.get(c.user);
			n = n == null ? 1 : n + 1;
			counts.put(c.user, n);
			if (leader == null || (c.user != leader && n > counts.get(leader))) {
				leader = c.user;
				since = c.time;
			}
		}
		if (leader != v.mayor || leader == null) {
			v.mayor = leader;
			v.mayorTime = since;
		}
	}

	private String savePhoto(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		String file = "p" + (nextFile++) + ".jpg";
		photos.put(file, bytes);
		return file;
	}

	private Shout newShout(User me, Village v, String text, String media, String source) {
		Shout s = new Shout();
		s.id = nextPost++;
		s.time = System.currentTimeMillis();
		s.user = me;
		s.village = v;
		s.text = text;
		s.media = media;
		s.source = source;
		shouts.add(s);
		return s;
	}

	/** A shout needs text or a photo. */
	private String shoutText(Req r) {
		String text = r.has("shout") ? r.p("shout").trim() : "";
		if (text.length() == 0 && r.upload == null) {
			throw new Fail(400, "dataError");
		}
		return text;
	}

	private JSONObject addShout(Req r) throws JSONException {
		Village v = village(r.p("local_id"));
		String text = shoutText(r);
		return one("shout", json.shout(newShout(r.me, v, text, savePhoto(r.upload), str(r.p("source"))), r));
	}

	private JSONObject replyShout(Req r) throws JSONException {
		long id = lnum(r.p("in_reply_to_shout_id"));
		Shout target = shout(id);
		if (target == null) {
			return replyCheck(r, check(id)); // a check-in shown as a shout
		}
		String text = shoutText(r);
		Shout s = newShout(r.me, target.village, text, savePhoto(r.upload), str(r.p("source")));
		replyTo(s, id, target.user, target.text, target.media);
		return one("shout", json.shout(s, r));
	}

	private JSONObject replyCheck(Req r) throws JSONException {
		return replyCheck(r, check(lnum(r.p("in_reply_to_check_id"))));
	}

	private JSONObject replyCheck(Req r, Check check) throws JSONException {
		if (check == null) {
			throw new Fail(404, "notFound");
		}
		String text = shoutText(r);
		Shout s = newShout(r.me, check.village, text, savePhoto(r.upload), str(r.p("source")));
		replyTo(s, check.id, check.user, check.content, check.media);
		return one("shout", json.shout(s, r));
	}

	private void replyTo(Shout s, long id, User user, String content, String media) {
		s.replyId = id;
		s.replyUser = user;
		s.replyContent = content;
		s.replyImage = media;
	}

	private JSONObject addCheckShout(Req r) throws JSONException {
		Check check = check(lnum(r.p("in_reply_to_check_id")));
		if (check == null) {
			throw new Fail(404, "notFound");
		}
		if (check.user != r.me || check.shoutId != 0) {
			throw new Fail(403, "forbidden");
		}
		String text = shoutText(r);
		Shout s = newShout(r.me, check.village, text, savePhoto(r.upload), str(r.p("source")));
		check.shoutId = s.id;
		check.content = text;
		if (check.media.length() == 0) {
			check.media = s.media;
		} else if (s.media.length() == 0) {
			s.media = check.media; // the check-in's photo now shows with its shout
		}
		return one("shout", json.shout(s, r));
	}

	private JSONObject deleteShout(Req r) throws JSONException {
		long id = lnum(r.p("shout_id"));
		Shout s = shout(id);
		Check c = check(id);
		if (s != null) {
			if (s.user != r.me && s.replyUser != r.me) {
				throw new Fail(403, "forbidden");
			}
			shouts.remove(s);
			for (Check k : checks) {
				if (k.shoutId == s.id) {
					k.shoutId = 0;
					k.content = "";
				}
			}
		} else if (c != null) {
			if (c.user != r.me) {
				throw new Fail(403, "forbidden");
			}
			checks.remove(c);
			Shout own = shout(c.shoutId);
			if (own != null) {
				shouts.remove(own);
			}
			electMayor(c.village);
		} else {
			throw new Fail(404, "notFound");
		}
		return new JSONObject();
	}

	private JSONObject reblog(Req r) throws JSONException {
		if (num(r.p("target_type")) != TYPE_VILLAGE) {
			throw new Fail(400, "dataError");
		}
		Village v = village(r.p("target_id"));
		String text = shoutText(r);
		v.reblogs++;
		return one("shout", json.shout(newShout(r.me, v, text, "", str(r.p("source"))), r));
	}

	// ---------------------------------------------------------------- friends

	Friendship relation(User a, User b) {
		for (Friendship f : friendships) {
			if ((f.from == a && f.to == b) || (f.from == b && f.to == a)) {
				return f;
			}
		}
		return null;
	}

	boolean friends(User a, User b) {
		Friendship f = relation(a, b);
		return f != null && f.accepted;
	}

	private JSONObject addFriend(Req r) throws JSONException {
		User other = userParam(r);
		if (other == r.me) {
			throw new Fail(400, "dataError");
		}
		Friendship f = relation(r.me, other);
		if (f != null && (f.accepted || f.from == r.me)) {
			throw new Fail(400, f.accepted ? "friendExist" : "requestExist");
		}
		if (f != null) {
			f.accepted = true; // the other user had asked already
		} else {
			f = new Friendship();
			f.id = nextFriend++;
			f.time = System.currentTimeMillis();
			f.from = r.me;
			f.to = other;
			friendships.add(f);
		}
		return one("friend", json.friend(f, other, r));
	}

	private JSONObject deleteFriend(Req r) throws JSONException {
		Friendship f = relation(r.me, userParam(r));
		if (f == null || !f.accepted) {
			throw new Fail(400, "notFriend");
		}
		friendships.remove(f);
		return new JSONObject();
	}

	private JSONObject answerRequest(Req r, boolean agree) throws JSONException {
		long id = lnum(r.p("itemid"));
		for (Friendship f : friendships) {
			if (f.id == id && f.to == r.me && !f.accepted) {
				if (agree) {
					f.accepted = true;
					f.time = System.currentTimeMillis();
				} else {
					friendships.remove(f);
				}
				return new JSONObject();
			}
		}
		throw new Fail(404, "notFound");
	}

	// ---------------------------------------------------------------- lists

	private List<Village> nearbyVillages(Req r) {
		int cat = r.has("cat_id") ? num(r.p("cat_id")) : 0;
		List<Village> out = new ArrayList<Village>();
		for (Village v : villages.values()) {
			JSONObject c = category(v.catId);
			boolean inCat = cat == 0 || v.catId == cat || (c != null && c.optInt("parent_id") == cat);
			if (inCat && (!r.located() || metres(r.lat, r.lng, v.lat, v.lng) <= NEAR)) {
				out.add(v);
			}
		}
		return byDistance(out, r);
	}

	private List<Village> searchVillages(Req r) {
		String q = r.has("address") ? r.p("address").trim().toLowerCase() : "";
		double within = r.has("distance") ? Double.parseDouble(r.p("distance")) : Double.MAX_VALUE;
		List<Village> out = new ArrayList<Village>();
		for (Village v : villages.values()) {
			String text = (v.name + "\n" + v.address + "\n" + v.street + "\n" + v.city).toLowerCase();
			if (q.length() > 0 && text.contains(q) && (!r.located() || metres(r.lat, r.lng, v.lat, v.lng) <= within)) {
				out.add(v);
			}
		}
		return byDistance(out, r);
	}

	/** Nearest first when the caller's position is known, else newest first. */
	private List<Village> byDistance(List<Village> list, final Req r) {
		if (!r.located()) {
			return newest(list);
		}
		Collections.sort(list, new Comparator<Village>() {
			public int compare(Village a, Village b) {
				return Double.compare(metres(r.lat, r.lng, a.lat, a.lng), metres(r.lat, r.lng, b.lat, b.lng));
			}
		});
		return list;
	}

	private List<Village> hotVillages() {
		List<Village> out = newest(villages.values());
		Collections.sort(out, new Comparator<Village>() {
			public int compare(Village a, Village b) {
				return checksAt(b, null).size() - checksAt(a, null).size();
			}
		});
		return out;
	}

	private List<User> topUsers() {
		List<User> out = new ArrayList<User>(users.values());
		Collections.sort(out, new Comparator<User>() {
			public int compare(User a, User b) {
				int c = Long.compare(exp(b, 0), exp(a, 0));
				return c != 0 ? c : Long.compare(exp(b, WEEK), exp(a, WEEK));
			}
		});
		return out;
	}

	/** Each current mayor with the village, newest first. */
	private List<Object[]> newMayors() {
		List<Village> list = new ArrayList<Village>();
		for (Village v : villages.values()) {
			if (v.mayor != null) list.add(v);
		}
		Collections.sort(list, new Comparator<Village>() {
			public int compare(Village a, Village b) {
				return a.mayorTime != b.mayorTime ? Long.compare(b.mayorTime, a.mayorTime) : b.id - a.id;
			}
		});
		List<Object[]> out = new ArrayList<Object[]>();
		for (Village v : list) out.add(new Object[] { v.mayor, v });
		return out;
	}

	private List<Object[]> newCreators() {
		List<Object[]> out = new ArrayList<Object[]>();
		for (Village v : newest(villages.values())) out.add(new Object[] { v.creator, v });
		return out;
	}

	private List<Object[]> nearbyUsers(final Req r) {
		List<Object[]> out = new ArrayList<Object[]>();
		for (User u : users.values()) {
			Check last = lastCheck(u);
			if (u != r.me && last != null && (!r.located() || metres(r.lat, r.lng, last.village.lat, last.village.lng) <= NEAR)) {
				out.add(new Object[] { u, last.village });
			}
		}
		if (r.located()) {
			Collections.sort(out, new Comparator<Object[]>() {
				public int compare(Object[] a, Object[] b) {
					Village va = (Village) a[1], vb = (Village) b[1];
					return Double.compare(metres(r.lat, r.lng, va.lat, va.lng), metres(r.lat, r.lng, vb.lat, vb.lng));
				}
			});
		}
		return out;
	}

	private <T> List<T> byFriends(List<T> items, User me) {
		List<T> out = new ArrayList<T>();
		for (T item : newest(items)) {
			User u = item instanceof Check ? ((Check) item).user : ((Like) item).user;
			if (friends(me, u)) out.add(item);
		}
		return out;
	}

	private List<Object[]> friendsOf(User u) {
		List<Object[]> out = new ArrayList<Object[]>();
		for (Friendship f : friendships) {
			if (f.accepted && (f.from == u || f.to == u)) {
				out.add(new Object[] { f, f.from == u ? f.to : f.from });
			}
		}
		Collections.sort(out, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return TownJson.pinyin(((User) a[1]).name).compareTo(TownJson.pinyin(((User) b[1]).name));
			}
		});
		return out;
	}

	private List<Object[]> requestsTo(User me) {
		List<Object[]> out = new ArrayList<Object[]>();
		for (Friendship f : newest(friendships)) {
			if (!f.accepted && f.to == me) out.add(new Object[] { f, f.from });
		}
		return out;
	}

	private List<User> searchName(Req r) {
		String q = r.has("name") ? r.p("name").trim().toLowerCase() : "";
		List<User> out = new ArrayList<User>();
		for (User u : users.values()) {
			if (q.length() > 0 && u != r.me && u.name.toLowerCase().contains(q)) out.add(u);
		}
		return out;
	}

	/** Users whose mobile number is one of "n1,n2,", compared by their digits (a country prefix is allowed). */
	private List<User> searchPhone(Req r) {
		List<User> out = new ArrayList<User>();
		for (String n : str(r.p("phones")).split(",")) {
			String digits = n.replaceAll("\\D", "");
			if (digits.length() < 7) continue;
			for (User u : users.values()) {
				if (u != r.me && u.phone.length() > 0 && !out.contains(u)
						&& (digits.endsWith(u.phone) || u.phone.endsWith(digits))) {
					out.add(u);
				}
			}
		}
		return out;
	}

	private List<User> searchNumber(Req r) {
		List<User> out = new ArrayList<User>();
		for (User u : users.values()) {
			if (String.valueOf(u.longNO).equals(str(r.p("longNO")).trim())) out.add(u);
		}
		return out;
	}

	private List<Shout> repliesTo(User me) {
		List<Shout> out = new ArrayList<Shout>();
		for (Shout s : newest(shouts)) {
			if (s.replyUser == me && s.user != me) out.add(s);
		}
		return out;
	}

	/** Every medal of the data file for u: unlocked ones with their record, the rest locked. */
	private List<Object[]> medalsOf(User u) throws JSONException {
		List<Object[]> out = new ArrayList<Object[]>();
		JSONArray defs = data.getJSONArray("medals");
		for (int i = 0; i < defs.length(); i++) {
			JSONObject def = defs.getJSONObject(i);
			out.add(new Object[] { def, u });
		}
		return out;
	}

	MedalRecord record(User u, int medalId) {
		for (MedalRecord m : medals) {
			if (m.user == u && m.def.optInt("medal_id") == medalId) return m;
		}
		return null;
	}

	private List<Village> mayorVillages(User u) {
		List<Village> out = new ArrayList<Village>();
		for (Village v : villages.values()) {
			if (v.mayor == u) out.add(v);
		}
		return out;
	}

	private List<Village> createdVillages(User u) {
		List<Village> out = new ArrayList<Village>();
		for (Village v : newest(villages.values())) {
			if (v.creator == u) out.add(v);
		}
		return out;
	}

	private List<Like> likesOf(User u) {
		List<Like> out = new ArrayList<Like>();
		for (Like l : newest(likes)) {
			if (l.user == u) out.add(l);
		}
		return out;
	}

	List<Shout> shoutsAt(Village v) {
		List<Shout> out = new ArrayList<Shout>();
		for (Shout s : shouts) {
			if (s.village == v) out.add(s);
		}
		return out;
	}

	/** Shouts with a photo, and check-ins with a photo but no shout (shown as shouts), newest first. */
	List<Object> photosAt(Village v) {
		List<Object> out = new ArrayList<Object>();
		for (Shout s : shoutsAt(v)) {
			if (s.media.length() > 0) out.add(s);
		}
		for (Check c : checksAt(v, null)) {
			if (c.media.length() > 0 && c.shoutId == 0) out.add(c);
		}
		return newest(out);
	}

	/** The latest check-in of each visitor, newest first. */
	private List<Check> visitors(Village v) {
		List<Check> out = new ArrayList<Check>();
		Set<User> seen = new HashSet<User>();
		for (Check c : newest(checksAt(v, null))) {
			if (seen.add(c.user)) out.add(c);
		}
		return out;
	}

	/** The exchange between uid and actor_id at the village, oldest first, with the shouts it answers. */
	private List<Shout> dialog(Req r) {
		Village v = village(r.p("local_id"));
		User a = userParam(r), b = users.get(lnum(r.p("actor_id")));
		List<Shout> out = new ArrayList<Shout>();
		Set<Long> answered = new HashSet<Long>();
		for (Shout s : shoutsAt(v)) {
			if ((s.user == a && s.replyUser == b) || (s.user == b && s.replyUser == a)) {
				out.add(s);
				answered.add(s.replyId);
			}
		}
		for (Shout s : shoutsAt(v)) {
			if (answered.contains(s.id) && !out.contains(s) && (s.user == a || s.user == b)) out.add(s);
		}
		Collections.sort(out, new Comparator<Shout>() {
			public int compare(Shout x, Shout y) {
				return Long.compare(x.id, y.id);
			}
		});
		return out;
	}

	private List<JSONObject> categories(int parent) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getInt("parent_id") == parent) out.add(cats.getJSONObject(i));
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("order_id") - b.optInt("order_id");
			}
		});
		return out;
	}

	JSONObject category(int id) {
		JSONArray cats = data.optJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.optJSONObject(i).optInt("cat_id") == id) return cats.optJSONObject(i);
		}
		return null;
	}

	int childCount(int id) {
		int n = 0;
		JSONArray cats = data.optJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.optJSONObject(i).optInt("parent_id") == id) n++;
		}
		return n;
	}

	/** The event the village takes part in (by its category), or null. */
	JSONObject event(Village v) {
		JSONArray events = data.optJSONArray("events");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONArray cats = events.optJSONObject(i).optJSONArray("cat_ids");
			for (int j = 0; j < cats.length(); j++) {
				if (v.catId != 0 && cats.optInt(j) == v.catId) return events.optJSONObject(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- queries

	List<Check> checksAt(Village v, User u) {
		List<Check> out = new ArrayList<Check>();
		for (Check c : checks) {
			if (c.village == v && (u == null || c.user == u)) out.add(c);
		}
		return out;
	}

	List<Check> checksOf(User u) {
		List<Check> out = new ArrayList<Check>();
		for (Check c : checks) {
			if (c.user == u) out.add(c);
		}
		return out;
	}

	Check lastCheck(User u) {
		List<Check> list = checksOf(u);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** Points earned within the last window milliseconds (0 = ever). */
	long exp(User u, long window) {
		long sum = 0, from = window == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - window;
		for (long[] a : u.awards) {
			if (a[0] >= from) sum += a[1];
		}
		return sum;
	}

	Shout shout(long id) {
		for (Shout s : shouts) {
			if (s.id == id) return s;
		}
		return null;
	}

	Check check(long id) {
		for (Check c : checks) {
			if (c.id == id) return c;
		}
		return null;
	}

	Village village(String localId) {
		Village v = villages.get(num(localId));
		if (v == null) {
			throw new Fail(404, "notFound");
		}
		return v;
	}

	/** The user named by uid; the caller when uid is absent. */
	User userParam(Req r) {
		if (!r.has("uid")) {
			return r.me;
		}
		User u = users.get(lnum(r.p("uid")));
		if (u == null) {
			throw new Fail(404, "notFound");
		}
		return u;
	}

	static int num(String s) {
		return (int) lnum(s);
	}

	static long lnum(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(400, "dataError");
		}
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Newest first: ids grow with time in every collection. */
	static <T> List<T> newest(Collection<T> items) {
		List<T> out = new ArrayList<T>(items);
		Collections.sort(out, new Comparator<T>() {
			public int compare(T a, T b) {
				return Long.compare(id(b), id(a));
			}
		});
		return out;
	}

	private static long id(Object o) {
		if (o instanceof Check) return ((Check) o).id;
		if (o instanceof Shout) return ((Shout) o).id;
		if (o instanceof Like) return ((Like) o).id;
		if (o instanceof MedalRecord) return ((MedalRecord) o).id;
		if (o instanceof Village) return ((Village) o).id;
		if (o instanceof Friendship) return ((Friendship) o).id;
		return ((User) o).id;
	}

	private static JSONObject one(String key, JSONObject value) throws JSONException {
		return new JSONObject().put(key, value);
	}

	/** {"key":[...]} with each item in its shape, at most count items (the count parameter, else 100). */
	private JSONObject list(String key, List<?> items, Req r) throws JSONException {
		int count = r.has("count") ? Math.max(0, num(r.p("count"))) : 100;
		JSONArray array = new JSONArray();
		for (Object item : items) {
			if (array.length() >= count) break;
			array.put(json.any(key, item, r));
		}
		return new JSONObject().put(key, array);
	}
}
