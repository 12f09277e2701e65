package com.DORLAVIO.biaori.bean;

/**
 * The logged-in user as the session keeps it.
 */
public class UserInfo {
	/**
	 * Both fields are final: changing the user means building a new UserInfo.
	 */
	private final String userId;
	private final String userName;

	public UserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
