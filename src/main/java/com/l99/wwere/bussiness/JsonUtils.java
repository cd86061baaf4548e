/*
 * Turns JSON text read from an InputStream into the app's model objects and, in one case, into an
 * android.location.Address. Each public create method reads the stream to a string, parses it as a
 * JSONObject, takes the object or array under a fixed key and hands each element to a private
 * parse helper, attaching nested users, villages or medals through further helpers. The parse
 * helpers fill a fresh model with opt lookups, so absent plain fields fall back to org.json
 * defaults such as 0 or an empty string, while a missing nested object or unparsable number
 * throws. Any exception is caught in the calling create method, which then returns null instead of
 * a partial result.
 */
package com.l99.wwere.bussiness;

import android.location.Address;
import android.os.Bundle;

import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.bin.CheckInExtend;
import com.l99.wwere.bussiness.bin.Error;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.bin.Like;
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.bin.Score;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.common.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and declares no fields, so no state is shared between calls and no
 * instance is needed.
 */
public class JsonUtils {

    /**
     * The top-level object carries the check-in's own message and check_time alongside its
     * "village", "mayor", "medals" and "scores". All four are required: a missing village or mayor
     * reaches a parse helper as null and throws, and a missing array throws on length(), so in any
     * of these cases the method returns null.
     */
    public static CheckInExtend createCheckInExtendByJsonData(InputStream is) {

        CheckInExtend checkin = null;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jObj = new JSONObject(strJson);

            checkin = parseCheckInExtend(jObj);

            JSONObject villageObject = jObj.optJSONObject("village");
            Village village = parseVillage(villageObject);
            checkin.setVillage(village);

            JSONObject mayorObject = jObj.optJSONObject("mayor");
            User mayor = parseUser(mayorObject);
            // The parsed "mayor" object is stored through setUser, so callers read it back as this
            // check-in's user.
            checkin.setUser(mayor);

            JSONArray medalsJSONArray = jObj.optJSONArray("medals");
            // An empty "medals" array yields an empty list rather than null; the same holds for
            // the scores below.
            List<Medal> medals = new ArrayList<Medal>();
            int medalsLen = medalsJSONArray.length();
            for (int i = 0; i < medalsLen; i++) {
                JSONObject medalObject = medalsJSONArray.getJSONObject(i);
                Medal medal = parseMedal(medalObject);
                medals.add(medal);
            }
            checkin.setMedals(medals);

            JSONArray scoresJSONArray = jObj.optJSONArray("scores");
            List<Score> scores = new ArrayList<Score>();
            int scoresLen = scoresJSONArray.length();
            for (int i = 0; i < scoresLen; i++) {
                JSONObject scoreObject = scoresJSONArray.getJSONObject(i);
                Score score = parseScore(scoreObject);
                scores.add(score);
            }
            checkin.setScores(scores);

        } catch (Exception e) {
            checkin = null;
            e.printStackTrace();
        }

