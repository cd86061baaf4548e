/*
 * Defines int codes for screens and list modes as public constants, grouped by area: nearby,
 * rankings, friends, own profile, another user, village page, options and search. The codes cover
 * 0x0 through 0x22 and no value is used twice, so a switch over them can hold one case per
 * constant.
 */
package com.l99.wwere.bussiness;

public class TownFileType 
{
	//SHOW UI TYPE
	//附近村庄
	public static final int ZONE_NEARBY = 0x0;
	
	//榜单主题
	public static final int TOP_WWERE_CHECKIN = 0x1;
	public static final int TOP_WWERE_LIKE = 0x2;
	public static final int TOP_WWERE_MAYOR = 0x3;
	public static final int TOP_WWERE_BOSS = 0x4;
	public static final int TOP_WWERE_MEDAL = 0x5;
	public static final int TOP_WWERE_VILLAGE_HOT = 0x6;
	public static final int TOP_WWERE_VILLAGE_NEW = 0x7;
	public static final int TOP_WWERE_USER_GDP = 0x8;
	
	
	//好友
	public static final int FRIEND_ALL = 0x0B;
	/**
	 * FRIEND_ALL, listed first, is 0x0B, while FRIEND_CHECKIN and FRIEND_LIKE take 0x9 and 0x0A,
	 * so this group is not in numeric order.
	 */
	public static final int FRIEND_CHECKIN = 0x9;
	public static final int FRIEND_LIKE = 0x0A;
	public static final int FRIEND_REQUEST = 0x0C;
	public static final int FRIEND_SEARCH_NAME = 0x0D;
	public static final int FRIEND_SEARCH_PHONE = 0x0E;
	public static final int FRIEND_SEARCH_LONGNO = 0x0F;
	public static final int FRIEND_SEARCH_NEARBY = 0x10;
	
	
	//MY
	public static final int ME_REPLY = 0x11;
	public static final int ME_CHECKIN = 0x12;
	public static final int ME_MEDAL = 0x13;
	
	public static final int ME_MAYOR = 0x14;
	public static final int ME_BOSS = 0x15;
	
	public static final int ME_LIKE = 0x16;
	
	
	//USER MY
	
	public static final int USER_MEDAL = 0x17;
	public static final int USER_CHECKIN = 0x18;
	public static final int USER_FRIEND = 0x19;
	public static final int USER_LIKE = 0x1A;
		
	public static final int USER_MAYOR = 0x1B;
	public static final int USER_BOSS = 0x1C;
	
	//村庄页面
	public static final int VILLAGE_SHOUT = 0x1D;
	public static final int VILLAGE_PHOTOS = 0x1E;
	public static final int VILLAGE_USER = 0x1F;
	
	
	//OPTION
	
	public static final int SHOUT_DIALOG = 0x20;
	public static final int CATEGORIES = 0x21;
	
	//SEARCH
	public static final int ZONE_SREACH = 0x22;
	
}
