/*
 * Holds the logged-in user's id, name, password, token and encryption values. One current instance
 * lives in a static field, set through StartUpHelper. The class is Parcelable, so the session can
 * travel as an Intent extra to other apps.
 */
package com.renrirex.iplat4mandroid.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录用户的信息
 */
public class UserSession implements Parcelable {
	/**
	 * Null until setUserSession runs, so readers must expect null before login or restore.
	 */
	private static UserSession sUserSession;

	private String userId;
	private String userName;
	private String passWord;
	private String userTokenId;
	private String encryptKey;
	private String encryptVector;

	public UserSession(String userId, String userName, String passWord, String userTokenId, String encryptKey,
			String encryptVector) {
		this.userId = userId;
		this.userName = userName;
		this.passWord = passWord;
		this.userTokenId = userTokenId;
		this.encryptKey = encryptKey;
		this.encryptVector = encryptVector;
	}

	public static UserSession getUserSession() {
		return sUserSession;
	}

	public static void setUserSession(UserSession userSession) {
		sUserSession = userSession;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getUserTokenId() {
		return userTokenId;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public String getEncryptVector() {
		return encryptVector;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// All six fields are written as one string array in a fixed order. createFromParcel reads
		// them back by index, so adding or reordering a field must change both methods together.
		dest.writeStringArray(new String[] { userId, userName, passWord, userTokenId, encryptKey, encryptVector });
	}

	public static final Parcelable.Creator<UserSession> CREATOR = new Parcelable.Creator<UserSession>() {
		public UserSession createFromParcel(Parcel source) {
			String[] s = source.createStringArray();
			// Indices 0 to 5 match the order written in writeToParcel above.
			return new UserSession(s[0], s[1], s[2], s[3], s[4], s[5]);
		}

		public UserSession[] newArray(int size) {
			return new UserSession[size];
		}
	};
}
