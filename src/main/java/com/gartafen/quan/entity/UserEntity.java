/*
 * Holds a user profile filled from JSON by setData or setWebData, which read different keys. The
 * getters substitute defaults for missing values.
 */
package com.gartafen.quan.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.R;

public class UserEntity {

	private int uid;
	private String avatarUrl;
	private String nickname;
	private Integer sex;
	private String starSign;
	private String deviceId;
	private String birthday;

	public void setData(JSONObject data) {
		if (data != null) {
			uid = data.getIntValue("userId");
			nickname = data.getString("nickname");
			avatarUrl = data.getString("headImgUrl");
			sex = data.getInteger("gender");
			starSign = data.getString("constellatory");

			// deviceId is replaced only by a non-empty cookie, so an earlier value survives a
			// reply without one.
			String cookie = data.getString("cookie");
			if(!TextUtils.isEmpty(cookie)){
				deviceId = cookie;
			}

			birthday = data.getString("birthday");
			// Every hyphen becomes a dot before the value is stored.
			if(!TextUtils.isEmpty(birthday)){
				birthday = birthday.replace("-",".");
			}
		}
	}

	/**
	 * Reads the sex and avatarUrl keys instead of gender and headImgUrl, and leaves uid, deviceId
	 * and birthday untouched.
	 */
	public void setWebData(JSONObject data){
		if (data != null) {
			nickname = data.getString("nickname");
			sex = data.getInteger("sex");
			starSign = data.getString("constellatory");
			avatarUrl = data.getString("avatarUrl");
		}
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * An empty nickname is replaced by DoDo followed by the uid, e.g. uid 42 gives DoDo42, and
	 * that value is written back to the field.
	 */
	public String getNickname() {
		if (TextUtils.isEmpty(nickname)) {
			nickname = String.format("DoDo%s", uid);
		}

		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getSex() {
		return sex == null ? UserEntity.SEX_GG : sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getStarSign() {
		return TextUtils.isEmpty(starSign) ? "未设置" : starSign;
	}

	public void setStarSign(String starSign) {
		this.starSign = starSign;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public static final int SEX_GG = 0;
	public static final int SEX_MM = 1;

	/**
	 * Any value other than SEX_MM, including null, gets the ic_gg icon; getSexName splits the same
	 * way.
	 */
	public int getSexIcon() {
		return sex == null || sex != SEX_MM ? R.drawable.ic_gg : R.drawable.ic_mm;
	}

	public String getSexName() {
		return sex == null || sex != SEX_MM ? "小哥哥" : "小姐姐";
	}
}
