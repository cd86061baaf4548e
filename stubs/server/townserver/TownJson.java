/*
 * Stands in for the app's server, which can't be had here: the JSON shapes of its answers, as the
 * app's parsers (bussiness/JsonUtils) and the beans they fill read them. Every key is present, no
 * value is JSON null, dates are yyyy/MM/dd HH:mm:ss, and values about the caller (distance,
 * like_flag, check_flag, friend_flag, cat_flag) are computed for the user who asks.
 */
package townserver;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import townserver.Town.Check;
import townserver.Town.Friendship;
import townserver.Town.Like;
import townserver.Town.MedalRecord;
import townserver.Town.Req;
import townserver.Town.Shout;
import townserver.Town.User;
import townserver.Town.Village;

class TownJson {
	private final Town town;

	TownJson(Town town) {
		this.town = town;
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** The name in the caller's language ({"en_US":..,"zh_CN":..} in data.json). */
	static String text(JSONObject names, String lang) {
		return names == null ? "" : names.optString(lang, names.optString("en_US"));
	}

	static String coord(double d) {
		return Double.isNaN(d) ? "" : BigDecimal.valueOf(d).toPlainString();
	}

	/** Upper-case Latin letters of the name (accents dropped); "#" when it starts with anything else. */
	static String pinyin(String name) {
		String s = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z0-9]", "");
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s : "#";
	}

	/** Metres from the caller, as a whole number; "0" when the caller's position is unknown. */
	static String distance(Req r, double lat, double lng) {
		if (!r.located() || Double.isNaN(lat)) {
			return "0";
		}
		return String.valueOf(Math.round(Town.metres(r.lat, r.lng, lat, lng)));
	}

	/** An item of a list answer, by the list's key. */
	JSONObject any(String key, Object item, Req r) throws JSONException {
		if (item instanceof Village) return village((Village) item, r);
		if (item instanceof Check) return "shouts".equals(key) ? checkAsShout((Check) item, r) : check((Check) item, r);
		if (item instanceof Shout) return shout((Shout) item, r);
		if (item instanceof Like) return like((Like) item, r);
		if (item instanceof MedalRecord) return medal(((MedalRecord) item).def, (MedalRecord) item, r, true);
		if (item instanceof User) {
			Check last = town.lastCheck((User) item);
			return userWithVillage((User) item, last == null ? null : last.village, r);
		}
		if (item instanceof JSONObject) return category((JSONObject) item, r);
		Object[] pair = (Object[]) item;
		if (pair[0] instanceof Friendship) return new JSONObject().put("friend", friend((Friendship) pair[0], (User) pair[1], r));
		if (pair[0] instanceof User) return userWithVillage((User) pair[0], (Village) pair[1], r);
		JSONObject def = (JSONObject) pair[0];
		return medal(def, town.record((User) pair[1], def.optInt("medal_id")), r, true);
	}

	private JSONObject userWithVillage(User u, Village v, Req r) throws JSONException {
		JSONObject o = user(u, r);
		if (v != null) {
			o.put("village", village(v, r));
		}
		return o;
	}

	JSONObject user(User u, Req r) throws JSONException {
		User me = r.me;
		boolean self = me == u;
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("longNO", u.longNO);
		o.put("name", u.name);
		o.put("first_name", u.name);
		o.put("last_name", "");
		o.put("nick_name", u.name);
		o.put("email", self ? u.email : "");
		o.put("mobile_number", self ? u.phone : "");
		o.put("profile_image_url", u.avatar);
		long all = town.exp(u, 0), week = town.exp(u, Town.WEEK);
		int total = 1, area = 1;
		for (User other : town.users.values()) {
			if (town.exp(other, 0) > all) total++;
			boolean near = Double.isNaN(u.lat) || (!Double.isNaN(other.lat) && Town.metres(u.lat, u.lng, other.lat, other.lng) <= Town.NEAR);
			if (near && town.exp(other, Town.WEEK) > week) area++;
		}
		o.put("all_exp", all);
		o.put("week_exp", week);
		o.put("area_rank", area);
		o.put("total_rank", total);
		Set<Village> visited = new HashSet<Village>();
		for (Check c : town.checksOf(u)) {
			visited.add(c.village);
		}
		int created = 0, mayor = 0;
		for (Village v : town.villages.values()) {
			if (v.creator == u) created++;
			if (v.mayor == u) mayor++;
		}
		o.put("village_count", visited.size());
		o.put("creator_count", created);
		o.put("mayor_count", mayor);
		o.put("check_count", town.checksOf(u).size());
		o.put("hidden_flag", 0);
		Friendship f = me == null || self ? null : town.relation(me, u);
		o.put("friend_flag", f == null ? 0 : f.accepted ? 2 : 1);
		Check last = town.lastCheck(u);
		o.put("check_time", date(last != null ? last.time : u.created));
		o.put("mobile_auth", u.mobileAuth);
		return o;
	}

