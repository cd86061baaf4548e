/*
 * Gathers the string keys that other code uses to name data fields, as public static constants in
 * loose topic groups: search, category, account, check-in, address, password, user and stored
 * login. The class has no state and no methods. Each constant is a compile-time literal, so other
 * classes inline it, and a changed value takes effect only where those callers are recompiled.
 */
package com.l99.wwere.bussiness;

public class TownFileKey {
	
	public final static String SEARCH_ADDRES = "address";
	public final static String SEARCH_DISTANCE = "distance";

	public final static String CAT_ID = "cat_id";
	public final static String CAT_NAME = "cat_name";
	public final static String CAT_IMAGE = "cat_image";
	
	public final static String VILLAGE_COUNT ="count";
	
	public final static String EMAIL = "email";
	public final static String PASSWORD = "password";
	/**
	 * ACCOUT_NAME maps to "user_name", while USER_NAME further down maps to "name"; these are two
	 * different keys despite their similar names.
	 */
	public static final String ACCOUT_NAME = "user_name";
	public static final String GENDER = "gender";
	
	
	public final static String CHECK_HIDDEN = "hidden";
	public final static String CHECK_GPHONE = "key:DoveBoxForGPhone";
	public final static String CHECK_SHOUT = "shout";
	public final static String CHECK_SOURCE = "source";
	
	public final static String MEDAL_ID = "medal_id";
	public final static String TARGET_TYPE = "target_type";
	public final static String TARGET_ID = "target_id";
	public final static String TIP_CONTENT = "tip_content";
	public final static String TIP_STATUS = "tip_todo";
	
	/**
	 * PHONE_NUMBER and ADDRESS_PHONE share the value "phone_number", so in any map keyed by these
	 * strings they name the same entry; changing one value splits them apart.
	 */
	public final static String PHONE_NUMBER = "phone_number";
	public final static String TIP_ID = "tip_id";
	public final static String SHOUT_ID = "shout_id";
	public final static String REPLY_TO_SHOUT = "in_reply_to_shout_id";
	
	public final static String REPLY_TO_CHECK = "in_reply_to_check_id";
	/**
	 * USER_LONGNO ("user_longNO") and LONGNO ("longNO") differ in text and letter case, and string
	 * keys compare case-sensitively, so neither can stand in for the other.
	 */
	public final static String USER_LONGNO = "user_longNO";
	
	
	public final static String ADDRESS_FULL_ADDRESS = "full_address";	
	public final static String ADDRESS_STREET = "cross_street";
	public final static String ADDRESS_CITY = "city";
	public final static String ADDRESS_PROVINCE = "province";
	public final static String ADDRESS_COUNTRY = "country";
	public final static String ADDRESS_PHONE = "phone_number";
	public final static String ADDRESS_POSTCODE = "postcode";
	

	public final static String OLD_PWD = "old_pwd";
	public final static String NEW_PWD = "new_pwd";
	public final static String VERIFY_CODE = "code";

	public final static String PARENT_ID = "parent_id";
	public final static String ACTOR_ID = "actor_id";
	public final static String LOCAL_ID = "local_id";
	public final static String LOCAL_NAME = "local_name";
	
    //----------------------------------[LANGUAGE]----------------------
	public static final String LANGUAGE="language";
	
	
	
	//------------------------------------[SERVER KEYS]---------------------------------
	
	public static final String ITEM_ID = "itemid";//field key
	
	
	
	/**
	 * LOCAL_FULLADDRESS ("fulladdress") and ADDRESS_FULL_ADDRESS ("full_address") are distinct
	 * strings, so they are separate keys.
	 */
	public static final String LOCAL_FULLADDRESS = "fulladdress";

    //----------------------------------[NEW KEYS]------------------------------------
	public static final String USER_ID = "uid";
	public static final String USER_NAME = "name";
	public static final String USER_PHONE = "phones";
	public static final String USER_AVATAR = "user_avatar";
	public static final String USER_CREATORCOUNT = "creator_count";
	public static final String USER_MAYORCOUNT = "mayor_count";
	
	public static final String TOWNFILE_PREF = "townfile_pref";
	/**
	 * TOWNFILE_USERNAME holds "pref_longno" rather than a name-like value; any code that matches
	 * on it must use this exact string.
	 */
	public static final String TOWNFILE_USERNAME = "pref_longno";
	public static final String TOWNFILE_PASSWORD = "pref_password";
	
	public static final String LONGNO = "longNO";
    public static final String LAT = "lat";
    public static final String LNG="lng";
}