        return checkin;
    }

    /**
     * Reads one shout from the "shout" key. No village or user is attached here, unlike the list
     * variant below, and a missing "shout" object makes parseShout throw so the result is null.
     */
    public static Shout createShoutByJsonData(InputStream is) {

        Shout shout = null;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jObj = new JSONObject(strJson);
            JSONObject shoutObject = jObj.optJSONObject("shout");
            shout = parseShout(shoutObject);
        } catch (Exception e) {
            shout = null;
            e.printStackTrace();
        }

        return shout;
    }

    /**
     * Each element of "shouts" must contain both a "village" and a "user" object, because both are
     * parsed without a null check; one element lacking either turns the whole result into null. An
     * empty array gives an empty list.
     */
    public static List<Shout> createShoutsByJsonData(InputStream is) {

        List<Shout> shouts;
        try {
            String strJson = Utils.streamToString(is);
            // The list is replaced by null in the catch, so callers never receive a partly filled
            // list.
            shouts = new ArrayList<Shout>();
            JSONObject jObj = new JSONObject(strJson);
            JSONArray shoutsJSONArray = jObj.optJSONArray("shouts");
            int shoutsJSONArrayLen = shoutsJSONArray.length();
            for (int i = 0; i < shoutsJSONArrayLen; i++) {
                JSONObject shoutObject = shoutsJSONArray.getJSONObject(i);
                Shout shout = parseShout(shoutObject);
                JSONObject villageObject = shoutObject.optJSONObject("village");
                Village village = parseVillage(villageObject);
                shout.setVillage(village);
                JSONObject userObject = shoutObject.optJSONObject("user");
                User user = parseUser(userObject);
                shout.setUser(user);
                shouts.add(shout);
            }
        } catch (Exception e) {
            shouts = null;
            e.printStackTrace();
        }

        return shouts;
    }

    /**
     * Each array element wraps the friend's fields in an inner "friend" object; getJSONObject
     * throws when that wrapper is absent, which makes the whole result null.
     */
    public static List<Friend> createFriendsByJsonData(InputStream is) {

        List<Friend> friends;
        try {
            String strJson = Utils.streamToString(is);
            friends = new ArrayList<Friend>();
            JSONObject jObj = new JSONObject(strJson);
            JSONArray friendsJSONArray = jObj.optJSONArray("friends");
            int friendsJSONArrayLen = friendsJSONArray.length();
            for (int i = 0; i < friendsJSONArrayLen; i++) {
                JSONObject friendObject = friendsJSONArray.getJSONObject(i);
                JSONObject friendsChild = friendObject.getJSONObject("friend");
                Friend friend = parseFriend(friendsChild);
                friends.add(friend);
            }
        } catch (Exception e) {
            friends = null;
            e.printStackTrace();
        }

        return friends;
    }

    /**
     * Reads one user from the "user" key; a response without it returns null.
     */
    public static User createUserByJsonData(InputStream is) {

        User user = null;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jObj = new JSONObject(strJson);
            JSONObject userObject = jObj.optJSONObject("user");
            user = parseUser(userObject);
        } catch (Exception e) {
            user = null;
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Unlike the shout and check-in lists, the per-element "village" here is optional.
     */
    public static List<User> createUsersByJsonData(InputStream is) {

        List<User> users;
        try {
            String strJson = Utils.streamToString(is);
            users = new ArrayList<User>();
            JSONObject jObj = new JSONObject(strJson);
            JSONArray usersJSONArray = jObj.optJSONArray("users");
            int usersLen = usersJSONArray.length();
            for (int i = 0; i < usersLen; i++) {
                JSONObject userObject = usersJSONArray.getJSONObject(i);
                User user = parseUser(userObject);

                JSONObject villageObject = userObject.optJSONObject("village");

                // A user without a "village" object is still added, with its village simply not
                // set, because parseVillage would throw on null.
                if (villageObject != null) {
                    Village village = parseVillage(villageObject);
                    user.setVillage(village);
                }

                users.add(user);
            }
        } catch (Exception e) {
            users = null;
            e.printStackTrace();
        }

        return users;
    }

    /**
     * Categories come from the "cats" array; a missing array throws on the first length() call and
     * the method returns null.
     */
    public static List<Categories> createCategoriesByJsonData(InputStream is) {

        List<Categories> cats;
        try {
            String strJson = Utils.streamToString(is);
            cats = new ArrayList<Categories>();
            JSONObject jObj = new JSONObject(strJson);
            JSONArray jArray = jObj.optJSONArray("cats");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                Categories cat = parseCategories(jObject);
                cats.add(cat);
            }
        } catch (Exception e) {
            cats = null;
            e.printStackTrace();
        }

        return cats;
    }

    /**
     * Check-ins come from the "checks" array, and each element needs both a "user" and a "village"
     * object or the whole list becomes null.
     */
    public static List<CheckIn> createCheckInsByJsonData(InputStream is) {

        List<CheckIn> checkins;

        try {
            String strJson = Utils.streamToString(is);
            checkins = new ArrayList<CheckIn>();
            JSONObject jsonObject = new JSONObject(strJson);
            JSONArray checkinsJSONArray = jsonObject.optJSONArray("checks");

            for (int i = 0; i < checkinsJSONArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, which then throws
                // at the next lookup and nulls the whole list.
                JSONObject checkinObject = checkinsJSONArray.optJSONObject(i);
                CheckIn checkin = parseCheckIn(checkinObject);
                JSONObject user = checkinObject.optJSONObject("user");
                User checkin_user = parseUser(user);
                checkin.setUser(checkin_user);

                JSONObject village = checkinObject.optJSONObject("village");
                Village checkin_village = parseVillage(village);
                checkin.setVillage(checkin_village);

                // The check-in's mayor is copied from the village's nested "mayor" object, so it
                // stays unset when the village JSON carries none.
                if (checkin_village != null) {
                    checkin.setMayor(checkin_village.getMayor());
                }

                checkins.add(checkin);
            }

        } catch (Exception e) {

            checkins = null;

            e.printStackTrace();

        }

        return checkins;
    }

    /**
     * Reads one village from the "village" key; parseVillage also attaches its mayor and creator
     * when those objects are present.
     */
    public static Village createVillageByJsonData(InputStream is) {

        Village village = null;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jObj = new JSONObject(strJson);
            JSONObject villageObject = jObj.optJSONObject("village");
            village = parseVillage(villageObject);
        } catch (Exception e) {
            village = null;
            e.printStackTrace();
        }

        return village;
    }

    /**
     * Each element of "villages" goes through parseVillage, so per-village mayor and creator are
     * attached when present; an empty array gives an empty list.
     */
    public static List<Village> createVillagesByJsonData(InputStream is) {

        List<Village> villages;

        try {
            String strJson = Utils.streamToString(is);
            villages = new ArrayList<Village>();
            JSONObject jsonObject = new JSONObject(strJson);
            JSONArray villagesJSONArray = jsonObject.optJSONArray("villages");

            for (int i = 0; i < villagesJSONArray.length(); i++) {
                JSONObject villageObject = villagesJSONArray.getJSONObject(i);
                Village village = parseVillage(villageObject);
                villages.add(village);
            }
        } catch (Exception e) {
            villages = null;
            e.printStackTrace();
        }

        return villages;
    }

    /**
     * Reads one medal plus an optional owner that sits beside it at the top level, not inside the
     * medal object.
     */
    public static Medal createMedalByJsonData(InputStream is) {

        Medal medal = null;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jObj = new JSONObject(strJson);
            JSONObject medalObject = jObj.optJSONObject("medal");
            medal = parseMedal(medalObject);
            JSONObject userObject = jObj.optJSONObject("user");
            if (userObject != null) {
                User user = parseUser(userObject);
                if (user != null)
                    medal.setUser(user);
            }

        } catch (Exception e) {
            medal = null;
            e.printStackTrace();
        }

        return medal;
    }

    /**
     * Here each medal's owner is read from inside the medal element itself, and is attached only
     * when a "user" object exists there.
     */
    public static List<Medal> createMedalsByJsonData(InputStream is) {

        List<Medal> medals;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jsonObject = new JSONObject(strJson);
            JSONArray medalsJSONArray = jsonObject.optJSONArray("medals");
            medals = new ArrayList<Medal>();
            for (int i = 0; i < medalsJSONArray.length(); i++) {
                JSONObject medalObject = medalsJSONArray.optJSONObject(i);
                Medal medal = parseMedal(medalObject);
                JSONObject user = medalObject.optJSONObject("user");
                if (user != null) {
                    User m_user = parseUser(user);
                    if (m_user != null)
                        medal.setUser(m_user);
                }
                medals.add(medal);
            }
        } catch (Exception e) {
            medals = null;
            e.printStackTrace();
        }

        return medals;
    }

    /**
     * Each like may carry a user, a village and a medal, each attached only when its object is
     * present, so a like with none of them still parses with just id, type and time.
     */
    public static List<Like> createLikesByJsonData(InputStream is) {

        List<Like> likes;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jsonObject = new JSONObject(strJson);
            JSONArray likesJSONArray = jsonObject.optJSONArray("likes");
            likes = new ArrayList<Like>();
            for (int i = 0; i < likesJSONArray.length(); i++) {
                JSONObject likeObject = likesJSONArray.optJSONObject(i);
                Like like = parseLike(likeObject);

                JSONObject user = likeObject.optJSONObject("user");
                if (user != null) {
                    User m_user = parseUser(user);
                    if (m_user != null)
                        like.setUser(m_user);
                }

                JSONObject village = likeObject.optJSONObject("village");
                if (village != null) {
                    Village m_village = parseVillage(village);
                    if (m_village != null)
                        like.setVillage(m_village);
                }

                JSONObject medal = likeObject.optJSONObject("medal");
                if (medal != null) {
                    Medal m_medal = parseMedal(medal);
                    if (m_medal != null)
                        like.setMedal(m_medal);
                }
                // The medal's own nested "user" is attached to the Medal already stored on the
                // like, so that person ends up at like.getMedal().getUser(), not on the like
                // itself.
                if (medal != null) {
                    JSONObject medal_user = medal.optJSONObject("user");
                    if (medal_user != null) {
                        User h_user = parseUser(medal_user);
                        if (h_user != null && like.getMedal() != null)
                            like.getMedal().setUser(h_user);
                    }
                }

                likes.add(like);
            }
        } catch (Exception e) {
            likes = null;
            e.printStackTrace();
        }

        return likes;
    }

    /**
     * Reads the "error" object into an Error holding code and message; a response without that key
     * returns null.
     */
    public static Error createErrorByJsonData(InputStream is) {

        Error error = null;
        try {
            String strJson = Utils.streamToString(is);
            JSONObject jObj = new JSONObject(strJson);
            JSONObject errorObject = jObj.optJSONObject("error");
            error = parseError(errorObject);
        } catch (Exception e) {
            error = null;
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Converts a geocoding reply into an Address. Only a Status code of 200 yields a result; any
     * other code, a null string from the stream reader, or any exception returns null, and unlike
     * the other methods the exception is swallowed without printing.
     */
    public static Address getGeocodeing(InputStream is) {

        try {
            String strJson = Utils.streamToString(is);
            if (strJson != null) {
                JSONObject jsonObject = new JSONObject(strJson);

                int code = jsonObject.optJSONObject("Status").optInt("code");
                if (200 == code) {
                    Address address = new Address(Locale.getDefault());

                    // Only the first placemark is used; an empty or missing "Placemark" array
                    // throws and the method returns null.
                    JSONObject placemark = jsonObject.optJSONArray("Placemark").getJSONObject(0);
                    // The full formatted address text is kept as an extra under the key "address",
                    // separate from the structured fields set below.
                    Bundle addrExtr = new Bundle();
                    addrExtr.putString("address", placemark.optString("address"));
                    address.setExtras(addrExtr);

                    // getJSONObject throws when "AddressDetails" is absent, so a placemark without
                    // it also ends in null.
                    JSONObject addressDetails = placemark.getJSONObject("AddressDetails");
                    if (addressDetails != null) {
                        // Each level is read only when its parent exists, so the chain Country,
                        // AdministrativeArea, Locality, DependentLocality, Thoroughfare stops at
                        // the first missing level and all deeper fields stay unset.
                        JSONObject country = addressDetails.optJSONObject("Country");
                        if (country != null) {
                            address.setCountryCode(country.optString("CountryNameCode").trim());
                            address.setCountryName(country.optString("CountryName").trim());

                            JSONObject adminArea = country.optJSONObject("AdministrativeArea");
                            if (adminArea != null) {
                                address.setAdminArea(adminArea.optString("AdministrativeAreaName").trim());

                                JSONObject locality = adminArea.optJSONObject("Locality");
                                if (locality != null) {
                                    address.setLocality(locality.optString("LocalityName").trim());

                                    JSONObject dependentLocatility = locality.optJSONObject("DependentLocality");
                                    if (dependentLocatility != null) {
                                        address.setSubLocality(dependentLocatility.optString(
                                                "DependentLocalityName").trim());

                                        JSONObject thoroughfare = dependentLocatility.optJSONObject("Thoroughfare");
                                        if (thoroughfare != null) {
                                            address.setThoroughfare(thoroughfare.optString("ThoroughfareName").trim());
                                            // The same thoroughfare name is stored as the feature
                                            // name.
                                            address.setFeatureName(thoroughfare.optString("ThoroughfareName").trim());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    address.setAddressLine(0, address.getCountryName());
                    address.setAddressLine(1, address.getAdminArea());
                    address.setAddressLine(2, address.getLocality());
                    address.setAddressLine(3, address.getSubLocality());
                    address.setAddressLine(4, address.getThoroughfare());

                    return address;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Copies a shout's fields, trimming every string. The id and the three in-reply-to numbers go
     * through Long.valueOf, so an absent or non-numeric value in any of them throws
     * NumberFormatException and the caller's result becomes null.
     */
    private static Shout parseShout(final JSONObject object) {

        Shout shout = new Shout();
        shout.setCreatedAt(object.optString("created_at").trim());
        shout.setID(Long.valueOf(object.optString("id").trim()));
        shout.setInReplyToLongNO(Long.valueOf(object.optString("in_reply_to_longNO").trim()));
        shout.setInReplyToScreenName(object.optString("in_reply_to_screen_name").trim());
        shout.setInReplyToShoutContent(object.optString("in_reply_to_shout_content").trim());
        shout.setInReplyToShoutId(Long.valueOf(object.optString("in_reply_to_shout_id").trim()));
        shout.setInReplyToShoutMediaUrl(object.optString("in_reply_to_shout_image").trim());
        shout.setInReplyToUserId(Long.valueOf(object.optString("in_reply_to_user_id").trim()));
        shout.setMediaUrl(object.optString("media_url").trim());
        shout.setSource(object.optString("source").trim());
        shout.setText(object.optString("text").trim());
        // Boolean.valueOf is true only for the text "true" in any letter case, so "1" or an absent
        // field gives false.
        shout.setTruncated(Boolean.valueOf(object.optString("truncated").trim()));

        return shout;
    }

    /**
     * Numeric ids use optInt and become 0 when absent, while lat, lng and distance are kept as
     * trimmed strings with no number conversion.
     */
    private static Friend parseFriend(final JSONObject friend) {

        Friend fr = new Friend();
        fr.setAccountId(friend.optInt("id"));
        fr.setAccountName(friend.optString("name").trim());
        fr.setAvatarPath(friend.optString("profile_image_url").trim());
        fr.setCheckLocationId(friend.optInt("check_location_id"));
        fr.setCheckLocationName(friend.optString("check_location_name").trim());
        fr.setCheckPiegonContent(friend.optString("check_pigeon_content").trim());
        fr.setCheckTime(friend.optString("check_time").trim());
        fr.setDistance(friend.optString("distance").trim());
        fr.setFirstName(friend.optString("firstName").trim());
        fr.setFriendId(friend.optInt("friend_id"));
        fr.setLastName(friend.optString("lastName").trim());
        fr.setLat(friend.optString("lat").trim());
        fr.setLng(friend.optString("lng").trim());
        fr.setLongNO(friend.optInt("longNO"));
        fr.setPinYin(friend.optString("pinyin").trim());

        return fr;
    }

    /**
     * Points default to 0 when absent; message and image text are trimmed.
     */
    private static Score parseScore(final JSONObject object) {

        Score score = new Score();
        score.setPoints(object.optInt("points"));
        score.setScoreMessage(object.optString("score_message").trim());
        score.setScoreImage(object.optString("score_image").trim());

        return score;
    }

    /**
     * Category strings are copied without trimming, unlike most helpers here; absent ids, order
     * and child count become 0.
     */
    private static Categories parseCategories(final JSONObject cat) {

        Categories category = new Categories();
        category.setCatID(cat.optInt("cat_id"));
        category.setCatName(cat.optString("cat_name"));
        category.setCatImage(cat.optString("cat_image"));
        category.setOrderID(cat.optInt("order_id"));
        category.setParentID(cat.optInt("parent_id"));
        category.setChildNumber(cat.optInt("child_number"));

        return category;
    }

    /**
     * Both fields are read as strings, so a numeric code arrives as its text form.
     */
    private static Error parseError(final JSONObject object) {

        Error error = new Error();
        error.setCode(object.optString("code"));
        error.setMessage(object.optString("message"));

        return error;
    }

    /**
     * The like's created_at value is stored as its create time, untrimmed; id and type default to
     * 0.
     */
    private static Like parseLike(final JSONObject object) {

        Like like = new Like();
        like.setID(object.optInt("id"));
        like.setType(object.optInt("type"));
        like.setCreateTime(object.optString("created_at"));

        return like;
    }

    /**
     * The JSON boolean like_flag is stored as 1 or 0, so an absent flag gives 0; the other fields
     * are copied untrimmed.
     */
    private static Medal parseMedal(final JSONObject object) {

        Medal medal = new Medal();
        medal.setID(object.optInt("id"));
        medal.setMedalID(object.optInt("medal_id"));
        medal.setMedalName(object.optString("medal_name"));
        medal.setMedalDesc(object.optString("medal_desc"));
        medal.setMedalIcon(object.optString("medal_icon"));
        medal.setMedalFlag(object.optInt("medal_flag"));
        medal.setLikeFlag(object.optBoolean("like_flag") ? 1 : 0);
        medal.setLikeNum(object.optInt("like_number"));
        medal.setLocalId(object.optInt("local_id"));
        medal.setLocalName(object.optString("local_name"));
        medal.setMedalTime(object.optString("medal_time"));

        return medal;
    }

    /**
     * Reads only the check-in's own fields; callers attach its user, village and mayor afterwards.
     */
    private static CheckIn parseCheckIn(final JSONObject object) {

        CheckIn checkin = new CheckIn();
        checkin.setShoutId(object.optInt("shout_id"));
        checkin.setCheckId(object.optInt("check_id"));
        checkin.setMediaType(object.optInt("media_type"));
        checkin.setMediaUrl(object.optString("media_url").trim());
        checkin.setContent(object.optString("content").trim());
        checkin.setCheckTime(object.optString("check_time").trim());

        return checkin;
    }

    /**
     * Reads only message and check_time; createCheckInExtendByJsonData attaches the village,
     * mayor, medals and scores.
     */
    private static CheckInExtend parseCheckInExtend(final JSONObject object) {

        CheckInExtend checkin = new CheckInExtend();
        checkin.setMessage(object.optString("message").trim());
        checkin.setCheckTime(object.optString("check_time").trim());

        return checkin;
    }

    /**
     * Experience, rank and count values stay as trimmed strings rather than numbers, while id and
     * longNO use optLong and become 0 when absent; mobile_number is the one string not trimmed.
     */
    private static User parseUser(final JSONObject object) {

        User user = new User();
        user.setID(object.optLong("id"));
        user.setName(object.optString("name").trim());
        user.setLastName(object.optString("last_name").trim());
        user.setFirstName(object.optString("first_name").trim());
        user.setNickName(object.optString("nick_name").trim());
        user.setLongNO(object.optLong("longNO"));
        user.setAvatarPath(object.optString("profile_image_url").trim());
        user.setEmail(object.optString("email").trim());
        user.setPhone(object.optString("mobile_number"));

        user.setAllExp(object.optString("all_exp").trim());
        user.setWeekExp(object.optString("week_exp").trim());
        user.setAreaRank(object.optString("area_rank").trim());
        user.setTotalRank(object.optString("total_rank").trim());
        user.setVillageCount(object.optString("village_count").trim());
        user.setCreatorCount(object.optString("creator_count").trim());
        user.setMayorCount(object.optString("mayor_count").trim());
        user.setCheckCount(object.optString("check_count").trim());
        user.setHiddenFlag(object.optInt("hidden_flag"));
        user.setFriendFlag(object.optInt("friend_flag"));
        user.setCheckTime(object.optString("check_time").trim());
        
        // mobile_auth is optional: empty text leaves it unset, but any other non-integer text
        // throws from Integer.valueOf and makes the whole calling method return null.
        String mobile = object.optString("mobile_auth");
        if(mobile != null && mobile.length() != 0){
        	user.setMobileAuth(Integer.valueOf(mobile));
        }

        return user;
    }

    /**
     * Village strings are copied untrimmed and absent numbers become 0. join_active becomes true
     * only when it equals exactly 1, so 2 or an absent value gives false.
     */
    private static Village parseVillage(final JSONObject object) {

        Village village = new Village();
        village.setLocalId(object.optInt("local_id"));
        village.setCatId(object.optInt("cat_id"));
        village.setCatImage(object.optString("cat_image"));
        village.setCatName(object.optString("cat_name"));
        village.setCatFlag(object.optInt("cat_flag"));
        village.setBusinessFlag(object.optInt("business_flag"));
        village.setActiveFlag(object.optInt("active_flag"));
        village.setName(object.optString("name"));
        village.setPigeonId(object.optInt("pigeon_id"));
        village.setStreetCross(object.optString("street_cross"));
        village.setFullAddress(object.optString("full_address"));
        village.setProvice(object.optString("province"));
        village.setCountry(object.optString("country"));
        village.setCity(object.optString("city"));
        village.setPostcode(object.optString("postcode"));
        village.setPhoneNumber(object.optString("phone_number"));
        village.setLat(object.optString("lat"));
        village.setLng(object.optString("lng"));
        village.setCheckNumber(object.optInt("check_number"));
        village.setCommentNumber(object.optInt("comment_number"));
        village.setLikeNumber(object.optInt("like_number"));
        village.setReblogNumber(object.optInt("reblog_number"));
        village.setUserNumber(object.optInt("user_number"));
        village.setPhotoNumber(object.optInt("photo_number"));
        village.setBsPhotoNumber(object.optInt("bs_photo_number"));
        village.setCreateTime(object.optString("create_time"));
        village.setMayorTime(object.optString("mayor_time"));
        village.setDistance(object.optString("distance"));
        village.setLikeFlag(object.optInt("like_flag"));

        village.setCheckFlag(object.optInt("check_flag"));
        village.setJoinActive(object.optInt("join_active") == 1);
        village.setActiveLogo(object.optString("active_logo"));
        village.setActiveUrl(object.optString("active_url"));
        village.setActiveTitle(object.optString("active_title"));

        // Mayor and creator are each optional and, when present, parsed through parseUser, so they
        // carry the same fields as any other user.
        JSONObject mayorObject = object.optJSONObject("mayor");

        JSONObject creatorObject = object.optJSONObject("creator");

        if (mayorObject != null) {
            User mayor = parseUser(mayorObject);
            village.setMayor(mayor);
        }

        if (creatorObject != null) {
            User creator = parseUser(creatorObject);
            village.setCreator(creator);
        }

        return village;
    }
}