	JSONObject village(Village v, Req r) throws JSONException {
		JSONObject o = new JSONObject();
		JSONObject cat = town.category(v.catId);
		JSONObject event = town.event(v);
		o.put("local_id", v.id);
		o.put("cat_id", v.catId);
		o.put("cat_image", cat != null ? cat.optString("image") : town.data.optString("no_category_image"));
		o.put("cat_name", cat != null ? text(cat.optJSONObject("name"), r.lang) : "");
		o.put("cat_flag", town.mayEditCategory(v, r.me) ? 1 : 0);
		o.put("business_flag", 0);
		o.put("active_flag", event != null ? 1 : 0);
		o.put("name", v.name);
		long pigeon = 0;
		for (Shout s : town.shoutsAt(v)) {
			pigeon = s.id;
		}
		o.put("pigeon_id", pigeon);
		o.put("street_cross", v.street);
		o.put("full_address", v.address);
		o.put("province", v.province);
		o.put("country", v.country);
		o.put("city", v.city);
		o.put("postcode", v.postcode);
		o.put("phone_number", v.phone);
		o.put("lat", coord(v.lat));
		o.put("lng", coord(v.lng));
		Set<User> visitors = new HashSet<User>();
		for (Check c : town.checksAt(v, null)) {
			visitors.add(c.user);
		}
		o.put("check_number", town.checksAt(v, null).size());
		o.put("comment_number", town.shoutsAt(v).size());
		o.put("like_number", town.likeCount(v, null));
		o.put("reblog_number", v.reblogs);
		o.put("user_number", visitors.size());
		o.put("photo_number", town.photosAt(v).size());
		o.put("bs_photo_number", 0);
		o.put("create_time", date(v.created));
		o.put("mayor_time", date(v.mayor != null ? v.mayorTime : v.created));
		o.put("distance", distance(r, v.lat, v.lng));
		o.put("like_flag", r.me != null && town.likeOf(r.me, v, null) != null ? 1 : 0);
		o.put("check_flag", r.me != null && !town.checksAt(v, r.me).isEmpty() ? 1 : 0);
		o.put("join_active", event != null ? 1 : 0);
		o.put("active_logo", event != null ? event.optString("logo") : "");
		o.put("active_url", event != null ? TownServer.EVENT_URL + v.id : "");
		o.put("active_title", event != null ? text(event.optJSONObject("title"), r.lang) : "");
		if (v.mayor != null) {
			o.put("mayor", user(v.mayor, r));
		}
		o.put("creator", user(v.creator, r));
		return o;
	}

	JSONObject check(Check c, Req r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("check_id", c.id);
		o.put("shout_id", c.shoutId);
		o.put("media_type", c.media.length() > 0 ? 1 : 0);
		o.put("media_url", c.media);
		o.put("content", c.content);
		o.put("check_time", date(c.time));
		o.put("user", user(c.user, r));
		o.put("village", village(c.village, r));
		return o;
	}

