/*
 * Collects fixed base addresses for remote images as string constants. Most of them end in a slash
 * so that a file name can be appended; DEFAULT_CATIMAGE is a complete image address instead.
 */
package com.l99.wwere.bussiness;

public class TownFilePath 
{
	public static final String VILLAGE_CATIMG_PATH = "http://static.townfile.example/skin/default/images/tagicon/tagSmartphone/";
	public static final String VILLAGE_FILTER_PATH = "http://static.townfile.example/skin/default/images/tagicon/mobile/low/";
	public static final String AVATAR_PATH = "http://avatar.townfile.example/50x50/";
	public static final String DOVE_IMAGE_PATH = "http://photo.townfile.example/dove/200x200/";
	
	public static final String DOVE_IMAGE_THUMB_PATH = "http://photo.townfile.example/dove/50x50/";
	public static final String MEDAL_PATH = "http://static.townfile.example/skin/default/images/townfile/medal/PNG300/";
	public static final String MEDAL_THUMB_PATH = "http://static.townfile.example/skin/default/images/townfile/medal/";
	
	/**
	 * This value begins with the same text as VILLAGE_CATIMG_PATH, so if that base changes, this
	 * one needs the same change.
	 */
	public static final String DEFAULT_CATIMAGE = "http://static.townfile.example/skin/default/images/tagicon/tagSmartphone/select.png";
}
