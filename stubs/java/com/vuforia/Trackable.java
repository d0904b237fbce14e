/*
 * Stand-in for Vuforia's trackable target (the SDK is not available here): a name from the
 * dataset and the user data the app hangs on it.
 */
package com.vuforia;

public class Trackable {
	private final String name;
	private Object userData;

	public Trackable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public Object getUserData() {
		return userData;
	}
}