	JSONObject shout(Shout s, Req r) throws JSONException {
		JSONObject o = shoutShape(s.id, s.time, s.text, s.media, s.source, s.user, s.village, r);
		o.put("in_reply_to_shout_id", s.replyId);
		o.put("in_reply_to_user_id", s.replyUser != null ? s.replyUser.id : 0);
		o.put("in_reply_to_longNO", s.replyUser != null ? s.replyUser.longNO : 0);
		o.put("in_reply_to_screen_name", s.replyUser != null ? s.replyUser.name : "");
		o.put("in_reply_to_shout_content", s.replyContent);
		o.put("in_reply_to_shout_image", s.replyImage);
		return o;
	}

	/** A check-in in a shout list (its photo without a shout): its id, text and photo. */
	JSONObject checkAsShout(Check c, Req r) throws JSONException {
		JSONObject o = shoutShape(c.id, c.time, c.content, c.media, c.source, c.user, c.village, r);
		o.put("in_reply_to_shout_id", 0);
		o.put("in_reply_to_user_id", 0);
		o.put("in_reply_to_longNO", 0);
		o.put("in_reply_to_screen_name", "");
		o.put("in_reply_to_shout_content", "");
		o.put("in_reply_to_shout_image", "");
		return o;
	}

	private JSONObject shoutShape(long id, long time, String text, String media, String source, User u, Village v, Req r)
			throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("created_at", date(time));
		o.put("text", text);
		o.put("media_url", media);
		o.put("source", source);
		o.put("truncated", "false");
		o.put("user", user(u, r));
		o.put("village", village(v, r));
		return o;
	}

	JSONObject like(Like l, Req r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", l.id);
		o.put("type", l.type);
		o.put("created_at", date(l.time));
		o.put("user", user(l.user, r));
		if (l.village != null) {
			o.put("village", village(l.village, r));
		} else {
			o.put("medal", medal(l.medal.def, l.medal, r, true));
		}
		return o;
	}

	/** A medal of the data file; rec is the owner's record when unlocked, else null (locked). */
	JSONObject medal(JSONObject def, MedalRecord rec, Req r, boolean withUser) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", rec != null ? rec.id : 0);
		o.put("medal_id", def.optInt("medal_id"));
		o.put("medal_name", text(def.optJSONObject("name"), r.lang));
		o.put("medal_desc", text(def.optJSONObject("desc"), r.lang));
		o.put("medal_icon", def.optString("icon"));
		o.put("medal_flag", rec != null ? 1 : 0);
		o.put("like_flag", rec != null && r.me != null && town.likeOf(r.me, null, rec) != null);
		o.put("like_number", rec != null ? town.likeCount(null, rec) : 0);
		o.put("local_id", rec != null ? rec.village.id : 0);
		o.put("local_name", rec != null ? rec.village.name : "");
		o.put("medal_time", rec != null ? date(rec.time) : "");
		if (withUser && rec != null) {
			o.put("user", user(rec.user, r));
		}
		return o;
	}

	/** The other user of a friendship or request, as the friend lists show it. */
	JSONObject friend(Friendship f, User u, Req r) throws JSONException {
		Check last = town.lastCheck(u);
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("friend_id", f.id);
		o.put("name", u.name);
		o.put("firstName", u.name);
		o.put("lastName", "");
		o.put("longNO", u.longNO);
		o.put("profile_image_url", u.avatar);
		o.put("check_location_id", last != null ? last.village.id : 0);
		o.put("check_location_name", last != null ? last.village.name : "");
		o.put("check_pigeon_content", last != null ? last.content : "");
		o.put("check_time", date(last != null ? last.time : f.time));
		o.put("distance", last != null ? distance(r, last.village.lat, last.village.lng) : "0");
		o.put("lat", last != null ? coord(last.village.lat) : "");
		o.put("lng", last != null ? coord(last.village.lng) : "");
		o.put("pinyin", pinyin(u.name));
		return o;
	}

	JSONObject category(JSONObject def, Req r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("cat_id", def.optInt("cat_id"));
		o.put("cat_name", text(def.optJSONObject("name"), r.lang));
		o.put("cat_image", def.optString("image"));
		o.put("order_id", def.optInt("order_id"));
		o.put("parent_id", def.optInt("parent_id"));
		o.put("child_number", town.childCount(def.optInt("cat_id")));
		return o;
	}
}
