/*
 * Holds the preference file name and the boolean keys that record which one-time flag-face prompts
 * have already been shown.
 */
package com.nordetix.selfiecamera.flagface;

/**
 * 插红旗相关的常量
 * 
 */
public class FlagConstants {

	// 存取Preference相关
	public static final String FLAG_FACE_PREF = "flag_face_pref";
	public static final String SHOW_PICK_FACE_PICTURE_PROMPT = "show_pick_face_picture_prompt";
	// 布局微调提示
	public static final String SHOW_FACE_ADJUST_MANUALLY = "show_face_adjust_manually";

}
